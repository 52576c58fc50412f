/*
 * Turns replies to track commands into calls on the shared TrackService, and passes pushed live
 * messages to TrackMsgHandlerHelper. getSendCmdDetail builds the JSON body for the two commands
 * that carry parameters. handleSynMsg reads a successful JSON reply and, by command, filters its
 * file list by suffix with names before handing the lists over. Every result goes to
 * AppLib.getInstance().trackMgr, so that instance must exist before replies arrive.
 */
package com.bririrex.app.sdk.bz.gpsmgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.TimeSpanInfo;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Track commands: the camera's track file lists ({"file":[names or {"name":...}]}) go to
 * TrackService, the GPS state ({"state":n}) too; pushed live points go to the helper.
 */
public class TrackMsgHandler implements IMsgHandler {
    private static final String TAG = "TrackMsgHandler";
    private final TrackMsgHandlerHelper helper = new TrackMsgHandlerHelper();

    @Override
    public String getRealCmd(AbsApi api) {
        return api.cmdName;
    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        JSONObject obj = new JSONObject();
        try {
            // The divide time is sent as given. The play-back spans are sent as start and end in
            // seconds; for example, a span from 90000 to 150000 ms becomes {"start":90,"end":150}.
            if (api == AbsApi.GPS_SET_TrackDivideTime) {
                obj.put("time", sendMsg.paramObj);
            } else if (api == AbsApi.GPS_SET_PACKBACK_FILE && sendMsg.paramObj instanceof List) {
                JSONArray spans = new JSONArray();
                for (Object o : (List<?>) sendMsg.paramObj) {
                    TimeSpanInfo span = (TimeSpanInfo) o;
                    spans.put(new JSONObject().put("start", span.start / 1000).put("end", span.end / 1000));
                }
                obj.put("span", spans);
            } else {
                // Other commands send an empty body.
                return "";
            }
        } catch (Exception e) {
            // On a failure, such as a list element that is not a TimeSpanInfo, the error is logged
            // and the object built so far is still returned, in that case without "span".
            VLog.e(TAG, e);
        }
        return obj.toString();
    }

    /**
     * Each element of "file" may be a plain name or an object with "name". A null suffix keeps
     * every name. The match is case-sensitive, so "A.TXT" is not kept for ".txt".
     */
    private static ArrayList<String> names(JSONObject json, String suffix) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray arr = json.optJSONArray("file");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject item = arr.optJSONObject(i);
            String name = item == null ? arr.optString(i) : item.optString("name");
            if (suffix == null || name.endsWith(suffix)) {
                list.add(name);
            }
        }
        return list;
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rst) {
        // Failed replies and replies without parsed JSON change nothing.
        if (rst.faultNo != 0 || !(rst instanceof JsonRspMsg)) {
            return;
        }
        JSONObject json = ((JsonRspMsg) rst).jsonRstData;
        Device dev = (Device) rst.device;
        TrackService trackMgr = AppLib.getInstance().trackMgr;
        switch (api) {
            case GPS_STATE_QUERY:
                // optInt gives 0 when "state" is absent, which reads as no fix.
                trackMgr.gpsStateInfo.state = json.optInt("state");
                break;
            case TRACK_FILES_QUERY:
                trackMgr.updateTrackFiles(dev, names(json, ".txt"));
                break;
            case GPS_FILE_TAR_QUERY:
                // The .git list is built for both the GPS update and the g-sensor update, so each
                // receives the same packed names.
                trackMgr.updateTrackList(dev, names(json, ".git"), names(json, ".gpx"), names(json, ".gst"), names(json, ".gsx"));
                break;
            case GSN_FILE_LIST_REQ:
            case GSENSOR_FILE_TAR_QUERY:
                trackMgr.updateTrackGsensorList(dev, names(json, ".git"), names(json, ".gsn"), names(json, ".git.tar.gz"),
                        names(json, ".gsn.tar.gz"));
                break;
            case MEASURE_SPEED_TRACK_FILES_QUERY:
                // Every name is kept here, and true is passed to updateMeasureTrackList as given.
                trackMgr.updateMeasureTrackList(dev, names(json, null), true);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMailMsg(Device device, Object api, JSONObject msg) {
        // Only pushes carrying "gpsarr" are handled; all others are dropped.
        if (msg != null && msg.has("gpsarr")) {
            helper.mailSportPointData(device, msg);
        }
    }
}
