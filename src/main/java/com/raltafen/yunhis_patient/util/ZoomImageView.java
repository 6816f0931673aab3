/*
 * Shows a drawable through an image matrix that starts as a centered fit and can then be scaled
 * and panned. fitImage resets the matrix whenever the drawable or size changes, which discards any
 * zoom. Pinch and double-tap both go through zoomBy, which keeps the scale between fitScale and
 * MAX_ZOOM times it. Every change passes through applyMatrix to center the image or close gaps at
 * its edges. While zoomed, the parent is told not to intercept touches.
 */
package com.raltafen.yunhis_patient.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：居中适应显示，双指缩放、双击放大/还原，放大后可拖动
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private Matrix matrix;
    /**
     * A scratch array for Matrix.getValues, reused so that reading the scale does not allocate.
     */
    private final float[] values = new float[9];
    /**
     * The scale at which the whole image fits inside the view; it is both the lower bound for
     * zooming and the base that MAX_ZOOM multiplies.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous event, so successive calls multiply
                // into the running scale.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onDown must return true for GestureDetector to deliver the later scroll and
                // double-tap events.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed image returns to fit; otherwise it zooms to twice the fit scale. zoomBy
                // takes a relative factor, so with fit 0.5 at scale 0.5 the factor is 1.0 / 0.5 =
                // 2.
                float target = isZoomed() ? fitScale : fitScale * DOUBLE_TAP_ZOOM;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the finger's last movement reversed, hence the negation.
                // applyMatrix then pulls the image back so that it cannot be dragged past its
                // edges.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        // At construction the view has no size yet, so this returns at its guard; the real fit
        // happens in onSizeChanged.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new drawable discards the previous zoom and pan.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change also resets the image to fit, losing the current zoom.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Without a drawable, the default ImageView touch handling applies.
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Skipping the gesture detector during a pinch keeps two-finger movement from also panning
        // through onScroll.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if (getParent() != null) {
            // This is recomputed on every event, so once the image is back at fit the parent may
            // intercept touches again.
            getParent().requestDisallowInterceptTouchEvent(isZoomed());
        }
        return true;
    }

    /**
     * 图片等比缩放到控件内并居中
     */
    private void fitImage() {
        // 父类构造函数里设置图片时本类字段尚未初始化
        if (matrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // The smaller ratio is used so that both sides fit. A 1000×500 image in a 500×800 view
        // gives min(0.5, 1.6) = 0.5.
        fitScale = Math.min((float) viewWidth / width, (float) viewHeight / height);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        // Centers the image in the leftover space. In that example the image is drawn 500×250, so
        // it is shifted by (0, 275).
        matrix.postTranslate((viewWidth - width * fitScale) / 2f, (viewHeight - height * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float scale = getScale();
        // Clamps the scale: with fit 0.5 at scale 1.8 and factor 1.5, 2.7 is capped at 0.5 × 4 =
        // 2.0, and zooming out stops at fit.
        float target = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_ZOOM));
        // Scaling by target / scale around the focus point keeps the point under the fingers in
        // place.
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /**
     * 图片小于控件时居中，大于控件时不留空白
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the drawable's bounds through the current matrix to get its rectangle on screen.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        // Works per axis. Content narrower than the view is centered: the span 100–300 in a size
        // of 500 gives (500 - 200) / 2 - 100 = 50. Wider content is moved only to close a gap at
        // its start or end.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private float getScale() {
        matrix.getValues(values);
        // Reads only the X scale; it equals the Y scale because every scaling in this class is
        // uniform.
        return values[Matrix.MSCALE_X];
    }

    private boolean isZoomed() {
        // The 1% margin absorbs float rounding, so an image that has been zoomed back to fit is
        // not counted as zoomed.
        return getScale() > fitScale * 1.01f;
    }
}
