/*
 * Stand-in for com.githang.statusbar.StatusBarCompat (status-bar-compat): status bar colour,
 * translucency and icon style through the framework Window API (Android 5.0+; 6.0+ for light icons).
 * On older versions the calls do nothing.
 */
package com.githang.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** With translucent, the content is laid out behind a transparent status bar. */
    public static void setTranslucent(Window window, boolean translucent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (translucent) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flags);
        }
    }

    /** Keeps the window's action bar (if any) below the status bar when the content is translucent. */
    public static void resetActionBarContainerTopMargin(Window window) {
        View decor = window.getDecorView();
        int containerId = decor.getResources().getIdentifier("action_bar_container", "id", "android");
        View container = containerId == 0 ? null : decor.findViewById(containerId);
        if (container == null || !(container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        int heightId = decor.getResources().getIdentifier("status_bar_height", "dimen", "android");
        lp.topMargin = heightId == 0 ? 0 : decor.getResources().getDimensionPixelSize(heightId);
        container.setLayoutParams(lp);
    }

    /** Light status bar: dark icons, for a light background. */
    public static void setLightStatusBar(Window window, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int visibility = decor.getSystemUiVisibility();
        if (lightStatusBar) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(visibility);
    }
}
