/*
 * Loads a font from the app's assets and applies it to Paints and TextViews. getInstance builds a
 * new instance, and with it a new Typeface, on every call. When the context is null or the path is
 * empty, the typeface stays null and the apply methods leave their targets unchanged.
 */
package com.bririrex.app.ui.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

/*
* 自定义字体管理
* */
public class TypefaceMgr {
    private final Typeface typeface;

    public static TypefaceMgr getInstance(Context context, String fontPath) {
        return new TypefaceMgr(context, fontPath);
    }

    private TypefaceMgr(Context context, String fontPath) {
        if (context == null || TextUtils.isEmpty(fontPath)) {
            typeface = null;
            return;
        }
        typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    //初始化Paint自定义字体
    public void initPaints(Paint... paints) {
        // Each element of paints must be non-null, unlike initView, which skips null views one by
        // one.
        if (paints == null || paints.length == 0 || typeface == null) return;
        for (Paint item : paints) {
            item.setTypeface(typeface);
        }
    }

    //初始化View自定义字体
    public void initView(TextView textView) {
        if (textView == null) return;
        if (typeface != null) textView.setTypeface(typeface);
    }

    //初始化View自定义字体
    public void initView(TextView... textViews) {
        if (textViews == null || textViews.length == 0) return;
        for (TextView item : textViews) {
            initView(item);
        }
    }

    /**
     * Asset-relative font paths to pass as fontPath.
     */
    public static String ANTON_REGULAR = "fonts/Anton-Regular.ttf";
    public static String BEBAS_REGULAR = "fonts/Bebas-Regular.ttf";
    public static String YOU_SHE_REGULAR = "fonts/YouSheBiaoTiHei-Regular.ttf";
}
