/*
 * Bitmap helpers: turning drawables and views into bitmaps, decoding files at reduced size,
 * thumbnails, EXIF rotation, bottom cropping, saving, and resolving a Uri to a file path. Scaled
 * decoding takes two passes: sampleSize reads only the bounds, getImageScale decodes with the
 * chosen power-of-two factor, and getImageThumbnail then resizes that result. Every saver goes
 * through save, which creates parent directories and compresses at quality 90; cropBitmapBottm
 * loads with getImageFromLocal and writes JPEG.
 */
package com.bririrex.app.sdk.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImgUtils {
    private static final String TAG = "ImgUtils";

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size report -1, so 1x1 is the smallest bitmap made.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** 按inSampleSize缩小解码资源图 */
    public static Bitmap getBitmapScale(Context context, int resId, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half width and height, a quarter of the pixels.
        opts.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(context.getResources(), resId, opts);
    }

    public static Bitmap getImageFromLocal(String path) {
        return path == null || !new File(path).exists() ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * A bounds-only decode gives the source size without pixels. The factor doubles while the
     * result would still be at least w by h: a 4000x3000 source for 1000x700 gives 4 (1000x750),
     * since 8 would give 500x375.
     */
    private static int sampleSize(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int size = 1;
        // A w or h of 0 or less keeps factor 1 and full size; an unreadable file reports size -1,
        // so the loop never runs.
        while (w > 0 && h > 0 && opts.outWidth / (size * 2) >= w && opts.outHeight / (size * 2) >= h) {
            size *= 2;
        }
        return size;
    }

    /** 解码不小于w*h的缩小图 */
    public static Bitmap getImageScale(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize(path, w, h);
        return BitmapFactory.decodeFile(path, opts);
    }

    public static Bitmap getImageThumbnail(String path, int w, int h) {
        return getImageThumbnail(path, w, h, false);
    }

    /** keepRatio为true时按比例缩放到w*h之内, 否则居中裁成w*h */
    public static Bitmap getImageThumbnail(String path, int w, int h, boolean keepRatio) {
        Bitmap src = getImageScale(path, w, h);
        if (src == null) {
            return null;
        }
        if (!keepRatio) {
            // extractThumbnail scales and center-crops to exactly w by h, recycling src when it
            // makes a new bitmap.
            return ThumbnailUtils.extractThumbnail(src, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        // The smaller ratio keeps both sides within bounds: 1000x750 into 200x200 gives 0.2, i.e.
        // 200x150.
        float scale = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
        // An image already inside the box is returned as is and never enlarged.
        if (scale >= 1) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * scale)),
                Math.max(1, (int) (src.getHeight() * scale)), true);
    }

    /** 由文档或媒体Uri取文件路径 */
    public static String getPath_above19(Activity activity, Uri uri) {
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Primary storage ids look like "primary:DCIM/a.jpg"; the part after ':' is appended
            // to the external storage root.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                return android.os.Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // A numeric id is looked up in the public downloads table; a non-numeric id
                    // makes parseLong fail, and the document Uri itself is queried instead.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return queryData(activity, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return queryData(activity, uri, null, null);
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                // Media document ids are "type:id", e.g. "image:42"; the number after ':' is
                // looked up by _id in the images table.
                return queryData(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(activity, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        // Reads the _data column of the first row; an empty cursor or any query error gives null.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            VLog.e(TAG, "queryData " + uri, e);
        }
        return null;
    }

    public static Bitmap loadBitmapFromView(View view) {
        // A view not yet laid out has size 0, so a 1x1 bitmap is used; the view is drawn as it
        // currently is.
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 图片的EXIF旋转角度 */
    public static int readPictureDegree(String path) {
        try {
            // Missing EXIF gives ORIENTATION_NORMAL and an unreadable file an exception, both
            // mapping to 0; flipped orientations also give 0.
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        Matrix m = new Matrix();
        m.postRotate(degree);
        // createBitmap shifts the rotated image back into view; for 90 or 270 width and height
        // swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** 裁掉图片底部, 使宽高比为 w:h */
    public static boolean cropBitmapBottm(String src, String dst, int w, int h) {
        // The sides become a float ratio first, so 16 and 9 give about 1.78 rather than 1.
        return cropBitmapBottm(src, dst, (float) w / h);
    }

    /** 裁掉图片底部, 使宽/高为ratio; 已不高于该比例时不变 */
    public static boolean cropBitmapBottm(String src, String dst, float ratio) {
        Bitmap bmp = getImageFromLocal(src);
        if (bmp == null) {
            return false;
        }
        // Target height from width: a 1080x1920 image with ratio 1.0 gives 1080, keeping the top
        // 1080 rows.
        int height = Math.round(bmp.getWidth() / ratio);
        if (height >= bmp.getHeight()) {
            // Already short enough: nothing is written when src and dst are the same path,
            // otherwise the image is saved to dst as JPEG.
            return src.equals(dst) || saveBitmapToFile(bmp, dst);
        }
        Bitmap cropped = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), height);
        return saveBitmapToFile(cropped, dst);
    }

    /** 存为JPEG; recycle为true时存后回收bitmap */
    public static boolean saveBitmap(String dir, String name, Bitmap bitmap, boolean recycle) {
        new File(dir).mkdirs();
        boolean ok = save(bitmap, new File(dir, name).getPath(), Bitmap.CompressFormat.JPEG);
        // The bitmap is recycled whether or not saving worked, so with recycle true the caller
        // must not use it afterwards.
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
        return ok;
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveBitmapToFilePng(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            // Quality 90 matters only for JPEG; PNG ignores it.
            return bitmap.compress(format, 90, out);
        } catch (Exception e) {
            VLog.e(TAG, "save " + path, e);
            return false;
        }
    }
}
