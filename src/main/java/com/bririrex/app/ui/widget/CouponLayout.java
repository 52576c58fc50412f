/*
 * Clips a ConstraintLayout into a coupon shape with rounded corners and two half-circle notches,
 * one on the top edge and one on the bottom, lined up with the inner edge of the first child.
 * onSizeChanged sets the bounds and corner radii, and onLayout then places the two notch circles
 * from the first child's position. draw renders the children into an offscreen layer and then
 * erases the corner and notch areas with a Porter-Duff mode.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bririrex.app.ui.util.DisplayUtils;

/**
 *  优惠券 圆形挖空的 ConstraintLayout
 */

public class CouponLayout extends ConstraintLayout {

    private float ovalRadius; // 挖空圆形的半径

    /**
     * Eight values, an x and y radius for each corner, in the order Path.addRoundRect expects;
     * setRadius fills all of them with 24 px.
     */
    private float[] mRadii;

    /**画笔 */
    private Paint mPaint;

    /**绘制 矩形区域 */
    private final RectF mRectF;

    /**顶部 圆的 绘制区域 */
    private RectF topRectF;

    /**底部 圆的绘制区域 */
    private RectF bottomRectF;

    private Path mPath;

    private Path mTempPath;

    /**混合模式*/
    private Xfermode mXfermode;

    public CouponLayout(Context context) {
        this(context, null);
    }

    public CouponLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public CouponLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setLayerType(LAYER_TYPE_NONE, null);
        mRadii = new float[8];
        mPaint = new Paint();
        mRectF = new RectF();
        topRectF = new RectF();
        bottomRectF = new RectF();
        mPath = new Path();
        mTempPath = new Path();
        // API 23 and later erase an explicit cut-out shape with DST_OUT; older versions instead
        // keep only the drawn shape with DST_IN.
        mXfermode = new PorterDuffXfermode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PorterDuff.Mode
                .DST_OUT : PorterDuff.Mode.DST_IN);
        ovalRadius = DisplayUtils.dip2px(context,5);
    }

    /**
     *  设置 圆角
     */
    private void setRadius(){
        mRadii[0] = 24;
        mRadii[1] = 24;
        mRadii[2] = 24;
        mRadii[3] = 24;
        mRadii[4] = 24;
        mRadii[5] = 24;
        mRadii[6] = 24;
        mRadii[7] = 24;
    }

    @Override
    public void draw(Canvas canvas) {
        // The offscreen layer limits the transfer mode to this view's own pixels; restore
        // composites it back onto the canvas.
        canvas.saveLayer(mRectF, null, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        mPaint.reset();
        mPath.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setXfermode(mXfermode);
        // With the default winding fill, the counter-clockwise rectangle and the clockwise ovals
        // cancel where they overlap, so the path is the rounded rectangle minus the notch discs.
        mPath.addRoundRect(mRectF, mRadii, Path.Direction.CCW);
        mPath.addOval(topRectF,Path.Direction.CW);
        mPath.addOval(bottomRectF,Path.Direction.CW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTempPath.reset();
            // The full rectangle minus that shape leaves the corners and the in-bounds halves of
            // the notches, which DST_OUT clears.
            mTempPath.addRect(mRectF, Path.Direction.CCW);
            mTempPath.op(mPath, Path.Op.DIFFERENCE);
            canvas.drawPath(mTempPath, mPaint);
        } else {
            canvas.drawPath(mPath, mPaint);
        }
        mPaint.setXfermode(null);
        canvas.restore();
        mPaint.setXfermode(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Expects at least one child. If the child starts at the left edge, the notch is centred
        // on its right edge; otherwise it sits at width minus child width. For example, with
        // radius 10 px and a child 200 px wide at left 0, circleLeft is 190 and the top oval spans
        // (190,-10) to (210,10), centred on the top edge at x=200.
        View childAt = getChildAt(0);
        boolean b = childAt.getLeft() == 0;
        int childWidth = childAt.getMeasuredWidth();
        float circleLeft = b?childWidth:mRectF.width() - childWidth;
        circleLeft -= ovalRadius;
        if (topRectF != null){
            topRectF.set(0,0,ovalRadius*2,ovalRadius*2);
            topRectF.offset(circleLeft,-ovalRadius);
        }
        if (bottomRectF != null){
            bottomRectF.set(0,0,ovalRadius*2,ovalRadius*2);
            // Shifted down by height minus radius so its centre sits on the bottom edge; mRectF is
            // already set because onSizeChanged runs before onLayout.
            bottomRectF.offset(circleLeft,mRectF.height()-ovalRadius);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setRadius();
        mRectF.set(0, 0, w, h);
    }
}
