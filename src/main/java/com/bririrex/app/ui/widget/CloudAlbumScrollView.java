/*
 * A plain ScrollView subclass for the cloud album page that adds nothing beyond the standard
 * constructors.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 云相册页的滚动容器
 */
public class CloudAlbumScrollView extends ScrollView {

    public CloudAlbumScrollView(Context context) {
        super(context);
    }

    public CloudAlbumScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
