/*
 * Represents one spec option, a name paired with a value, that can sit in an IItem list and be
 * parcelled. Identity rests on name and detailName alone. select and inventory are mutable flags
 * that are parcelled too but ignored by equals and hashCode.
 */
package com.bririrex.app.sdk.bz.ware.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.bririrex.app.sdk.common.bean.IItem;
import java.util.Objects;

/**
 * 商品规格参数(如颜色: 黑色)；select/inventory为界面状态
 */
public class WareDetailTypeBean implements IItem, Parcelable {
    private String name;
    private String detailName;
    private boolean select;
    private boolean inventory;

    public String getName() {
        return name;
    }

    public String getDetailName() {
        return detailName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isInventory() {
        return inventory;
    }

    public void setInventory(boolean inventory) {
        this.inventory = inventory;
    }

    /** 同名同值即为同一规格 */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WareDetailTypeBean)) {
            return false;
        }
        WareDetailTypeBean that = (WareDetailTypeBean) o;
        // Options with equal name and detailName are equal even if select or inventory differ, so
        // a selected copy still matches its unselected twin in a list or set lookup.
        // Objects.equals treats two nulls as equal.
        return Objects.equals(name, that.name) && Objects.equals(detailName, that.detailName);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal options share a hash. Toggling
        // select or inventory never changes the hash of an instance held in a HashSet.
        return Objects.hash(name, detailName);
    }

    public WareDetailTypeBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(detailName);
        // Both flags go out as single bytes after the two strings, and the parcel constructor
        // reads them back in this order.
        dest.writeByte(select ? (byte) 1 : (byte) 0);
        dest.writeByte(inventory ? (byte) 1 : (byte) 0);
    }

    protected WareDetailTypeBean(Parcel in) {
        name = in.readString();
        detailName = in.readString();
        select = in.readByte() != 0;
        inventory = in.readByte() != 0;
    }

    public static final Creator<WareDetailTypeBean> CREATOR = new Creator<WareDetailTypeBean>() {
        @Override
        public WareDetailTypeBean createFromParcel(Parcel in) {
            return new WareDetailTypeBean(in);
        }

        @Override
        public WareDetailTypeBean[] newArray(int size) {
            return new WareDetailTypeBean[size];
        }
    };
}
