/*
 * Draws a round dial with a ball and five fading tail dots placed by an x/y reading, and shows the
 * reading's magnitude as text in G. setProgress clamps each axis to ±1000 and maps the reading
 * inside the circle. Without animation the ball and tail jump to the target on the UI thread. With
 * animation the target goes to destPoint, or to nextPoint while a trip runs, and a background
 * AnimThread moves currentPoint 5 px every 50 ms, shifting the tail and posting a redraw.
 * tailPoints is shared with onDraw under one lock, and hiding or detaching the view stops the
 * thread.
 */
package com.bririrex.app.ui.widget.ddsport.view3;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.DisplayUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * XY轴重力传感器球
 */
public class SRGSensorTailView extends View{
    /**
     * True when styled attribute index 1 is non-zero; then the text baseline sits on the view's
     * bottom edge instead of near the top.
     */
    private boolean titleBottom;
    /**
     * Last reading after clamping to [-maxValue, maxValue]; both axes are set to zero when the
     * magnitude formats as 0.00.
     */
    private float xValue;
    private float yValue;
    private float centerX;
    private float centerY;
    /**
     * Blue inner disc of the ball, 10% of the dial square's side.
     */
    private float blueCircleRadius;  //运行的小球
    /**
     * White ball radius, 14% of the side; it is also used for the tail dots and as the margin kept
     * from the rim in calculationPoint.
     */
    private float whiteCircleRadius;  //运行的小球
    private final int themeColor;
    /**
     * Reading that maps to full deflection; getGValue also treats 1000 units as 1G.
     */
    private final float maxValue = 1000f;
    private String values =  "0.00G";
    private int defaultSize;
    /**
     * Acute direction of the current trip in [0, π/2], set by calculationTrip and used by the
     * animation thread to split each 5 px step into x and y parts.
     */
    private double angle;
    private final RectF viewRectF = new RectF();  //view的矩形尺寸

    private Paint bgPaint;
    private Paint whitePaint;
    private Paint bluePaint;
    private Paint circleTailPaint;
    private TextPaint topTextPaint;
    private final Rect textBound = new Rect();

    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    /**
     * Index 0 is the ball itself; higher indices hold older positions and are drawn fainter.
     */
    private final List<TailPoint> tailPoints = new ArrayList<>();
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Latest target that arrived during a running trip, or (-1,-1) when nothing is queued.
     */
    private final Point nextPoint = new Point();
    /**
     * The ball's pixel position; it stays (-1,-1) until the first onSizeChanged centres it.
     */
    private final Point currentPoint = new Point(-1, -1);
    /**
     * Target of the running trip, or (-1,-1) when the ball is idle.
     */
    private final Point destPoint = new Point();
    /**
     * True while no trip runs, so the next animated reading starts a trip instead of being queued.
     */
    private final AtomicBoolean canSetPoint = new AtomicBoolean(true);
    private AnimThread animThread;

    public SRGSensorTailView(Context context) {
        super(context);
        themeColor = Color.parseColor("#00f6ff");
        init(context, null);
    }

    public SRGSensorTailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        themeColor = Color.parseColor("#00f6ff");
        init(context,attrs);
    }

    public SRGSensorTailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        themeColor = Color.parseColor("#00f6ff");
        init(context,attrs);
    }

    /**
     * x,y在画布上的位置
     * @param x
     * @param y
     * @param result
     */
    private void calculationPoint(float x, float y, Point result){
        // Farthest the ball's centre may sit from the dial centre, so the white ball stays inside
        // the circle. Example: a 200 px square with white radius 28 gives 72.
        double centerLine = viewRectF.width() / 2 - whiteCircleRadius;
        //三角形两个直线边长
        double triangleSideLengthA = Math.abs(x) * centerLine / maxValue;  //maxValue值域
        double triangleSideLengthB = Math.abs(y) * centerLine / maxValue;
        //跟轴之间的角度
        double angle = triangleSideLengthA != 0 ? Math.atan(triangleSideLengthB / triangleSideLengthA) : Math.PI / 2;
        //用角度跟斜边长去求对角边的高，也就是求triangleSideLengthB最大长度，这样不会超出圆的中心线
        double max = centerLine * Math.sin(angle);
        // Capping both sides with cos and sin of the same angle clamps the point to a circle of
        // radius centerLine and keeps its direction. Example: x = y = 1000 gives sides 72 and 72
        // at 45°; both are capped to about 50.9, so the point lands 72 px out instead of about 102
        // along the diagonal. With x = 0 the angle is π/2, and A stays 0.
        double maxA = centerLine * Math.cos(angle);
        triangleSideLengthA = Math.min(triangleSideLengthA, maxA);
        triangleSideLengthB = Math.min(triangleSideLengthB, max);

        // The sides are magnitudes, and the signs of x and y pick the direction. Positive y moves
        // down because canvas y grows downward, and the casts truncate to whole pixels.
        result.set((int)centerX, (int)centerY);
        if (x > 0){
            result.x = (int)(result.x + triangleSideLengthA);
        }else if (x < 0){
            result.x = (int)(result.x - triangleSideLengthA);
        }
        if (y > 0){
            result.y = (int)(result.y + triangleSideLengthB);
        }else if (y < 0){
            result.y = (int)(result.y - triangleSideLengthB);
        }
    }

    /**
     * 计算中心点与目的地点之间的角度
     * @param center
     * @param dest
     */
    private void calculationTrip(Point center, Point dest){
        // Only the acute slope is kept; isTripOver picks each axis's direction by comparing
        // destPoint with currentPoint. Equal x gives π/2, so the whole step goes to y.
        if (dest.x == center.x ){
            angle = Math.PI / 2;
        }else {
            angle = Math.atan(Math.abs(dest.y - center.y) * 1d / Math.abs(dest.x - center.x));
        }
    }

    /**
     * 画移动的小球及尾巴
     * @param canvas
     */
    private void drawTail(Canvas canvas){
        // If the animation thread holds the lock while shifting the tail, this frame draws no ball
        // or tail instead of blocking the UI thread; the postInvalidate after the shift requests
        // another frame.
        if (!lock.tryLock()) return;
        // Drawing runs from the faintest dot to the head, so the head ends on top. The head is a
        // white circle with the smaller blue disc over it, and each tail dot uses the theme colour
        // at the white radius with its own alpha.
        for (int i = tailPoints.size() - 1; i >= 0; i--) {
            if (i == 0){
                tailPoints.get(i).draw(canvas, whitePaint, whiteCircleRadius);
                tailPoints.get(i).draw(canvas, bluePaint, blueCircleRadius);
            }else{
                tailPoints.get(i).draw(canvas, circleTailPaint, whiteCircleRadius);
            }
        }
        lock.unlock();
    }

    private double getGValue(){
        // Magnitude at 1000 units per G; e.g. x = 600, y = 800 gives 1.0. Near the clamped corners
        // it reaches about 1.41, which setProgress caps for display.
        return Math.sqrt(xValue * xValue + yValue * yValue) / 1000d;
    }

    private void init(Context context, @Nullable AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SRGSensorTailView);
        //属性下标：1为标题位置，0为中心背景色
        titleBottom = typedArray.getInt(1, 0) != 0;
        // An unset colour reads as 0, which is fully transparent.
        int centerBgColor = typedArray.getColor(0, 0);
        typedArray.recycle();
        // Size used by measureSize when the spec is not EXACTLY.
        defaultSize = DisplayUtils.dip2px(context, 100f);
        // Every paint starts as a copy of this anti-aliased white base and is then specialised.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        bgPaint = new Paint(paint);
        bgPaint.setColor(centerBgColor);
        whitePaint = new Paint(paint);
        whitePaint.setStyle(Paint.Style.FILL);

        bluePaint = new Paint(paint);
        bluePaint.setStyle(Paint.Style.FILL);
        bluePaint.setColor(themeColor);

        topTextPaint = new TextPaint(paint);
        topTextPaint.setFakeBoldText(true);
        topTextPaint.setTextAlign(Paint.Align.CENTER);

        circleTailPaint = new Paint(paint);
        circleTailPaint.setStyle(Paint.Style.FILL);
        circleTailPaint.setColor(themeColor);
        // Six slots with alpha falling from 255 to 10; slot 0 is the head, and the list size sets
        // the tail length.
        tailPoints.add(new TailPoint(255));
        tailPoints.add(new TailPoint(210));
        tailPoints.add(new TailPoint(160));
        tailPoints.add(new TailPoint(110));
        tailPoints.add(new TailPoint(60));
        tailPoints.add(new TailPoint(10));
    }

    private boolean isValid(Point point){
        // (-1,-1) is the "no point" sentinel; positions from calculationPoint lie inside the view
        // and are non-negative.
        return point.x >= 0 && point.y >= 0;
    }

    private int measureSize(int defaultSize, int measureSpec){
        // EXACTLY uses the spec size, AT_MOST caps the default by it, and UNSPECIFIED keeps the
        // default. Example: a 300 px default under AT_MOST 250 gives 250.
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }else if (specMode == MeasureSpec.AT_MOST){
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }

    private void resetTailPoint(int x, int y){
        // With every slot on one spot, no tail is visible until the ball moves.
        for (int i = tailPoints.size() - 1; i >= 0; i--) {
            tailPoints.get(i).set(x, y);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the loop at its next check, which can be up to one 50 ms tick later. A later
        // animated setProgress creates a new thread.
        if (animThread != null){
            animThread.stopAnim();
            animThread = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of centerX equals half the square's side because the square starts at x = 0.
        canvas.drawCircle(centerX, centerY, centerX, bgPaint);
        drawTail(canvas);
        if (titleBottom){
            // Baseline on the bottom edge; in the other branch the baseline is at the text's bound
            // height, so the glyphs sit at the top.
            canvas.drawText(values, centerX, getHeight(), topTextPaint);
        }else{
            topTextPaint.getTextBounds(values, 0, values.length(), textBound);
            canvas.drawText(values, centerX, textBound.height(), topTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width and height are measured independently; onSizeChanged fits a square inside whatever
        // results.
        int height = measureSize(defaultSize, heightMeasureSpec);
        int width = measureSize(defaultSize, widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The dial uses a square of the shorter side, centred vertically but anchored at the left
        // edge. Example: 300×200 gives a square from (0,0) to (200,200) with centre (100,100).
        int length = Math.min(w, h);
        viewRectF.set(0, 0, length, length);
        viewRectF.offset(0, (h - length) / 2f);
        centerX = viewRectF.centerX();
        centerY = viewRectF.centerY();

        // Text size, ball size and rim margin all scale with the square's side.
        topTextPaint.setTextSize(viewRectF.width() * 0.24f);
        blueCircleRadius = viewRectF.width() * 0.1f;
        whiteCircleRadius = viewRectF.width() * 0.14f;

        // The ball and tail are centred only on the first sizing, while currentPoint is still the
        // sentinel; later size changes keep the old pixel position.
        if (currentPoint.x == -1 && currentPoint.y == -1){
            currentPoint.set((int)centerX, (int)centerY);
            resetTailPoint(currentPoint.x, currentPoint.y);
        }
    }

    /**
     * 重置到中间
     */
    public void reset(){
        // Jumps without animation, dropping any trip or queued target.
        setProgress(0, 0, false);
    }

    public void setProgress(float x, float y){
        setProgress(x, y, true);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE){
            if (animThread != null){
                animThread.stopAnim();
                animThread = null;
            }
        }
    }

    public void setProgress(float x, float y, boolean animation){

        // Readings that arrive while the view is hidden or detached are discarded, so the text and
        // ball keep their last values.
        if (getVisibility() != View.VISIBLE || !isAttachedToWindow()) return;

        xValue = Math.max(-maxValue, Math.min(x, maxValue));
        yValue = Math.max(-maxValue, Math.min(y, maxValue));
        // The displayed magnitude is capped at 1, so the text shows at most 1.00G.
        String values = decimalFormat.format(Math.min(getGValue(), 1));
        // A magnitude that formats as 0.00, e.g. x = y = 2 giving about 0.0028, also sends the
        // ball to the centre. If parsing fails, the clamped values stay as they are.
        try{
            //当值为0以下，去掉移动
            if (Float.parseFloat(values) == 0){
                xValue = 0;
                yValue = 0;
            }
        }catch (Exception e){}

        this.values = values + "G";

        if (animation){
            // With no trip running, the target becomes destPoint and any queued target is cleared.
            // During a trip it overwrites nextPoint, so only the latest reading is kept and taken
            // up when the trip ends.
            if (canSetPoint.get()){
                canSetPoint.set(false);
                nextPoint.set(-1, -1);
                calculationPoint(xValue, yValue, destPoint);
                calculationTrip(currentPoint, destPoint);
            }else{
                calculationPoint(xValue, yValue, nextPoint);
            }

            // The thread is created on the first animated reading and runs until hiding or
            // detaching stops it.
            if (animThread == null){
                animThread = new AnimThread();
                animThread.start();
            }
        }else{
            // Without animation any trip in progress is dropped, and the ball and every tail
            // point jump straight to the target.
            destPoint.set(-1, -1);
            nextPoint.set(-1, -1);
            canSetPoint.set(true);
            calculationPoint(xValue, yValue, currentPoint);
            resetTailPoint(currentPoint.x, currentPoint.y);
            invalidate();
        }
    }



    /**
     * 小球及尾巴的点
     */
    private static final class TailPoint extends Point {

        /**
         * Fixed per slot and applied to the shared paint just before each draw.
         */
        private final int alpha;
        public TailPoint(int alpha) {
            this.alpha = alpha;
            set(-1, -1);
        }


        private void notifyTail(int x, int y){
            this.x = x;
            this.y = y;
        }

        private void draw(Canvas canvas, Paint paint, float circleRadius){
            // The paint is shared between slots, so each draw overwrites the alpha left by the
            // previous one.
            paint.setAlpha(alpha);
            canvas.drawCircle(this.x, this.y, circleRadius, paint);
        }
    }

    private class AnimThread extends Thread{
        /**
         * Volatile, so the loop sees a stop made from the UI thread.
         */
        private volatile boolean isAnimThreadRunning = true;
        public AnimThread() {
            super("AnimThread");
        }

        /**
         * 目的地是否已达到（两轴都到达才算到达）
         * @return
         */
        private boolean isTripOver(double stepWidth, double stepHeight){
            // Each axis moves by its step toward destPoint and snaps when it overshoots. Rounding
            // away from the current point moves an unfinished axis at least one pixel per step.
            boolean isYTripOver = false, isXTripOver = false;
            // Example: from (100,100) to (130,60) the angle is atan(40/30), giving steps of 3 in x
            // and 4 in y. Each tick moves y 100→96 and x 100→103 until each axis snaps onto its
            // target.
            if (destPoint.y >= currentPoint.y){
                currentPoint.y = (int)Math.ceil(currentPoint.y + stepHeight);
                if (currentPoint.y >= destPoint.y){
                    currentPoint.y = destPoint.y;
                    isYTripOver = true;
                }
            }else{
                currentPoint.y = (int)(currentPoint.y - stepHeight);
                if (currentPoint.y <= destPoint.y){
                    currentPoint.y = destPoint.y;
                    isYTripOver = true;
                }
            }

            if (destPoint.x >= currentPoint.x){
                currentPoint.x = (int)Math.ceil(currentPoint.x + stepWidth);
                if (currentPoint.x >= destPoint.x){
                    currentPoint.x = destPoint.x;
                    isXTripOver = true;
                }
            }else{
                currentPoint.x = (int)(currentPoint.x - stepWidth);
                if (currentPoint.x <= destPoint.x){
                    currentPoint.x = destPoint.x;
                    isXTripOver = true;
                }
            }

            // The trip ends when both axes have arrived.
            return isYTripOver && isXTripOver;
        }

        private void stopAnim(){
            isAnimThreadRunning = false;
        }

        private void tailFlick(){
            //每个尾巴点跟随前一个点，头部跟随当前点
            lock.lock();
            // Walking from the tail end toward the head makes each slot copy its predecessor
            // before that predecessor moves; walking forward would copy already-updated positions
            // and collapse the tail.
            for (int i = tailPoints.size() - 1; i >= 0; i--) {
                TailPoint sourcePoint = tailPoints.get(i);
                if (i == 0){
                    sourcePoint.notifyTail(currentPoint.x, currentPoint.y);
                }else{
                    TailPoint tailPoint = tailPoints.get(i - 1);
                    sourcePoint.notifyTail(tailPoint.x, tailPoint.y);
                }
            }
            lock.unlock();
            // postInvalidate is used because this runs off the UI thread.
            postInvalidate();
        }

        @Override
        public void run() {
            while (isAnimThreadRunning){
                try {
                    // One tick every 50 ms at 5 px per tick moves the ball about 100 px per
                    // second. An interrupt is only logged, and the loop goes on.
                    Thread.sleep(50);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }

                //不合法
                if (!isValid(destPoint)){
                    // With no trip, the tail keeps shifting toward the resting ball, so after six
                    // ticks every slot sits on it.
                    if (!tailPoints.get(tailPoints.size() - 1).equals(currentPoint)){
                        tailFlick();
                    }
                    continue;
                }

                int distanceMove = 5;
                double sinTrip = distanceMove * Math.sin(angle);
                double cosTrip = distanceMove * Math.cos(angle);
                //如果目标地点已到达，但是预测地点依旧合法,则继续往预测地移动
                if (isTripOver(cosTrip, sinTrip)){
                    // On arrival a queued target becomes the new destination, with the direction
                    // recomputed from where the ball now is. With nothing queued, destPoint
                    // returns to the sentinel and the next reading starts a fresh trip.
                    if (isValid(nextPoint)){
                        destPoint.set(nextPoint.x, nextPoint.y);
                        nextPoint.set(-1, -1);
                        calculationTrip(currentPoint, destPoint);
                    }else{
                        destPoint.set(-1, -1);
                        canSetPoint.set(true);
                    }
                }

                // The tail shifts on every moving tick, including the tick of arrival.
                tailFlick();
            }
        }
    }
}
