/*
 * Transcodes the chosen span of an audio track to AAC-LC in one loop. The loop feeds compressed
 * samples to a decoder and passes the decoded PCM at or after startUs to an encoder in chunks. It
 * drains the encoder into dstPath as ADTS frames, each headed by writeAdtsHeader. Once a sample
 * passes endUs, end-of-stream flows from decoder to encoder, and the loop stops when the encoder
 * reports it or the task is cancelled.
 */
package com.bririrex.app.ui.util.asynctask;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.bririrex.app.ui.bean.LocalMusicBean;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * 非m4a音频：解码后截取所选时段，重新编码为AAC（ADTS格式的.aac文件）；完成后删除源副本
 */
public class TransAndSplitTask extends AbsAudioSplitTask {
    private static final int BIT_RATE = 128000;
    /**
     * Each dequeue waits at most 10 ms, so a codec with no free buffer does not stall the other
     * side of the loop.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Array position is the ADTS sampling-frequency index; 44100 sits at index 4.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    public TransAndSplitTask(Context context, LocalMusicBean music, String srcPath, String dstPath, long durationMs) {
        super(context, music, srcPath, dstPath, durationMs);
    }

    @Override
    protected void split(MediaExtractor extractor, MediaFormat inFormat, long startUs, long endUs) throws Exception {
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        try (FileOutputStream out = new FileOutputStream(dstPath)) {
            int sampleRate = inFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = inFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            decoder = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inFormat, null, null, 0);
            decoder.start();
            // The output keeps the source sample rate and channel count, which are also written
            // into every ADTS header.
            MediaFormat outFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            outFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            outFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            outFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64 * 1024);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false, decodeDone = false, encodeDone = false;
            long firstUs = -1;
            while (!encodeDone && !isCancelled()) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                        long time = extractor.getSampleTime();
                        // Past endUs or at the source's end, the decoder gets an empty
                        // end-of-stream buffer and no more samples are read.
                        if (size < 0 || time > endUs) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decodeDone) {
                    int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (outIndex >= 0) {
                        boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        ByteBuffer pcm = decoder.getOutputBuffer(outIndex);
                        // PCM before startUs is dropped because the seek may land ahead of it; the
                        // first kept buffer's time becomes zero in the output.
                        boolean inRange = info.presentationTimeUs >= startUs && info.size > 0;
                        if (inRange && firstUs < 0) firstUs = info.presentationTimeUs;
                        int offset = 0;
                        while (inRange && offset < info.size) {
                            int encIn = encoder.dequeueInputBuffer(TIMEOUT_US);
                            // With no free encoder input, draining its output frees buffers; a
                            // fresh BufferInfo keeps the decoder's info, still in use for this
                            // buffer, from being overwritten.
                            if (encIn < 0) {
                                drainEncoder(encoder, new MediaCodec.BufferInfo(), out, sampleRate, channels);
                                continue;
                            }
                            ByteBuffer dst = encoder.getInputBuffer(encIn);
                            // A decoded buffer larger than the encoder input is split: 8192 bytes
                            // into 4096-byte inputs go in two chunks.
                            int n = Math.min(dst.remaining(), info.size - offset);
                            // The limit is set first so the new position never lies beyond the
                            // current limit.
                            pcm.limit(info.offset + offset + n);
                            pcm.position(info.offset + offset);
                            dst.put(pcm);
                            encoder.queueInputBuffer(encIn, 0, n, info.presentationTimeUs - firstUs, 0);
                            offset += n;
                        }
                        decoder.releaseOutputBuffer(outIndex, false);
                        if (eos) {
                            decodeDone = true;
                            // A negative timeout blocks until an input buffer is free, so
                            // end-of-stream is not lost for lack of a buffer.
                            int encIn = encoder.dequeueInputBuffer(-1);
                            encoder.queueInputBuffer(encIn, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                    }
                }
                // The loop learns here that the encoder has finished.
                encodeDone = drainEncoder(encoder, info, out, sampleRate, channels);
            }
        } finally {
            release(decoder);
            release(encoder);
        }
    }

    /** 取出已编码的数据写入文件，遇到结束标志时返回true */
    private boolean drainEncoder(MediaCodec encoder, MediaCodec.BufferInfo info, FileOutputStream out,
                                 int sampleRate, int channels) throws java.io.IOException {
        // Timeout 0 means no waiting: the first empty poll returns false, and the loop returns
        // true only after releasing the end-of-stream buffer.
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, 0);
            if (index < 0) return false;
            boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // Codec-config and empty buffers are skipped; each audio frame is written with its own
            // 7-byte header in front.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                byte[] packet = new byte[info.size + 7];
                writeAdtsHeader(packet, packet.length, sampleRate, channels);
                data.position(info.offset);
                data.get(packet, 7, info.size);
                out.write(packet);
            }
            encoder.releaseOutputBuffer(index, false);
            if (eos) return true;
        }
    }

    /**
     * packetLen counts the header too: a 368-byte AAC frame gives 375, written 13 bits wide across
     * bytes 3 to 5.
     */
    private static void writeAdtsHeader(byte[] packet, int packetLen, int sampleRate, int channels) {
        // Rates not in the table fall back to index 4, the 44100 entry.
        int freqIdx = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                freqIdx = i;
                break;
            }
        }
        int profile = 2; // AAC LC
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        // The channel count is split, top bit here and low two bits in the next byte; for 44100 Hz
        // stereo this byte is 64 + 16 + 0 = 80.
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (channels >> 2));
        packet[3] = (byte) (((channels & 3) << 6) + (packetLen >> 11));
        // For 375: byte 3 gets 375 >> 11 = 0, byte 4 gets 375 >> 3 = 46, and byte 5 gets (375 & 7)
        // << 5 = 224 plus 0x1F.
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    private static void release(MediaCodec codec) {
        if (codec == null) return;
        try {
            codec.stop();
        } catch (Exception ignored) {
            // not started
        }
        codec.release();
    }
}
