/*
 * Constants for device video: stream URL pieces, file-name prefixes, suffixes and camera tags,
 * device type codes, size thresholds, data ports and buffer sizes. All are plain values with no
 * logic.
 */
package com.bririrex.app.sdk.contast;

public class VideoContast {
	public static final String PROL_TYPE_DEVICE = "device://";
	public static final String PROL_TYPE_FILE = "file://";
	public static final String PROTOL_PRE = "rtsp://";
	public static final String PROTOL_SUFF = ":8554/camera";
	public static final String VIDEO_LOW_SUFF = "_S.mp4";
	public static final String VIDEO_PROCESS_THUMB_SUFF = ".process.mp4";
	public static final String PLAY_CACHE_PRE = "cache:/sdcard/download.mp4:"+PROTOL_PRE;
	public static final String IMG_THUMB_SUF = "_T.jpg";
	public static final String THUMB_TAR_GZ_SUF = ".tar.gz";
	/**
	 * Same value as THUMB_ZIP_SUF in UpdateContast, but the two are separate constants, so
	 * changing one leaves the other as it is.
	 */
	public static final String THUMB_ZIP_SUF = ".tar";
	//视频帧频率
	public static final int FRAME_FRE = 33;
	//视频tcp请求超时时间
	public static final int TCP_TIME_OUT = 60000;
	
	/** 标记 */
	public static final String FILE_TAG_FRONT = "_F";
	public static final String FILE_TAG_REAR = "_R";
	
	public static final String CHILD_CAMERA_FRONT = "C_";
	public static final String	CHILD_CAMERA_PRE5="D_";
    public static final String X2P_CHILD_CAMERA_SUFF="_A";

	//小分辨率视频标记
	public static final String SMALLL_VIDEO_SUFFIX = "_S";
	public static final String X2P_CHILD_CAMERA_PRE1="R_";
	public static final String	X2P_CHILD_CAMERA_PRE2="U_";
	public static final String	X2P_CHILD_CAMERA_PRE3="B_";
	public static final String	X2P_CHILD_CAMERA_PRE4="Q_";
	
	/** 设备类型 */
	/** 普通设备 */
	public static final int DEV_TYPE_NORMAL = 0;
	/** ipcam设备 */
	public static final int DEV_TYPE_IPCAM = 1;

	public static final String S601_REAR = "/R/";
	public final static String IMG_THUMB_SUFF_BY_PHONE = "_thumb_phone.JPG";
    public final static String IMG_THUMB_SUFF = "_thumb.JPG";
	/**
	 * Products of 1024: 1200 * 1024 is 1228800, 1000 * 1024 * 8 is 8192000, 1024 * 900 is 921600
	 * and 1024 * 8900 is 9113600.
	 */
	public final static long SVIDEO_SIZE = 1200 * 1024;
    public final static long BVIDEO_SIZE = 1000 * 1024 * 8;
    public final static long IMG_SIZE = 1024*900;
    public final static long GWARN_SIZE = 1024*8900;
	public static final String IMG_THUMB_PROCESS = ".process";
	public static final int REAR_AV_DATA_PORT =6202;
	public static final int FRONT_AV_DATA_PORT=6200;
	/**
	 * 32 * 1024 gives 32768 for both buffers.
	 */
	public static final int VIDEO_DATA_DECODER_BUF_SIZE=32*1024;
	public static final int VIDEO_DIRECT_DATA_BUF_SIZE=32*1024;
}
