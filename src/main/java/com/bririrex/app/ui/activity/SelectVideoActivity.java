package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.adapter.media.LocalVideoAdapter;
import com.bririrex.app.ui.bean.LocalVideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one video on the phone to share; Next opens the video editor with it.
 */
public class SelectVideoActivity extends AbsActionbarActivity {
    private String selectedPath;
    private long selectedDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        LocalVideoAdapter adapter = new LocalVideoAdapter(this, queryVideos());
        adapter.setOnItemSelectedListener((videoPath, duration) -> {
            selectedPath = videoPath;
            selectedDuration = duration;
        });
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button nextButton = new Button(this);
        nextButton.setText(R.string.do_next);
        nextButton.setOnClickListener(v -> {
            if (selectedPath == null) {
                return;
            }
            Intent intent = new Intent(this, VideoFilterActivity.class);
            intent.putExtra("key_src_video_path", selectedPath);
            intent.putExtra("key_video_duration", selectedDuration);
            intent.putExtra("key_is_share_video", true);
            startActivity(intent);
        });
        root.addView(nextButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }

    private List<LocalVideoBean> queryVideos() {
        List<LocalVideoBean> videos = new ArrayList<>();
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                LocalVideoBean video = new LocalVideoBean();
                video.videoPath = cursor.getString(0);
                video.thumbPath = video.videoPath;
                video.duration = cursor.getLong(1);
                videos.add(video);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return videos;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
