/*
 * Starts MainActivity the way Android does, with Robolectric standing in for the phone, and prints
 * the page its WebView loaded and the clients attached to it.
 */
package app.portal;

import static org.robolectric.Shadows.shadowOf;

import com.jaldarix.partner.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PortalLauncher {
  @Test
  public void start() {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final ShadowWebView view = shadowOf(activity.webView);
    System.out.println("Loaded: " + view.getLastLoadedUrl());
    System.out.println("WebViewClient: " + view.getWebViewClient().getClass().getName());
    System.out.println("WebChromeClient: " + view.getWebChromeClient().getClass().getName());
  }
}
