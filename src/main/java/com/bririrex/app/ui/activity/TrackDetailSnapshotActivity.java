package com.bririrex.app.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * The picture of a speed test result full size: the saved copy (bitmap_save_local_url), or
 * the cached one (bitmap_cache_path) when it was not saved.
 */
public class TrackDetailSnapshotActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("bitmap_save_local_url");
        if (TextUtils.isEmpty(path)) {
            path = getIntent().getStringExtra("bitmap_cache_path");
        }
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (!TextUtils.isEmpty(path)) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        setContentView(imageView);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
