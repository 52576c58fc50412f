/*
 * Callbacks a video operation reports to as it starts, progresses, finishes, fails or stops;
 * interrupt() lets the listener ask a running copy to stop.
 */
package com.bririrex.app.sdk.bz.video;

public interface VideoOperateListener {
    void onStart(String src);

    void onProgressChanged(String src, int progress, Object obj);

    void onProgressChagnedDetail(String src, int progress, long frameIndex, long countFrame, Object obj);

    void onInterrupt(String src);

    void onFinish(String finishDstUrl);

    void onError(String src);

    void onEncodeEx(String src, String encodeEx, String h265Ex);

    boolean interrupt();
}
