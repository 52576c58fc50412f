/*
 * Builds a bottom sheet in code: a white column with a centred title and a list of rows, wrapped
 * in a bottom-gravity container that BottomDialog shows. The chained setters return this, so the
 * title, rows, outside-touch behaviour and listener can be set in one expression before show(). A
 * row click hands the dialog and that row's data to the listener, which can dismiss the dialog.
 */
package com.bririrex.app.ui.widget.selectlist;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririrex.app.ui.widget.dialog.BottomDialog;

import java.util.List;

/**
 * 底部弹出的单选列表：标题加若干行（左图标、标题、说明、右侧描述）
 */
public class SelectListBottomDialog {

    public interface OnClickListener {
        void onClickItem(BottomDialog bottomDialog, SelectListBottomData item);
    }

    private final Activity activity;
    private final LinearLayout root;
    private final TextView tvTitle;
    private final LinearLayout listLayout;
    private final BottomDialog bottomDialog;
    private OnClickListener listener;

    public SelectListBottomDialog(Activity activity) {
        this.activity = activity;
        int pad = dp(16);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        tvTitle = new TextView(activity);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(pad, pad, pad, pad);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(tvTitle);
        root.addView(listLayout);
        LinearLayout container = new LinearLayout(activity);
        container.setGravity(Gravity.BOTTOM);
        container.addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A clickable root consumes taps on the sheet's empty areas, so they do not reach the
        // container.
        root.setClickable(true);
        bottomDialog = new BottomDialog(activity, container, true);
    }

    public SelectListBottomDialog updateTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public SelectListBottomDialog updateData(List<SelectListBottomData> dataList) {
        // Clears the old rows, so each call replaces the list. dataList must not be null.
        listLayout.removeAllViews();
        int pad = dp(16);
        for (final SelectListBottomData data : dataList) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            // The icon gets half the padding as its gap to the text.
            if (data.leftDrawableResultId != 0) {
                ImageView icon = new ImageView(activity);
                icon.setImageResource(data.leftDrawableResultId);
                icon.setPadding(0, 0, pad / 2, 0);
                row.addView(icon);
            }
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(activity);
            title.setText(data.title);
            texts.addView(title);
            // A null or empty subtitle adds no view.
            if (!TextUtils.isEmpty(data.secondDesc)) {
                TextView second = new TextView(activity);
                second.setText(data.secondDesc);
                second.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                texts.addView(second);
            }
            // Zero width with weight 1 lets the text column take the leftover width, which pushes
            // rightDesc to the end of the row.
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            if (!TextUtils.isEmpty(data.rightDesc)) {
                TextView right = new TextView(activity);
                right.setText(data.rightDesc);
                row.addView(right);
            }
            // listener is read at click time, so listener() may be called before or after
            // updateData.
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClickItem(bottomDialog, data);
                }
            });
            listLayout.addView(row);
        }
        return this;
    }

    public SelectListBottomDialog outsideTouchDismiss(boolean dismiss) {
        bottomDialog.setOutsideTouchDismiss(dismiss);
        return this;
    }

    public SelectListBottomDialog listener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        bottomDialog.show();
    }

    private int dp(int v) {
        // Truncates: 16 dp at density 2.625 gives 42 px.
        return (int) (v * activity.getResources().getDisplayMetrics().density);
    }
}
