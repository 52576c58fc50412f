/*
 * Lists the pairing options a device supports and sends a tap either to another settings fragment
 * or to a web page. buildDevicePairsData turns the device's carBindType bits, or else its iovBind
 * flag, into DevicePair rows. DevicePairAdapter draws each row's icon, title, bound status and a
 * Wi-Fi P2P switch. The click handler in onCreateView maps the row's pairType to the next step.
 * setParameters must run before onCreateView, because buildDevicePairsData dereferences mDevice
 * without a null check.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.activity.DeviceSettingNewActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class DevicePairListFragment extends AbsFragment {
    public static final String TAG = "DevicePairListFragment";
    private Device mDevice;

    @Override
    public String getTitle() {
        return getStrings(R.string.intelligent_device_pair);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_pair_list, container, false);
        // Built once; the click lambda captures this same list, so click positions index the rows
        // the adapter shows.
        List<DevicePair> devicePairs = buildDevicePairsData();
        RecyclerView mRecyclerView = view.findViewById(R.id.rv_device_pair);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DevicePairAdapter adapter = new DevicePairAdapter(getContext(), devicePairs);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((holder, position) -> {
            if (mDevice == null) {
                return;
            }
            DevicePair info = devicePairs.get(position);
            AbsFragment fragment = null;
                    // The two bind types open RelievePairingFragment when already bound, or
                    // otherwise their own bind fragment. The two AR types open a web page directly
                    // and return.
                    switch (info.pairType) {
                case PairType.BANMA_CAR_PAIR:
                    if (mDevice.params.pairInfo.isBanMaBind()) {
                        fragment = new RelievePairingFragment();
                    } else {
                        fragment = new SettingDeviceBindIOVFragment();
                    }
                    break;
                case PairType.AMAP_BOX_PAIR:
                    if (mDevice.params.pairInfo.isAMapBind()) {
                        fragment = new RelievePairingFragment();
                    } else {
                        fragment = new SettingDeviceBindAMapFragment();
                    }
                    break;
                case PairType.AMAP_GAODE_AR: {
                    String phoneUrl = getStrings(R.string.app_gaode_ar_connect_url);
                    // CLEAR_TOP and the islocal extra mirror what routeToWebActivity sets; this
                    // path uses the activity field instead of getContext.
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("web_url", phoneUrl);
                    intent.putExtra("title", getString(R.string.map_gaode_phone));
                    intent.putExtra("islocal", true);
                    startActivity(intent);
                    return;
                }
                case PairType.AMAP_GAODE_CAR_AR: {
                    String carUrl = getStrings(R.string.app_gaode_ar_disconnect_url);
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("web_url", carUrl);
                    intent.putExtra("title", getString(R.string.map_gaode_car));
                    intent.putExtra("islocal", true);
                    startActivity(intent);
                    return;
                }
                case PairType.HUAWEI_HICAR:
                    // No fragment is chosen here, so after the break only the web page opens;
                    // routeToWebActivity does nothing if getContext returns null.
                    String baseUrl = getStrings(R.string.app_hicar_help_url);
                    routeToWebActivity(getContext(), baseUrl, getString(R.string.hicar_machine), true);
                    break;
                default:
                    break;
            }
            if (fragment != null) {
                // The chosen fragment is shown only when the host is DeviceSettingNewActivity; any
                // other host drops it silently.
                if (activity instanceof DeviceSettingNewActivity) {
                    fragment.setParameters(mDevice);
                    ((DeviceSettingNewActivity) activity).switchFragmentInFragment(fragment);
                }
            }
        });
        return view;

    }

    @Override
    public void setParameters(Object parameter) {
        // An unconditional cast: a non-Device parameter throws ClassCastException, while null is
        // accepted.
        mDevice = (Device) parameter;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    public void updateTitle() {
        actionBar.setTitle(R.string.intelligent_device_pair);
    }

    private List<DevicePair> buildDevicePairsData() {
        // Entries are indexed by bit position for bits 0 and 1, so the array needs at least two
        // names.
        String[] names = getRes().getStringArray(R.array.device_pair_names);
        List<DevicePair> devicePairs = new ArrayList<>();
        if (mDevice.params.carBindType != -1) {
            int carBindType = mDevice.params.carBindType;
            // Decodes the low five bits of carBindType, least significant first, into debits. For
            // example, 19 (binary 10011) gives bits 0, 1 and 4, which yields three rows. Bits 2
            // and 3 are decoded but add no row, and higher bits are ignored.
            int[] debits = new int[5];
            for (int i = 0; i < debits.length; i++) {
                debits[i] = carBindType % 2;
                // For non-negative values this equals integer halving; for example, 19 becomes (19
                // - 1) / 2 = 9.
                carBindType = (carBindType - carBindType % 2) / 2;
                if (debits[i] != 1) {
                    continue;//不进行做任何处理
                }
                switch (i) {
                    case 0: {
                        devicePairs.add(new DevicePair(R.drawable.ic_device_pair_banma, names[i], mDevice.params.pairInfo.isBanMaBind(),
                                PairType.BANMA_CAR_PAIR));
                    }
                    break;
                    case 1: {
                        devicePairs.add(new DevicePair(R.drawable.ic_device_pair_amap, names[i], mDevice.params.pairInfo.isAMapBind(),
                                PairType.AMAP_BOX_PAIR));
                    }
                    break;
                    // Bit 4 uses its own string rather than names[4], and its bound status is
                    // always false.
                    case 4: {
                        devicePairs.add(new DevicePair(R.drawable.ic_device_pair_hicar, getRes().getString(R.string.hicar_machine),
                                false, PairType.HUAWEI_HICAR));
                    }
                    break;
                    default:
                        break;
                }

            }
        } else if (mDevice.params.iovBind != -1) {
            // Fallback when carBindType is -1 but iovBind is set: the first two rows are always
            // added. With both at -1 the list stays empty.
            devicePairs.add(new DevicePair(R.drawable.ic_device_pair_banma, names[0], mDevice.params.pairInfo.isBanMaBind(),
                    PairType.BANMA_CAR_PAIR));
            devicePairs.add(new DevicePair(R.drawable.ic_device_pair_amap, names[1], mDevice.params.pairInfo.isAMapBind(),
                    PairType.AMAP_BOX_PAIR));
        }

        return devicePairs;
    }

    private void routeToWebActivity(Context cx, String url, String title, boolean islocal) {
        // With a null context, nothing is started.
        if (cx == null) return;
        Intent i = new Intent(cx, WebActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("web_url", url);
        i.putExtra("title", title);
        i.putExtra("islocal", islocal);
        cx.startActivity(i);
    }

    private class DevicePairAdapter extends BaseRecyclerAdapter<DevicePair> {
        DevicePairAdapter(Context ctx, List<DevicePair> list) {
            super(ctx, R.layout.device_pair_list_item, list);
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, int position, DevicePair devicePair) {
            holder.setImageResource(R.id.iv_device_image, devicePair.iconResId);
            holder.setText(R.id.tv_device_name, devicePair.title);
            // Status text depends on pairType but is shown only for rows marked bound.
            holder.setText(R.id.tv_device_pair_status, mContext.getString(devicePair.pairType == PairType.AMAP_GAODE_AR ?
                    R.string.device_connected : R.string.device_bind_pair));
            holder.setVisibility(R.id.tv_device_pair_status, devicePair.bound ? View.VISIBLE : View.GONE);
            // The matching-mode block, which holds the switch, is visible only on the two AR rows.
            holder.setVisibility(R.id.cl_intelligent_matching_mode,
                    devicePair.pairType == PairType.AMAP_GAODE_AR || devicePair.pairType == PairType.AMAP_GAODE_CAR_AR ? View.VISIBLE : View.GONE);
            // Text, background and colour all come from the single device flag isWifiP2PSwitch, so
            // every row shows the same switch state.
            holder.setText(R.id.tv_wifi_p2pswitch,
                    mContext.getString(mDevice.params.isWifiP2PSwitch ? R.string.map_gaode_toggle_on : R.string.map_gaode_toggle_off));
            holder.setBackgroundResource(R.id.tv_wifi_p2pswitch,
                    mDevice.params.isWifiP2PSwitch ? 0 : R.drawable.bg_gaode_toggle_off);
            ((TextView) holder.getView(R.id.tv_wifi_p2pswitch)).setTextColor(mContext.getResources().getColor(
                    mDevice.params.isWifiP2PSwitch ? R.color.color_1BC550 : R.color.color_ffffff));
            holder.getView(R.id.tv_wifi_p2pswitch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an off-to-on change is sent; tapping while it is already on does
                    // nothing.
                    if (!mDevice.params.isWifiP2PSwitch) {
                        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                            @Override
                            protected Integer doInBackground(Object[] objects) {
                                GeneralParam params = new GeneralParam.Builder().param("wifi_p2pswitch",
                                        "on").build();
                                return AppLib.getInstance().devMgr.generalSaveParams(mDevice, params).faultNo;
                            }

                            @Override
                            protected void onPostExecute(Integer faultNo) {
                                super.onPostExecute(faultNo);
                                // The local flag is set to true only when the device returned
                                // faultNo 0, and then all rows are redrawn.
                                if (faultNo != null && faultNo == 0) {
                                    mDevice.params.isWifiP2PSwitch = true;
                                    DevicePairAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The bound value is captured when the list is built and is not refreshed afterwards.
     */
    private static class DevicePair {
        int iconResId;
        String title;
        boolean bound;
        @PairType
        int pairType;

        DevicePair(int iconResId, String title, boolean bound, @PairType int pairType) {
            this.iconResId = iconResId;
            this.title = title;
            this.bound = bound;
            this.pairType = pairType;
        }
    }

    /**
     * IntDef limits annotated ints to these constants for lint; with SOURCE retention nothing is
     * kept at runtime.
     */
    @IntDef({PairType.BANMA_CAR_PAIR, PairType.AMAP_BOX_PAIR, PairType.AMAP_GAODE_AR,
            PairType.HUAWEI_HICAR, PairType.AMAP_GAODE_CAR_AR})
    @Retention(RetentionPolicy.SOURCE)
    @interface PairType {
        // Each value is a distinct single bit (2, 4, 8, 32, 16). These values are used only as
        // switch labels and are unrelated to the carBindType bit positions.
        int BANMA_CAR_PAIR = 1 << 1;    // 斑马车机配对
        int AMAP_BOX_PAIR = 1 << 2;     // 高德APP盒子配对
        int AMAP_GAODE_AR = 1 << 3;     // 高德AR导航
        int HUAWEI_HICAR = 1 << 5;      // 华为车机配对
        int AMAP_GAODE_CAR_AR = 1 << 4; // 高德车机AR导航
    }
}
