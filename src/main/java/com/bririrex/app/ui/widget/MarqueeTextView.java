/*
 * Draws one line of text within a fixed 64dp width. Text that fits is centred; longer text is cut
 * to eight characters plus an ellipsis when scrolling is off, or moved leftward across the view
 * when scrolling is on. A main-thread Handler drives the scroll with message 0, moving the x
 * position every 30 ms and re-posting itself. setText and attach start that loop, while detach and
 * setScrollEnable cancel it.
 */
package com.bririrex.app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 跑马灯效果
 * 主要实现了文字过长想跑马灯一样左右移动，当文字不足时居中显示
 */
public class MarqueeTextView extends TextView {
    private final String TAG = "MarqueeTextView";

    private String mText;// 要显示的文字

    private float mTextWidth;// 文字长度
    private float mCoordinateX;// 绘制文字起始位置的 X 坐标

    private boolean isScroll;
    private float speed = 1.5f;//移动速度

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //刷新
                    if (!isScroll) {
                        // With scrolling off the loop redraws once and stops posting.
                        invalidate();
                        return;
                    }
                    // 重置
                    if ((mCoordinateX < 0) && (Math.abs(mCoordinateX) > mTextWidth)) {
                        // Once the text has fully left the left edge it restarts from the right
                        // edge. Example: 200px of text at 1.5px per tick is gone after 134 ticks
                        // (x = -201), about 4 s.
                        mCoordinateX = getWidth();
                    } else {
                        mCoordinateX -= speed;
                    }
                    // 刷新
                    invalidate();
                    // 一直执行刷新操作
                    sendEmptyMessageDelayed(0, 30);
                    break;
                default:
                    break;
            }
        }
    };

    private Context context;
    /**
     * Width used for every layout decision; set to 64dp in setText, not taken from the view's
     * measured width.
     */
    private int width;

    /**
     * 构造方法
     */
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onAttachedToWindow() {
        // Restarts the loop after reattachment only when there is text and nothing is already
        // queued, so starts are not doubled.
        if (mText != null && !mText.isEmpty() && !mHandler.hasMessages(0)) {
            mHandler.sendEmptyMessageDelayed(0, 200);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending ticks are removed so the handler stops redrawing a detached view.
        if (mHandler.hasMessages(0))
            mHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }



    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取文字上下坐标
        float textHeight = ((-getPaint().ascent() + getPaint().descent()) / 2 - getPaint().descent());
        if (mText != null && !mText.isEmpty()) {
            if (mTextWidth > width) {
                // 绘制文字
                if (isScroll) {
                    canvas.drawText(mText, mCoordinateX, getHeight() / 2 + textHeight, getPaint());

                } else {
                    mCoordinateX = 0;
                    String text = mText;
                    // Only the first eight characters are measured and shown; the ellipsis is
                    // drawn after them but is not counted when centring.
                    if (mText.length() >= 8) {
                        text = mText.substring(0, 8);
                    }
                    float textWidths = getPaint().measureText(text);
                    int x = (int) (width - textWidths);
                    canvas.drawText(text + "...", mCoordinateX + x / 2, getHeight() / 2 + textHeight, getPaint());
                }
            } else {
                int x = (int) (width - mTextWidth);
                // Fitting text is centred in the 64dp width, offset by mCoordinateX.
                canvas.drawText(mText, mCoordinateX + x / 2, getHeight() / 2 + textHeight, getPaint());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置是否允许滚动
     *
     * @param scroll
     */
    public void setScrollEnable(boolean scroll) {
        VLog.v(TAG, "setScrollEnable" + scroll);
        isScroll = scroll;
        // Only clears pending ticks; the loop resumes after the next setText or reattachment, not
        // here.
        if (mHandler.hasMessages(0))
            mHandler.removeMessages(0);

    }

    /**
     * 设置滚动速度,默认1.5
     *
     * @param speed
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 设置滚动显示的文字
     *
     * @param text
     */
    public void setText(String text) {
        // Each call restarts the scroll from x = 0 with the new text's width.
        mText = text;
        mCoordinateX = 0;
        mTextWidth = getPaint().measureText(mText);
        width = DisplayUtils.dip2px(context, 64);
        if (mHandler.hasMessages(0))
            mHandler.removeMessages(0);
        //初始展示停留2s
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

}
