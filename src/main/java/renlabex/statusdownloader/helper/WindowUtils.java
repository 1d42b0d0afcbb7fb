/*
 * Tints the window's navigation bar with AppConstants.navigationBarColor when
 * AppConstants.colorNavigationBar is true and the device runs API 21 or later, where
 * setNavigationBarColor exists.
 */
package renlabex.statusdownloader.helper;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;

public class WindowUtils {

  public static void applyNavigationBarColor(Window window) {
    if (AppConstants.colorNavigationBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.setNavigationBarColor(Color.parseColor(AppConstants.navigationBarColor));
    }
  }

}
