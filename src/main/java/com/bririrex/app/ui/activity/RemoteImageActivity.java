package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bririrex.app.ui.util.GlideUtils;

/**
 * A snapshot taken by a remote 4G camera, full size (url_fhd), or its thumbnail (url_thumb)
 * while no full picture exists.
 */
public class RemoteImageActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url_fhd");
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("url_thumb");
        }
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        GlideUtils.loadImage(this, url, imageView);
        setContentView(imageView);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
