/*
 * Lets the user pick a car series from an expandable list of car brands, with each brand a group
 * and its series the children, plus a letter side bar for jumping between initials. onCreate runs
 * initView, initActionBar, initListener and initData in that order: the listeners need the views
 * from initView, and initData reads trafficMgr, which is assigned only in initListener. Brands
 * come from trafficMgr. When none are cached, a background query starts under a waiting dialog,
 * and msgArrival later reloads, sorts and redraws the list. A tapped series is kept in carSeries
 * and handed back to the caller by finish.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.report.model.CarBrand;
import com.bririrex.app.sdk.bz.report.model.CarSeries;
import com.bririrex.app.sdk.bz.report.service.TrafficService;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.listview.SideBarList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarTypeSelectedActivity extends AbsActionbarActivity {
    private TrafficService trafficMgr;
    /**
     * Sentinel for expandFlag meaning no group is open. Otherwise expandFlag holds the index of
     * the one open group, so the group click handler keeps at most one brand expanded.
     */
    private static final int EXPANDFLAG = -1;
    private int expandFlag = EXPANDFLAG;
    private ExpandableListView expandableListView;
    private ExpandListAdapter expandListAdapter;
    private List<CarBrand> groupList = new ArrayList<CarBrand>();
    private CarSeries carSeries;

    private SideBarList sideBarList;
    private TextView dialog;
    private ActionBar actionBar;
    private WaitingDialog waitingDialog;

    /**
     * Collapses every group and resets expandFlag, so the next group tap takes the "nothing open"
     * branch of the click handler.
     */
    private void collapseAllGroup() {
        if (expandListAdapter != null && expandableListView != null) {
            for (int i = 0; i < expandListAdapter.getGroupCount(); i++) {
                expandableListView.collapseGroup(i);
            }
        }
        expandFlag = EXPANDFLAG;
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.violation_car_type);
    }

    private void initData() {
        groupList = trafficMgr.getAllCarBrands();
        // An empty list starts a background query under the waiting dialog. Otherwise the cached
        // brands are sorted and shown right away.
        if (groupList.isEmpty()) {
            showWaitingDialog();
            new VTask<Object, Integer>() {
                @Override
                protected Integer doBackground(Object param) {
                    int ret = trafficMgr.queryCarBrandFileMd5();
                    return ret;
                }

                @Override
                protected void doPost(Integer ret) {
                    // A nonzero result counts as failure: a toast is shown and the dialog is
                    // closed. On zero the dialog stays up until msgArrival dismisses it when the
                    // brands arrive.
                    if (ret != 0) {
                        VToast.makeShort(R.string.sim_rateplan_bug_exception);
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                    }
                }
            };
        } else {
            Collections.sort(groupList);
            expandListAdapter.notifyDataSetChanged();
        }
    }

    private void initListener() {
        // trafficMgr is taken from the app singleton here, before initData uses it. Registering
        // for 1245187 is what routes that message to msgArrival.
        trafficMgr = AppLib.getInstance().reportMgr;
        trafficMgr.register(1245187, this);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });

        // A child tap resolves the series by brand and child index, keeps it in carSeries and
        // closes the screen, so finish puts it into the result. Returning true marks the click as
        // handled.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                CarBrand carBrand = groupList.get(groupPosition);
                CarSeries series = trafficMgr.getAllCarSerues(carBrand).get(childPosition);
                carSeries = series;
                finish();
                return true;
            }
        });

        // This listener replaces the one set above and gives accordion behaviour. With nothing
        // open, the tapped group expands; tapping the open group closes it; tapping another group
        // closes the open one first. For example, with group 2 open, tapping group 5 collapses 2,
        // expands 5 and sets expandFlag to 5. Returning true stops the list's own expand and
        // collapse handling, which would otherwise act on the same tap.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (expandFlag == EXPANDFLAG) {
                    expandableListView.expandGroup(groupPosition);
                    // 将当前item调整到可见范围
                    expandableListView.setSelectedGroup(groupPosition);
                    expandFlag = groupPosition;
                } else if (expandFlag == groupPosition) {
                    expandableListView.collapseGroup(groupPosition);
                    expandFlag = EXPANDFLAG;
                } else {
                    expandableListView.collapseGroup(expandFlag);
                    expandableListView.expandGroup(groupPosition);
                    expandableListView.setSelectedGroup(groupPosition);
                    expandFlag = groupPosition;

                }
                return true;
            }
        });

        sideBarList.setOnTouchingLetterChangedListener(new SideBarList.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // All groups are collapsed first so that flat list positions equal group indexes,
                // because setSelection takes a flat position and getPositionForSection returns a
                // group index. A result of -1 means no brand starts with that letter, and the list
                // is not moved.
                collapseAllGroup();
                // 该字母首次出现的位置
                int position = expandListAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    expandableListView.setSelection(position);

                }
            }
        });
    }

    private void initView() {
        expandableListView = (ExpandableListView)this.findViewById(R.id.expandablelistview);
        expandListAdapter = new ExpandListAdapter(this);
        expandableListView.setAdapter(expandListAdapter);
        expandableListView.setDivider(null);
        sideBarList = (SideBarList)findViewById(R.id.sideBar);
        dialog = (TextView)findViewById(R.id.dialog);
        sideBarList.setTextView(dialog);
    }

    /**
     * The dialog is built once and then reused. show is skipped while the dialog is already
     * showing, so repeated calls don't stack dialogs.
     */
    private void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_waiting));
        }
        if (!waitingDialog.isShowing()) {
            waitingDialog.show(20);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_type_selected);

        initView();
        initActionBar();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed so its window doesn't outlive the activity. Unregistering stops
        // further msgArrival calls to this screen.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
        trafficMgr.unRegister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A result is set only after a series was tapped. Leaving through back or the home button
     * finishes with no result data, so the caller gets the default result.
     */
    @Override
    public void finish() {
        if (carSeries != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_CAR_SERIES, (Parcelable)carSeries);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    static class ItemHolder {
        public TextView carType;
    }

    static class GroupHolder {
        public TextView carBrand;
        public ImageView arrow;
        public ImageView carLogo;
        public TextView catagoryTv;
    }

    /**
     * Serves brands as groups and each brand's series as children, looking the series up through
     * trafficMgr on every call. It also acts as a section index keyed on the uppercase first
     * character of each brand's preName.
     */
    class ExpandListAdapter extends BaseExpandableListAdapter implements SectionIndexer {

        Context context;

        public ExpandListAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            CarBrand carBrand = groupList.get(groupPosition);
            List<CarSeries> carSeries = trafficMgr.getAllCarSerues(carBrand);
            // A null or empty series list yields null instead of an index error.
            if (carSeries == null || carSeries.isEmpty())
                return null;
            return carSeries.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean arg2, View convertView, ViewGroup arg4) {
            ItemHolder holder;
            if (null == convertView) {
                holder = new ItemHolder();
                convertView = View.inflate(context, R.layout.item_cartype_expandlist, null);
                holder.carType = convertView.findViewById(R.id.child_name);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder)convertView.getTag();
            }
            CarBrand carBrand = (CarBrand)groupList.get(groupPosition);
            CarSeries t = trafficMgr.getAllCarSerues(carBrand).get(childPosition);
            holder.carType.setText(t.name);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            CarBrand carBrand = (CarBrand)groupList.get(groupPosition);
            List<CarSeries> list = trafficMgr.getAllCarSerues(carBrand);
            // A null series list counts as zero children, so such a brand expands to nothing.
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup arg3) {
            GroupHolder holder;
            if (null == convertView) {
                holder = new GroupHolder();
                convertView = View.inflate(context, R.layout.group_cartype_expandlist, null);
                holder.carBrand = convertView.findViewById(R.id.group_carBrand);
                holder.arrow = convertView.findViewById(R.id.group_arrow);
                holder.carLogo = convertView.findViewById(R.id.group_carLogo);
                holder.catagoryTv = convertView.findViewById(R.id.tv_catagory);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder)convertView.getTag();
            }
            final CarBrand carBrand = groupList.get(groupPosition);
            // The initial header shows only on the first group that carries its letter. For
            // example, with preNames "A", "B", "b" at positions 0, 1 and 2, both B groups map to
            // section 'B' and getPositionForSection returns 1. Group 1 then shows the header and
            // group 2 hides it. Groups with the same initial must sit next to each other to get
            // one header per letter.
            int section = getSectionForPosition(groupPosition);
            if (groupPosition == getPositionForSection(section)) {
                holder.catagoryTv.setVisibility(View.VISIBLE);
                holder.catagoryTv.setText(carBrand.preName);
            } else {
                holder.catagoryTv.setVisibility(View.GONE);
            }
            final GroupHolder groupHolder = holder;
            VLog.v(TAG, carBrand.getShowLogoPath());
            // The logo is decoded off the main thread on every bind. The row's logo is cleared
            // first, and a result for a brand the row no longer shows is dropped.
            groupHolder.carLogo.setTag(carBrand);
            groupHolder.carLogo.setImageDrawable(null);
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null && groupHolder.carLogo.getTag() == carBrand) {
                        groupHolder.carLogo.setImageBitmap(bitmap);
                    }
                }

                @Override
                protected Bitmap doInBackground(Object... arg0) {
                    Bitmap bitmap = ImgUtils.getImageFromLocal(carBrand.getShowLogoPath());
                    return bitmap;
                }
            });
            holder.carBrand.setText(carBrand.name);
            // The arrow points up for an expanded group and down for a collapsed one.
            if (isExpanded) {
                holder.arrow.setImageResource(R.drawable.icon_arrow_up);
            } else {
                holder.arrow.setImageResource(R.drawable.icon_arrow_down);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * A linear scan returns the first group whose uppercased preName starts with the given
         * character code, as produced by getSectionForPosition, or -1 if there is none.
         */
        @Override
        public int getPositionForSection(int sectionTag) {
            for (int i = 0; i < getGroupCount(); i++) {
                CarBrand brand = groupList.get(i);
                char firstChar = brand.preName.toUpperCase().charAt(0);
                if (firstChar == sectionTag) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int groupPosition) {
            CarBrand brand = groupList.get(groupPosition);
            return brand.preName.toUpperCase().charAt(0);
        }

        @Override
        public Object[] getSections() {
            return null;
        }

    }

    /**
     * Handles 1245187 on the UI thread, since it touches the dialog and the adapter. It closes the
     * waiting dialog and reloads the brands, sorting and refreshing only when some were returned.
     * Every message, this one included, then goes to the superclass.
     */
    @Override
    public boolean msgArrival(int what, Object msg) {
        if (what == 1245187) {
            runOnUi(() -> {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                groupList = trafficMgr.getAllCarBrands();
                if (!groupList.isEmpty()) {
                    Collections.sort(groupList);
                    expandListAdapter.notifyDataSetChanged();
                }
            });
        }
        return super.msgArrival(what, msg);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    public static final String TAG = "CarTypeSelectedActivity";
    public static final String EXTRA_CAR_SERIES = "extra_car_series";
}
