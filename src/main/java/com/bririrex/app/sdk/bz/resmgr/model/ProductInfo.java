/*
 * Holds one product model entry as public fields that Gson fills from JSON; its two methods pass a
 * logo field to ProductService to get a local cache path.
 */
package com.bririrex.app.sdk.bz.resmgr.model;

import android.content.Context;

import androidx.annotation.Nullable;

import com.amazonaws.com.google.gson.annotations.SerializedName;
import com.bririrex.app.sdk.bz.product.service.ProductService;

public class ProductInfo{

    /**
     * The four constants name the buyOpenas values 0 to 3 listed on that field.
     */
    public static final int OPEN_AS_INNER      = 0;
    public static final int OPEN_AS_SYSTEM  = 1;
    public static final int OPEN_AS_JD       = 2;
    public static final int OPEN_AS_TMALL   = 3;
    public long        dbId;
    /** 端型号id*/
    public long        id;
    /** 端型号*/
    public String      model;
    /** 大产品图*/
    public String      bigLogo;
    public boolean        isDownBigLogo;
    /** 小产品图*/
    public String      miniLogo;
    public boolean        isDownMiniLogo;
    /** 产品名称*/
    public String      marketName;
    /** 产品上市时间*/
    public long        marketTime;
    /** 标签销售渠道*/
    @SerializedName("lableSaleChannel")
    public String      labelSaleChannel;
    /** 标签系列*/
    @SerializedName("lableSeries")
    public String      labelSeries;
    /** 标签销售状态*/
    @SerializedName("lableSaleStatus")
    public String      labelSaleStatus;
    /**
     * The JSON keys keep the spelling "lable", so renaming these Java fields does not change which
     * key Gson reads.
     */
    @SerializedName("lableBuyOpenas")
    public String labelBuyOpenAs;
    /** 购买地址*/
    public String      buyUrl;
    /** 购买如何打开：0.内置打开 1.系统浏览器打开 2.京东应用打开 3.天猫应用打开*/
    public int         buyOpenas;
    /** 说明名称*/
    public String      explainName;
    /** 说明地址*/
    public String      explainUrl;
    /** 更新时间*/
    public long        updateTime;
    /** 产品下架时间*/
    public long delistTime;

    public int status;



    /**
     * 获取大图在本地的缓存路径
     */
    @Nullable
    public String getBigLogoLocalPath(Context c){
        // Uses bigLogo as it is at call time; the result may be null.
        return ProductService.getBigCacheDir(c,bigLogo);
    }

    /**
     * 获取小图本地缓存路径
     */
    @Nullable
    public String getMiniLogoCachePath(Context c){
        // Same lookup as the big logo, keyed by miniLogo.
        return ProductService.getMiniCacheDir(c,miniLogo);
    }
}
