/*
 * Draws a speed readout: a background bitmap with a title, the current speed passed through
 * LengthUtils.getKmOrMile, and a unit label, all centred horizontally. Nothing is drawn until
 * setMaxWScale supplies a scale factor. That factor picks the portrait or landscape bitmap and, at
 * the next size change, scales stroke widths and text sizes. setProgress stores the speed and
 * setInitData rounds the gauge maximum up to a preset step. The text and arc helpers all place
 * themselves within bigBacgroundRadius, the square side that onSizeChanged derives from the view
 * size.
 */
package com.bririrex.app.ui.widget.ddsport.view2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.ui.util.DisplayUtils;

import java.text.DecimalFormat;

public class SportSpeedView extends View {
    private String titleText = "SPEED";
    private float curSpeedValue;
    private Paint whitePaint;
    private Paint prossPaint;
    private Shader mShader;
    private Drawable bigBackgroundImg;
    private Drawable smallBackgroundImg;
    /**
     * Side length in pixels of the square drawing area, set in onSizeChanged. Half of it is the
     * horizontal centre for all text, and inset rectangles are measured from its edges; at 0
     * everything collapses to the origin.
     */
    private int bigBacgroundRadius = 0;
    private Paint titlePaint;
    private int titleSize = 10;
    private Paint valuePaint;
    private int valueSize = 16;
    private Paint unitPaint;
    private int unitSize = 8;
    /**
     * Snapshots of the starting sizes (10, 16 and 8 dp), so onSizeChanged always scales from these
     * bases instead of compounding on the already scaled values.
     */
    private final int baseTitleSize = titleSize;
    private final int baseValueSize = valueSize;
    private final int baseUnitSize = unitSize;
    private int whiteLine = 2;
    private int valueLine = 24;
    private float speedValueMax = 240;
    //显示区域缩放因子
    private float maxWScale = -1;
    private int maxValueColor = 100;
    private Bitmap bitmapLandscape;
    private Bitmap bitmapPortrait;
    private Bitmap bitmap;
    
    /**
     * Allowed maxima in ascending order; setInitData relies on this order to pick the smallest
     * step not below the request.
     */
    private int[] speedMaxSection = {60,90,120,180,240,300};

    public SportSpeedView(Context context) {
        super(context);
        init();
    }
    
    public SportSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SportSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }    
    
    /**
         * 圆形大背景圈
     * @param canvas
     */
    private void drawBigCircleRound(Canvas canvas) {
    	// These bounds fill the view inside all four paddings, not the bigBacgroundRadius square.
    	bigBackgroundImg.setBounds(getPaddingLeft(),getPaddingTop(),getWidth()-getPaddingRight(),getHeight()-getPaddingBottom());
    	bigBackgroundImg.draw(canvas);
    }
    
    /**
         * 圆形进度圈
     * @param canvas
     */
    private void drawProssCircleRound(int beginArc, int allArc, Canvas canvas, Paint paint){

        RectF mColorWheelRectangle = new RectF();
        int left = DisplayUtils.dip2px(getContext(), 25 * maxWScale);
        int top = DisplayUtils.dip2px(getContext(), 25 * maxWScale);
        int right = bigBacgroundRadius - DisplayUtils.dip2px(getContext(), 25 * maxWScale);
        int bottom = bigBacgroundRadius - DisplayUtils.dip2px(getContext(), 25 * maxWScale);
        // Sweep is proportional to speed over maximum and truncated: allArc 270, speed 60, max 240
        // gives 67 degrees. Speeds above the maximum sweep past allArc.
        int arc = (int) (allArc * (curSpeedValue / (float) speedValueMax));
        // A zero sweep becomes 0.1 degrees, so drawArc still gets a non-zero sweep at zero speed.
        float calcArc = arc == 0 ? 0.1f : arc;

        // Built once from the first call's rectangle and attached to the paint passed in then;
        // later size changes reuse it. The gradient runs from the bottom-left corner to the
        // top-right corner.
        if (mShader == null) {
            mShader = new LinearGradient(left, bottom, right, top, new int[]{Color.parseColor("#4400f6ff"), Color.parseColor("#00f6ff")}, new float[]{0.1f, 1f}, Shader.TileMode.CLAMP);
            paint.setShader(mShader);
        }

        mColorWheelRectangle.set(left, top, right, bottom);

        canvas.drawArc(mColorWheelRectangle, beginArc, calcArc, false, paint);
    }
    
    /**
         * 大背景圈内小背景圈
     * @param canvas
     */
    private void drawSmallCircleRound(Canvas canvas) {
    	// Insets of 7, 16 and 25 dp, each times maxWScale, nest the white arc, the small
    	// background and the progress arc from outside in.
    	int left = DisplayUtils.dip2px(getContext(), 16 * maxWScale);
    	int top = DisplayUtils.dip2px(getContext(), 16 * maxWScale);
    	int right = bigBacgroundRadius - DisplayUtils.dip2px(getContext(), 16 * maxWScale);
    	int bottom = bigBacgroundRadius - DisplayUtils.dip2px(getContext(), 16 * maxWScale);
    	smallBackgroundImg.setBounds(left, top, right, bottom);
    	smallBackgroundImg.draw(canvas);
    }    

    /**
         * 标题文字
     */

    private void drawTitleTextView(String arc, Canvas canvas, Paint paint) {
        // Baseline sits 1.5 title text sizes below the top; CENTER alignment centres the text on
        // half the square's side.
        canvas.drawText(arc, bigBacgroundRadius / 2
                , DisplayUtils.dip2px(getContext(), titleSize) * 3 / 2, paint);
    }

    /**
         * 具体的速度数值
     */
    private void drawValueTextView(String status, Canvas canvas, Paint paint) {
        // Baseline lies on the square's centre, so the digits sit just above the middle.
        canvas.drawText(status, bigBacgroundRadius / 2
                , bigBacgroundRadius / 2, paint);
    }

    /**
         * 单位
     */
    private void drawUnitTextView(String range, Canvas canvas, Paint paint) {
        // Baseline is two unit text sizes below the centre, under the value.
        canvas.drawText(range, bigBacgroundRadius / 2
                , bigBacgroundRadius / 2 + DisplayUtils.dip2px(getContext(), unitSize) * 2, paint);
    }

    /**
         *  内嵌小白圆弧 属性设置
     * @param beginArc
     * @param allArc
     * @param canvas
     * @param paint
     */
    private void drawWhiteCircleRound(int beginArc, int allArc, Canvas canvas, Paint paint) {
        int left = DisplayUtils.dip2px(getContext(), 7 * maxWScale);
        int top = DisplayUtils.dip2px(getContext(), 7 * maxWScale);
        int right = bigBacgroundRadius - DisplayUtils.dip2px(getContext(), 7 * maxWScale);
        int bottom = bigBacgroundRadius - DisplayUtils.dip2px(getContext(), 7 * maxWScale);
        RectF mColorWheelRectangle = new RectF(left, top, right, bottom);
        canvas.drawArc(mColorWheelRectangle, beginArc, allArc, false, paint);
    }

    private void init() {
        // Stroke widths start as raw pixels (2 and 24); onSizeChanged multiplies them by
        // maxWScale.
        whitePaint = new Paint();
        whitePaint.setColor(Color.parseColor("#ffffff"));
        whitePaint.setStyle(Style.STROKE);
        whitePaint.setAntiAlias(true);        
        whitePaint.setStrokeWidth(whiteLine);
        
        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(Color.parseColor("#ffffff"));
		titlePaint.setStyle(Style.FILL);
		titlePaint.setAntiAlias(true);
		titlePaint.setTextAlign(Align.CENTER);
		titlePaint.setTextSize(DisplayUtils.dip2px(getContext(), titleSize));
        
        prossPaint = new Paint();
        prossPaint.setColor(Color.parseColor("#00f6ff"));
        prossPaint.setStyle(Style.STROKE);
        prossPaint.setAntiAlias(true);
        prossPaint.setStrokeWidth(valueLine);
        
        valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.parseColor("#ffffff"));
        valuePaint.setStyle(Style.FILL);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextAlign(Align.CENTER);
        valuePaint.setTextSize(DisplayUtils.dip2px(getContext(), valueSize));
        
        unitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(Color.parseColor("#ffffff"));
        unitPaint.setStyle(Style.FILL);
        unitPaint.setAntiAlias(true);
        unitPaint.setTextAlign(Align.CENTER);
        unitPaint.setTextSize(DisplayUtils.dip2px(getContext(), unitSize));
        
        // Drawables and both bitmaps are loaded once per view; switching orientation only swaps
        // references.
        bigBackgroundImg = getResources().getDrawable(R.drawable.sport_view_big_bg);
        smallBackgroundImg = getResources().getDrawable(R.drawable.sport_view_small_bg);
        
        bitmapLandscape = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sport_speed_view_bg);
        bitmapPortrait = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sport_speed_view_portrait_bg);
        // Stays landscape until setMaxWScale(0.5) is called.
        bitmap = bitmapLandscape;
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // -1 means setMaxWScale has not been called yet; until then not even the bitmap is drawn.
        if(maxWScale == -1){
        	return;
        }

        if(bitmap != null){
            // Drawn unscaled at the top-left corner, ignoring padding.
            canvas.drawBitmap(bitmap, 0 ,0, new Paint());
        }

        //显示标题
        drawTitleTextView(getContext().getString(R.string.speed_sr), canvas, titlePaint);

        //显示具体速度值
        DecimalFormat kmKf = new DecimalFormat("0");
        // Pattern "0" gives a whole number with no decimals, using DecimalFormat's default
        // half-even rounding: 59.5 gives "60" and 60.5 also gives "60".
        drawValueTextView(kmKf.format(LengthUtils.getKmOrMile(curSpeedValue)), canvas, valuePaint);

        //显示单位
        drawUnitTextView(getResources().getString(LengthUtils.getKmhOrMilehUnit()), canvas, unitPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Takes the smaller of the right and bottom edges inside padding, so the square fits both
        // ways; left and top padding are not subtracted.
        bigBacgroundRadius = Math.min(getWidth()-getPaddingRight(), getHeight()-getPaddingBottom());
        // Paints are rescaled only here, and only if a scale is already set. Sizes are truncated
        // to whole dp: at 0.5, title 5, value 8, unit 4.
        if(maxWScale != -1){
        	whitePaint.setStrokeWidth(whiteLine * maxWScale);
        	prossPaint.setStrokeWidth(valueLine * maxWScale);
        	titleSize = (int) (baseTitleSize*maxWScale);
        	titlePaint.setTextSize(DisplayUtils.dip2px(getContext(), titleSize));
        	valueSize = (int) (baseValueSize*maxWScale);
        	valuePaint.setTextSize(DisplayUtils.dip2px(getContext(), valueSize));
        	unitSize = (int) (baseUnitSize*maxWScale);
        	unitPaint.setTextSize(DisplayUtils.dip2px(getContext(), unitSize));
        }
    }
    
    /**
         * 最大速度值
     * @param speedValueMax
     */
    public void setInitData(int speedValueMax){
    	// Picks the first step at least as large as the request: 100 gives 120, 60 gives 60, and
    	// anything at or below 0 gives 60. Values above 300 match no step and leave the previous
    	// maximum, 240 by default.
    	for(int i=0; i<speedMaxSection.length; i++){
    		if(speedValueMax <= speedMaxSection[i]){
    			this.speedValueMax = speedMaxSection[i];
    			break;
    		}
    	}
    }
    
    /**
         * 设置显示区域缩放因子
     * @param maxWScale
     */
    public void setMaxWScale(float maxWScale){
    	this.maxWScale = maxWScale;
    	// Only 0.5 and 2 switch the bitmap; any other scale keeps the current one. Both values are
    	// exact in float, so == matches them.
    	if(maxWScale == 0.5){
    		bitmap = bitmapPortrait;
    	}else if(maxWScale == 2){
    		bitmap = bitmapLandscape;
    	}
    	
    	// postInvalidate lets callers off the UI thread request the redraw.
    	postInvalidate();
    }

    /**
     * 设置当前速度值
     *
     * @param progress the progress
     */
    public void setProgress(float progress) {
        // Stored as given, without clamping; unit conversion happens only when drawing.
        curSpeedValue = progress;
        postInvalidate();
    }
}
