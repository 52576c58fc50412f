/*
 * Lets the user pick a time window of a music track to match a video and loops playback over that
 * window. play() prepares the shared MediaPlayer, works out the first selection, and wires a range
 * seek bar and a ruler so that either one recomputes the absolute start and end times. The seek
 * bar holds offsets inside the ruler's visible window, so an absolute time is the ruler's start
 * time plus a seek bar value. A background Timer polls the player and seeks back to the start
 * whenever playback leaves the window.
 */
package com.bririrex.app.ui.widget.seekbar;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.IPauseSupport;
import com.bririrex.app.sdk.utils.callback.VoidAction;

import java.util.Timer;
import java.util.TimerTask;

public class MusicFilterView extends FrameLayout implements IPauseSupport {
    private static final String TAG = "MusicFilterView";
    /**
     * Its min and max values are millisecond offsets from rulerView.getStartTime(), not positions
     * in the track.
     */
    private final RangeSeekBarMusic rangeSeekBarMusic;
    private final long minCutTime = 5 * 1000L; //最小裁剪5s
    private MediaPlayer mediaPlayer;
    private Timer musicPlayTimer;
    private TimerTask timerTask;
    /**
     * Used in play to cap the selection, so set it before calling play; at 0 the non-seek
     * selection collapses to 0.
     */
    private long videoDuration;
    /**
     * Absolute positions in the track in milliseconds; they change whenever either control moves.
     */
    private float startTime, endTime;
    /**
     * The selection computed by the last play call, which resetStartAndEnd restores.
     */
    private float cacheStartTime, cacheEndTime;
    private RulerView rulerView;
    private VoidAction videoReplayAction;
    /**
     * Upper bound in milliseconds on the default selection and on the seek bar's maximum cut
     * length.
     */
    public final static long DEFAULT_DURATION = 30 * 1000L;

    public MusicFilterView(@NonNull Context context) {
        this(context, null);
    }

    public MusicFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The player comes from a singleton, so stop and reset here act on that shared instance.
        mediaPlayer = MySingleMediaPlayer.getInstance().getMediaPlayer();
        View root = inflate(context, R.layout.layout_music_filter_view, this);
        rangeSeekBarMusic = root.findViewById(R.id.rsbm);
        rulerView = root.findViewById(R.id.ruler_view);
    }

    public float getEndTime() {
        return this.endTime;
    }

    public float getStartTime() {
        return this.startTime;
    }

    @Override
    public void pause() {
        stop();
    }

    public void play(String path) {
        play(path, 0, 0);
    }

    //initialStart、initialEnd 均为0时从头播放
    public void play(String path, int initialStart, int initialEnd) {
        // Passing 0 and 0 means no saved selection, so the code takes the default branch below
        // instead of seeking.
        boolean seekTo = !(initialStart == 0 && initialEnd == 0);
        int duration = 0;
        if (path == null) {
            stop();
            return;
        }
        // The old loop task is cancelled first so it cannot call replay on the player while it is
        // being reset.
        stopTimer();
        Exception error = null;
        try {
            mediaPlayer.reset();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            error = e;
            //准备失败时从0开始
            initialStart = 0;
        }
        // When prepare fails, seeking and starting are skipped but the controls are still laid out
        // with duration 0.
        if (error == null) {
            if (duration <= 0) {
                return;
            }
            if (initialStart > duration) {
                initialStart = 0;
            }
            try {
                if (seekTo) {
                    mediaPlayer.seekTo(initialStart);
                }
                mediaPlayer.start();
                startTimer();
            } catch (Exception e) {
                error = e;
            }
        }
        if (error != null) {
            VLog.e(TAG, error);
        }
        if (seekTo) {
            startTime = initialStart;
            // Example: videoDuration 20000, track 60000, initialStart 10000, initialEnd 25000
            // gives min(10000 + 20000, 60000) = 30000, and the next step narrows it to 25000.
            endTime = Math.min(initialStart + Math.min(videoDuration, duration), duration);
            if (initialEnd == 0) {
                endTime = endTime;
            } else {
                endTime = Math.min(initialEnd, endTime);
            }
        } else {
            startTime = 0;
            // Example: videoDuration 20000 and track 60000 give a window from 0 to min(20000,
            // 30000) = 20000.
            endTime = Math.min(Math.min(videoDuration, duration), DEFAULT_DURATION);
        }
        cacheStartTime = startTime;
        cacheEndTime = endTime;
        rangeSeekBarMusic.setSelectedMinValue(0L);
        // The longest selectable span is the smallest of the video length, the track length and 30
        // seconds.
        rangeSeekBarMusic.setSelectedMaxValue(Math.min( Math.min(videoDuration, duration),DEFAULT_DURATION));
        rangeSeekBarMusic.setMinCutTime(5 * 1000);
        rangeSeekBarMusic.setMaxCutTime(Math.min(videoDuration, DEFAULT_DURATION));
        rangeSeekBarMusic.setNotifyWhileDragging(true);
        //缩放进度
        rangeSeekBarMusic.setOnRangeSeekBarChangeListener((rangeSeekBar, minValue, maxValue, action, isMin, pressedThumb) -> {
            Log.d(TAG, "minValue:" + minValue + "   maxValue:" + maxValue);
            // Seek bar values are relative, so the ruler's current start is added to get track
            // positions.
            startTime = rulerView.getStartTime() + minValue;
            endTime = rulerView.getStartTime() + maxValue;
            rangeSeekBarMusic.setStartTimeText(startTime, endTime);
            // The player is moved only when the drag ends; while dragging, only the time text
            // follows the thumbs.
            if (action == MotionEvent.ACTION_UP) {
                mediaPlayer.seekTo((int) startTime);
                if (videoReplayAction != null) {
                    videoReplayAction.invoke();
                }
                // The ruler takes progress as a fraction of the track, for example 10000 / 60000 ≈
                // 0.167.
                float startProgress = startTime / mediaPlayer.getDuration();
                float endProgress = endTime / mediaPlayer.getDuration();
                rulerView.setStartProgress(startProgress);
                rulerView.setCurrentProgress(startProgress);
                rulerView.setEndProgress(endProgress);
            }
            Log.d(TAG, "startTime:" + startTime + "   endTime:" + endTime);
        });
        rulerView.setVideoDuration(videoDuration);
        rulerView.setMusicTime(duration);
        rulerView.setStartProgress(duration > 0 ? startTime / duration : 0);
        rulerView.setEndProgress(duration > 0 ? endTime / duration : 0);
        rulerView.setOnMoveListener(() -> {
            // When the ruler scrolls, the thumb offsets stay the same, so the absolute window
            // shifts with the ruler's new start.
            startTime = rulerView.getStartTime() + rangeSeekBarMusic.getSelectedMinValue();
            endTime = rulerView.getStartTime() + rangeSeekBarMusic.getSelectedMaxValue();
            float startProgress = startTime / mediaPlayer.getDuration();
            float endProgress = endTime / mediaPlayer.getDuration();
            rulerView.setStartProgress(startProgress);
            rulerView.setEndProgress(endProgress);
            mediaPlayer.seekTo((int) startTime);
            if (videoReplayAction != null) {
                videoReplayAction.invoke();
            }
            rangeSeekBarMusic.setStartTimeText(startTime, endTime);
        });
        rulerView.setSingleClickListener(progress -> {
            // The tap position comes in as a fraction and is scaled to milliseconds, for example
            // 0.5 of 60000 = 30000.
            int moveProgress = (int) (progress * mediaPlayer.getDuration());
            mediaPlayer.seekTo(moveProgress);
        });
        if (seekTo) {
            rulerView.moveTo((int) startTime);
            // Offsets are taken against the start the ruler has after moveTo. For example, if the
            // ruler now starts at 10000, a window from 10000 to 25000 becomes 0 and 15000.
            int minPosition = (int) (startTime - rulerView.getStartTime());
            int maxPosition = (int) (endTime - rulerView.getStartTime());
            rangeSeekBarMusic.setMinPosition(minPosition);
            rangeSeekBarMusic.setMaxPosition(maxPosition);
            // The label is built from the values the seek bar holds, not from the requested
            // positions.
            float min = rulerView.getStartTime() + rangeSeekBarMusic.getSelectedMinValue();
            float max = rulerView.getStartTime() + rangeSeekBarMusic.getSelectedMaxValue();
            rangeSeekBarMusic.setStartTimeText(min, max);
        } else {
            rulerView.moveTo(0);
            rangeSeekBarMusic.setMinPosition(0);
            int maxPosition = (int) (Math.min(Math.min(videoDuration, duration), DEFAULT_DURATION) - rulerView.getStartTime());
            rangeSeekBarMusic.setMaxPosition(maxPosition);
            rangeSeekBarMusic.setStartTimeText(0, Math.min( Math.min(videoDuration, duration),DEFAULT_DURATION));
        }
    }

    public void replay() {
        if (mediaPlayer == null)
            return;
        // This is also called from the Timer thread each time playback leaves the window or stops.
        mediaPlayer.seekTo((int) startTime);
        if (!mediaPlayer.isPlaying())
            mediaPlayer.start();
    }

    public void resetStartAndEnd() {
        startTime = cacheStartTime;
        endTime = cacheEndTime;
        // The cached times are restored even when the player or its duration is missing; only the
        // views are left unchanged then.
        if (mediaPlayer == null)
            return;
        int duration = mediaPlayer.getDuration();
        if (duration <= 0) {
            return;
        }
        rulerView.setStartProgress(startTime / duration);
        rulerView.setEndProgress(endTime / duration);
        // The ruler is moved before the thumb offsets are worked out, because the offsets depend
        // on its resulting start time.
        rulerView.moveTo((int) startTime);
        int minPosition = (int) (startTime - rulerView.getStartTime());
        int maxPosition = (int) (endTime - rulerView.getStartTime());
        rangeSeekBarMusic.setMinPosition(minPosition);
        rangeSeekBarMusic.setMaxPosition(maxPosition);
        float min = rulerView.getStartTime() + rangeSeekBarMusic.getSelectedMinValue();
        float max = rulerView.getStartTime() + rangeSeekBarMusic.getSelectedMaxValue();
        rangeSeekBarMusic.setStartTimeText(min, max);
    }

    public void setCacheEndTime(float cacheEndTime) {
        this.cacheEndTime = cacheEndTime;
    }

    public void setCacheStartTime(float cacheStartTime) {
        this.cacheStartTime = cacheStartTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoReplayAction(VoidAction videoReplayAction) {
        this.videoReplayAction = videoReplayAction;
    }

    public void startTimer() {
        // Each call makes a new Timer without cancelling an old one, so stopTimer must run first,
        // as play does.
        musicPlayTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                int currentPosition = mediaPlayer.getCurrentPosition();
                if (mediaPlayer.isPlaying()) {
                    // The 4 ms margin lets a seek that lands just before startTime stand. Example:
                    // window 10000 to 25000 and position 25010 seeks back to 10000.
                    if (currentPosition >= endTime || currentPosition < (startTime - 4)) {
                        replay();
                    }
                } else {
                    // A player that is not playing, including one that reached the end of the
                    // file, is sought to startTime and started again.
                    replay();
                }
                if (rulerView != null) {
                    int duration = mediaPlayer.getDuration();
                    float currentProgress = duration == 0 ? 0 : (float) currentPosition / duration;
                    // The task runs on the Timer's own thread, so the view update is posted to the
                    // UI thread.
                    rulerView.post(() -> MusicFilterView.this.rulerView.setCurrentProgress(currentProgress));
                    Log.d("MusicFilterViewProgress", "currentProgress = " + currentProgress);
                }
            }
        };
        // Runs at once, then every 250 ms, so the loop point can overshoot endTime by up to about
        // a quarter second.
        musicPlayTimer.scheduleAtFixedRate(timerTask, 0, 250);
    }

    public void stop() {
        // The timer is stopped before the player, or its next tick would see a stopped player and
        // restart it through replay.
        stopTimer();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            // A stop in an invalid player state is logged and ignored.
            VLog.i(TAG, "mediaPlayer.stop error:" + e);
        }
    }

    public void stopTimer() {
        if (musicPlayTimer != null) {
            musicPlayTimer.cancel();
            musicPlayTimer.purge();
            // Clearing the reference makes later stopTimer calls do nothing until startTimer runs
            // again.
            musicPlayTimer = null;
        }
    }
}
