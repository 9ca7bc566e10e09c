/*
 * Turns on the WebView settings that API 26 adds for the portal shell: Safe Browsing.
 */
package app.portal;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebSettings;

@TargetApi(Build.VERSION_CODES.O)
final class SettingsHardener {
  private SettingsHardener() {}

  static void apply(WebSettings settings) {
    settings.setSafeBrowsingEnabled(true);
  }
}
