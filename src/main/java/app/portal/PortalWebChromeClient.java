/*
 * Starts the file chooser and the location permission request for the page, storing the page's
 * callback in the activity, whose result handlers answer it.
 */
package app.portal;

import android.Manifest;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The activity reference is the only state held here; the page's pending callbacks live on the
 * activity so that its result handlers can answer them.
 */
final class PortalWebChromeClient extends WebChromeClient {
  private final DirectoryPortalActivity activity;

  PortalWebChromeClient(DirectoryPortalActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onShowFileChooser(
    WebView view,
    ValueCallback<Uri[]> callback,
    FileChooserParams params
  ) {
    // Assigning here overwrites any callback still pending from an earlier chooser.
    this.activity.filePathCallback = callback;
    this.activity.startActivityForResult(
      params.createIntent(),
      DirectoryPortalActivity.FILE_CHOOSER_REQUEST_CODE
    );
    // Returning true claims the request, so the page waits for the stored callback to be answered.
    return true;
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(
    String origin,
    GeolocationPermissions.Callback callback
  ) {
    // The origin is stored with the callback because the answer must name the origin it grants or
    // denies.
    this.activity.geolocationCallback = callback;
    this.activity.geolocationOrigin = origin;
    // The request code is what lets the activity's permission result handler pick out this
    // request.
    this.activity.requestPermissions(
      new String[] {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
      },
      DirectoryPortalActivity.LOCATION_PERMISSION_REQUEST_CODE
    );
  }
}
