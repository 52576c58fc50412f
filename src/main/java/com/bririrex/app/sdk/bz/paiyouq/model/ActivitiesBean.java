/*
 * Holds one announcement entry, which the class comment calls 小喇叭. It carries view, like and
 * comment counts, a time window, a link, a list of cover-image paths, a type and a status, plus a
 * nested Ext with code, viewType, jump type, login flag and market code. Instances are built empty
 * and filled through setters, then read through plain getters. getCDNFilePath is the only getter
 * that computes anything: it routes every stored path through AppLib's cloudMgr into a new list,
 * while getFilePath returns the stored list itself. Both the outer class and Ext are Serializable,
 * so an entry can be stored or passed whole.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.ware.constant.PiStoreGroupCode;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 小喇叭实体
 */
public class ActivitiesBean implements Serializable{

    /**
     * Fixed so that Java serialization can still read instances written by earlier builds of this
     * class; changing the value makes those instances unreadable.
     */
    private static final long serialVersionUID = 5069814462523873015L;

    /**浏览量**/
    private int hitCount;
    
    /**创建时间**/
    private long createTime;
    
    /**跳转链接**/
    private String adLink;
    
    /**公告封面图地址列表**/
    private List<String> filePath;
    
    /**公告类型**/
    private int proptype;
    
    /**公告描述**/
    private String remark;
    
    /**开始时间**/
    private long startTime;
    
    /***点赞个数*/
    private int likeCount;

    /**公告id**/
    private long id;
    
    /**结束时间**/
    private long endTime;
    
    /**状态**/
    private int status;

    /**评论个数*/
    private int commentCount;

    /**扩展信息**/
    private Ext ext;

    /**无跳转**/
    public static final int TYPE_NONE=	  0;
    /**公告类型：链接**/
    public static final int TYPE_LINK =   1;
    /**公告类型：文章**/
    public static final int TYPE_ARTICLE= 2;
    
    /**
     * Leaves every field at its Java default (numbers 0, references null), so filePath stays null
     * until setFilePath is called.
     */
    public ActivitiesBean(){
    	
    }
    public String getAdLink() {
        return adLink;
    }

    /**
     * Builds a new list each call, in the same order as filePath, by passing each stored path to
     * cloudMgr.replaceDataCdnPath; the stored list is not modified, so repeated calls map the raw
     * paths again rather than mapping already mapped ones.
     */
    public List<String> getCDNFilePath(){
        List<String> list = new ArrayList<>(  );
        // Requires filePath to have been set: a null list makes this for-each throw
        // NullPointerException, while an empty list simply yields an empty result.
        for (final String s : this.filePath) {
            list.add( AppLib.getInstance().cloudMgr.replaceDataCdnPath( s ) ) ;
        }
        // Logs the mapped list at verbose level on every call, so calling this getter inside a
        // tight loop also logs each time.
        VLog.v("ActivitiesBean", "cdn getCDNFilePath:"+list) ;

        return list ;
    }
    public int getCommentCount() {
        return commentCount;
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

    /**
     * Returns the raw stored reference without CDN mapping; changes made to the returned list are
     * visible through this bean and through later getCDNFilePath calls.
     */
    public List<String> getFilePath() {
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

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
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

    /**
     * Keeps the caller's list by reference, so later changes to that list show up in both getters.
     */
    public void setFilePath(List<String> filePath) {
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

    @Override
    public String toString() {
        // Prints the raw filePath list, not the CDN-mapped form that getCDNFilePath returns.
        return "ActivitiesBean{" +
                "hitCount=" + hitCount +
                ", createTime=" + createTime +
                ", adLink='" + adLink + '\'' +
                ", filePath=" + filePath +
                ", proptype=" + proptype +
                ", remark='" + remark + '\'' +
                ", startTime=" + startTime +
                ", likeCount=" + likeCount +
                ", id=" + id +
                ", endTime=" + endTime +
                ", status=" + status +
                ", commentCount=" + commentCount +
                ", ext=" + ext +
                '}';
    }

    /**
     * Static nested type, so it serializes on its own without an enclosing ActivitiesBean; the
     * outer bean reaches it through getExt, which is null until setExt is called.
     */
    public static class Ext implements Serializable{
        /**安全通告：code*/
        private int code;
        /**安全通告：viewType*/
        private int viewType;
        /**小喇叭：跳转类型直达：无跳转,跳转 h5,跳转至广告  跳转至闲置 其它跳转（直接跳转到活动、公益，x）*/
        private int type;
        /**小喇叭:需要登录*/
        private boolean login;

        /**小喇叭：跳转至云仓单品，对应goods_market的market_code*/
        private String marketCode;

        public int getCode() {
            return code;
        }

        @PiStoreGroupCode
        public String getMarketCode() {
            return marketCode;
        }

        public int getType() {
            return type;
        }

        public int getViewType() {
            return viewType;
        }

        public boolean isLogin() {
            return login;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setLogin(boolean login) {
            this.login = login;
        }

        public void setMarketCode(String marketCode) {
            this.marketCode = marketCode;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public String toString() {
            // Labels the login flag as needLogin in the output even though the field and accessors
            // are named login.
            return "Ext{" +
                    "code=" + code +
                    ", type=" + type +
                    ", viewType=" + viewType +
                    ", needLogin=" + login +
                    '}';
        }
    }
}
