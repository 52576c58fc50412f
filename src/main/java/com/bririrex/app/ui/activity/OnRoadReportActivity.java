/*
 * Shows a list of report reasons, lets the user pick one, and returns its code and description to
 * the caller; for a non-negative story id it also submits the report for that story. A negative
 * story id loads the reasons from the city's traffic rules, and fetches them in the background
 * when none are cached. Any other id loads them from the fixed table under key head 0x111. The
 * adapter draws the shared list and marks the entry held in setlectData, which the item click
 * listener updates. The action bar view created in onCreateOptionsMenu sends the choice through
 * onClick and sendAction.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.report.model.ReportTypeCode;
import com.bririrex.app.sdk.bz.report.model.TrafficRule;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.ErrCodeStr;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class OnRoadReportActivity extends InternetNeedActivity implements View.OnClickListener {
    public final static String    TAG    = "OnRoadReportActivity";
    public static final String KEY_REASON_CODE = "key_reason_code";
    public static final String KEY_REASON_DESC = "key_reason_desc";
    /**
     * Negative story ids act as markers: any negative id switches to city rules and to returning
     * the choice without submitting it, and KEY_REPORT_ID_NJ also picks the 0x113 prefix in
     * initData.
     */
    public static final long KEY_REPORT_ID_SZ = -1;
    public static final long KEY_REPORT_ID_NJ = -2;
    TextView actionText;
    private long storyId;
    private int cityCode;
    private mReportAdapter listAdapter;
    private LinearLayout rewardTipLayout;
    /**
     * Holds the report_des extra; the first loaded rule whose description equals it becomes the
     * preselected entry.
     */
    private String wzDes = "";
    private mHolder selectHolder;
    private mReport setlectData;
    /**
     * Shared by the adapter, initData and the rule query task; it is only changed on the UI
     * thread, since initData and onPostExecute both run there.
     */
    private ArrayList<mReport> list = new ArrayList<mReport>();

    /**
     * mReport does not override equals, so the adapter's selection check compares object identity,
     * not contents.
     */
    static class mReport implements Comparable<mReport> {
        int weight;
        int typeCode;
        String desc;
        int rewardValue;
        int rewardNum;

        @Override
        public String toString() {
            return "mReport{" +
                    "weight=" + weight +
                    ", typeCode=" + typeCode +
                    ", desc='" + desc + '\'' +
                    '}';
        }

        @Override
        public int compareTo(mReport o) {
            if (o == null) {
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

    /**
     * Each row view stores its holder as its tag, and the item click listener reads it back to
     * reach the row's report and image.
     */
    static class mHolder {
        mReport report;
        TextView typeText;
        ImageView selectImage;
        View rewardLayout;
        TextView rewardText;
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
         * Reuses convertView when given and fetches its holder from the tag; otherwise it inflates
         * the row and looks up its child views once.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            mHolder holder = null;

            if (convertView == null) {
                holder = new mHolder();
                convertView = View.inflate(getContext(), R.layout.onroad_report_reason_listitem, null);
                convertView.setTag(holder);
                holder.typeText = (TextView) convertView.findViewById(R.id.type_text);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
                holder.rewardLayout = convertView.findViewById(R.id.report_reward_layout);
                holder.rewardText = (TextView) convertView.findViewById(R.id.report_reward_tv);
            } else {
                holder = (mHolder) convertView.getTag();
            }

            holder.report = list.get(position);
            holder.typeText.setText(list.get(position).desc);

            // Redraws the selected mark from setlectData on every bind, so a recycled row never
            // keeps the mark of the row it showed before.
            if (holder.report.equals(setlectData)) {
                holder.selectImage.setImageResource(R.drawable.icon_report_selected);
            } else {
                holder.selectImage.setImageResource(R.drawable.icon_report_unselect);
            }

            // Reward info is shown only for city code 340 and a positive reward value; the format
            // string gets the value first, then the count.
            if (cityCode == 340 && holder.report.rewardValue > 0) {
                holder.rewardLayout.setVisibility(View.VISIBLE);
                String rewardValue = String.format(getString(R.string.report_reward_value),
                        holder.report.rewardValue, holder.report.rewardNum);
                holder.rewardText.setText(rewardValue);
            } else {
                holder.rewardLayout.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    @Override
    protected void onInternetResult(boolean success) {

    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * Invalidates the list, appends the entries for the current mode, then notifies the adapter.
     * Entries are not sorted here; only the background query sorts.
     */
    private void initData() {
        listAdapter.notifyDataSetInvalidated();
        int preDes = 0;
        if (storyId < 0) {
            preDes = 0x112;
            if(storyId == KEY_REPORT_ID_NJ) {
                preDes = 0x113;
            }
            preDes = preDes * 0x100000;
        } else {
            preDes = 0x111 * 0x100000;
        }
        // In rule mode, weight and typeCode are both the rule's type, so the sort order follows
        // the type number.
        if (storyId < 0) {
            List<TrafficRule> rullsByCity = AppLib.getInstance().reportMgr.getAllRullsByCity(cityCode);
            for (TrafficRule traficRule : rullsByCity) {
                mReport port = new mReport();
                port.desc = traficRule.wzDes;
                port.weight = port.typeCode = traficRule.type;
                port.rewardValue = traficRule.rewardValue;
                port.rewardNum = traficRule.rewardNum;
                VLog.v(TAG, port.toString());
                list.add(port);
                if (setlectData == null && !StringUtils.isEmpty(wzDes) && wzDes.equals(port.desc)) {
                    setlectData = port;
                    VLog.v(TAG, "setlectData = " + setlectData);
                }
            }

            // Only an empty cache triggers a server query; its results are appended when it
            // finishes.
            if (rullsByCity.isEmpty()) {
                queryCityTrafficTypes(cityCode);
            }
        } else {
            // Each key is reduced modulo preDes, here 0x111 * 0x100000. The remainder splits into
            // a weight (divided by 0x1000) and a type code (the rest). For key 0x11102005, temp is
            // 0x2005, weight is 2 and typeCode is 5.
            Map<Integer, String> map = ErrCodeStr.getTypeByKeyHead(0x111);
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                mReport port = new mReport();
                port.desc = entry.getValue();
                int temp = entry.getKey() % preDes;
                port.weight = temp / 0x1000;
                port.typeCode = temp % 0x1000;
                VLog.v(TAG, port.toString());
                list.add(port);
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * If the query or the read throws, the error is logged, rullsByCity stays null, and
     * onPostExecute only redraws the list without adding anything.
     */
    @SuppressLint("StaticFieldLeak")
    private void queryCityTrafficTypes(final int city) {
        AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
            List<TrafficRule> rullsByCity;

            @Override
            protected Integer doInBackground(Object... params) {
                try {
                    // Refreshes the city rules first, then reads them back. onPostExecute adds
                    // them to the shared list with the same preselect rule used in initData.
                    AppLib.getInstance().reportMgr.queryTraEventRules(true, city);
                    rullsByCity = AppLib.getInstance().reportMgr.getAllRullsByCity(city);
                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                if (rullsByCity != null) {
                    for (TrafficRule traficRule : rullsByCity) {
                        mReport port = new mReport();
                        port.desc = traficRule.wzDes;
                        port.weight = port.typeCode = traficRule.type;
                        port.rewardValue = traficRule.rewardValue;
                        port.rewardNum = traficRule.rewardNum;
                        VLog.v(TAG, port.toString());
                        list.add(port);
                        if (setlectData == null && !StringUtils.isEmpty(wzDes) && wzDes.equals(port.desc)) {
                            setlectData = port;
                            VLog.v(TAG, "setlectData = " + setlectData);
                        }
                    }
                    // Sorting happens here on the UI thread, before the list is redrawn.
                    Collections.sort(list);
                }
                listAdapter.notifyDataSetChanged();
            }
        };
        SystemUtils.asyncTaskExec(task);
    }

    /**
     * Needs a selection first. The result intent is set before the branch, so it is in place both
     * when the activity finishes at once and when a submit finishes it later.
     */
    @SuppressLint("StaticFieldLeak")
    private void sendAction() {
        if (setlectData == null) {
            VToast.makeShort(R.string.onroad_msg_report_reason);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(KEY_REASON_CODE, ReportTypeCode.getTypeCodeByKey(setlectData.typeCode));
        intent.putExtra(KEY_REASON_DESC, setlectData.desc);
        setResult(RESULT_OK, intent);
        // For negative ids the choice is only handed back to the caller; nothing is sent from
        // here.
        if(storyId < 0) {
            finish();
            return;
        }
        AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {
            int result;

            @Override
            protected Integer doInBackground(Object... arg0) {
                try {
                    // A zero return counts as success; any exception is mapped to -1, so it takes
                    // the failure path.
                    result = AppLib.getInstance().userMgr.storageMgr.fragDao.reportFrag(storyId, setlectData.typeCode);
                } catch (Exception e) {
                    result = -1;
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // On failure the activity stays open with its selection, so the user can press
                // again.
                if (integer == 0) {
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
    public void onClick(View v) {
        sendAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onroad_activity_report);

        getSupportActionBar().setTitle(R.string.onroad_report_title);
        rewardTipLayout = findViewById(R.id.reward_tip_layout);
        Intent intent = getIntent();
        storyId = intent.getLongExtra("story_id", 0);
        cityCode = intent.getIntExtra("city_code", 0);
        wzDes = intent.getStringExtra("report_des");
        // actionText is created in onCreateOptionsMenu, which repeats this check so the label is
        // set once the view exists.
        if (actionText != null && storyId < 0) {
            actionText.setText(R.string.comm_ok);
        }

        if(cityCode == 340) {
            // 显示奖励提示
            rewardTipLayout.setVisibility(View.VISIBLE);
        } else {
            rewardTipLayout.setVisibility(View.GONE);
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(listAdapter = new mReportAdapter());
        // Clears the mark on the previously tapped row, marks the tapped one and stores its
        // report. The redraw that follows then repaints all visible rows from setlectData.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listAdapter.notifyDataSetInvalidated();
                if (selectHolder != null) {
                    selectHolder.selectImage.setImageResource(R.drawable.icon_report_unselect);
                }
                selectHolder = (mHolder) view.getTag();
                selectHolder.selectImage.setImageResource(R.drawable.icon_report_selected);

                setlectData = selectHolder.report;
                listAdapter.notifyDataSetChanged();
            }
        });

        // Opens the reward explanation page in WebActivity, passing the URL and title as extras.
        rewardTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnRoadReportActivity.this, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("web_url", getString(R.string.report_reward_url));
                intent.putExtra("title", getString(R.string.report_reward_text1));
                startActivity(intent);
            }
        });
        // Must run after the adapter is assigned, because initData calls listAdapter right away.
        initData();
    }

    /**
     * Places a right-aligned custom view in the action bar. A tap anywhere on it goes to onClick
     * and then sendAction, and for negative ids its label reads as a confirm button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.RIGHT;
        View viewe = getLayoutInflater()
                .inflate(R.layout.common_actionbar_rt_one_btn, null);
        actionBar.setCustomView(viewe, lp);
        viewe.setOnClickListener(this);
        actionText = (TextView) viewe.findViewById(R.id.text_1);
        if (storyId < 0) {
            actionText.setText(R.string.comm_ok);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home closes the screen without calling setResult or submitting a report.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
