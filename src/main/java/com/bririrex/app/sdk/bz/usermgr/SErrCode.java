/*
 * Collects the numeric error codes the client compares server replies against, grouped by the
 * comment headers into account and login, SMS and email verification, stories, fragments and
 * sensitive-word filtering. The values are plain int constants with no behaviour of their own, so
 * any new code must be checked by hand for clashes.
 */
package com.bririrex.app.sdk.bz.usermgr;

/**
 * 错误码定义
 */
public class SErrCode {
	public static final int UNKNOWN_ERR    = 0x700000; //未知错误

	/*登录模块*/
	public static final int ACCOUNT_ERR_REGISTER_EXIST  = 0x010001;//账号注册冲突
	public static final int ACCOUNT_LOGON_VCODE_ERR     = 0x010002;//登入权限验证错误
	public static final int ACCOUNT_ERR_LOGON_AUTH      = 0x010005;//账号登录验证错误
	public static final int ACCOUNT_ERR_LOGON_EMAIL_TO_ACTIVATE = 0x010007;//邮箱未激活
	public static final int ACCOUNT_ERR_VCODE_ERR       = 0x010003;//验证码错误
	public static final int ACCOUNT_ERR_NONE_EIXT       = 0x010004;//账号不存在
	public static final int ACCOUNT_SHARE_COMMIT_VCODE_ERR = 0x010009;	//share验证码错误


	public static final int ACCOUNT_SESSION_FAILED          = 0x700001;//会话失败
	/**
	 * This has the same value as ACCOUNT_ERR_LOGON_AUTH, so a received code cannot tell the two
	 * apart and a switch cannot list both as case labels.
	 */
	public static final int ACCOUNT_OLD_PASSWORD_ERR        = 0x010005;
	public static final int SESSION_OUT_ERR		   			= 0x099998;//Session过期
	public static final int SIM_ALREADY_ACTIVATE			= 0x040013;//SIM已经激活

	/*短信发送模块*/
	public static final int APP_SEND_VERIFY_FREQUENTLY       = 0x0001D8;//邮箱验证发送频繁
	public static final int CODE_SEND_FREQUENTLY_BY_PHONE    = 0x0001D0;//手机验证发送频繁
	public static final int PHONE_CODE_OR_NUMBER_ERR         = 0x0001C9;//手机号或者响应的区域码错误
	public static final int CODE_SEND_FREQUENTLY_PER_MINUTE  = 0x0001CE;//每分钟发送限制
	public static final int CODE_SEND_FREQUENTLY_BY_PHONE_NUMBER  = 0x0001CF;//每个号码发送限制
	public static final int MESSAGE_SEND_LIMIT               = 0x0001D1;//每日限制发送数
	public static final int PHONE_SEND_MESSAGE_LIMIT         = 0x0001DD;//每个手机限制
	public static final int CODE_VERIFY_FREQUENTLY           = 0x0001D3;//验证频率过高

	/*故事模块*/
    public static final int STORY_CREATE_TO_FREQUENTLY       = 0x030004;//创建过于频繁

	/*片段模块*/
	public static final int FRAGMENT_ERR_NO_EXIST            = 0x030001;//片段不存在

	/******字符过滤模块*******/
	public static final int SENSITIVE_SIGNATURE_WORDS        = 0x010010;//签名语中包含敏感词
    /**
     * These are grouped by purpose, but their values sit among the account and story codes above,
     * for example next to STORY_CREATE_TO_FREQUENTLY.
     */
    public static final int SENSITIVE_STORY_WORDS            = 0x030006;//故事语中包含敏感词
	public static final int SENSITIVE_COMMENT_WORDS          = 0x030005;//故事评论中包含敏感词
    public static final int SENSITIVE_PRIVATE_MSG_WORDS      = 0x033002;//私信语中包含敏感词
	public static final int SENSITIVE_LIMIT_MUTE             = 0x035002;//禁言

}
