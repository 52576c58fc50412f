/*
 * Rebuilds a horizontal row of badges on each update: one vertical item per badge, with a 20 dp
 * icon loaded by Glide and an optional name below it. A click on an item is passed to whatever
 * CallBack is set at the time of the click.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririrex.app.sdk.bz.usermgr.model.account.UserBadge;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 横排显示用户徽章，点击交给CallBack
 */
public class BadgeWallView extends LinearLayout {

    public interface CallBack {
        /** 返回true表示已处理 */
        boolean onBadgeClick(UserBadge badge);
    }

    private CallBack callBack;

    public BadgeWallView(Context context) {
        this(context, null);
    }

    public BadgeWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setClickCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * @param showName 是否在图标下显示徽章名称
     */
    public void updateBadgeWallView(List<UserBadge> badges, boolean showName) {
        // Old items are removed first, so a null list leaves the row empty.
        removeAllViews();
        if (badges == null) return;
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        for (final UserBadge badge : badges) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(getContext());
            Glide.with(getContext()).load(badge.iconPath).into(icon);
            item.addView(icon, new LayoutParams(size, size));
            if (showName) {
                TextView name = new TextView(getContext());
                name.setText(badge.name);
                item.addView(name);
            }
            item.setOnClickListener(v -> {
                // The field is read at click time, so a callback set after the update still
                // reaches existing items; the returned flag is not used here.
                if (callBack != null) {
                    callBack.onBadgeClick(badge);
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The gap after each item is a quarter of the icon size, that is 5 dp.
            lp.setMarginEnd(size / 4);
            addView(item, lp);
        }
    }
}
