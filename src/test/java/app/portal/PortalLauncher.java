/*
 * Starts MainActivity through Robolectric and prints what its WebView loaded and its clients.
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
    // setup creates, starts and resumes the activity before its WebView is read, so the load made
    // during startup is already recorded.
    final ShadowWebView view =
      shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get().webView);
    System.out.println("Loaded: " + view.getLastLoadedUrl());
    // Printing the class names shows which clients the activity installed on its WebView.
    System.out.println("WebViewClient: " + view.getWebViewClient().getClass().getName());
    System.out.println("WebChromeClient: " + view.getWebChromeClient().getClass().getName());
  }
}
