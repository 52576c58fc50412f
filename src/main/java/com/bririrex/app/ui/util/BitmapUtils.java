/*
 * Turns camera frame data into Bitmaps and rescales Bitmaps. I420toARGB does the planar YUV pixel
 * math by hand and yuv420pToBitmap wraps its output in a Bitmap. yuv420spToBitmap instead treats
 * the data as NV21 and lets the platform encode it to a full-quality JPEG and decode it back.
 * scaleBitmap recycles its input whenever a different bitmap comes out, so callers must not use
 * the passed bitmap afterwards.
 */
package com.bririrex.app.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.bririrex.app.sdk.utils.VLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * 利用YUV原始数据(I420)生成ARGB无压缩的像素信息
     * I420是三个平面YUV。
     * 在I420中，4(2*2平方)个Y共享一个V和U。
     * I420 = YUV420P
     * 宽或高为负数时，分别做水平或垂直翻转
     */
    public static int[] I420toARGB(byte[] yuv, int width, int height) {
        boolean flipV = false;
        boolean flipH = false;

        // A negative size is made positive and changes only where each pixel is written, not how
        // the input is read. For example, height -480 reads 480 rows top-down and writes input row
        // 0 into output row 479.
        if (height < 0) {
            height = -height;
            flipV = true;
        }
        if (width < 0) {
            width = -width;
            flipH = true;
        }
        // The input must hold at least frameSize * 3 / 2 bytes. For 640x480 that is 307200 Y
        // bytes, then 76800 U bytes starting at 307200, then 76800 V bytes starting at 384000.
        final int frameSize = width * height;
        int[] rgb = new int[frameSize];

        // determine YUV offsets
        // YUV is I420, so the U data is after the Y (frameSize = width * height)
        // U and V are each 1/4 the size of Y, so V starts at U + frameSize / 4
        int uoff = frameSize;
        int voff = frameSize / 4 + uoff;

        for (int h = 0; h < height; h++) // for each row
        {
            for (int w = 0; w < width; w++) // for each column
            {
                // offset of the shared U/V sample for this 2x2 block
                int offset = (h / 2 * (width / 2)) + w / 2;

                // Y is the brightness; U and V are the chrominance pair
                int y = yuv[h * width + w] & 0xff;
                int u = yuv[uoff + offset] & 0xff;
                int v = yuv[voff + offset] & 0xff;

                // do the YUV -> RGB conversion
                double yf = (double) y;
                double uf = (double) u - 128;
                double vf = (double) v - 128;
                // Chroma is centred on 128 before scaling, so results can fall outside 0-255; they
                // are clipped below.
                int r = (int) (yf + 1.8556 * uf);
                int g = (int) (yf - (0.1872 * uf + 0.4681 * vf));
                int b = (int) (yf + 1.5748 * vf);

                // clip rgb values to 0-255
                if (r > 255)
                    r = 255;
                else if (r < 0)
                    r = 0;
                if (g > 255)
                    g = 255;
                else if (g < 0)
                    g = 0;
                if (b > 255)
                    b = 255;
                else if (b < 0)
                    b = 0;

                // From here on, offset is reused as the destination index in the output array, no
                // longer the chroma index.
                if (flipV) {
                    offset = (height - 1 - h) * width + w;
                } else {
                    offset = h * width + w;
                }
                if (flipH) {
                    // Keeps the row start and mirrors the column. For width 640, index 645 (row 1,
                    // column 5) becomes 640 + 634 = 1274.
                    offset = offset / width * width + (width - 1) - offset % width;
                }

                // In a color int, bits 16-23 are red and bits 0-7 are blue, so the value named b
                // ends up as red and r ends up as blue. Alpha is fully opaque.
                rgb[offset] = 0xFF000000 | ((b << 16) & 0xFF0000) | ((g << 8) & 0xFF00) | (r & 0xFF);
            }
        }
        return rgb;
    }

    /*
     * 按目标宽高缩放图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float destWidth,
                                     float destHeight) {
        // A null input gives null, and no bitmap is created or recycled.
        if (bitmap == null) return null;
        Matrix m = new Matrix();
        // 输入位图图片
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // 设置缩放比例
        float scaleW = destWidth / width, scaleH = destHeight / height;
        m.postScale(scaleW, scaleH);

        // The scale matrix gives an output of about destWidth x destHeight, with filtering off.
        // For example, 1920x1080 scaled to 640x360 uses scales of 0.333 on both axes.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m,
                false);
        // 如果需要，不是同一个bitmap时，释放
        if (!bitmap.isRecycled() && !bitmap.equals(newBitmap)) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    public static Bitmap yuv420pToBitmap(byte[] data, int width, int height) {
        try {
            // Any exception, such as a data array shorter than width*height*3/2, is logged and
            // gives null. Negative sizes are passed unchanged to createBitmap, which rejects them,
            // so they also end in null here.
            int[] rgb = I420toARGB(data, width, height);
            return Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            VLog.e(TAG, "yuv420pToBitmap: " + e);
        }
        return null;
    }

    public static Bitmap yuv420spToBitmap(byte[] data, int width, int height) {
        // Data must be NV21 with the default row stride equal to width. The result is whatever
        // decodeByteArray produces from the encoded JPEG, which is null if decoding fails.
        YuvImage yuvFrame = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        yuvFrame.compressToJpeg(new Rect(0, 0, width, height), 100, outputStream);
        Bitmap bitmap = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size());
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
