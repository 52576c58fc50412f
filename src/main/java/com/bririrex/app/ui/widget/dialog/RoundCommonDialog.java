/*
 * Rounded alert dialog configured through its Builder. The builder stores the title, content,
 * button texts, listeners and an optional custom view in fields of one dialog instance, and
 * onCreate copies them into the inflated layout when the dialog is first created. Values changed
 * after that point are not pushed into the views. Each button dismisses the dialog unless its
 * listener returns false. The window width is the smaller of a fixed maximum and the screen width
 * minus two side margins.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.DisplayUtils;

public class RoundCommonDialog extends AlertDialog {

    @Nullable
    private String titleStr = null;
    @Nullable
    private String contentStr = null;
    @Nullable
    private String positiveStr = null;
    @Nullable
    private String negativeStr = null;
    @Nullable
    private View customView = null;
    @Nullable
    private OnClickListener positiveClickListener = null;
    @Nullable
    private OnClickListener negativeClickListener = null;

    @Nullable
    private FrameLayout container;
    @Nullable
    private ImageView ivClose;
    @Nullable
    private OnDismissListener onDismissListener = null;
    @Nullable
    private TextView tvTitle;
    @Nullable
    private TextView tvContent;
    @Nullable
    private TextView tvPositive;
    @Nullable
    private TextView tvNegative;
    @Nullable
    private View divider;
    private boolean ignoreDismiss = false;
    private boolean isCustomView = false;
    private boolean isTitleVisible = true;
    private boolean isNegativeTextVisible = true;

    // 默认未设置,沿用android默认行文字大小
    private float contentTextSize = 0;
    private int titleGravity = Gravity.CENTER;
    private int contentGravity = Gravity.START;

    /**
     * Both values are converted to pixels once, when the dialog is constructed.
     */
    private int maxWidth = DisplayUtils.dip2px(getContext(), 280.0F);
    private int minMarginLeft = DisplayUtils.dip2px(getContext(), 47.0F);


    protected RoundCommonDialog(@NonNull Context context) {
        super(context);
    }


    /**
     * Must run before initCustomView, which relies on the tvContent found here. Every lookup
     * assumes the dialog_round_common layout contains all six ids.
     */
    private void initBaseView(View contentView) {
        ivClose = contentView.findViewById(R.id.iv_round_dialog_close);
        tvTitle = contentView.findViewById(R.id.tv_round_dialog_title);
        tvContent = contentView.findViewById(R.id.tv_round_dialog_content);
        tvPositive = contentView.findViewById(R.id.tv_round_dialog_confirm);
        tvNegative = contentView.findViewById(R.id.tv_round_dialog_cancel);
        divider = contentView.findViewById(R.id.round_dialog_divider);

        ivClose.setOnClickListener(v -> dismiss());

        // A null listener, or one returning true, dismisses the dialog; returning false keeps it
        // open.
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

        // This one-argument lambda binds to the platform Dialog listener, not to the private
        // overload below, and forwards to the custom OnDismissListener when one is set.
        setOnDismissListener(dialog -> {
            if (onDismissListener != null) {
                onDismissListener.invoke();
            }
        });

        // init view by data

        if (titleStr != null) {
            tvTitle.setText(titleStr);

            // 固定.LEFT的话,标题比较短的时候会靠左显示
            // 设置gravity来应对其他需求
            tvTitle.setGravity(titleGravity);
        }
        if (positiveStr != null) {
            tvPositive.setText(positiveStr);
        }
        if (negativeStr != null) {
            tvNegative.setText(negativeStr);
        }
        if (contentStr != null) {
            tvContent.setText(contentStr);
            tvContent.setGravity(contentGravity);
            if (contentTextSize > 0) {
                tvContent.setTextSize(contentTextSize);
            }
        }

        // The divider hides together with the negative button, so a lone positive button has no
        // separator beside it.
        tvTitle.setVisibility(isTitleVisible ? View.VISIBLE : View.GONE);
        tvNegative.setVisibility(isNegativeTextVisible ? View.VISIBLE : View.GONE);
        divider.setVisibility(isNegativeTextVisible ? View.VISIBLE : View.GONE);

        // AlertDialog sets this flag when it finds no text-input view during setup; clearing it
        // lets an input inside a custom view bring up the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }


    /**
     * In custom mode the content text is hidden and the container is emptied before the view is
     * added, so the container holds only that view.
     */
    private void initCustomView(View contentView) {

        if (isCustomView) {
            container = contentView.findViewById(R.id.fl_round_dialog_container);

            tvContent.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(customView);
        }

    }


    private void setContentStr(@Nullable String contentStr) {
        this.contentStr = contentStr;
    }


    private void setCustomView(@Nullable View customView) {
        this.customView = customView;
    }


    private void setNegativeClickListener(@Nullable OnClickListener negativeClickListener) {
        this.negativeClickListener = negativeClickListener;
    }


    private void setNegativeStr(@Nullable String negativeStr) {
        this.negativeStr = negativeStr;
    }


    private void setNegativeTextVisible(boolean negativeTextVisible) {
        isNegativeTextVisible = negativeTextVisible;
    }

    /**
     * Private overload taking this class's own listener type. It only stores the listener for the
     * platform dismiss listener set in initBaseView to call.
     */
    private void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    private void setPositiveClickListener(@Nullable OnClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
    }


    private void setPositiveStr(@Nullable String positiveStr) {
        this.positiveStr = positiveStr;
    }


    private void setTitleStr(@Nullable String titleStr) {
        this.titleStr = titleStr;
    }


    /**
     * Runs on the first show() or create(), so every builder call has to come before that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_round_common, null);
        setContentView(contentView);

        initBaseView(contentView);
        initCustomView(contentView);

    
        //初始化最大最小宽度
        Window window = getWindow();

        if (window != null) {
            // A transparent window background lets the layout's own background define the dialog's
            // shape.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            // 单位为px
            int maxWidth = this.maxWidth;
            // Example: on a 1080 px wide display with minMarginLeft 141 px and maxWidth 840 px,
            // the width is min(1080 - 282, 840) = 798 px; on a wider display the 840 px cap wins.
            params.width = Math.min(DisplayUtils.getDisplaySize(getContext()).widthPixels - minMarginLeft * 2, maxWidth);
            window.setAttributes(params);
        }
    }


    public void setIsCustomView(boolean isCustomView) {
        this.isCustomView = isCustomView;
    }

    private void setPositiveClickListener(@Nullable OnClickListener positiveClickListener, boolean ignoreDismiss) {
        this.positiveClickListener = positiveClickListener;
        this.ignoreDismiss = ignoreDismiss;
    }


    public interface OnClickListener {
        /**
         * @return 返回true代表执行dismiss
         */
        boolean onClick();
    }


    interface OnDismissListener {
        void invoke();
    }


    /**
     * Wraps a single dialog created up front. Every setter writes into that dialog and returns the
     * builder, and build() hands back the same instance, so one builder yields one dialog.
     */
    public static class Builder {

        @NonNull
        private final Context context;
        @NonNull
        private final RoundCommonDialog dialog;


        public Builder(@NonNull Context context) {
            this.context = context;
            dialog = new RoundCommonDialog(context);
        }


        public RoundCommonDialog build() {
            return dialog;
        }


        public Builder setContentStr(@Nullable String contentStr) {
            dialog.setContentStr(contentStr);
            return this;
        }


        /**
         * Also switches the dialog into custom mode, which hides the content text in favour of
         * this view.
         */
        public Builder setContentView(@Nullable View view) {
            dialog.setCustomView(view);
            dialog.setIsCustomView(true);
            return this;
        }


        public Builder setNegativeClickListener(@Nullable OnClickListener negativeClickListener) {
            dialog.setNegativeClickListener(negativeClickListener);
            return this;
        }


        public Builder setNegativeStr(@Nullable String negativeStr) {
            dialog.setNegativeStr(negativeStr);
            return this;
        }

        public Builder setNegativeTextVisible(boolean visible) {
            dialog.setNegativeTextVisible(visible);
            return this;
        }

        public Builder setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
            dialog.setOnDismissListener(onDismissListener);
            return this;
        }


        public Builder setPositiveClickListener(@Nullable OnClickListener positiveClickListener) {
            dialog.setPositiveClickListener(positiveClickListener);
            return this;
        }


        public Builder setPositiveStr(@Nullable String positiveStr) {
            dialog.setPositiveStr(positiveStr);
            return this;
        }


        public Builder setTitleStr(@Nullable String titleStr) {
            dialog.setTitleStr(titleStr);
            return this;
        }


        /**
         * These resource overloads resolve the string with the builder's context at the moment of
         * the call.
         */
        public Builder setPositiveStr(int strResId) {
            dialog.setPositiveStr(context.getString(strResId));
            return this;
        }


        public Builder setTitleStr(int strResId) {
            dialog.setTitleStr(context.getString(strResId));
            return this;
        }

    }
}
