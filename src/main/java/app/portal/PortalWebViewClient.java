/*
 * Keeps the portal's own origin and its sign-in and payment hosts inside the WebView and hands
 * every other link to the system.
 */
package app.portal;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PortalWebViewClient extends WebViewClient {
  private final DirectoryPortalActivity activity;

  PortalWebViewClient(DirectoryPortalActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    final Uri uri = request.getUrl();
    if (
      this.activity.isPortalOrigin(uri) ||
      DirectoryPortalActivity.allowedHosts.contains(uri.getHost())
    ) {
      return false;
    }

    this.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    return true;
  }
}
