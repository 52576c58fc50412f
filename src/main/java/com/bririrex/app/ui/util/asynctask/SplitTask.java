package com.bririrex.app.ui.util.asynctask;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.bean.LocalMusicBean;

import java.nio.ByteBuffer;

/**
 * 截取m4a音频：从所选起点截取指定时长，不重新编码，输出m4a；完成后删除源副本
 */
public class SplitTask extends VideoFilterAsyncTask<Object, Void, String> {
    private static final String TAG = "SplitTask";
    private final LocalMusicBean music;
    private final String srcPath;
    private final String dstPath;
    private final long durationMs;

    public SplitTask(Context context, LocalMusicBean music, String srcPath, String dstPath, long durationMs) {
        super(context);
        this.music = music;
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.durationMs = durationMs;
    }

    @Override
    protected String doInBackground(Object... params) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            int track = -1;
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) return null;
            extractor.selectTrack(track);
            long startUs = music.start * 1000;
            long endUs = startUs + durationMs * 1000;
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(format);
            muxer.start();
            int maxSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            while (!isCancelled()) {
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (info.size < 0 || time > endUs) break;
                if (firstUs < 0) firstUs = time;
                info.offset = 0;
                info.presentationTimeUs = time - firstUs;
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            muxer.stop();
            return dstPath;
        } catch (Exception e) {
            VLog.e(TAG, e);
            FileUtils.deleteFile(dstPath);
            return null;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                    // already released
                }
            }
            FileUtils.deleteFile(srcPath);
        }
    }
}
