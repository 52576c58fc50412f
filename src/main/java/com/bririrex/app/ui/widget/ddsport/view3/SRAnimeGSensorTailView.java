/*
 * Shows an acceleration reading as a dot moving inside a circle with a fading tail behind it.
 * setProgress clamps x and y to ±1000, shows their combined magnitude over 1000 as text, maps the
 * pair to a target near the centre and gives it to five Points. Their staggered animations run
 * together in one AnimationSet on this view. Each animation frame moves the points, which request
 * a redraw, and onDraw paints the head and a gradient path through all points. The list of points
 * is cleared on detach and built again on attach, and animations that cannot run while hidden are
 * started again when the view is shown.
 */
package com.bririrex.app.ui.widget.ddsport.view3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.DisplayUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 有尾巴的G-sensor
 */
public class SRAnimeGSensorTailView extends View {

	private final int bgColor = Color.parseColor("#20000000");
	/**
	 * Clamp limit for each axis and the divisor that turns the magnitude into the G text.
	 */
	private final float maxValue = 1000;

	private Paint bgPaint;
	private Paint innerPaint;
	private Paint pointOutPaint;
	private Paint pointInnerPaint;
	private Paint circleTailPaint;

	private TextPaint topTextPaint;

	private int defaultSize;
	private int currentSize;
	private float centerX;
	private float centerY;

	/** 内圆的半径 */
	private float blueCircleRadius;
	/** 外圆的半径 */
	private float whiteCircleRadius;
	/** 内部线条的边距 */
	private float innerPadding;
	/** 到顶部的距离 */
	private float topTextY;

	private String values = "0.00";
	private DecimalFormat decimalFormat;

	private final Path tailPath = new Path();

	private final RectF viewRectF = new RectF();

	private float xValue;
	private float yValue;
	private float gValue;

	/**
	 * Set in onSizeChanged to the diagonal of the ±1000 square.
	 */
	private float radiusMaxValue = 0;
	private final Paint commonPaint = new Paint();
	/**
	 * True makes all five animations share one interpolator.
	 */
	private final AnimationSet animationSet = new AnimationSet(true);
	/** Set when the animation set still has to run once the view is visible. */
	private boolean pendingAnimation = false;

	private final List<Point> points = new ArrayList<>();

	/**
	 * Opaque yellow at the head fading to nearly transparent at the tail end.
	 */
	private final int[] tailGradientColor = new int[]{Color.parseColor("#FFFFFC13"), Color.parseColor("#10FFFC13")};


	public SRAnimeGSensorTailView(Context context) {
		super(context);
		init(context);
	}

	public SRAnimeGSensorTailView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SRAnimeGSensorTailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void drawLine(Canvas canvas){

		float cx = viewRectF.centerX();
		float cy = viewRectF.centerY();

		// The guide circle and the cross both stop innerPadding short of the edge.
		canvas.drawCircle(cx, cy, cx - innerPadding, innerPaint);
		canvas.drawLine(cx, innerPadding, cx, viewRectF.bottom -innerPadding, innerPaint);
		canvas.drawLine(innerPadding, cy, viewRectF.right - innerPadding, cy, innerPaint);
	}

	private void drawProgressCircleRound(Canvas canvas){

		tailPath.reset();
		float startX = 0;
		float startY = 0;

		int pointCount = points.size();
		for (int i = 0; i< pointCount; i++){
			Point point = points.get(i);
			float x = point.getX();
			float y = point.getY();

			if (i == 0){
				canvas.drawCircle(x, y, whiteCircleRadius, pointOutPaint);
				canvas.drawCircle(x, y, blueCircleRadius, pointInnerPaint);

				tailPath.moveTo(x, y);
				startX = x;
				startY = y;
			} else {
				// The shader is replaced for each follower, so the one left for drawPath runs from
				// the head to the last point.
				Shader shader = new LinearGradient(startX, startY, x, y, tailGradientColor,null, Shader.TileMode.CLAMP);
				circleTailPaint.setShader(shader);

				tailPath.lineTo(x, y);
			}

		}

		canvas.drawPath(tailPath, circleTailPaint);
	}


	private void init(Context context){

		defaultSize = DisplayUtils.dip2px(context, 100);

		commonPaint.setAntiAlias(true);
		commonPaint.setColor(Color.WHITE);

		bgPaint = new Paint(commonPaint);
		bgPaint.setColor(bgColor);

		innerPaint = new Paint(commonPaint);
		innerPaint.setColor(bgColor);
		innerPaint.setColor(ContextCompat.getColor(context, R.color.white_alpha60));
		innerPaint.setStyle(Paint.Style.STROKE);

		pointOutPaint = new Paint(commonPaint);
		pointOutPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		pointOutPaint.setColor(ContextCompat.getColor(context, R.color.yellow_fffc13));

		pointInnerPaint = new Paint(commonPaint);
		pointInnerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		pointInnerPaint.setColor(Color.BLACK);

		topTextPaint = new TextPaint(commonPaint);
		topTextPaint.setTextAlign(Paint.Align.CENTER);

		circleTailPaint = new Paint();
		circleTailPaint.setStyle(Paint.Style.STROKE);
		circleTailPaint.setStrokeCap(Paint.Cap.ROUND);
		circleTailPaint.setStrokeJoin(Paint.Join.ROUND);

		// Index 0 is the head; indices 1 to 4 follow with growing delays.
		for (int i = 0; i < 5; i++){
			Point point = new Point(i, this);

			animationSet.addAnimation(point.getAnim());
			points.add(point);
		}

		decimalFormat = new DecimalFormat("0.00");
	}

	private int measureSize(int defaultSize, int measureSize){
		int result = defaultSize;

		int specMode = MeasureSpec.getMode(measureSize);
		int specSize = MeasureSpec.getSize(measureSize);

		if(specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else if(specMode == MeasureSpec.AT_MOST) {
			// Measure content.
			result = Math.min(defaultSize, specSize);
		}

		return result;
	}


	private float getCurrentCx(){
		// The clamped value over the diagonal, scaled to a quarter of the half side: x = 1000 on a
		// 200 px view gives 100 + 1000 / 1414.2 * 100 / 4 ≈ 117.7.
		return centerX + xValue / radiusMaxValue * centerX / 4;
	}

	private float getCurrentCy(){
		// Subtracted because screen y grows downward, so positive y moves the dot up.
		return centerY - yValue/ radiusMaxValue * centerX / 4;
	}

	public float getGValue(){
		// x = y = 1000 gives about 1.414; setProgress caps the result at 1.
		float result = (float) Math.sqrt(xValue * xValue + yValue * yValue);
		return result/maxValue;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The list is emptied on detach, so it is built again here, parked at the centre.
		if (points.isEmpty()){
			// Old animations are removed so the set holds only the new points' animations.
			animationSet.getAnimations().clear();
			for (int i = 0; i < 5; i++){
				Point point = new Point(i, this);

				animationSet.addAnimation(point.getAnim());
				points.add(point);
				point.setStartPos(centerX, centerY);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		clearAnimation();
		// The list stays empty until onAttachedToWindow builds it again.
		points.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawCircle(centerX, centerY, centerX, bgPaint);
		drawLine(canvas);
		canvas.drawText(values + "G", centerX, topTextY, topTextPaint);
		drawProgressCircleRound(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int height = measureSize(defaultSize, heightMeasureSpec);
		int width = measureSize(defaultSize, widthMeasureSpec);

		int min = Math.min(width, height);

		setMeasuredDimension(min, min);

		currentSize = min;
		// The whole square is used here, with no inset.
		viewRectF.set(0, 0, min, min);
		centerX = viewRectF.centerX();
		centerY = viewRectF.centerY();
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		float padding = maxValue;
		// 1000 * sqrt(2) ≈ 1414.2, the largest magnitude the clamped pair can reach.
		radiusMaxValue = (float) Math.sqrt(Math.pow(padding, 2) * 2);

		// All sizes scale with the side: at 200 px the text is 40, the radii 12 and 16, the tail
		// 24 wide, the text baseline 30 and the padding 20.
		topTextPaint.setTextSize(currentSize * 0.2f);

		blueCircleRadius = currentSize * 0.06f;
		whiteCircleRadius = currentSize * 0.08f;
		circleTailPaint.setStrokeWidth(blueCircleRadius * 2);

		topTextY = currentSize * 0.15f;
		innerPadding = currentSize * 0.1f;

		// Every point is parked at the new centre, so a resize drops any tail in progress.
		for (Point p : points){
			p.setStartPos(centerX, centerY);
		}
	}


	public void setProgress(float x, float y){
		xValue = x;
		yValue = y;


		// Clamping keeps each axis within ±maxValue before the magnitude and position are derived.
		if (xValue > maxValue){
			xValue = 1000;
		} else {
			if (xValue < -maxValue){
				xValue = -1000;
			}
		}

		if (yValue > maxValue){
			yValue = 1000;

		} else {
			if (yValue < -maxValue ){
				yValue = -1000;
			}
		}

		gValue = getGValue();
		gValue = Math.min(gValue, 1.0f);
		// Always two decimals, for example 0.50.
		values = decimalFormat.format(gValue);

		boolean isSucessed = true;

		// The loop goes from the last follower to the head and stops at the first point still
		// moving. The set starts when every point accepted the new target; while the view is not
		// visible the start waits for setVisibility.
		for (int i = points.size() - 1; i >= 0; i--){
			if (!points.get(i).updateXY(getCurrentCx(), getCurrentCy())){
				isSucessed = false;
				break;
			}
		}

		if (isSucessed && getVisibility() == VISIBLE){
			// Starting the set again restarts all five delays from the new targets.
			startAnimation(animationSet);
		} else if (isSucessed){
			pendingAnimation = true;
		}
	}


	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// A hidden view drops the running animation and starts it again once the view is visible.
		if (visibility != VISIBLE){
			// The flag is set only if an animation was attached, so an idle view does not animate
			// when shown again.
			if (getAnimation() != null){
				pendingAnimation = true;
			}
			clearAnimation();
		} else if (pendingAnimation){
			pendingAnimation = false;
			startAnimation(animationSet);
		}
	}
}
