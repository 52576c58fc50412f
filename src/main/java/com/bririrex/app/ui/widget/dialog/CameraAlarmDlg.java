/*
 * Shows camera alarm messages in a list, one row per message with its camera name and time, and a
 * confirm button that closes the dialog. Tapping a row opens the alarm detail activity when the
 * message carries a picture name. Otherwise it opens a one-button dialog with the same
 * camera-and-time text. Either way, the list then closes. The row text and the fallback dialog
 * text both come from cameraAndTime, which reads the message's JSON detail when there is one.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.activity.CameraAlarmDetailActivity;
import com.cam.ddpai_overseas.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 离线期间的摄像头报警列表（摄像头与时间），点击停车报警打开报警详情，碰撞显示其摄像头与时间
 */
public class CameraAlarmDlg extends VDialog {

    public CameraAlarmDlg(final Activity activity, final List<UserMsg> alarmMsgs) {
        super(activity, "camera_alarm_dlg");
        View root = View.inflate(activity, R.layout.dialog_info_list, null);
        List<String> rows = new ArrayList<>();
        for (UserMsg msg : alarmMsgs) {
            // Rows are added in the order of alarmMsgs, so the click position below indexes back
            // into the same message.
            rows.add(activity.getString(R.string.camera_alarm_item, cameraAndTime(msg)));
        }
        ListView listView = root.findViewById(R.id.lv_info_list);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            UserMsg msg = alarmMsgs.get(position);
            // A picture name is what sends a message to the detail screen. The whole message goes
            // along under the "extra_UserMsg" key.
            if (msg.getPicName() != null) {
                Intent intent = new Intent(activity, CameraAlarmDetailActivity.class);
                intent.putExtra("extra_UserMsg", msg);
                activity.startActivity(intent);
            } else {
                // a collision has no detail for the alarm screen: its camera and time, as the messages list shows it
                new CommonDialog.Builder(activity)
                        .setTitleStr(R.string.camera_alarm_msg_theme)
                        .setContentStr(cameraAndTime(msg))
                        .setPositiveStr(R.string.comm_btn_confirm1)
                        .setNegativeTextVisible(false)
                        .build().show();
            }
            // Runs after either branch, so the list closes as soon as one alarm has been opened.
            dismiss();
        });
        TextView confirm = root.findViewById(R.id.btn_info_confirm);
        confirm.setText(R.string.comm_btn_confirm);
        confirm.setOnClickListener(v -> dismiss());
        // The width is 80% of the shorter screen side, so it is the same in both orientations. For
        // example, a 1080x2340 screen gives 864 px.
        int w = (int) (Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels) * 0.8);
        setContentView(root, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** A collision names its camera and time, a parking alarm both in its detail (its message's time is when the phone received it). */
    private static String cameraAndTime(UserMsg msg) {
        // The detail is parsed only when present. The camera name prefers the message's own device
        // name and falls back to the detail's deviceName.
        Map<?, ?> detail = msg.getDetail() != null ? JsonUtils.toObject(Map.class, msg.getDetail()) : null;
        Object camera = msg.getDevicename() != null ? msg.getDevicename() : detail != null ? detail.get("deviceName") : null;
        Object crashTime = detail != null ? detail.get("crashTime") : null;
        // The detail's crashTime replaces the message time only when it parsed as a number. Any
        // other type falls back to getTime().
        return camera + " " + TimeUtils.formatFull(crashTime instanceof Number ? ((Number) crashTime).longValue() : msg.getTime(), false);
    }
}
