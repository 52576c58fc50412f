/*
 * Glide transformation that repaints the source at its own size through a rounded rectangle,
 * leaving the cut corners unpainted.
 */
package com.bririrex.app.ui.util.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角，半径单位dp
 */
public class GlideRoundTransform extends BitmapTransformation {
    /**
     * Corner radius in pixels, fixed at construction.
     */
    private final float radius;

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // Converted with the system display density: 8 dp at density 3 gives 24 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // The output matches the source's size and comes from Glide's pool when one is available.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radius is part of the id so transforms with different radii get separate cache
        // entries.
        return getClass().getName() + radius;
    }
}
