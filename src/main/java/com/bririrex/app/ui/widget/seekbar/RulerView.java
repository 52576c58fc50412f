/*
 * Draws a horizontal tick ruler that maps milliseconds of an audio track to pixels, with a shaded
 * window behind the ticks and a recoloured run of ticks for the played part. After the view is
 * measured, the host calls setVideoDuration, which fixes the pixels-per-millisecond scale wpm from
 * the unpadded width, and then setMusicTime, which sets the window bounds and the maximum drag
 * distance beyondDistance. Drags change moveX, clamped to between -beyondDistance and 0, which
 * scrolls the ticks and slides the window edges. A near-still tap is turned into a fraction of the
 * track and passed to SingleClickListener. getStartTime and moveTo convert between that offset and
 * milliseconds.
 */
package com.bririrex.app.ui.widget.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 尺子控件
 */

public class RulerView extends View {

    /**
     * setAttr divides minScale, firstScale and maxScale by this; the int fields truncate, so
     * maxScale 100 with a divisor of 3 becomes 33.
     */
    private int scaleLimit = 1;  //步进范围只能是 （最大步近刻度-最小步进刻度）/scaleLimit
    /**
     * Default is in dp; setAttr turns it into pixels. Only the wrap-content height in onMeasure
     * reads it.
     */
    private int rulerHeight = 66;
    private int rulerPadding;
    /**
     * Computed from the dp default at field init, so 66 / 4 gives 16 dp before setAttr converts
     * it.
     */
    private int rulerToResultgap = rulerHeight / 4;//刻度尺与结果之间的距离
    private int scaleCount = 10;//刻度线一断的刻度个数
    /**
     * setMusicTime overwrites this with one hundredth of the view width, so the attribute value
     * only lasts until then.
     */
    private float scaleGap = 20;//刻度尺刻度与刻度尺刻度之间的距离
    private int minScale = 0;//可选范围最小刻度值
    private float firstScale = 0;//默认选定位置刻度（不得大于最大步近刻度，不得小于最小步进刻度）
    private int maxScale = 100;//可选范围最大刻度值
    private int bgColor = 0xFFFCFFFC;//尺子背景
    private int progressScaleColor = 0xFFE60A14;//尺子已选刻度颜色
    private int smallScaleColor = 0xFF999999;//尺子小刻度颜色
    private int midScaleColor = 0xFF666666;//尺子中刻度颜色
    private int largeScaleColor = 0xFF50B586;//尺子大刻度颜色
    private int scaleNumColor = 0xFF333333;//尺子刻度数字颜色
    private int resultNumColor = 0xFF50B586;//尺子选定结果颜色
    private String unit = "kg";//单位
    private int unitColor = 0xFF50B586;//单位颜色
    private int smallScaleStroke = 1;
    private int midScaleStroke = 2;
    private int largeScaleStroke = 3;
    private int resultNumTextSize = 20;
    private int scaleNumTextSize = 16;
    private int unitTextSize = 13;
    private boolean showScaleResult = true;
    private boolean isBgRoundRect = true;
    /**
     * Current horizontal scroll offset in pixels; moveXChange and moveTo keep it between
     * -beyondDistance and 0.
     */
    private float moveX = 0;
    /**
     * Offset committed at the end of the last drag or by moveTo; each move event is measured from
     * it, so separate drags add up.
     */
    private float lastMoveX = 0;
    /**
     * Pixel threshold: an up event within 25 px of the down point on both axes counts as a tap.
     */
    private int minDis = 25;

    /**
     * Set in onMeasure and used for the background height and the window bounds.
     */
    private int height;
    private int width;
    /**
     * Width minus rulerPadding on each side; this span stands for defaultDuration and fixes wpm.
     */
    private int noPaddingWidth;

    private SingleClickListener singleClickListener;

    //接口回调，手势滑动时可以调用
    private MoveListener moveListener;

    //刻度线画笔
    private Paint smallScalePaint;
    private Paint progressScalePaint;
    private Paint midScalePaint;
    private Paint lagScalePaint;

    //刻度数字
    private Paint scaleNumPaint;

    //结果数字画笔
    private Paint resultNumPaint;

    //控件背景
    private Paint bgPaint;

    private Paint kgPaint;

    /**
     * Recorded on ACTION_DOWN; it is the drag origin and the reference point for the tap test.
     */
    private float touchDownX;
    private float touchDownY;

    private float currentX;

    private RectF bgRect;
    private Rect resultNumRect;

    /**
     * Video length in pixels, capped at defaultDuration.
     */
    private float videoDurationWidth;
    /**
     * Full track length in pixels (duration times wpm).
     */
    private float musicDurationWidth;
    //每毫秒对应的像素宽度
    private float wpm;
    private long videoDuration;
    /**
     * Duration that fills noPaddingWidth.
     */
    private final long defaultDuration = 30000L;
    /**
     * Lower bound for the window-width factor and the starting value of totalTimeMS.
     */
    private final long minDuration = 5000L;
    /**
     * Progress values are fractions that get multiplied by the track's pixel width in drawing and
     * tap handling.
     */
    private float currentProgress;
    private float startProgress;
    private float endProgress;
    /**
     * Inset that centers a window narrower than noPaddingWidth.
     */
    private float centerOffset;
    /**
     * Largest allowed drag in pixels; moveX never goes below its negative.
     */
    private int beyondDistance;
    /**
     * Bounds for the window edges targetL and targetR. Equal min and max pin an edge in place.
     */
    private int maxTargetL;
    private int minTargetL;
    private int maxTargetR;
    private int minTargetR;
    private int targetL;
    private int targetR;
    private float seekBarWidth;
    private long totalTimeMS = minDuration;

    public RulerView(Context context) {
        this(context,null);
    }

    public RulerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * setAttr must run before init, because init copies the resolved colours, strokes and text
     * sizes into the paints.
     */
    public RulerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttr(attrs,defStyleAttr);
        init();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asks the parent not to intercept any event, so a scrolling container does not take
        // horizontal drags.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Converts milliseconds to an offset, e.g. wpm 0.036 (1080 px / 30000 ms) and time 10000 give
     * -360. It clamps like a drag and commits to lastMoveX, but it does not notify moveListener.
     */
    public void moveTo(int time){
        moveX = (int)(-time * wpm);
        if(moveX > 0){
            moveX = 0;
        }
        if(moveX < -beyondDistance){
            moveX = -beyondDistance;
        }
        targetLChange(moveX);
        targetRChange(moveX);
        lastMoveX = moveX;
        invalidate();
    }

    private void init(){
        // Paint settings come from fields that setAttr has already resolved.
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallScalePaint = new Paint();
        progressScalePaint = new Paint();
        midScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lagScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scaleNumPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        resultNumPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        kgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


        bgPaint.setColor(bgColor);
        smallScalePaint.setColor(smallScaleColor);
        progressScalePaint.setColor(progressScaleColor);
        midScalePaint.setColor(midScaleColor);
        lagScalePaint.setColor(largeScaleColor);
        scaleNumPaint.setColor(scaleNumColor);
        resultNumPaint.setColor(resultNumColor);
        kgPaint.setColor(unitColor);
        resultNumPaint.setStyle(Paint.Style.FILL);
        kgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setStyle(Paint.Style.FILL);
        smallScalePaint.setStyle(Paint.Style.FILL);
        progressScalePaint.setStyle(Paint.Style.FILL);
        midScalePaint.setStyle(Paint.Style.FILL);
        lagScalePaint.setStyle(Paint.Style.FILL);
        lagScalePaint.setStrokeCap(Paint.Cap.ROUND);
        midScalePaint.setStrokeCap(Paint.Cap.ROUND);
        smallScalePaint.setStrokeCap(Paint.Cap.ROUND);
        progressScalePaint.setStrokeCap(Paint.Cap.ROUND);
        smallScalePaint.setStrokeWidth(smallScaleStroke);
        progressScalePaint.setStrokeWidth(smallScaleStroke);
        midScalePaint.setStrokeWidth(midScaleStroke);
        lagScalePaint.setStrokeWidth(largeScaleStroke);
        resultNumPaint.setTextSize(resultNumTextSize);
        kgPaint.setTextSize(unitTextSize);
        scaleNumPaint.setTextSize(scaleNumTextSize);

        bgRect = new RectF();
        resultNumRect = new Rect();
        // Horizontal margin in pixels kept on each side of the ruler.
        rulerPadding = DisplayUtils.dip2px(getContext(), 18);
    }

    private void setAttr(AttributeSet attrs, int defStyleAttr){
        // Attributes are read by position in the styleable array; each second argument is the
        // default used when the attribute is absent.
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RulerViewMusic,defStyleAttr,0);
        scaleLimit = array.getInt(15,scaleLimit);
        rulerHeight = array.getDimensionPixelSize(11, (int)TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP,rulerHeight,getResources().getDisplayMetrics()));
        rulerToResultgap = array.getDimensionPixelSize(12, (int)TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP,rulerToResultgap,getResources().getDisplayMetrics()));
        scaleCount = array.getInt(13,scaleCount);
        scaleGap = array.getDimensionPixelSize(14, (int)TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP,scaleGap,getResources().getDisplayMetrics()));
        minScale = array.getInt(8,minScale);
        minScale /= scaleLimit;//除基数
        firstScale = array.getFloat(1,firstScale);
        firstScale /= scaleLimit;//除基数
        maxScale = array.getInt(5,maxScale);
        maxScale /= scaleLimit;//除基数
        bgColor = array.getColor(0,bgColor);
        smallScaleColor = array.getColor(19, smallScaleColor);
        midScaleColor = array.getColor(6,midScaleColor);
        largeScaleColor = array.getColor(3,largeScaleColor);
        scaleNumColor = array.getColor(16,scaleNumColor);
        resultNumColor = array.getColor(9,resultNumColor);
        unitColor = array.getColor(22,unitColor);
        // Keeps the default unit when the attribute is missing or empty.
        String temp = unit;
        unit = array.getString(21);
        if(TextUtils.isEmpty(unit)){
            unit = temp;
        }
        // Stroke defaults are in dp; the text sizes below use sp.
        smallScaleStroke = array.getDimensionPixelSize(20, (int)TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP,smallScaleStroke,getResources().getDisplayMetrics()));
        midScaleStroke = array.getDimensionPixelSize(7, (int)TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP,midScaleStroke,getResources().getDisplayMetrics()));
        largeScaleStroke = array.getDimensionPixelSize(4, (int)TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP,largeScaleStroke,getResources().getDisplayMetrics()));
        resultNumTextSize = array.getDimensionPixelSize(10, (int)TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP,resultNumTextSize,getResources().getDisplayMetrics()));
        scaleNumTextSize = array.getDimensionPixelSize(17, (int)TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP,scaleNumTextSize,getResources().getDisplayMetrics()));
        unitTextSize = array.getDimensionPixelSize(23, (int)TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP,unitTextSize,getResources().getDisplayMetrics()));
        showScaleResult = array.getBoolean(18, showScaleResult);
        isBgRoundRect = array.getBoolean(2, isBgRoundRect);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background first, so the ticks paint over it.
        drawBg(canvas);
        drawScaleAndNum(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (hSpecMode) {
            // An exact height still has the vertical padding added on top of the spec size.
            case MeasureSpec.EXACTLY:
                height = hSpecSize + getPaddingTop() + getPaddingBottom();
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // Wrap height is the ruler plus the gap above and below, plus the result text
                // height when it is shown.
                if (showScaleResult){
                    height = rulerHeight + resultNumRect.height() + rulerToResultgap * 2 + getPaddingTop() + getPaddingBottom();}
                else {
                    height = rulerHeight + rulerToResultgap * 2 + getPaddingTop() + getPaddingBottom();
                }
                break;
        }
        // Width is always the spec size plus horizontal padding, whatever the mode.
        width = wSpecSize + getPaddingLeft() + getPaddingRight();
        noPaddingWidth = width - rulerPadding * 2;
        setMeasuredDimension(width, height);
    }

    /**
     * 画背景
     * @param canvas
     */
    private void drawBg(Canvas canvas){
        // Window covers the full view height between the current edges.
        bgRect.set(targetL,0,targetR,height);
        if (isBgRoundRect){
            // Corner radius of 1 dp.
            float r = DisplayUtils.dip2px(getContext(),1);
            canvas.drawRoundRect(bgRect,r,r,bgPaint);
        }else {
            canvas.drawRect(bgRect,bgPaint);
        }
    }

    /**
     * 画刻度
     * @param canvas
     */
    private void drawScaleAndNum(Canvas canvas){
        float offsetY = showScaleResult ? resultNumRect.height() : 0;
        //将画布平移到刻度指针底部
        canvas.translate(0, offsetY + rulerToResultgap);
        //画每个刻度
        float currentX = moveX;
        float scaleWidth = scaleGap;
        // Index of the first tick that has scrolled off, e.g. moveX -45 with gap 10 gives 4.
        int currentPosition = - (int)(currentX / scaleWidth);
        canvas.save();
        // Shifts by the sub-gap remainder; in Java -45 % 10 is -5, so the ticks move smoothly
        // between whole steps.
        canvas.translate(currentX % scaleWidth, 0);
        int rW = (int)(musicDurationWidth);
        // Converts progress fractions to x positions: fraction × track width, plus padding, drag
        // offset and center inset.
        int progressOffset = (int)(rulerPadding + moveX + centerOffset);
        int pL = (int)(startProgress * rW + progressOffset);
        int pR = (int)(currentProgress * rW + progressOffset);
        Log.d("RulerViewDrawProgress", "pL = " + pL + " pR = " + pR
            + " sP = " + startProgress + " eP = " + endProgress
            + " cPs = " + currentProgress + " moveX = " + moveX + " rW = " + rW + " tL = " + targetL);
        // i steps one gap at a time up to targetR. Ticks left of targetL are skipped, but they
        // still advance the index and the canvas, so later ticks stay in line.
        for (float i = 0; i < targetR; i += scaleWidth) {
            if (i < targetL) {
                ++currentPosition;
                canvas.translate(scaleWidth, 0);
                continue;
            }
            // Height depends on the tick's place in a cycle of scaleCount; the line is centered on
            // half the view height.
            canvas.drawLine(0, getHeight() / 2 - getCountHeight(currentPosition % scaleCount),
                    0, getHeight() / 2 + getCountHeight(currentPosition % scaleCount),
                    smallScalePaint);
            //已播放部分用进度颜色覆盖
            if (pR != 0 && i >= pL && i <= pR) {
                canvas.drawLine(0, getHeight() / 2 - getCountHeight(currentPosition % scaleCount),
                        0, getHeight() / 2 + getCountHeight(currentPosition % scaleCount),
                        progressScalePaint);
            }
            ++currentPosition;
            canvas.translate(scaleWidth, 0);
        }
        canvas.restore();
    }

    private int dp2px(float dpVal) {
        return com.bririrex.app.ui.util.DisplayUtils.dip2px(getContext(), dpVal);
    }

    /**
     * Half of a per-position length in dp, converted to pixels, so each line reaches that far
     * above and below center. Positions 6 and 9 share a length, and any index outside 0–9 gives 0.
     */
    private float getCountHeight(int countIndex) {
        return (countIndex == 0 ? dp2px(12.17f) :
        countIndex == 1 ? dp2px(6.24f) :
        countIndex == 2 ? dp2px(8.7f) :
        countIndex == 3 ? dp2px(2.19f) :
        countIndex == 4 ? dp2px(4.99f) :
        countIndex == 5 ? dp2px(6.87f) :
        countIndex == 6 || countIndex == 9 ? dp2px(8.74f) :
        countIndex == 7 ? dp2px(4.37f) :
        countIndex == 8 ? dp2px(5.34f) : 0) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the whole gesture arrives here, and redraws after every event.
        currentX = event.getX();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag delta added to the committed offset, e.g. lastMoveX -100, down at 300, now
                // at 250 gives -150 before clamping.
                moveX = currentX - touchDownX + lastMoveX;
                moveXChange();
                targetLChange(moveX);
                targetRChange(moveX);
                Log.d("RulerViewMove", "moveX = " + moveX + " currentX = " + currentX + " downX = " + touchDownX + " lastMoveX = " + lastMoveX);
                break;
            case MotionEvent.ACTION_UP:
                float upx = event.getX();
                float upy = event.getY();
                //移动距离很小时视为点击
                if (Math.abs(touchDownX - upx) > minDis || Math.abs(touchDownY - upy) > minDis) {
                    lastMoveX = moveX;
                } else {
                    clickProgress(touchDownX);
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Clamps moveX, then notifies whenever the result differs from the committed offset. It can
     * therefore fire on every move event of one drag, and it stays silent while the offset is held
     * at the start value.
     */
    private void moveXChange() {
        if(moveX > 0){
            moveX = 0;
        }
        if(moveX < -beyondDistance){
            moveX = -beyondDistance;
        }
        if(moveListener != null && moveX != lastMoveX){
            moveListener.onMove();
        }
    }

    /**
     * Since moveX ≤ 0, the edge is maxTargetL + moveX with a floor of minTargetL, e.g. 54 and -30
     * give 24, and -100 gives 0.
     */
    private void targetLChange(float moveX) {
        float left = Math.max(minTargetL, Math.min(maxTargetL + moveX, maxTargetL));
        targetL = (int) left;
    }

    /**
     * Right edge follows the track's end (left bound plus track width plus offset), kept between
     * minTargetR and maxTargetR.
     */
    private void targetRChange(float moveX) {
        float right = Math.max(minTargetR, Math.min(maxTargetL + musicDurationWidth + moveX, maxTargetR));
        targetR = (int) right;
    }

    /**
     * Reverses the drawing offsets to get a track fraction, e.g. padding 54, no inset, moveX -360,
     * width 1800 and tap at 594 give 0.5. It reports only between startProgress and endProgress.
     */
    private void clickProgress(float clickX) {
        float p = (clickX - moveX - centerOffset - rulerPadding) / musicDurationWidth;
        if (p >= startProgress && p <= endProgress) {
            singleClickListener.onClick(p);
        }
    }

    public float getStartTime() {
        // Milliseconds per dragged pixel times the distance, e.g. track 60000 ms, video 30000 ms,
        // width 1080: beyondDistance and video width are both 1080, so -360 px maps back to 10000
        // ms.
        return Math.abs(moveX) * (totalTimeMS / (beyondDistance + videoDurationWidth));
    }

    public interface MoveListener{
        void onMove();
    }

    public interface SingleClickListener{
        void onClick(float p);
    }

    public void setOnMoveListener(MoveListener listener){
        moveListener = listener;
    }

    public void setSingleClickListener(SingleClickListener l) {
        singleClickListener = l;
    }

    /**
     * Each progress setter redraws at once so the recoloured ticks follow.
     */
    public void setStartProgress(float progress) {
        startProgress = progress;
        invalidate();
    }

    public void setEndProgress(float progress) {
        endProgress = progress;
        invalidate();
    }

    public void setCurrentProgress(float progress) {
        currentProgress = progress;
        invalidate();
    }

    public void setVideoDuration(long videoDuration) {
        // Uses noPaddingWidth, so the view must already be measured; before that wpm is 0. E.g.
        // 1080 / 30000 = 0.036 px/ms.
        wpm = noPaddingWidth / (float)defaultDuration;
        this.videoDuration = videoDuration;
        videoDurationWidth = Math.min(videoDuration, defaultDuration) * wpm;
        // Resets the committed offset but leaves moveX and the window until setMusicTime
        // recomputes them.
        lastMoveX = 0;
    }

    /**
     * Reads wpm and videoDuration, so call it after setVideoDuration.
     */
    public void setMusicTime(long duration) {
        totalTimeMS = duration;
        musicDurationWidth = duration * wpm;
        //可见区域宽度按时长占默认时长的比例计算，时长限制在最小与默认时长之间
        float factor = Math.min(defaultDuration, Math.max(minDuration, Math.min(videoDuration, totalTimeMS))) / (float)defaultDuration;
        // E.g. video 20000 ms and track 10000 ms give factor 1/3, so on 1080 px the window is 360
        // px with a 360 px inset.
        seekBarWidth = noPaddingWidth * factor;
        centerOffset = (int)((noPaddingWidth - seekBarWidth) / 2f);
        // Across the branches, the drag range works out to wpm × (track − the shorter of video and
        // defaultDuration), and 0 when that is not positive. A pinned, centered window is used
        // whenever the drag range is 0.
        if (totalTimeMS < videoDuration) {
            if (totalTimeMS < defaultDuration) {
                minTargetL = rulerPadding + (int)centerOffset;
                maxTargetL = minTargetL;
                targetL = maxTargetL;
                minTargetR = rulerPadding + (int)(centerOffset + musicDurationWidth);
                maxTargetR = minTargetR;
                targetR = maxTargetR;
                beyondDistance = 0;
            } else if (totalTimeMS == defaultDuration) {
                minTargetL = rulerPadding + (int)centerOffset;
                maxTargetL = minTargetL;
                targetL = maxTargetL;
                minTargetR = rulerPadding + (int)(centerOffset + musicDurationWidth);
                maxTargetR = minTargetR;
                targetR = maxTargetR;
                beyondDistance = 0;
            } else {
                minTargetL = 0;
                maxTargetL = rulerPadding;
                targetL = maxTargetL;
                minTargetR = width - rulerPadding;
                maxTargetR = width;
                targetR = maxTargetR;
                beyondDistance = (int)(wpm * (totalTimeMS - defaultDuration));
            }
        } else if (totalTimeMS == videoDuration) {
            if (totalTimeMS < defaultDuration) {
                minTargetL = rulerPadding + (int)centerOffset;
                maxTargetL = minTargetL;
                targetL = maxTargetL;
                minTargetR = rulerPadding + (int)(centerOffset + musicDurationWidth);
                maxTargetR = minTargetR;
                targetR = maxTargetR;
                beyondDistance = 0;
            } else if (totalTimeMS == defaultDuration) {
                minTargetL = rulerPadding + (int)centerOffset;
                maxTargetL = minTargetL;
                targetL = maxTargetL;
                minTargetR = rulerPadding + (int)(centerOffset + musicDurationWidth);
                maxTargetR = minTargetR;
                targetR = maxTargetR;
                beyondDistance = 0;
            } else {
                minTargetL = 0;
                maxTargetL = rulerPadding;
                targetL = maxTargetL;
                minTargetR = width - rulerPadding;
                maxTargetR = width;
                targetR = maxTargetR;
                beyondDistance = (int)(wpm * (totalTimeMS - defaultDuration));
            }
        } else {
            // Video shorter than the default while the track is longer: the window starts centered
            // on the video's width and can stretch out to the full padded ruler while scrolling.
            if (videoDuration < defaultDuration) {
                minTargetL = rulerPadding;
                maxTargetL = rulerPadding + (int)centerOffset;
                targetL = maxTargetL;
                minTargetR = rulerPadding + (int)(centerOffset + videoDurationWidth);
                maxTargetR = rulerPadding + noPaddingWidth;
                targetR = maxTargetR;
                beyondDistance = (int)(wpm * (totalTimeMS - videoDuration));
            } else if (videoDuration == defaultDuration) {
                minTargetL = 0;
                maxTargetL = rulerPadding;
                targetL = maxTargetL;
                minTargetR = width - rulerPadding;
                maxTargetR = width;
                targetR = maxTargetR;
                beyondDistance = (int)(wpm * (totalTimeMS - videoDuration));
            } else {
                minTargetL = 0;
                maxTargetL = rulerPadding;
                targetL = maxTargetL;
                minTargetR = width - rulerPadding;
                maxTargetR = width;
                targetR = maxTargetR;
                beyondDistance = (int)(wpm * (totalTimeMS - defaultDuration));
            }
        }
        // Sets the tick spacing to one hundredth of the laid-out width, so about 100 ticks fit;
        // e.g. 1080 px gives 10.8 px gaps.
        scaleGap = getWidth() * 1f / 100;
        maxScale = (int)(getWidth() / scaleGap);
        invalidate();
    }

}
