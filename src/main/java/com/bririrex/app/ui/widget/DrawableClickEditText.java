/*
 * Turns taps on the left or right compound drawable of an editable text field into listener
 * callbacks and leaves every other touch to normal text handling. Hit testing runs only when the
 * finger lifts, comparing the touch x with the drawable's bounds width plus the padding on that
 * side.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 可点击左右两侧图标的输入框
 */
public class DrawableClickEditText extends AppCompatEditText {

    public interface OnDrawableListener {
        void onDrawableLeftClick(View v);

        void onDrawableRightClick(View v);
    }

    private OnDrawableListener listener;

    public DrawableClickEditText(Context context) {
        super(context);
    }

    public DrawableClickEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawableClickListener(OnDrawableListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is tested, so down and move events still reach the field; with no
        // listener every event goes straight to the superclass.
        if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            Drawable left = drawables[0];
            Drawable right = drawables[2];
            // For example, paddingLeft 12 and a 48 px wide icon make any lift at x <= 60 a
            // left-icon click, which is consumed and never reaches the text field.
            if (left != null && event.getX() <= getPaddingLeft() + left.getBounds().width()) {
                listener.onDrawableLeftClick(this);
                return true;
            }
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                listener.onDrawableRightClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
