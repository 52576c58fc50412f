/*
 * A dialog listing strings, one per row, with a single button that closes it. The button text
 * comes from the caller. The width is 80% of the shorter screen side and the height wraps the
 * content.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;

import java.util.List;

/**
 * 多条信息列表提示框，一个确认按钮
 */
public class InfoListSimpleDlg extends VDialog {

    public InfoListSimpleDlg(Context context, List<String> infos, String confirmText) {
        super(context, "info_list_simple_dlg");
        View root = View.inflate(context, R.layout.dialog_info_list, null);
        ListView listView = root.findViewById(R.id.lv_info_list);
        // Rows are plain text with no click handling; only the button responds.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, infos));
        TextView confirm = root.findViewById(R.id.btn_info_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(v -> dismiss());
        int w = (int) (Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels) * 0.8);
        setContentView(root, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
