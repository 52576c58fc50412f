package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.ui.activity.CameraAlarmDetailActivity;
import com.cam.ddpai_overseas.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线期间的摄像头报警列表，点击一条打开报警详情
 */
public class CameraAlarmDlg extends VDialog {

    public CameraAlarmDlg(final Activity activity, final List<UserMsg> alarmMsgs) {
        super(activity, "camera_alarm_dlg");
        View root = View.inflate(activity, R.layout.dialog_info_list, null);
        List<String> rows = new ArrayList<>();
        for (UserMsg msg : alarmMsgs) {
            rows.add(activity.getString(R.string.camera_alarm_item, String.valueOf(msg.getTime())));
        }
        ListView listView = root.findViewById(R.id.lv_info_list);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(activity, CameraAlarmDetailActivity.class);
            intent.putExtra("extra_UserMsg", alarmMsgs.get(position));
            activity.startActivity(intent);
            dismiss();
        });
        TextView confirm = root.findViewById(R.id.btn_info_confirm);
        confirm.setText(R.string.comm_btn_confirm);
        confirm.setOnClickListener(v -> dismiss());
        int w = (int) (Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels) * 0.8);
        setContentView(root, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
