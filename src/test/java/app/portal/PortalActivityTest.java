/*
 * Every job through MainActivity as Robolectric starts it and the clients it sets on its WebView.
 */
package app.portal;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowInsets;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaldarix.partner.MainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PortalActivityTest {
  /**
   * JUnit builds a new instance for each test, so each test gets an activity that setup has
   * already created, started and resumed.
   */
  private final ActivityController<MainActivity> controller =
    Robolectric.buildActivity(MainActivity.class).setup();
  private final MainActivity activity = this.controller.get();
  private static final String PORTAL = "https://partner-portal.example";
  /**
   * Both stub callbacks record their answers here as strings, in arrival order, so one list can
   * check how many answers came and in what order.
   */
  private final List<String> answers = new ArrayList<>();

  @Test
  public void loadsStartPageWithSettings() {
    final WebSettings settings = this.activity.webView.getSettings();
    // The start page is expected at the portal address with "/partner" appended.
    assertEquals(PORTAL + "/partner", this.view().getLastLoadedUrl());
    assertTrue(settings.getJavaScriptEnabled());
    assertTrue(settings.getDomStorageEnabled());
    assertFalse(settings.getJavaScriptCanOpenWindowsAutomatically());
    assertFalse(settings.getAllowFileAccess());
    assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    assertTrue(((RoboWebSettings) settings).getGeolocationEnabled());
  }

  @Test
  public void checksAndTrimsTheAddress() throws Exception {
    // An address with no scheme and an address with a non-https scheme are both expected to fail
    // while the activity is being created.
    assertThrows(IllegalArgumentException.class, () -> this.startAt("partner"));
    assertThrows(IllegalArgumentException.class, () -> this.startAt("ftp://p.example"));
    // The trailing slashes are expected to be trimmed, so the start page is still the portal
    // address plus "/partner".
    final WebView view = this.startAt(PORTAL + "//").webView;
    assertEquals(PORTAL + "/partner", shadowOf(view).getLastLoadedUrl());
  }

  @Test
  public void keepsPortalLinksAndHandsOthersOn() {
    // An explicit :443 is expected to match the portal origin, because 443 is the default https
    // port.
    assertFalse(this.opens(PORTAL + ":443/partner/leads"));
    assertFalse(this.opens("https://checkout.razorpay.com/v1/pay"));
    // Each of these URLs must leave the WebView: a foreign host, the portal host on another port,
    // and the portal host over plain http.
    for (final String url : new String[] {
      "https://example.org/help",
      PORTAL + ":8443/partner",
      "http://partner-portal.example/partner",
    }) {
      assertTrue(this.opens(url));
      // Taking the next started activity also removes it from the queue, so each loop pass checks
      // only its own VIEW intent.
      final Intent intent = shadowOf(this.activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals(Uri.parse(url), intent.getData());
    }
  }

  @Test
  public void chooserHandsTheChosenFileOnceOrNull() {
    final Intent chooser = this.showChooser();
    final ShadowActivity.IntentForResult started =
      shadowOf(this.activity).getNextStartedActivityForResult();
    assertSame(chooser, started.intent);
    assertEquals(2011, started.requestCode);

    final Intent result = new Intent().setData(Uri.parse("content://f"));
    // 2012 is the location request code, so a file result sent with it must not reach the chooser
    // callback.
    this.activity.onActivityResult(2012, Activity.RESULT_OK, result);
    assertTrue(this.answers.isEmpty());
    this.activity.onActivityResult(2011, Activity.RESULT_OK, result);
    // The repeat of the same result must be ignored, because the first answer is expected to clear
    // the stored callback.
    this.activity.onActivityResult(2011, Activity.RESULT_OK, result);
    this.showChooser();
    // A cancelled chooser with no data intent is expected to answer null, which records the string
    // "null".
    this.activity.onActivityResult(2011, Activity.RESULT_CANCELED, null);
    assertEquals(List.of("[content://f]", "null"), this.answers);
  }

  @Test
  public void locationGrantedByAnyGrantedEntryOnce() {
    this.showLocationPrompt();
    final ShadowActivity.PermissionsRequest request =
      shadowOf(this.activity).getLastRequestedPermission();
    final String[] permissions = request.requestedPermissions;
    assertEquals(List.of(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), List.of(permissions));
    assertEquals(2012, request.requestCode);

    // Results use the platform values -1 for denied and 0 for granted, so {-1, 0} is expected to
    // grant location because one entry is granted.
    this.activity.onRequestPermissionsResult(2012, permissions, new int[] {-1, 0});
    // This second result finds no pending prompt, so it adds no answer and leaves both fields
    // null.
    this.activity.onRequestPermissionsResult(2012, permissions, new int[] {0, 0});
    assertNull(this.activity.geolocationCallback);
    assertNull(this.activity.geolocationOrigin);
    this.showLocationPrompt();
    this.activity.onRequestPermissionsResult(2012, permissions, new int[] {-1, -1});
    this.showLocationPrompt();
    // Empty arrays, which the platform sends when a request is interrupted, are expected to be
    // treated as a denial.
    this.activity.onRequestPermissionsResult(2012, new String[0], new int[0]);
    assertEquals(List.of("https://p.example/ true", "https://p.example/ false",
      "https://p.example/ false"), this.answers);
  }

  @Test
  public void backWalksHistoryThenLeaves() {
    // With history available, back is expected to step the WebView back instead of finishing the
    // activity.
    this.view().setCanGoBack(true);
    this.activity.onBackPressed();
    assertEquals(1, this.view().getGoBackInvocations());
    assertFalse(this.activity.isFinishing());
    this.view().setCanGoBack(false);
    this.activity.onBackPressed();
    assertTrue(this.activity.isFinishing());
  }

  @Test
  public void recreationRestoresSavedPage() {
    this.view().pushEntryToHistory(PORTAL + "/a");
    final Bundle saved = new Bundle();
    // The saved bundle is expected to carry the WebView state, so a fresh activity started from it
    // reloads "/a" rather than the start page.
    this.controller.saveInstanceState(saved);
    final WebView view = Robolectric.buildActivity(MainActivity.class).setup(saved).get().webView;
    assertEquals(PORTAL + "/a", shadowOf(view).getLastLoadedUrl());
  }

  @Test
  public void destroyDeniesPendingRequestsOnce() {
    this.showChooser();
    this.showLocationPrompt();
    // Destroying the activity is expected to answer both pending requests with a denial exactly
    // once and to destroy the WebView.
    this.controller.pause().stop().destroy();
    assertEquals(List.of("null", "https://p.example/ false"), this.answers);
    assertTrue(this.view().wasDestroyCalled());
  }

  @Test
  public void insetsBecomePadding() {
    // Only IME insets are set here: top 40 and bottom 300 must turn into the view's padding, and
    // the insets must come back consumed.
    final WindowInsets insets = new WindowInsets.Builder()
      .setInsets(WindowInsets.Type.ime(), Insets.of(0, 40, 0, 300))
      .build();
    assertTrue(this.activity.webView.dispatchApplyWindowInsets(insets).isConsumed());
    assertEquals(40, this.activity.webView.getPaddingTop());
    assertEquals(300, this.activity.webView.getPaddingBottom());
  }

  private MainActivity startAt(String address) throws Exception {
    final ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class);
    // The address is injected after the activity is built but before create, so the create step
    // reads it.
    final Field field = MainActivity.class.getField("portalUrl");
    field.setAccessible(true);
    field.set(started.get(), address);
    return started.create().get();
  }

  private ShadowWebView view() {
    return shadowOf(this.activity.webView);
  }

  private boolean opens(String url) {
    // Every method of the proxy returns the parsed address, which covers getUrl, the accessor the
    // link check needs.
    final WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
      WebResourceRequest.class.getClassLoader(),
      new Class<?>[] {WebResourceRequest.class},
      (proxy, method, args) -> Uri.parse(url)
    );
    return this.view().getWebViewClient().shouldOverrideUrlLoading(this.activity.webView, request);
  }

  private Intent showChooser() {
    final Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
    // The chooser must claim the request; the callback records the URI list, or null, as a string.
    assertTrue(this.view().getWebChromeClient().onShowFileChooser(
      this.activity.webView,
      uris -> this.answers.add(String.valueOf(uris == null ? null : List.of(uris))),
      new WebChromeClient.FileChooserParams() {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return null; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        // Returning the same intent instance lets the caller check that exactly this intent was
        // started for a result.
        @Override public Intent createIntent() { return chooser; }
      }
    ));
    return chooser;
  }

  private void showLocationPrompt() {
    // The stub callback records the origin and the allow flag, and ignores the retain flag.
    this.view().getWebChromeClient().onGeolocationPermissionsShowPrompt(
      "https://p.example/",
      (origin, allow, retain) -> this.answers.add(origin + " " + allow)
    );
  }
}
