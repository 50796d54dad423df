/*
 * Renders an activity's decor view into a new ARGB_8888 bitmap of the view's size.
 */
package com.brabevex.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenshotUtil {

    /**
     * 把当前界面绘制成图片，界面还没有尺寸时返回 null
     */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // A view that has not been laid out yet has zero size, and createBitmap rejects zero
        // dimensions, so null is returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // At 4 bytes per pixel, a 1080x1920 view takes 8,294,400 bytes, about 8 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
