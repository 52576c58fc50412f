/*
 * Wraps Glide image requests for ImageViews and Glide targets. Each overload sets a fixed mix of
 * placeholder, error image, size override, disk-cache strategy, memory-cache skipping and bitmap
 * transformations. Most overloads return without loading when the view is null, and some also when
 * the url is empty; others hand a null url straight to Glide, so its placeholder and error
 * handling apply. updateAveColor turns an average-color string into eight hex digits, from which
 * Color.parseColor builds a solid placeholder for the color-filled loaders.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.cam.ddpai_overseas.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlideUtils {
  /**
   * Fully transparent ARGB, returned for a null color or an unsupported length.
   */
  private static final String DEFAULT_COLOR_ARGB = "00000000";

  /**
   * 加载网络图片，地址为空或控件为空时不加载
   */
  public static void loadImage(Context context, String url, ImageView targetView) {
    if (TextUtils.isEmpty(url) || targetView == null) return;
    Glide.with(context)
            .load(url)
            .into(targetView);
  }

  /**
   * Boxed so that a missing resource id can arrive as null and be skipped.
   */
  public static void loadImage(Context context, Integer url, ImageView targetView) {
    if (url == null || targetView == null) return;
    Glide.with(context)
            .load(url)
            .into(targetView);
  }

  /**
   * 加载设备图片，加载前和失败时显示默认设备图
   */
  public static void loadDeviceImage(Context context, @Nullable String url, ImageView target) {
    // No null checks: a null url is handed to Glide as is, and the default device drawable serves
    // as both placeholder and error image.
    Glide.with(context)
            .load(url)       //URL地址
            .placeholder(R.drawable.ic_device_default) //图片加载出来前，显示的图片
            .error(R.drawable.ic_device_default)     //图片加载失败，显示的图片
            .into(target);
  }

  /**
   * 加载图片，缓存所有版本到磁盘
   */
  public static void loadImageWithDiskCacheAll(Context context, String url, ImageView targetView) {
    if (TextUtils.isEmpty(url) || targetView == null) return;
    Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(targetView);
  }
  
  /**
   * 加载图片，跳过磁盘缓存和内存缓存
   */
  public static void loadImageWithSkipCache(Context context, String url, int resId, ImageView targetView) {
    if (TextUtils.isEmpty(url) || targetView == null) return;
    // Neither the disk cache nor the memory cache is used, so every call fetches the url again.
    Glide.with(context)
            .load(url)
            .placeholder(resId)
            .diskCacheStrategy(DiskCacheStrategy.NONE)   //不缓存到SDCARD中
            .skipMemoryCache(true)          //禁止Glide内存缓存功能
            .into(targetView);
  }

  /**
   * 加载图片，缓存所有版本到磁盘，加载前和失败时显示指定图片
   */
  public static void loadImageWithDiskCacheAll(Context context, String url, int resId, ImageView targetView) {
    // Only the view is checked, so an empty url still reaches Glide; resId serves as both
    // placeholder and error image.
    if (targetView == null) return;
    Glide.with(context)
            .load(url)
            .placeholder(resId)
            .error(resId)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(targetView);
  }

  /**
   * 加载图片，加载前和失败时显示指定图片
   */
  public static void loadImage(Context context, String url, int resId, ImageView targetView) {
    if (targetView == null) return;
    Glide.with(context)
            .load(url)
            .placeholder(resId)
            .error(resId)
            .into(targetView);
  }

  /**
   * 根据控件设置GlideDrawable
   * @param context
   * @param url 图片的URL地址
   * @param target GlideDrawableImageViewTarget
   */
  public static void loadImage(Context context, String url , GlideDrawableImageViewTarget target) {
    // Loads into a prebuilt target rather than a view; only null is skipped, and an empty url is
    // still loaded.
    if(url !=null && target!=null) {
      Glide.with(context)
              .load(url)
              .into(target);
    }
  }

  /**
   * 按原始尺寸加载图片，加载前和失败时显示指定图片
   */
  public static void loadOriginImage(Context context, String url, int resId, ImageView targetView) {
    if (targetView == null) return;
    Glide.with(context)
            .load(url)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .placeholder(resId)
            .error(resId)
            .into(targetView);
  }

  /**
   * 按指定宽高加载图片
   */
  public static void loadImage(Context context, String url, int w, int h, ImageView targetView) {
    if (targetView == null) return;
    Glide.with(context)
            .load(url)
            .override(w, h)
            .into(targetView);
  }

  /**
   * 加载本地资源图片
   */
  public static void loadImage(Context context, ImageView targetImageView, @DrawableRes int resId) {
    // No null checks; the RESULT strategy caches the decoded, transformed image rather than the
    // source.
    Glide.with(context)
            .load(resId)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)  //存储最终的解码图片到缓存中
            .into(targetImageView);
  }

  /**
   * 加载相册图片
   */
  public static void loadAlbumThumb(Context context, String url, ImageView targetImageView) {
    if (TextUtils.isEmpty(url) || targetImageView == null) return;
    Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)   //不缓存到SDCARD中
            .into(targetImageView);
  }
  
  /**
   * Unlike the color loadImage overload, this skips an empty url or a null view. The placeholder
   * is a solid color from updateAveColor, which is transparent for a null or unsupported color.
   */
  public static void loadShareThumb(Context context, String url, String aveColor, ImageView targetView) {
    if (TextUtils.isEmpty(url) || targetView == null) return;
    Glide.with(context)
            .load(url)
            .placeholder(new ColorDrawable(Color.parseColor("#" + updateAveColor(aveColor))))
            .into(targetView);
  }

  /**
   * 加载闪屏页广告图
   *
   * @param context
   * @param url
   * @param targetImageView
   */
  public static void loadSplashAdvertisingImage(Context context, String url, ImageView targetImageView) {
    if (TextUtils.isEmpty(url) || targetImageView == null) return;
    Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)  //仅仅只是缓存原来的全分辨率的图像
            .into(new GlideDrawableImageViewTarget(targetImageView));
  }

  public static void loadDefaultSplash(Activity activity, int resId, int w, int h, ImageView targetView) {
    // A zero or negative id is treated as no splash image.
    if (resId <= 0 || targetView == null) return;
    Glide.with(activity)
            .load(resId)
            .override(w, h)
            .into(targetView);
  }

  /**
   * Strips 0x and # from the color, then chooses by length. 3: "abc" becomes "ffaabbcc", opaque
   * with each digit doubled. 4: "abcd" becomes "aabbccdd", with the alpha digit doubled too. 5:
   * "12345" becomes "ff012345". 6: the value is prefixed with "ff". 7: a leading 0 is added. 8:
   * the value is kept. Any other length gives transparent black. Digits are not checked, so a bad
   * one surfaces as an exception in Color.parseColor.
   */
  public static String updateAveColor(String aveColor) {
    String color = DEFAULT_COLOR_ARGB;
    if (aveColor == null) return color;
    aveColor = aveColor.replace("0x", "");
    aveColor = aveColor.replace("#", "");
    int len = aveColor.length();
    StringBuilder colorSb = new StringBuilder();
    switch (len) {
      case 3:
        colorSb.append("ff");
        for (int i = 0; i < 3; i++) {
          int position = i;
          colorSb.append(aveColor.charAt(position)).append(aveColor.charAt(position));
        }
        color = colorSb.toString();
        break;
      case 4:
        for (int i = 0; i < 4; i++) {
          int position = i;
          colorSb.append(aveColor.charAt(position)).append(aveColor.charAt(position));
        }
        color = colorSb.toString();
        break;
      case 5:
        color = "ff0" + aveColor;
        break;
      case 6:
        color = "ff" + aveColor;
        break;
      case 7:
        // No break, so case 8 returns the padded value.
        aveColor = "0" + aveColor;
      case 8:
        color = aveColor;
        break;
    }
    return color;
  }

  /**
   * 对于分享等需要指定背景色填充的场景，需要指定占位图
   *
   * @param context
   * @param targetImageView
   * @param url
   * @param aveColor        背景色
   */
  public static void loadImage(Context context, ImageView targetImageView, String url, String aveColor) {
    // No url or view checks here; a bad color string makes Color.parseColor throw before Glide is
    // called.
    ColorDrawable drawable = new ColorDrawable(Color.parseColor("#" + updateAveColor(aveColor)));
    Glide.with(context)
            .load(url)
            .placeholder(drawable)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)  //存储最终的解码图片到缓存中
            .into(targetImageView);
  }

  /**
   * 默认加载图片
   *
   * @param context
   * @param targetImageView
   * @param url
   * @param transformations
   */
  public static void loadImage(Context context, ImageView targetImageView, String url, BitmapTransformation... transformations) {
    // The varargs are copied into a list and back to an array; Glide applies the transformations
    // in the given order.
    List<BitmapTransformation> list = new ArrayList<>(Arrays.asList(transformations));
    Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)  //存储最终的解码图片到缓存中
            .transform(list.toArray(new BitmapTransformation[0]))
            .into(targetImageView);
  }

  /**
   * 默认加载图片
   *
   * @param context
   * @param targetImageView
   * @param transformations
   */
  public static void loadImage(Context context, ImageView targetImageView, @DrawableRes int resId, BitmapTransformation... transformations) {
    List<BitmapTransformation> list = new ArrayList<>(Arrays.asList(transformations));
    Glide.with(context)
            .load(resId)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)  //存储最终的解码图片到缓存中
            .transform(list.toArray(new BitmapTransformation[0]))
            .into(targetImageView);
  }

  /**
   * 先做 CenterCrop，再依次应用传入的变换
   */
  public static void loadImage(Context context, ImageView targetImageView, String url, @DrawableRes int resId, BitmapTransformation... transformations) {
    List<BitmapTransformation> list = new ArrayList<>(Arrays.asList(transformations));
    // CenterCrop at index 0 runs before the caller's transformations, so they work on the already
    // cropped bitmap.
    list.add(0, new CenterCrop(context));
    Glide.with(context)
            .load(url)
            .placeholder(resId)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)  //存储最终的解码图片到缓存中
            .transform(list.toArray(new BitmapTransformation[0]))
            .into(targetImageView);
  }

}
