package com.bririrex.app.ui.player;

import android.net.TrafficStats;
import android.os.SystemClock;

import com.bririrex.app.sdk.utils.FileUtils;

/**
 * The phone's download rate between two reads (all received bytes, TrafficStats), as text
 * such as "1.2MB/S"; the first read has no earlier sample and gives 0.
 */
public class TransportRateMeter {
    private long lastBytes;
    private long lastTime;

    public String getText() {
        long bytes = TrafficStats.getTotalRxBytes();
        long now = SystemClock.elapsedRealtime();
        long rate = 0;
        if (lastTime > 0 && now > lastTime && bytes >= lastBytes) {
            rate = (bytes - lastBytes) * 1000 / (now - lastTime);
        }
        lastBytes = bytes;
        lastTime = now;
        return FileUtils.showFileSize(rate) + "/S";
    }
}
