package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.StartActivityHelper;

/**
 * The preview for a moderator's share: the same player, plus a button that shares the video
 * as it is.
 */
public class SelectVideoAdminPreviewActivity extends SelectVideoPreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        View shareButton = findViewById(R.id.btn_select_video_preview_share);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(v -> {
            StartActivityHelper.routeToAdminShare(this, videoPath);
            finish();
        });
    }
}
