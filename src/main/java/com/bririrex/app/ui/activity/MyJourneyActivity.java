package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.utils.bean.VTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's trips kept on the phone (the local track table), newest first: date, from and
 * to, distance and time.
 */
public class MyJourneyActivity extends AbsActionbarActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.my_journey_title);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        setContentView(listView);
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
                    adapter.add(DateFormat.format("yyyy-MM-dd HH:mm", track.createTime) + "\n"
                            + nonNull(track.startAddress) + " - " + nonNull(track.endAddress) + "\n"
                            + String.format(Locale.getDefault(), "%dKM  %.2fH", track.totalMileage, track.totalTime / 3600.0));
                }
            }
        };
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
