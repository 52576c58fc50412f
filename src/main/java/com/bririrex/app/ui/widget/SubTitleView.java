/*
 * A header layout with a title and an optional subtitle. Both child TextViews are looked up after
 * inflation, and bindTo fills them, hiding any view whose text is null or empty.
 */
package com.bririrex.app.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

public class SubTitleView extends LinearLayout {

    TextView titleView;
    TextView subTitleView;

    public SubTitleView(Context context) {
        super(context);
    }

    public SubTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.header_view_title);
        subTitleView = (TextView) findViewById(R.id.header_view_sub_title);
    }

    private void hideOrSetText(TextView textView, String text) {
        if(text == null || text.equals("")) {
            // Only ever hides the view. A view hidden here stays gone on a later bindTo with text,
            // because setText does not restore visibility.
            textView.setVisibility(GONE);
        } else {
            textView.setText(text);
        }
    }

    public void bindTo(String title) {
        // The empty subtitle hides the subtitle view.
        bindTo(title, "");
    }

    public void bindTo(String title, String subTitle) {
        hideOrSetText(titleView, title);
        hideOrSetText(subTitleView, subTitle);
    }
}
