/*
 * An ImageView that lets the user pinch-zoom between 1x and MAX_SCALE, pan while zoomed and
 * double-tap to toggle 2x. baseMatrix fits the drawable to the view for the chosen scale type, and
 * suppMatrix holds the user's zoom and pan. applyMatrix clamps the image to the view and combines
 * both matrices into the image matrix. A new drawable, a changed frame or a new scale type
 * rebuilds baseMatrix and drops the zoom.
 */
package com.bririrex.app.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可双指缩放、拖动、双击缩放的图片（1~3倍）；未缩放时按设置的ScaleType显示
 */
public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ScaleType userScaleType;
    private OnScaleChangedListener onScaleChangedListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The real ImageView scale type stays MATRIX. The requested type is kept in userScaleType
        // and applied through baseMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Panning only happens while zoomed, and applyMatrix then pulls any exposed edge
                // back.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1.01 it returns to 1x, otherwise it goes to 2x, centred on the tap; a
                // scale only slightly above 1 still counts as unzoomed.
                float target = getScale() > 1.01f ? 1f : 2f;
                scaleBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once a double tap is ruled out, so click listeners do not run on
                // double taps.
                return performClick();
            }
        });
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        this.onScaleChangedListener = listener;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // MATRIX is ignored so the internal matrix mode stays in place. Other types only change
        // how baseMatrix is built.
        if (scaleType == ScaleType.MATRIX) return;
        userScaleType = scaleType;
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) updateBaseMatrix();
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, asks the parent not to intercept, so an outer pager or scroller does not
        // take over the pan.
        if (getScale() > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consumes every event so that both detectors see the whole gesture.
        return true;
    }

    /**
     * Zoom level read from the X scale of suppMatrix alone. A value of 1 means unzoomed, because
     * the fit lives in baseMatrix.
     */
    private float getScale() {
        float[] v = new float[9];
        suppMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private void scaleBy(float factor, float fx, float fy) {
        float newScale = getScale() * factor;
        // A shrink below 1 becomes a factor that lands exactly on 1.
        if (newScale < 1f) factor = 1f / getScale();
        // At scale 2.5, a factor of 1.5 would give 3.75, so it becomes 3 / 2.5 = 1.2.
        if (newScale > MAX_SCALE) factor = MAX_SCALE / getScale();
        suppMatrix.postScale(factor, factor, fx, fy);
        applyMatrix();
        if (onScaleChangedListener != null) {
            // The listener receives the clamped factor, not the detector's raw one.
            onScaleChangedListener.onScaleChange(factor, fx, fy);
        }
    }

    /** 限制拖动范围，使图片不离开控件 */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) return;
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        // If the image is narrower than the view, FIT_START aligns it left, FIT_END aligns it
        // right and every other type centres it. If it is wider, any gap at one edge is closed:
        // view 1000 and mapped image 50..2050 give dx = -50. The vertical axis follows the same
        // rule.
        if (rect.width() <= getWidth()) dx = userScaleType == ScaleType.FIT_START ? -rect.left
                : userScaleType == ScaleType.FIT_END ? getWidth() - rect.right : (getWidth() - rect.width()) / 2 - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < getWidth()) dx = getWidth() - rect.right;
        if (rect.height() <= getHeight()) dy = userScaleType == ScaleType.FIT_START ? -rect.top
                : userScaleType == ScaleType.FIT_END ? getHeight() - rect.bottom : (getHeight() - rect.height()) / 2 - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
        // The correction goes into suppMatrix so it carries over to later gestures.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        // Returns until there is a drawable with a positive width and the view has a width.
        // setFrame calls this again after layout.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        baseMatrix.reset();
        if (userScaleType == ScaleType.CENTER_CROP) {
            // Example: a 400×300 image in a 200×200 view scales by max(0.5, 0.667) to about
            // 267×200 and shifts left by about 33 to centre.
            float scale = Math.max(dst.width() / src.width(), dst.height() / src.height());
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((dst.width() - src.width() * scale) / 2, (dst.height() - src.height() * scale) / 2);
        } else {
            // Every type other than CENTER_CROP, FIT_START and FIT_END, including none set, fits
            // centred.
            baseMatrix.setRectToRect(src, dst, userScaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                    : userScaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER);
        }
        // A new fit discards any zoom and pan.
        suppMatrix.reset();
        applyMatrix();
    }
}
