/*
 * Draws the normal ImageView content into an offscreen layer, then erases everything outside a
 * centered circle whose diameter is the view's shorter side.
 */
package com.raltafen.yunhis_patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按控件内最大的圆裁剪
 */
public class RoundImageView extends ImageView {

    private final Path outside = new Path();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_OUT clears the destination pixels wherever the path paints, so the path acts as an
        // eraser.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The inverse fill makes the circle path cover everything except the circle, so only the
        // area outside it is erased.
        outside.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // The separate layer keeps the erase to this view's own pixels; erasing directly on the
        // canvas would also clear whatever was drawn behind the view.
        int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // 擦掉圆以外的部分
        outside.reset();
        // A 200×100 view gets a circle of radius 50 centered at (100, 50).
        outside.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.drawPath(outside, maskPaint);
        canvas.restoreToCount(layer);
    }
}
