/*
 * Describes a vehicle unit's connection state, last known positions and binding, and answers
 * questions about them. Online, moving and box-wake checks combine the mqtt flag with the
 * working-status code. The position getters prefer one of two stored points and convert it to
 * Baidu coordinates when Google Maps is not in use, writing the converted point back into its
 * field. The binding checks depend on whether the data came from the server and on the logged-in
 * user held by AppLib.
 */
package com.bririrex.app.sdk.bz.devnet.model;

import com.baidu.mapapi.model.LatLng;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;

/**
 * 车机端目前状态
 */
public class DevnetStatus {

    // 不在线
    public static final int MQTT_OFFLINE=0;
    // 在线
    public static final int MQTT_ONLINE=1;

    //0:未知工作状态，1：工作工况，2：待机工况，3：停车工况，4：离线
    public int status=STATUS_UNKNOWN;
    /**
     * These are the values for status; the field can be declared above them because they are
     * compile-time constants.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_STANDBY = 2;
    public static final int STATUS_PARKING = 3;
    public static final int STATUS_OFFLINE = 4;

    public int mqtt=MQTT_OFFLINE;

    public VLatLng lastLatlng;
    public long lastTime;
    //最后停车时刻坐标点
    public VLatLng imageLatlng;
    public String imagePath;
    public long imageTime;

    public String bindUsername;
    public String bindNickname;

    //设备支持短信唤醒
    public boolean isSuportSmsWaken = false;
    //设备支持MQTT唤醒
    public boolean isSuportMqttWaken = false;

    //是否从服务器获取到绑定信息
    public final boolean isFromServer;

    public DevnetStatus() {
        this(true);
    }

    public DevnetStatus(boolean isFromServer) {
        this.isFromServer = isFromServer;
    }

    //判断是否已在线
    public boolean isOnline() {
        // Both conditions are needed: mqtt must be online and status must be NORMAL or PARKING.
        // STANDBY with mqtt online is not online here, but it is the case isSupportWakenByBox
        // accepts.
        return mqtt==MQTT_ONLINE && (status==STATUS_NORMAL||status==STATUS_PARKING);
    }

    //判断是否正在移动
    public boolean isMoving() {
        return status==STATUS_NORMAL;
    }
    public boolean isSupportWakenByBox() {
        return status==STATUS_STANDBY && mqtt==MQTT_ONLINE;
    }

    //非谷歌地图时转换为百度坐标
    private VLatLng getTransLatLng(VLatLng coord){
        // A gpsType of 1 marks a point already in Baidu form, so it is returned unchanged.
        // Converted points are built with type 1, so repeated calls never convert a point twice.
        if(!GlobalConfig.IS_GOOGLE_MAP && coord.gpsType != 1) {
            LatLng bdCord = coord.getBaidu();
            return new VLatLng(bdCord.latitude, bdCord.longitude, 1);
        }
        return coord;
    }

    //获取当前定位
    public VLatLng getCurrLatlng() {
        if(lastLatlng!=null && lastLatlng.isValid()) {
            // The converted point is stored back, so later direct reads of lastLatlng also see the
            // Baidu form.
            lastLatlng = getTransLatLng(lastLatlng);
            return lastLatlng;
        }
        if(imageLatlng!=null && imageLatlng.isValid()) {
            imageLatlng = getTransLatLng(imageLatlng);
            return imageLatlng;
        }
        return null;
    }

    //返回停车定位
    public VLatLng getParkLatlng() {
        // Uses the same two points as getCurrLatlng in the reverse order of preference: the
        // parking point first, then the last point.
        if(imageLatlng!=null && imageLatlng.isValid()) {
            imageLatlng = getTransLatLng(imageLatlng);
            return imageLatlng;
        }
        if(lastLatlng!=null && lastLatlng.isValid()) {
            lastLatlng = getTransLatLng(lastLatlng);
            return lastLatlng;
        }
        return null;
    }

    public boolean isBindedUnknown(){
        // Binding is unknown exactly when the status was not built from server data; the
        // no-argument constructor assumes server data.
        return !isFromServer;
    }

    public boolean isBindedNone() {
        return !isBindedUnknown() && StringUtils.isEmpty(bindUsername);
    }

    public boolean isBindedMyself() {
        if(StringUtils.isEmpty(bindUsername)) {
            return false;
        }
        // The bound name is compared with the login name of the current user from AppLib; with
        // nobody logged in, the result is false.
        User curr=AppLib.getInstance().userMgr.getUser();
        if(curr==null) {
            return false;
        }
        return bindUsername.equals(curr.loginName);
    }

    public boolean isBindedOther() {
        // Counts as bound to another user only when the binding is known, bindUsername is set, and
        // it does not match the current user. With nobody logged in, any set bindUsername counts
        // as another user.
        if(isBindedNone() || isBindedMyself() || isBindedUnknown()) {
            return false;
        }
        return true;
    }

    public boolean isSuportWaken(){
        return isSuportSmsWaken || isSuportMqttWaken;
    }

    @Override
    public String toString() {
        return "DevnetStatus{" +
                "status=" + status +
                ", mqtt=" + mqtt +
                ", lastLatlng=" + lastLatlng +
                ", imageLatlng=" + imageLatlng +
                ", imagePath='" + imagePath + '\'' +
                ", imageTime=" + imageTime +
                ", bindUsername='" + bindUsername + '\'' +
                ", bindNickname='" + bindNickname + '\'' +
                '}';
    }
}
