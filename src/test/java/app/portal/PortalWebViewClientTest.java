/*
 * Job 2 through the WebViewClient that MainActivity sets on its WebView: the portal origin and the
 * allowed hosts stay in the view, other links go to the system.
 */
package app.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.jaldarix.partner.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortalWebViewClientTest {
  private final MainActivity activity =
    Robolectric.buildActivity(MainActivity.class).setup().get();
  private final WebViewClient client = shadowOf(this.activity.webView).getWebViewClient();

  @Test
  public void portalAndAllowedHostsStay() {
    assertFalse(this.opens("https://partner-portal.example/partner/leads"));
    assertFalse(this.opens("https://partner-portal.example:443/partner"));
    assertFalse(this.opens("https://checkout.razorpay.com/v1/pay"));
    assertNull(shadowOf(this.activity).getNextStartedActivity());
  }

  @Test
  public void otherLinksGoToTheSystem() {
    for (final String url : new String[] {
      "https://example.org/help",
      "https://partner-portal.example:8443/partner",
      "http://partner-portal.example/partner",
    }) {
      assertTrue(this.opens(url));
      final Intent intent = shadowOf(this.activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals(Uri.parse(url), intent.getData());
    }
  }

  private boolean opens(String url) {
    return this.client.shouldOverrideUrlLoading(this.activity.webView, new WebResourceRequest() {
      @Override
      public Uri getUrl() {
        return Uri.parse(url);
      }

      @Override
      public boolean isForMainFrame() {
        return true;
      }

      @Override
      public boolean isRedirect() {
        return false;
      }

      @Override
      public boolean hasGesture() {
        return true;
      }

      @Override
      public String getMethod() {
        return "GET";
      }

      @Override
      public Map<String, String> getRequestHeaders() {
        return Map.of();
      }
    });
  }
}
