/*
 * Pads the portal's WebView by the system bars' and the keyboard's insets and consumes them, so
 * that the page stays clear of the bars from API 35 on.
 */
package app.portal;

import android.annotation.TargetApi;
import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

@TargetApi(Build.VERSION_CODES.VANILLA_ICE_CREAM)
final class InsetsListener implements View.OnApplyWindowInsetsListener {
  @Override
  public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    final Insets bars = insets.getInsets(
      WindowInsets.Type.systemBars() | WindowInsets.Type.ime()
    );
    view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
    return WindowInsets.CONSUMED;
  }
}
