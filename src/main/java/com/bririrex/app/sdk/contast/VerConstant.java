/*
 * Maps the camera model string that a connected Device reports onto feature decisions: which
 * capabilities, preview modes, download strategies and Wi-Fi naming rules apply to it. Most checks
 * first normalize the model through modeMatchMethod, which strips an overseas suffix and folds
 * variants onto a known series name, then look the result up in one of the static model arrays or
 * ask FunctionUtils about a named function flag. Other checks compare the raw model, so one device
 * can match one list and miss another. The Wi-Fi helpers strip and restore the SSID head
 * configured for GlobalConfig.appMode and record it on the Device, and two shared timestamps
 * throttle codec and image-quality switches.
 */
package com.bririrex.app.sdk.contast;

import android.text.TextUtils;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.function.FunctionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 不同设备的常量
 */
public class VerConstant {
    /**
     * Model strings compared against Device.model, either raw or after modeMatchMethod. Several
     * pairs hold the same value (M5, M6, M6Plus, Mini2, Mini3 and X2Pro with their _series twins),
     * so either constant matches the same device.
     */
    public static final String CAM_MODEL_9_EAGLES_A1P = "9Eagles_tianyu100Pro";
    public static final String CAM_MODEL_C100 = "DDPai C100";
    public static final String CAM_MODEL_DDPAI_A2_Overseas = "DDPai A2_Overseas";
    public static final String CAM_MODEL_DDPAI_A2_Pro = "DDPai A2Pro";
    public static final String CAM_MODEL_DDPAI_A2_V3 = "DDPai A2_V3";
    public static final String CAM_MODEL_DDPAI_A2_V3_Wuling = "DDPai A2_V3_wuling";
    public static final String CAM_MODEL_DDPAI_A2_series = "DDPai A2";
    public static final String CAM_MODEL_DDPAI_BAOJUN = "DDPai_BAOJUN";
    public static final String CAM_MODEL_DDPAI_DVR_D500 = "DDPai DVR_D500";
    public static final String CAM_MODEL_DDPAI_DVR_D500_SINGLE = "DDPai DVR_D500_single";
    public static final String CAM_MODEL_DDPAI_DVR_D600 = "DDPai DVR_D600_K7";
    public static final String CAM_MODEL_DDPAI_DVR_D600_DUAL = "DDPai DVR_D600_K7Pro_Dual";
    public static final String CAM_MODEL_DDPAI_DX3_series = "DDPai mix3";
    public static final String CAM_MODEL_DDPAI_E3 = "DDPai E3";
    public static final String CAM_MODEL_DDPAI_E3_series = "DDPai mola_E3";
    public static final String CAM_MODEL_DDPAI_E5 = "DDPai E5";
    public static final String CAM_MODEL_DDPAI_E5_series = "DDPai mola_E5";
    public static final String CAM_MODEL_DDPAI_M5 = "DDPai M5";
    public static final String CAM_MODEL_DDPAI_M5_series = "DDPai M5";
    public static final String CAM_MODEL_DDPAI_M6 = "DDPai M6";
    public static final String CAM_MODEL_DDPAI_M6C = "DDPai M6C";
    public static final String CAM_MODEL_DDPAI_M6PLUS = "DDPai M6Plus";
    public static final String CAM_MODEL_DDPAI_M6PLUS_series = "DDPai M6Plus";
    public static final String CAM_MODEL_DDPAI_M6_series = "DDPai M6";
    public static final String CAM_MODEL_DDPAI_MINI = "DDPai Mini";
    public static final String CAM_MODEL_DDPAI_MINI2 = "DDPai Mini2";
    public static final String CAM_MODEL_DDPAI_MINI2_V2 = "DDPai Mini2S_V2";
    public static final String CAM_MODEL_DDPAI_MINI2_V3 = "DDPai Mini2S_V3";
    public static final String CAM_MODEL_DDPAI_MINI2_series = "DDPai Mini2";
    public static final String CAM_MODEL_DDPAI_MINI3 = "DDPai Mini3";
    public static final String CAM_MODEL_DDPAI_MINI3_PRO = "DDPai Mini3Pro";
    public static final String CAM_MODEL_DDPAI_MINI3_PRO_V2 = "DDPai Mini3Pro_V2";
    public static final String CAM_MODEL_DDPAI_MINI3_PRO_V4 = "DDPai Mini3Pro_V4";
    public static final String CAM_MODEL_DDPAI_MINI3_PRO_V5 = "DDPai Mini3Pro_V5";
    public static final String CAM_MODEL_DDPAI_MINI3_ULTRA = "DDPai MINI3Ultra";
    public static final String CAM_MODEL_DDPAI_MINI3_V2 = "DDPai Mini3_V2";
    public static final String CAM_MODEL_DDPAI_MINI3_series = "DDPai Mini3";
    public static final String CAM_MODEL_DDPAI_MINI5_V2 = "DDPai Mini5_V2";
    public static final String CAM_MODEL_DDPAI_MINI5_V2_DDR = "DDPai Mini5_V2_DDR";
    public static final String CAM_MODEL_DDPAI_MINI5_V2_DDR_TRC = "DDPai Mini5_V2_DDR_TRC";
    public static final String CAM_MODEL_DDPAI_MINI5_series = "DDPai Mini5";
    public static final String CAM_MODEL_DDPAI_MINIONE_A6 = "DDPai miniONE_A6";
    public static final String CAM_MODEL_DDPAI_MINIONE_BAOJUN = "DDPai miniONE_BAOJUN";
    public static final String CAM_MODEL_DDPAI_MINIONE_CHERY = "DDPai Chery";
    public static final String CAM_MODEL_DDPAI_MINIONE_series = "DDPai miniONE";
    public static final String CAM_MODEL_DDPAI_MINISE = "DDPai MiniSE";
    public static final String CAM_MODEL_DDPAI_MINISE2 = "DDPai MiniSE2";
    public static final String CAM_MODEL_DDPAI_MINISE_series = "DDPai MiniSE";
    public static final String CAM_MODEL_DDPAI_MINI_series = "DDPai Mini";
    public static final String CAM_MODEL_DDPAI_MOLA_N1_series = "DDPai_mola N1";
    public static final String CAM_MODEL_DDPAI_MOLA_Z5_series = "DDPai_mola Z5";
    public static final String CAM_MODEL_DDPAI_N3 = "DDPai mola_N3";
    public static final String CAM_MODEL_DDPAI_Q3_series = "DDPai Q3";
    public static final String CAM_MODEL_DDPAI_Q5 = "DDPai Q5";
    public static final String CAM_MODEL_DDPAI_Q5_series = "DDPai mola_Q5";
    public static final String CAM_MODEL_DDPAI_S1000_series = "DDPai S1000";
    public static final String CAM_MODEL_DDPAI_S601 = "DDPai S601";
    @Deprecated
    public static final String CAM_MODEL_DDPAI_S800_series = "DDPai S800";
    public static final String CAM_MODEL_DDPAI_S801_seriees = "DDPai S801";
    public static final String CAM_MODEL_DDPAI_T1 = "DDPai T1";
    public static final String CAM_MODEL_DDPAI_X0 = "DDPai X0";
    public static final String CAM_MODEL_DDPAI_X0_Pro = "DDPai X0Pro";
    public static final String CAM_MODEL_DDPAI_X2 = "DDPai X2";
    public static final String CAM_MODEL_DDPAI_X2P = "DDPai X2Pro";
    public static final String CAM_MODEL_DDPAI_X2P_LITE = "DDPai X2Pro_lite";
    public static final String CAM_MODEL_DDPAI_X2P_OVERSEAS = "DDPai X2Pro_Overseas";
    public static final String CAM_MODEL_DDPAI_X2P_series = "DDPai X2Pro";
    public static final String CAM_MODEL_DDPAI_X2S = "DDPai X2S";
    public static final String CAM_MODEL_DDPAI_X2SP_V2__series = "DDPai X2SPro_V2";
    public static final String CAM_MODEL_DDPAI_X2S_V2 = "DDPai X2S_V2";
    public static final String CAM_MODEL_DDPAI_X2S_V2_3881 = "DDPai X2S_V2_3881";
    public static final String CAM_MODEL_DDPAI_X2_series = "DDPai X2";
    public static final String CAM_MODEL_DDPAI_X3P_Overseas = "DDPai X3 Pro_Overseas";
    public static final String CAM_MODEL_DDPAI_X3P_series = "DDPai X3 Pro";
    public static final String CAM_MODEL_DDPAI_X5 = "DDPai X720";
    public static final String CAM_MODEL_DDPAI_X5Race = "DDPai X5Race";
    /**
     * Private and referenced only from ALL_CAM_series, so it affects results only through
     * normalization in modeMatchMethod.
     */
    private static final String CAM_MODEL_DDPai_D230 = "DDPai DVR_D230_ViVi";
    public static final String CAM_MODEL_DDPai_DVR_D400_VIVI = "DDPai DVR_D400_ViVi";
    public static final String CAM_MODEL_DDPai_DVR_VIVI = "DDPai DVR_ViVi";
    public static final String CAM_MODEL_E3V2 = "DDPai mola_E3V2";
    public static final String CAM_MODEL_EROAD = "Eroad M5";
    public static final String CAM_MODEL_FQ01 = "FQ01";
    public static final String CAM_MODEL_MINIV4 = "DDPai MiniV4";
    public static final String CAM_MODEL_MINIV5 = "DDPai Mini_V5";
    public static final String CAM_MODEL_MOLA_E3V2LH = "DDPai mola_E3V2LH";
    public static final String CAM_MODEL_N3PV3 = "DDPai N3Pro_V3";
    public static final String CAM_MODEL_N3V2 = "DDPai mola_N3_V2";
    public static final String CAM_MODEL_N3V3 = "DDPai mola N3_V3";
    public static final String CAM_MODEL_PHILIPS_CVR100 = "CVR-100";
    public static final String CAM_MODEL_Q2S = "DDPai Q2S";
    public static final String CAM_MODEL_Q2V2 = "DDPai Q2V2";
    public static final String CAM_MODEL_Q2V2_1 = "DDPai Q2V2_1";
    public static final String CAM_MODEL_Q2V4 = "DDPai Q2V4";
    public static final String CAM_MODEL_Q2_V6 = "DDPai Q2_V6";
    public static final String CAM_MODEL_Q2_V61 = "DDPai Q2_V61";
    public static final String CAM_MODEL_ROADEYES = "DDPai M6Plus_Overseas";
    public static final String CAM_MODEL_S5 = "DDPai S5";
    public static final String CAM_MODEL_S50 = "DDPAI S50";
    public static final String CAM_MODEL_S500 = "DDPai S500";
    public static final String CAM_MODEL_S500_Pro = "DDPAI S500Pro";
    public static final String CAM_MODEL_S50Pro = "DDPAI S50Pro";
    public static final String CAM_MODEL_S510 = "DDPai S510";
    public static final String CAM_MODEL_SW_COOPAI = "Skyworth Coopai";
    public static final String CAM_MODEL_VOLVO_M6 = "VOLVO M6Plus";
    public static final String CAM_MODEL_X5PRO = "DDPai X5Pro";
    public static final String CAM_MODEL_Z40 = "DDPai Z40";
    public static final String CAM_MODEL_Z40_300Pro = "DDPai Z40_300Pro";
    public static final String CAM_MODEL_Z40_OVERSEAS_DOUBLE = "DDPai Z40_Overseas_double";
    public static final String CAM_MODEL_Z50 = "DDPai Z50";
    public static final String CAM_MODEl_DDPAI_M6PLus_4G = "DDPai M6Plus_4G";
    //多线程下载需支持的最低版本
    public static final String CAM_MUTIL_DOWN = "v3.0.6.3";
    /**
     * isSupportPostCam treats any device whose ssid ends with this suffix as having a rear camera,
     * whatever its model.
     */
    public static final String REAR_CAM_FLAG = "_ddp_rear";

    /**
     * Compared against the raw model in isSuportOverlayPictrue, with no normalization, so each
     * regional or versioned variant must be listed on its own, as the overseas X2Pro entry is.
     */
    private static String[] SUPORT_OVERLAY_PICTRUE_LIST = new String [] {
            CAM_MODEL_DDPAI_X2P_series,
            CAM_MODEL_DDPAI_X2SP_V2__series,
            CAM_MODEL_DDPAI_Q3_series,
            CAM_MODEL_DDPAI_E5_series,
            CAM_MODEL_DDPAI_E3_series,
            CAM_MODEL_DDPAI_X2P_OVERSEAS,
            CAM_MODEL_DDPAI_T1,
            CAM_MODEL_DDPAI_S801_seriees,
            CAM_MODEL_Q2V2,
            CAM_MODEL_Q2V4,
            CAM_MODEL_Q2_V6,
            CAM_MODEL_Q2_V61,
            CAM_MODEL_Q2V2_1,
            CAM_MODEL_DDPAI_Q5_series,
            CAM_MODEL_DDPAI_Q5,
            CAM_MODEL_DDPAI_E5,
            CAM_MODEL_DDPAI_E3
    };
    /**
     * Raw-model exclusion lists for isSupportThumb and isSupportQuickTransport; a positive
     * FunctionUtils flag for the normalized model is checked first and overrides them.
     */
    public static String[] un_support_thumb = {CAM_MODEL_SW_COOPAI,CAM_MODEL_DDPAI_X5,CAM_MODEL_PHILIPS_CVR100,CAM_MODEL_EROAD};
    public static String[] un_support_quickTransport = {CAM_MODEL_SW_COOPAI,CAM_MODEL_DDPAI_X5,CAM_MODEL_PHILIPS_CVR100,CAM_MODEL_EROAD, CAM_MODEL_DDPAI_M5,CAM_MODEL_FQ01};
    /**
     * Matched against the normalized model. Entries such as CAM_MODEL_DDPAI_MINI3_PRO_V5 and the
     * A2_V3 models match only because ALL_CAM_special returns them unchanged; otherwise they would
     * fold to the Mini3 or A2 series prefix.
     */
    public static String[] support_git_tar_gz = {CAM_MODEL_DDPAI_MINI3, CAM_MODEL_DDPAI_S801_seriees};
    /**
     * CAM_MODEL_DDPAI_MINIONE_CHERY is neither in ALL_CAM_series nor prefixed by any entry there,
     * so modeMatchMethod returns it as is and an exact list entry is enough.
     */
    public static String[] support_format_reboot = {CAM_MODEL_DDPAI_MINI3, CAM_MODEL_DDPAI_MINIONE_series, CAM_MODEL_DDPAI_DX3_series, CAM_MODEL_DDPAI_S801_seriees, CAM_MODEL_DDPAI_MINIONE_CHERY, CAM_MODEL_DDPAI_A2_series, CAM_MODEL_DDPAI_X3P_series, CAM_MODEL_DDPAI_MINI5_series, CAM_MODEL_X5PRO, CAM_MODEL_DDPAI_X0, CAM_MODEL_DDPAI_MINI3_PRO_V5, CAM_MODEL_DDPAI_A2_V3, CAM_MODEL_DDPAI_A2_V3_Wuling, CAM_MODEL_DDPAI_X5Race};
    /**
     * supportLiveRtsp compares both the raw and the normalized model against this list, because
     * some entries change under normalization: CAM_MODEL_DDPAI_MINI5_V2 folds to the Mini5 series
     * value and CAM_MODEL_DDPAI_MINI5_V2_DDR_TRC folds to CAM_MODEL_DDPAI_MINI5_V2_DDR.
     */
    public static String[] support_live_rtsp = {CAM_MODEL_N3V2,CAM_MODEL_MINIV4, CAM_MODEL_Q2S,
            CAM_MODEL_MINIV5, CAM_MODEL_DDPAI_A2_V3, CAM_MODEL_DDPAI_A2_V3_Wuling, CAM_MODEL_DDPAI_MINI3_PRO_V5,
            CAM_MODEL_DDPAI_X0,CAM_MODEL_DDPAI_MINI5_V2, CAM_MODEL_DDPAI_MINI5_V2_DDR, CAM_MODEL_DDPAI_MINI5_V2_DDR_TRC, CAM_MODEL_DDPAI_S601,
            CAM_MODEL_9_EAGLES_A1P, CAM_MODEL_DDPAI_X5Race, CAM_MODEL_DDPAI_Q5, CAM_MODEL_DDPAI_E5,CAM_MODEL_DDPAI_E3};
    /**
     * Read by isSleepCgiSend against the normalized model; that result also makes
     * isDeviceNeedDownloadOneByOne return true.
     */
    public static String [] support_sleep_cgi = {CAM_MODEL_MINIV4,CAM_MODEL_MINIV5};
    private static String [] is_epboly = {CAM_MODEL_Q2S};
    /**
     * isSupportPreview compares these case-insensitively against the normalized model; any match
     * makes isDeviceNeedDownloadOneByOne return true.
     */
    private static String [] un_support_live = {CAM_MODEL_Q2S,CAM_MODEL_DDPAI_S601};//不支持预览的机型
    /**
     * Compared against the raw model only, so an overseas or suffixed variant of these models is
     * not excluded.
     */
    private static String []un_support_crop_photo = {CAM_MODEL_DDPAI_DVR_D500,CAM_MODEL_DDPAI_DVR_D500_SINGLE,CAM_MODEL_MINIV4,CAM_MODEL_MINIV5};//相册页面不支持裁剪照片的机型
    private static String [] support_measure_speed = {CAM_MODEL_X5PRO};//是否支持测速功能
    /**
     * isHiCarDevice rejects CAM_MODEL_S500_Pro before consulting this list.
     */
    private static String [] support_hi_car_device = {CAM_MODEL_S5,CAM_MODEL_S50, CAM_MODEL_S50Pro,CAM_MODEL_C100,CAM_MODEL_S500,CAM_MODEL_S510};//HiCar设备
    private static String [] support_camera_inner = {CAM_MODEL_S50, CAM_MODEL_S50Pro};//是否支持车内设备
    /**
     * Matched against the normalized model in isSupportDoubleStorage.
     */
    private static String [] support_double_storage = {CAM_MODEL_X5PRO, CAM_MODEL_S50, CAM_MODEL_S50Pro, CAM_MODEL_DDPAI_X5Race};//是否支持2张内存卡存储岛设备
    private static String [] support_back_car_up = {CAM_MODEL_S50};//是否支持倒车
    /**
     * These two lists invert their checks: a listed model yields false, and any other non-null
     * device yields true.
     */
    private static final String [] nonsupport_concurrent_operate = {CAM_MODEL_9_EAGLES_A1P};//不支持点亮其他设备关闭另外设备的预览
    private static final String [] nonsupport_auto_download_video = {CAM_MODEL_9_EAGLES_A1P};//不支持自动下载视频的设备
    /**
     * isPreview25Frame also compares the raw model, because CAM_MODEL_Z40_300Pro normalizes to the
     * CAM_MODEL_Z40 value and would never equal its own entry.
     */
    private static final String [] preview_25_frame = {CAM_MODEL_X5PRO,CAM_MODEL_Z40_300Pro};//需要25帧的设备
    private static final String [] support_pi_store = {CAM_MODEL_DDPAI_MINI5_V2_DDR_TRC};//支持pi商店的设备
    private static final String [] use_new_speaker_setting_range = {CAM_MODEL_Z40,CAM_MODEL_S5,CAM_MODEL_S50,CAM_MODEL_S50Pro};//需要使用新的扬声器设置范围的设备

    public static final int FREE_DATA_LITEOS = 5242880;
    public static final String MODEL_EDOG_HEAD = "e-dog";
    public static final String MODEL_APP_HEAD = "camera_app_android";

    private static final String TAG = "VerConstant";
    /**
     * Basis of modeMatchMethod: an exact match returns the entry, otherwise the longest entry that
     * is a prefix of the model wins. Adding an entry changes the normalized name of every model
     * that starts with it, and with it every list check that uses normalization.
     */
    private static String[] ALL_CAM_series = new String[] {CAM_MODEL_DDPAI_M5_series, CAM_MODEL_DDPAI_M6_series, CAM_MODEL_DDPAI_MINI_series, CAM_MODEL_DDPAI_MINI2_series, CAM_MODEL_DDPAI_MINI3_series, CAM_MODEL_DDPAI_MINI5_series, CAM_MODEL_DDPAI_MINI5_V2_DDR,
            CAM_MODEL_DDPAI_M6PLUS_series, CAM_MODEL_DDPAI_X2_series, CAM_MODEL_DDPAI_X2P_series, CAM_MODEL_DDPAI_MINISE_series,
            CAM_MODEL_DDPAI_S801_seriees, CAM_MODEL_DDPAI_X3P_series, CAM_MODEL_DDPAI_S1000_series, CAM_MODEL_DDPAI_DX3_series, CAM_MODEL_DDPAI_MINIONE_series, CAM_MODEL_DDPAI_A2_series,
            CAM_MODEL_DDPAI_S601, CAM_MODEL_DDPAI_MINIONE_A6, CAM_MODEL_DDPAI_X2SP_V2__series, CAM_MODEL_DDPAI_Q3_series,
            CAM_MODEL_DDPAI_E5_series, CAM_MODEL_DDPAI_E3_series, CAM_MODEL_DDPAI_MOLA_Z5_series, CAM_MODEL_DDPAI_MOLA_N1_series, CAM_MODEL_DDPai_DVR_D400_VIVI, CAM_MODEL_DDPai_DVR_VIVI, CAM_MODEL_DDPai_D230, CAM_MODEL_DDPAI_DVR_D500, CAM_MODEL_DDPAI_DVR_D500_SINGLE,
            CAM_MODEL_Q2S, CAM_MODEL_N3V2, CAM_MODEL_MINIV4, CAM_MODEL_X5PRO, CAM_MODEL_S5, CAM_MODEL_S50,CAM_MODEL_DDPAI_X2S_V2,
            CAM_MODEL_MINIV5, CAM_MODEL_DDPAI_X0,  CAM_MODEL_Q2V2, CAM_MODEL_Q2V2_1, CAM_MODEL_9_EAGLES_A1P,
            CAM_MODEL_DDPAI_A2_Pro,CAM_MODEL_DDPAI_X5Race,CAM_MODEL_DDPAI_MINI2_V3, CAM_MODEL_DDPAI_Q5_series, CAM_MODEL_DDPAI_Q5,
            CAM_MODEL_DDPAI_E5, CAM_MODEL_DDPAI_E3, CAM_MODEL_DDPAI_DVR_D600, CAM_MODEL_DDPAI_DVR_D600_DUAL,CAM_MODEL_N3PV3,CAM_MODEL_MOLA_E3V2LH, CAM_MODEL_S50Pro,
            CAM_MODEL_Z40
    };
    /**
     * Checked before ALL_CAM_series, so these models come back unchanged even when a series entry
     * is their prefix; for example CAM_MODEL_DDPAI_MINI3_PRO_V5 would otherwise become the Mini3
     * series value.
     */
    private static String[] ALL_CAM_special = new String[] {CAM_MODEL_ROADEYES, CAM_MODEL_SW_COOPAI, CAM_MODEL_DDPAI_X5, CAM_MODEL_PHILIPS_CVR100, CAM_MODEL_EROAD, CAM_MODEL_FQ01, CAM_MODEL_VOLVO_M6,CAM_MODEL_DDPAI_MINISE2, CAM_MODEL_DDPAI_MINI3_PRO_V5, CAM_MODEL_DDPAI_A2_V3, CAM_MODEL_DDPAI_A2_V3_Wuling};
    /**
     * Plain substrings that isLowWifi lowercases on both sides and looks for anywhere in the name,
     * not only at its start.
     */
    private static String[] LOW_WIFI_SERIES = new String[] {"Mini3", "mix3", "miniONE", "DDPAI Z1", "DDPAI Chery","DDPMN0400","DDPAI A2"};
    private static String[] R_SERIES = new String[] {CAM_MODEL_DDPAI_S800_series};
    private static String[] S_SERIES = new String[] {CAM_MODEL_DDPAI_S801_seriees, CAM_MODEL_DDPAI_S1000_series};
    private static String[] MIX_SERIES = new String[] {CAM_MODEL_DDPAI_DX3_series, CAM_MODEL_DDPAI_MOLA_Z5_series};
    private static String[] MINI_SERIES = new String[] {CAM_MODEL_DDPAI_MINI_series, CAM_MODEL_DDPAI_MINI2_series,CAM_MODEL_DDPAI_MINI3_series, CAM_MODEL_DDPAI_MINISE_series, CAM_MODEL_DDPAI_MINISE2, CAM_MODEL_DDPAI_MINIONE_series,
            CAM_MODEL_DDPAI_MINI5_series,CAM_MODEL_DDPAI_MINI5_V2,CAM_MODEL_DDPAI_MINI5_V2_DDR,CAM_MODEL_DDPAI_MINI5_V2_DDR_TRC,CAM_MODEL_DDPAI_MINI3_PRO_V5};
    private static String[] X_SERIES = new String[] {CAM_MODEL_DDPAI_X2_series, CAM_MODEL_DDPAI_X2S,CAM_MODEL_DDPAI_X2S_V2, CAM_MODEL_DDPAI_X2P_series, CAM_MODEL_DDPAI_X2SP_V2__series,
            CAM_MODEL_DDPAI_Q3_series,CAM_MODEL_DDPAI_X2P_LITE,CAM_MODEL_DDPAI_X2P_OVERSEAS,CAM_MODEL_DDPAI_X3P_series,CAM_MODEL_DDPAI_X2SP_V2__series,CAM_MODEL_DDPAI_X2S_V2_3881};
    private static String[] M_SERIES = new String[] {CAM_MODEL_DDPAI_M5_series,CAM_MODEL_DDPAI_M6_series,CAM_MODEL_DDPAI_M6C,CAM_MODEL_DDPAI_M6PLUS_series,CAM_MODEl_DDPAI_M6PLus_4G,CAM_MODEL_ROADEYES};
    private static String[] EAGLES_A_SERIES = new String[] {CAM_MODEL_DDPAI_A2_series,CAM_MODEL_DDPAI_X0,
            CAM_MODEL_DDPAI_X0_Pro,CAM_MODEL_DDPAI_A2_V3,CAM_MODEL_DDPAI_A2_V3_Wuling};

    /**
     * SERIES and SERIES_TYPE are parallel arrays: group i maps to SERIES_TYPE[i], so both must
     * keep the same length and order. Because getDeviceSeriesType stops at the first group holding
     * the model, order also decides ties.
     */
    private static String[][] SERIES =
            {R_SERIES, S_SERIES, MIX_SERIES, MINI_SERIES, X_SERIES,M_SERIES,EAGLES_A_SERIES};
    //0：未知；1：普通设备;2:R系列；3：S系列；4：MIX系列;5:mini系列;6:x系列；7：M系列;8:A-eagles系列
    private static int[] SERIES_TYPE = {2, 3, 4, 5, 6,7,8};
    /**
     * Wall-clock millisecond timestamps shared by every caller. They start at 0, so the first
     * check is allowed, and only the setters below change them.
     */
    private static long lastSwitchH265 = 0;
    private static long lastSwitchImageQuality = 0;
    /**
     * Window in milliseconds, compared against differences of System.currentTimeMillis().
     */
    private static final long SWITCH_PREIOD = 5000L;

    public static final long CAM_M6_FORCE_UDPATE_EQUIP_TIME = 1459440000000L;//2016-4-1 00:00:00
    public static final String CAM_M6_FORCE_UPDATE_VERSION = "v3.1.5.1";//CAM_MODEL_DDPAI_M6 强制升级版本
    public static final String M6P_VERSION_UPDATE_THRESHOLD = "";

    public static final String DX3_THUHU = "DDPai mix3_DT8";
    public static final String MINIONE_THUHU = "DDPai miniONE_nightvision_DT7";
    public static final String MINILITE_THUHU = "DDPMN0400";

    // vyou 默认IP
    public static final String VY_API_DEV_IP = NetworkContast.VYOU_DFT_IPADDR;
    // nvt 默认IP
    public static final String NVT_API_DEV_IP = System.getProperty("app.camera_ip", "192.168.1.254");

    /**
     * Minimum firmware for isVyouAndSupportMP4; CAM_DDP_V3_LOWEST serves isLowerDdpCamV3. Both are
     * compared through UpdateMgr.isLower.
     */
    public static final String CAM_DDP_MP4 = "v3.0.3.8";
    public static final String CAM_DDP_V3_LOWEST = "v2.2.0.3";

    /**
     * 判断版本是否为低版本设备
     * @param device
     * @return
     */
    public static boolean isLowerDdpCamV3(Device device) {
        // The device must be non-null; the result is UpdateMgr.isLower applied to device.version
        // and CAM_DDP_V3_LOWEST.
        return UpdateMgr.isLower(device.version, CAM_DDP_V3_LOWEST);
    }
    /**
     * A null model normalizes to an empty string, which matches no entry, so the method returns
     * false; normalization is repeated for each list entry.
     */
    public static boolean supportGitTargz(String devModle){
        for (String support : support_git_tar_gz) {
            if (support.equals(modeMatchMethod(devModle))) return true;
        }
        return false;
    }
    public static boolean supportFormatReboot(Device device){
        // A null device yields false here, as in most positive checks below; isSupportPreview and
        // supportCropPhoto instead yield true.
        if(device==null) return false;
        for (String support : support_format_reboot) {
            if (support.equals(modeMatchMethod(device.model))) return true;
        }
        return false;
    }
    public static boolean supportLiveRtsp(Device device){
        if(device==null) return false;
        // previewMode 1 forces RTSP whatever the model; only -1 consults the list, and any other
        // value falls through to false.
        if(device.previewMode==1)return true;
        String devModle=modeMatchMethod(device.model);
        for (String support : support_live_rtsp) {
            // Both the normalized and the raw model are tried, so a list entry that normalization
            // would rewrite still matches its own device.
            if(device.previewMode==-1&&(support.equals(devModle))) return true;
            if(device.previewMode==-1&&(support.equals(device.model))) return true;
        }
        return false;
    }
    public static boolean isSleepCgiSend(Device device){
        if(device==null) return false;
        String devModle=modeMatchMethod(device.model);
        for (String support : support_sleep_cgi) {
            if (support.equals(devModle)) return true;
        }
        return false;
    }
    public static boolean isEpboly(Device device){
        if(device==null) return false;
        for (String support : is_epboly) {
            // Uses the Device overload of modeMatchMethod, which returns an empty string for a
            // null device.
            if (support.equals(modeMatchMethod(device))) return true;
        }
        return false;
    }
    public static boolean isSupportPreview(Device device){
        // A missing device is treated as supporting preview, and matching ignores case.
        if(device==null) return true;
        for (String support : un_support_live) {
            if (support.equalsIgnoreCase(modeMatchMethod(device.model))) return false;
        }
        return true;
    }
    public static boolean supportCropPhoto(Device device){
        // A null device counts as supporting cropping, and the raw model is compared.
        if(device==null) return true;
        for (String support : un_support_crop_photo) {
            if (support.equals(device.model)) return false;
        }
        return true;
    }
    public static boolean supportMeasureSpeed(Device device){
        if(device==null) return false;
        for (String support : support_measure_speed) {
            // Raw comparison: only the exact CAM_MODEL_X5PRO string enables speed measurement.
            if (support.equals(device.model)) return true;
        }
        return false;
    }
    public static boolean isHiCarDevice(Device device){
        if(device==null) return false;
        // CAM_MODEL_S500_Pro is rejected before the list check, even though isCarDevice accepts
        // it.
        if(CAM_MODEL_S500_Pro.equals(device.model))return false;
        String devModle=modeMatchMethod(device);
        for (String support : support_hi_car_device) {
            if (support.equals(devModle)) return true;
        }
        return false;
    }
    public static boolean isCarDevice(Device device){
        // Raw equality against four models; the device must be non-null because there is no null
        // check.
        return CAM_MODEL_C100.equals(device.model)||CAM_MODEL_S500.equals(device.model)||CAM_MODEL_S510.equals(device.model)||CAM_MODEL_S500_Pro.equals(device.model);
    }

    public static boolean isNewSpeakerSettingRange(Device device) {
        if(device==null) {
            return false;
        }
        // Normalized model compared against use_new_speaker_setting_range; a null device returns
        // false first.
        String devModle=modeMatchMethod(device);
        for (String support : use_new_speaker_setting_range) {
            if (support.equals(devModle)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportCameraInner(String devModel){
        // Takes a model string rather than a Device; null returns false before normalization.
        if(devModel==null) return false;
        String devModle=modeMatchMethod(devModel);
        for (String support : support_camera_inner) {
            if (support.equals(devModle)) return true;
        }
        return false;
    }
    public static boolean isSupportDoubleStorage(Device device){
        if(device==null) return false;
        // Same pattern as above: normalize once, then scan the list for an exact match.
        String devModle=modeMatchMethod(device.model);
        for (String support : support_double_storage) {
            if (support.equals(devModle)) return true;
        }
        return false;
    }
    public static boolean isSupportBackCarUp(Device device){
        if(device==null) return false;
        String devModle=modeMatchMethod(device.model);
        for (String support : support_back_car_up) {
            if (support.equals(devModle)) return true;
        }
        return false;
    }
    public static boolean isSupportConcurrentDevice(Device device){
        if(device==null) return false;
        // Inverted check: a null device or a listed model yields false; every other model yields
        // true. isSupportAutoDownloadVideo follows the same pattern.
        String devModle=modeMatchMethod(device);
        for (String support : nonsupport_concurrent_operate) {
            if (support.equals(devModle)) return false;
        }
        return true;
    }
    public static boolean isSupportAutoDownloadVideo(Device device){
        if(device==null) return false;
        String devModle=modeMatchMethod(device);
        for (String support : nonsupport_auto_download_video) {
            if (support.equals(devModle)) return false;
        }
        return true;
    }
    public static boolean isPreview25Frame(Device device){
        if(device==null) return false;
        String devModle=modeMatchMethod(device);
        for (String support : preview_25_frame) {
            // The raw model is also compared; see preview_25_frame for why normalization alone
            // misses one entry.
            if (support.equals(devModle) || support.equals(device.model)) return true;
        }
        return false;
    }
    public static boolean isSupportPiStore(Device device){
        if(device==null) return false;
        // The device's own flag wins first; the fallback list is compared against the raw model.
        if (device.isSupportPiStore()){
            return true;
        }
        String devModle=device.model;
        for (String support : support_pi_store) {
            if (support.equals(devModle)) return true;
        }
        return false;
    }
    /**
     * 判断版本是否支持2k
     * @param devModle
     * @return
     */
    public static boolean isSuport2K(String devModle){
        // True unless FunctionUtils reports function_support_2k as not supported for the
        // normalized model. The same negated pattern serves 2KPlus, 1296P, 4G awaken, SIM data and
        // display-mode change.
        return !FunctionUtils.isNotSupprotFunction(VerConstant.modeMatchMethod(devModle),"function_support_2k");
    }

    /**
     * 判断版本是否支持2kplus
     * @param devModle
     * @return
     */
    public static boolean isSuport2KPlus(String devModle){
        return !FunctionUtils.isNotSupprotFunction(VerConstant.modeMatchMethod(devModle),"function_support_2kplus");
    }

    /**
     * 判断版本是否支持1296p
     * @param devModle
     * @return
     */
    public static boolean isSuport1296P(String devModle){
        // Both outcomes are logged with the raw and the normalized model, which helps when a
        // variant normalizes to an unexpected series.
        if (!FunctionUtils.isNotSupprotFunction(VerConstant.modeMatchMethod(devModle),"function_support_1296p")){
            VLog.i(TAG, "isSuport1296P devModle = "+devModle+", modeMatchMethod(devModle) = "+modeMatchMethod(devModle)+", true");
            return true;
        }
        VLog.i(TAG, "isSuport1296P devModle = "+devModle+", modeMatchMethod(devModle) = "+modeMatchMethod(devModle)+", false");
        return false;
    }

    //提数：是否支持缩略图的mode
    public static boolean isSupportThumb(String devModle){
        // A null model returns false here, unlike the list fallback below, which treats unknown
        // models as supported.
        if(devModle==null){
            return false;
        }
        // A positive function flag for the normalized model wins before the exclusion list is
        // read.
        if(FunctionUtils.isSupprotFunction(VerConstant.modeMatchMethod(devModle),"function_thumb"))
            return true;

        // The exclusion list is compared against the raw model, so suffixed variants of excluded
        // models are still treated as supported.
        for (String support : un_support_thumb) {
            if (support.equals(devModle)) return false;
        }
        return true;
    }

    //是否支持快速传输
    public static boolean isSupportQuickTransport(String devModle){
        if(devModle==null) return false;
        // Same order as isSupportThumb: null gives false, a positive flag gives true, a raw
        // exclusion match gives false, otherwise true.
        if(FunctionUtils.isSupprotFunction(VerConstant.modeMatchMethod(devModle),"function_support_quicktransport"))
            return true;
        for (String support : un_support_quickTransport) {
            if (support.equals(devModle)) return false;
        }
        return true;
    }

    public static boolean isUnSupportSwitchH265(Device device){
        // Both the H.265 and the image-quality switch restrictions reduce to isLiteOsPlatform.
        if(isLiteOsPlatform(device)) {
            return true;
        }
        return false;
    }


    public static boolean isUnSupportSwitchImageQuality(Device device){
        if(isLiteOsPlatform(device)) {
            return true;
        }
        return false;
    }

    public static boolean isSuporNewAlbum(){

        // True only in the app mode named on this line, whatever the device.
        if(GlobalConfig.appMode == GlobalConfig.APP_MODE.DDPai) {
            return true;
        }
        return false;
    }

    public static boolean isSuportAwaken(Device device) {
        // A missing device or an empty model returns false before FunctionUtils is asked.
        if(device==null||StringUtils.isEmpty(device.model))return false;
        return !FunctionUtils.isNotSupprotFunction(VerConstant.modeMatchMethod(device.model),"function_support_4g_awaken");
    }

    /**
     * 4G 机型是否支持无上限流量开启使用
     * @param devModel
     * @return
     */
    public static boolean isSuportUnlimitBrandWidth(String devModel) {
        return true;
    }

    /**
     * 该设备是否支持sim卡数据网络
     * @param devModel
     * @return
     */
    public static boolean isSuportDataNet(String devModel) {

        // Two gates come before the flag lookup: an empty model, or a build for which
        // GlobalConfig.isDdpaiCustom is false, returns false.
        if (StringUtils.isEmpty(devModel)) {
            return false;
        }

        if(!GlobalConfig.isDdpaiCustom()) {
            return false;
        }

        return !FunctionUtils.isNotSupprotFunction(VerConstant.modeMatchMethod(devModel), "function_support_sim_card");
    }

    /**
     * 是否为支持叠加图片功能的机器
     * @param devModel
     * @return
     */
    public static boolean isSuportOverlayPictrue(String devModel) {
        // Raw comparison; see SUPORT_OVERLAY_PICTRUE_LIST.
        if (StringUtils.isEmpty(devModel)) {
            return false;
        }
        for (String s : SUPORT_OVERLAY_PICTRUE_LIST) {
            if (s.equals(devModel)) {
                return true;
            }
        }
        return false;
    }

    public static String modeMatchMethod(Device device){
        // A null device becomes an empty string, which no list entry equals, so callers get a
        // negative match rather than an exception.
        if(device==null){
            return "";
        }
        return modeMatchMethod(device.model);
    }
    public static String modeMatchMethod(String devModle){
        // Null also maps to an empty string; callers such as isLiteOsPlatform treat an empty
        // result as "no model".
        if(devModle==null){
            return "";
        }
        // Every "_Overseas" occurrence is removed first, so the value of
        // CAM_MODEL_DDPAI_X3P_Overseas becomes exactly the CAM_MODEL_DDPAI_X3P_series value and
        // matches in the exact loop below.
        if (devModle.contains("_Overseas")){
            devModle= devModle.replace("_Overseas","");
        }
        // Special models return unchanged here, before any series prefix can rewrite them.
        for (String special : ALL_CAM_special) {
            if (devModle.equals(special)) {
                return devModle;
            }
        }

        //先查找精准匹配
        for (String series : ALL_CAM_series){
            // An exact series name is returned as is and skips the prefix search.
            if (devModle.equals(series)) {
                return series;
            }
        }

        //再匹配系列，取最长的前缀
        String max = "";
        // Longest-prefix search: the value of CAM_MODEL_DDPAI_MINI3_PRO_V2 starts with both the
        // Mini and the Mini3 series values, and the longer Mini3 value is kept. startsWith is
        // case-sensitive, so a model that differs only in case is not folded.
        int maxLen = 0;
        for (String series : ALL_CAM_series) {
            if (devModle.startsWith(series)) {

                // The strict comparison keeps the first of two equally long prefixes; duplicate
                // entries in ALL_CAM_series cannot change the result.
                if (maxLen < series.length()) {
                    max = series;
                    maxLen = max.length();
                }
            }
        }
        if (!StringUtils.isEmpty(max)) {
            return max;
        }
        // With no special, exact or prefix match, the model comes back with only the overseas
        // suffix removed, so lists can still match it exactly.
        return devModle;
    }

    /**
     * 判断wifi名是否是摄像头wifi
     * @param wifiName
     * @return
     */
    public static boolean isCameraWifi(String wifiName){
        // Quotes are removed first (Wi-Fi SSIDs often arrive wrapped in double quotes), then the
        // name is lowercased for each comparison, so heads in GlobalConfig.ALL_KNOW_WIFI_HEAD must
        // be lowercase to match.
        String wifiNameFiltedQuot = StringUtils.removeDoubleQue(wifiName);
        for (String wifiHead:GlobalConfig.ALL_KNOW_WIFI_HEAD) {
            // The wildcard head is skipped rather than treated as a match, so a network is a
            // camera network only through a real prefix.
            if(wifiHead.equals("*")) {
                continue;
            }
            if (wifiNameFiltedQuot.toLowerCase().startsWith(wifiHead)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断wifi名是否为低配wifi系列
     * @param wifiName
     * @return
     */
    public static boolean isLowWifi(String wifiName){
        if(StringUtils.isEmpty(wifiName)) {
            return false;
        }
        // Lowercasing both sides makes the substring test case-insensitive; any series substring
        // anywhere in the name counts.
        String lowerName = wifiName.toLowerCase();
        for (String series : LOW_WIFI_SERIES) {
            if (lowerName.contains(series.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取显示wifi名称
     * @param wifiName
     * @return
     */
    public static String getShowWifiName(String wifiName){
        // The empty-name guard is repeated in the two-argument overload; passing null for the
        // device means no head is recorded.
        if(StringUtils.isEmpty(wifiName)) {
            return "";
        }

        return getShowWifiName(wifiName, null);
    }

    /**
     * 取出wifi名，device不为空时，另外记录过滤掉的wifi头
     * @param wifiName
     * @param device
     * @return
     */
    public static String getShowWifiName(String wifiName, Device device){
        if(StringUtils.isEmpty(wifiName)) {
            return "";
        }
        GlobalConfig.APP_MODE appMode = GlobalConfig.appMode;
        // Custom_DOD leaves the name untouched; every other mode tries its configured heads in
        // order.
        switch (appMode) {
            case Custom_DOD:
                break;
            default:
                for (String wifiHead : appMode.wifiHeads) {
                    // A wildcard head ends the search without stripping anything, so heads listed
                    // after it are never tried.
                    if(wifiHead.equals("*")) {
                        break;
                    }
                    // Heads are compared against the lowercased name, but the stored and removed
                    // prefix comes from the original name, so its case is preserved. Example: name
                    // "ABC_cam" with head "abc_" stores "ABC_" and returns "cam".
                    if (wifiName.toLowerCase().startsWith(wifiHead)) {
                        if(device!=null) {
                            device.filtedWifiHead=wifiName.substring(0,wifiHead.length());
                        }
                        // Only the first matching head is removed, so the order of
                        // appMode.wifiHeads decides which head wins when one is a prefix of
                        // another.
                        wifiName = wifiName.substring(wifiHead.length());
                        break;
                    }
                }
                break;
        }
        return wifiName;
    }

    /**
     * 过滤掉wifi头后的wifi名，不匹配任何wifi头时返回null
     * @param wifiName
     * @param device
     * @return
     */
    public static String getVyouWifi(String wifiName, Device device){
        // Same stripping as getShowWifiName, but it reports a miss: the wildcard counts as a match
        // without stripping, and a name matching no head becomes null. Custom_DOD returns the name
        // unchanged.
        GlobalConfig.APP_MODE appMode = GlobalConfig.appMode;
        switch (appMode) {
            case Custom_DOD:
                break;
            default: {
                boolean matched = false;
                for (String wifiHead : appMode.wifiHeads) {
                    if(wifiHead.equals("*")) {
                        matched = true;
                        break;
                    }
                    if (wifiName.toLowerCase().startsWith(wifiHead)) {
                        if(device!=null) {
                            device.filtedWifiHead=wifiName.substring(0,wifiHead.length());
                        }
                        wifiName = wifiName.substring(wifiHead.length());
                        matched = true;
                        break;
                    }
                }
                // Only reached in non-Custom_DOD modes; callers must handle the null return.
                if (!matched) {
                    wifiName = null;
                }
                break;
            }
        }
        return wifiName;
    }

    /**
     * 重新添加过滤掉的wifi头
     * @param wifiName
     * @param device
     * @return
     */
    public static String saveWifiName(String wifiName, Device device){
        // Inverse of the stripping above: prepends the head recorded on the device, so it should
        // follow a getShowWifiName or getVyouWifi call made with the same device.
        return device.filtedWifiHead+wifiName;
    }

    /**
     * 判断是否是特殊Wi-Fi
     * @param ssid
     * @return
     */
    public static boolean isPublicWifi(String ssid){
        if(TextUtils.isEmpty(ssid)) return false;
        // Both sides are lowercased, so this is a case-insensitive prefix test.
        if(ssid.toLowerCase().startsWith("Hi- DDPAI-".toLowerCase())){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 判断是否不支持密码修改
     * @param device
     * @return
     */
    public static boolean isNotSupportPasswordChange(Device device) {
        String curModel = VerConstant.modeMatchMethod(device);
        // The Chery model survives normalization unchanged, so a case-insensitive equality is
        // enough; a null device normalizes to an empty string and returns false.
        if(CAM_MODEL_DDPAI_MINIONE_CHERY.equalsIgnoreCase(curModel)) {
            return true;
        }
        return false;
    }

    /**
     * 是否不支持画中画功能
     * @param device
     * @return
     */
    public static boolean isNotSupportPictureInPicture(Device device) {
        // A missing device or empty model returns false before the list is built.
        if(device == null || StringUtils.isEmpty(device.model)) {
            return false;
        }

        // The list is rebuilt on every call. Despite the method name, a model found in it makes
        // the method return true.
        List<String> mStringList = new ArrayList<>();
        mStringList.add(CAM_MODEL_DDPAI_X2P_series);
        mStringList.add(CAM_MODEL_DDPAI_X3P_series);
        mStringList.add(CAM_MODEL_DDPAI_T1);
        mStringList.add(CAM_MODEL_DDPAI_S601);
        mStringList.add(CAM_MODEL_DDPAI_S801_seriees);
        mStringList.add(CAM_MODEL_DDPAI_X2SP_V2__series);
        mStringList.add(CAM_MODEL_DDPAI_Q3_series);
        mStringList.add(CAM_MODEL_DDPAI_E5_series);
        mStringList.add(CAM_MODEL_DDPAI_E3_series);
        mStringList.add(CAM_MODEL_Q2V2);
        mStringList.add(CAM_MODEL_Q2V2_1);
        mStringList.add(CAM_MODEL_Q2V4);
        mStringList.add(CAM_MODEL_Q2_V6);
        mStringList.add(CAM_MODEL_Q2_V61);
        mStringList.add(CAM_MODEL_DDPai_DVR_D400_VIVI);
        mStringList.add(CAM_MODEL_Q2S);
        mStringList.add(CAM_MODEL_DDPAI_DVR_D500);
        mStringList.add(CAM_MODEL_X5PRO);
        mStringList.add(CAM_MODEL_S5);
        mStringList.add(CAM_MODEL_S50);
        mStringList.add(CAM_MODEL_S50Pro);
        mStringList.add(CAM_MODEL_9_EAGLES_A1P);
        mStringList.add(CAM_MODEL_Z40_300Pro);
        mStringList.add(CAM_MODEL_DDPAI_A2_Pro);
        mStringList.add(CAM_MODEL_DDPAI_X5Race);
        mStringList.add(CAM_MODEL_DDPAI_Q5_series);
        mStringList.add(CAM_MODEL_DDPAI_Q5);
        mStringList.add(CAM_MODEL_DDPAI_E5);
        mStringList.add(CAM_MODEL_DDPAI_E3);
        mStringList.add(CAM_MODEL_N3PV3);
        mStringList.add(CAM_MODEL_MOLA_E3V2LH);
        mStringList.add(CAM_MODEL_Z50);
        mStringList.add(CAM_MODEL_Z40);
        mStringList.add(CAM_MODEL_Z40_OVERSEAS_DOUBLE);

        // Membership is tested on the normalized model, so CAM_MODEL_Z40_OVERSEAS_DOUBLE first
        // loses its overseas suffix and then folds to the CAM_MODEL_Z40 value, which is also
        // listed.
        return mStringList.contains(VerConstant.modeMatchMethod(device.model));
    }

    public static boolean isModelMatch(String model,String otherModel){
        // The first argument must be non-null; only the second is normalized. The Device overload
        // below behaves the same way.
        return model.equals(modeMatchMethod(otherModel));
    }
    public static boolean isModelMatch(String model,Device device){
        return model.equals(modeMatchMethod(device));
    }

    public static int getDeviceSeriesType(String model) {
        // Default 1 covers any model found in none of the SERIES groups.
        int seriesType = 1;
        for(int cou = 0; cou < SERIES.length; cou++) {
            // This resolves to the private array overload below, which compares the raw model with
            // no normalization. Example: a model equal to CAM_MODEL_ROADEYES sits in M_SERIES at
            // index 5, so SERIES_TYPE[5] gives 7.
            if(isModelMatch(SERIES[cou],model)) {
                seriesType = SERIES_TYPE[cou];
                break;
            }
        }
        VLog.v(TAG,"seriesType = " + seriesType);
        return seriesType;
    }

    public  static  boolean isModelsMatch(Device device, String... models) {
        // True when the device's normalized model equals any argument exactly; a null device
        // normalizes to an empty string and matches nothing.
        List<String> modelList = Arrays.asList(models);
        return modelList.contains(VerConstant.modeMatchMethod(device));
    }
    private static boolean isModelMatch(String[] series,String model){
        // Exact, case-sensitive membership; a null model simply matches nothing.
        for (String devModle : series) {
            if (devModle.equals(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取上次切换h265的时间戳
     * @return
     */
    public static long getLastSwitchH265() {
        return lastSwitchH265;
    }

    /**
     * 设置上次切换h265的时间戳
     * @param time
     */
    public static void setLastSwitchH265(long time) {
        lastSwitchH265 = time;
    }

    public static long getLastSwitchImageQuality() {
        return lastSwitchImageQuality;
    }

    /**
     * 设置上次切换画质的时间戳
     * @param time
     */
    public static void setLastSwitchImageQuality(long time) {
        lastSwitchImageQuality = time;
    }
    /**
     * 判断是否允许切换H265
     * @param device
     *          设备

     * @return
     *          true 允许
     *          false 不允许
     */
    public static boolean isAllowSwitchH265Now(Device device) {
        // Throttles only LiteOS-platform devices. Example: last switch at 10000 and now 13000
        // gives 3000, under 5000, so the switch is refused; other devices are always allowed. The
        // gate works only if callers record each switch with setLastSwitchH265.
        if(VerConstant.isUnSupportSwitchH265(device) && System.currentTimeMillis() - getLastSwitchH265() < SWITCH_PREIOD) {
            VLog.v(TAG,"isAllowSwitchH265Now System.currentTimeMillis() - getLastSwitchH265() = " + (System.currentTimeMillis() - getLastSwitchH265()));
            return false;
        }
        return true;
    }

    /**
     * 判断是否允许切换画质
     * @param device
     *          设备

     * @return
     *          true 允许
     *          false 不允许
     */
    public static boolean isAllowSwitchImageQualityNow(Device device) {
        // The image-quality throttle depends only on the time since setLastSwitchImageQuality was
        // last called, for every device.
        if(System.currentTimeMillis() - getLastSwitchImageQuality() < SWITCH_PREIOD) {
            VLog.v(TAG,"isAllowSwitchImageQualityNow System.currentTimeMillis() - getLastSwitchImageQuality() = " + (System.currentTimeMillis() - getLastSwitchImageQuality()));
            return false;
        }
        return true;
    }
    /**
     *判断是否需要逐个下载视频
     * @param device
     * @return falase支持多倍速下载，true不支持多倍速需要逐个下载
     */
    public static boolean isDeviceNeedDownloadOneByOne(Device device) {
        // LiteOS devices, models without preview, and models that need the sleep CGI all download
        // one file at a time; every other device may use faster downloading.
        if(isLiteOsPlatform(device)) {
            return true;
        }
        if(isSupportPreview(device)){
            if(isSleepCgiSend(device)) return true;
        }else {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是liteos平台设备
     * @param device
     * @return
     */
    public static boolean isLiteOsPlatform(Device device) {
        String curDeviceMode = VerConstant.modeMatchMethod(device);
        // An empty result means no device or no model, and such a device is never LiteOS.
        if(StringUtils.isEmpty(curDeviceMode)){
            return false;
        }

        // The A2_V3, A2_V3_Wuling and X0 models are listed on their own because modeMatchMethod
        // leaves them unchanged instead of folding them onto the A2 series value.
        if(curDeviceMode.equals(CAM_MODEL_DDPAI_MINIONE_series)
                ||curDeviceMode.equals(CAM_MODEL_DDPAI_DX3_series)
                || curDeviceMode.equals(CAM_MODEL_DDPAI_MINIONE_CHERY)
                || curDeviceMode.equals(CAM_MODEL_DDPAI_A2_series)
                || curDeviceMode.equals(CAM_MODEL_DDPAI_A2_V3)
                || curDeviceMode.equals(CAM_MODEL_DDPAI_A2_V3_Wuling)
                || curDeviceMode.equals(CAM_MODEL_DDPAI_X0) ) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否支持后摄像头
     * @param device
     * @return
     */
    public static boolean isSupportPostCam(Device device) {
        if(device == null || StringUtils.isEmpty(device.model)) {
            return false;
        }
        // A null device or empty model returns false above; the checks below mix prefix and exact
        // tests on the normalized model.
        String devModle = modeMatchMethod(device.model);
        VLog.v(TAG,"mode match = " + devModle);
        // Evaluation short-circuits in order: the model tests come first, T1 is tested against the
        // raw model, and only when every model test fails are device.params (which must then be
        // non-null) and the ssid suffix consulted, so a dual-sensor device or one with a
        // rear-camera SSID passes whatever its model.
        if (devModle.startsWith(CAM_MODEL_DDPAI_X2P_series) || devModle.startsWith(CAM_MODEL_DDPAI_S1000_series) || devModle.startsWith(CAM_MODEL_DDPAI_X3P_series)
            || devModle.startsWith(CAM_MODEL_DDPAI_X2SP_V2__series) || devModle.startsWith(CAM_MODEL_DDPAI_Q3_series) || devModle.startsWith(CAM_MODEL_DDPAI_S801_seriees)
                || devModle.startsWith(CAM_MODEL_DDPAI_S601)
                ||devModle.equals( CAM_MODEL_DDPAI_E3_series) || devModle.equals(CAM_MODEL_DDPAI_E5_series) || devModle.equals(CAM_MODEL_Q2V2) || devModle.equals(CAM_MODEL_Q2V2_1)
                || devModle.equals(CAM_MODEL_Q2_V6) || devModle.equals(CAM_MODEL_Q2_V61)
                || devModle.equals(CAM_MODEL_DDPai_DVR_D400_VIVI)
                || devModle.equals(CAM_MODEL_Q2V4)
                || devModle.equals(CAM_MODEL_Q2S)
                || devModle.equals(CAM_MODEL_DDPAI_DVR_D500)
                || devModle.equals(CAM_MODEL_X5PRO)
                || devModle.equals(CAM_MODEL_S5)
                || devModle.equals(CAM_MODEL_S50)
                || device.model.startsWith(CAM_MODEL_DDPAI_T1)
                || devModle.equals(CAM_MODEL_Z40_300Pro)
                || devModle.equals(CAM_MODEL_9_EAGLES_A1P)
                || devModle.equals(CAM_MODEL_S50Pro)
                || devModle.startsWith(CAM_MODEL_DDPAI_A2_Pro)
                || devModle.equals(CAM_MODEL_DDPAI_X5Race)
                || devModle.equals(CAM_MODEL_DDPAI_Q5_series)
                || devModle.equals(CAM_MODEL_DDPAI_Q5)
                || devModle.equals(CAM_MODEL_DDPAI_E5)
                || devModle.equals(CAM_MODEL_DDPAI_E3)
                || devModle.equals(CAM_MODEL_N3PV3)
                || devModle.equals(CAM_MODEL_Z40)
            ||device.params.sensorCnt == 2 || (!TextUtils.isEmpty(device.ssid)&&device.ssid.endsWith(REAR_CAM_FLAG))) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否支持前后视切换功能
     * @param device
     * @return
     */
    public static boolean isSupportPostCamDisplayModeChange(Device device) {
        if(device == null || StringUtils.isEmpty(device.model)) {
            return false;
        }
        // Negated lookup like isSuport2K: true unless FunctionUtils reports the flag as not
        // supported for the normalized model.
        return !FunctionUtils.isNotSupprotFunction(modeMatchMethod(device.model), "function_support_postcam_diaplay_mode_change");
    }

    public static boolean isHiLinkDevice(Device device) {
        // Matches either of two name prefixes, ignoring case; the next two methods each test just
        // one of them.
        if (device == null) return false;
        String deviceName = device.deviceName;
        if (TextUtils.isEmpty(deviceName))return false;
        String lowerName = deviceName.toLowerCase();
        if (lowerName.startsWith("Hi- DDPAI-".toLowerCase())) return true;
        if (lowerName.startsWith("HiLink-DDPAI-".toLowerCase())) return true;
        return false;
    }

    /**
     * Only the second prefix suppresses the modify-password dialog.
     */
    public static boolean isNotShowModifyPwdDialog(Device device) {
        if (device == null) return false;
        String deviceName = device.deviceName;
        if (TextUtils.isEmpty(deviceName))return false;
        return deviceName.toLowerCase().startsWith("HiLink-DDPAI-".toLowerCase());
    }

    /**
     * Only the first prefix forces a password change, so no name triggers both behaviours.
     */
    public static boolean isNeedForceModifyPwd(Device device) {
        if (device == null) return false;
        String deviceName = device.deviceName;
        if (TextUtils.isEmpty(deviceName))return false;
        return deviceName.toLowerCase().startsWith("Hi- DDPAI-".toLowerCase());
    }

    public static boolean isvYouApiMfr(String wifiName, String devIp) {
        // The IP must be non-null; it is compared case-insensitively, and on a mismatch the Wi-Fi
        // name decides.
        if(devIp.equalsIgnoreCase(VY_API_DEV_IP)) {
            return true;
        }

        return VerConstant.isCameraWifi(wifiName);
    }

    public static boolean isMStarDevice(Device device) {
        if(device == null) {
            return false;
        }
        // devApiType 2 marks this platform; a null device is false.
        return device.devApiType == 2;
    }

    public static boolean isSupportMultiTreadDownload(Device device) {

        // Only devApiType 0 devices qualify; the device and its model must be non-null.
        if(device.devApiType != 0) {
            return false;
        }

        // Firmware below CAM_MUTIL_DOWN is refused before the function flag is consulted, so the
        // flag cannot enable multi-threaded download on old firmware.
        if(UpdateMgr.isLower(device.version, VerConstant.CAM_MUTIL_DOWN)) {
            return false;
        }

        if(!FunctionUtils.isNotSupprotFunction(modeMatchMethod(device.model), "function_support_multidownload")) {
            return true;
        }

        // Without a positive flag, five raw models are excluded case-insensitively and every other
        // model is allowed.
        if(device.model.equalsIgnoreCase(VerConstant.CAM_MODEL_SW_COOPAI)
                ||device.model.equalsIgnoreCase(VerConstant.CAM_MODEL_DDPAI_X5)
                ||device.model.equalsIgnoreCase(VerConstant.CAM_MODEL_PHILIPS_CVR100)
                ||device.model.equalsIgnoreCase(VerConstant.CAM_MODEL_EROAD)
                ||device.model.equalsIgnoreCase(VerConstant.CAM_MODEL_FQ01)) {
            return false;
        }

        return true;
    }

    public static boolean isVyouAndSupportMP4(Device device) {
        // All conditions must hold, evaluated left to right: API type 0, none of four excluded raw
        // models, a positive mp4 flag for the normalized model, and firmware not below
        // CAM_DDP_MP4.
        return device.devApiType == 0
                && !CAM_MODEL_SW_COOPAI.equalsIgnoreCase(device.model)
                && !CAM_MODEL_DDPAI_X5.equalsIgnoreCase(device.model)
                && !CAM_MODEL_PHILIPS_CVR100.equalsIgnoreCase(device.model)
                && !CAM_MODEL_EROAD.equalsIgnoreCase(device.model)
                && FunctionUtils.isSupprotFunction(modeMatchMethod(device.model), "function_support_mp4")
                && !UpdateMgr.isLower(device.version, CAM_DDP_MP4);
    }

    /**
     * 是否支持VyApi的App
     *
     * @return
     */
    public static boolean isVyApiDevApp() {
        switch (GlobalConfig.appMode) {
            case Custom_DOD:
                // Custom_DOD builds ask FunctionUtils with the key "app" rather than a device
                // model; every other mode returns true.
                return !FunctionUtils.isNotSupprotFunction("app", "function_isVyApiDevApp");
            default:
                return true;
        }
    }

    public static boolean isSupportThirdSdk(){
        switch (GlobalConfig.appMode) {
            // Only this app mode disables third-party SDKs; every other mode returns true.
            case DDPai_Car:
                return false;
        }
        return true;
    }


}
