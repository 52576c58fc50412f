/*
 * Holds one banner entry with counts, a time window, a link, a cover path, a file path for the
 * original image or video, a background template path, a type and a status, plus a nested Ext with
 * viewType, jump type, login flag and market code. Instances are built empty and filled through
 * setters. getCoverPath is the only computing getter: it passes the stored cover path through
 * AppLib's cloudMgr each time, so what it returns can differ from what setCoverPath stored. The
 * TYPE_ constants here run 0 to 3 and do not line up with ActivitiesBean's, where TYPE_LINK is 1
 * rather than 2.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.ware.constant.PiStoreGroupCode;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;

/***
 * banner实体信息
 */
public class BannerData implements Serializable{
    /**
     * Pinned so that Java serialization still reads banners written by earlier builds; a new value
     * makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -8694039547548051229L;
    private int hitCount;//浏览量
    private long createTime;//创建时间
    private String adLink;//跳转链接
    /**
     * Stored raw as set; only getCoverPath applies the CDN mapping, while toString prints this raw
     * value.
     */
    private String coverPath; //封面图路径
    /**
     * Unlike coverPath, this path is returned by getFilePath exactly as stored, with no CDN
     * mapping.
     */
    private String filePath;//文件路径-原图片或者视频
    private int proptype;//公告类型
    private String remark;//公告描述
    private long startTime;//开始时间
    private int likeCount;//点赞数量
    private long id;//公告id
    private long endTime;//结束时间
    private int status; //状态
    private String backgroundPath;	//背景模板地址
    private int commentCount;//评论个数
    private Ext ext;//扩展信息

    public BannerData(){

    }

    /**图片*/
    public static final int TYPE_PICTURE = 0;
    /**视频*/
    public static final int TYPE_VIDEO = 1;
    /**链接*/
    public static final int TYPE_LINK = 2;
    /**文章*/
    public static final int TYPE_ARTICLE = 3;

    /**注意事项：不对外接收服务端标记*/
    public boolean isCacheData;

    public String getAdLink() {
        return adLink;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Maps the stored path through cloudMgr.replaceDataCdnPath on every call instead of caching
     * the result, so a value read here and passed back to setCoverPath would be mapped a second
     * time on the next read.
     */
    public String getCoverPath() {
        String cdnCoverPath = AppLib.getInstance().cloudMgr.replaceDataCdnPath( this.coverPath );
        // Logs the mapped cover path at verbose level each time the getter runs.
        VLog.v("BannerData", "cdn cdnCoverPath:"+cdnCoverPath) ;
        return cdnCoverPath ;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Ext getExt() {
        return ext;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getHitCount() {
        return hitCount;
    }

    public long getId() {
        return id;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getProptype() {
        return proptype;
    }

    public String getRemark() {
        return remark;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Stores the given path unchanged; the mapping happens only when getCoverPath reads it.
     */
    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setProptype(int proptype) {
        this.proptype = proptype;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Uses the raw coverPath field directly rather than getCoverPath, so building this string
     * neither calls cloudMgr nor logs.
     */
    @Override
    public String toString() {
        return "BannerData{" +
                "coverPath='" + coverPath + '\'' +
                ", hitCount=" + hitCount +
                ", filePath='" + filePath + '\'' +
                ", proptype=" + proptype +
                ", remark='" + remark + '\'' +
                ", likeCount=" + likeCount +
                ", commentCount=" + commentCount +
                ", createTime=" + createTime +
                ", adLink='" + adLink + '\'' +
                ", startTime=" + startTime +
                ", id=" + id +
                ", endTime=" + endTime +
                ", status=" + status +
                '}';
    }

    /**
     * Static nested type, serializable on its own; the banner reaches it through getExt, which
     * returns null until setExt is called.
     */
    public static class Ext implements Serializable{

        private int viewType;
        /**
         * Read through getType; the meaning of each value is set outside this class.
         */
        private int type;//直达：跳转至广告，活动详情/（直接跳转到活动、资讯公益），源文件：跳转h5，文章详情：跳转至文章详情/文章列表
        private boolean login; //登陆

        /**跳转至云仓单品，对应goods_market的market_code*/
        private String marketCode;

        public int getType() {
            return type;
        }

        public boolean isLogin() {
            return login;
        }

        public void setLogin(boolean login) {
            this.login = login;
        }

        @PiStoreGroupCode
        public String getMarketCode() {
            return marketCode;
        }

        public void setMarketCode(String marketCode) {
            this.marketCode = marketCode;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public String toString() {
            // Reports the login flag under the label needLogin.
            return "Ext{" +
                    " type=" + type +
                    ", viewType=" + viewType +
                    ", needLogin=" + login +
                    '}';
        }
    }
}
