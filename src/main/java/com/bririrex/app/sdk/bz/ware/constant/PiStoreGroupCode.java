/*
 * Lists the store group codes as string constants. Through StringDef with SOURCE retention, lint
 * can flag an annotated String that receives any other value. SR_SKIN equals the literal
 * WareDownloadChain compares against for the skin group.
 */
package com.bririrex.app.sdk.bz.ware.constant;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 商城商品分组编码
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({PiStoreGroupCode.BOOT_TONE, PiStoreGroupCode.SR_SKIN, PiStoreGroupCode.SCREENSAVER,
        PiStoreGroupCode.AVATAR_PENDANT, PiStoreGroupCode.WATERMARK})
public @interface PiStoreGroupCode {
    String BOOT_TONE = "bootTone";
    String SR_SKIN = "srSkin";
    String SCREENSAVER = "screensaver";
    String AVATAR_PENDANT = "avatarPendant";
    String WATERMARK = "watermark";
}
