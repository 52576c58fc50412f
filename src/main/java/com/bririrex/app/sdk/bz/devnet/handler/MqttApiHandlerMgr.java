/*
 * Turns the data object of camera MQTT replies and of unsolicited messages into app models.
 * handleResult fills response.myData according to the command, so the caller can read a typed
 * value. handleMail builds a value and pushes it to devnetMgr.notifyMessage with a message code.
 * One stateless Handler instance serves every command group, and the static helpers parse file
 * lists whose entries may be plain name strings or objects.
 */
package com.bririrex.app.sdk.bz.devnet.handler;

import android.util.Pair;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devnet.api.MqttCmd;
import com.bririrex.app.sdk.bz.devnet.api.MqttMail;
import com.bririrex.app.sdk.bz.devnet.model.DevnetInfo;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttResponse;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the data of the 4G cameras' answers and messages ({"data":{...}}) and passes the
 * messages on through devnetMgr.
 */
public class MqttApiHandlerMgr {
    /**
     * Handler has no fields, so one shared instance is enough.
     */
    private static final Handler HANDLER = new Handler();

    /** The handler of a command group (0 live, 1 operation, 2 call); one serves them all. */
    public static Handler getHandler(int model) {
        // The model argument is not read; every group gets HANDLER.
        return HANDLER;
    }

    public static class Handler {

        /** Fills response.myData from an answer to cmd. */
        public void handleResult(MqttCmd cmd, MqttResponse response) {
            JSONObject data = response.data();
            // For commands not listed here, myData is left as it was.
            switch (cmd) {
                case LIVE_STATUS:
                    response.myData = devnetInfo(data);
                    break;
                case OPT_CAPTURE:
                case OPT_DOWN_FHD:
                    response.myData = data.optString("url");
                    break;
                case LIVE_GET_EVENT:
                    response.myData = eventFiles(data.optJSONArray("files"));
                    break;
                case LIVE_GET_PLAYBACK:
                    response.myData = devFiles(data.optJSONArray("files"));
                    break;
                case LIVE_START_PLAYBACK:
                    response.myData = data.optInt("state");
                    break;
                case LIVE_SWITCH_MEDIA:
                    // If the camera omits result, the response's own success flag is used instead.
                    response.myData = data.optBoolean("result", response.isSuccess());
                    break;
                default:
                    break;
            }
        }

        /** A message the camera sent by itself. */
        public void handleMail(MqttMail mail, MqttResponse response) {
            JSONObject data = response.data();
            switch (mail) {
                case MAIL_captureRst:
                case MAIL_DOWN_FHD:
                    AppLib.getInstance().devnetMgr.notifyMessage(2228225, data.optString("url"));
                    break;
                case MAIL_ParkRst:
                case MAIL_standbyRst:
                    // Park and standby results both send two notifications carrying the camera
                    // uuid, in this order.
                    AppLib.getInstance().devnetMgr.notifyMessage(2228226, data.optString("uuid"));
                    AppLib.getInstance().devnetMgr.notifyMessage(2228227, data.optString("uuid"));
                    break;
                case MAIL_updatePlayBack:
                    // (remove, file), as the live screen reads it
                    AppLib.getInstance().devnetMgr.notifyMessage(2228228, new Pair<>(!data.optBoolean("add", true), devFile(data)));
                    break;
                case MAIL_addEvent:
                    AppLib.getInstance().devnetMgr.notifyMessage(2228229, eventFiles(data.optJSONArray("files")));
                    break;
                case MAIL_deleteEvent:
                    AppLib.getInstance().devnetMgr.notifyMessage(2228230, eventFiles(data.optJSONArray("files")));
                    break;
                default:
                    break;
            }
        }

        private static DevnetInfo devnetInfo(JSONObject d) {
            DevnetInfo info = new DevnetInfo();
            // liveTime defaults to -1 when absent, while the other numbers default to 0. The
            // direction is narrowed to float.
            info.liveTime = d.optLong("liveTime", -1);
            info.pushFlow = d.optLong("pushFlow");
            info.openMICStatus = d.optInt("openMIC");
            info.isOpenRec = d.optBoolean("isOpenRec");
            info.speed = d.optInt("speed");
            info.gpsState = d.optInt("gpsState");
            info.latitude = d.optDouble("latitude", 0);
            info.longitude = d.optDouble("longitude", 0);
            info.latDirection = (float) d.optDouble("direction", 0);
            info.remoteOptCam = d.optInt("cam");
            info.rearState = d.optInt("rearState");
            info.signalLevel = d.optLong("signalLevel");
            info.rssi = d.optLong("rssi");
            return info;
        }

        /**
         * Entries may be objects with a name key or bare strings. For example, ["A.JPG"] yields
         * "A.JPG" and [{"name":"B.MP4"}] yields "B.MP4".
         */
        private static String name(JSONArray arr, int i) {
            JSONObject item = arr.optJSONObject(i);
            return item == null ? arr.optString(i) : item.optString("name");
        }

        private static List<VBaseFile> eventFiles(JSONArray arr) {
            List<VBaseFile> list = new ArrayList<>();
            // A null array, as when the files key is missing, gives an empty list.
            for (int i = 0; arr != null && i < arr.length(); i++) {
                String name = name(arr, i);
                // The name is upper-cased with Locale.US before the suffix test, so the result
                // does not depend on the device language. Names without that suffix become videos.
                VBaseFile f = name.toUpperCase(Locale.US).endsWith(VImage.SUFFIX_1)
                        ? new VImage(name, "") : new VVideo(name, "");
                JSONObject item = arr.optJSONObject(i);
                // For bare strings the name also serves as the url and camid stays null. Objects
                // without a url key also fall back to the name.
                f.remoteUrl = item == null ? name : item.optString("url", name);
                f.camid = item == null ? null : item.optString("camid");
                list.add(f);
            }
            return list;
        }

        private static List<DevFileInfo> devFiles(JSONArray arr) {
            List<DevFileInfo> list = new ArrayList<>();
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                // Bare-string entries get only a name. Object entries get camid and times from
                // devFile, and then their name is set again from the same item.
                DevFileInfo f = item == null ? new DevFileInfo() : devFile(item);
                f.name = name(arr, i);
                list.add(f);
            }
            return list;
        }

        private static DevFileInfo devFile(JSONObject d) {
            DevFileInfo f = new DevFileInfo();
            // Missing keys give empty strings and 0 times.
            f.name = d.optString("name");
            f.camid = d.optString("camid");
            f.startTime = d.optLong("startTime");
            f.endTime = d.optLong("endTime");
            return f;
        }
    }
}
