/*
 * Shows a device's function grid together with cards for that device's first album image and
 * motion-track summary. onCreateView copies devUuid and bssid from the arguments, and
 * onViewCreated uses them to find the device and to key the image and track maps. It registers
 * LiveData observers on FunctionListViewModel (function list into the adapter) and DeviceViewModel
 * (album cover, track stats and track click target), then starts both queries. The queries start
 * only after the observers are registered, so the results arrive through them.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.kproduce.roundcorners.RoundImageView;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.adapter.FunctionListAdapter;
import com.bririrex.app.ui.device.viewmodel.FunctionListViewModel;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.router.CommonIntents;
import com.bririrex.app.ui.router.onroad.OnRoadIntents;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.viewmodel.device.DeviceViewModel;
import com.bririrex.app.ui.widget.listview.recyclerview.GridSpacingItemDecoration;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 功能列表
 */
public class FunctionListFragment extends AbsFragment {
    private static final String TAG = "FunctionListFragment";
    /**
     * Created in onViewCreated and filled only by the deviceFunctionBeans observer; the lambda
     * reads this field when it fires, not when it is registered.
     */
    private FunctionListAdapter adapter;
    /**
     * devUuid and bssid together identify the device in devMgr. devUuid alone is the key looked up
     * in imageMap and trackMap.
     */
    private String devUuid;
    private String bssid;

    /**
     * Built through newInstance, or by the system on restore with the saved arguments, so its
     * arguments carry devUuid and bssid taken from the connected device.
     */
    @SuppressLint("ValidFragment")
    public FunctionListFragment() {
    }

    /**
     * The ids come from device.getCurConnectDev(), not from the passed device's own fields, and
     * are stored in arguments so they survive recreation.
     */
    public static FunctionListFragment newInstance(Device device) {
        FunctionListFragment fragment = new FunctionListFragment();
        Bundle bundle = new Bundle();
        final Device curConnectDev = device.getCurConnectDev();
        bundle.putString("devUuid", curConnectDev.devUuid);
        bundle.putString("bssid", curConnectDev.bssid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Arguments are read here, before onViewCreated, which needs both ids for the device
            // lookup.
            devUuid = arguments.getString("devUuid");
            bssid = arguments.getString("bssid");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.part_function_list, container, false);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The device found here is the only element of the list passed to queryFirstAlbumAndTrack
        // at the end of this method.
        final Device devByUuidAndBssid = AppLib.getInstance().devMgr.getDevByUuidAndBssid(devUuid, bssid);
        final FunctionListViewModel viewModel = ViewModelUtils.getViewModel(this, FunctionListViewModel.class);
        viewModel.deviceFunctionBeans.observe(this, list -> {
            if (list != null)
                adapter.setData(list);
        });

        final DeviceViewModel deviceViewModel = ViewModelUtils.getViewModel(this, DeviceViewModel.class);
        RecyclerView rvFunctionList = view.findViewById(R.id.rv_function);
        adapter = new FunctionListAdapter(context);
        // The count check keeps spacing from being added twice if this RecyclerView already has a
        // decoration. The 3 matches the span count given to GridLayoutManager below.
        if (rvFunctionList.getItemDecorationCount() == 0) {
            rvFunctionList.addItemDecoration(new GridSpacingItemDecoration(3, 10, false));
        }
        rvFunctionList.setLayoutManager(new GridLayoutManager(context, 3));
        rvFunctionList.setAdapter(adapter);

        RoundImageView ivAlbum = view.findViewById(R.id.iv_album);
        RoundImageView ivTrack = view.findViewById(R.id.iv_track);
        TextView tvMileage = view.findViewById(R.id.tv_mileage);
        TextView tvTime = view.findViewById(R.id.tv_time);
        TextView tvAvgSpeed = view.findViewById(R.id.tv_avg_speed);
        TextView tvBootTone = view.findViewById(R.id.tv_boot_tone);
        TextView tvInterfaceDisplay = view.findViewById(R.id.tv_interface_display);
        TextView tvScreenSaver = view.findViewById(R.id.tv_screen_saver_setting);
        TextView tvMore = view.findViewById(R.id.tv_more);

        tvBootTone.setOnClickListener(v -> PiStoreIntents.routeToPiStoreList(context, "bootTone"));
        tvInterfaceDisplay.setOnClickListener(v -> PiStoreIntents.routeToInterfaceDisplay(context));
        tvScreenSaver.setOnClickListener(v -> PiStoreIntents.routeToPiStoreList(context, "screensaver"));
        // Publishes the int 1 under the "tab_pos" key, so any LiveEventBus observer of that key
        // receives it.
        tvMore.setOnClickListener(v -> LiveEventBusUtils.postInt("tab_pos", 1));

        ivAlbum.setOnClickListener(v -> CommonIntents.toAlbum(getActivity()));
        // Default target with a null track. It is replaced by a listener carrying the real Resfrag
        // once a track arrives, and removed when the map has no entry for this device.
        ivTrack.setOnClickListener(v -> OnRoadIntents.toTraceDetail(context, null));
        deviceViewModel.imageMap.observe(this, imageMap -> {
            if (imageMap != null) {
                // Map values are cast to String, so this observer expects the image URI stored
                // under devUuid.
                String uri = (String) imageMap.get(this.devUuid);
                if (uri != null) {
                    GlideUtils.loadImageWithDiskCacheAll(context, uri, R.drawable.ic_media_cover_default, ivAlbum);
                }
            }
        });
        deviceViewModel.trackMap.observe(this, trackMap -> {
            if (trackMap != null) {
                final Resfrag resfrag = (Resfrag) trackMap.get(this.devUuid);
                if (resfrag != null) {
                    MotionTrack track = resfrag.track;
                    if (track != null) {
                        tvMileage.setText(track.totalMileage + "KM");
                        // totalTime is divided by 3600.0 and rounded to two decimals. Example:
                        // 5400 gives 1.5, shown as "1.5H"; the exact text depends on
                        // NumUtil.roundDecimal.
                        tvTime.setText(NumUtil.roundDecimal(track.totalTime / 3600.0, 2) + "H");
                        tvAvgSpeed.setText(track.avgSpeed + "KM/H");
                        GlideUtils.loadImageWithDiskCacheAll(context,
                                RemoteUtils.getImgDownUrls(track.thumbUrl),
                                R.drawable.myjourney_icon_gps_thumb_default, ivTrack);
                        ivTrack.setOnClickListener(v -> OnRoadIntents.toTraceDetail(context, resfrag));
                    } else {
                        VLog.d(TAG,"轨迹为空");
                    }
                } else {
                    // With no entry for this device, the track image stops responding to clicks,
                    // including the default null-track listener.
                    ivTrack.setOnClickListener(null);
                }
            }
        });
        viewModel.queryData();
        // queryFirstAlbumAndTrack takes a list, so the single device is wrapped in one.
        List<Device> deviceList = new LinkedList<>();
        deviceList.add(devByUuidAndBssid);
        deviceViewModel.queryFirstAlbumAndTrack(deviceList);
    }

    @Override
    public String getTitle() {
        return null;
    }
}
