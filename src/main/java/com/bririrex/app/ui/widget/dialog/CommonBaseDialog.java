/*
 * An AlertDialog base whose setters only store settings in fields; onCreate inflates the shared
 * layout and applies them all at once. Subclasses supply the button row: createButtonView is
 * called first, then the getters, so a subclass can fill its button references while inflating.
 * Settings changed after onCreate has run are not applied to the views. Each button dismisses the
 * dialog unless its listener returns false.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.DisplayUtils;

import javax.annotation.Nullable;

/**
 * @Description 自定义样式的dialog基类（提取对Button的拆分、内容TextView的定制）
 */
public abstract class CommonBaseDialog extends AlertDialog {

    private FrameLayout btnContainer;
    private FrameLayout container;
    private TextView tvContent;
    private TextView tvNegative;
    private TextView tvPositive;
    private TextView tvTitle;

    private String titleStr = null;
    private CharSequence contentCharSequence = null;
    private String positiveStr = null;
    private String negativeStr = null;
    private View customView = null;

    private boolean ignoreDismiss = false;
    private OnClickListener positiveClickListener = null;
    private OnClickListener negativeClickListener = null;
    private OnDismissListener onDismissListener = null;
    private boolean isCustomView = false;
    private boolean isNegativeTextVisible = true;
    private int titleGravity = Gravity.CENTER;

    private float contentTextSize = 14;
    private int contentGravity = Gravity.START;
    private int contentTextColor = Color.BLACK;

    /**
     * Upper bound on the dialog width. onCreate takes the smaller of this and the screen width
     * minus two margins.
     */
    private int maxWidth = DisplayUtils.dip2px(getContext(), 280);
    private int minMarginLeft = DisplayUtils.dip2px(getContext(), 47);
    @Nullable
    private View divider;

    protected CommonBaseDialog(Context context) {
        super(context);
    }

    /**
     * The order matters: createButtonView must run before the button getters, because subclasses
     * may set up the views the getters return during that call.
     */
    private void initBaseView(View contentView) {
        tvTitle = contentView.findViewById(R.id.tv_common_dialog_title);
        tvContent = contentView.findViewById(R.id.tv_common_dialog_content);

        View buttonView = createButtonView();
        this.tvPositive = getPositiveButton();
        this.tvNegative = getNegativeButton();
        this.divider = getDivider();

        btnContainer = contentView.findViewById(R.id.fl_common_dialog_btn_container);
        btnContainer.removeAllViews();
        btnContainer.addView(buttonView);

        // A null listener, or one that returns true, closes the dialog. Returning false keeps it
        // open, for example to validate input first.
        tvPositive.setOnClickListener(v -> {
            if (positiveClickListener == null || positiveClickListener.onClick()) {
                dismiss();
            }
        });

        tvNegative.setOnClickListener(v -> {
            if (negativeClickListener == null || negativeClickListener.onClick()) {
                dismiss();
            }
        });

        // Registered during onCreate, so any Dialog dismiss listener set before the dialog was
        // created is replaced. Use setDismissCallback to be notified instead.
        this.setOnDismissListener(dialog -> {
            if (onDismissListener != null) {
                onDismissListener.invoke();
            }
        });

        // An empty or null title removes the title view entirely (GONE), so it takes no space.
        if (titleStr != null && !titleStr.isEmpty()) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleStr);
            tvTitle.setGravity(titleGravity);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (positiveStr != null) tvPositive.setText(positiveStr);
        if (negativeStr != null) tvNegative.setText(negativeStr);

        // Gravity, size (in sp, default 14) and colour are only applied when there is text. With
        // empty content, the layout's own defaults stay in place.
        if (contentCharSequence != null && !contentCharSequence.toString().isEmpty()) {
            tvContent.setText(contentCharSequence);
            tvContent.setGravity(contentGravity);
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
            tvContent.setTextColor(contentTextColor);
        }

        tvNegative.setVisibility(isNegativeTextVisible ? View.VISIBLE : View.GONE);

        // The divider between the two buttons follows the negative button's visibility, so a
        // single positive button shows no stray divider.
        if (divider != null) divider.setVisibility(isNegativeTextVisible ? View.VISIBLE : View.GONE);

        Window window = getWindow();
        // AlertDialog can set this flag when it finds no text inputs, which keeps the soft
        // keyboard from appearing. Clearing it lets text fields, such as those in a custom view,
        // receive input.
        if (window != null) window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Runs after initBaseView because it hides tvContent, which must already be looked up. The
     * custom view takes the place of the text content and must not already have a parent.
     */
    private void initCustomView(View contentView) {
        if (isCustomView) {
            container = contentView.findViewById(R.id.fl_common_dialog_content_container);
            tvContent.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(customView);
        }
    }

    protected abstract View createButtonView();

    protected abstract TextView getNegativeButton();

    @Nullable
    protected abstract View getDivider();

    protected abstract TextView getPositiveButton();

    protected void setContent(CharSequence contentCharSequence) {
        this.contentCharSequence = contentCharSequence;
    }

    protected void setContentGravity2(int contentGravity) {
        this.contentGravity = contentGravity;
    }

    protected void setContentTextSize2(float contentTextSize) {
        this.contentTextSize = contentTextSize;
    }

    protected void setNegativeClickListener2(OnClickListener negativeClickListener) {
        this.negativeClickListener = negativeClickListener;
    }

    protected void setDismissCallback(OnDismissListener dismissCallback) {
        this.onDismissListener = dismissCallback;
    }

    protected void setPositiveClickListener2(OnClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.dialog_common, null);
        setContentView(contentView);
        initBaseView(contentView);
        initCustomView(contentView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            DisplayMetrics displayMetrics = DisplayUtils.getDisplaySize(getContext());
            // For example, on a 1080 px wide screen with minMarginLeft of 141 px and maxWidth of
            // 840 px, the width is min(1080 − 282, 840) = 798 px.
            int width = Math.min(displayMetrics.widthPixels - minMarginLeft * 2, maxWidth);
            layoutParams.width = width;
            window.setAttributes(layoutParams);
        }
    }

    protected void setCustomView(View view) {
        this.customView = view;
        this.isCustomView = true;
    }

    protected void setNegativeStr(String negativeStr) {
        this.negativeStr = negativeStr;
    }

    protected void setNegativeTextVisible(boolean isNegativeTextVisible) {
        this.isNegativeTextVisible = isNegativeTextVisible;
    }

    protected void setPositiveStr(String positiveStr) {
        this.positiveStr = positiveStr;
    }

    protected void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    /**
     * Return true to let the dialog dismiss after the click, or false to keep it open.
     */
    public interface OnClickListener {
        boolean onClick();
    }

    interface OnDismissListener {
        void invoke();
    }

}
