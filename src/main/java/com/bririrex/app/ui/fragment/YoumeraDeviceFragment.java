/*
 * Shows the device tab in one of two states, chosen by whether the device manager holds any
 * devices: a horizontal, page-snapping carousel of device cards with a row of small indicator bars
 * under it, or an empty-state panel with an animated camera and a button that starts adding a
 * device. Both panels come from ViewStubs that reloadDeviceList inflates the first time each is
 * needed and afterwards only switches between VISIBLE and GONE. The inherited deviceList is shared
 * by the fragment, the adapter and the indicator row, and firstVisibleItemPosition ties the
 * snapped card to the highlighted bar. Tapping a card connects and opens the player, opens an SD
 * card exception dialog that leads to storage settings, or opens a popup for deleting the device,
 * which runs reloadDeviceList again.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.DeviceSettingNewActivity;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.CameraAnimatorView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.SimplePopupDlg;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.io.File;

public class YoumeraDeviceFragment extends BaseDeviceFragment {

    private static final String TAG = "YoumeraDeviceFragment";
    private View rootView;
    private View ivMainLogo, tvMainTitle;
    private ViewStub vsWhiteoutDevice, vsHasDevice;
    private View inflateWhiteoutDevice, inflateHasDevice;
    private RecyclerView rvDeviceFragmentYoumera;
    private LinearLayout llDeviceFragmentYoumeraTab;
    private CameraAnimatorView cameraAnimatorView;
    /**
     * One indicator bar per device, indexed like deviceList; it stays null until initTabView sees
     * at least two devices, and it is reassigned only in that case.
     */
    private View[] tabView;
    /**
     * Index of the card that was first visible when scrolling last came to rest; initTabView
     * clamps it to the list, and deleting a device resets it to 0.
     */
    int firstVisibleItemPosition;
    DeviceListAdapter listAdapter;
    private LinearLayoutManager layoutManager;

    @Override
    public View getAdddevHintView() {
        // Looks up the hint in rootView, so createContentView must have run first; registering the
        // fragment as listener lets onClick hide the hint when tapped.
        View adddevHintView = rootView.findViewById(R.id.tv_adddev_hint);
        adddevHintView.setOnClickListener(this);
        return adddevHintView;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false and handed back to the base class; the two ViewStubs
        // are only located here and are inflated later by reloadDeviceList.
        rootView = inflater.inflate(R.layout.fragment_device_youmera, container, false);
        addDeviceButton = rootView.findViewById(R.id.iv_into_device_search);
        ivMainLogo = rootView.findViewById(R.id.iv_main_logo);
        tvMainTitle = rootView.findViewById(R.id.tv_main_title);
        vsWhiteoutDevice = rootView.findViewById(R.id.vs_whiteout_device);
        vsHasDevice = rootView.findViewById(R.id.vs_has_device);
        return rootView;
    }


    @Override
    protected void reloadDeviceList() {
        // The branch depends on the manager's complete device list, while the cards show the
        // filtered list from deviceService.
        if (AppLib.getInstance().devMgr.getDevs().size() > 0) {
            // The list is refilled in place rather than reassigned, keeping the same object that
            // was handed to the adapter's constructor.
            deviceList.clear();
            deviceList.addAll(deviceService.getFilterPostDeviceList());
            ivMainLogo.setVisibility(View.GONE);
            addDeviceButton.setVisibility(View.VISIBLE);
            tvMainTitle.setVisibility(View.VISIBLE);
            addDeviceButton.setOnClickListener(this);
            // A ViewStub can be inflated only once, so only the first reload with devices builds
            // the carousel; later reloads reuse inflateHasDevice and just notify the adapter.
            if (inflateHasDevice == null) {
                inflateHasDevice = vsHasDevice.inflate();
                rvDeviceFragmentYoumera = inflateHasDevice.findViewById(R.id.rv_device_fragment_youmera);
                llDeviceFragmentYoumeraTab = inflateHasDevice.findViewById(R.id.ll_device_fragment_youmera_tab);
                if (listAdapter == null) {
                    listAdapter = new DeviceListAdapter(hostActivity);
                    rvDeviceFragmentYoumera.setAdapter(listAdapter);
                    layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                    rvDeviceFragmentYoumera.setLayoutManager(layoutManager);
                    rvDeviceFragmentYoumera.setHasFixedSize(true);
                    // The snap helper lets each fling settle on a single card, and the listener
                    // below reads the position only after scrolling has gone idle.
                    PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
                    pagerSnapHelper.attachToRecyclerView(rvDeviceFragmentYoumera);
                    rvDeviceFragmentYoumera.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // At rest every bar is reset to grey and the bar at the first visible
                            // position is painted black; with three devices swiped to the second
                            // card, position is 1, so bar 1 is black and bars 0 and 2 are grey.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                // tabView is null until initTabView has built bars for two or more
                                // devices.
                                if (tabView != null && tabView.length > 0) {
                                    for (View view : tabView) {
                                        view.setBackgroundColor(getRes().getColor(R.color.color_dcdcdc));
                                    }
                                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                                    tabView[firstVisibleItemPosition].setBackgroundColor(getRes().getColor(R.color.black_full));
                                }
                            }
                        }
                    });
                }
            } else {
                listAdapter.notifyDataSetChanged();
            }
            // Rebuilt on every reload so the number of bars follows the current list size.
            initTabView();
            inflateHasDevice.setVisibility(View.VISIBLE);
            if (inflateWhiteoutDevice != null) {
                inflateWhiteoutDevice.setVisibility(View.GONE);
            }
        } else {
            ivMainLogo.setVisibility(View.VISIBLE);
            addDeviceButton.setVisibility(View.GONE);
            tvMainTitle.setVisibility(View.GONE);
            // The empty-state stub is also inflated once, and the camera animation is started only
            // at that first inflation; later visits just make the panel visible again.
            if (inflateWhiteoutDevice == null) {
                inflateWhiteoutDevice = vsWhiteoutDevice.inflate();
                connectDeviceButton = inflateWhiteoutDevice.findViewById(R.id.iv_whiteout_device_go_to_device_search);
                cameraAnimatorView = inflateWhiteoutDevice.findViewById(R.id.cav);
                connectDeviceButton.setOnClickListener(this);
                cameraAnimatorView.startAnimator();
            }
            inflateWhiteoutDevice.setVisibility(View.VISIBLE);
            if (inflateHasDevice != null) {
                inflateHasDevice.setVisibility(View.GONE);
            }
            // addDevHintView is inherited and may not exist yet, hence the null check before
            // hiding it.
            if (addDevHintView != null) {
                addDevHintView.setVisibility(View.GONE);
            }
        }
    }

    private void initTabView() {
        // Old bars are removed every time, and with zero or one device none are added, so the row
        // stays empty.
        llDeviceFragmentYoumeraTab.removeAllViews();
        if (1 < deviceList.size()) {
            tabView = new View[deviceList.size()];
            for (int i = 0; i < deviceList.size(); i++) {
                tabView[i] = new View(getActivity());
                tabView[i].setBackgroundColor(getRes().getColor(R.color.color_dcdcdc));
                // Each bar is sized from dip2px of 14 by 4 with a right margin from dip2px of 2,
                // which lays the bars out in a row with small gaps.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getActivity(), 14), DisplayUtils.dip2px(getActivity(), 4));
                layoutParams.rightMargin = DisplayUtils.dip2px(getActivity(), 2);
                tabView[i].setLayoutParams(layoutParams);
                llDeviceFragmentYoumeraTab.addView(tabView[i]);
            }
            // firstVisibleItemPosition must be below deviceList.size(), so it is kept inside the
            // current list.
            if (firstVisibleItemPosition >= deviceList.size()) {
                firstVisibleItemPosition = deviceList.size() - 1;
            }
            // Highlights the bar for the remembered card; if the list shrank from 4 devices to 2
            // while position was 3, the clamp above makes it 1.
            tabView[firstVisibleItemPosition].setBackgroundColor(getRes().getColor(R.color.black_full));
        }
    }


    @Override
    protected void refreshView() {

    }

    @Override
    public void tabFragmentAppear(boolean isAppear) {

    }

    @Override
    public void onClick(View v) {
        // Both add-device buttons go through the same storage-permission check before adding a
        // device; tapping the hint only hides it.
        switch (v.getId()) {
            case R.id.iv_into_device_search:
            case R.id.iv_whiteout_device_go_to_device_search:
                checkStoragePermissionAndAddDevice();
                break;
            case R.id.tv_adddev_hint:
                v.setVisibility(View.GONE);
                break;
        }
    }

    class DeviceListAdapter extends BaseRecyclerAdapter<Device> implements View.OnClickListener {
        /**
         * -1 means no position is stored; in this file the field is only read and reset to -1 when
         * a device is deleted.
         */
        int lastConnectFailurePosition = -1;

        DeviceListAdapter(Context context) {
            super(context, R.layout.item_device_fragment_youmera, deviceList);
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, int position, Device item) {

            // The cast holds because onCreateViewHolder below always creates a DeviceViewHolder;
            // the holder keeps the bound position and device so the click handlers can find the
            // card's device.
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            deviceViewHolder.position = position;
            deviceViewHolder.device = item;
            View videoCoverLayout = holder.getView(R.id.video_cover_layout);
            ImageView ivDeviceListPreview = (ImageView) holder.getView(R.id.iv_device_list_preview);
            TextView tvDeviceName = (TextView) holder.getView(R.id.tv_device_name);
            TextView tvDeviceList2gSsid = (TextView) holder.getView(R.id.tv_device_connect_status);
            TextView tvDeviceListSdcardError = (TextView) holder.getView(R.id.tv_device_list_sdcard_error);
            View ivMore = holder.getView(R.id.iv_youmera_device_list_item_more);
            ImageView gpuImageDeviceCover = (ImageView) holder.getView(R.id.gpu_image_device_cover);

            // Every clickable child carries the holder as its tag, and the adapter itself is the
            // one listener; onClick reads the tag back to learn which card was tapped.
            videoCoverLayout.setTag(deviceViewHolder);
            ivDeviceListPreview.setTag(deviceViewHolder);
            tvDeviceListSdcardError.setTag(deviceViewHolder);
            ivMore.setTag(deviceViewHolder);
            videoCoverLayout.setOnClickListener(this);
            ivDeviceListPreview.setOnClickListener(this);
            tvDeviceListSdcardError.setOnClickListener(this);
            ivMore.setOnClickListener(this);

            tvDeviceName.setText(item.getName());


            //连接状态
            if (item.isNativeConnected()) {
                tvDeviceList2gSsid.setText(YoumeraDeviceFragment.this.getContext().getApplicationContext().getString(R.string.device_connected));
                if (item.isOnArState) {
                    tvDeviceList2gSsid.setText(R.string.ar_navigation);
                }
                tvDeviceList2gSsid.setVisibility(View.VISIBLE);
                tvDeviceList2gSsid.setTextColor(ContextCompat.getColor(mContext, R.color.color_1BC550));
                ivDeviceListPreview.setImageResource(R.drawable.selector_youmera_device_list_connected_device);
            } else {
                tvDeviceListSdcardError.setVisibility(View.GONE);
                tvDeviceList2gSsid.setVisibility(View.GONE);
                ivDeviceListPreview.setImageResource(R.drawable.selector_youmera_device_list_connect_device);
            }
            //sd卡状态
            tvDeviceListSdcardError.setVisibility(item.isConnected && !item.isSdcardStatsOK() ? View.VISIBLE : View.GONE);

            // Uses the device's saved cover file when it exists, falls back to the bundled
            // drawable, and logs any Throwable from decoding instead of letting it propagate out
            // of convert.
            Bitmap bitmap = null;
            try {
                File file = new File(AppLib.getInstance().phoneMgr.storeMgr.getDeviceCoverSaveUrl(item));
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                }
                // decodeFile returns null for a file it cannot decode, so the fallback covers both
                // a missing file and an unreadable one.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getRes(), R.drawable.bg_shape_device_item_cover_bg);
                }
                if (bitmap != null) {
                    gpuImageDeviceCover.setImageBitmap(bitmap);
                }
            } catch (Throwable e) {
                VLog.e(TAG, e);
            }
        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(mInflater.inflate(R.layout.item_device_fragment_youmera, parent, false));
        }

        @Override
        public void onClick(View v) {
            // Views without a holder tag are logged and ignored.
            final DeviceViewHolder holder = (DeviceViewHolder) v.getTag();
            if (holder == null) {
                VLog.v(TAG, "onClick get holder is null");
                return;
            }
            final Device device = holder.device;
            int i = v.getId();
            if (i == R.id.video_cover_layout || i == R.id.iv_device_list_preview) {
                // Tapping the cover or the preview connects to the device and opens the player.
                DeviceConnectUtils.connAndIntoPlayer(device, YoumeraDeviceFragment.this.getContext());

            } else if (i == R.id.tv_device_list_sdcard_error) {
                // On confirm the device is connected first, and only in the callback is
                // DeviceSettingNewActivity opened with the uuid, the bssid and key_device_storage
                // set to true; the callback ignores its argument and returns null.
                SimpleDialog dialog = DialogUitls.createExceptionDialog(getActivity(), device);
                dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                    @Override
                    public void onConfirm(SimpleDialog dialog) {
                        super.onConfirm(dialog);
                        // 先连接设备
                        DeviceConnectUtils.connAndCallback(device, new VCallBack() {
                            @Override
                            public Object callBack(Object object) {
                                Intent intent = new Intent(YoumeraDeviceFragment.this.getContext(), DeviceSettingNewActivity.class);
                                intent.putExtra("extra_uuid", device.devUuid);
                                intent.putExtra("extra_bssid", device.bssid);
                                intent.putExtra("key_device_storage", true);
                                getActivity().startActivity(intent);
                                return null;
                            }
                        });
                    }
                });
                dialog.show();
            } else if (i == R.id.iv_youmera_device_list_item_more) {
                showDeviceMorePop(holder);
            }
        }

        private void showDeviceMorePop(DeviceViewHolder holder) {
            View ivMoreButton = holder.getView(R.id.iv_youmera_device_list_item_more);
            View moreView = View.inflate(hostActivity, R.layout.view_delete_device_pop_layout, null);
            TextView btnPopDeleteDevice = moreView.findViewById(R.id.btn_pop_delete_device);
            int[] xy = DisplayUtils.getViewdSize(moreView);
            // Shifts the popup left by xy[0] minus the button width; with xy[0] at 300 and a 60px
            // button, popX is -240.
            int popX = -xy[0] + ivMoreButton.getWidth();
            SimplePopupDlg dlg = new SimplePopupDlg(activity, moreView);
            // The vertical offset is minus one eighth of the button height, in pixels.
            // A 96px button gives -12.
            dlg.showAsDropDown(ivMoreButton, popX, -ivMoreButton.getHeight() / 8);
            btnPopDeleteDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is dismissed before the confirmation dialog opens.
                    dlg.dismiss();
                    showDeleteDeviceDialog(new OnDeleteDeviceListener() {
                        @Override
                        public void onDelete() {
                            // Removing a card shifts later positions, so a stored position would
                            // no longer point at the same device.
                            if (listAdapter.lastConnectFailurePosition != -1) {
                                listAdapter.lastConnectFailurePosition = -1;
                            }
                            // Removes by the position recorded at bind time, returns the carousel
                            // to the first card, then reloads, which refills the list, rebuilds
                            // the bars and switches to the empty state when the manager has no
                            // devices left.
                            deviceList.remove(holder.position);
                            firstVisibleItemPosition = 0;
                            reloadDeviceList();
                        }
                        @Override
                        public void onCancel() {
                        }
                    }, deviceList.get(holder.position));
                }
            });
        }

        /**
         * Holds the device and position from the most recent convert call for this row, so they
         * change as the row is rebound.
         */
        class DeviceViewHolder extends BaseRecyclerViewHolder {
            Device device;
            int position;

            DeviceViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
