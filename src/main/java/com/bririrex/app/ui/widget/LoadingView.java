/*
 * Draws a small loading indicator in one of two styles, chosen by the community-support flag in
 * GlobalConfig. When the flag is set, the view is measured at 26dp square and draws a ring with a
 * dot, then spins itself forever through the rotation property. Otherwise each frame stacks a
 * background bitmap, a white bitmap in an offscreen layer, and a wave path that erases the white
 * above it. Two linear animators shift the wave sideways and upward and request a redraw on each
 * update. Animators are created on the first draw and cancelled and cleared on detach, so a
 * reattached view restarts them on its next draw.
 */
package com.bririrex.app.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.ui.util.DisplayUtils;

public class LoadingView extends View {

    /**
     * Half a segment, used as the x offset of each curve's control point; this field, mPath,
     * mItemWaveLength and originY are set only in the wave style.
     */
    private int halfWaveLen;
    private int mItemWaveLength;
    private Paint mPaint;
    private Path mPath;

    /**
     * Wave amplitude: control points sit this far above or below the line (7dp).
     */
    private int originY;
    /**
     * Upward shift of the wave line in pixels, fed by animatorY; the line sits at y = 28dp - dy.
     */
    private int dy;
    /**
     * Sideways shift fed by animatorX, added to the wave's starting x.
     */
    private int dx;

    private ValueAnimator animatorX;
    private ValueAnimator animatorY;
    private Paint mCriclePaint;
    private ObjectAnimator rotateAnim;

    public LoadingView(Context context) {
        this(context, null);
    }

    private int dp2px(float dp) {
        return DisplayUtils.dip2px(getContext(), dp);
    }

    private Bitmap makeCircle() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp2px(1));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(0, 0,dp2px(12) , dp2px(7), paint);

        return bitmap;
    }

    /**
     * Six quadratic segments, each mItemWaveLength wide, alternate bulging up and down by originY.
     * With 32dp segments and dx = 0 the curve runs from x = -80dp to 112dp at y = 28dp - dy.
     */
    private Bitmap makeWave() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


        mPath.reset();
        mPath.moveTo(-mItemWaveLength * 2 - halfWaveLen + dx, dp2px(28) - dy);
        mPath.rQuadTo(halfWaveLen, -originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, -originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, -originY, mItemWaveLength, 0);
        mPath.rQuadTo(halfWaveLen, originY, mItemWaveLength, 0);
        // Joining to the top corners makes the filled shape everything above the curve, which is
        // the area DST_OUT later removes from the white layer.
        mPath.lineTo(getWidth(), 0);
        mPath.lineTo(0, 0);
        mPath.close();

        canvas.drawPath(mPath, paint);

        return bitmap;
    }

    /**
     * Copies the white drawable onto a view-sized bitmap, anchored at the top-left.
     */
    private Bitmap makeWhiteBg() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loading_bg_white), 0, 0, paint);

        return bitmap;
    }

    /**
     * Spins the whole view one turn per 834 ms; a repeat count of -1 is ValueAnimator.INFINITE.
     */
    private void startRotationAnim(){
        rotateAnim = ObjectAnimator.ofFloat(this, "rotation", 0 , 360);
        rotateAnim.setDuration(834);
        rotateAnim.setRepeatCount(-1);
        rotateAnim.start();
    }

    /**
     * Stops the animators and clears the fields, so a detached view gets no more redraw requests
     * and onDraw's null checks create fresh animators after reattachment.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(animatorX != null){
            animatorX.cancel();
            animatorX.removeAllUpdateListeners();
            animatorX = null;
        }
        if(animatorY != null){
            animatorY.cancel();
            animatorY.removeAllUpdateListeners();
            animatorY = null;
        }
        if(rotateAnim != null){
            rotateAnim.cancel();
            rotateAnim.removeAllUpdateListeners();
            rotateAnim = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(GlobalConfig.isSupportDdpaiCommunity()){
            // Ring of 12dp radius centred in the 26dp box from onMeasure, stroked 1dp wide.
            canvas.drawCircle(getWidth()/2, getHeight()/2, dp2px(12),mPaint);
            // Filled 2dp dot inside the ring, off centre, so the rotation shows.
            canvas.drawCircle(dp2px(12), dp2px(7),dp2px(2),mCriclePaint);
            // Rotation starts on the first draw in this style and is not started again while the
            // field is set.
            if(rotateAnim == null){
                startRotationAnim();
            }
        }else {
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loading_bg), 0, 0, null);
            // The offscreen layer keeps DST_OUT from erasing the background bitmap: only the white
            // drawn into the layer loses the area under the wave path, so white is left below the
            // curve.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(makeWhiteBg(), 0, 0, mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(makeWave(), 0, 0, mPaint);
            // mPaint is reused for the next frame's layer and white bitmap, so the transfer mode
            // must be cleared before then.
            mPaint.setXfermode(null);
            canvas.restoreToCount(saveCount);
            // Both wave animators start together; animatorX alone serves as the started check.
            if(animatorX == null){
                startAnimX();
                startAnimY();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Community style forces a 26dp square, overriding the layout size; the wave style keeps
        // the measured size, which also sizes the wave bitmaps.
        if(GlobalConfig.isSupportDdpaiCommunity()){
            setMeasuredDimension(dp2px(26), dp2px(26));
        }
    }

    /**
     * The flag is read again in onDraw and onMeasure, and each branch there uses only the fields
     * set by the matching branch here.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(GlobalConfig.isSupportDdpaiCommunity()){
            mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp2px(1));
            mCriclePaint = new Paint();
            mCriclePaint.setColor(Color.WHITE);
            mCriclePaint.setAntiAlias(true);
            mCriclePaint.setStyle(Paint.Style.STROKE);
            mCriclePaint.setStrokeWidth(dp2px(1));
            // This later style replaces STROKE, so the dot is filled.
            mCriclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }else{
            mPath = new Path();

            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // One curve segment is 32dp wide; a crest plus a trough spans twice that.
            mItemWaveLength = dp2px(32);

            originY = dp2px(7);
            halfWaveLen = mItemWaveLength / 2;
        }
    }

    /**
     * dx runs linearly from 0 to two and a half segments, 80dp for 32dp segments, over 1030 ms,
     * then jumps back to 0 on each repeat.
     */
    public void startAnimX(){
        animatorX = ValueAnimator.ofInt(0, mItemWaveLength * 5 / 2);
        animatorX.setDuration(1030);
        animatorX.setRepeatCount(ValueAnimator.INFINITE);
        animatorX.setInterpolator(new LinearInterpolator());
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                dx = (Integer) animator.getAnimatedValue();
                postInvalidate();
            }
        });
        animatorX.start();
    }

    public void startAnimY(){
        // dy runs from 0 to 28dp + originY, lifting the line from y = 28dp to -7dp, so by the end
        // of each cycle the whole curve is above the top edge and the white covers the view.
        animatorY = ValueAnimator.ofInt(0, dp2px(28) + originY);
        animatorY.setDuration(1030);
        animatorY.setRepeatCount(ValueAnimator.INFINITE);
        animatorY.setInterpolator(new LinearInterpolator());
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                dy = (Integer) animator.getAnimatedValue();
                postInvalidate();
            }
        });
        animatorY.start();
    }
}
