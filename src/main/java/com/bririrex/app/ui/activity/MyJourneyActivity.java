package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.UiConst;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's trips kept on the phone (the local track table), newest first: start and end
 * time, distance and time. Opened from the publish popup (IS_JUMP_FROM_SHARE), it lists the trips
 * with their track file, and a tapped trip goes to the story editor as a track story, with the
 * popup's topic_id and IntentBean. An empty list says so.
 */
public class MyJourneyActivity extends AbsActionbarActivity {
    private ArrayAdapter<String> adapter;
    private final List<MotionTrack> trips = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.my_journey_title);
        setContentView(R.layout.activity_my_journey);
        ListView listView = findViewById(R.id.lv_my_journey);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        boolean share = getIntent().getBooleanExtra("IS_JUMP_FROM_SHARE", false);
        if (share) {
            listView.setOnItemClickListener((parent, view, position, id) -> {
                Resfrag frag = new Resfrag();
                frag.contentType = 2;
                frag.track = trips.get(position);
                frag.commitDate = frag.track.createTime;
                Intent intent = new Intent(this, ShareEditActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra(UiConst.EXTRA_RESFRAG, (Parcelable) frag);
                startActivity(intent);
                finish();
            });
        }
        new VTask<Object, List<MotionTrack>>() {
            @Override
            protected List<MotionTrack> doBackground(Object param) {
                return LocalStoryService.instance().trackDao.queryAll();
            }

            @Override
            protected void doPost(List<MotionTrack> tracks) {
                if (tracks == null || isFinishing()) {
                    return;
                }
                for (MotionTrack track : tracks) {
                    // the editor shares a trip by its track file, which a trip listed from the camera has not yet
                    if (share && (StringUtils.isEmpty(track.gpsDataPath) || !new File(track.gpsDataPath).exists())) {
                        continue;
                    }
                    trips.add(track);
                    adapter.add(DateFormat.format("yyyy-MM-dd HH:mm", track.createTime) + "-"
                            + DateFormat.format("HH:mm", track.createTime + track.totalTime * 1000) + "\n"
                            + String.format(Locale.getDefault(), "%.2fKM  %.2fH", track.totalMileage / 1000.0, track.totalTime / 3600.0));
                }
                listView.setEmptyView(findViewById(R.id.tv_my_journey_empty));
            }
        };
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
