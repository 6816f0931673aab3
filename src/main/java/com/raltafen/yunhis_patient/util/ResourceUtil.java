/*
 * Turns a drawable resource into a Bitmap. A bitmap drawable returns its own bitmap; any other
 * drawable is rendered at its intrinsic size onto a new ARGB_8888 bitmap.
 */
package com.raltafen.yunhis_patient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 资源图片取成 Bitmap（给 ImageView.setImageBitmap）。
 */
public class ResourceUtil {

    /**
     * 位图资源直接取其 Bitmap；其他 drawable（shape、vector 等）按其固有大小画到一张新 Bitmap 上，
     * 没有固有大小的按 1×1。
     */
    public static Bitmap getDrawable(Context context, int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        // The bitmap returned here is the drawable's own instance, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Shapes and colors report -1 for their intrinsic size. Clamping to 1 keeps createBitmap
        // from rejecting a non-positive size, so a color resource becomes a 1×1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
