/*
 * Draws a square deviation gauge: a translucent disc, two grey side arcs, a yellow half ring
 * starting at the current angle, two dots on that same diameter, the angle as text at the top and
 * a fixed label at the bottom. onMeasure fixes the square size, viewRectF and the centre, and
 * onSizeChanged then derives the inset rectangles from currentSize. The size must therefore be
 * measured before the rectangles are used. updateAngle stores a new angle and redraws, and onDraw
 * paints the layers back to front.
 */
package com.bririrex.app.ui.widget.ddsport.view3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.TextUtils;

public class SRAnimeAngleView  extends View {

	private final int bgColor = Color.parseColor("#20000000");

	private Paint bgPaint;
	private Paint circlePaint;
	private Paint anglePaint;
	private Paint pointPaint;


	private TextPaint topTextPaint;
	private TextPaint bottomTextPaint;

	private RectF viewRectF;
	private RectF circleRectF;
	private RectF angleRectF;

	private int defaultSize;
	private int currentSize;
	private float circleWidth;
	private float centerX;
	private float centerY;
	private final Rect textRect = new Rect();
	private final Paint testPaint = new Paint();

	private float angle = 0;

	public SRAnimeAngleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void drawAngle(Canvas canvas){
		// Canvas angles run clockwise from 3 o'clock, so the arc covers angle to angle + 180.
		canvas.drawArc(angleRectF, angle, 180, false, anglePaint);
	}

	private void drawArc(Canvas canvas) {

		for (int i = 0; i < 2; i++){
			// The arcs span -70..70 and 110..250 degrees, leaving 40-degree gaps centred at the
			// bottom (90) and top (270).
			canvas.drawArc(circleRectF, -70 + 180 * i, 140, false, circlePaint);
		}
	}

	private void drawPoint(Canvas canvas){

		float centerX = viewRectF.centerX();
		float cy = viewRectF.centerY();

		// After the translate, x is measured from the centre: for a 300 px view centerX is 150 and
		// cx is 150 - 30 = 120.
		float cx = centerX - (currentSize / 10f);

		canvas.save();
		canvas.translate(centerX, cy);
		canvas.rotate(angle);
		canvas.drawCircle(cx, 0, 3, pointPaint);
		// The second dot sits opposite the first, matching the far end of the 180-degree arc.
		canvas.rotate(180);
		canvas.drawCircle(cx, 0, 3, pointPaint);
		canvas.restore();
	}

	private void drawText(Canvas canvas){
		int x = getWidth() / 2;

		String topText = NumUtil.roundDecimalStr(angle,0) + "°";

		TextUtils.getTextBounds(topTextPaint, topText, textRect, x, 0);
		// drawText takes a baseline, so adding the text height keeps the top label inside the
		// view.
		canvas.drawText(topText, x, 0 + textRect.height(), topTextPaint);

		int y = getHeight();
		TextUtils.getTextBounds(bottomTextPaint, "DEVIATION", textRect, x, y);
		// The bottom label's baseline is raised by its own height from the bottom edge.
		canvas.drawText("DEVIATION", x, y - textRect.height(), bottomTextPaint);
	}

	private void init(Context context){

		defaultSize = DisplayUtils.dip2px(context, 100);
		circleWidth = 1;

		Paint commonPaint = new Paint();
		commonPaint.setAntiAlias(true);
		commonPaint.setColor(Color.WHITE);

		bgPaint = new Paint(commonPaint);
		bgPaint.setColor(bgColor);

		circlePaint = new Paint(commonPaint);
		circlePaint.setColor(ContextCompat.getColor(context, R.color.white_alpha60));
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(1);
		circlePaint.setStrokeCap(Paint.Cap.ROUND);

		anglePaint = new Paint(commonPaint);
		anglePaint.setColor(ContextCompat.getColor(context, R.color.yellow_fffc13));
		anglePaint.setStrokeWidth(DisplayUtils.dip2px(context, 5));
		anglePaint.setStyle(Paint.Style.STROKE);

		TextPaint commonTextPaint = new TextPaint();
		commonTextPaint.setColor(Color.WHITE);
		commonTextPaint.setTextAlign(Paint.Align.CENTER);
		commonTextPaint.setAntiAlias(true);

		topTextPaint = new TextPaint(commonTextPaint);
		topTextPaint.setTextSize(24);

		bottomTextPaint = new TextPaint(commonTextPaint);
		bottomTextPaint.setTextSize(9);

		pointPaint = new Paint(commonPaint);
		pointPaint.setColor(ContextCompat.getColor(context, R.color.yellow_fffc13));

		viewRectF = new RectF();
		circleRectF = new RectF();
		angleRectF = new RectF();

		testPaint.setColor(Color.parseColor("#22FFFFFF"));
	}


	/**
	 * EXACTLY uses the given size, AT_MOST caps the default at the limit (default 300, limit 200
	 * gives 200), and UNSPECIFIED keeps the default.
	 */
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

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The radius is half the side less half the stroke, so the disc fills the square.
		canvas.drawCircle(centerX, centerY, centerX, bgPaint);
		drawArc(canvas);
		drawAngle(canvas);
		drawPoint(canvas);
		drawText(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int height = measureSize(defaultSize, heightMeasureSpec);
		int width = measureSize(defaultSize, widthMeasureSpec);

		// The smaller side wins, so the gauge stays square.
		int min = Math.min(width, height);

		setMeasuredDimension(min, min);

		// Below 2 px the previous rectangles and centre are kept unchanged.
		if (min < circleWidth * 2) return;

		currentSize = min;
		// Insetting by half the stroke width keeps a 1 px outline from being clipped at the edges.
		viewRectF.set(circleWidth / 2, circleWidth /2, min - circleWidth /2, min-circleWidth /2);
		centerX = viewRectF.centerX();
		centerY = viewRectF.centerY();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Relies on currentSize from onMeasure: for a 180 px view the grey arcs sit 10 px in and
		// the yellow ring about 25.7 px in.
		float padding = currentSize / 18f;
		float padding2 = currentSize / 7f;

		circleRectF.set(viewRectF.left + padding, viewRectF.top + padding, viewRectF.right - padding, viewRectF.bottom - padding);
		angleRectF.set(viewRectF.left + padding2, viewRectF.top + padding2, viewRectF.right - padding2, viewRectF.bottom - padding2);
	}

	public void updateAngle(float angle){
		this.angle = angle;
		// invalidate must be called on the UI thread.
		invalidate();
	}
}
