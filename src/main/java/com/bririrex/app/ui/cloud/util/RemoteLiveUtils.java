/*
 * Turns a device's recorded-file list and urgent-event list into timeline data. assembleRulerInfo
 * groups files into RulerInfo blocks, split wherever the gap between neighbours exceeds
 * TrackService.TRACE_SPLIT_TIME, and adds gap spans, tlms spans and event marks to each block.
 * assembleRulerSpan then cuts those blocks into spans of one date each. The two update methods
 * edit the cached lists in place. updateDevVideoFileList keeps the file list ordered by startTime,
 * which the grouping relies on. All four methods are static synchronized, so they serialize on one
 * class lock.
 */
package com.bririrex.app.ui.cloud.util;

import androidx.annotation.Nullable;

import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.seekbar.rulerseek.RulerInfo;
import com.bririrex.app.ui.widget.seekbar.rulerseek.RulerSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RemoteLiveUtils {
    private static final String TAG = "RemoteLiveUtils";
    public static final boolean IS_TIMESTAMP_OFFSET_0 = false;

    /**
     * 通过普通视频、紧急视频，组装RulerInfo列表
     * @param devFileList 普通视频
     * @param eventList 紧急视频
     * @return RulerInfo列表
     */
    public static synchronized List<RulerInfo> assembleRulerInfo(List<DevFileInfo> devFileList,
                                                                 @Nullable List<VVideo> eventList) {
        // Raw offset of the default zone in ms, without daylight saving; it is added to each
        // event's createTime further down.
        long devTimeZoneOffset = TimeZone.getDefault().getRawOffset();
        DevFileInfo lastFileInfo = null;
        RulerInfo rulerInfo = null;
        RulerSpan lastTlmsSpan = null;
        List<RulerInfo> result = new ArrayList<>();
        // Today's date string, compared with each block's date to set isToday; it uses
        // formatDate's true variant while block dates use false.
        String sundayStr = TimeUtils.formatDate(System.currentTimeMillis(), true);
        for (DevFileInfo devFile : devFileList) {
            // Each file is compared only with the previous entry in list order, in startTime's
            // units (seconds, as they are multiplied by 1000 below). The first file, or a gap
            // above TRACE_SPLIT_TIME, starts a new block. Since !isValid needs a previous file,
            // rulerInfo is already set when the branch below runs.
            boolean isValid = lastFileInfo == null || (devFile.startTime - lastFileInfo.endTime > TrackService.TRACE_SPLIT_TIME);
            if (!isValid) {
                //添加空白事件
                long emptyStartTimeMs = rulerInfo.endMs;
                long emptyEndTimeMs = devFile.startTime * 1000L;
                // Only gaps over one second are kept. Example: block end 10,000 ms and next start
                // 12 s differ by 2,000 ms, so span [10,000, 12,000] is added.
                if ((emptyEndTimeMs - emptyStartTimeMs) > 1000L) {
                    rulerInfo.emptySpans.add(new RulerSpan(emptyStartTimeMs, emptyEndTimeMs));
                }
            }
            if (lastFileInfo == null || isValid) {
                if (rulerInfo != null) {
                    // Closes the previous block before it is replaced: isSameday is true when its
                    // end falls on its start date.
                    rulerInfo.isSameday = rulerInfo.date.equals(TimeUtils.formatDate(rulerInfo.endMs, false));
                }
                //若时间有间隔，则重新产生一个 RulerInfo
                rulerInfo = new RulerInfo();
                result.add(rulerInfo);
                rulerInfo.startMs = devFile.startTime * 1000L;
                rulerInfo.date = TimeUtils.formatDate(rulerInfo.startMs, false);
                rulerInfo.isToday = sundayStr.equals(rulerInfo.date);
                //重置 lastRulerSpan
                lastTlmsSpan = null;
            }
            // Each file pushes the block end forward, so endMs ends up as the last grouped file's
            // end.
            rulerInfo.endMs = devFile.endTime * 1000L;
            // Files with compressRaito above 1.0 are gathered into tlms spans, one per unbroken
            // run. Example: ratios 2, 2, 1, 2 in one block give two spans.
            if (devFile.compressRaito > 1.0f) {
                if (lastTlmsSpan == null) {
                    //添加新的 RulerSpan
                    lastTlmsSpan = new RulerSpan();
                    rulerInfo.tlmsSpans.add(lastTlmsSpan);
                    lastTlmsSpan.startMs = devFile.startTime * 1000L;
                } else {
                    // A new span opens only when the previous file broke the run with a ratio of
                    // 1.0 or less; otherwise the open span is extended.
                    if (lastFileInfo != null && lastFileInfo.compressRaito <= 1.0f) {
                        //添加新的 RulerSpan
                        lastTlmsSpan = new RulerSpan();
                        rulerInfo.tlmsSpans.add(lastTlmsSpan);
                        lastTlmsSpan.startMs = devFile.startTime * 1000L;
                    }
                }
                lastTlmsSpan.endMs = devFile.endTime * 1000L;
            }
            lastFileInfo = devFile;
        }

        // The loop never closes its final block, so that block's isSameday is set here; with an
        // empty file list rulerInfo stays null.
        if (rulerInfo != null) {
            rulerInfo.isSameday = rulerInfo.date.equals(TimeUtils.formatDate(rulerInfo.endMs, false));
        }

        if (result.isEmpty() || eventList == null || eventList.isEmpty()) {
            return result;
        }

        //判断紧急事件所在的RulerInfo，然后添加事件
        for (VVideo event : eventList) {
            // Example: createTime 1,000,000 with an offset of 3,600,000 gives 4,600,000, then
            // 4,595,000 after the five-second step back.
            long eventTime = event.createTime + devTimeZoneOffset;
            eventTime -= 5000L;
            for (RulerInfo info : result) {
                // Every block whose isInSpanTime accepts the time gets the mark.
                if (info.isInSpanTime(eventTime)) {
                    info.eventListMs.add(eventTime);
                }
            }
        }
        return result;
    }

    /**
     * 组装按日期划分的录像段，跨天的 RulerInfo 按天拆分，同一天的段合并
     *
     * @param devFileList 普通视频
     * @param rulerInfos  RulerInfo列表
     * @return 按日期划分的 RulerSpan 列表
     */
    public static synchronized List<RulerSpan> assembleRulerSpan(List<DevFileInfo> devFileList,
                                                                 List<RulerInfo> rulerInfos) {
        // Formatting to yyyyMMdd and parsing back truncates a time to midnight of its date; the
        // zone is switched to GMT+0 before any multi-day block is split and stays so afterwards.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // Placeholder that is never added to spans; each new span's date is compared with it.
        RulerSpan lastSpan = new RulerSpan();
        List<RulerSpan> spans = new ArrayList<>();
        for (RulerInfo info : rulerInfos) {
            if (!info.isSameday) {
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                RulerSpan span = null;
                long cycle = 0;
                long start = info.startMs;
                // 每次递进一天，span 从当天 0 点开始，到下一天 0 点前一秒结束
                while (span == null || span.endMs < info.endMs) {
                    try {
                        span = new RulerSpan();
                        if (cycle == 0) {
                            span.startMs = start;
                        } else {
                            span.startMs = sdf.parse(sdf.format(start + (1000L * 3600 * 24 * cycle))).getTime();
                            //重合部分往后移一秒
                            for (DevFileInfo fi : devFileList) {
                                if ((fi.startTime * 1000L <= span.startMs) && (span.startMs <= fi.endTime * 1000L)) {
                                    span.startMs = fi.endTime * 1000L + 1000;
                                }
                            }
                        }
                        // The pre-increment advances cycle before the next midnight is computed,
                        // and min keeps the last slice inside the block.
                        span.endMs = Math.min(sdf.parse(sdf.format(start + (1000L * 3600 * 24 * (++cycle)))).getTime() - 1000, info.endMs);
                        // 与上一个 span 同一天则合并
                        span.date = TimeUtils.formatDate(span.startMs, false);
                        if (span.date.equals(lastSpan.date)) {
                            lastSpan.endMs = span.endMs;
                        } else {
                            spans.add(span);
                            lastSpan = span;
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
            } else {
                // Same-day blocks that share a date merge into one span: a span opens only for a
                // new date, and its end is extended below.
                if (!info.date.equals(lastSpan.date)) {
                    lastSpan = new RulerSpan();
                    spans.add(lastSpan);
                    lastSpan.date = info.date;
                    lastSpan.startMs = info.startMs;
                }
            }
            // Runs after both branches, so the current span always ends at this block's end.
            lastSpan.endMs = info.endMs;
        }
        return spans;
    }

    /*更新紧急文件列表：删除，或在列表中不存在时添加*/
    public static synchronized boolean updateDevEventFileList(boolean isRemove, List<VVideo> eventList, List<VBaseFile> fileList) {
        for (VBaseFile file : fileList) {
            //不是视频文件直接跳过
            if (!file.isVideoFile() || file.type != 0) {
                continue;
            }
            VVideo event = (VVideo) file;
            if (isRemove) {
                // Removal and the contains check rely on VVideo equality, so an event already
                // present is not added twice.
                eventList.remove(event);
                continue;
            }
            if (!eventList.contains(event)) {
                eventList.add(event); //直接添加
            }
        }
        return true;
    }

    /* *
     * 更新普通文件列表：删除，或在列表中不存在时按开始时间顺序插入
     * @param isRemove      是否删除
     * @param devFileList   本地保存的列表
     * @param fileInfo      需要更新到列表中的文件
     */
    public static synchronized boolean updateDevVideoFileList(boolean isRemove, List<DevFileInfo> devFileList, DevFileInfo fileInfo) {
        // Files are matched by their startTime and endTime pair. Only the first match is removed,
        // and false means none matched.
        if (isRemove) {
            Iterator<DevFileInfo> itr = devFileList.iterator();
            while (itr.hasNext()) {
                DevFileInfo item = itr.next();
                if (item.startTime == fileInfo.startTime && item.endTime == fileInfo.endTime) {
                    itr.remove();
                    return true;
                }
            }
            return false;
        } else {
            for (DevFileInfo item : devFileList) {
                if (item.startTime == fileInfo.startTime && item.endTime == fileInfo.endTime) {
                    VLog.v(TAG, "devFileInfo exits, return. fileInfo = " + fileInfo);
                    // An existing pair makes the add a no-op that returns false.
                    return false;
                }
            }
            // Scans from the end for the last file that starts earlier and inserts after it,
            // keeping ascending startTime order. Example: starts 10, 20, 30 and a new 25 skip 30,
            // match 20 at index 1, so 25 goes to index 2. A file with an equal start lands before
            // those equal entries.
            int i = devFileList.size() - 1;
            for (; i >= 0; i--) {
                DevFileInfo item = devFileList.get(i);
                if (item.startTime < fileInfo.startTime) {
                    devFileList.add(i + 1, fileInfo);
                    return true;
                }
            }
            // With no earlier file, or an empty list, the new file goes first.
            devFileList.add(0, fileInfo);
            return true;
        }
    }

}
