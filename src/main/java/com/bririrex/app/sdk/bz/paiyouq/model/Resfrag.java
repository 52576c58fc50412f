/*
 * Represents a shared story with its resources, comments, topics, counts and author, plus an
 * optional track, traffic event and vote. LocResFragDao persists it, and it crosses Parcels as one
 * JSON string through JsonParcelCreator; getters marked @JsonIgnore stay out of that JSON.
 * Identity is the id alone: equals and hashCode use only id, while compareTo orders by commitDate,
 * newest first.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 路况故事(分享片段)。contentType 0 图片，1 视频，2 轨迹；storyShowType 3 为广告位。
 * 以json形式在Parcel中传递
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Resfrag implements Parcelable, Cloneable, Comparable<Resfrag> {
    public long id;
    public int typeId;
    public int contentType;
    public String title;
    public String des;
    public String coverPath;
    public String averageColor;
    public String location;
    public String cityName;
    public long commitDate;
    public int permissionType;      //0 公开，1 私密
    public int status;              //7 待审核
    public boolean isDeleted;
    public boolean enshrineByMe;
    public int favCount;
    public int commentCount;
    public int shareCount;
    public long showViewedCount;
    public int storyShowType;
    public int storyAdIndex;
    public String adLink;
    /**
     * Both start at 999 until setLatlng or JSON sets them.
     */
    public double latitude = 999;
    public double longitude = 999;
    public int gpsType;
    public String model;
    public User user;
    public MotionTrack track;
    public TrafficEvent trafficEvt;
    public StoryVoteBean vote;
    public List<ResObj> resobjs = new ArrayList<>();
    public List<CommentBean> comments = new ArrayList<>();
    public List<TopicSimpleBean> topics = new ArrayList<>();

    public Resfrag() {
    }

    /** 设备型号，没有时为"" */
    public String getModel() {
        // Never returns null, so callers can compare or display the result directly.
        return model == null ? "" : model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /** 使用本地文件的设备型号 */
    public void updateModel(VBaseFile file) {
        // Keeps the current model when the file is null or has no model.
        if (file != null && !StringUtils.isEmpty(file.model)) {
            model = file.model;
        }
    }

    public void setLatlng(VLatLng latLng) {
        // latLng must be non-null. Its three fields are copied, not the object itself.
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        gpsType = latLng.gpsType;
    }

    /** 没有描述时用标题 */
    @JsonIgnore
    public String getShowDes() {
        // With des empty and title "Coast", this gives "Coast"; with both missing it gives an
        // empty string.
        return StringUtils.isEmpty(des) ? (title == null ? "" : title) : des;
    }

    /** 资源中带运动数据 */
    @JsonIgnore
    public boolean isHasSportPath() {
        // True as soon as any resource has a non-empty resourcePath. An empty resobjs list gives
        // false.
        for (ResObj obj : resobjs) {
            if (!StringUtils.isEmpty(obj.resourcePath)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Resfrag clone() {
        try {
            Resfrag frag = (Resfrag) super.clone();
            // Only the resource list is copied, so adding or removing resources on the clone
            // leaves this story alone. The ResObj items, comments, topics and nested objects are
            // still shared.
            frag.resobjs = new ArrayList<>(resobjs);
            return frag;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** 按发布时间从新到旧 */
    @Override
    public int compareTo(Resfrag o) {
        // The arguments are swapped to get descending order: commitDate 200 sorts before 100
        // because compare(100, 200) is negative.
        return Long.compare(o.commitDate, commitDate);
    }

    @Override
    public boolean equals(Object o) {
        // Two stories with the same id are equal even if other fields differ, so sets and list
        // lookups treat them as the same story.
        return o instanceof Resfrag && ((Resfrag) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals.
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "Resfrag{id=" + id + ", typeId=" + typeId + ", contentType=" + contentType + ", des=" + des + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcelCreator.write(dest, this, "Resfrag");
    }

    public static final Creator<Resfrag> CREATOR = new JsonParcelCreator<Resfrag>(Resfrag.class, "Resfrag") {
        @Override
        protected Resfrag empty() {
            return new Resfrag();
        }

        @Override
        public Resfrag[] newArray(int size) {
            return new Resfrag[size];
        }
    };
}
