package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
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
    private final ImageView[] frames = new ImageView[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < frames.length; i++) {
            String path = getIntent().getStringExtra("extra_src_image_path" + (i + 1));
            if (path == null) {
                continue;
            }
            ImageView frame = frames[i] = new ImageView(this);
            frame.setAdjustViewBounds(true);
            showFrame(i);
            AppLib.getInstance().videoMgr.register(196612 + i, this);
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

    /**
     * Frame 1, 2 or 3 has been written (message 196612, 196613 or 196614 from the caller's task,
     * which runs on while this screen opens): its file is read again, in place of what onCreate
     * found there (nothing yet, the previous report's frame, or this one's if the task was first).
     */
    @Override
    public boolean msgArrival(int what, Object obj) {
        final int i = what - 196612;
        runOnUi(() -> showFrame(i));
        return false;
    }

    private void showFrame(int i) {
        frames[i].setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("extra_src_image_path" + (i + 1))));
    }

    @Override
    protected void onDestroy() {
        AppLib.getInstance().videoMgr.unRegister(this);
        super.onDestroy();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
