/*
 * Turns on the WebView settings that API 26 adds for the portal shell: Safe Browsing.
 */
package app.portal;

import android.webkit.WebSettings;

final class SettingsHardener {
  private SettingsHardener() {}

  static void apply(WebSettings settings) {
    settings.setSafeBrowsingEnabled(true);
  }
}
