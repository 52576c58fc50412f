/*
 * Lets the user pick one reason for reporting a comment and submit it. goReportCommentActivity
 * opens the screen with the comment id in the intent. initDatas builds the reason list from the
 * map ErrCodeStr returns for 273, splitting each key into a weight and a type code. Tapping a row
 * toggles it and clears all other rows, so at most one reason is chosen. The action-bar button
 * then sends the chosen type code on a background task, and the screen closes when the result is
 * 0.
 */
package com.bririrex.app.ui.onroad.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.util.ErrCodeStr;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportCommentActivity extends AbsActionbarActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = ReportCommentActivity.class.getSimpleName();
    private final static String COMMENT_ID_EXTRA = "COMMENT_ID_EXTRA";
    private long commentId;
    private ListView listView;
    private mReportAdapter listAdapter;
    /**
     * This is the adapter's data; initDatas fills it once and onItemClick changes it in place, and
     * the adapter reads it directly instead of keeping its own copy.
     */
    private ArrayList<mReport> list = new ArrayList<>();

    /**
     * Stored as the row view's tag, so a recycled row reuses its views without repeating
     * findViewById.
     */
    static class mHolder {
        mReport report;
        TextView titleView;
        ImageView iconView;
        View rewardLayout;
    }

    static class mReport implements Comparable<mReport> {
        int weight;// 权重,按权重降序排列
        int typeCode; // 类型码
        String desc;
        boolean chosen;// 是否被选中

        @Override
        public String toString() {
            return "mReport{" +
                    "weight=" + weight +
                    ", typeCode=" + typeCode +
                    ", desc='" + desc +
                    ", isChoose='" + chosen + '\'' +
                    '}';
        }

        /**
         * Orders by weight from highest to lowest: a larger weight returns -1 so it sorts first. A
         * null argument also returns -1, which places it after this report.
         */
        @Override
        public int compareTo(mReport o) {
            if (null == o) {
                return -1;
            }
            if (weight > o.weight) {
                return -1;
            } else if (weight < o.weight) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    class mReportAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated and its holder attached as the tag only when convertView is null.
         * The code below reads the holder back from the tag in both cases.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (null == convertView) {
                mHolder holder = new mHolder();
                view = View.inflate(getContext(), R.layout.onroad_report_reason_listitem, null);
                view.setTag(holder);
                holder.titleView = (TextView) view.findViewById(R.id.type_text);
                holder.iconView = (ImageView) view.findViewById(R.id.select_image);
                holder.rewardLayout = view.findViewById(R.id.report_reward_layout);
                TextView rewardTv = (TextView) view.findViewById(R.id.report_reward_tv);
            } else {
                view = convertView;
            }
            mHolder holder = (mHolder) view.getTag();
            holder.report = list.get(position);
            holder.titleView.setText(list.get(position).desc);
            // The icon is set on every bind, so a recycled row never keeps the previous item's
            // selection state.
            if (holder.report.chosen) {
                holder.iconView.setImageResource(R.drawable.icon_report_selected);
            } else {
                holder.iconView.setImageResource(R.drawable.icon_report_unselect);
            }
            holder.rewardLayout.setVisibility(View.GONE);
            return view;
        }

    }

    /**
     * The id must be positive, because sendAction ignores ids of 0 or less.
     */
    public static void goReportCommentActivity(Context activity, long commentId) {
        Intent intent = new Intent(activity, ReportCommentActivity.class);
        intent.putExtra(COMMENT_ID_EXTRA, commentId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onroad_activity_report);

        getSupportActionBar().setTitle(R.string.onroad_report_title);

        listView = (ListView) findViewById(R.id.listView);
        listAdapter = new mReportAdapter();
        listView.setAdapter(listAdapter);

        // This must run after listAdapter is created, because initDatas ends by notifying it.
        initDatas();
        listView.setOnItemClickListener(this);
    }

    private void initDatas() {
        if (null != getIntent()) {
            // If the extra is missing, commentId stays 0 and sendAction treats that as nothing to
            // send.
            commentId = getIntent().getLongExtra(COMMENT_ID_EXTRA, 0);
        }
        Map<Integer, String> reports = ErrCodeStr.getTypeByKeyHead(273);
        for (Map.Entry<Integer, String> entry : reports.entrySet()) {
            mReport report = new mReport();
            report.desc = entry.getValue();
            // Each key is reduced modulo 286261248 and the remainder is split by 4096: the
            // quotient is the weight and the rest is the type code. For example, a remainder of
            // 8195 gives weight 2 and type code 3.
            report.weight = (entry.getKey() % 286261248) / 4096;
            report.typeCode = entry.getKey() % 286261248 % 4096;
            VLog.v(TAG, report.toString());
            list.add(report);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first chosen report, or null if none is chosen; onItemClick keeps at most one
     * chosen.
     */
    private mReport getSelectedReport(List<mReport> reports) {
        for (mReport report : reports) {
            if (report.chosen) {
                return report;
            }
        }
        return null;
    }

    private void sendAction(List<mReport> reports, final long id) {
        // An id of 0 or less returns without showing any toast.
        if (id <= 0) {
            return;
        }
        final mReport selected = getSelectedReport(reports);
        // If no reason is chosen, a toast asks the user to pick one and nothing is sent.
        if (null == selected) {
            VToast.makeShort(R.string.onroad_msg_report_reason);
            return;
        }

        final AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                try {
                    // Only the type code is sent. Any exception becomes -1, so onPostExecute shows
                    // the network error toast.
                    return AppLib.getInstance().userMgr.storageMgr.commentDao.reportComment(id, selected.typeCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Only 0 counts as success and closes the screen. Any other code, including the -1
                // from a failure, keeps the user here so they can retry.
                if (result == 0) {
                    VToast.makeShort(R.string.onroad_msg_report_success);
                    finish();
                } else {
                    VToast.makeShort(R.string.svr_network_err);
                }
            }
        };
        SystemUtils.asyncTaskExec(task);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.RIGHT;
        // This custom view at the right of the action bar is the submit button; its clicks reach
        // onClick through this activity.
        View mRightView = getLayoutInflater().inflate(R.layout.common_actionbar_rt_one_btn, null);
        actionBar.setCustomView(mRightView, lp);
        mRightView.setOnClickListener(this);
        TextView submitTx = (TextView) mRightView.findViewById(R.id.text_1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        sendAction(list, commentId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen without sending anything.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < list.size(); i++) {
            mReport report = list.get(i);
            // Tapping the chosen row again clears it, and tapping a different row moves the choice
            // there, so at most one report stays chosen.
            if (i == position) {
                report.chosen = !report.chosen;
            } else {
                report.chosen = false;
            }
            list.set(i, report);
        }
        // All rows are redrawn so that both the old and the new selection icons update.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

}
