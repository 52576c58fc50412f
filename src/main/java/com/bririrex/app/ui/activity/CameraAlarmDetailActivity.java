/*
 * Shows one camera alarm message: its picture, the vehicle's position on a map and its address,
 * all rebuilt from the UserMsg passed in the intent. initP parses the message detail into a JSON
 * object that serves as shared state. Later steps read that object and write results back into it:
 * the thumbnail path, the original-image path and the resolved addresses. updateMsg then saves it
 * to the message store so the next visit can reuse those results. onResume redraws the address and
 * picture every time. Pictures come from a parking-alarm file fetched from the device, a remote
 * thumbnail, or a full-quality image the user asks for by a remote download command.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.mqttlib.MqttResponse;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.bz.push2.service.UserMsgService;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.dialog.CaptureProgressDialog;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as the click listener for the download text, the position button and the picture.
 * msgArrival receives the device-manager message that initP registers for.
 */
public class CameraAlarmDetailActivity extends AbsActionbarActivity implements View.OnClickListener {

    private static final String TAG                               = "CameraAlarmDetailActivity";

    private                VNetworkImageView thumbImageIv;         //缩略图
    private                ImageView quaImgIcon;                  //是否已下载原图的标记图标
    private                VMapView  mapView;                      //map容器
    private                ImageView modeBtn;                      // 位置模式切换按钮
    private                TextView  downloadQuailtIv;             //下载原图的TextView
    private                BaiduMap  bdMap;
    private                VLatLng   locationLat;                  //车辆所处位置
    private                TextView  addressIv;                    //详细地址
    private                TextView  nearAddressIv;                //车辆当前地址附近
    private                WaitingDialog waitingDialog;

    /**
     * Message code that downThumbImg posts to downFinishHandler when a thumbnail file has been
     * saved to disk.
     */
    public static final int DOWN_FINISH = 5;
    /**
     * Guards startRemoteDownloadPic so repeated taps do not send a second remote download request
     * while one is pending.
     */
    private boolean  isDownloading          = false;
    private UserMsg  userMsg;
    /**
     * Parsed from userMsg's detail string. The keys isDownQuaImg, quaImgLocalUrl,
     * custom_thumbLocalUrl, custom_address and custom_addrNeBy are written into it here and saved
     * back through updateMsg.
     */
    private JSONObject alarmObj;
    private boolean  isDownQuaImg;
    private Uri      quaImgLocalUrl;

    private boolean isLocalParkingAlarm = false;    //是否为停车监控本地告警消息
    private String  picLocalPath;
    private String  picName;
    private AbsMapAdapter absMapAdapter;

    /**
     * Receives DOWN_FINISH from the download worker thread and hands the saved path to
     * onDownFinish, so the view and the stored message are updated from the handler's thread
     * rather than the worker.
     */
    protected WeakHandler<CameraAlarmDetailActivity> downFinishHandler = new WeakHandler<CameraAlarmDetailActivity>(this){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DOWN_FINISH:
                    String localUrl = (String) msg.obj;
                    onDownFinish(localUrl);
                    break;
                default:
                    break;
            }
        }
    };

    /** 创建对话框  */
    private void createDownDlgCapture(final String ulrStr) {
        VLog.d(TAG, "createDownDlgCapture():");
        CaptureProgressDialog dlg = new CaptureProgressDialog(this);
        dlg.setCloseVisible(false);
        dlg.setMax(100);
        String text = getString(R.string.dialog_operate_file_download);
        dlg.setProgressDes(MessageFormat.format(getString(R.string.dialog_operate_file_des), text));
        // Runs once the original image is on disk. It hides the download text, shows a square
        // thumbnail of the file, and records the path both in the fields and in alarmObj, then
        // saves it so initP can restore the state next time.
        dlg.setOnFileDownloadedListener(new CaptureProgressDialog.OnFileDownloadedListener() {
            @Override
            public void onDownloaded(String localyUrl) {
                downloadQuailtIv.setVisibility(View.GONE);
                thumbImageIv.setImageBitmap(ImgUtils.getImageThumbnail(localyUrl, getResources().getDimensionPixelSize(R.dimen.capture_thumb_width), getResources().getDimensionPixelSize(R.dimen.capture_thumb_width)));
                quaImgIcon.setVisibility(View.VISIBLE);
                isDownQuaImg = true;
                quaImgLocalUrl = Uri.parse(localyUrl);
                try {
                    alarmObj.put("isDownQuaImg",1);
                    alarmObj.put("quaImgLocalUrl",localyUrl);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                VLog.d(TAG,alarmObj.toString());
                updateMsg();
            }
        });
        // Returns before starting the download when the activity is hidden or finishing, so no
        // dialog is shown on a window that is going away.
        if (!this.isActivityShow() || this.isFinishing()) {
            isDownloading = false;
            return;
        }

        // 先查找标注为相应bssid的设备，没有的话，则认为是属于APP全局的（指向other/目录）
        String bssid = alarmObj.optString("bssid");
        Device dev = AppLib.getInstance().devMgr.getDevByBSSID(bssid);
        String otherImgdir=StorageMgr.getExtImageDir();
        VLog.v(TAG,"downed bssid = "+bssid+", dev = "+dev+", OTHER = "+otherImgdir+"other");
        String pathDir;
        if (dev != null) {
            pathDir = StorageMgr.getTrunkPathByBssid(bssid);
        } else {
            pathDir = otherImgdir+"other/";
        }
        // The file name uses the current time, not the alarm's crash time, formatted as a 14-digit
        // yyyyMMddHHmmss stamp, for example A_ followed by the stamp and .jpg inside the chosen
        // directory.
        String picPath = pathDir + "A_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        dlg.startDownload(ulrStr, picPath, false, dev);

        // Clears the guard as soon as the dialog has taken over the download, so a later tap can
        // request the image again.
        isDownloading = false;
    }


    /**
     * 下载远程抓拍图片的缩略图（并非高清的）
     */
    private void downThumbImg() {
        // The network image view starts showing the remote thumbnail at once. In parallel, the
        // same URL is saved to a local file so later visits can load it without the network.
        String url = alarmObj.optString("frontThumbUrl");
        thumbImageIv.setImageUrl(RemoteUtils.getImgDownUrls(url));
        String bssid = alarmObj.optString("bssid");
        long crashTime = alarmObj.optLong("crashTime");
        // optLong returns 0 when crashTime is missing, so the name then falls back to the stamp of
        // the epoch. The path is the device trunk directory plus
        // camAlarmThumb/A_<stamp>_thumb.jpg.
        String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(crashTime));
        String thumbPath = StorageMgr.getTrunkPathByBssid(bssid) + "camAlarmThumb/A_" + name + "_thumb.jpg" ;
        VThreadPool.start(new VRunnable("live_map_init_thread") {
            @Override
            public void vrun() {
                AppLib.getInstance().vodService.startDownRemotePic(alarmObj.optString("frontThumbUrl"), thumbPath, new DownloadProgressListener() {
                    @Override
                    public void onStart(long offerSize) {
                    }

                    @Override
                    public void onDownError(TransportException e) {
                    }

                    @Override
                    public boolean isInterrupt() {
                        return false;
                    }

                    @Override
                    public void onDownloadSize(long downloadCount) {
                    }

                    // Only the finish callback does anything: it posts the saved path as a
                    // DOWN_FINISH message. Errors and stops are ignored, so the view keeps the
                    // network image it already has.
                    @Override
                    public void onFinish(String path) {
                        Message msg = Message.obtain();
                        msg.what = DOWN_FINISH;
                        msg.obj = path;
                        downFinishHandler.sendMessage(msg);
                    }

                    @Override
                    public void onStopped(String path) {

                    }
                });
            }
        });
    }

    /**
     * Asks the device, through devnetMgr, to provide the alarm's front picture, then passes the
     * returned URL on to showDownloadCapture. doPre shows the waiting dialog, doBackground sends
     * the request, and doPost handles the reply.
     */
    private void startRemoteDownloadPic(){
        if(isDownloading){
            return;
        }
        isDownloading = true;
        new VTask<Object , MqttResponse>() {
            @Override
            protected MqttResponse doBackground(Object param) {
                String picName = alarmObj.optString("frontFileName");
                MqttResponse response = AppLib.getInstance().devnetMgr.remoteDownFile(userMsg.getUuid(), picName);
                return response;
            }

            @Override
            protected void doPost(MqttResponse response) {
                if(waitingDialog!=null){
                    waitingDialog.dismiss();
                }
                // A failed reply re-enables the download and tells the user the original image
                // could not be fetched.
                if (!response.isSuccess()) {
                    isDownloading = false;
                    VToast.makeLong(R.string.camera_alarm_qualit_img_down_failed);
                    return;
                }
                JSONObject jsonObject=response.msg;

                // simStatus is checked before url, so a reply carrying both is treated as a SIM
                // status reply and no download starts.
                if (!jsonObject.isNull("simStatus")) {
                    String status = jsonObject.optString("simStatus");
                    if ("HALF_DEACTIVATED_NAME".equals(status)) {
                        isDownloading = false;
                        VToast.makeLong(R.string.sim_first_activate_no_flow_tip);
                    } else {
                        isDownloading = false;
                        VToast.makeLong(R.string.camera_alarm_qualit_img_down_failed);
                    }
                } else if (!jsonObject.isNull("url")) {
                    String url = jsonObject.optString("url");

                    if (StringUtils.isEmpty(url)) {
                        isDownloading = false;
                        VLog.v(TAG, "StringUtils.isEmpty(url)");
                        return;
                    }
                    // From here the URL goes through showDownloadCapture to createDownDlgCapture,
                    // which downloads the file with a progress dialog.
                    showDownloadCapture(url);
                } else {
                    isDownloading = false;
                    VToast.makeLong(R.string.camera_alarm_qualit_img_down_failed);
                }

            }

            @Override
            protected void doPre() {
                if(waitingDialog==null){
                    waitingDialog = WaitingDialog.createGeneralDialog(CameraAlarmDetailActivity.this, getString(R.string.comm_waiting));
                }
                waitingDialog.show(15);
            }
        };
    }


    /**
     * 底部信息
     */
    private void initData() {
        // Reverse geocoding runs only when either cached address is missing. On success both texts
        // are stored in alarmObj and saved, so the next onResume takes the else branch and makes
        // no lookup.
        if(alarmObj.isNull("custom_address") || alarmObj.isNull("custom_addrNeBy")){
            new VTask<Object , VLocationInfo>() {

                @Override
                protected VLocationInfo doBackground(Object param) {
                    return GpsUtils.transLocation(locationLat);
                }
                @Override
                protected void doPost(VLocationInfo res) {
                    if(res != null){
                        addressIv.setText(getString(R.string.camera_alarm_location_tip)+res.getAddress());
                        String tip = getResources().getString(R.string.vod_remote_device_addr);
                        try {
                            alarmObj.put("custom_address",res.getAddress());
                            // Only the first nearby place name is shown. When poiname is null, the
                            // tip is filled with an empty name instead.
                            if (res.poiname != null && !res.poiname.isEmpty() && res.poiname.get(0)!=null) {
                                nearAddressIv.setText(String.format(tip,res.poiname.get(0)));
                                alarmObj.put("custom_addrNeBy",String.format(tip,res.poiname.get(0)));
                            } else {
                                nearAddressIv.setText(String.format(tip,""));
                                alarmObj.put("custom_addrNeBy",String.format(tip,""));
                            }
                            updateMsg();
                        } catch (Exception e){
                            VLog.e(TAG,e);
                        }
                    }else{
                        addressIv.setText(getString(R.string.camera_alarm_location_not_found));
                    }
                }
            };
        }else{
            addressIv.setText(alarmObj.optString("custom_address"));
            nearAddressIv.setText(alarmObj.optString("custom_addrNeBy"));
        }
        // The picture is refreshed on every pass, whichever address branch ran.
        refeshLocalParkingAlarm();
    }

    /**
     * Chooses a picture source in this order. The first is the downloaded original. The second is
     * the cached thumbnail file. The last is a fresh remote thumbnail download.
     */
    private void initImg() {
        if(isDownQuaImg){
            thumbImageIv.setImageBitmap(ImgUtils.getImageThumbnail(quaImgLocalUrl.toString(), getResources().getDimensionPixelSize(R.dimen.capture_thumb_width), getResources().getDimensionPixelSize(R.dimen.capture_thumb_width)));
            downloadQuailtIv.setVisibility(View.GONE);
            quaImgIcon.setVisibility(View.VISIBLE);
        }else{
            if(!alarmObj.isNull("custom_thumbLocalUrl")){
                String localUrl = alarmObj.optString("custom_thumbLocalUrl");
                Bitmap bmp = ImgUtils.getImageFromLocal(localUrl);
                // The cached thumbnail file can no longer be read, so the stale key is removed and
                // saved before downloading again. The next visit then will not try the dead path.
                if(bmp == null){
                    alarmObj.remove("custom_thumbLocalUrl");
                    updateMsg();
                    downThumbImg();
                }else{
                    thumbImageIv.setImageBitmap(bmp);
                }

            }else{
                downThumbImg();
            }
            // Without an original on disk, the download text is offered and the
            // downloaded-original mark is hidden.
            downloadQuailtIv.setVisibility(View.VISIBLE);
            quaImgIcon.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        downloadQuailtIv.setOnClickListener(this);
        modeBtn.setOnClickListener(this);
        thumbImageIv.setOnClickListener(this);
    }

    private void initMap() {
        // Map setup waits for the adapter's ready callback. The vehicle is marked and the map
        // animated to zoom level 15 only when the parsed position is valid.
        absMapAdapter.initData(()->{
            absMapAdapter.showScaleControl(false);
            absMapAdapter.showZoomControls(false);
            absMapAdapter.setMyLocationEnabled(true);
            absMapAdapter.setMyLocationButtonEnabled(false);
            if (locationLat.isValid()) {
                absMapAdapter.setMyLocationData(10, locationLat, 0);
                absMapAdapter.animateMapStatus(locationLat, 15, 1);
            }
        });
    }

    /**
     * 初始化传递过来的参数
     */
    private void initP() {
        Bundle bundle = this.getIntent().getExtras();
        userMsg = (UserMsg) bundle.getSerializable("extra_UserMsg");
        try {
            // A detail string that is not valid JSON is only logged, which leaves alarmObj unset
            // for the code that follows.
            alarmObj = new JSONObject(userMsg.getDetail());
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        // A message that carries a picture name is treated as a local parking alarm. Its picture
        // comes from the device cache, and the original-image flags are not read.
        if(userMsg.getPicName() != null){
            isLocalParkingAlarm =true;
            picName = userMsg.getPicName();
        }else{
            // optInt gives 0 for a missing key, so older messages start as not downloaded. A
            // recorded path whose file has since been deleted also resets the flag, so the picture
            // falls back to the thumbnail.
            isDownQuaImg  = alarmObj.optInt("isDownQuaImg") == 1;
            if(isDownQuaImg){
                quaImgLocalUrl = Uri.parse(alarmObj.optString("quaImgLocalUrl"));
                if(quaImgLocalUrl == null || !new File(quaImgLocalUrl.toString()).exists()){
                    isDownQuaImg = false;
                }
            }
        }

        // Latitude and longitude are read as doubles and passed through PositionUtil.format as
        // strings. The two results become the map position used by initMap and initData.
        double[] bdLocation = PositionUtil.format(new String[]{String.valueOf(alarmObj.optDouble("latitude")), String.valueOf(alarmObj.optDouble("longitude"))}, new double[2]);
        locationLat = new VLatLng(bdLocation[0],bdLocation[1],0);
        // 停车告警图片下载完成的消息
        AppLib.getInstance().devMgr.register(917510,this);
    }

    private void initView() {
        thumbImageIv = (VNetworkImageView) findViewById(R.id.remote_picture_iv);
        downloadQuailtIv = (TextView) findViewById(R.id.remote_download_picture_tv);
        addressIv = (TextView) findViewById(R.id.remote_detail_address_tv);
        nearAddressIv = (TextView) findViewById(R.id.remote_nearby_address_tv);
        mapView = (VMapView) findViewById(R.id.map_view_lay);
        absMapAdapter = mapView.getAdapter();
        modeBtn = (ImageView) findViewById(R.id.remote_location_mode_btn);
        quaImgIcon = (ImageView) findViewById(R.id.qualitImgIcon);
    }

    /** 缩略图下载完成操作 **/
    private void onDownFinish(String localUrl){
        VLog.d(TAG,"onDownFinish localUrl:"+localUrl);
        try {
            alarmObj.put("custom_thumbLocalUrl",localUrl);
        } catch (Exception e) {
            VLog.e(TAG,e);
        }
        updateMsg();
        thumbImageIv.setImageBitmap(ImgUtils.getImageFromLocal(localUrl));
    }

    /**
     * Serializes the whole alarmObj back into the message detail and updates the stored message.
     * Every cached result reaches storage only through this method.
     */
    private void updateMsg(){
        //将缩略图存现有的告警数据中
        userMsg.setDetail(alarmObj.toString());
        UserMsgService.getInstance().userMsgDao.update(userMsg);
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        switch(what){
            case 917510:
                // The device-manager callback may arrive off the main thread, so the picture
                // refresh is posted to the UI thread. Returning false leaves the message
                // unconsumed.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        refeshLocalParkingAlarm();
                    }
                });
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        String picPath;
        switch (v.getId()) {
            case R.id.remote_download_picture_tv:
                // The remote request needs internet access. If the check before connecting already
                // passes, the download starts at once. Otherwise a waiting dialog is shown for 5 *
                // 1000 during the network switch, and onConnectResult starts the download only if
                // the switch succeeded.
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {

                    @Override
                    public void onException(int exceptionTye) {
                    }

                    @Override
                    public boolean onPreConn(boolean preCon, boolean isVideoRecord) {
                        if(preCon){
                            startRemoteDownloadPic();
                        }else{
                            VDialog.dismissAll();
                            WaitingDialog.createGeneralDialog(CameraAlarmDetailActivity.this, getString(R.string.comm_con_wait_internet_switch)).show(5 * 1000);
                        }

                        return preCon;
                    }

                    @Override
                    public void onConnectResult(boolean switchFlag, boolean isVideoRecord) {
                        VDialog.dismissAll();
                        if (!switchFlag) {
                            VToast.makeShort(R.string.comm_msg_net_connected_fail);
                        } else {
                            startRemoteDownloadPic();
                        }
                    }

                    @Override
                    public boolean onConnecting() {
                        return false;
                    }
                });
                break;
            case R.id.remote_picture_iv:
                // Only a parking-alarm file or a downloaded original is opened in the viewer. A
                // missing file returns early, and a plain remote thumbnail leaves picPath empty,
                // so a tap does nothing.
                picPath = "";

                if(isLocalParkingAlarm){
                    File file = new File(picLocalPath);
                    if(file.exists()){
                        picPath = picLocalPath;
                    }else{
                        return;
                    }
                }else if(isDownQuaImg){
                    File file = new File(quaImgLocalUrl.toString());
                    if(file.exists()){
                        picPath = quaImgLocalUrl.toString();
                    }else{
                        return;
                    }
                }
                if (!StringUtils.isEmpty(picPath)) {
                    intent = new Intent(this, ImageAndVideoActivity.class);
                    intent.putExtra("key_download_images", new String[] {picPath});
                    intent.putExtra("key_is_from_alarm", true);
                    startActivity(intent);
                }
                break;
            case R.id.remote_location_mode_btn:
                if(bdMap !=null && locationLat.isValid()){
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(locationLat.getBaidu(), 17);
                    bdMap.setMapStatus(u);
                } else if (absMapAdapter != null && locationLat.isValid()) {
                    absMapAdapter.animateMapStatus(locationLat, 17, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_alarm_detail_layout);
        getSupportActionBar().setTitle(getString(R.string.camera_alarm_msg_theme));
        // initP must run first because initMap uses the position it parses. initView must come
        // before initMap because it obtains the map adapter.
        initP();
        initView();
        initMap();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Map teardown is wrapped so that an exception there does not skip super.onDestroy, the
        // handler teardown or the devMgr unregistration.
        try {
            if (absMapAdapter != null) {
                absMapAdapter.setMyLocationEnabled(false);
                absMapAdapter.onDestroy();
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        super.onDestroy();
        downFinishHandler.destroy();
        AppLib.getInstance().devMgr.unRegister(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (absMapAdapter != null) {
            absMapAdapter.onLowMemory();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (absMapAdapter != null) {
            absMapAdapter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Address and picture are rebuilt on each resume. This also picks up a parking-alarm
        // picture that arrived while the activity was in the background.
        initData();
        updateActionBarBg();
        if (absMapAdapter != null) {
            absMapAdapter.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (absMapAdapter != null) {
            absMapAdapter.onSaveInstanceState(outState);
        }
    }

    /**
     * Also called from msgArrival when the device reports a parking-alarm picture. Its first call
     * therefore comes from onResume, after initP has set picName and isLocalParkingAlarm.
     */
    private void refeshLocalParkingAlarm() {
        //判断若是停车产生的告警消息，则图片需要下载
        if(isLocalParkingAlarm){
            // The picture is expected under CACHE_PATH_TEMP/parkingalarm/ with the name taken from
            // the message. It is drawn through Glide as a square of capture_thumb_width on each
            // side, with disk caching off so a newly fetched file is read again.
            picLocalPath= StorageMgr.CACHE_PATH_TEMP + "/parkingalarm/" + picName;
            File file = new File(picLocalPath);
            if(file.exists()){
                int w=getResources().getDimensionPixelSize(R.dimen.capture_thumb_width);
                int h=getResources().getDimensionPixelSize(R.dimen.capture_thumb_width);
                Glide.with(this).load(file.getPath()).asBitmap().placeholder(R.drawable.ic_comm_empty).override(w,h).diskCacheStrategy(DiskCacheStrategy.NONE).into(thumbImageIv);
            }else {
                thumbImageIv.setImageResource(R.drawable.ic_comm_empty);
                //根据bssid,查找设备
                String bssid = alarmObj.optString("bssid");
                Device dev = AppLib.getInstance().devMgr.getDevByBSSID(bssid);
                // The download is only requested while the phone is on that camera's Wi-Fi. When
                // it completes, the registered message triggers this method again, and the
                // existing file is then shown.
                if (dev != null && netMgr.isCameraWifiConnected(dev)) {
                    AppLib.getInstance().devMgr.downParkingEventPic(dev, picName);
                }
            }
            downloadQuailtIv.setVisibility(View.GONE);
            quaImgIcon.setVisibility(View.VISIBLE);
        }else{
            // A remote alarm without a front thumbnail URL has no picture to show, so the image
            // and both download controls are cleared.
            if(StringUtils.isEmpty(alarmObj.optString("frontThumbUrl"))){
                thumbImageIv.setImageBitmap(null);
                downloadQuailtIv.setVisibility(View.GONE);
                quaImgIcon.setVisibility(View.GONE);
            }else{
                initImg();
            }
        }
    }

    private void updateActionBarBg(){
        ResourceService resService = AppLib.getInstance().resMgr;
        // The custom action bar is applied only when resource directory 1 exists, a drawable is
        // loaded and the app runs in DDPai mode. The status bar falls back to the theme color when
        // no resource color is set.
        if(!resService.isResDirExist(resService.getResDir(1))){
            return;
        }
        if(resService.mActionBarDrawable!=null&& GlobalConfig.appMode==GlobalConfig.APP_MODE.DDPai){
            getSupportActionBar().setBackgroundDrawable(resService.mActionBarDrawable);

            if(resService.mResColor!=null &&!TextUtils.isEmpty(resService.mResColor)){
                StatusBarCompat.setStatusBarColor(this, resService.getColor(resService.mResColor));
            }else{
                StatusBarCompat.setStatusBarColor(this,this.getResources().getColor(R.color.comm_theme_color));
            }
        }
    }

    /** 下载抓拍图片  */
    protected void showDownloadCapture(final String url) {
        VLog.d(TAG, "showDownloadCapture url :"+url);
        // An empty URL is only logged. No dialog or download starts.
        if (StringUtils.isEmpty(url)) {
            VLog.v(TAG, "showDownloadCapture showDownloadCapture");
        } else {
           createDownDlgCapture(url);
        }
    }
}
