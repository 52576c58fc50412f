// Stand-in for the Google Maps SDK (host not rebuilt): a plain map canvas without tiles.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/** A marker's image: a bitmap, a drawable resource, or the default pin in a hue. */
public class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resId, float hue) {
        this.bitmap = bitmap;
        this.resId = resId;
        this.hue = hue;
    }

    /** The image, drawn from its resource or as a pin the first time it is asked for. */
    public Bitmap getBitmap(Resources res) {
        if (bitmap == null) {
            float density = res.getDisplayMetrics().density;
            Drawable drawable = resId != 0 ? res.getDrawable(resId, null) : null;
            int w = drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (24 * density);
            int h = drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (32 * density);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (drawable != null) {
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
            } else {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.HSVToColor(new float[]{hue, 0.85f, 0.9f}));
                canvas.drawCircle(w / 2f, w / 2f, w / 2f, paint);
                canvas.drawRect(w / 2f - density, w / 2f, w / 2f + density, h, paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(w / 2f, w / 2f, w / 6f, paint);
            }
        }
        return bitmap;
    }
}
