package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.feedback.model.Feedback;
import com.bririrex.app.sdk.utils.bean.VTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's feedback threads, newest first: a tap opens the thread, the button starts a new
 * feedback.
 */
public class FeedBackRecordActivity extends AbsActionbarActivity {
    private final List<Feedback> records = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.activity_title_feedback);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button newButton = new Button(this);
        newButton.setText(R.string.sliderbar_lab_feedback);
        newButton.setOnClickListener(v -> FeedbackSubmitActivity.navigationFeedBackSubmit(this));
        root.addView(newButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyView = new TextView(this);
        emptyView.setText(R.string.share_empty_data);
        root.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, FeedBackInteractActivity.class);
            intent.putExtra(FeedBackInteractActivity.EXTRA_FEEDBACK_THEME_ID, records.get(position).feedbackId);
            startActivity(intent);
        });
        root.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new VTask<Object, List<Feedback>>() {
            @Override
            protected List<Feedback> doBackground(Object param) {
                return AppLib.getInstance().fbserver.queryRecentlyList();
            }

            @Override
            protected void doPost(List<Feedback> result) {
                if (isDestroy() || result == null) {
                    return;
                }
                records.clear();
                records.addAll(result);
                adapter.clear();
                for (Feedback feedback : result) {
                    adapter.add(feedback.feedbackDes);
                }
            }
        };
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
