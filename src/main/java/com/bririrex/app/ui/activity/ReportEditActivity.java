package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;

/**
 * The first step of reporting a traffic offence from a video (extra_src_video_path): the three
 * frames taken from it (extra_src_image_path1..3, written to the TRAFFIC_IMAGE_PATH files) are
 * shown, and Next goes on to the share editor with the video, the first frame as its cover.
 */
public class ReportEditActivity extends AbsActionbarActivity {
    public static final String TRAFFIC_IMAGE_PATH1 = StorageMgr.CACHE_PATH_TEMP + "traffic_image_1.jpg";
    public static final String TRAFFIC_IMAGE_PATH2 = StorageMgr.CACHE_PATH_TEMP + "traffic_image_2.jpg";
    public static final String TRAFFIC_IMAGE_PATH3 = StorageMgr.CACHE_PATH_TEMP + "traffic_image_3.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (String key : new String[]{"extra_src_image_path1", "extra_src_image_path2", "extra_src_image_path3"}) {
            String path = getIntent().getStringExtra(key);
            if (path == null) {
                continue;
            }
            ImageView frame = new ImageView(this);
            frame.setAdjustViewBounds(true);
            frame.setImageBitmap(BitmapFactory.decodeFile(path));
            root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        Button nextButton = new Button(this);
        nextButton.setText(R.string.do_next);
        nextButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, ShareEditActivity.class);
            intent.putExtras(getIntent());
            // The story uploads the report's video and reads the album's row of its source (before a crop).
            String video = getIntent().getStringExtra(ShareEditActivity.EXTRA_SRC_VIDEO_PATH);
            intent.putExtra(ShareEditActivity.EXTRA_ZIP_VIDEO_PATH, video);
            intent.putExtra(ShareEditActivity.EXTRA_LOCAL_VIDEO_PATH, getIntent().getExtras().getString(VideoFilterActivity.KEY_SRC_VIDEO_PATH, video));
            intent.putExtra(ShareEditActivity.EXTRA_VIDEO_FLAG, true);
            intent.putExtra(ShareEditActivity.EXTRA_VIDEO_COVER, getIntent().getStringExtra("extra_src_image_path1"));
            startActivity(intent);
            finish();
        });
        root.addView(nextButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
