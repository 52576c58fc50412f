/*
 * Glide transformation that paints the source, at its own size, through a path whose bottom edge
 * curves downward; pixels outside the path are not painted.
 */
package com.bririrex.app.ui.util.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 底边裁剪为向下的弧形（横幅背景）
 */
public class GlideArcTransform extends BitmapTransformation {
    /** 弧高占图片高度的比例 */
    private static final float ARC_RATIO = 0.12f;

    public GlideArcTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // With h 500, arcHeight is 60 and the sides end at 440.
        float arcHeight = h * ARC_RATIO;
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h - arcHeight);
        // The control point sits 2·arcHeight below the sides, so the curve's middle reaches
        // exactly h: (440 + 2·560 + 440) / 4 = 500.
        path.quadTo(w / 2f, h + arcHeight, 0, h - arcHeight);
        path.close();
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawPath(path, paint);
        return result;
    }

    @Override
    public String getId() {
        // The cache key is the class name alone, matching the fixed ARC_RATIO.
        return getClass().getName();
    }
}
