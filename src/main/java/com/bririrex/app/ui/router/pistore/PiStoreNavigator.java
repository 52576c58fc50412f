/*
 * Turns banner and activity entries into store or web navigation. The BannerData and
 * ActivitiesBean overloads read the view type and market code from the entry's ext, plus its ad
 * link. They hand these to the four-argument form, which dispatches on the view type to a store
 * list, store detail, ware detail or web page.
 */
package com.bririrex.app.ui.router.pistore;

import android.content.Context;

import com.bririrex.app.sdk.bz.paiyouq.model.ActivitiesBean;
import com.bririrex.app.sdk.bz.paiyouq.model.BannerData;
import com.bririrex.app.sdk.bz.ware.bean.WareInfoBean;
import com.bririrex.app.ui.router.CommonIntents;
import com.bririrex.app.ui.util.TextUtils;

import javax.annotation.Nullable;

public class PiStoreNavigator {

    public static void navigation(Context context, BannerData data) {
        // getExt() is dereferenced without a check, so the entry must carry ext data; the same
        // holds for the ActivitiesBean overload.
        navigation(context, data.getExt().getViewType(), data.getExt().getMarketCode(),
                data.getAdLink());
    }

    public static void navigation(Context context, ActivitiesBean bean) {
        navigation(context, bean.getExt().getViewType(), bean.getExt().getMarketCode(),
                bean.getAdLink());
    }

    public static void navigation(Context context, String pointType, String integralValue) {

    }

    public static void navigation(Context context, String adLink) {
        // A link that TextUtils.isEmpty reports as empty does nothing.
        if (!TextUtils.isEmpty(adLink)) {
            CommonIntents.toWeb(context, adLink);
        }
    }

    public static void navigation(Context context, int viewType, @Nullable String marketCode, @Nullable String adLink) {
        // Types 10, 11 and 12 need a non-empty market code and otherwise do nothing, never falling
        // back to the link. Any other type opens adLink if it is non-empty. Example: type 11 with
        // code "srSkin" opens SrSkinDetailActivity with an empty item code.
        switch (viewType) {
            case 10: {
                if (!TextUtils.isEmpty(marketCode)) {
                    PiStoreIntents.routeToPiStoreList(context, marketCode);
                }
            }
            break;
            case 11: {
                if (!TextUtils.isEmpty(marketCode)) {
                    PiStoreIntents.routeToPiStoreDetail(context, marketCode, "");
                }
            }
            break;
            case 12: {
                if (!TextUtils.isEmpty(marketCode)) {
                    WareInfoBean bean = new WareInfoBean();
                    bean.setCode(marketCode);
                    PiStoreIntents.routeToPiStoreWareDetail(context, bean);
                }
            }
            break;
            default:{
                if (!TextUtils.isEmpty(adLink)) {
                    CommonIntents.toWeb(context, adLink);
                }
            }break;
        }
    }
}
