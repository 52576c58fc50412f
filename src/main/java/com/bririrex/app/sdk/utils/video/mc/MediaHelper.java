/*
 * Opens a file with MediaExtractor and checks whether any of its tracks has the raw-audio MIME
 * type. Any failure to open or read the file is logged and gives false.
 */
package com.bririrex.app.sdk.utils.video.mc;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.bririrex.app.sdk.utils.VLog;

public class MediaHelper {
    /** 文件的音轨是否为未压缩的PCM */
    public static boolean isAudioPcm(String path) {
        MediaExtractor ex = new MediaExtractor();
        try {
            ex.setDataSource(path);
            for (int i = 0; i < ex.getTrackCount(); i++) {
                String mime = ex.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (MediaFormat.MIMETYPE_AUDIO_RAW.equals(mime)) {
                    return true;
                }
            }
        } catch (Exception e) {
            VLog.e("MediaHelper", "isAudioPcm " + path, e);
        } finally {
            // Also runs when the loop returns true early, so the extractor is released on every
            // path.
            ex.release();
        }
        return false;
    }
}
