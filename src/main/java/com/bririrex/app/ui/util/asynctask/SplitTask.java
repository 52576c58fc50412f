/*
 * Copies the audio track's compressed samples straight from the extractor into an MPEG-4 muxer
 * without decoding them. Copying runs from the seek point until a sample passes endUs, the source
 * ends or the task is cancelled, and the file is then finalized.
 */
package com.bririrex.app.ui.util.asynctask;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.bririrex.app.ui.bean.LocalMusicBean;

import java.nio.ByteBuffer;

/**
 * 截取m4a音频：从所选起点截取指定时长，不重新编码，输出m4a；完成后删除源副本
 */
public class SplitTask extends AbsAudioSplitTask {

    public SplitTask(Context context, LocalMusicBean music, String srcPath, String dstPath, long durationMs) {
        super(context, music, srcPath, dstPath, durationMs);
    }

    @Override
    protected void split(MediaExtractor extractor, MediaFormat format, long startUs, long endUs) throws Exception {
        MediaMuxer muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            int outTrack = muxer.addTrack(format);
            muxer.start();
            // Every sample must fit in this buffer; when the track gives no size hint, 256 KiB is
            // assumed.
            int maxSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            while (!isCancelled()) {
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // The first sample past endUs is not written, so the clip ends at the last sample
                // at or before endUs.
                if (info.size < 0 || time > endUs) break;
                if (firstUs < 0) firstUs = time;
                info.offset = 0;
                // Times are shifted so the clip starts at zero: a first sample at 15,020,000 µs is
                // written at 0.
                info.presentationTimeUs = time - firstUs;
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } finally {
            try {
                muxer.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }
}
