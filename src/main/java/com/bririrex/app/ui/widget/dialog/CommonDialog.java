/*
 * A concrete CommonBaseDialog whose button row is a positive button, a negative button and a
 * divider inflated from one layout. createButtonView keeps references to them, and the getters
 * return those references to the base class. The Builder creates the dialog straight away and
 * forwards each setter to it. Most settings are stored and only applied when the dialog is
 * created. setCanceledOnTouchOutside is the exception: it takes effect on the Dialog at once.
 */
package com.bririrex.app.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.cam.ddpai_overseas.R;

public class CommonDialog extends CommonBaseDialog {
    /**
     * These shadow the base class's private fields of the same names. The base fills its own
     * copies by calling the getters after createButtonView.
     */
    private TextView tvPositive;
    private TextView tvNegative;
    @Nullable
    private View divider;

    protected CommonDialog(Context context) {
        super(context);
    }

    @Override
    protected View createButtonView() {
        // Inflated without a parent, because the base class adds the view to its button container.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(R.layout.part_dialog_normal_btn, null);
        this.tvPositive = view.findViewById(R.id.tv_common_dialog_positive);
        this.tvNegative = view.findViewById(R.id.tv_common_dialog_negative);
        // May be null if the layout has no divider. The base class checks for null before toggling
        // it.
        this.divider = view.findViewById(R.id.common_dialog_divider);
        return view;
    }

    @Override
    protected TextView getNegativeButton() {
        return tvNegative;
    }

    @Nullable
    @Override
    public View getDivider() {
        return divider;
    }

    @Override
    protected TextView getPositiveButton() {
        return tvPositive;
    }

    /**
     * Holds a single dialog, created when the Builder is constructed. Every call mutates that
     * instance, and build returns it, so calling build more than once returns the same dialog.
     */
    public static class Builder {
        private final Context context;
        private final CommonDialog dialog;

        public Builder(Context context) {
            this.context = context;
            this.dialog = new CommonDialog(context);
        }

        public CommonDialog build() {
            return dialog;
        }

        public Builder setCanceledOnTouchOutside(boolean isCancel) {
            dialog.setCanceledOnTouchOutside(isCancel);
            return this;
        }

        public Builder setContentGravity(int contentGravity) {
            dialog.setContentGravity2(contentGravity);
            return this;
        }

        public Builder setContentStr(CharSequence content) {
            dialog.setContent(content);
            return this;
        }

        public Builder setContentTextSize(float contentTextSize) {
            dialog.setContentTextSize2(contentTextSize);
            return this;
        }

        /**
         * Replaces the text content with the given view when the dialog is created. The view must
         * not already have a parent.
         */
        public Builder setContentView(View contentView) {
            dialog.setCustomView(contentView);
            return this;
        }

        public Builder setNegativeClickListener(OnClickListener negativeClickListener) {
            dialog.setNegativeClickListener2(negativeClickListener);
            return this;
        }

        public Builder setNegativeStr(String negativeStr) {
            dialog.setNegativeStr(negativeStr);
            return this;
        }

        public Builder setNegativeTextVisible(boolean isNegativeTextVisible) {
            dialog.setNegativeTextVisible(isNegativeTextVisible);
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener dismissCallback) {
            dialog.setDismissCallback(dismissCallback);
            return this;
        }

        public Builder setPositiveClickListener(OnClickListener positiveClickListener) {
            dialog.setPositiveClickListener2(positiveClickListener);
            return this;
        }

        public Builder setPositiveStr(String positiveStr) {
            dialog.setPositiveStr(positiveStr);
            return this;
        }

        public Builder setTitleStr(String titleStr) {
            dialog.setTitleStr(titleStr);
            return this;
        }

        /**
         * The int overloads resolve the resource string immediately with the Builder's context.
         * For example, setTitleStr(R.string.x) stores the resolved text, exactly as if the String
         * form had been called.
         */
        public Builder setContentStr(@StringRes int contentId) {
            dialog.setContent(context.getString(contentId));
            return this;
        }

        public Builder setNegativeStr(int negativeId) {
            dialog.setNegativeStr(context.getString(negativeId));
            return this;
        }

        public Builder setPositiveStr(int positiveId) {
            dialog.setPositiveStr(context.getString(positiveId));
            return this;
        }

        public Builder setTitleStr(int titleId) {
            dialog.setTitleStr(context.getString(titleId));
            return this;
        }
    }
}
