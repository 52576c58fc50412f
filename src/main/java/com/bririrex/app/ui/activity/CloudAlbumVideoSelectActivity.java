package com.bririrex.app.ui.activity;

import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * One cloud album video, played from its address, with the same select box as a picture.
 */
public class CloudAlbumVideoSelectActivity extends CloudAlbumImageSelectActivity {

    @Override
    protected View createContentView() {
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        videoView.setOnPreparedListener(mp -> videoView.start());
        return videoView;
    }
}
