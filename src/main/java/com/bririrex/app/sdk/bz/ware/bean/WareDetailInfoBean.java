/*
 * Describes one item detail and manages its files on the device: where each file lives, whether
 * all needed files are present, and how to delete them. The three path getters place every file
 * under the app files directory in a wareRes folder named by the group code from WareUtils.
 * isAllDownloaded and clearLocalAllFile walk the same lists through those getters, so the check
 * and the delete touch the same files. setPayTypes keeps pay types sorted from the highest payType
 * down, setCurrentStatus works out the status from a list of WareUnlockedBean records, and the
 * Parcelable methods copy the fields in one fixed order.
 */
package com.bririrex.app.sdk.bz.ware.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityInfo;
import com.bririrex.app.sdk.bz.ware.WareUtils;
import com.bririrex.app.sdk.bz.ware.bean.unlock.WareDetailBean;
import com.bririrex.app.sdk.bz.ware.bean.unlock.WareUnlockedBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.FileUtils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 商品信息
 */
public class WareDetailInfoBean implements Parcelable {

    /**
     * 自己的dbId
     */
    private long dbId;
    /**
     * 自己的code
     */
    private String code;
    /**
     * 名称
     */
    private String name;
    /**
     * 描述
     */
    private String des;
    /**
     * 创建时间
     */
    private long createTime;
    /**
     * 封面
     */
    private String coverPath;
    /**
     * 资源文件
     */
    private List<String> resFiles;
    /**
     * 配置文件
     */
    private List<WareConfigFileBean> configFiles;
    /**
     * 设备配置文件
     */
    private String devFile;
    /**
     * 原来的价格
     */
    private double oriPrice;
    /**
     * 支付类型
     */
    private List<WarePayTypeBean> payTypes;
    /**
     * 销量
     */
    private int saleNum;
    /**
     * 扩展信息
     */
    private WareExtendBean extend;
    /**
     * 是否受限
     */
    private boolean limitDev;
    /**
     * 设备限制版本
     */
    private List<WareDevConfigBean> devConfig;
    /**
     * 作者
     */
    private String resAuthor;
    /**
     * 是否是默认商品
     */
    private boolean dft;
    /**
     * tab位置
     */
    private int serviceSortIndex;
    /**
     * 所属商品
     */
    private WareInfoBean wareInfo;
    /**
     * 当前状态：0 已解锁，1 使用中，2 未解锁
     */
    @JsonIgnore
    private int currentStatus = 2;
    /**
     * 标签
     */
    private int label;
    /**
     * 实际商品
     */
    private boolean actualWare;
    /**
     * 购买最小购买数量
     */
    private int minNum;
    /**
     * 最大购买数量
     */
    private int maxNum;
    /**
     * 需要支付的费用
     */
    private double payableFee;
    /**
     * 因为点卡抵扣的费用
     */
    private double pointDisCountFee;
    /**
     * 不使用点卡时需要支付的费用
     */
    private double noUsePointPayableFee;
    /**
     * 当前正在使用的解锁状态
     */
    private WareUnlockedBean currentUnlockedBean;
    /**
     * 详情类型
     */
    private List<WareDetailTypeBean> wareDetailTypes;
    /**
     * 单品活动
     */
    @Nullable
    private List<WareActivityInfo> activityInfos;
    /**
     * 售价
     */
    private double salePrice;


    /**
     * Returns false at the first missing file, checking the device file first, then every resFiles
     * entry, then the config files. An empty group code gives false before any file is checked.
     * Null or empty lists are skipped, so an item with no files at all counts as downloaded once
     * its group code is non-empty.
     */
    public boolean isAllDownloaded() {
        if (TextUtils.isEmpty(getGroupCode())) {
            return false;
        }
        // The device file is checked only when devFile is set, because getDevResPath returns an
        // empty string without it.
        if (!TextUtils.isEmpty(devFile) && !FileUtils.isFileExist(getDevResPath())) {
            return false;
        }

        // Each resFiles entry must exist at its detail path.
        if (!CollectionUtils.isNullOrEmpty(resFiles)) {
            for (int i = 0; i < resFiles.size(); i++) {
                if (!isDownloadedDetailRes(i)) {
                    return false;
                }
            }
        }

        if (configFiles != null && !configFiles.isEmpty()) {
            if (getGroupCode().equals("srSkin")) {
                //皮肤只要有一个type为1的配置文件已下载即可
                for (int i = 0; i < configFiles.size(); i++) {
                    // Example: with config types [2, 1] and only the second file on disk, this
                    // returns true at index 1 even though index 0 is missing. The method returns
                    // early here, but the device file and resFiles checks have already passed by
                    // this point.
                    if (configFiles.get(i).getType() == 1 && isDownloadedRes(i)) {
                        return true;
                    }
                }
                // Reached when no type-1 config file exists on disk, including when the list has
                // no type-1 entry at all.
                return false;
            } else {
                // Every group other than srSkin needs each config file at its index path.
                for (int i = 0; i < configFiles.size(); i++) {
                    if (!isDownloadedRes(i)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean isDownloadedDetailRes(int index) {
        // Index counts into resFiles, through getDetailResPath.
        return FileUtils.isFileExist(getDetailResPath(index));
    }

    private boolean isDownloadedRes(int index) {
        // Index counts into configFiles, through getResPath, so i matches configFiles.get(i) in
        // the loops above.
        return FileUtils.isFileExist(getResPath(index));
    }


    //删除该商品的本地文件
    public void clearLocalAllFile() {
        // Walks the same three groups of files as isAllDownloaded, in the same order and behind
        // the same empty-group-code guard.
        if (TextUtils.isEmpty(getGroupCode())) {
            return;
        }
        // The device file is deleted only when devFile is set.
        if (!TextUtils.isEmpty(devFile)) {
            FileUtils.deleteFile(getDevResPath());
        }
        if (!CollectionUtils.isNullOrEmpty(resFiles)) {
            for (int i = 0; i < resFiles.size(); i++) {
                FileUtils.deleteFile(getDetailResPath(i));
            }
        }
        if (configFiles != null && !configFiles.isEmpty()) {
            // For srSkin only the type-1 config files are deleted, which are the only ones the
            // download check looks at. Other config files of that group stay on disk.
            if (getGroupCode().equals("srSkin")) {
                for (int i = 0; i < configFiles.size(); i++) {
                    if(configFiles.get(i).getType() == 1){
                        FileUtils.deleteFile(getResPath(i));
                    }
                }
            } else {
                for (int i = 0; i < configFiles.size(); i++) {
                    FileUtils.deleteFile(getResPath(i));
                }
            }
        }
    }


    //getter

    public long getDbId() {
        return dbId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCoverPath() {

        return coverPath;
    }

    public List<String> getResFiles() {
        return resFiles;
    }

    public String getDetailResPath(int index) {
        // Builds filesDir/wareRes/<groupCode>/<name> from the resFiles entry at index. A null
        // list, or an index at or past the size, gives an empty string; with two entries, index 2
        // returns empty.
        if (resFiles != null && resFiles.size() > index) {
            // Reads AppLib's appContext, so that context has to be set before any path getter
            // runs.
            String dir = AppLib.getInstance().appContext.getFilesDir().getAbsolutePath();
            String name = FileUtils.getFileName(resFiles.get(index));
            // Example: if FileUtils.getFileName returns n and the group code is g, the result is
            // <filesDir>/wareRes/g/n.
            return dir + "/wareRes/" + getGroupCode() + "/" + name;
        }
        return "";
    }

    public List<WareConfigFileBean> getConfigFiles() {
        return configFiles;
    }

    public int getExtendType() {
        // Falls back to 0 when no extend object was set.
        return extend != null ? extend.getType() : 0;
    }


    public String getDevFile() {
        return devFile;
    }

    public double getOriPrice() {
        return oriPrice;
    }


    public List<WarePayTypeBean> getPayTypes() {
        return payTypes;
    }

    public int getSaleNum() {
        return saleNum;
    }

    public boolean isLimitDev() {
        return limitDev;
    }

    public List<WareDevConfigBean> getDevConfig() {
        return devConfig;
    }

    public String getResAuthor() {
        return resAuthor;
    }

    public int getServiceSortIndex() {
        return serviceSortIndex;
    }

    public WareInfoBean getWareInfo() {
        return wareInfo;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public boolean isDft() {
        return dft;
    }

    public int getLabel() {
        return label;
    }

    public WareExtendBean getExtend() {
        return extend;
    }

    public boolean isActualWare() {
        return actualWare;
    }

    public int getMinNum() {
        return minNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public double getPayableFee() {
        return payableFee;
    }

    public double getPointDisCountFee() {
        return pointDisCountFee;
    }

    public double getNoUsePointPayableFee() {
        return noUsePointPayableFee;
    }

    @Nullable
    public WareUnlockedBean getCurrentUnlockedBean() {
        // Null until setCurrentStatus(List) finds a record for this group, and also null after the
        // Parcel constructor runs.
        return currentUnlockedBean;
    }

    public List<WareDetailTypeBean> getWareDetailTypes() {
        return wareDetailTypes;
    }

    @Nullable
    public List<WareActivityInfo> getActivityInfos() {
        return activityInfos;
    }

    /**
     * 获取第一个商品活动
     *
     * @return 没有活动时为null
     */
    @Nullable
    public WareActivityInfo getProperActivityInfo() {
        // The list is not sorted here, so the first element is simply the first one in the list
        // setActivityInfos received.
        if (activityInfos == null || activityInfos.isEmpty()) {
            return null;
        }
        return activityInfos.get(0);
    }

    public double getSalePrice() {
        return salePrice;
    }

    /**
     * 获取第一个支付方式
     *
     * @return 可空
     */
    public WarePayTypeBean getFirstPayType() {
        // When the list came through setPayTypes, index 0 is the entry with the highest payType.
        if (CollectionUtils.isNullOrEmpty(payTypes)) {
            return null;
        }
        return payTypes.get(0);
    }

    /**
     * 获取支付点卡数
     */
    public int getSalePoints() {
        // Looks for the pay type whose payType is 1 rather than taking the first entry. Gives 0
        // when the list is null or empty, or when findOrNull returns null.
        if (CollectionUtils.isNullOrEmpty(payTypes)) {
            return 0;
        }
        WarePayTypeBean warePayTypeBean = CollectionUtils.findOrNull(payTypes, input -> input.getPayType() == 1);
        return warePayTypeBean != null ? warePayTypeBean.getSalePoints() : 0;
    }


    public String getFirstResPath() {
        // Path of the config file at index 0, or an empty string when there are no config files.
        return getResPath(0);
    }

    /**
     * 配置文件的本地路径
     */
    public String getResPath(int index) {
        // Same layout as getDetailResPath but built from configFiles. All three path getters share
        // one directory per group code, so files of different details in a group sit side by side.
        if (configFiles != null && configFiles.size() > index) {
            String dir = AppLib.getInstance().appContext.getFilesDir().getAbsolutePath();
            String name = FileUtils.getFileName(configFiles.get(index).getFile());
            return dir + "/wareRes/" + getGroupCode() + "/" + name;
        }
        return "";
    }

    /**
     * 设备配置文件的本地路径
     *
     * @return 没有设备配置文件时为空字符串
     */
    public String getDevResPath() {
        if (!TextUtils.isEmpty(devFile)) {
            String dir = AppLib.getInstance().appContext.getFilesDir().getAbsolutePath();
            String name = FileUtils.getFileName(devFile);
            return dir + "/wareRes/" + getGroupCode() + "/" + name;
        }
        return "";
    }

    /**
     * 根据code获取GroupCode
     */
    public String getGroupCode() {
        // Every path and the unlock match in setCurrentStatus depend on this value. An empty
        // result makes isAllDownloaded return false and makes clearLocalAllFile do nothing.
        return WareUtils.getGroupCode(code);
    }


    //setter

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setResFiles(List<String> resFiles) {
        this.resFiles = resFiles;
    }

    public void setConfigFiles(List<WareConfigFileBean> configFiles) {
        this.configFiles = configFiles;
    }

    public void setDevFile(String devFile) {
        this.devFile = devFile;
    }

    public void setOriPrice(double oriPrice) {
        this.oriPrice = oriPrice;
    }

    public void setPayTypes(List<WarePayTypeBean> payTypes) {
        //按payType倒序
        if (payTypes != null) {
            Collections.sort(payTypes, (o1, o2) -> {
                if (o1.getPayType() > o2.getPayType()) {
                    return -1;
                } else if (o1.getPayType() < o2.getPayType()) {
                    return 1;
                } else {
                    return 0;
                }
            });
        }
        this.payTypes = payTypes;
    }


    public void setSaleNum(int saleNum) {
        this.saleNum = saleNum;
    }

    public void setExtend(WareExtendBean extend) {
        this.extend = extend;
    }


    public void setLimitDev(boolean limitDev) {
        this.limitDev = limitDev;
    }


    public void setResAuthor(String resAuthor) {
        this.resAuthor = resAuthor;
    }

    public void setDft(boolean dft) {
        this.dft = dft;
    }


    public void setServiceSortIndex(int serviceSortIndex) {
        this.serviceSortIndex = serviceSortIndex;
    }

    public void setWareInfo(WareInfoBean wareInfo) {
        this.wareInfo = wareInfo;
    }

    public void setLabel(int label) {
        this.label = label;
    }


    public void setActivityInfos(@Nullable List<WareActivityInfo> activityInfos) {
        this.activityInfos = activityInfos;
    }


    public void setCurrentStatus(int currentStatus) {
        // Sets the status directly, while the overload below works it out from unlock records.
        this.currentStatus = currentStatus;
    }

    public void setCurrentStatus(List<WareUnlockedBean> wareUnlockedBeans) {
        // A null or empty list gives 2 at once and leaves currentUnlockedBean as it was.
        if (CollectionUtils.isNullOrEmpty(wareUnlockedBeans)) {
            this.currentStatus = 2;
            return;
        }
        for (WareUnlockedBean wareUnlockedBean : wareUnlockedBeans) {
            String wareCode = wareUnlockedBean.getWareCode();
            String activedWareDetail = wareUnlockedBean.getActivedWareDetail();
            List<WareDetailBean> wareDetailBeans = wareUnlockedBean.getWareDetails();
            // Any record for this group becomes currentUnlockedBean, even when this detail turns
            // out to be locked.
            if (Objects.equals(wareCode, getGroupCode())) {
                this.currentUnlockedBean = wareUnlockedBean;
                // A record whose active detail is this code means in use, and no detail check is
                // needed.
                if (Objects.equals(activedWareDetail, getCode())) {
                    // 使用中
                    this.currentStatus = 1;
                    return;
                } else if (CollectionUtils.isNullOrEmpty(wareDetailBeans)) {
                    this.currentStatus = 2;
                    return;
                }

                // Example: details [A unlocked, B locked] give 2 for code B and 0 for code A. Code
                // C matches nothing, so the scan moves on to later records, and a later record for
                // the group replaces currentUnlockedBean.
                for (WareDetailBean wareDetailBean : wareDetailBeans) {
                    if (Objects.equals(wareDetailBean.getWareDetailCode(), getCode())) {
                        // 0 已解锁，2 未解锁
                        this.currentStatus = wareDetailBean.isUnlock() ? 0 : 2;
                        return;
                    }
                }

            }
        }
        // Reached when no record decided the status, so the default 2 holds.
        this.currentStatus = 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match readFromParcel and the Parcel constructor exactly. A change in
        // one of the three shifts every later read. currentUnlockedBean is not written, so after
        // a round trip it comes back as null.
        dest.writeLong(this.dbId);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.des);
        dest.writeLong(this.createTime);
        dest.writeString(this.coverPath);
        dest.writeStringList(this.resFiles);
        dest.writeTypedList(this.configFiles);
        dest.writeString(this.devFile);
        dest.writeDouble(this.oriPrice);
        dest.writeTypedList(this.payTypes);
        dest.writeInt(this.saleNum);
        // extend and wareInfo are written with their class name, which is why the reads pass each
        // class's loader.
        dest.writeParcelable(this.extend, flags);
        // Each boolean takes one byte and is read back as byte != 0.
        dest.writeByte(this.limitDev ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.devConfig);
        dest.writeString(this.resAuthor);
        dest.writeByte(this.dft ? (byte) 1 : (byte) 0);
        dest.writeInt(this.serviceSortIndex);
        dest.writeParcelable(this.wareInfo, flags);
        // currentStatus is parcelled even though Jackson ignores it, so the status survives a
        // Parcel round trip but not JSON.
        dest.writeInt(this.currentStatus);
        dest.writeInt(this.label);
        dest.writeByte(this.actualWare ? (byte) 1 : (byte) 0);
        dest.writeInt(this.minNum);
        dest.writeInt(this.maxNum);
        dest.writeDouble(this.payableFee);
        dest.writeDouble(this.pointDisCountFee);
        dest.writeDouble(this.noUsePointPayableFee);
        dest.writeTypedList(this.wareDetailTypes);
        // activityInfos goes through writeList, which tags each element with its type, unlike the
        // typed lists above. A null list is read back as null.
        dest.writeList(this.activityInfos);
        dest.writeDouble(this.salePrice);
    }

    /**
     * Fills an existing instance in the same order as the constructor below. currentUnlockedBean
     * is not read, so it keeps whatever value it had before.
     */
    public void readFromParcel(Parcel source) {
        this.dbId = source.readLong();
        this.code = source.readString();
        this.name = source.readString();
        this.des = source.readString();
        this.createTime = source.readLong();
        this.coverPath = source.readString();
        // The create*ArrayList calls return null for a list that was written as null, so null
        // lists survive the round trip.
        this.resFiles = source.createStringArrayList();
        this.configFiles = source.createTypedArrayList(WareConfigFileBean.CREATOR);
        this.devFile = source.readString();
        this.oriPrice = source.readDouble();
        this.payTypes = source.createTypedArrayList(WarePayTypeBean.CREATOR);
        this.saleNum = source.readInt();
        this.extend = source.readParcelable(WareExtendBean.class.getClassLoader());
        this.limitDev = source.readByte() != 0;
        this.devConfig = source.createTypedArrayList(WareDevConfigBean.CREATOR);
        this.resAuthor = source.readString();
        this.dft = source.readByte() != 0;
        this.serviceSortIndex = source.readInt();
        this.wareInfo = source.readParcelable(WareInfoBean.class.getClassLoader());
        this.currentStatus = source.readInt();
        this.label = source.readInt();
        this.actualWare = source.readByte() != 0;
        this.minNum = source.readInt();
        this.maxNum = source.readInt();
        this.payableFee = source.readDouble();
        this.pointDisCountFee = source.readDouble();
        this.noUsePointPayableFee = source.readDouble();
        this.wareDetailTypes = source.createTypedArrayList(WareDetailTypeBean.CREATOR);
        // readArrayList returns a raw ArrayList, which is assigned to the typed field without a
        // check.
        this.activityInfos = source.readArrayList(WareActivityInfo.class.getClassLoader());
        this.salePrice = source.readDouble();
    }

    /**
     * Fields keep Java defaults, except currentStatus, which starts at 2.
     */
    public WareDetailInfoBean() {
    }

    /**
     * Used by CREATOR, and reads the fields in writeToParcel order.
     */
    protected WareDetailInfoBean(Parcel in) {
        this.dbId = in.readLong();
        this.code = in.readString();
        this.name = in.readString();
        this.des = in.readString();
        this.createTime = in.readLong();
        this.coverPath = in.readString();
        this.resFiles = in.createStringArrayList();
        this.configFiles = in.createTypedArrayList(WareConfigFileBean.CREATOR);
        this.devFile = in.readString();
        this.oriPrice = in.readDouble();
        this.payTypes = in.createTypedArrayList(WarePayTypeBean.CREATOR);
        this.saleNum = in.readInt();
        this.extend = in.readParcelable(WareExtendBean.class.getClassLoader());
        this.limitDev = in.readByte() != 0;
        this.devConfig = in.createTypedArrayList(WareDevConfigBean.CREATOR);
        this.resAuthor = in.readString();
        this.dft = in.readByte() != 0;
        this.serviceSortIndex = in.readInt();
        this.wareInfo = in.readParcelable(WareInfoBean.class.getClassLoader());
        this.currentStatus = in.readInt();
        this.label = in.readInt();
        this.actualWare = in.readByte() != 0;
        this.minNum = in.readInt();
        this.maxNum = in.readInt();
        this.payableFee = in.readDouble();
        this.pointDisCountFee = in.readDouble();
        this.noUsePointPayableFee = in.readDouble();
        this.wareDetailTypes = in.createTypedArrayList(WareDetailTypeBean.CREATOR);
        this.activityInfos = in.readArrayList(WareActivityInfo.class.getClassLoader());
        this.salePrice = in.readDouble();
    }

    /**
     * Lets Parcel-based code rebuild instances through the protected constructor.
     */
    public static final Creator<WareDetailInfoBean> CREATOR = new Creator<WareDetailInfoBean>() {
        @Override
        public WareDetailInfoBean createFromParcel(Parcel source) {
            return new WareDetailInfoBean(source);
        }

        @Override
        public WareDetailInfoBean[] newArray(int size) {
            return new WareDetailInfoBean[size];
        }
    };
}
