/*
 * Pads the portal's WebView by the system bars' and the keyboard's insets and consumes them.
 */
package app.portal;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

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
