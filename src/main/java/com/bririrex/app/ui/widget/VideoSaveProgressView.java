/*
 * Draws a circular progress ring. setProgress turns a 0–100 percentage into an arc angle and
 * requests a redraw, and onDraw strokes that arc clockwise from the top of the view.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * Description : 视频另存为进度条 View
 */
public class VideoSaveProgressView extends View {

    private Paint circlePaint; // 画笔
    private Context context;
    /**
     * Field initialisers run after the super constructor returns and before initPaint, which
     * applies this colour to the paint.
     */
    private int circleColor = getResources().getColor(R.color.color_E60A14); // 颜色

    // 扫过的角度
    private float sweepAngle = 0.f;

    // 最大的扫过的角度
    private final float MAX_SWEEPANGLE = 360.f;

    public VideoSaveProgressView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public VideoSaveProgressView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStrokeWidth(DisplayUtils.dip2px(context,1));
        circlePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 以某个矩形的范围绘制一个弧形,x1, y1:矩形的左上角坐标的位置;x2 ,y2:矩形的右下角坐标;startAngle：弧形起始角度;sweepAngle：弧形划过的角度;useCenter:是否绘制成扇形;drawArc在API21之后才开放绘制
        if(Build.VERSION.SDK_INT>=21){
            // The bounds are inset by one pixel on every side so the stroke is not clipped. The
            // start angle -90 is 12 o'clock, so a sweep of 90 ends at 3 o'clock.
            canvas.drawArc(1,1,getWidth()-1,getHeight()-1,-90,sweepAngle,false,circlePaint);
        }else{
            RectF rectf = new RectF(1,1,getWidth()-1,getHeight()-1);//定义的圆弧的形状和大小的界限
            canvas.drawArc(rectf,-90,sweepAngle,false,circlePaint);
        }
    }

    // 设置进度
    public void setProgress(int progress){
        // Example: progress 25 gives 25 / 100 * 360 = 90 degrees. Values outside 0..100 are not
        // clamped. postInvalidate allows calls from a worker thread.
        sweepAngle = progress*1.0f/100*MAX_SWEEPANGLE;
        postInvalidate();
    }



}
