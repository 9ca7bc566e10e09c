/*
 * Jobs 1, 5, 6, 7 and 8 through MainActivity as Robolectric starts it: the start page and its
 * settings, the address rules, the back key, recreation, destruction and window insets.
 */
package app.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.view.WindowInsets;

import com.jaldarix.partner.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PortalActivityTest {
  @Test
  public void loadsStartPageWithSettings() {
    final WebView view = Robolectric.buildActivity(MainActivity.class).setup().get().webView;
    final WebSettings settings = view.getSettings();
    assertEquals("https://partner-portal.example/partner", shadowOf(view).getLastLoadedUrl());
    assertTrue(settings.getJavaScriptEnabled());
    assertTrue(settings.getDomStorageEnabled());
    assertFalse(settings.getJavaScriptCanOpenWindowsAutomatically());
    assertFalse(settings.getAllowFileAccess());
    assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    assertTrue(((RoboWebSettings) settings).getGeolocationEnabled());
  }

  @Test
  public void checksAndTrimsTheAddress() throws Exception {
    assertThrows(IllegalArgumentException.class, () -> createWithAddress("partner"));
    assertThrows(
      IllegalArgumentException.class,
      () -> createWithAddress("ftp://partner-portal.example")
    );
    final MainActivity activity = createWithAddress("https://partner-portal.example//");
    assertEquals(
      "https://partner-portal.example/partner",
      shadowOf(activity.webView).getLastLoadedUrl()
    );
  }

  @Test
  public void backWalksHistoryThenLeaves() {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final ShadowWebView view = shadowOf(activity.webView);
    view.setCanGoBack(true);
    activity.onBackPressed();
    assertEquals(1, view.getGoBackInvocations());
    assertFalse(activity.isFinishing());

    view.setCanGoBack(false);
    activity.onBackPressed();
    assertEquals(1, view.getGoBackInvocations());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void recreationRestoresSavedPage() {
    final ActivityController<MainActivity> first =
      Robolectric.buildActivity(MainActivity.class).setup();
    shadowOf(first.get().webView).pushEntryToHistory("https://partner-portal.example/partner/leads");
    final Bundle saved = new Bundle();
    first.saveInstanceState(saved);

    final WebView view = Robolectric.buildActivity(MainActivity.class).setup(saved).get().webView;
    assertEquals(
      "https://partner-portal.example/partner/leads",
      shadowOf(view).getLastLoadedUrl()
    );
  }

  @Test
  public void destroyDeniesPendingRequestsOnce() {
    final ActivityController<MainActivity> controller =
      Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();
    final List<String> answers = new ArrayList<>();
    activity.filePathCallback = uris -> answers.add("file " + uris);
    activity.geolocationOrigin = "https://partner-portal.example/";
    activity.geolocationCallback = new GeolocationPermissions.Callback() {
      @Override
      public void invoke(String origin, boolean allow, boolean retain) {
        answers.add("location " + origin + " " + allow);
      }
    };

    controller.pause().stop().destroy();
    assertEquals(
      List.of("file null", "location https://partner-portal.example/ false"),
      answers
    );
    assertNull(activity.filePathCallback);
    assertNull(activity.geolocationCallback);
    assertTrue(shadowOf(activity.webView).wasDestroyCalled());
  }

  @Test
  public void insetsBecomePadding() {
    final WebView view = Robolectric.buildActivity(MainActivity.class).setup().get().webView;
    final WindowInsets insets = new WindowInsets.Builder()
      .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 40, 0, 0))
      .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300))
      .build();
    assertTrue(view.dispatchApplyWindowInsets(insets).isConsumed());
    assertEquals(40, view.getPaddingTop());
    assertEquals(300, view.getPaddingBottom());
  }

  private static MainActivity createWithAddress(String address) throws Exception {
    final ActivityController<MainActivity> controller =
      Robolectric.buildActivity(MainActivity.class);
    final Field field = MainActivity.class.getField("portalUrl");
    field.setAccessible(true);
    field.set(controller.get(), address);
    return controller.create().get();
  }
}
