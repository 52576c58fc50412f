/*
 * Lists the MQTT commands sent to a device. Each command has an action string, a model group, a
 * reply timeout, a QoS level and an optional broadcast topic. The constructors chain so that an
 * omitted qos defaults to 0 and an omitted topic to null; no constant passes a topic, so every
 * broadcastTopic here is null.
 */
package com.bririrex.app.sdk.bz.devnet.api;

public enum MqttCmd {
    //live
    LIVE_START(0, "startLive", 0,2),
    LIVE_STOP(0, "stopLive", 0,2),
    LIVE_KEEP(0, "keepLive", 0,2),
    LIVE_SWITCH_MEDIA(0, "switchCam", 3000,2),
    LIVE_STATUS(0, "querryStatus", 5000,2),
    LIVE_COVER(0, "cover", 5000),
    LIVE_GET_PLAYBACK(0, "queryPlaybackList", 5000,2),
    LIVE_GET_EVENT(0, "queryEventList", 5000,2),
    LIVE_START_PLAYBACK(0, "startPlayback", 5000,2),
    LIVE_PLAYBACK_SPEED(0, "setPlaybackSpeed", 0,2),

    //quest

    OPT_MIC_OPEN(1, "micOpen", 5000,2),
    OPT_MIC_CLOSE(1, "micClose", 5000,2),
    OPT_CAPTURE(1, "capture", 60000,2),
    OPT_DOWN_FHD(1, "down", 15000,2),
    OPT_STATUS_PARKING(1, "startParkMode", 5000,2),
    OPT_STATUS_STANDBY(1, "startStandBy", 5000,2),
    OPT_STATUS_WAKEN(1, "startWaken", 5000,0),
    OPT_STATUS_WAKEN_BY_BOX(1, "startWakenByBox", 0,2),
    OPT_QUERY_ONLINE_STATUS(1, "getOnlineStatus", 5000,2),

    //p2p
    P2P_CALL(2, "call", 5000),
    P2P_accept(2, "accept", 5000),
    P2P_rejuct(2, "rejuct", 5000),


    ;

    /**
     * The string sent as the command key, for example startLive for LIVE_START.
     */
    public final String action;
    public final long timeout;
    public final int model;
    public final int qos;
    public final String broadcastTopic;

    /**
     * A zero timeout marks a command that expects no reply: LIVE_START (0) gives false, and
     * LIVE_STATUS (5000) gives true.
     */
    public boolean hasResult() {
        return timeout>0;
    }

    private MqttCmd(int model, String key, long timeout, int qos) {
        this(model, key, timeout, qos,null);
    }
    /**
     * Used by LIVE_COVER and the three P2P constants, which therefore get qos 0.
     */
    private MqttCmd(int model, String key, long timeout) {
        this(model, key, timeout, 0);
    }

    private MqttCmd(int model, String key, long timeout, int qos, String broadcastTopic) {
        this.model = model;
        this.action = key;
        this.timeout = timeout;
        this.qos = qos;
        this.broadcastTopic = broadcastTopic;
    }
}
