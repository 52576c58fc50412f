/*
 * Bundles four values (entry source, user role, SR state and a share duration) into one Parcelable
 * that travels as an Intent extra under the "intentbean" key. initIntentBean attaches the instance
 * to an Intent, getIntentBean reads it back, and toNewIntent forwards it from one Intent to
 * another. Android rebuilds it through CREATOR, which calls the protected Parcel constructor.
 * writeToParcel, that constructor and readFromParcel must keep the same order (int, int, long,
 * int), or values shift into the wrong fields.
 */
package com.bririrex.app.sdk.common.bean;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class IntentBean implements Parcelable {
    /********************** SR相关信息 **************************/
    public static final String INTENTBEAN = "intentbean";
    public int intentFrom; // 从哪进入
    public int intentRole;
    public int intentSrState; // 超分
    public long intentStoryShareOptDuration;

    // SRinfo 标记
    public static final int UPPORT_CAN = 1;// 可超分
    public static final int UPPORT_USED = 2;// 已超分
    public static final int SUPPORT_UN = 0;// 不支持超分
    // share标记
    public static final int SHARE_OTHER = 100;// 其它
    public static final int SHARE_TOPIC = 101;
    public static final int SHARE_PLUS = 102;
    public static final int SHARE_ALBUM = 103;
    public static final int SHARE_EDITE = 104;
    public static final int ROLE_COMMON = 0;// 普通登录用户
    public static final int ROLE_LOGOUT = -1;
    public static final int ROLE_ADMIN_NOMAL = 1;// 普通管理员
    public static final int ROLE_ADMIN_SUPER = 2;// 超级管理员

    public IntentBean() {
    }

    public static IntentBean getIntentBean(Intent intent) {
        return intent.getParcelableExtra(INTENTBEAN);
    }

    public static void toNewIntent(Intent toIntent, Intent formIntent) {
        // When formIntent has no bean, the lookup returns null, and toIntent then receives a null
        // extra under the same key.
        IntentBean intentBean = IntentBean.getIntentBean(formIntent);
        toIntent.putExtra(IntentBean.INTENTBEAN, intentBean);
    }

    public void initIntentBean(Intent intent) {
        intent.putExtra(INTENTBEAN, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills an existing instance using the constructor's read order, so adding a field means
     * updating this method, the constructor and writeToParcel together.
     */
    public void readFromParcel(final Parcel source) {
        intentFrom = source.readInt();
        intentRole = source.readInt();
        intentStoryShareOptDuration = source.readLong();
        intentSrState = source.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(intentFrom);
        dest.writeInt(intentRole);
        dest.writeLong(intentStoryShareOptDuration);
        dest.writeInt(intentSrState);
    }

    public static final Creator<IntentBean> CREATOR = new Creator<IntentBean>() {

        @Override
        public IntentBean createFromParcel(final Parcel source) {
            return new IntentBean(source);
        }

        @Override
        public IntentBean[] newArray(final int size) {
            return new IntentBean[size];
        }
    };

    protected IntentBean(Parcel in) {
        intentFrom = in.readInt();
        intentRole = in.readInt();
        intentStoryShareOptDuration = in.readLong();
        intentSrState = in.readInt();
    }
}
