/*
 * Bluetooth pairing dialog that lists discovered devices and lets the user restart a scan and pick
 * a device to connect. Scanning and connecting are done by the OnBleSearchDlgClickListener: the
 * dialog asks it to refresh on show and when the refresh icon is tapped, and calls connect when a
 * row is tapped. The scanner feeds results back through setData. refresh and refreshComplete
 * toggle the spinning icon and the empty view, and connectPosition marks which row shows a
 * connecting animation until connectFinished clears it.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.github.symevik.data.BleDevice;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;

/**
 * @desc 蓝牙对码dialog
 **/
public class BleSearchDlg extends VDialog implements View.OnClickListener {
    private Context context;
    private View emptyView;
    private ListView bleListView;
    /**
     * Shared with the adapter, which adds to this same list, so refreshComplete sees the devices
     * found during the scan.
     */
    private ArrayList<BleDevice> bleList = new ArrayList<BleDevice>();
    private BleListAdapter bleAdapter;
    private int dlgWidth;

    private ImageView refreshIv;
    private LinearLayout cancelLayout;
    private Animation animation;

    private OnBleSearchDlgClickListener onBleSearchDlgClickListener;
    private TextView cancelTv;
    private ImageView titileIv;
    /**
     * Row index of the device being connected, or -1 when there is none. The adapter reads it to
     * decide which row animates.
     */
    private int connectPosition = -1;

    public BleSearchDlg(Context context) {
        super(context, "general_no_button_dlg");
        this.context = context;
        View view = View.inflate(context, R.layout.layout_ble_search, null);
        emptyView = view.findViewById(R.id.ll_empty);
        bleListView = (ListView) view.findViewById(R.id.ble_list);
        refreshIv = (ImageView)view.findViewById(R.id.iv_ble_search);
        cancelLayout = (LinearLayout)view.findViewById(R.id.ll_cancel);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is 80% of the shorter screen side; for example, a 1080x1920 screen gives 864
        // pixels in either orientation.
        dlgWidth = (int)(dm.widthPixels*0.8);//统一宽度
        int dlgHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if(dm.widthPixels > dm.heightPixels){
            dlgWidth = (int)(dm.heightPixels*0.8);//统一宽度
        }
        setContentView(view, new ViewGroup.LayoutParams(dlgWidth, dlgHeight));

        animation = AnimationUtils.loadAnimation(context, R.anim.anim_ble_refresh);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        // Must run after the views are looked up, since the adapter is attached to bleListView.
        initData();
        initListener();
    }

    private void initData() {
        bleAdapter = new BleListAdapter(context, bleList);
        bleListView.setAdapter(bleAdapter);
    }

    private void initListener(){
        cancelLayout.setOnClickListener(this);
        refreshIv.setOnClickListener(this);
        bleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BleDevice bleDevice = (BleDevice)parent.getAdapter().getItem(position);
                VLog.v("VDialog", "bleDevice:"+bleDevice.toString());
                // Requires a listener to have been set before the first tap. The position is
                // stored after connect is called, and the row only redraws with the connecting
                // animation on a later notifyDataSetChanged, such as the one in
                // startConnectDevice.
                onBleSearchDlgClickListener.connect(bleDevice);
                connectPosition = position;
            }
        });
    }

    public void connectFinished(){
        connectPosition = -1;
        bleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId){
            case R.id.ll_cancel:
                dismiss();
                break;

            case R.id.iv_ble_search:
                // Ignores taps while the scan animation is running. clearAnimation in
                // refreshComplete removes the animation, so taps work again afterwards.
                if(refreshIv.getAnimation()!=null&&refreshIv.getAnimation().hasStarted()){
                    break;
                }
                onBleSearchDlgClickListener.refresh();
                break;
        }
    }

    public void refresh(){
        // Swaps to the scanning icon and starts its animation. It also shows the list again in
        // case an earlier scan left the empty view up.
        refreshIv.setImageResource(R.drawable.ic_ble_scaning);
        refreshIv.startAnimation(animation);
        bleListView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /** 刷新完成，隐藏动画 */
    public void refreshComplete(){
        refreshIv.clearAnimation();
        refreshIv.setImageResource(R.drawable.ic_ble_search);
        // If no devices were found, the list is replaced by the empty view; otherwise the list
        // stays as it was.
        if(bleList.size()==0){
            bleListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setData(BleDevice bleData) {
        // A device whose MAC matches one already listed is dropped.
        bleAdapter.addDevice(bleData);
    }

    public class BleListAdapter extends BaseAdapter{
        ArrayList<BleDevice> devices;
        private Context context;
        Animation  connectAnimation;

        public BleListAdapter(Context context, ArrayList<BleDevice> devices) {
            this.context = context;
            this.devices = devices;
            // A single animation instance is shared by every row. Only one row animates at a time,
            // since connectPosition holds a single index.
            connectAnimation  = AnimationUtils.loadAnimation(context, R.anim.anim_ble_refresh);
        }

        public void addDevice(BleDevice bleData){
            boolean exist = false;
            // Linear scan by MAC, comparing with equals on the stored device's address.
            if(devices!=null&&devices.size()>0){
                for(int i=0;i<devices.size();i++){
                    if(devices.get(i).getMac().equals(bleData.getMac())){
                        exist = true;
                        break;
                    }
                }
            }

            if( exist ){
                return;
            }
            devices.add(bleData);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder{
            private TextView bleName;
            private ImageView connectIv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(convertView == null){
                convertView = View.inflate(context, R.layout.layout_item_ble, null);
                viewHolder = new ViewHolder();
                viewHolder.bleName = (TextView) convertView.findViewById(R.id.tv_ble_name);
                viewHolder.connectIv = (ImageView) convertView.findViewById(R.id.iv_ble_connect);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            BleDevice bleData = devices.get(position);
            viewHolder.bleName.setText(bleData.getName());
         
            // Recycled views may carry a running animation from another row, so rows that are not
            // connecting clear it explicitly.
            if(isConnecting(position)) {
                viewHolder.connectIv.setVisibility(View.VISIBLE);
                viewHolder.connectIv.startAnimation(connectAnimation);
            }else {
                viewHolder.connectIv.clearAnimation();
                viewHolder.connectIv.setVisibility(View.GONE);
            }
            return convertView;
        }

        public boolean isConnecting(int position) {
            if(connectPosition!=-1&&connectPosition == position){
                return true;
            }
            return false;
        }
    }

    public void setleSearchDlgClickListener(OnBleSearchDlgClickListener listener){
        onBleSearchDlgClickListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // The scan starts automatically on every show, but only if a listener is already attached.
        if(onBleSearchDlgClickListener!=null){
            onBleSearchDlgClickListener.refresh();
        }
    }

    public void startConnectDevice() {
        bleAdapter.notifyDataSetChanged();
    }

    public static interface OnBleSearchDlgClickListener{
        /** 刷新蓝牙设备 */
        public void refresh();

        /** 连接蓝牙设备 */
        public void connect(BleDevice bleData);

    }
}
