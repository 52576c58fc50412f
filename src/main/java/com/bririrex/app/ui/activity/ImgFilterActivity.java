package com.bririrex.app.ui.activity;

/**
 * The photo filter opened from the album, which hands the photo as img_url.
 */
public class ImgFilterActivity extends ImageFilterActivity {

    @Override
    protected String getImagePath() {
        return getIntent().getStringExtra("img_url");
    }
}
