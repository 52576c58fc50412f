/*
 * Manages offline map packages through the Baidu MKOfflineMap SDK. Two tabs switch between a list
 * of every city, made of hot cities and all supported cities with a search box, and a list of the
 * packages the SDK already has download info for. onCreate builds the views and adapters, then
 * runs initOfflineMap before any list is filled, because both lists read from mOffline.
 * downloadedList is shared state: DownloadedAdapter fills it from the SDK, and city rows look up
 * their download status in it by city id. SDK progress callbacks go to all three adapters, which
 * redraw only the rows bound to the changed city.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.cam.ddpai_overseas.R;
import com.google.android.material.tabs.TabLayout;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.util.ArrayList;
import java.util.HashSet;

public class MapOfflineActivity extends InternetNeedActivity {
    public static final String TAG = "MapOfflineMrgActivity";

    /**
     * Created in initOfflineMap during onCreate and destroyed in onDestroy; every SDK call in this
     * class goes through it.
     */
    private MKOfflineMap mOffline = null;

    private View allCityLayout;
    private View downloadedLayout;
    private TabLayout tabLayout;
    private LinearLayout indicatorLayout;
    private EditText searchEdit;
    private TextWatcher searchEditTW;

    private ListView cityListView;
    private ListView searchListView;
    /**
     * Holds one SDK element per city the SDK reports download info for. Only
     * DownloadedAdapter.updateList writes it, and getUpdateMkByCityId reads it, so city rows show
     * the status as of the last updateList call.
     */
    private ArrayList<MKOLUpdateElement> downloadedList;
    /**
     * Backs searchAdapter; the searchEditTW watcher clears it when the search box becomes empty.
     */
    private ArrayList<CityInfo> searchList;
    /**
     * Backs cityAdapter: header rows plus city rows for the all-cities tab, or the plain result
     * rows after onSearch replaces its content.
     */
    private ArrayList<CityInfo> cityList;
    private CityAdapter cityAdapter;
    private CityAdapter searchAdapter;
    private DownloadedAdapter downloadedAdapter;
    private ListView downloadListView;
    private View downloadEmptpView;

    @Override
    public boolean onHorizentalSlide(boolean slideToright, int fromScreenX) {
        return true;
    }

    @Override
    protected void onInternetResult(boolean hasNetwork) {

    }

    /**
     * Tab 0 only re-applies statuses to the existing city rows from the cached downloadedList,
     * without asking the SDK again. The other tab hides the keyboard and re-reads the SDK list,
     * which also toggles the empty view.
     */
    private void doTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {//全部城市
            if (cityList != null) updateCurCitys();
            allCityLayout.setVisibility(View.VISIBLE);
            downloadedLayout.setVisibility(View.GONE);
        } else { //已下载城市
            hideInputKeyBoard();
            downloadedAdapter.updateList();
            allCityLayout.setVisibility(View.GONE);
            downloadedLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideInputKeyBoard() {
        //隐藏输入键盘
        InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Each child of indicatorLayout is the underline for the tab at the same index. Unselected
     * ones become INVISIBLE rather than GONE, so they keep their space. For example, selecting tab
     * 1 hides child 0 and shows child 1.
     */
    private void updateIndicator( TabLayout.Tab tab) {
        for (int i =0; i < indicatorLayout.getChildCount(); i++) {
            LinearLayout line = (LinearLayout) indicatorLayout.getChildAt(i);
            line.setVisibility(i == tab.getPosition() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 初始化正在下载和离线城市管理界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAutoGrivate(false, false);
        setGestureEnable(true);
        // 设置标题
        getSupportActionBar().setTitle(R.string.mine_setting_offmaps);
        setContentView(R.layout.map_offline_activity);

        allCityLayout = findViewById(R.id.offline_all_layout);
        downloadedLayout = findViewById(R.id.offline_downloaded_layout);

        tabLayout = findViewById(R.id.offline_tab_title);
        indicatorLayout = findViewById(R.id.indicator_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.mine_setting_offmaps_all)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.mine_setting_offmaps_downloaded)));
        // The content switch runs before the underline update. Both use only the tab's position.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                doTabSelected(tab);
                updateIndicator(tab);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab){}
        });

        searchEdit = (EditText) findViewById(R.id.search_edit);
        // TextWatchLsn reloads the full grouped city list whenever the text becomes empty.
        searchEdit.addTextChangedListener(new TextWatchLsn());
        searchListView = (ListView) findViewById(R.id.search_list);
        searchList = new ArrayList<MapOfflineActivity.CityInfo>();
        searchAdapter = new CityAdapter(searchList, true, searchListView);
        searchListView.setAdapter(searchAdapter);

        cityListView = (ListView) findViewById(R.id.city_list);
        cityList = new ArrayList<>();
        cityAdapter = new CityAdapter(cityList, true);
        cityListView.setAdapter(cityAdapter);

        downloadListView = (ListView) findViewById(R.id.downloaded_list);
        downloadEmptpView = findViewById(R.id.empty_layout);
        ((TextView)findViewById(R.id.empty_view)).setText(R.string.mine_setting_offmaps_empty);
        downloadedList = new ArrayList<>();
        downloadedAdapter = new DownloadedAdapter();
        downloadListView.setAdapter(downloadedAdapter);

        // Must come before updateList and updateCitys below, because both call into mOffline.
        initOfflineMap();

        // The downloaded list is loaded first so that updateCitys can find each city's download
        // element in downloadedList.
        downloadedAdapter.updateList();
        updateCitys();

        isAutoGrivate = false;
    }

    private void initOfflineMap() {
        mOffline = new MKOfflineMap();
        // Only TYPE_DOWNLOAD_UPDATE is handled, and in that case state carries the city id. The
        // current element is fetched from the SDK and passed to each adapter. A null element is
        // ignored.
        mOffline.init(new MKOfflineMapListener() {
            @Override
            public void onGetOfflineMapState(int type, int state) {
                // 下载进度更新，state 为城市id
                if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
                    MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                    if (update != null) {
                        searchAdapter.updateDownloadProgress(update);
                        cityAdapter.updateDownloadProgress(update);
                        downloadedAdapter.updateDownloadProgress(update);
                    }
                }
            }
        });

        // 导入离线数据包
        mOffline.importOfflineData();

        // A second watcher on the same box, in addition to TextWatchLsn. When the text is empty it
        // empties the search result list. onDestroy removes it.
        searchEditTW = new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(s.toString())) {
                    searchList.clear();
                    searchAdapter.notifyDataSetChanged();
                }
            }
        };
        searchEdit.addTextChangedListener(searchEditTW);
    }

    /**
     * Rebuilds cityList as a header row followed by that group's cities, first for hot cities and
     * then for all cities. A group is added only when the SDK returns a non-null list. For
     * example, 2 hot cities and 3 cities give 1+2+1+3 = 7 rows. Any exception ends the rebuild
     * without notifying the adapter, and the rows added so far stay in the list.
     */
    private void updateCitys() {
        try {
            cityList.clear();
            /**
             * 获取热门城市列表
             */
            ArrayList<MKOLSearchRecord> hotCities = mOffline.getHotCityList();
            if (hotCities != null) {
                // A synthetic record whose cityID of -6688 is what getView checks to draw the row
                // as a group title showing only cityName.
                MKOLSearchRecord record = new MKOLSearchRecord();
                record.cityName = getString(R.string.mine_setting_offmaps_hots_city);
                record.cityID = -6688;
                cityList.add(new CityInfo(record));

                for (MKOLSearchRecord mkl : hotCities) {
                    // Each city row takes its status and percentage from downloadedList. A missing
                    // entry means not downloaded, at 0%.
                    cityList.add( new CityInfo(mkl).applyUpdate( getUpdateMkByCityId(mkl.cityID)));
                }
            }

            /**
             * 获取所有支持离线地图的城市
             */
            ArrayList<MKOLSearchRecord> allCities = mOffline.getOfflineCityList();
            if (allCities != null) {
                MKOLSearchRecord record = new MKOLSearchRecord();
                record.cityName = getString(R.string.mine_setting_offmaps_all_city);
                record.cityID = -6688;
                cityList.add(new CityInfo(record));

                for (MKOLSearchRecord mkl : allCities) {
                    cityList.add( new CityInfo(mkl).applyUpdate( getUpdateMkByCityId(mkl.cityID)));
                }
            }
            cityAdapter.notifyDataSetChanged();
        } catch (Exception exception) {
        }
    }

    /**
     * Refreshes status and ratio of the rows already in cityList, in place, from the cached
     * downloadedList. The row set is not rebuilt, so search results stay search results.
     */
    private  void updateCurCitys() {
        cityAdapter.notifyDataSetInvalidated();
        for (CityInfo city : cityList) {
            city.applyUpdate(getUpdateMkByCityId(city.record.cityID));
        }
        cityAdapter.notifyDataSetChanged();//刷新
    }

    /**
     * Linear scan that returns the first element with a matching id. Null means the SDK had no
     * entry at the last updateList call, which applyUpdate turns into status 0 and ratio 0.
     */
    private MKOLUpdateElement getUpdateMkByCityId(int cityID) {
        for (MKOLUpdateElement mk : downloadedList) {
            if (mk.cityID == cityID) {
                return mk;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // The SDK object is destroyed before the superclass teardown.
        mOffline.destroy();
        super.onDestroy();
        if (searchEdit != null && searchEditTW != null) {
            searchEdit.removeTextChangedListener(searchEditTW);
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // 返回
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called with the tapped view, as a click handler. Results replace cityList rather than
     * searchList, so the all-cities list shows them without group headers. A null result leaves
     * the list empty. Clearing the text later makes TextWatchLsn restore the grouped list.
     */
    public void onSearch(View view) {
        //隐藏输入键盘
        hideInputKeyBoard();
        String city = searchEdit.getText().toString();
        // 通过名称搜索城市，cityname为要搜索的城市名称，返回值为满足搜索条件的城市列表信息
        ArrayList<MKOLSearchRecord> searchList = mOffline.searchCity(city);
        cityAdapter.notifyDataSetInvalidated();
        cityList.clear();
        if (searchList != null) {
            for (MKOLSearchRecord mkl : searchList) {
                cityList.add(new CityInfo(mkl).applyUpdate(getUpdateMkByCityId(mkl.cityID)));
            }
        }
        cityAdapter.notifyDataSetChanged();//刷新
    }

    /**
     * Refreshes downloadedList right after starting, so a newly started city appears in the
     * downloaded tab. City rows pick up the new status when the click handler calls
     * updateCurCitys.
     */
    public void startDownload(int cityId) {
        // start()为开始下载
        mOffline.start(cityId);
        downloadedAdapter.updateList();
        hideInputKeyBoard();
    }

    public void stopDownload( int cityId) {
        // pause()为暂停下载
        if ( cityId != -1) mOffline.pause( cityId);
        downloadedAdapter.updateList();
    }

    /**
     * Below 1 MiB the size shows as whole KB, truncated by integer division, so 1536 becomes "1K"
     * and 1048575 becomes "1023K". From 1 MiB up it shows MB with one decimal, so 2621440 becomes
     * "2.5M". String.format uses the default locale, so the decimal separator can differ.
     */
    public String formatDataSize(long size) {
        String ret = "";
        if (size < (1024 * 1024)) {
            ret = String.format("%dK", size / 1024);
        } else {
            ret = String.format("%.1fM", size / (1024 * 1024.0));
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Row views are recycled. holders keeps every holder ever inflated, so progress callbacks can
     * redraw the rows without a full notify.
     */
    private class CityAdapter extends BaseAdapter {

        ArrayList<CityInfo> cities;
        /**
         * Grows with the number of row views inflated, not with the list size.
         * updateDownloadProgress walks every entry.
         */
        HashSet<CityHolder> holders = new HashSet<>();
        boolean showRatio;

        /**
         * The button's tag is the holder set in getView for content rows. A city at status 1 is
         * paused, marked 0 and redrawn at once. Any other status starts a download. Both paths
         * refresh downloadedList, and updateCurCitys then re-applies statuses to every row from
         * it.
         */
        android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.down_btn) {//开始
                    CityHolder holder = (CityHolder) v.getTag();
                    CityInfo city = holder.city;

                    if (city.status != 1) {
                        startDownload( city.record.cityID);
                    } else {
                        stopDownload( city.record.cityID);

                        CityHolder mHolder = holder;
                        mHolder.city.status = 0;
                        initItemView( holder);
                    }
                    int type = holder.city.record.cityType;
                    updateCurCitys();
                }
            }
        };

        /**
         * With showRatio, the percentage is visible only while downloading below 100. A ratio of
         * 100 shows the finished icon whatever the status: status 0 with ratio 100 fails the first
         * two tests and takes the third. Without showRatio, status 0 always shows the download
         * icon, and status 3 also shows the finished icon. When no branch matches, the recycled
         * image is left as it was.
         */
        private void initItemView(CityHolder holder) {
            CityInfo cityInfo = holder.city;
            holder.ratioText.setVisibility(View.INVISIBLE);
            if (showRatio) {
                VLog.v(TAG, "initItemView cityInfo = " + cityInfo.toString());
                holder.ratioText.setText( cityInfo.ratio + "%");
                //下载状态
                if (cityInfo.status == 0 && cityInfo.ratio != 100) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down);
                } else if (cityInfo.status == 1 && cityInfo.ratio != 100) { //正在下载
                    holder.downImg.setImageResource(R.drawable.map_offline_down_stop);
                    holder.ratioText.setVisibility(View.VISIBLE);
                } else if (cityInfo.status == 2 || cityInfo.ratio == 100) { //2 - 完成
                    holder.downImg.setImageResource(R.drawable.map_offline_down_finish);
                }
            } else {
                if (cityInfo.status == 0) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down);
                } else if (cityInfo.status == 1 && cityInfo.ratio != 100) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down_stop);
                } else if (cityInfo.status == 2 || cityInfo.ratio == 100 || cityInfo.status == 3) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down_finish);
                }
            }
        }
        @Override
        public int getCount() {
            return cities.size();
        }
        @Override
        public Object getItem( int position) {
            return cities.get( position);
        }
        @Override
        public long getItemId( int position) {
            return position;
        }
        @Override
        public View getView( int position, View v, ViewGroup arg2) {
            CityInfo city = (CityInfo) getItem( position);
            CityHolder holder =null;
            if ( v == null) {
                holder =new CityHolder();
                v =View.inflate( MapOfflineActivity.this.getContext(),R.layout.offline_listitem_city_list, null);
                v.setTag( holder);
                holders.add(holder);
                holder.typeLay =v.findViewById(R.id.type_text);
                holder.contentLay =v.findViewById(R.id.content_layout);
                holder.nameText =v.findViewById(R.id.name_text);
                holder.sizeText =v.findViewById(R.id.size_text);
                holder.ratioText =v.findViewById(R.id.ratio_text);
                holder.downImg =v.findViewById(R.id.down_btn);
                holder.downImg.setOnClickListener(clickListener);
            } else {
                holder =(CityHolder) v.getTag();
            }
            holder.city =city;
            // Header rows show only the title. Their button tag is not set, and neither is the
            // status icon.
            if (city.record.cityID == -6688) {//分组标题
                holder.typeLay.setVisibility(View.VISIBLE);
                holder.contentLay.setVisibility(View.GONE);
                holder.typeLay.setText(city.record.cityName);
            } else {
                holder.typeLay.setVisibility(View.GONE);
                holder.contentLay.setVisibility(View.VISIBLE);
                holder.downImg.setTag(holder);
                holder.nameText.setText(city.record.cityName);
                VLog.v("MapOfflineMrgActivity", "city.mk.cityName = " + city.record.cityName + ", city.mk.size = "
						+ city.record.size + ", city.mk.dataSize = " + city.record.dataSize);
                // Shows the record's dataSize, formatted by formatDataSize.
                holder.sizeText.setText(formatDataSize(city.record.dataSize));
                initItemView(holder);
            }
            return v;
        }

        private CityAdapter(ArrayList<CityInfo> citys) {
            this.cities =citys;
        }

        private CityAdapter(ArrayList<CityInfo> citys, boolean showRatio) {
            this.cities = citys;
            this.showRatio = showRatio;
        }

        private CityAdapter(ArrayList<CityInfo> citys, boolean showRatio, AbsListView listView) {
            this.cities = citys;
            this.showRatio = showRatio;
        }
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        /**
         * Matches the bound holders by city id, copies the update into the row's CityInfo and
         * redraws the row. Because the CityInfo object is changed in place, later getView calls
         * show the same status.
         */
        public void updateDownloadProgress(MKOLUpdateElement update) {
            for (CityHolder holder : holders) {
                if (update.cityID == holder.city.record.cityID) {
                    VLog.v("MapOfflineMrgActivity", "updateDownloadProgress update = " + update.status);
                    holder.city.applyUpdate(update);
                    initItemView(holder);
                }
            }
        }

        class CityHolder{
            public CityInfo city;

            // 分组标题显示
            public TextView typeLay;

            // 城市信息显示布局
            public View contentLay;
            public TextView nameText;
            public TextView sizeText;
            public TextView ratioText;
            public ImageView downImg;
        }

    }

    /**
     * Reads the activity's downloadedList directly, so updateList is the only way its rows change.
     */
    class DownloadedAdapter extends BaseAdapter {

        HashSet<DownHolder> holders = new HashSet<>();

        /**
         * For update_btn and delete_btn, the tag is the SDK element bound to the row in getView.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.update_btn) {//更新后继续下载
                    MKOLUpdateElement mk = (MKOLUpdateElement) view.getTag();
                    // An element at status 4 or at ratio 100 has its data removed before start is
                    // called again. Otherwise start resumes it. The list is re-read either way.
                    if (mk.status == 4 ||mk.ratio ==100) {
                        mOffline.remove(mk.cityID);
                    }
                    mOffline.start(mk.cityID);
                    DownloadedAdapter.this.updateList();
                } else if (id == R.id.delete_btn) {//删除已下载文件
                    // The element is removed only when the confirm button is pressed, then the
                    // list is re-read and the dialog closed.
                    MKOLUpdateElement element = (MKOLUpdateElement) view.getTag();
                    InfoSimpleDlg dlg = DialogUitls.createConfirmDlg( MapOfflineActivity.this.getContext(),
                            MapOfflineActivity.this.getString(R.string.album_con_confirm_delete_file));
                    dlg.isBackCancel =true;
                    dlg.setConfirmListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOffline.remove(element.cityID);
                            DownloadedAdapter.this.updateList();
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                }
            }
        };

        @Override
        public int getCount() {
            return downloadedList.size();
        }
        @Override
        public Object getItem(int position) {
            return downloadedList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MKOLUpdateElement mk = (MKOLUpdateElement) getItem(position);
            DownHolder holder = null;
            if (convertView == null) {
                holder = new DownHolder();
                convertView = View.inflate( MapOfflineActivity.this.getContext(),R.layout.offline_listitem_local_list, null);
                convertView.setTag(holder);
                holders.add(holder);

                holder.nameText =convertView.findViewById( R.id.name_text);
                holder.sizeText =convertView.findViewById( R.id.size_text);
                holder.ratioText =convertView.findViewById( R.id.ratio_text);
                holder.updateBtn =convertView.findViewById( R.id.update_btn);
                holder.deleteBtn =convertView.findViewById( R.id.delete_btn);

                holder.updateBtn.setOnClickListener(clickListener);
                holder.deleteBtn.setOnClickListener(clickListener);
            } else {
                holder = (DownHolder) convertView.getTag();
            }
            holder.updateBtn.setTag(mk);
            holder.deleteBtn.setTag(mk);
            holder.mk = mk;

            initItemView(holder, mk);

            return convertView;
        }
        /**
         * Toggles the empty view before each notify. Because updateList ends here, the empty view
         * always matches downloadedList after a refresh.
         */
        @Override
        public void notifyDataSetChanged() {
            downloadEmptpView.setVisibility(downloadedList.isEmpty() ? View.VISIBLE : View.GONE);
            super.notifyDataSetChanged();
        }
        /**
         * Redraws matching rows with the new element. holder.mk and the button tags keep the
         * element bound in getView until the row is bound again.
         */
        public void updateDownloadProgress(MKOLUpdateElement update) {
            for (DownHolder holder : holders) {
                if (holder.mk.cityID == update.cityID) {
                    initItemView(holder, update);
                }
            }
        }
        /**
         * Size comes from serversize. The update button is disabled only when the element has no
         * update flag and its status is 4 or 1. For example, status 1 with no update gives a
         * disabled button, and status 3 gives an enabled one.
         */
        private void initItemView(DownHolder holder, MKOLUpdateElement mk) {
            holder.nameText.setText( mk.cityName);
            holder.sizeText.setText( formatDataSize( mk.serversize));
            holder.ratioText.setText( mk.ratio + "%");
            if (!mk.update &&(mk.status == 4 ||mk.status == 1)) {
                // 无可用更新时禁用更新按钮
                holder.updateBtn.setEnabled(false);
                holder.updateBtn.setImageResource( R.drawable.comm_update_btn_disenable);
            } else {
                holder.updateBtn.setEnabled(true);
                holder.updateBtn.setImageResource(R.drawable.comm_sel_update_btn);
            }
        }
        /**
         * A null result from the SDK leaves downloadedList empty, which shows the empty view.
         */
        public void updateList() {
            notifyDataSetInvalidated();
            ArrayList<MKOLUpdateElement> lm = mOffline.getAllUpdateInfo();
            downloadedList.clear();
            if (lm != null) downloadedList.addAll(lm);
            notifyDataSetChanged();
        }

        class DownHolder{
            public TextView nameText;
            public TextView sizeText;
            public TextView ratioText;
            public ImageView updateBtn;
            public ImageView deleteBtn;
            public MKOLUpdateElement mk;
        }
    }


    /**
     * Pairs an SDK search record with a simplified status derived from the SDK's update element.
     */
    static class CityInfo {
        MKOLSearchRecord record;
        /**
         * 0 - 未下载;
         * 1 - 下载中;
         * 2 - 已完成;
         */
        int status;
        int ratio;

        CityInfo(MKOLSearchRecord mk) {
            record = mk;
        }
        /**
         * SDK status 1 or 2 becomes 1, SDK status 4 becomes 2, and anything else or no element
         * becomes 0. The ratio is copied as is. For example, SDK status 2 at 40% gives status 1
         * and ratio 40. Returns this so it can be chained after the constructor.
         */
        CityInfo applyUpdate(MKOLUpdateElement update) {
            if (update == null) {
                ratio = 0;
                status =0;
            } else {
                ratio = update.ratio;
                if (update.status == 1 || update.status == 2) {
                    status = 1;
                } else if (update.status == 4) {
                    status = 2;
                } else {
                    status = 0;
                }
            }
            return this;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof MKOLSearchRecord && record.cityID == ((MKOLSearchRecord) o).cityID;
        }

        @Override
        public String toString() {
            return "CityInfo [mk=" + record + ", status=" + status + ", ratio=" + ratio + "]";
        }

    }

    /**
     * Only onTextChanged does anything: each time the text becomes empty, including right after a
     * search is cleared, the full grouped city list is rebuilt from the SDK.
     */
    private class TextWatchLsn implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                MapOfflineActivity.this.updateCitys();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
