/*
 * Shows feedback type groups in a ViewPager and builds each page in code: a scrolling column of
 * check boxes, one per type, titled with the group name. update replaces the groups, and because
 * getItemPosition returns POSITION_NONE, every page is rebuilt. With no groups, a single retry
 * page is shown, and clicking it asks the callback to reload. A check change is written into the
 * type object and reported through selectType.
 */
package com.bririrex.app.ui.feedback.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackTypeGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题类型：每个分组一页（标题为分组名），页内每个类型可勾选。没有数据时显示一页“点击重试”。
 */
public class FeedbackCategoryPageAdapter extends PagerAdapter {

    public interface FeedbackCategoryCallBack {
        void reload();

        void selectType(FeedbackTypeGroup.FeedbackType feedbackType);
    }

    private final List<FeedbackTypeGroup> groups = new ArrayList<>();
    private FeedbackCategoryCallBack callback;

    public void setCallback(FeedbackCategoryCallBack callback) {
        this.callback = callback;
    }

    public void update(List<FeedbackTypeGroup> list) {
        groups.clear();
        if (list != null) {
            groups.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 1 when there are no groups so the pager still shows the retry page; with 3
        // groups it returns 3.
        return groups.isEmpty() ? 1 : groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groups.isEmpty() ? "" : groups.get(position).getName();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page after
        // notifyDataSetChanged, so new check states and the switch between the retry page and the
        // group pages show up.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = container.getContext();
        View page;
        if (groups.isEmpty()) {
            TextView retry = new TextView(context);
            retry.setGravity(Gravity.CENTER);
            retry.setText(R.string.common_empty_network_error);
            retry.setOnClickListener(v -> {
                if (callback != null) {
                    callback.reload();
                }
            });
            page = retry;
        } else {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (FeedbackTypeGroup.FeedbackType type : groups.get(position).getTypes()) {
                CheckBox box = new CheckBox(context);
                box.setText(type.getName());
                box.setChecked(type.isCheck());
                // The listener is attached after setChecked, so restoring the saved state does not
                // fire selectType; only later check changes do.
                box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    type.setCheck(isChecked);
                    if (callback != null) {
                        callback.selectType(type);
                    }
                });
                list.addView(box);
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            page = scroll;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
