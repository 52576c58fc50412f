/*
 * Decodes the photo once and shows it large over a row of thumbnails, one per entry of FILTERS. It
 * remembers the index of the last thumbnail tapped. That one index drives the preview, the
 * thumbnails and the saved file through colorFilter, so a new entry in FILTERS gets its thumbnail
 * and output with no other change. If the path is missing or the file cannot be decoded, the
 * screen closes at once.
 */
package com.bririrex.app.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.StartActivityHelper;
import com.bririrex.app.ui.util.VToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Puts a colour filter on a photo (key_filter_image_path): original, black and white, warm
 * or cold. Confirming writes the filtered photo to the cache and opens the save-and-share
 * screen with it.
 */
public class ImageFilterActivity extends AbsActionbarActivity {
    /**
     * Each non-null entry is a 4x5 ColorMatrix in row order: red, green, blue and alpha rows, each
     * with four factors and an offset. Index 0 is null and leaves the photo unchanged. In index 1
     * every colour row is 0.33R+0.59G+0.11B, so a pixel (200, 100, 50) comes out near 130 on all
     * three channels.
     */
    private static final float[][] FILTERS = {
            null,
            {0.33f, 0.59f, 0.11f, 0, 0, 0.33f, 0.59f, 0.11f, 0, 0, 0.33f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0},
            {1.2f, 0, 0, 0, 10, 0, 1.05f, 0, 0, 5, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0},
            {0.85f, 0, 0, 0, 0, 0, 1.0f, 0, 0, 5, 0, 0, 1.2f, 0, 10, 0, 0, 0, 1, 0}};

    private Bitmap source;
    private ImageView imageView;
    /**
     * Index into FILTERS of the chosen look; it starts at 0, so confirming without a tap saves the
     * photo unfiltered.
     */
    private int filter;

    /** The photo's path; the album opens this page with its own extra. */
    protected String getImagePath() {
        return getIntent().getStringExtra("key_filter_image_path");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getImagePath();
        source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(source);
        // Height 0 with weight 1 lets the preview take whatever height the thumbnail row and the
        // button leave.
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout filters = new LinearLayout(this);
        for (int i = 0; i < FILTERS.length; i++) {
            final int index = i;
            ImageView thumb = new ImageView(this);
            thumb.setImageBitmap(source);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setColorFilter(colorFilter(i));
            thumb.setOnClickListener(v -> {
                filter = index;
                imageView.setColorFilter(colorFilter(index));
            });
            filters.addView(thumb, new LinearLayout.LayoutParams(0, (int) (72 * getResources().getDisplayMetrics().density), 1));
        }
        root.addView(filters, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button confirm = new Button(this);
        confirm.setText(R.string.comm_btn_confirm);
        confirm.setOnClickListener(v -> saveAndShare());
        root.addView(confirm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }

    private static ColorMatrixColorFilter colorFilter(int index) {
        return FILTERS[index] == null ? null : new ColorMatrixColorFilter(new ColorMatrix(FILTERS[index]));
    }

    private void saveAndShare() {
        // The output is a new full-size ARGB_8888 bitmap at four bytes a pixel, so a 4000x3000
        // photo needs 48,000,000 bytes here on top of the source.
        Bitmap filtered = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // A null filter from index 0 leaves the paint without one, so the draw below is a plain
        // copy.
        paint.setColorFilter(colorFilter(filter));
        new Canvas(filtered).drawBitmap(source, 0, 0, paint);
        File out = new File(getCacheDir(), "filter_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            filtered.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (IOException e) {
            VToast.makeShort(R.string.comm_msg_save_failed);
            return;
        }
        StartActivityHelper.routeToSaveAndShareActivity(this, out.getAbsolutePath(), getIntent());
        finish();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
