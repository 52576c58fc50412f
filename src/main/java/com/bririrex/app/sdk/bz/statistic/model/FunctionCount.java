/*
 * Plain counter bean with twenty long fields, each with a getter and a setter and nothing else.
 * Every counter starts at zero. The setters replace the value rather than add to it, so any
 * counting happens in the caller before a setter is used. A new counter needs a getter and a
 * setter named after the field, like the others.
 */
package com.bririrex.app.sdk.bz.statistic.model;

/**
 * 功能使用次数，按字段名序列化后上传
 */
public class FunctionCount {
    /**
     * Because each counter is a long, it can grow far past the int range without wrapping.
     */
    private long appPicture;
    private long cut;
    private long devPicture;
    private long download;
    private long link;
    private long playback;
    private long vidicon;
    private long weiboImg;
    private long weiboLink;
    private long weiboLive;
    private long weiboVideo;
    private long weixinImg;
    private long weixinLink;
    private long weixinLive;
    private long weixinVideo;
    private long carWashHighUV;
    private long carWashLowUV;
    private long qrcodeYTBuyUV;
    private long qrcodeSFBuyUV;
    private long etcObuUV;

    public long getAppPicture() {
        return appPicture;
    }

    public void setAppPicture(long appPicture) {
        this.appPicture = appPicture;
    }

    public long getCut() {
        return cut;
    }

    public void setCut(long cut) {
        this.cut = cut;
    }

    public long getDevPicture() {
        return devPicture;
    }

    public void setDevPicture(long devPicture) {
        this.devPicture = devPicture;
    }

    public long getDownload() {
        return download;
    }

    public void setDownload(long download) {
        this.download = download;
    }

    public long getLink() {
        return link;
    }

    public void setLink(long link) {
        this.link = link;
    }

    public long getPlayback() {
        return playback;
    }

    public void setPlayback(long playback) {
        this.playback = playback;
    }

    public long getVidicon() {
        return vidicon;
    }

    public void setVidicon(long vidicon) {
        this.vidicon = vidicon;
    }

    public long getWeiboImg() {
        return weiboImg;
    }

    public void setWeiboImg(long weiboImg) {
        this.weiboImg = weiboImg;
    }

    public long getWeiboLink() {
        return weiboLink;
    }

    public void setWeiboLink(long weiboLink) {
        this.weiboLink = weiboLink;
    }

    public long getWeiboLive() {
        return weiboLive;
    }

    public void setWeiboLive(long weiboLive) {
        this.weiboLive = weiboLive;
    }

    public long getWeiboVideo() {
        return weiboVideo;
    }

    public void setWeiboVideo(long weiboVideo) {
        this.weiboVideo = weiboVideo;
    }

    public long getWeixinImg() {
        return weixinImg;
    }

    public void setWeixinImg(long weixinImg) {
        this.weixinImg = weixinImg;
    }

    public long getWeixinLink() {
        return weixinLink;
    }

    public void setWeixinLink(long weixinLink) {
        this.weixinLink = weixinLink;
    }

    public long getWeixinLive() {
        return weixinLive;
    }

    public void setWeixinLive(long weixinLive) {
        this.weixinLive = weixinLive;
    }

    public long getWeixinVideo() {
        return weixinVideo;
    }

    public void setWeixinVideo(long weixinVideo) {
        this.weixinVideo = weixinVideo;
    }

    public long getCarWashHighUV() {
        return carWashHighUV;
    }

    public void setCarWashHighUV(long carWashHighUV) {
        this.carWashHighUV = carWashHighUV;
    }

    public long getCarWashLowUV() {
        return carWashLowUV;
    }

    public void setCarWashLowUV(long carWashLowUV) {
        this.carWashLowUV = carWashLowUV;
    }

    public long getQrcodeYTBuyUV() {
        return qrcodeYTBuyUV;
    }

    public void setQrcodeYTBuyUV(long qrcodeYTBuyUV) {
        this.qrcodeYTBuyUV = qrcodeYTBuyUV;
    }

    public long getQrcodeSFBuyUV() {
        return qrcodeSFBuyUV;
    }

    public void setQrcodeSFBuyUV(long qrcodeSFBuyUV) {
        this.qrcodeSFBuyUV = qrcodeSFBuyUV;
    }

    public long getEtcObuUV() {
        return etcObuUV;
    }

    public void setEtcObuUV(long etcObuUV) {
        this.etcObuUV = etcObuUV;
    }
}
