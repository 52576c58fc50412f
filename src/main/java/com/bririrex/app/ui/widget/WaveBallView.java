/*
 * Draws a circular gauge: a filled background circle, a water region whose height follows the
 * percent and whose top edge is a moving sine wave, a title, a value string with its unit, and an
 * outline ring. Nothing is drawn unless the status is RUNNING, which setPercent sets. The
 * animation drives itself: each dispatchDraw posts a message to uiHandler, which advances the wave
 * phase and invalidates, so frames repeat while RUNNING. setStatus(NONE) or clear() stops the
 * drawing and with it the message loop. The geometry is recomputed from the view width on every
 * draw.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.widget.WeakHandler;

public class WaveBallView extends FrameLayout {

	/**
	 * Shared by the background circle and both text lines, so colour, size and style are set again
	 * before each use.
	 */
	private Paint mPaint = new Paint();
	private Paint unitPaint = new Paint();
	private Paint mPaintWater;

	private Paint mPaintCircle = new Paint();
	private Path mPath = new Path();
	/**
	 * Wave amplitude in pixels.
	 */
	private double mWaveHeight = 5; // 波峰

	private float mLeft, mTop;
	private Bitmap mScaledBitmap;

	// 偏移量
	private float mOffsetX = 0;
	private int mSpeed = 15;// 偏移速度
	private int mRepeatCount = 0;

	public enum Status {
		RUNNING,
		NONE
	}

	private Status mFlag = Status.NONE;

	/**
	 * Percent in 0..100; setPercent scales its fraction by 100.
	 */
	private double mPercent;

	private static final int DEFAULT_TEXTSIZE = 250;
	private int innerCicleColor;
	private int circleColor;
	private float titleTxtSize;
	private String ballTitleTxt = "";
	private String flowDataStr = "0M";
	private String flowUnit = "M";
	private float mTextSize = DEFAULT_TEXTSIZE;
	private int mTextColor = 0xFFFFFFFF;;
	private int mTitleColor = 0xffffffff;;
	private int mUnitTextColor = 0xffffffff;
	private static final int DEFAULT_TEXTCOLOT = 0xffffffff;

	private boolean isFlowAlarm;
	/**
	 * Outline alpha, faded frame by frame while the flow alarm is on.
	 */
	private int circleAlpha = 0xFF;


	public WaveBallView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public WaveBallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WaveBallView(Context context) {
		super(context);
		init();
	}

	private int mRadius;
	private int cricleBackColor;
	/**
	 * Ring stroke width, also used as the inset for the water path and the oval.
	 */
	private int outCirWidth; // 外圈宽度

	protected Bitmap cachedBitmap;

	private Bitmap translateBmp;
	private Bitmap translatemScaledBmp;

	private WeakHandler<WaveBallView> uiHandler = new WeakHandler<WaveBallView>(this) {
		@Override
		public void handleMessage(Message msg) {
			// Moves the wave phase 10 px per message and wraps it past 10000, then invalidate
			// leads to dispatchDraw, which posts the next message.
			mOffsetX += 10;  //速度
			if(mOffsetX>10000){
				mOffsetX  = 0;
			}
			invalidate();
		}
	};

	private void init() {
		ballTitleTxt = getContext().getString(R.string.camera_flow_spare);
		circleColor = getContext().getResources().getColor(R.color.comm_text_color_white);
		mTextColor = getContext().getResources().getColor(R.color.comm_text_color_white);
		mUnitTextColor = getContext().getResources().getColor(R.color.color_7f7f7f);
		// innerCicleColor is still 0 here, so the ring is fully transparent until
		// setInnerCicleColor is called.
		mPaintCircle.setColor(innerCicleColor);
		cricleBackColor = getContext().getResources().getColor(R.color.color_ed6152);
		titleTxtSize =  getContext().getResources().getDimension(R.dimen.font_size_18);
		mTextSize =  getContext().getResources().getDimension(R.dimen.font_size_40);
		outCirWidth = 8;

		mPaintWater = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWater.setDither(true);
		mPaintWater.setColor(getContext().getResources().getColor(R.color.color_fcb922));
		mPaintWater.setStyle(Paint.Style.FILL);

		unitPaint.setDither(true);
		unitPaint.setColor(mUnitTextColor);
		unitPaint.setTextSize(titleTxtSize);
	}


	/**
	 * 根据不同的百分比  取得不同高度的path
	 */
	private void createWavePath(int percent, int parentViewWidth) {
		// y is the water height from the bottom, 2R·p/100, and arcHeight is half the chord at that
		// level. With R=100 and p=75: y=150, asin(0.5)=30°, half-chord ≈86.6, and the arc sweeps
		// 240° from -30°. With p=25: y=50, acos(0.5)=60°, half-chord ≈86.6, and the sweep is 120°
		// from 30°. At 100 the half-chord is about 0 and the arc sweeps 360°.
		mPath.reset();

		float y = 0;
		float arcAngle;
		float arcHeight;
		float startAngle;

		if (percent >= 50) {
			y = mRadius * 2 * ((percent * 1.0f) / 100);
			float dDifRadius = (y - mRadius) * 1.0f / mRadius;
			float dAngleDif = (float) (Math.asin(dDifRadius) * 180 / Math.PI);
			arcHeight = (float) (mRadius * Math.cos(dAngleDif * Math.PI / 180));
			arcAngle = 180.0f + 2 * dAngleDif;
			startAngle = -dAngleDif;
		} else {
			y = mRadius * 2 * ((percent * 1.0f) / 100);
			float dDif = mRadius - y;
			float dAngleDif = (float) (Math.acos(dDif * 1.0f / mRadius) * 180 / Math.PI);
			arcHeight = (float) (mRadius * Math.sin(dAngleDif * Math.PI / 180));
			arcAngle = 2 * dAngleDif;
			startAngle = 90 - dAngleDif;
		}
		int startX = (int) (mRadius - arcHeight)+outCirWidth;
		//创建wave路径
		for (int i = 0; i < arcHeight * 2; i++) {
			// Waterline in canvas coordinates, (2R - y) plus the inset, plus a sine offset whose
			// phase comes from mOffsetX and the column i.
			float waveY = (float) (mWaveHeight * Math.sin((mOffsetX + 1.5f * i) / mRadius * Math.PI)) + (mRadius * 2 - y)+outCirWidth;
			float waveX = i + startX;
			if (i == 0) {
				mPath.moveTo(waveX, waveY);
			} else {
				mPath.quadTo(waveX, waveY, waveX+1, waveY);
			}
		}

		RectF oval = new RectF(outCirWidth,outCirWidth,parentViewWidth-outCirWidth,parentViewWidth-outCirWidth);
		// arcTo joins the last wave point to the arc start with a straight line, and close()
		// returns to the first wave point.
		mPath.arcTo(oval, startAngle, arcAngle);
		mPath.close();

	}

	public void clear() {
		// Setting NONE stops dispatchDraw from drawing and from posting further frames.
		mFlag = Status.NONE;
		//切记，一定要释放
		if (mScaledBitmap != null) {
			mScaledBitmap.recycle();
			mScaledBitmap = null;
		}
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
	}


	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		// The radius leaves room for the ring on both sides; height is used only for the circle
		// centres.
		mRadius = (width-outCirWidth*2) / 2;

		if (mFlag == Status.RUNNING) {
			// At 100 percent or more, the background uses a fixed colour resource instead of
			// cricleBackColor.
			mPaint.setColor((int)mPercent >=100?getContext().getResources().getColor(R.color.color_871E7DFF):cricleBackColor);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setAntiAlias(true);
			canvas.drawCircle(width /2, height /2, mRadius, mPaint);

			createWavePath((int) mPercent,width);
			canvas.drawPath(mPath, mPaintWater);
			//画出文字
			mPaint.setColor(mTitleColor);
			mPaint.setTextSize(titleTxtSize);
			mPaint.setStyle(Paint.Style.FILL);
			float titleTxtWidth = mPaint.measureText(ballTitleTxt);

			// Title baseline sits at 2/5 of the height, raised by half the value text size; the
			// value baseline sits at half the height, lowered by half its size.
			canvas.drawText(ballTitleTxt, (getWidth() - titleTxtWidth) / 2, getHeight() *2/5 - mTextSize / 2, mPaint);

			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			mPaint.setStyle(Paint.Style.FILL);
			float flowTxtWidth = mPaint.measureText(flowDataStr);

			canvas.drawText(flowDataStr, (getWidth() - flowTxtWidth) / 2, getHeight()/2 + mTextSize/2, mPaint);
			// The unit is drawn 20 px right of the value text, on the vertical centre, with
			// unitPaint.
			canvas.drawText(flowUnit, (getWidth() - flowTxtWidth)/2 + flowTxtWidth+20, getHeight()/2, unitPaint);

			//画出外圈
			mPaintCircle.setStyle(Paint.Style.STROKE);
			mPaintCircle.setStrokeWidth(outCirWidth);
			mPaintCircle.setAntiAlias(true);

			canvas.drawCircle(width /2, height /2, width/2-outCirWidth, mPaintCircle);
			// Schedules the next frame, which keeps the animation running.
			uiHandler.sendEmptyMessage(10);

			if(isFlowAlarm){
				// The int assignment truncates, so 255 becomes 244, then 234, and so on; once the
				// alpha is 5 or less it resets to 255. The new alpha applies on the next frame.
				circleAlpha *=0.96f;
				if(circleAlpha<=5){
					circleAlpha = 0xFF;
				}
				mPaintCircle.setAlpha(circleAlpha);
			}
		}
	}

	public void setCriclebackColor(int cricleBackColor) {
		this.cricleBackColor = cricleBackColor;
	}

	public void setFlowAlarm(boolean flowAlarm) {
		isFlowAlarm = flowAlarm;
	}

	public void setFlowDataStr(String flowDataStr) {
		this.flowDataStr = flowDataStr;
	}

	public void setFlowUnit(String flowUnit) {
		this.flowUnit = flowUnit;
	}

	public void setInnerCicleColor(int innerCicleColor) {
		this.innerCicleColor = innerCicleColor;
		mPaintCircle.setColor(innerCicleColor);
	}

	/**
	 * Takes a fraction, so 0.42 draws as 42 percent, and posts the first frame.
	 */
	public void setPercent(double percent) {
		mFlag = Status.RUNNING;
		mPercent = percent*100;
		uiHandler.sendEmptyMessage(10);
	}

	public void setStatus(Status status) {
		mFlag = status;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setTextSize(int size) {
		mTextSize = size;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public void setWaterColor(int color) {
		mPaintWater.setColor(color);
	}

}
