package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.util.StartActivityHelper;
import com.bririrex.app.ui.widget.PlaySurfaceView;
import com.bririrex.app.ui.widget.osdcontroller.SelectVideoPreviewOsdController;

/**
 * Plays a video on the phone (VIDEO_PATH) before it is picked, with a play/pause button and a
 * seek bar.
 */
public class SelectVideoPreviewActivity extends AbsActionbarActivity {
    private static final long REFRESH_TIME = 500;
    protected String videoPath;
    private PlaySurfaceView playView;
    private SelectVideoPreviewOsdController osdController;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            osdController.refreshControlBar();
            handler.postDelayed(this, REFRESH_TIME);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra(StartActivityHelper.VIDEO_PATH);
        if (videoPath == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_select_video_preview);
        playView = findViewById(R.id.psv_select_video_preview);
        playView.setSupportPause(true);
        playView.setPlayLoop(true);
        osdController = new SelectVideoPreviewOsdController(playView.getMediaPlayer(), findViewById(R.id.ll_select_video_preview_osd));
        osdController.setOnOsdControlListener(() -> {
            AbsMediaPlayerLib player = playView.getMediaPlayer();
            if (player.isPlaying()) {
                player.pause();
                osdController.updatePauseButton(R.drawable.play_video_button_selector);
            } else {
                player.play();
                osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_pause);
            }
        });
        osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_pause);
        playView.playVideo(videoPath, 0, null);
        handler.post(refreshTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(refreshTask);
        if (osdController != null) {
            osdController.unregisterEventHandler();
            playView.destory();
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
