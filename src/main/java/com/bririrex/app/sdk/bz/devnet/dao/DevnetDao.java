/*
 * Fetches 4G camera state from the server and keeps the last good answer twice: parsed in an
 * in-memory map, and as raw JSON in OfflineDao under KEY plus the uuid. checkStatus writes both
 * stores on success. getLastStatus reads the map first and then the stored JSON, so it can answer
 * without the network, but only with what an earlier checkStatus saved. bindMyDeviceAuhtority
 * posts the owner flag, marks pending local tickets as uploaded, refreshes each ticket's camera
 * through checkStatus, and then notifies devnetMgr.
 */
package com.bririrex.app.sdk.bz.devnet.dao;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.api.ServerApi;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.devnet.model.DevnetStatus;
import com.bririrex.app.sdk.bz.devnet.model.OfflineData;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.vod.db.LocalSaveUserOptBeanDao;
import com.bririrex.app.sdk.bz.vod.model.LocalSaveUserOptBean;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The 4G cameras' state on the server (online, mode, last place, binding), kept for offline use.
 */
public class DevnetDao extends AbsSrvDao {
    private static final String TAG = "DevnetDao";
    private static final String KEY = "key_devnet_status_";
    private final OfflineDao offlineDao;
    private final LocalSaveUserOptBeanDao locaOptDao;
    /**
     * A concurrent map, so puts from checkStatus and reads from getLastStatus can happen on
     * different threads. It holds only states parsed from server answers.
     */
    private final Map<String, DevnetStatus> cache = new ConcurrentHashMap<>();

    public DevnetDao(OfflineDao offlineDao, LocalSaveUserOptBeanDao locaOptDao) {
        this.offlineDao = offlineDao;
        this.locaOptDao = locaOptDao;
    }

    /**
     * Missing fields fall back to defaults: status to STATUS_UNKNOWN, mqtt to MQTT_OFFLINE, times
     * to 0 and strings to null. Each place is built only when its latitude key is present, and
     * both places share one gpsType. fromServer marks whether the data is a fresh reply or a
     * stored copy.
     */
    private static DevnetStatus parse(JSONObject info, boolean fromServer) {
        DevnetStatus s = new DevnetStatus(fromServer);
        s.status = info.optInt("status", DevnetStatus.STATUS_UNKNOWN);
        s.mqtt = info.optInt("mqtt", DevnetStatus.MQTT_OFFLINE);
        if (info.has("latitude")) {
            s.lastLatlng = new VLatLng(info.optDouble("latitude"), info.optDouble("longitude"), info.optInt("gpsType"));
        }
        s.lastTime = info.optLong("time");
        if (info.has("imageLatitude")) {
            s.imageLatlng = new VLatLng(info.optDouble("imageLatitude"), info.optDouble("imageLongitude"), info.optInt("gpsType"));
        }
        s.imagePath = info.optString("imagePath", null);
        s.imageTime = info.optLong("imageTime");
        s.bindUsername = info.optString("bindUsername", null);
        s.bindNickname = info.optString("bindNickname", null);
        s.isSuportSmsWaken = info.optBoolean("smsWaken");
        s.isSuportMqttWaken = info.optBoolean("mqttWaken");
        return s;
    }

    /** The last known state (the cached one or the one kept offline). */
    public DevnetStatus getLastStatus(String uuid) {
        DevnetStatus s = cache.get(uuid);
        if (s != null) {
            return s;
        }
        // Key example: uuid "abc" is looked up as "key_devnet_status_abc". A stored value that
        // fails to parse is logged and treated as absent.
        OfflineData data = offlineDao.findOne(KEY + uuid);
        if (data != null) {
            try {
                return parse(new JSONObject(data.value), false);
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
        // Never returns null: when nothing is known, callers get an empty state marked as not from
        // the server.
        return new DevnetStatus(false);
    }

    public DevnetStatus checkStatus(String uuid) {
        return checkStatus(uuid, false);
    }

    /** Asks the server; withLocation also asks for the last place. Null when it fails. */
    public DevnetStatus checkStatus(String uuid, boolean withLocation) {
        try {
            HttpRequest request = HttpRequest.post(ServerApi.DEVNET_CHECK_STATUS);
            request.contentType("application/json");
            request.header("Cookie", getCookie());
            // Body example: {"uuid":"abc","location":true}.
            request.send(new JSONObject().put("uuid", uuid).put("location", withLocation).toString());
            ServerRst<JSONObject> rst = ServerRst.makeJson(request.code(), request.body());
            if (!rst.isSuccess()) {
                return null;
            }
            DevnetStatus s = parse(rst.result, true);
            // The cache and the offline copy are written only on success, so a failed check leaves
            // the previous last state in place. The raw result string is stored, and getLastStatus
            // later re-parses it with fromServer set to false.
            cache.put(uuid, s);
            offlineDao.save(new OfflineData(KEY + uuid, rst.result.toString()));
            return s;
        } catch (Exception e) {
            VLog.e(TAG, "checkStatus", e);
            return null;
        }
    }

    /** The address of the camera's live stream, or null. */
    public String checkPlayUrl(String uuid) {
        try {
            HttpRequest request = HttpRequest.get(String.format(ServerApi.DEVNET_CHECK_PLAY_URL, uuid));
            request.header("Cookie", getCookie());
            ServerRst<JSONObject> rst = ServerRst.makeJson(request.code(), request.body());
            // A successful reply without a url key still yields null.
            return rst.isSuccess() ? rst.result.optString("url", null) : null;
        } catch (Exception e) {
            VLog.e(TAG, "checkPlayUrl", e);
            return null;
        }
    }

    /**
     * Tells the server the user's 4G cameras may be used by this account (isOwner); once it
     * agrees, the tickets kept for the sync are marked uploaded and their cameras' state is read
     * again; the device lists are then told the state changed (2228227), so the cards show the binding.
     */
    public boolean bindMyDeviceAuhtority(boolean isOwner) {
        User user = getUser();
        // With no logged-in user, nothing is sent.
        if (user == null) {
            return false;
        }
        try {
            HttpRequest request = HttpRequest.post(ServerApi.DEVNET_BINE_OWNER);
            request.contentType("application/json");
            request.header("Cookie", getCookie());
            request.send(new JSONObject().put("userId", user.serverUserId).put("owner", isOwner).toString());
            if (!ServerRst.makeJson(request.code(), request.body()).isSuccess()) {
                return false;
            }
            // Only tickets not yet uploaded are changed, so repeating the call does not re-check
            // cameras already handled. The checkStatus calls run one after another, and their null
            // results are ignored here, so a ticket stays marked even when its refresh fails.
            for (LocalSaveUserOptBean ticket : locaOptDao.queryDevnetBindAuthority(user.serverUserId)) {
                if (!ticket.isUploadToServer) {
                    ticket.isUploadToServer = true;
                    locaOptDao.update(ticket);
                    checkStatus(ticket.devUuid);
                }
            }
            // Sent even when no ticket changed, as long as the server accepted the request.
            AppLib.getInstance().devnetMgr.notifyMessage(2228227, null);
            return true;
        } catch (Exception e) {
            VLog.e(TAG, "bindMyDeviceAuhtority", e);
            return false;
        }
    }
}
