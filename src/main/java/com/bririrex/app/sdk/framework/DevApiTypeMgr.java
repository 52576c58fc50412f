/*
 * Chooses how the SDK talks to a device for a given API type number: which HTTP method, which URL
 * path prefix and which message handler serves each module. Handlers are built on first request by
 * getMsgHandler and cached in handlerMap, keyed first by API type and then by module, so later
 * calls for the same pair return the same instance. One eagerly created singleton holds the cache,
 * and no call order is needed.
 */
package com.bririrex.app.sdk.framework;

import android.util.SparseArray;

import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.api.mail.MailMsgHandler;
import com.bririrex.app.sdk.bz.albummgr.handler.ResMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.handler.DeviceMsgHandler;
import com.bririrex.app.sdk.bz.gpsmgr.handler.TrackMsgHandler;
import com.bririrex.app.sdk.bz.hicar.HicarMsgHandler;
import com.bririrex.app.sdk.bz.livemgr.handler.LiveMsgHandler;
import com.bririrex.app.sdk.third.npd.module.NPDDeviceMsgHandler;
import com.bririrex.app.sdk.third.nvt.module.NvtDeviceMsgHandler;
import com.bririrex.app.sdk.third.nvt.module.NvtLiveMsgHandler;
import com.bririrex.app.sdk.third.nvt.module.NvtResMsgHandler;
import com.bririrex.app.sdk.transport.constant.NetworkContast;

/**
 * 设备消息模块管理
 */
public class DevApiTypeMgr{
    /************模块-消息处理器映射********************/
    //单独的邮件服务
    public static final int MAIL_MODULE = 0;
    //设备模块
    public static final int DEV_MODULE = 1;
    //相册模块
    public static final int ALBUM_MODULE = 2;
    //视频模块
    public static final int VIDEO_MODULE = 3;
    //用户模块
    public static final int USER_MODULE = 4;

  //轨迹模块
	public static final int GPS_MODULE = 5;

  /**
   * Like GPS_MODULE, only API types 0 and 3 build a handler for this module.
   */
  public static final int HICAR_MODULE = 6;

    //未知
    public static final int UNKNOWN_MODULE = -1;
    /******************************/

    public SparseArray<SparseArray<IMsgHandler>> handlerMap = new SparseArray();
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static DevApiTypeMgr instance = new DevApiTypeMgr();

    public static DevApiTypeMgr getInstance() {
        return instance;
    }

    /**
     * 根据命令类型获取HTTP请求方法：类型1和2使用GET，其余使用POST
     */
    public int getCmdHttpMethod(int apiType) {
        // The API type is compared with module constants whose values are 1 and 2, so API types 1
        // and 2 use GET and every other type, e.g. 0 or 3, uses POST.
        if(apiType==DevApiTypeMgr.DEV_MODULE){
            return NetworkContast.HTTP_METHOD_GET;
        }
        if(apiType==DevApiTypeMgr.ALBUM_MODULE){
            return NetworkContast.HTTP_METHOD_GET;
        }

        return NetworkContast.HTTP_METHOD_POST;
    }

    /**
     * 获取命令字段名
     */
    public String getHttpUrlPre(int apiType) {
        // Types 0 and 3 share one command-style prefix, type 1 gets a query prefix and type 2 a
        // CGI directory; any other value, e.g. -1, yields an empty string.
        switch(apiType){
            case 0: //default
                return "/vcam/cmd.cgi?cmd=";
            case 1: //GET;
                return "/?";
            case 2: // CMD_TYPE
                return "/cgi-bin/";
            case 3:
                return "/vcam/cmd.cgi?cmd=";
        }

        return "";
    }

    /**
     * Looks in the cache first, then builds a handler from the API type and module. If no branch
     * matches, e.g. type 2 with ALBUM_MODULE or type 4 with any module, it returns null and caches
     * nothing, so each such call repeats the whole check.
     */
    public IMsgHandler getMsgHandler(int module, int apitType){
        IMsgHandler handler = null;
        if(handlerMap.get(apitType)!=null&&handlerMap.get(apitType).get(module)!=null){
            return handlerMap.get(apitType).get(module);
        }
        // Type 1 covers only the device, album and video modules; any other module leaves the
        // handler null.
        if(apitType==1){
            switch(module){
                case DEV_MODULE:
                    handler = new NvtDeviceMsgHandler();
                    break;
                case ALBUM_MODULE:
                    handler = new NvtResMsgHandler();
                    break;
                case VIDEO_MODULE:
                    handler = new NvtLiveMsgHandler();
                    break;
            }
        }else if(apitType==2){
            // Type 2 serves only the device module.
            if(module == DEV_MODULE){
                handler = new NPDDeviceMsgHandler();
            }
        }else if(apitType==0||apitType==3){// 默认http方式
            switch(module){
                case MAIL_MODULE:
                    handler = new MailMsgHandler();
                   break;
                case DEV_MODULE:
                    handler = new DeviceMsgHandler();
                   break;
                case ALBUM_MODULE:
                    handler = new ResMsgHandler();
                   break;
                case VIDEO_MODULE:
                    handler = new LiveMsgHandler();
                   break;
               //轨迹处理
				case GPS_MODULE:
				    handler = new TrackMsgHandler();
		           break;
                case HICAR_MODULE:
                    handler = new HicarMsgHandler();
                    break;
                // Any other module under types 0 and 3, such as USER_MODULE or UNKNOWN_MODULE,
                // falls back to a mail handler, so these types never return null. The fallback is
                // cached under that module's own key, which gives each such module a separate
                // instance.
                default:
                    handler = new MailMsgHandler();
                    break;
            }
        }
        if(handler!=null){
            // The inner map is created the first time a handler for this API type is cached.
            if(handlerMap.get(apitType)==null){
                SparseArray<IMsgHandler> mMap = new SparseArray();
                mMap.put(module, handler);
                handlerMap.put(apitType, mMap);
            }else{ 
                handlerMap.get(apitType).put(module, handler);
            }
        }
        return handler;
    }
}
