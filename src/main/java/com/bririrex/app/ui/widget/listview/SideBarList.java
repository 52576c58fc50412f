/*
 * A vertical strip that draws a list of index labels in equal slots and turns a touch position
 * into one of them. Each touch other than a lift maps y to a slot, and when the slot changes it
 * tells the listener, shows the label in the optional TextView and redraws with that slot
 * highlighted. A lift clears the highlight and hides the TextView. Colors and text size are read
 * from XML attributes once in the constructor; the labels start as a fixed list and can be
 * replaced with setIndexText.
 */
package com.bririrex.app.ui.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * 右边 添加字母 的控件，点击字母跳到对应的相关联 listview 的 某一行
 * 1,用 onTouchingLetterChangedListener 监听点击了哪一个字母
 * 2，设置屏幕中间显示的字母
 * 
 * 在setupAttrs是进行属性设置.获取自定义属性，只在初始化时生效
 * init只在类初始化时生效
 */
public class SideBarList extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 索引字符
    private String[] INDEX_STRING = {"*","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
    /**
     * Starts as the fixed-size list from init and is replaced outright by setIndexText.
     */
    private List<String> indexStrings;
    /**
     * -1 means no slot is highlighted; otherwise it is an index into indexStrings.
     */
    private int choose = -1;// 选中
    private Paint paint = new Paint();
    private TextView mTextDialog;
    private int textcolor;
    private int textpresscolor;
    private float textsize;
    /*
     * text_size：textview字体大小，
     * default_text_size：默认字体大小，
     * color：未选中字体颜色，
     * pressed_color：选中字体颜色
     */
    private float DEFAULT_TEXT_SIZE = 39;
    private Context context;

    public SideBarList(Context context) {
        this(context, null);
    }

    private void init(){
        this.indexStrings = Arrays.asList(INDEX_STRING);
    }

    private void setupAttrs(AttributeSet attrs) {
        // The values are read by position 0, 1 and 2 in the styleable array, with defaults when an
        // attribute is missing or attrs is null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SideBarList);
        try {
            textcolor = a.getColor(0, Color.parseColor("#808080"));
            textpresscolor = a.getColor(1, Color.parseColor("#808080"));
            textsize = a.getDimension(2, DEFAULT_TEXT_SIZE);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            a.recycle();
        }
    }

    public SideBarList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must be stored before setupAttrs, which reads it.
        this.context = context;
        setupAttrs(attrs);
        init();
    }
    /**
     * 非抬起事件时切换选中的字母，抬起时取消选中
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int old = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // For example, height 540, 27 labels and y 110 gives 110 / 540 * 27 = 5.5, truncated to 5,
        // the sixth label; a touch slightly above the top truncates to 0, and one below the bottom
        // gives a value past the end that the check below ignores.
        final int c = (int) (y / getHeight() * indexStrings.size());
        // Every action other than ACTION_UP, ACTION_CANCEL included, takes this branch.
        if (action != MotionEvent.ACTION_UP) { // 点击、移动等
            // The listener fires only when the slot changes, so dragging within one label reports
            // it once.
            if (old != c && c >= 0 && c < indexStrings.size()) {
                if (listener != null) {
                    listener.onTouchingLetterChanged(indexStrings.get(c));
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(indexStrings.get(c));
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                choose = c;
                invalidate();
            }
        } else { // 离开
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.GONE);
            }
        }
        // Returning true claims every event, so this view keeps receiving the whole gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight();// 获取对应高度
        final int width = getWidth(); // 获取对应宽度
        // Integer division, e.g. 540 / 27 = 20, so any leftover pixels stay empty at the bottom.
        final int singleHeight = height / indexStrings.size();// 获取每一个字母的高度

        for (int i = 0; i < indexStrings.size(); i++) {
            // Every setting is applied again on each pass because paint.reset at the end of the
            // loop clears them.
            paint.setColor(textcolor);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true); // 设置此项可解决,paint的抗锯齿
            paint.setTextSize(textsize);
            // 选中的状态
            if (i == choose) {
                paint.setColor(textpresscolor);
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(indexStrings.get(i)) /2;
            // The baseline sits at the bottom of the slot, e.g. slot 0 draws at y 20 when each
            // slot is 20 high.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(indexStrings.get(i), xPos, yPos, paint);
            paint.reset();// 重置画笔
        }
    }
    public void setIndexText(ArrayList<String> indexStrings){
        // The caller's list is kept as given, so later changes to it show up on the next draw or
        // touch.
        this.indexStrings = indexStrings;
        invalidate();
    }
    
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }
}
