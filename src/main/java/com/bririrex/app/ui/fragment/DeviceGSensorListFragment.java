/*
 * Shows a two-row list of collision sensitivity settings, one for driving and one for parking,
 * each showing the device's current level as text. Tapping a row opens DeviceSettingParamFragment
 * for that setting inside DeviceSettingNewActivity. createGSensorList builds the rows from
 * mDevice.params, and getGSensorStr turns a raw level into a label from the device's level list.
 * setParameters must supply the device before onCreateView, because building the rows reads
 * mDevice; refreshView rebuilds the rows after values change.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.device.DeviceConfigFactory;
import com.bririrex.app.sdk.device.param.DeviceIntParam;
import com.bririrex.app.ui.activity.DeviceSettingNewActivity;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DeviceGSensorListFragment extends AbsFragment {

    public static final String TAG = "DeviceGSensorListFragment";

    private Device mDevice;
    private DeviceGSensorAdapter adapter;

    /**
     * Row types are fixed: 0 for driving at position 0 and 1 for parking at position 1. The click
     * handler switches on these types.
     */
    private List<GSensorStatusBean> createGSensorList() {
        List<GSensorStatusBean> list = new ArrayList<>();
        list.add(new GSensorStatusBean(0,R.drawable.icon_g_sensor_driving,getStrings(R.string.title_driving),getGSensorStr(mDevice.params.gSensor100Level)));
        list.add(new GSensorStatusBean(1,R.drawable.icon_g_sensor_parking,getStrings(R.string.title_parking),getGSensorStr(mDevice.params.gSensorParking100Level)));
        return list;
    }

    /**
     * Finds the first entry whose origin value equals the level and returns its description. With
     * no match it falls back to the number plus a percent sign; for example, level 50 with no
     * entry of value 50 gives "50%".
     */
    private String getGSensorStr(int gSensor100Level) {
        List<DeviceIntParam> list = DeviceConfigFactory.getConfig(mDevice).getNewGSensorLevelList(getContext(),false);
        int index = -1;
        for (int i=0; i<list.size(); i++){
            // The index == -1 test keeps the first match when several entries share a value.
            if(index == -1 && list.get(i).getOriginValue() == gSensor100Level) {
                index = i;
            }
        }
        if (index < 0){
            return gSensor100Level + "%";
        } else {
            return list.get(index).getDes();
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_g_sensor_list, container,false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // The click handler keeps this first list even after refreshView swaps in new data; that
        // still works because each rebuild has the same types at the same positions.
        List<GSensorStatusBean> list = createGSensorList();
        adapter = new DeviceGSensorAdapter(getContext(),list);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((holder,position) -> {
            if (mDevice == null)
                return;
            GSensorStatusBean statusBean = list.get(position);
            DeviceSettingParamFragment fragment = null;
            switch (statusBean.type) {
                case 0:
                    fragment = new DeviceSettingParamFragment();
                    // The second argument picks the setting to edit: 22 for the driving row and 23
                    // for the parking row.
                    fragment.setParameters(mDevice, 22);
                    break;
                case 1:
                    fragment = new DeviceSettingParamFragment();
                    fragment.setParameters(mDevice, 23);
                    break;
                default:
                    break;
            }
            // The new fragment is shown only when the host is DeviceSettingNewActivity; with any
            // other host the tap does nothing.
            if (fragment != null && activity instanceof DeviceSettingNewActivity){
                fragment.setParameters(mDevice);
                ((DeviceSettingNewActivity) activity).switchFragmentInFragment(fragment);
            }
        });
        return view;
    }

    @Override
    public void setParameters(Object param) {
        // Unchecked cast: a parameter that is not a Device throws ClassCastException.
        mDevice = (Device)param;
    }

    /**
     * Must run after onCreateView, since the adapter is created there; the title is refreshed as
     * well as the rows.
     */
    public void refreshView() {
        showTittle();
        adapter.setData(createGSensorList());
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.device_setting_collision_sensitivity_adjust);
    }

    private class DeviceGSensorAdapter extends BaseRecyclerAdapter<GSensorStatusBean> {

        DeviceGSensorAdapter(Context context,List<GSensorStatusBean> data) {
            super(context,R.layout.item_device_g_sensor_list,data);
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, int position, GSensorStatusBean item) {
            holder.setImageResource(R.id.iv_g_sensor_icon,item.iconRes);
            holder.setText(R.id.tv_g_sensor_title,item.title);
            holder.setText(R.id.tv_g_sensor_value,item.value);
        }
    }

    private static class GSensorStatusBean {
        int type;
        int iconRes;
        String title;
        String value;

        public GSensorStatusBean(int type,int iconRes,String title,String value) {
            this.type = type;
            this.iconRes = iconRes;
            this.title = title;
            this.value = value;
        }
    }
}
