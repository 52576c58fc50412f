/*
 * Lists known camera devices with name, version, serial and last access time, and pins one device
 * in a header above the list. initData copies devMgr's devices, drops post-cam devices and any
 * without an ssid or version, and sorts the rest with doSortDevs so the newest access comes first.
 * The header shows the current connected device, or otherwise the first sorted device, replaced by
 * its parent when it has one. DeviceListAdapter renders deviceList directly. The activity
 * registers as a device state listener only when devMgr has devices, and disconnected() then
 * switches the header icon to offline.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraListActivity extends AbsActionbarActivity implements IDeviceStateListener {
    private static final String TAG = "CameraListActivity";

    private ListView devListView;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Backing list for DeviceListAdapter; it is filled once in initData and read by position in
     * getCount, getItem and getView.
     */
    private List<Device> deviceList = new ArrayList<Device>();

    private ImageView deviceOnlineIv;
    private TextView deviceNameTv, deviceVersionTv, snCodeTv;
    private TextView deviceRealNameTv, deviceRealVersionTv, deviceLogoTimeTv;
    private View deviceRealLayout;
    private View snCodeLayout;
    /**
     * Set only when initData reaches the header step; while it is null, disconnected() never
     * changes the icon.
     */
    private Device headerDev;


    @Override
    public void connected(Device dev) {


    }

    @Override
    public void disconnected(Device dev) {
        // The header icon switches to offline only for the device shown in the header, and only
        // if that device's flag is really cleared.
        if (dev != null && !dev.isConnected && dev.equals(headerDev)) {
            deviceOnlineIv.setImageResource(R.drawable.mine_camera_list_offlin_img);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.mine_camera_version_text);
        setContentView(R.layout.mine_camera_list_layout);

        devListView = (ListView) findViewById(R.id.camera_list);
        deviceOnlineIv = (ImageView) findViewById(R.id.camera_online_status_img);
        deviceNameTv = (TextView) findViewById(R.id.camera_name);
        deviceVersionTv = (TextView) findViewById(R.id.camera_version);
        snCodeLayout = findViewById(R.id.camera_sn_layout);
        snCodeTv = (TextView) findViewById(R.id.camera_sn_number);

        deviceRealLayout = findViewById(R.id.camera_real_name_layout);
        deviceRealNameTv = (TextView) findViewById(R.id.camera_real_name);
        deviceRealVersionTv = (TextView) findViewById(R.id.camera_real_version);
        deviceLogoTimeTv = (TextView) findViewById(R.id.camera_item_last_time);
        deviceListAdapter = new DeviceListAdapter();
        devListView.setAdapter(deviceListAdapter);

        initData();
    }

    private void initData() {
        if (AppLib.getInstance().devMgr.getDevs().isEmpty())
            return;

        AppLib.getInstance().devMgr.registerDeviceStateListener(this);

        // The current device is read before filtering, so the header can show a device that the
        // filter below drops from the list.
        Device currentCameraDev = AppLib.getInstance().devMgr.getCurConnectDev();

        VLog.v(TAG, "deviceList size =" + AppLib.getInstance().devMgr.getDevs().size());

        deviceList.addAll(AppLib.getInstance().devMgr.getDevs());

        //过滤掉无效的设备
        List<Device> needRemoveDevList = new ArrayList<Device>();
        for (final Device loop : deviceList) {
            // A device is dropped if it is a post-cam device or if its ssid or version is empty.
            // Matches are collected first and removed afterwards, so deviceList is not changed
            // while the for-each loop runs.
            if (loop.isPostCamDev() || StringUtils.isEmpty(loop.ssid) || StringUtils.isEmpty(loop.version)) {
                needRemoveDevList.add(loop);
            }
        }
        deviceList.removeAll(needRemoveDevList);

        // If every device was filtered out, the header keeps its layout defaults and headerDev
        // stays null.
        if (deviceList.size() == 0) {
            return;
        }

        doSortDevs(deviceList);

        Device lastDev = null;

        if (currentCameraDev != null) {
            lastDev = currentCameraDev;

            // Online needs both the device's isConnected flag and a camera Wi‑Fi link to it;
            // either one missing shows offline. When the fallback device is used, the icon is left
            // as the layout has it.
            if (!currentCameraDev.isConnected) {
                deviceOnlineIv.setImageResource(R.drawable.mine_camera_list_offlin_img);
            } else {
                boolean camerawifiConnected = AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(currentCameraDev);
                deviceOnlineIv.setImageResource(camerawifiConnected ? R.drawable.mine_camera_list_onlin_img : R.drawable.mine_camera_list_offlin_img);
            }
        } else {
            //防止离线设备
            lastDev = deviceList.get(0);
        }
        // The parent swap happens after the icon is chosen, so the icon reflects the current
        // device while the text shows its parent.
        Device parentlastDev = lastDev.getParentDev();
        if (parentlastDev != null) {
            lastDev = parentlastDev;
        }
        headerDev = lastDev;
        deviceNameTv.setText(lastDev.getName());
        deviceVersionTv.setText(lastDev.version);
        // The serial row is only ever made visible here; with an empty sn it keeps the layout's
        // default visibility.
        if (!StringUtils.isEmpty(lastDev.sn)) {
            snCodeLayout.setVisibility(View.VISIBLE);
            snCodeTv.setText(lastDev.getDecryptSN());

        }
        // A zero lastAccessDate is shown as the literal "0" rather than being passed to
        // TimeUtils.formatFull.
        if (lastDev.lastAccessDate == 0) {
            deviceLogoTimeTv.setText("0");
        } else {
            deviceLogoTimeTv.setText(TimeUtils.formatFull(lastDev.lastAccessDate, true));
        }
        // The slave row appears only for a hardware-associated device that actually has a slave.
        if (lastDev.isAssociateByHard() && lastDev.getSlaveDev() != null) {
            deviceRealLayout.setVisibility(View.VISIBLE);
            deviceRealNameTv.setText(Device.getName(lastDev.getSlaveDev()));
            deviceRealVersionTv.setText(lastDev.getSlaveDev().version);
        }

        // The list was filled above without any adapter call, so this notify is what makes the
        // rows appear.
        deviceListAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    class DeviceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id does not follow a device if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder = null;
            // Rows are recycled through the Holder tag. A reused row still carries the previous
            // device's values, which is why every optional field below is set in both its present
            // and absent branch.
            if (view == null) {
                holder = new Holder();
                view = View.inflate(CameraListActivity.this, R.layout.mine_camera_list_item_layout, null);
                holder.deviceNameTv = (TextView) view.findViewById(R.id.camera_name);
                holder.deviceVersionTv = (TextView) view.findViewById(R.id.camera_version);
                holder.deviceLogoTimeTv = (TextView) view.findViewById(R.id.camera_item_last_time);
                holder.snCodeLayout = view.findViewById(R.id.camera_sn_layout);
                holder.snCodeTv = (TextView) view.findViewById(R.id.camera_sn_number);
                holder.deviceRealLayout = view.findViewById(R.id.camera_real_name_layout);
                holder.deviceRealNameTv = (TextView) view.findViewById(R.id.camera_real_name);
                holder.deviceRealVersionTv = (TextView) view.findViewById(R.id.camera_real_version);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            Device dev = deviceList.get(position);

            holder.deviceNameTv.setText(dev.getName());
            holder.deviceVersionTv.setText(dev.version);
            if (!StringUtils.isEmpty(dev.sn)) {
                holder.snCodeLayout.setVisibility(View.VISIBLE);
                holder.snCodeTv.setText(dev.getDecryptSN());

            } else {
                // Hiding the row and clearing the text stops a recycled row from showing an
                // earlier device's serial.
                holder.snCodeLayout.setVisibility(View.GONE);
                holder.snCodeTv.setText("");

            }
            if (dev.lastAccessDate == 0) {
                holder.deviceLogoTimeTv.setText("0");
            } else {
                holder.deviceLogoTimeTv.setText(TimeUtils.formatFull(dev.lastAccessDate, true));
            }
            if (dev.isAssociateByHard() && dev.getSlaveDev() != null) {
                holder.deviceRealLayout.setVisibility(View.VISIBLE);
                holder.deviceRealNameTv.setText(Device.getName(dev.getSlaveDev()));
                holder.deviceRealVersionTv.setText(dev.getSlaveDev().version);
            } else {
                holder.deviceRealLayout.setVisibility(View.GONE);
            }
            return view;
        }

    }

    class Holder {
        public TextView deviceNameTv, deviceVersionTv, snCodeTv;
        public TextView deviceRealNameTv, deviceRealVersionTv, deviceLogoTimeTv;
        public View deviceRealLayout;
        public View snCodeLayout;
    }

    /**
     * Sorts the given list in place by lastAccessDate, newest first, and does nothing for a null
     * list. Example: dates 100, 300, 200 become 300, 200, 100. Equal dates, and pairs where either
     * element is null, compare as 0, and Collections.sort keeps such elements in their original
     * order.
     */
    public static void doSortDevs(List<Device> objs) {
        if (objs == null) {
            return;
        }
        Collections.sort(objs, new Comparator<Device>() {

            @Override
            public int compare(Device lhs, Device rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                }
                // Returning -1 when lhs is larger is what puts later access dates ahead of earlier
                // ones.
                if (lhs.lastAccessDate > rhs.lastAccessDate) {
                    return -1;
                }
                if (lhs.lastAccessDate < rhs.lastAccessDate) {
                    return 1;
                }
                return 0;
            }
        });
    }


}
