/*
 * Base background task for cutting a clip out of an audio file. doInBackground opens srcPath,
 * selects its audio track, seeks to the chosen start and hands the extractor to the subclass's
 * split. It returns dstPath on success or null otherwise.
 */
package com.bririrex.app.ui.util.asynctask;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.bean.LocalMusicBean;

/**
 * 截取音频：从所选起点截取指定时长写入dstPath，失败时删除dstPath；完成后删除源副本
 */
public abstract class AbsAudioSplitTask extends VideoFilterAsyncTask<Object, Void, String> {
    private final LocalMusicBean music;
    private final String srcPath;
    protected final String dstPath;
    private final long durationMs;

    protected AbsAudioSplitTask(Context context, LocalMusicBean music, String srcPath, String dstPath, long durationMs) {
        super(context);
        this.music = music;
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.durationMs = durationMs;
    }

    /** 写出音轨format中从startUs到endUs的一段，extractor已选中音轨并定位到startUs */
    protected abstract void split(MediaExtractor extractor, MediaFormat format, long startUs, long endUs) throws Exception;

    @Override
    protected String doInBackground(Object... params) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(srcPath);
            MediaFormat format = null;
            // Only the first track whose MIME type starts with audio/ is used; with none, null is
            // returned and nothing is written.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) return null;
            // music.start is taken in milliseconds: start 15000 with durationMs 30000 gives
            // startUs 15,000,000 and endUs 45,000,000.
            long startUs = music.start * 1000;
            // The seek lands on a sync sample near startUs, not exactly on it, so split may see
            // samples slightly off the chosen start.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            split(extractor, format, startUs, startUs + durationMs * 1000);
            return dstPath;
        } catch (Exception e) {
            VLog.e(getClass().getSimpleName(), e);
            FileUtils.deleteFile(dstPath);
            return null;
        } finally {
            // This runs on success, failure and the no-track return alike, so srcPath is always
            // deleted and must be a disposable copy.
            extractor.release();
            FileUtils.deleteFile(srcPath);
        }
    }
}
