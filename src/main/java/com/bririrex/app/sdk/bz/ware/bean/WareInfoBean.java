/*
 * Describes one ware group for the store: text, prices, points, media paths and three lists of
 * file names. It can sit in an IItem list and be passed between components as a Parcelable. code
 * is the only field with a setter; within this class, every other field is filled only by the
 * parcel constructor.
 */
package com.bririrex.app.sdk.bz.ware.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.bririrex.app.sdk.common.bean.IItem;
import java.util.List;

/**
 * 商品(分组)信息
 */
public class WareInfoBean implements IItem, Parcelable {
    private String code;
    private String name;
    private String des;
    private int type;
    private int label;
    private int number;
    private int points;
    /**
     * Both prices are doubles parcelled with writeDouble and readDouble, so their exact binary
     * value survives a round trip.
     */
    private double salePrice;
    private double oriPrice;
    private String coverPath;
    private String backgroundPath;
    private String videoPath;
    private String adLink;
    private String deliveryDes;
    private String ensureDes;
    private int partsType;
    private String partsTypeDes;
    private String recommendLabel;
    /**
     * Any of the three file lists may be null. writeStringList marks a null list and
     * createStringArrayList returns null for that mark, so null survives parcelling. A non-null
     * list comes back as a new ArrayList.
     */
    private List<String> configFiles;
    private List<String> resFiles;
    private List<String> introduceResFiles;

    public String getCode() {
        return code;
    }

    /**
     * code is the only field a caller can change after construction.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public int getType() {
        return type;
    }

    public int getLabel() {
        return label;
    }

    public int getNumber() {
        return number;
    }

    public int getPoints() {
        return points;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getOriPrice() {
        return oriPrice;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getAdLink() {
        return adLink;
    }

    public String getDeliveryDes() {
        return deliveryDes;
    }

    public String getEnsureDes() {
        return ensureDes;
    }

    public int getPartsType() {
        return partsType;
    }

    public String getRecommendLabel() {
        return recommendLabel;
    }

    public String getPartsTypeDes() {
        return partsTypeDes;
    }

    public List<String> getConfigFiles() {
        return configFiles;
    }

    public List<String> getResFiles() {
        return resFiles;
    }

    public List<String> getIntroduceResFiles() {
        return introduceResFiles;
    }

    public WareInfoBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(des);
        dest.writeInt(type);
        dest.writeInt(label);
        dest.writeInt(number);
        dest.writeInt(points);
        dest.writeDouble(salePrice);
        dest.writeDouble(oriPrice);
        dest.writeString(coverPath);
        dest.writeString(backgroundPath);
        dest.writeString(videoPath);
        dest.writeString(adLink);
        dest.writeString(deliveryDes);
        dest.writeString(ensureDes);
        dest.writeInt(partsType);
        dest.writeString(partsTypeDes);
        dest.writeString(recommendLabel);
        dest.writeStringList(configFiles);
        dest.writeStringList(resFiles);
        dest.writeStringList(introduceResFiles);
    }

    /**
     * Reads back in exactly the write order. Swapping any two reads, for example partsType and
     * partsTypeDes, would make every later field read from the wrong place.
     */
    protected WareInfoBean(Parcel in) {
        code = in.readString();
        name = in.readString();
        des = in.readString();
        type = in.readInt();
        label = in.readInt();
        number = in.readInt();
        points = in.readInt();
        salePrice = in.readDouble();
        oriPrice = in.readDouble();
        coverPath = in.readString();
        backgroundPath = in.readString();
        videoPath = in.readString();
        adLink = in.readString();
        deliveryDes = in.readString();
        ensureDes = in.readString();
        partsType = in.readInt();
        partsTypeDes = in.readString();
        recommendLabel = in.readString();
        configFiles = in.createStringArrayList();
        resFiles = in.createStringArrayList();
        introduceResFiles = in.createStringArrayList();
    }

    /**
     * Lets the framework rebuild single instances and arrays. newArray returns an array of the
     * requested size filled with nulls.
     */
    public static final Creator<WareInfoBean> CREATOR = new Creator<WareInfoBean>() {
        @Override
        public WareInfoBean createFromParcel(Parcel in) {
            return new WareInfoBean(in);
        }

        @Override
        public WareInfoBean[] newArray(int size) {
            return new WareInfoBean[size];
        }
    };
}
