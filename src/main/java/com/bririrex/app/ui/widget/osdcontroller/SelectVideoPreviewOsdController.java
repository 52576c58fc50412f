/*
 * Drives the playback overlay of a video preview: a seek bar, a "current/total" time label and a
 * play/pause tap area, all found in the root view passed in. refreshControlBar reads total and
 * current time from the player and pushes them into the bar and label. The seek bar listener
 * pauses those refreshes during a drag through the inherited isSeekBarTracking flag and seeks the
 * player on release. Play/pause taps are only forwarded to an OnOsdControlListener, and the host
 * reports the resulting icon back through updatePauseButton.
 */
package com.bririrex.app.ui.widget.osdcontroller;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.player.CommonOsdController;

import java.util.Locale;

public class SelectVideoPreviewOsdController extends CommonOsdController {
    private ImageView ivPause;
    private View llPauseContainer;
    private TextView tvVideoTime;
    private OnOsdControlListener onOsdControlListener;
    private SeekBar mVideoSeekBar;  //进度条
    /**
     * Last total duration read from the player; resetProgress reuses it to label the total without
     * asking the player again.
     */
    private long totalTime;

    public SelectVideoPreviewOsdController(AbsMediaPlayerLib player, View root) {
        super(player, root);

        init(root);
    }


    private void init(View root) {
        llPauseContainer = root.findViewById(R.id.iv_select_video_preview_pause_container);
        ivPause = root.findViewById(R.id.iv_select_video_preview_pause);
        tvVideoTime = root.findViewById(R.id.tv_select_video_preview_time);
        mVideoSeekBar = root.findViewById(R.id.select_video_preview_seek_bar);
        initListener();
    }

    private void initListener() {
        // 添加拖动事件监听
        mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only user drags (b is true) reset the inherited osdShowCount to 0, and only
                // while the overlay is showing.
                if (b && isOsdShowing()) {
                    osdShowCount = 0;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekBarTracking = true;
                osdShowCount = 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Progress is in the player's time unit, because refreshControlBar sets the bar's
                // max to the player's total time, so it can go straight to seekTo.
                int videop = seekBar.getProgress();
                // isSeekBarTracking is still true here, so this call only reloads totalTime and
                // returns before touching the bar.
                refreshControlBar();
                player.seekTo(videop);
                isSeekBarTracking = false;
            }
        });
        // Taps anywhere on the container, not just on the icon, go to the listener registered with
        // setOnOsdControlListener.
        llPauseContainer.setOnClickListener(v -> onOsdControlListener.onPlayPauseVideo());
    }

    public interface OnOsdControlListener {
        void onPlayPauseVideo();
    }

    /**
     * 格式化时间
     */
    private String getSeekTime(long seekTime) {
        // Turns milliseconds into MM:SS, and the modulo drops hours: 125000 gives 125 seconds,
        // which is 2 minutes and 5 seconds, so "02:05", and 3725000 also gives "02:05".
        seekTime = Math.abs(seekTime);
        long m = (seekTime / 1000);
        int ms = (int) (m / 60 % 60);
        int ss = (int) (m % 60);

        return String.format(Locale.getDefault(), "%02d:%02d", ms, ss);
    }

    @Override
    public void refreshControlBar() {
        if (player == null)
            return;
        totalTime = player.getTotalTime();
        // Skips updates while the user drags, so the player position does not fight the thumb, and
        // skips durations under one second.
        if (isSeekBarTracking || player == null || totalTime < 1000)
            return;
        super.refreshControlBar();
        if (totalTime != mVideoSeekBar.getMax()) {
            mVideoSeekBar.setMax((int) totalTime);
        }
        long curtime = player.getCurTime();
        // Clamped so the bar and label never pass the total.
        if (curtime >= totalTime)
            curtime = totalTime;
        mVideoSeekBar.setProgress((int) curtime);
        String curPlayTime = getSeekTime(curtime);
        String totalPlayTime = getSeekTime(totalTime);
        tvVideoTime.setText(curPlayTime + "/" + totalPlayTime);
    }

    /**
     * 重置秒数
     */
    public void resetProgress() {
        // Before any refresh, totalTime is still 0, so the label reads 00:00/00:00.
        mVideoSeekBar.setProgress(0);
        String curPlayTime = getSeekTime(0);
        String totalPlayTime = getSeekTime(totalTime);
        tvVideoTime.setText(curPlayTime + "/" + totalPlayTime);
    }

    public void setOnOsdControlListener(OnOsdControlListener onOsdControlListener) {
        this.onOsdControlListener = onOsdControlListener;
    }

    public void updatePauseButton(int isPause) {
        // The int is used directly as a drawable resource id.
        ivPause.setImageResource(isPause);
    }
}
