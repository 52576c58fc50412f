/*
 * Holds one update package's state for the app or a device: where it comes from, where it is
 * stored locally, how far its download has got, and its description in several languages. Each
 * record tracks two files, a main file and a part file, each with its own URL, path, block id,
 * progress counter, status and error code. fileInvalid and isUdpateDowned reset that progress and
 * delete the local file once a download is unusable. updateToNewVersion swaps in a newer main
 * package from another record.
 */
package com.bririrex.app.sdk.bz.update.model;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.StringUtils;

import java.io.File;

/**
 * 更新模块
 *
 */
public class UpdateInfo implements Comparable<UpdateInfo>{
    //升级包type
    public static final int UPDATE_TYPE_UNKNOW = -1;//未知
    /**
     * updateType codes: compareTo orders on them, getShowName shows APP as "App" and falls back to
     * model for EDOG, and isAppForceUpdate only accepts APP.
     */
    public static final int UPDATE_TYPE_APP = 0;
    public static final int UPDATE_TYPE_CAMERA = 1;
    public static final int UPDATE_TYPE_EDOG = 2;
    public static final int UPDATE_TYPE_BLE = 3;
    //建议更新类型，
    public static final int PROMPT_UPDATE = 0; //提示更新
    /**
     * Values for suggest; only FORCE_UPDATE is tested here, by isAppForceUpdate.
     */
    public static final int MUST_UPDATE = 5; //5 强行更新
    public static final int FORCE_UPDATE =     10;//10强制更新
    //下载状态
    public static final int DOWN_GOING = 1; //下载中
    public static final int DOWN_STOP = 2; //下载暂停
    public static final int DOWN_ERR = 3; //下载错误
    public static final int DOWN_INIT = 4; //初始化
    public static final int DOWN_FINISH = 5; //下载完成

    public int id;
    public String model;
    public String deviceName;
    public String downloadUrl;
    public String downPartLoadUrl;
    public String localFilePath = "";//本地下载路径
    public String localPartFilePath = "";//partfile本地下载路径
    public String fileName;
    public String filePartName;
    public String version="";
    public String partVersion="";
    public String blockId; //分块下载id
    public String blockPartId; //part分块下载id
    /**
     * Block progress is kept as text and is cleared to an empty string, not null, whenever its
     * file is invalidated.
     */
    public String blockDownSize; //分块下载已经下几
    public String blockPartDownSize; //part分块下载已经下几
    public String sn="";
    public String devid="";
    public String uuid = "";
    public String iccid;
    public int security=0;//安全级别
    public String md5Code = "";//md5值
    public String md5PartCode = "";//partmd5值
    public boolean isDownload; //新版本是否下载完成
    public boolean isPartDownload; //partfile新版本是否下载完成
    public long fileSize = 0; //新版本文件大小
    public long partFileSize = 0;
    public long descSize = 0;
    public long descPartSize = 0;
    public long bigUpdateTime = 0L;//大包更新时间戳
    public long smallUpdateTime = 0L;//小新更新时间戳
    public int updateType = UPDATE_TYPE_UNKNOW;//更新类型
    public String des;
    public String desEn;
    public String desFr;
    public String desCn;
    public String desCnt;
    public String desIt;
    public String desPt;
    public String desEs;
    public String desRu;
    public String desDe;

    public long curDownloadSize;//记录文件已下载长度
    public long curPartDownloadSize;//记录partfile已下载长度
    public int downErrcode = 0; //下载出错
    public int partDownErrcode = 0; //partfile文件下载出错
    public int downLoadStatus = DOWN_INIT; //下载状态
    public int partDownLoadStatus = DOWN_INIT;
    public boolean isNeedUpdate = false; //这个版本需要更新
    public String modelVersion="";
    public int suggest;//建议状态

    public String extend;
    public static final String SPLIT_FLAG = ",";

    @Override
    public int compareTo(UpdateInfo updateInfo) {
        if (updateType > updateInfo.updateType)
            return 1;
        else if (updateType < updateInfo.updateType)
            return -1;
        else
            return 0;
    }

    /**
     * 文件失效
     */
    public void fileInvalid(int type) {
        if (type == 1) {
            fileInvalidMain();
        } else if (type == 2) {
            fileInvalidPart();
        } else {
            fileInvalidMain();
            fileInvalidPart();
        }
    }

    /**
     * Clears block id and progress and deletes the local file, so the next download of the main
     * file starts from zero.
     */
    private void fileInvalidMain() {
        blockId = "";
        blockDownSize = "";
        File downFile = new File(localFilePath);
        if (downFile.exists()) {
            downFile.delete();
        }
        isDownload = false;
        curDownloadSize = 0;
    }

    /**
     * Same reset for the part file, but a null localPartFilePath is tolerated: nothing is deleted
     * and the flags are still cleared.
     */
    private void fileInvalidPart() {
        blockPartId = "";
        blockPartDownSize = "";
        File partfile = null;
        if(localPartFilePath!=null){
            partfile = new File(localPartFilePath);
        }
        if (partfile != null && partfile.exists()) {
            partfile.delete();
        }
        isPartDownload = false;
        curPartDownloadSize = 0;
    }

    /**
     * The resource manager's public name for model wins. When that name is empty, an edog falls
     * back to model and other devices to deviceName, except one deviceName that maps to a fixed
     * substitute name.
     */
    public String getShowName() {
        if (updateType == UpdateInfo.UPDATE_TYPE_APP)
            return "App";
        String showName = AppLib.getInstance().resMgr.getDevicePublicName(model);
        if (StringUtils.isEmpty(showName)) {
            if (updateType == UpdateInfo.UPDATE_TYPE_EDOG) {
                return model;
            } else if("DDPai M6_Overseas".equals(deviceName)){
                return "DDPai M4";
            }
            else {
                return deviceName;
            }
        }
        return showName;
    }

    /**
     * 是否是app强制升级
     */
    public boolean isAppForceUpdate(){
        // True only for an app record that needs updating with suggest equal to FORCE_UPDATE (10);
        // MUST_UPDATE (5) does not qualify.
        return updateType == UPDATE_TYPE_APP && isNeedUpdate && suggest == FORCE_UPDATE;
    }

    /**
     * type 1 checks the main file, 2 the part file and 3 both. A failed check also resets that
     * progress and deletes the file, so this call has side effects; any other type returns false
     * and changes nothing.
     */
    public boolean isUdpateDowned(int type) {
        if (type == 1) {
            if (isDownload && new File(localFilePath).exists()) {
                return true;
            }
            fileInvalidMain();
        }
        else if (type == 2) {
            if (isPartDownload && new File(localPartFilePath).exists()) {
                return true;
            }
            fileInvalidPart();
        }
        else if (type == 3) {
            // For type 3, one missing or unfinished file resets both, including a complete one.
            if(!(isDownload && new File(localFilePath).exists() &&
                    isPartDownload && new File(localPartFilePath).exists())){
                fileInvalid(0);
            }
            else{
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "id=" + id +
                ", model='" + model +
                ", deviceName='" + deviceName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", downPartLoadUrl='" + downPartLoadUrl + '\'' +
                ", localFilePath='" + localFilePath + '\'' +
                ", localPartFilePath='" + localPartFilePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", filePartName='" + filePartName + '\'' +
                ", version='" + version + '\'' +
                ", partVersion='" + partVersion + '\'' +
                ", blockId='" + blockId + '\'' +
                ", blockPartId='" + blockPartId + '\'' +
                ", blockDownSize='" + blockDownSize + '\'' +
                ", blockPartDownSize='" + blockPartDownSize + '\'' +
                ", md5Code='" + md5Code +
                ", security='" + security +
                ", md5PartCode='" + md5PartCode + '\'' +
                ", isDownload=" + isDownload +
                ", isPartDownload=" + isPartDownload +
                ", fileSize=" + fileSize +
                ", partFileSize=" + partFileSize +
                ", descSize=" + descSize +
                ", descPartSize=" + descPartSize +
                ", bigUpdateTime=" + bigUpdateTime +
                ", smallUpdateTime=" + smallUpdateTime +
                ", updateType=" + updateType +
                ", des='" + des + '\'' +
                ", desEn='" + desEn + '\'' +
                ", desFr='" + desFr + '\'' +
                ", desCn='" + desCn + '\'' +
                ", desCnt='" + desCnt + '\'' +
                ", desIt='" + desIt + '\'' +
                ", desPt='" + desPt + '\'' +
                ", desEs='" + desEs + '\'' +
                ", desRu='" + desRu + '\'' +
                ", desDe='" + desDe + '\'' +
                ", curDownloadSize=" + curDownloadSize +
                ", curPartDownloadSize=" + curPartDownloadSize +
                ", downErrcode=" + downErrcode +
                ", partDownErrcode=" + partDownErrcode +
                ", downLoadStatus=" + downLoadStatus +
                ", partDownLoadStatus=" + partDownLoadStatus +
                ", isNeedUpdate=" + isNeedUpdate +
                ", modelVersion='" + modelVersion + '\'' +
                ", suggest=" + suggest +
                '}';
    }

    //更新升级包数据为新版本号的数据
    public void updateToNewVersion(UpdateInfo info){
        // Deletes the old main file, copies URL, name, version, security, md5, descriptions and
        // descSize from info, and resets main progress. Part-file fields, fileSize, id, model and
        // download status are left as they were.
        File downFile = new File(localFilePath);
        if (downFile.exists()) {
            downFile.delete();
        }
        isDownload = false;
        downloadUrl = info.downloadUrl;
        fileName = info.fileName;
        version = info.version;
        blockId = "";
        blockDownSize = "";
        security= info.security;
        md5Code = info.md5Code;
        des = info.des;
        desEn = info.desEn;
        desFr = info.desFr;
        desCn = info.desCn;
        desCnt = info.desCnt;
        desIt = info.desIt;
        desPt = info.desPt;
        desEs = info.desEs;
        desRu = info.desRu;
        desDe = info.desDe;
        curDownloadSize = 0;
        descSize = info.descSize;
    }
}
