/*
 * Models an account user as both JSON (server replies and the local table's data column) and
 * Parcel, adding derived display values and local cache paths. Getters marked @JsonIgnore stay out
 * of the JSON, so they are computed anew each time rather than stored. The Parcel writer and the
 * Parcel constructor must walk the same fields in the same order.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号用户信息：服务器返回的资料加本地登录状态
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Parcelable {
    /**
     * The account service copies this into serverUserId when the server leaves serverUserId at 0.
     */
    public long id;                 //本地/服务器用户ID
    public long serverUserId;       //服务器用户ID
    public String loginName;        //登录名：手机号(区号-号码)、邮箱或第三方前缀名
    public String name;
    public String nickName;
    public String phoneNo;
    public String email;
    @JsonProperty("temporaryContact")
    public String temporaryContact; //待验证的联系方式
    public String plainPassword;
    public String vcode;            //验证码
    public String language;
    public String uid;              //第三方账号ID
    public int authType;            //-1账号(邮箱/手机号及密码) 1微信 2其他第三方
    public String coverPath;        //头像地址
    public String localCoverPath;   //本地头像
    public String avatarPendant;    //头像挂件
    public String des;              //签名
    public String location;
    public int sex;
    public int attentionType;       //0未关注
    public int pushSwitch;          //1开启推送
    /**
     * Set locally from the table's is_logon column, not trusted from stored JSON.
     */
    public boolean isLogon;
    /**
     * True only after an explicit logout, which tells it apart from a session that simply expired.
     */
    public boolean isManualLogout;
    public UserPoint point;
    public List<UserBadge> badges;
    public List<ResComment.Designation> designation;
    public SecrecyInfo secrecyInfo;

    /**
     * 用户积分
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserPoint {
        public long totalPoints;
        public long curWeekPoints;
    }

    public User() {
    }

    @JsonIgnore
    public String getLocalDftCoverPath() {
        // Built from id, e.g. id 42 gives CACHE_PATH_COVER + "cover_42.jpg"; the avatar download
        // writes to this path.
        return StorageMgr.CACHE_PATH_COVER + "cover_" + id + ".jpg";
    }

    @JsonIgnore
    public String getLocalBgPath() {
        // Same folder as the cover file, told apart only by the "bg_" prefix.
        return StorageMgr.CACHE_PATH_COVER + "bg_" + id + ".jpg";
    }

    /**
     * 最高的身份类型，没有时为-1
     */
    @JsonIgnore
    public int getShowDesignationType() {
        // Starts at -1 and keeps the largest type seen, e.g. types 2, 5, 3 give 5; a null or empty
        // list leaves -1.
        int type = -1;
        if (designation != null) {
            for (ResComment.Designation d : designation) {
                if (d.type > type) {
                    type = d.type;
                }
            }
        }
        return type;
    }

    @JsonIgnore
    public String getShowNickName() {
        // Falls back to name when nickName is null or empty, so the result may still be null.
        return StringUtils.isEmpty(nickName) ? name : nickName;
    }

    @JsonIgnore
    public String getTemporaryContact() {
        // Shows the pending contact if one is set, otherwise the already bound phone number.
        return StringUtils.isEmpty(temporaryContact) ? phoneNo : temporaryContact;
    }

    /**
     * 用手机号账号自己登录(非第三方)
     */
    @JsonIgnore
    public boolean isPhoneSelfLogon() {
        // Needs all of: logged on, authType not 2, a non-empty phone number, and loginName equal
        // to it exactly; a login name stored in any other form fails the last test.
        return isLogon && authType != 2 && !StringUtils.isEmpty(phoneNo) && phoneNo.equals(loginName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; point and badges are not written, so they are
        // null after a parcel round trip.
        dest.writeLong(id);
        dest.writeLong(serverUserId);
        dest.writeString(loginName);
        dest.writeString(name);
        dest.writeString(nickName);
        dest.writeString(phoneNo);
        dest.writeString(email);
        dest.writeString(temporaryContact);
        dest.writeString(plainPassword);
        dest.writeString(vcode);
        dest.writeString(language);
        dest.writeString(uid);
        dest.writeInt(authType);
        dest.writeString(coverPath);
        dest.writeString(localCoverPath);
        dest.writeString(avatarPendant);
        dest.writeString(des);
        dest.writeString(location);
        dest.writeInt(sex);
        dest.writeInt(attentionType);
        dest.writeInt(pushSwitch);
        // Booleans go as one byte each, read back as "== 1".
        dest.writeByte((byte) (isLogon ? 1 : 0));
        dest.writeByte((byte) (isManualLogout ? 1 : 0));
        dest.writeTypedList(designation);
        dest.writeParcelable(secrecyInfo, flags);
    }

    protected User(Parcel in) {
        id = in.readLong();
        serverUserId = in.readLong();
        loginName = in.readString();
        name = in.readString();
        nickName = in.readString();
        phoneNo = in.readString();
        email = in.readString();
        temporaryContact = in.readString();
        plainPassword = in.readString();
        vcode = in.readString();
        language = in.readString();
        uid = in.readString();
        authType = in.readInt();
        coverPath = in.readString();
        localCoverPath = in.readString();
        avatarPendant = in.readString();
        des = in.readString();
        location = in.readString();
        sex = in.readInt();
        attentionType = in.readInt();
        pushSwitch = in.readInt();
        isLogon = in.readByte() == 1;
        isManualLogout = in.readByte() == 1;
        // The list is always created before filling, so designation is non-null after unparceling.
        designation = new ArrayList<>();
        in.readTypedList(designation, ResComment.Designation.CREATOR);
        secrecyInfo = in.readParcelable(SecrecyInfo.class.getClassLoader());
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
