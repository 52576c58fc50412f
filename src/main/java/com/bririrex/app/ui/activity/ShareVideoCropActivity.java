package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Shares videos picked in the album (all_res_list, with all_duration_list): the video editor,
 * which cuts and shares one video, takes the first of them.
 */
public class ShareVideoCropActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] videos = getIntent().getStringArrayExtra("all_res_list");
        long[] durations = getIntent().getLongArrayExtra("all_duration_list");
        if (videos != null && videos.length > 0) {
            Intent intent = new Intent(this, VideoFilterActivity.class);
            intent.putExtra("key_src_video_path", videos[0]);
            intent.putExtra("key_video_duration", durations != null && durations.length > 0 ? durations[0] : 0L);
            intent.putExtra("key_is_share_video", true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
