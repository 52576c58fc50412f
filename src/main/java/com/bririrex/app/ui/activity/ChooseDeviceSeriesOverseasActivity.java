/*
 * Lists three device series in a RecyclerView, each built from an entry of the device_series_new
 * string array with a drawable and a type code of 16, 17 or 18. Tapping a row starts
 * CameraGuideActivity with that code in the "guide_device_series" extra. The activity registers
 * with devMgr for message 143411, closes itself when it arrives and unregisters in onDestroy.
 * onCreate sets the layout manager in initView before initData attaches the adapter.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;

import java.util.ArrayList;

public class ChooseDeviceSeriesOverseasActivity extends AbsActionbarActivity{
    private ArrayList<Series> seriesList = new ArrayList<Series>();
    private RecyclerView seriesRecylerView;
    private DeviceSeriesAdapter adapter;
    private String[] series;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device_series_old);
        getSupportActionBar().setTitle(getString(R.string.choose_device_series));
        initView();
        initData();
        onInit();
    }
    
    private void initData() {
        initSeries();
        adapter = new DeviceSeriesAdapter(this,seriesList);
        seriesRecylerView.setAdapter(adapter);
    }
    
    /*
     * 初始化数据
     */
    private void initSeries() {
        // Indexes 0 to 2 are read directly, so the string array must hold at least three entries
        // or this throws ArrayIndexOutOfBoundsException.
        series = getResources().getStringArray(R.array.device_series_new);
        seriesList.add(new Series(series[0], R.drawable.ic_camera_device_series,16));
        seriesList.add(new Series(series[1], R.drawable.ic_screen_device_series,17));
        seriesList.add(new Series(series[2], R.drawable.ic_rear_device_series,18));
    }
    
    /*
     * 初始化View
     */
    private void initView() {
        //初始化recylerview
        seriesRecylerView  = (RecyclerView) findViewById(R.id.recylerview_device_series);
        //设置线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        seriesRecylerView.setLayoutManager(linearLayoutManager);
    }
    
    /*
     * 初始化事件
     */
    private void onInit() {
        // This registration is what routes message 143411 to msgArrival. It is undone in
        // onDestroy.
        AppLib.getInstance().devMgr.register(143411, this);
        
    }
    
    @Override
    public boolean msgArrival(int what, Object msg) {
        // Message 143411 closes this screen. Every message, this one included, then goes to the
        // superclass.
        if (what == 143411) {
            finish();
        }
        return super.msgArrival(what, msg);
    }
    
    /**
     * Holds the same list object the activity fills, so its count matches the outer seriesList
     * that the view holders compare against.
     */
    public class DeviceSeriesAdapter extends  RecyclerView.Adapter<DeviceSeriesViewHoder>{
        
        private ArrayList<Series> seriesList;
        private Context context;
        
        public DeviceSeriesAdapter(Context context,ArrayList<Series> seriesList){
            this.context = context;
            this.seriesList = seriesList;
        }
        
        @Override
        public int getItemCount() {
            return seriesList.size();
        }
        
        /**
         * Each position gets its own view type, so onCreateViewHolder receives the position as
         * viewType, and a view holder is reused only for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        
        @Override
        public void onBindViewHolder(DeviceSeriesViewHoder holder, int position) {
            holder.setData(seriesList.get(position));
        }
        
        @NonNull
        @Override
        public DeviceSeriesViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
            VLog.v("TAG","position"+viewType);
            View view = View.inflate(context, R.layout.item_layout_device_series_old,null);
            DeviceSeriesViewHoder viewHolder = new DeviceSeriesViewHoder(view,viewType);
            return viewHolder;
        }
    }
    
    public class DeviceSeriesViewHoder extends RecyclerView.ViewHolder implements View.OnClickListener{
        
        private Series series;
        private TextView seriesName;
        private ImageView seriesImg;
        private RelativeLayout mainLayout;
        /**
         * position is the view type, which equals the adapter position. The last row gets 28dp top
         * and bottom margins and 14dp side margins, converted to pixels; with three series that is
         * position 2. The cast assumes the row's main layout sits inside a LinearLayout.
         */
        public DeviceSeriesViewHoder(View itemView,int position) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.series_main_layout);
            seriesName = (TextView) itemView.findViewById(R.id.tv_device_series_name);
            seriesImg = (ImageView) itemView.findViewById(R.id.iv_device_series);
            mainLayout.setOnClickListener(this);
            if (position == seriesList.size()-1) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
                layoutParams.bottomMargin = DisplayUtils.dip2px(getContext(), 28f);
                layoutParams.topMargin = DisplayUtils.dip2px(getContext(), 28f);
                layoutParams.leftMargin = DisplayUtils.dip2px(getContext(), 14f);
                layoutParams.rightMargin = DisplayUtils.dip2px(getContext(), 14f);
                mainLayout.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onClick(View v) {
            // series is the one last given to setData, which onBindViewHolder calls before the row
            // is shown.
            Intent intent = new Intent(ChooseDeviceSeriesOverseasActivity.this, CameraGuideActivity.class);
            intent.putExtra("guide_device_series", series.seriesType);
            startActivity(intent);
        }
        
        public void setData(Series series) {
            this.series = series;
            seriesName.setText(series.seriesName);
            seriesImg.setImageResource(series.seriesImg);
        }
        
    }
    
    /**
     * Holds a display name, a drawable resource id and the type code sent to the guide.
     */
    private class Series{
        public String seriesName;
        public int seriesImg;
        public int seriesType;
        
        public Series(String seriesName,int seriesImg,int seriesType){
            this.seriesName = seriesName;
            this.seriesImg = seriesImg;
            this.seriesType = seriesType;
        }
    }
    
    @Override
    protected void onDestroy() {
        AppLib.getInstance().devMgr.unRegister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
