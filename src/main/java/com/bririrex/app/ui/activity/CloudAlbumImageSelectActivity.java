/*
 * Shows one album item from intent extras: the title from pic_time when it is positive, the
 * content from createContentView, and a check box at the top end preset from is_select. Each
 * toggle builds a CloudAlbumData with item_id and the new state and sends it through localResMgr.
 * Nothing is returned through setResult.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.cloudalbum.model.CloudAlbumData;
import com.bririrex.app.ui.util.GlideUtils;

/**
 * One cloud album picture full size, with the box that selects it in the album: each change
 * is sent to the album (2293764) as the item's id and selected state.
 */
public class CloudAlbumImageSelectActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long time = getIntent().getLongExtra("pic_time", 0);
        // A missing pic_time defaults to 0, and the default title is then left unchanged.
        if (time > 0) {
            getSupportActionBar().setTitle(DateFormat.format("yyyy-MM-dd HH:mm:ss", time));
        }
        FrameLayout root = new FrameLayout(this);
        // The content is added first, so the check box draws above it.
        root.addView(createContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        CheckBox selectBox = new CheckBox(this);
        selectBox.setText(R.string.cloudalbum_select);
        // The box is checked before the listener is attached, so the preset state sends no
        // message.
        selectBox.setChecked(getIntent().getBooleanExtra("is_select", false));
        selectBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            CloudAlbumData data = new CloudAlbumData();
            // item_id is read on each toggle and defaults to 0 when it is absent.
            data.id = getIntent().getLongExtra("item_id", 0);
            data.isSelect = isChecked;
            AppLib.getInstance().localResMgr.notifyMessage(2293764, data);
        });
        root.addView(selectBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    /** The picture; the video page plays its video here instead. */
    protected View createContentView() {
        ImageView imageView = new ImageView(this);
        // FIT_CENTER keeps the whole picture visible inside the view.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        GlideUtils.loadImage(this, getIntent().getStringExtra("pic_url"), imageView);
        return imageView;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
