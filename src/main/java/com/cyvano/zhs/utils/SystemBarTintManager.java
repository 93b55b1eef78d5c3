/*
 * Colours an activity's status bar, either from a colour resource or from the top-left pixel of a
 * drawable. Both paths go through setStatusBarColor, which changes the window only on Lollipop or
 * later and only after tinting has been enabled.
 */
package com.cyvano.zhs.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色（5.0及以上）
 */
public class SystemBarTintManager {

    private Activity activity;
    /**
     * False by default, so tint calls made before setStatusBarTintEnabled(true) are dropped rather
     * than remembered.
     */
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    public void setStatusBarTintResource(int colorRes) {
        setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * 取图片左上角的颜色作为状态栏颜色
     */
    public void setStatusBarTintDrawable(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A drawable without a bitmap is rendered into a single pixel; for example, a
            // ColorDrawable yields its own colour.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, 1, 1);
            drawable.draw(new Canvas(bitmap));
        }
        setStatusBarColor(bitmap.getPixel(0, 0));
    }

    private void setStatusBarColor(int color) {
        if (!statusBarTintEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The window must stop being translucent and must draw the bar background itself, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
