/*
 * Integer result codes: 0 is success and small negatives are generic failures. Hex groups cover
 * server login state, HTTP and upload, TCP, device handshake, session errors in the 0x77000000
 * range, and downloads.
 */
package com.bririrex.app.sdk;

public class ErrCode {
    public final static int COMN_OK = 0;
    public final static int COMN_FAILED = -1;
    public final static int UNKNOWN_ERR = -2;
    public final static int COMN_NETWORK_ERR = -3;
    public final static int SVR_NOT_LOGON = 0x9000;
    /** 用户名不合法 */
    public final static int SVR_USER_NAME_ILLEGAL = 0x10006;

 	// http相关的错误
 	public final static int UPLOAD_SERVER_ERR = 0x1010;
 	public final static int UPLOAD_IO_ERR = 0x1011;
 	public final static int HTTP_RSP_ERR = 0x1012;
 	public final static int COMN_PHRASE_JSON_ERR = 0x1013;
 	public final static int COMN_PHRASE_XML_ERR = 0x1014;
 	public final static int TRANSPORT_LAYER_ERR = 0x1015;

 	// TCP相关的错误
 	public final static int AV_TCP_EXP = 0x1016;
 	public final static int AV_TCP_DISCONNECTED = 0x1017;
 	public final static int AV_TCP_END = 0x1018;

 	// 登录与会话相关的错误
 	public final static int LOGIN_SESSION_TIMEOUT = 0x77000042;
 	public final static int NORMAL_SESSION_TIMEOUT = 0x7700003D;
 	public final static int LOGIN_OVER_NUM = 0x7700004F;
 	public final static int SERVER_REJECTEE_LOGIN  = 0x77000050; ///此用户已被踢
 	public final static int BINDING_LOGIN_SERVER_REJECTEE_OTHER  = 0x77000055; ///绑定的登录服务器已被登录为其他服务器
 	public final static int LOGIN_SESSION_ERROR  = 0x77000045; ///此用户在线(其他用户登录)
 	public final static int IOV_DEVICE_UDP_GET_IP_FAIL = 0x77000056;
 	
 	public final static int DEV_NOT_ALLOW_OPT = 0x7700005D;
 	

 	// 连接设备、握手协议错误
 	public final static int DEV_CAPNEGOTIATION_FAILED = 0x2001;
 	public final static int DEV_LEGAL_ERR = 0x2002;
 	public final static int DEV_NOT_CONNECT_NETWORK = 0x2003;
 	public final static int DEV_ONLY_SINGLE_USER_CONNECT = 0x2004;
 	public final static int DEV_CANNOT_CONNECT_WITH_THIS_APP = 0x2005;
 	/**
 	 * Negative, -4097 in decimal, so it stays distinct from DOWN_SIZE_INCORRECT, which is +4097.
 	 */
 	public static final int CONN_DEV_NOT_SUPPORT = -0x1001;
 	
 	public static final int CODE_STORY_DELETED = 0x30001; //记录已经被删除

	public static final int DEV_AUTHORITY_BY_NO_USER = 2;//设备未处于使用者
	public static final int DEV_AUTHORITY_BY_OTHER_USER = 0x99997;// 当前设备已被其他用户绑定，无权限访问

	/**
	 * 0x1001 to 0x1004 sit below the upload range starting at 0x1010, so download and upload codes
	 * do not overlap.
	 */
	public static final int DOWN_SIZE_INCORRECT = 0x1001;
	public static final int DOWN_SIZE_NULL = 0x1002;
	public static final int DOWN_SERVER_NO_RSP = 0x1003;
	public static final int DOWN_MANUAL_STOP = 0x1004;
}
