/*
 * Holds an item's extend object: a type, a category, a priority and an item field kept as a raw
 * JSON string. getItem parses that string into a list of strings on each call. The Parcel methods
 * write category, priority, item and type in that order, which differs from the field order. The
 * same order must be kept in all three parcel methods.
 */
package com.bririrex.app.sdk.bz.ware.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.amazonaws.com.google.gson.Gson;
import com.amazonaws.com.google.gson.reflect.TypeToken;
import com.bririrex.app.sdk.contast.SRInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：extend的json对象
 */
public class WareExtendBean implements Parcelable {

    /**
     * 类型
     */
    @SRInfo
    private int type;

    /**
     * 分类名
     */
    private String category;

    /**
     * 优先级
     */
    private int priority;

    /**
     * 具体内容，字符串数组的json
     */
    private String item;


    //getter


    @SRInfo
    public int getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public int getPriority() {
        return priority;
    }

    @Nullable
    public List<String> getItem() {
        // Parses with a new Gson on every call and turns any parse failure into null, and a null
        // item gives null as well. Example: an item of ["a","b"] yields a two-element list.
        try {
            return new Gson().fromJson(item, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type goes last here, after item, though it is declared first.
        dest.writeString(this.category);
        dest.writeInt(this.priority);
        dest.writeString(this.item);
        dest.writeInt(this.type);
    }

    public void readFromParcel(Parcel source) {
        // Overwrites all four fields of this instance, in write order.
        this.category = source.readString();
        this.priority = source.readInt();
        this.item = source.readString();
        this.type = source.readInt();
    }

    public WareExtendBean() {
    }

    protected WareExtendBean(Parcel in) {
        this.category = in.readString();
        this.priority = in.readInt();
        this.item = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<WareExtendBean> CREATOR = new Creator<WareExtendBean>() {
        @Override
        public WareExtendBean createFromParcel(Parcel source) {
            return new WareExtendBean(source);
        }

        @Override
        public WareExtendBean[] newArray(int size) {
            return new WareExtendBean[size];
        }
    };
}
