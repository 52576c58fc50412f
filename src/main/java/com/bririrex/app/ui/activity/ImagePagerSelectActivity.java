/*
 * Pages over ShareOnceMgr's own resObjs list, not a copy, so whatever doSelectResObj changes in it
 * shows at once in the pager. The box follows the page on screen through showPage, which also
 * keeps current in step. A tap on the box toggles that picture in the manager, subject to the
 * limit. RESULT_OK is set once the pager is shown, so from then on the caller sees OK however the
 * screen is left.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.sharemgr.service.ShareOnceMgr;

import java.util.List;

/**
 * The pictures of the post being written, full size from start_position, each with the box
 * that keeps it in the post (at most select_max_num). The choice lives in ShareOnceMgr, which
 * the post editor reads again on return; outside a track post, unticking removes the picture.
 */
public class ImagePagerSelectActivity extends AbsActionbarActivity {
    private List<ResObj> images;
    private CheckBox selectBox;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ShareOnceMgr shareMgr = ShareOnceMgr.getInstance();
        images = shareMgr.resObjs;
        if (images.isEmpty()) {
            finish();
            return;
        }
        // With no select_max_num extra, the manager's maxImageNum is the limit.
        final int maxNum = getIntent().getIntExtra("select_max_num", shareMgr.maxImageNum);
        FrameLayout root = new FrameLayout(this);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        final PagerAdapter adapter = new OnroadImagesPagerActivity.ImagesAdapter(images);
        viewPager.setAdapter(adapter);
        root.addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        selectBox = new CheckBox(this);
        selectBox.setText(R.string.cloudalbum_select);
        selectBox.setOnClickListener(v -> {
            ResObj image = images.get(current);
            // Only adding is limited. With maxNum 9 and 9 already chosen, ticking a tenth reverts
            // the box and nothing changes, while unticking one of the 9 still goes through.
            if (!shareMgr.isSelect(image) && shareMgr.getSelectResObjSize() >= maxNum) {
                selectBox.setChecked(false);
                return;
            }
            shareMgr.doSelectResObj(image);
            if (images.isEmpty()) {
                finish();
                return;
            }
            // Outside a track post, taking a picture out removes it from the post.
            adapter.notifyDataSetChanged();
            // The shared adapter reports every page as changed, so all pages are rebuilt from the
            // shrunk list. The index is clamped, so removing the last of 3 pictures at index 2
            // shows index 1.
            showPage(Math.min(current, images.size() - 1));
        });
        root.addView(selectBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        setContentView(root);
        // start_position is clamped into range: 5 with 3 pictures opens index 2, and -1 opens 0.
        int position = Math.max(0, Math.min(images.size() - 1, getIntent().getIntExtra("start_position", 0)));
        viewPager.setCurrentItem(position, false);
        // Called directly so the box and the title are right for the first page without relying on
        // the page listener.
        showPage(position);
        setResult(RESULT_OK);
    }

    private void showPage(int position) {
        current = position;
        selectBox.setChecked(ShareOnceMgr.getInstance().isSelect(images.get(position)));
        getSupportActionBar().setTitle((position + 1) + "/" + images.size());
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
