package com.bririrex.app.ui.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.bririrex.app.sdk.bz.ddsport.model.SRCarData;
import com.bririrex.app.sdk.bz.ddsport.model.SRLoadData;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;
import java.util.Map;

/**
 * 从视频中解析SR2.0的车辆/路况数据。目前只读取视频帧率（供进度换算）；
 * 视频内嵌SR数据的解码器未提供，解析不产生数据，调用方按“未解析完成”处理。
 */
public class ParsingSRCarAndRoadData {
    private static final String TAG = "ParsingSRCarAndRoadData";
    private static final ParsingSRCarAndRoadData instance = new ParsingSRCarAndRoadData();

    /** 视频帧率，未知时为10（与SR数据的10Hz一致） */
    public volatile float frameRate = 10f;
    private volatile boolean stop;

    public static ParsingSRCarAndRoadData getInstance() {
        return instance;
    }

    /** 停止正在进行的解析 */
    public void setStopParsingSRData() {
        stop = true;
    }

    public void videoDecode(String videoPath, Map<Integer, List<SRCarData>> carDataMap, Map<Integer, SRLoadData> loadDataMap) {
        stop = false;
        frameRate = 10f;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            for (int i = 0; i < extractor.getTrackCount() && !stop; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    break;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            extractor.release();
        }
    }
}
