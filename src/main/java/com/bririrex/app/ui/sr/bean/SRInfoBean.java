/*
 * Holds display data for one SR style option: a fixed type code, an image given either as a
 * drawable resource or as a string, a title given as a string resource or as literal text, and
 * optional ware detail. Instances can only be made through Factory. create takes image and title
 * strings from the caller, and createLocal uses bundled resources. Codes a factory method does not
 * handle become -200 with the empty-style drawable.
 */
package com.bririrex.app.ui.sr.bean;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.contast.SRInfo;

public class SRInfoBean {

    /**
     * This is set once per instance, and it is -200 whenever the factory did not recognise the
     * code.
     */
    @SRInfo
    private final int srInfo;

    @DrawableRes
    private int drawableSrcId;

    /**
     * Each constructor sets either drawableSrcId or drawableSrcStr. The other stays 0 or null, so
     * readers must check both.
     */
    private String drawableSrcStr;

    /**
     * Title resource; takes precedence over titleStr when not 0.
     */
    @StringRes
    private int titleSrcId;

    private String titleStr;

    @Nullable
    private WareDetailInfoBean wareDetailInfoBean;


    private SRInfoBean(@SRInfo int srInfo, @DrawableRes int drawableSrcId, @StringRes int titleSrcId) {
        this.srInfo = srInfo;
        this.drawableSrcId = drawableSrcId;
        this.titleSrcId = titleSrcId;
    }

    private SRInfoBean(@SRInfo int srInfo, @DrawableRes int drawableSrcId, String titleStr) {
        this.srInfo = srInfo;
        this.drawableSrcId = drawableSrcId;
        this.titleStr = titleStr;
    }

    private SRInfoBean(@SRInfo int srInfo, String drawableSrcStr, String titleStr) {
        this.srInfo = srInfo;
        this.drawableSrcStr = drawableSrcStr;
        this.titleStr = titleStr;
    }

    public int getDrawableSrcId() {
        return drawableSrcId;
    }

    public String getDrawableSrcStr() {
        return drawableSrcStr;
    }

    @SRInfo
    public int getSrInfo() {
        return srInfo;
    }

    /**
     * A non-zero resource id wins. Otherwise the literal title is returned, which may be null if
     * the caller passed null.
     */
    public String getTitleStr(Context context) {
        String value;
        if (titleSrcId != 0) {
            value = context.getString(titleSrcId);
        } else {
            value = titleStr;
        }
        return value;
    }

    @Nullable
    public WareDetailInfoBean getWareDetailInfoBean() {
        return wareDetailInfoBean;
    }

    /**
     * Returns this so the call can be chained after a factory method.
     */
    public SRInfoBean setWareDetailInfoBean(@Nullable WareDetailInfoBean wareDetailInfoBean) {
        this.wareDetailInfoBean = wareDetailInfoBean;

        return this;
    }

    public static class Factory {
        public static SRInfoBean create(@SRInfo int srInfo, String netDrawableSrcStr, String titleStr) {
            SRInfoBean srInfoBean = null;
            // Codes 1, 3 and 4 use the caller's image string, while 0 and 2 use bundled drawables.
            // For example, create(5, "x", "T") gives code -200, the empty drawable, a null image
            // string and title "T".
            switch (srInfo) {
                case 0:
                    srInfoBean = new SRInfoBean(0, R.drawable.sr_style_classic, titleStr);
                    break;
                case 1:
                    srInfoBean = new SRInfoBean(1, netDrawableSrcStr, titleStr);
                    break;
                case 2:
                    srInfoBean = new SRInfoBean(2, R.drawable.sr_style_speed, titleStr);
                    break;
                case 3:
                    srInfoBean = new SRInfoBean(3, netDrawableSrcStr, titleStr);
                    break;
                case 4:
                    srInfoBean = new SRInfoBean(4, netDrawableSrcStr, titleStr);
                    break;
                default:
                    srInfoBean = new SRInfoBean(-200, R.drawable.sr_style_empty, titleStr);
                    break;
            }
            return srInfoBean;
        }

        public static SRInfoBean createLocal(@SRInfo int srInfo) {
            SRInfoBean srInfoBean = null;
            // Only codes 0 and 2 have bundled resources here, so 1, 3 and 4 also fall to -200 with
            // the empty title.
            switch (srInfo) {
                case 0:
                    srInfoBean = new SRInfoBean(0, R.drawable.sr_style_classic, R.string.sr_type_classic);
                    break;
                case 2:
                    srInfoBean = new SRInfoBean(2, R.drawable.sr_style_speed, R.string.sr_type_speed);
                    break;
                default:
                    srInfoBean = new SRInfoBean(-200, R.drawable.sr_style_empty, R.string.sr_type_empty);
                    break;
            }

            return srInfoBean;
        }
    }
}
