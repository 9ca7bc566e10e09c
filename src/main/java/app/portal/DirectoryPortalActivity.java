/*
 * Hosts a web portal in a WebView, taking its address and path from the MainActivity subclass,
 * checking the address, configuring the view, and loading the base plus the path unless saved
 * state is restored. The file chooser and location permission flows share the public
 * pending-callback fields: the result handlers answer whatever callback is stored there once, then
 * clear it. onDestroy answers any pending callback with a denial before destroying the view. The
 * back key walks WebView history first, and isPortalOrigin compares scheme, host and effective
 * port with the portal address.
 */
package app.portal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaldarix.partner.MainActivity;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Portal shell that hosts the Directory dashboard inside an Android WebView.
 */
public abstract class DirectoryPortalActivity extends Activity {
  /**
   * Request codes that route results back to the file chooser and location flows; results with any
   * other code are ignored.
   */
  static final int FILE_CHOOSER_REQUEST_CODE = 2011;
  static final int LOCATION_PERMISSION_REQUEST_CODE = 2012;
  public static final Set<String> allowedHosts = new LinkedHashSet<>(Arrays.asList(
    "accounts.zoho.in",
    "payments.zoho.in",
    "api.razorpay.com",
    "checkout.razorpay.com",
    "rzp.io"
  ));

  public WebView webView;
  /**
   * Holds a pending chooser answer that onActivityResult or onDestroy delivers once and then sets
   * to null.
   */
  public ValueCallback<Uri[]> filePathCallback;
  /**
   * Cleared together with geolocationOrigin after the callback is invoked.
   */
  public GeolocationPermissions.Callback geolocationCallback;
  public String geolocationOrigin;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The cast requires every instance to be a MainActivity; any other subclass fails here with
    // ClassCastException.
    final MainActivity activity = (MainActivity) this;
    final String portalAddress = activity.portalUrl;
    final Uri portalUrl = Uri.parse(portalAddress);
    // Rejects addresses with no host or with a scheme other than http or https; a relative string
    // such as "partner" parses with a null host.
    if (
      portalUrl.getHost() == null ||
      !Arrays.asList("https", "http").contains(portalUrl.getScheme())
    ) {
      throw new IllegalArgumentException(
        "The Directory portal URL must use HTTP or HTTPS and include a host."
      );
    }

    final WebView view = new WebView(this);
    view.getSettings().setJavaScriptEnabled(true);
    view.getSettings().setDomStorageEnabled(true);
    view.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
    view.getSettings().setAllowFileAccess(false);
    view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    view.getSettings().setGeolocationEnabled(true);

    CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      SettingsHardener.apply(view.getSettings());
    }

    view.setWebViewClient(new PortalWebViewClient(this));
    view.setWebChromeClient(new PortalWebChromeClient(this));

    final Bundle restoredState =
      savedInstanceState != null
        ? savedInstanceState.getBundle("directory-portal-webview")
        : null;

    // The start page loads when there is no saved state or when restoreState returns null because
    // it could not restore.
    if (restoredState == null || view.restoreState(restoredState) == null) {
      // Strip every trailing '/' from the base URL before appending the path.
      int end = portalAddress.length();
      while (end > 0 && portalAddress.charAt(end - 1) == '/') {
        end--;
      }
      final String baseUrl = portalAddress.substring(0, end);
      view.loadUrl(baseUrl + activity.portalPath);
    }

    this.webView = view;
    this.setContentView(view);

    // Insets are handled only from API 35 (VANILLA_ICE_CREAM) onward.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      this.webView.setOnApplyWindowInsetsListener(new InsetsListener());
      this.webView.requestApplyInsets();
    }
  }

  @Override
  public final void onBackPressed() {
    if (this.webView != null && this.webView.canGoBack()) {
      this.webView.goBack();
      return;
    }

    super.onBackPressed();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode != FILE_CHOOSER_REQUEST_CODE) {
      return;
    }

    Uri selectedUri = null;
    // A cancelled chooser or missing data gives a null array, which tells the page that no file
    // was chosen.
    if (resultCode == Activity.RESULT_OK && data != null) {
      selectedUri = data.getData();
    }

    if (this.filePathCallback != null) {
      this.filePathCallback.onReceiveValue(selectedUri != null ? new Uri[] { selectedUri } : null);
    }

    this.filePathCallback = null;
  }

  @Override
  public final void onRequestPermissionsResult(
    int requestCode,
    String[] permissions,
    int[] grantResults
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
      return;
    }

    boolean granted = false;
    for (int grantResult : grantResults) {
      // One granted entry is enough, and an empty results array counts as denied.
      if (grantResult == PackageManager.PERMISSION_GRANTED) {
        granted = true;
        break;
      }
    }

    if (this.geolocationCallback != null) {
      // The final false asks WebView not to retain the decision.
      this.geolocationCallback.invoke(this.geolocationOrigin, granted, false);
    }

    this.geolocationCallback = null;
    this.geolocationOrigin = null;
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    if (this.webView != null) {
      final Bundle bundle = new Bundle();
      this.webView.saveState(bundle);
      // This key must match the one read in onCreate, or the state is never restored.
      outState.putBundle("directory-portal-webview", bundle);
    }

    super.onSaveInstanceState(outState);
  }

  @Override
  public final void onDestroy() {
    // Pending requests get a denial before the view is destroyed.
    if (this.filePathCallback != null) {
      this.filePathCallback.onReceiveValue(null);
    }
    this.filePathCallback = null;

    if (this.geolocationCallback != null) {
      this.geolocationCallback.invoke(this.geolocationOrigin, false, false);
    }
    this.geolocationCallback = null;
    this.geolocationOrigin = null;

    if (this.webView != null) {
      this.webView.destroy();
    }

    super.onDestroy();
  }

  public final boolean isPortalOrigin(Uri uri) {
    final Uri portalUri = Uri.parse(((MainActivity) this).portalUrl);
    return (
      Objects.equals(uri.getScheme(), portalUri.getScheme()) &&
      Objects.equals(uri.getHost(), portalUri.getHost()) &&
      effectivePort(uri) == effectivePort(portalUri)
    );
  }

  public static int effectivePort(Uri uri) {
    if (uri.getPort() >= 0) {
      return uri.getPort();
    }

    return Objects.equals(uri.getScheme(), "https") ? 443 : 80;
  }
}
