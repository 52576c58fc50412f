/*
 * Maps the action strings of incoming MQTT messages to constants, each tagged with a model group
 * value.
 */
package com.bririrex.app.sdk.bz.devnet.api;

import com.bririrex.app.sdk.utils.VLog;

public enum MqttMail {
    MAIL_switchCamRst(0, "switchCamRst"),
    MAIL_captureRst(1, "captureRst"),
    MAIL_DOWN_FHD(1, "downRst"),
    MAIL_ParkRst(1, "startParkModeRst"),
    MAIL_standbyRst(1, "startStandByRst"),
    MAIL_updatePlayBack(1, "updatePlaybackFile"),
    MAIL_addEvent(1, "addEventFile"),
    MAIL_deleteEvent(1, "deleteEventFile");

    public final String action;
    public final int model;

    private MqttMail(int model, String key) {
        this.model = model;
        this.action = key;
    }

    /**
     * Runs a linear, case-sensitive exact search over values(). Null or empty input and unknown
     * actions return null; for example, "downRst" gives MAIL_DOWN_FHD.
     */
    public static MqttMail getByAction(String action) {
        if (null == action || action.length() == 0) {
            return null;
        }
        try {
            for (MqttMail msg : values()) {
                if (msg.action.equals(action)) {
                    return msg;
                }
            }
        } catch (Exception e) {
            VLog.e("MqttMail", "unKnow msg:" + action);
        }
        return null;
    }
}
