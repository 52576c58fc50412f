/*
 * Base fragment for the device-list tab. It takes shared managers from the AppLib singleton,
 * subscribes to device, devnet, config and resource message ids plus network-switch callbacks, and
 * handles those messages in msgArrival, mostly by posting reloadDeviceList to the UI thread.
 * Subclasses supply the content view, reloadDeviceList and refreshView. Deleting a device (from
 * the dialog or message 265480) first disconnects it in the background if it is connected, then
 * doDelete clears it locally and unbinds it and its associated devices from the cloud, waiting for
 * internet if needed. A one-time add-device guide appears once the list is non-empty and is
 * removed by its button or after ten counted timer ticks.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.cam.ddpai_overseas.R;
import com.github.symevik.BluetoothBleMgr;
import com.huawei.hicarsdk.eventmonitor.LifeCycleMonitorManager;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.advertising.service.IIgnoreAdShowComponent;
import com.bririrex.app.sdk.bz.albummgr.service.DownloadMgr;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.devnet.dao.DevnetDao;
import com.bririrex.app.sdk.bz.devnet.dao.SimflowDao;
import com.bririrex.app.sdk.bz.devnet.service.DevnetMgr;
import com.bririrex.app.sdk.bz.gpsmgr.model.TrackDeleteInfo;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.OSUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.activity.BaseMainActivity;
import com.bririrex.app.ui.activity.CameraGuideActivity;
import com.bririrex.app.ui.handlerbean.PlaybackGuideHandler;
import com.bririrex.app.ui.hicar.HicarUtils;
import com.bririrex.app.ui.strategy.MainAndOverseasUtils;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.util.WindowUtils;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.viewmodel.GlobalViewModel;
import com.bririrex.app.ui.widget.ShowcaseCoordinator;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 设备列表
 */
public abstract class BaseDeviceFragment extends AbsTabFragment implements IMsgObserver,
    NetworkSwitchListener, View.OnClickListener, IIgnoreAdShowComponent {
  private static final String TAG = "BaseDeviceFragment";
  /**
   * Compared with ticks of a 1000 ms timer, but a tick only counts while the app's current
   * activity is a BaseMainActivity, so the guide can stay up longer than ten seconds of real time.
   */
  private static final int GUIDE_COUNT_DOWN_SECONDS = 10; // 引导展示时间为10秒
  /**
   * These managers stay null until initData runs from onCreateView; code that reaches them earlier
   * would throw.
   */
  protected DeviceService deviceService;
  protected DevnetMgr devnetMgr;
  protected ConfigMgr configMgr;
  protected ResourceService resourceService;
  protected DownloadMgr downloadMgr;
  protected SimflowDao simflowDao;
  protected DevnetDao devnetDao;
  /** 当前显示设备 */
  protected Device currentDevice;
  /** 设备列表 */
  protected List<Device> deviceList = new ArrayList<>();
  /** 添加设备按钮 */
  protected ImageView addDeviceButton;
  /**
   * Anchors for the showcase guide; the subclass must assign them in createContentView before
   * showAddDeviceGuideCase builds the guide.
   */
  protected View connectDeviceButton;
  protected ImageView menuAddIcon;
  /**
   * Copied from the base class's activity in onCreateView; dialogs, the guide and the add-device
   * flow are built on it.
   */
  protected Activity hostActivity;
  /** 引导计时定时器 */
  private VTimer mGuideCountDownTimer;
  /** 引导计时 */
  private int mGuideCountDown;
  /** 引导是否在显示 */
  protected boolean guideShowing;
  /**
   * Kept after the guide is built so onResume can hand it to a restarted countdown timer.
   */
  private ViewGroup mShowcaseLayout;
  /**
   * Created lazily by downloadOfflineMap and destroyed and nulled in destroyResource.
   */
  private MKOfflineMap mOfflineMap;
  private OfflineMapListener mOfflineMapListener;
  /**
   * When a subclass returns a view from getAdddevHintView, that view is shown instead of the
   * showcase guide.
   */
  protected View addDevHintView;
  /**
   * May be null when ViewModelUtils has none. In that case neither the LiveData observers nor the
   * HiCar listener is set up, and doDelete skips its LiveData updates.
   */
  protected GlobalViewModel globalViewModel;

  @Override
  protected boolean isAutoRestoreAPDeviceWifi() {
    return false;
  }

  /**
   * The order is required: the subclass view is created first so that view fields exist when
   * initData calls reloadDeviceList, and initData runs before initListener because initListener
   * registers on the managers that initData fetches.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    VLog.d(TAG, "---------------onCreateView-----------------");
    super.onCreateView(inflater, container, savedInstanceState);
    hostActivity = activity;
    View contentView = createContentView(inflater, container);
    // 初始化数据
    initData();
    //初始化监听器
    initListener();
    return contentView;
  }

  /**
   * The reload runs only while the base class reports the tab as showing.
   */
  @Override
  public void onResume() {
    super.onResume();
    if(isShowing) {
      reloadDeviceList();
    }
    // 开始引导部分内容的显示
    if (guideShowing) {
      // The guide countdown starts only here, so it begins on the first resume after the guide is
      // shown. mGuideCountDown is not reset, so a restart continues from the previous count.
      startGuideCountDownTimer(mShowcaseLayout);
    }
    if (activity != null && !activity.isFinishing() && DeviceConnectUtils.isTryOpenSystemWifiView) {
      // The static flag is cleared before the connect call so that later resumes do not repeat the
      // connection to lastSystemConnectDevice.
      DeviceConnectUtils.isTryOpenSystemWifiView = false;
      DeviceConnectUtils.connAndIntoPlayer(DeviceConnectUtils.lastSystemConnectDevice, getActivity());
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    VLog.v(TAG, "setUserVisibleHint, isVisibleToUser = " + isVisibleToUser);
    // showAddDeviceGuideCase uses hostActivity and checks its own conditions, so it runs before
    // the getActivity() null check, which guards only the status-bar tint.
    if (isVisibleToUser) {
      showAddDeviceGuideCase();
      if (getActivity() == null) {
        return;
      }
      StatusBarCompat.setStatusBarColor(getActivity(),
          getRes().getColor(R.color.white_full),true, 0.5f);
    }
  }
  @Override
  public String getTitle() {
    return null;
  }
  /**
   * The inflated layout must set addDeviceButton, because the guide code and removeGuide call
   * setVisibility on it without a null check.
   */
  protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

  /**
   * 初始化数据
   */
  protected void initData() {
    // downloadMgr, simflowDao and devnetDao are read through other managers, so those managers
    // must already be built in AppLib.
    deviceService = AppLib.getInstance().devMgr;
    devnetMgr = AppLib.getInstance().devnetMgr;
    configMgr = AppLib.getInstance().configMgr;
    resourceService = AppLib.getInstance().resMgr;
    downloadMgr = AppLib.getInstance().localResMgr.downMgr;
    simflowDao = AppLib.getInstance().devnetMgr.simflowDao;
    devnetDao = AppLib.getInstance().devnetMgr.devnetDao;


    // Loading the list here fills deviceList before the fragment first becomes visible, which is
    // when showAddDeviceGuideCase needs it to hold at least one device.
    deviceService.register(264193, this);
    reloadDeviceList();
    VLog.v(TAG, "initialize device list = " + deviceList);
  }

  /**
   * 初始化监听器
   */
  private void initListener() {
    DeviceConnectUtils.resetFirstListener();
    // Every id registered in this block has a case in msgArrival. A newly registered id needs a
    // matching case there, because unknown ids fall into default and are ignored.
    deviceService.register(262149, this);
    deviceService.register(262147, this);
    deviceService.register(264193, this);
    deviceService.register(264451, this);
    deviceService.register(265218, this);
    deviceService.register(265473, this);
    deviceService.register(262657, this);
    deviceService.register(265480, this);
    deviceService.register(264705, this);
    deviceService.register(17825817, this);
    deviceService.register(143395, this);
    devnetMgr.register(2228227, this);
    // This registration routes onCameraWifiConnected, onCameraWifiDisconnected and
    // onInternetConnected to this fragment until destroyResource removes it.
    netMgr.registerNetworkSwitchListener(this);
    configMgr.register(393473, this);
    resourceService.register(265479, this);
    deviceService.register(327945, this);
    deviceService.register(327952,this);
    deviceService.register(17825824,this);
    deviceService.register(17825829,this);
    globalViewModel = ViewModelUtils.getGlobalViewModel();
    if (globalViewModel != null) {
      // The observer is bound to the view lifecycle, so it stops when the view is destroyed. Each
      // new value of wareActivityLiveData, including the one doDelete posts, triggers a reload.
      globalViewModel.wareActivityLiveData.observe(getViewLifecycleOwner(),
          postDevices -> reloadDeviceList());

    }
    final Context context = getContext();
    // HiCar tracking is set up only on EMUI, with a context and a non-null globalViewModel.
    if (context != null && OSUtils.isEMUI()) {
      if (globalViewModel != null) {
        globalViewModel.hicarConnected.observe(getViewLifecycleOwner(), hicarConnected -> {
          // Only an explicit false acts. The current device is marked disconnected only when it
          // came in over HiCar, and the list is reloaded in every false case.
          if (hicarConnected != null && !hicarConnected) {
            Device curHiCarDevice = AppLib.getInstance().devMgr.getCurConnectDev();
            if (curHiCarDevice != null && curHiCarDevice.isConnectByHicar()) {
              curHiCarDevice.setConnected(false);
            }
            reloadDeviceList();
          }
        });
        LifeCycleMonitorManager.getInstance().registerLifeCycleListener(new LifeCycleMonitorManager.LifeCycleMonitorCallback() {
          @Override
          public void onHicarStart(Intent intent) {
            VLog.d(HicarUtils.TAG_HICAR_CONNECT, "检测到 Hicar 连接");
            // postValue lets the SDK deliver these callbacks from any thread; the observer above
            // then runs on the main thread.
            globalViewModel.hicarConnected.postValue(true);
          }

          @Override
          public void onHicarStop(Intent intent) {
            VLog.d(HicarUtils.TAG_HICAR_CONNECT, "检测到 Hicar 断开");
            globalViewModel.hicarConnected.postValue(false);
          }
        }, context, null);
      }

    }
  }

  /**
   * Undoes initListener: it empties the list and removes this observer from each manager and from
   * the network-switch listeners.
   */
  private void destroyResource() {
    deviceList.clear();
    deviceService.unRegister(this);
    devnetMgr.unRegister(this);
    configMgr.unRegister(this);
    configMgr.unRegister(393473, this);
    netMgr.unRegisterNetworkSwitchListener(this);
    resourceService.unRegister(this);
    // Nulling the map and listener lets a later downloadOfflineMap build a fresh instance.
    if (mOfflineMap != null) {
      mOfflineMap.destroy();
      mOfflineMap = null;
      mOfflineMapListener = null;
    }
    // On EMUI the HiCar unregister is attempted even when no listener was registered. An
    // IllegalArgumentException from it is caught and printed, so onDestroy still finishes.
    if (OSUtils.isEMUI()) {
      try {
        LifeCycleMonitorManager.getInstance().unregisterLifeCycleListener(getContext());
      } catch (IllegalArgumentException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Delivery may be off the UI thread, so view work is wrapped in post. The method returns false
   * for every id.
   */
  @Override
  public boolean msgArrival(int what, Object obj) {
    switch (what) {
      case 143395:
        post(new Runnable() {
          @Override
          public void run() {
            Context context = activity;
            // The context is read when the posted runnable runs, not when the message arrives.
            BluetoothBleMgr.getInstance().startScanBleList(context);
          }
        });
        break;
      case 262147:
        // Iterating a snapshot keeps the loop valid if deviceList changes meanwhile. The Device
        // objects are shared, so each updateStatus (1 if updatable, otherwise 0) lands on the
        // listed devices.
        List<Device> tmpList = new ArrayList<>();
        tmpList.addAll(deviceList);
        for (Device dev : tmpList) {
          dev.updateStatus = AppLib.getInstance().updateMgr.checkDeviceUpdateable(dev) ? 1 : 0;
        }
        break;
      case 262149:
        post(new Runnable() {

          @Override
          public void run() {
            reloadDeviceList();
            showAddDeviceGuideCase();
            // The instanceof test also rejects null. It passes false to updateDeleteTrack, the
            // opposite of the true that clearCache passes on deletion.
            if (obj != null && obj instanceof Device) {
              updateDeleteTrack((Device) obj, false);
            }
          }
        });
        break;
      case 264193:
        post(new Runnable() {
          @Override
          public void run() {
            reloadDeviceList();
            refreshView();
          }
        });
        // The toast is shown for every 264193 message, before the posted reload runs.
        VToast.makeShort(R.string.other_user_login_this_exit);
        break;
      case 262657:
      case 264705:
      case 265218:
      case 265479:
      case 2228227:
      case 17825817:
      case 17825824:
      case 17825829:
        // These ids only need the list reloaded on the UI thread.
        post(new Runnable() {

          @Override
          public void run() {
            reloadDeviceList();
          }
        });
        break;
      case 264451:
        // A null obj skips the disconnect, but the toast is still shown.
        if(obj != null) {
          deviceService.deviceDisconnected((Device)obj);
        }
        VToast.makeLong(R.string.device_msg_login_illegal);
        break;
      case 265473:
        // obj must be a non-null Boolean; unboxing null would throw here.
        if ((Boolean) obj) {// 在局域网状态下
          // Acts only when the current device is associated, both it and its slave are connected,
          // and the device being operated is not the current device itself. In that case the
          // operated device is asked to switch.
          if (currentDevice != null && currentDevice.isAssociated()) {
            Device slaveDev = currentDevice.getSlaveDev();
            if (slaveDev != null && slaveDev.isConnected) {
              if (currentDevice.isConnected && !currentDevice.getCurOprDev().equals(currentDevice)) {
                currentDevice.getCurOprDev().associatDevSwitchDev();
              }
            }
          }
        }
        break;
      case 265480: {
        // Any obj that is not a Device is ignored. A connected device is disconnected in the
        // background first, and deletion and reload wait in the completion callback; an
        // unconnected one is deleted at once.
        if (obj instanceof Device) {
          Device dev = (Device)obj;
          if (dev.isConnected) {
            AsyncUtils.execute(() -> {
              deviceService.deviceDisconnected(dev);
              return dev;
            }, (device) -> {
              doDelete(dev);
              reloadDeviceList();
            });
          } else {
            doDelete(dev);
            reloadDeviceList();
          }
        }
        break;
      }
      case 393473:
        // Applies the config's two Wi-Fi auto-download flags to each known device and starts or
        // stops its downloads to match. When a device is the parent of an association, its first
        // associated device gets the same update.
        if (deviceService.getDevs() != null && deviceService.getDevs().size() > 0) {
          VConfig config = AppLib.getInstance().configMgr.config;
          for (Device dev : deviceService.getDevs()) {
            dev.updateAutoDownloadFlag(config.isAutoDownImageOnWifi, config.isAutoDownVideoOnWifi);
            if (dev.canAutoDown()) {
              downloadMgr.start(dev);
            } else {
              downloadMgr.stop(dev);
            }
            if (dev.isAssociaParentSelf()) {
              Device slaveDev = dev.getFirstAssociationDev();
              slaveDev.updateAutoDownloadFlag(config.isAutoDownImageOnWifi, config.isAutoDownVideoOnWifi);
              if (slaveDev.canAutoDown()) {
                downloadMgr.start(slaveDev);
              } else {
                downloadMgr.stop(slaveDev);
              }
            }
          }
        }
        break;
      case 327945:
      case 327952:
        post(new Runnable() {
          @Override
          public void run() {
            // curActivity is set before connecting, and obj is assumed to be a Device for both
            // ids.
            VApplication.getApplication().curActivity = getActivity();
            DeviceConnectUtils.connAndIntoPlayer((Device)obj, getContext());
            VLog.v(TAG, "auto S601 connect");
          }
        });
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * A null device returns without showing a dialog or calling the listener. Cancel calls only
   * listener.onCancel. Confirm deletes the device, after a background disconnect if it is
   * connected, and then calls listener.onDelete. The listener may be null.
   */
  protected void showDeleteDeviceDialog(final OnDeleteDeviceListener listener, Device device) {
    if(device == null) {
      VLog.v(TAG, "delete device is null");
      return;
    }
    SimpleDialog dialog = new SimpleDialog(hostActivity);
    dialog.setSimpleDes(getStrings(R.string.delete_device_dialog_title));
    dialog.setSimpleCancelTxt(R.string.delete_cancel_text);
    dialog.setSimpleConfirmTxt(R.string.delete_confirm_text);
    dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
      @Override
      public void onCancel(SimpleDialog dlg) {
        super.onCancel(dlg);
        if(listener != null) {
          listener.onCancel();
        }
      }

      @Override
      public void onConfirm(SimpleDialog dlg) {
        super.onConfirm(dlg);
        if (device.isConnected) {
          AsyncUtils.execute(() -> {
            deviceService.deviceDisconnected(device);
            return device;
          }, (disconnectedDevice) -> {
            doDelete(device);
            if(listener != null) {
              listener.onDelete();
            }
          });
        } else {
          doDelete(device);
          if(listener != null) {
            listener.onDelete();
          }
        }
      }
    });
    dialog.show();
  }

  /**
   * 具体的删除
   */
  private void doDelete(Device device) {
    // Removing the device from the shown list comes first, so a later reload or adapter refresh no
    // longer includes it.
    if (!CollectionUtils.isNullOrEmpty(deviceList) && deviceList.contains(device)) {
      deviceList.remove(device);
    }
    // The saved Wi-Fi network is looked up by the device's bssid and removed.
    netMgr.removeWifiConfigByNetworkId(netMgr.getWifiNetworkIdByBssid(device.bssid));
    deviceService.deleteDevice(device);
    AppLib.getInstance().repairMgr.deleteByUuid(device);
    // The set collects every device deleted here, so one cloud unbind call can cover all of them.
    Set<Device> deletedDevs = new HashSet<>();
    deletedDevs.add(device);
    clearCache(device);
    // For an associated device, a hardware association also removes devices found by the bssid and
    // the ssid with the "_ddp_rear" suffix. If both lookups return equal devices, the HashSet
    // keeps one entry. Every device in the association list is deleted after that.
    if (device.isAssociated()) {
      if (device.isAssociateByHard()) {
        Device devByBsid = deviceService.getDevByBSSID(device.bssid + "_ddp_rear");
        if (devByBsid != null) {
          deviceService.deleteDevice(devByBsid);
          clearCache(devByBsid);
        }
        Device devBySsid = deviceService.getDevBySSID(device.ssid + "_ddp_rear");
        if (devBySsid != null) {
          deviceService.deleteDevice(devBySsid);
          clearCache(devBySsid);
        }
        if (devBySsid != null) {
          deletedDevs.add(devBySsid);
        }
        if (devByBsid != null) {
          deletedDevs.add(devByBsid);
        }
      }
      List<Device> slaveDevs = device.getAssociationDevList();
      for (Device dev : slaveDevs) {
        deviceService.deleteDevice(dev);
        deletedDevs.add(dev);
        clearCache(dev);
      }
    }
    // Update info is refreshed only after all local deletions, so it reflects the reduced device
    // set.
    AppLib.getInstance().updateMgr.forceRefreshUpdateInfo();
    // The cloud unbind goes to the thread pool because deleteRemoteDev may wait for an internet
    // connection.
    VThreadPool.start(new VRunnable("unbind_camera_to_user"){
          @Override
          public void vrun() {
            deleteRemoteDev(device, deletedDevs);
          }
        });
    if (globalViewModel!= null) {
      // LiveData.setValue must run on the main thread, so doDelete has to be called there.
      globalViewModel.piStoreModuleLiveData.setValue(true);
      if (device.getWareActivityRule() != null) {
        device.getWareActivityRule().deleteActivityRule();
        // Republishing the filtered list fires the wareActivityLiveData observer from
        // initListener, which reloads the list.
        List<Device> devices = deviceService.getFilterPostDeviceList();
        globalViewModel.wareActivityLiveData.setValue(devices);
      }
    }
    // 如果删除的是当前连接设备，把当前设备置为空
    if (currentDevice != null && currentDevice.equals(device)) {
      currentDevice = null;
    }
  }

  private void deleteRemoteDev(Device device, Set<Device> deletedDevs) {
    // Unbinds at once for a HiCar device, when the internet is reachable, or when
    // GlobalConfig.isYoumeraCustom() is true. Otherwise it asks netMgr to bring up an internet
    // connection first.
    if (VerConstant.isHiCarDevice(device) || NetworkUtils.isInternetConnected() ||GlobalConfig.isYoumeraCustom()) {
      doDeleteRemoteDev(deletedDevs);
    } else {
      netMgr.startInternetConnectTask(new NetworkConnectListener() {

        @Override
        public boolean onPreConn(boolean needConn, boolean refresh) {
          String conSwitch = getStrings(
              R.string.comm_con_wait_internet_switch);
          // needConn is NetworkMgr's isInternetConnected(): when the internet is already reachable
          // the unbind runs at once and true ends the task; otherwise a waiting dialog is shown
          // until onConnectResult arrives.
          if (needConn) {
            doDeleteRemoteDev(deletedDevs);
          } else {
            post(new Runnable() {
              @Override
              public void run() {
                VDialog.dismissAll();
                // Other dialogs are cleared first so the waiting dialog is the only one shown
                // while the connection is tried.
                WaitingDialog.createGeneralDialog(hostActivity, conSwitch).show(30);
              }
            });
          }
          return needConn;
        }

        @Override
        public boolean onConnecting() {
          return false;
        }

        @Override
        public void onConnectResult(boolean isSuccess, boolean  otherConnected) {
          post(new Runnable() {
            @Override
            public void run() {
              if (!isSuccess) {
                WaitingDialog.dismissGeneralDialog();
                VToast.makeShort(R.string.comm_msg_net_connected_fail);
              } else {
                VDialog.dismissAll();
              }
            }
          });
          doDeleteRemoteDev(deletedDevs);
        }

        @Override
        public void onException(int exceptionType) {

        }
      });

    }
  }

  /**
   * 解绑云端设备，主线程中调用时转到子线程执行
   */
  private void doDeleteRemoteDev(Set<Device> deletedDevs) {
    // When called on the main thread, it calls itself again on a new VRunnable thread, so
    // deleteDevices always runs off the main thread.
    if (SystemUtils.isInMainThread()) {
      new VRunnable("doDeleteRemoteDev") {
        @Override
        public void vrun() {
          doDeleteRemoteDev(deletedDevs);
        }
      }.start();
      return;
    }
    AppLib.getInstance().devnetMgr.clouddevDao.deleteDevices(true, deletedDevs);
  }

  /**
   * 清理设备缓存
   */
  private void clearCache(Device device) {
    // Clears every kind of per-device leftover: saved params, the track-delete record (written
    // asynchronously), connection errors, guideline flags and the IPS file (deleted on its own
    // thread).
    clearReferenceTime(device);
    clearConnectError(device);
    clearSystemConnectDevice(device);
    updateDeleteTrack(device, true);
    DeviceConnectUtils.errorClean(device);
    clearHeadlineData(device);
    deleteIpsFile(device);
  }

  /**
   * 清除连接错误纪录
   */
  private void clearConnectError(Device device) {
    DeviceConnectUtils.errorClean(device);
  }

  private void clearReferenceTime(Device device) {
    // Resets three params keyed by devUuid: a counter to 0 and two guide flags to false.
    String manualStr = String.format("%s_tagint", device.devUuid);
    VParams.putParam(manualStr, 0);
    String guideStr = PlaybackGuideHandler.guideFlag + device.devUuid + "_tagboolean";
    VParams.putParam(guideStr, false);
    VParams.putParam(String.format("hicar_add_device_guide%s_tagboolean", device.devUuid), false);
  }

  private void updateDeleteTrack(Device device, boolean isDelete) {
    // Writes in the background. clearCache passes true, and the 262149 handler passes false for
    // the same bssid.
    VThreadPool.start(new UpdateDeleteTrackRunnable("record_delete_track", device, isDelete));
  }

  private void clearSystemConnectDevice(Device device) {
    // Clears the flag stored under the device's bssid.
    VParams.putParam(device.bssid + "_tagboolean", false);
  }

  private void clearHeadlineData(Device device){
    // Sets the three install-guideline flags for this devUuid back to true and the close flag to
    // false.
    VParams.putParam(String.format("device_install_guideline%s_tagboolean",device.devUuid),true);
    VParams.putParam(String.format("device_install_front_guideline%s_tagboolean",device.devUuid),true);
    VParams.putParam(String.format("device_install_rear_guideline%s_tagboolean",device.devUuid),true);
    VParams.putParam(String.format("device_guideline_close%s_tagboolean",device.devUuid),false);
  }

  private void deleteIpsFile(final Device device) {
    new VRunnable("deleteIpsFile") {

      @Override
      public void vrun() {
        // The file name is the bssid passed through forceTrimFileName plus ".txt". The existence
        // check means a missing file is skipped without a delete call.
        String path = StorageMgr.IPS_DATA_FILE + FileUtils.forceTrimFileName(device.bssid) + ".txt";
        File file = new File(path);
        if (file.exists()) {
          FileUtils.deleteFile(path);
        }
      }
    }.start();
  }

  /**
   * 刷新显示内容
   */
  protected abstract void refreshView();

  /**
   * 添加设备
   */
  private void addDevice() {
    // Does nothing when the location-service check fails. GlobalConfig.isDdpaiCustom() decides
    // between the series chooser and CameraGuideActivity with guide_device_series set to 7.
    if (DeviceConnectUtils.checkLocServiceEnable(getContext())) {
      if(GlobalConfig.isDdpaiCustom()){
        MainAndOverseasUtils.iMainAndOverseasIntent.startChooseDeviceSeriesActivity(hostActivity);
      }else {
        Intent intent = new Intent(hostActivity, CameraGuideActivity.class);
        intent.putExtra("guide_device_series", 7);
        startActivity(intent);
      }
    }
  }

  /**
   * 重新加载设备列表
   */
  protected abstract void reloadDeviceList();

  @Override
  public void onCameraWifiConnected(Device device) {
    VLog.v(TAG, "onCameraWifiConnected");
  }

  @Override
  public void onCameraWifiDisconnected(boolean success) {
    VLog.v(TAG, "onCameraWifiDisconnected");
    // wifi断开时，将当前连接设备标记为未连接，再刷新设备列表
    if (AppLib.getInstance().devMgr != null && AppLib
        .getInstance().devMgr.getCurConnectDev() != null) {
      // The flag is cleared on the calling thread before the reload is posted, so the reload
      // already sees the device as disconnected.
      AppLib.getInstance().devMgr.getCurConnectDev().isConnected = false;
    }
    runOnUi(new Runnable() {
      @Override
      public void run() {
        reloadDeviceList();
      }
    });
  }

  @Override
  public void onInternetConnected(WifiHandler handler) {
    //当前不是联网中直接返回
    if (netMgr.wifiHandler.isConnectedWifi2Intenet()) {
      // The offline-map download starts only when Wi-Fi actually reaches the internet.
      downloadOfflineMap();
    }
  }

  /**
   * 下载之前未下载的离线地图
   */
  private void downloadOfflineMap() {
    runOnUi(new Runnable() {
      @Override
      public void run() {
        // A non-zero id stored under this param marks a pending download, and 0 means none. The
        // map is created, initialised and given its imported data once, then reused. The param is
        // reset to 0 after start, so each pending id is requested only once.
        int downId = (int) VParams.getParam("not_download_offline_map_tagint", 0);
        if (downId != 0) {
          VLog.v(TAG, "check internet switch wifi, download offline map");
          if (mOfflineMap == null) {
            mOfflineMap = new MKOfflineMap();
            mOfflineMapListener = new OfflineMapListener();
            mOfflineMap.init(mOfflineMapListener);
            mOfflineMap.importOfflineData();
          }
          mOfflineMap.start(downId);
          VParams.putParam("not_download_offline_map_tagint", 0);
        }
      }
    });

  }

  @Override
  public void onDestroy() {
    // The timer is stopped before resources are released, so no new ticks are scheduled once
    // teardown begins.
    super.onDestroy();
    stopGuideCountDownTimer();
    destroyResource();
  }

  /**
   * Static so the task holds no implicit reference to the fragment; it reaches the fragment only
   * through the object passed to onTick.
   */
  private static final class GuideCountDownTimerTask extends WeakTimerTask<BaseDeviceFragment> {
    /**
     * The layout is captured when the timer starts; onTick removes this one rather than reading
     * mShowcaseLayout again.
     */
    private ViewGroup showcaseLayout;
    GuideCountDownTimerTask(BaseDeviceFragment object, ViewGroup showcaseLayout) {
      super(object);
      this.showcaseLayout = showcaseLayout;
    }

    @Override
    protected void onTick(BaseDeviceFragment object) {
      if (VApplication.getApplication().curActivity instanceof BaseMainActivity) {
        object.mGuideCountDown++;
      }
      // 这里关闭了指示引导部分
      if (object.mGuideCountDown == GUIDE_COUNT_DOWN_SECONDS) {
        object.stopGuideCountDownTimer();
        object.runOnUi(new Runnable() {
          @Override
          public void run() {
            object.removeGuide(showcaseLayout);
          }
        });
      }
    }
  }

  /**
   * 停止引导计时
   */
  private void stopGuideCountDownTimer() {
    // This can be called when no timer is running; then it only logs.
    VLog.v(TAG, "stop fragment guide showing");
    if (mGuideCountDownTimer != null) {
      mGuideCountDownTimer.cancel();
      mGuideCountDownTimer = null;
    }
  }

  /**
   * 开始计时，超时之后自动关闭引导
   */
  private void startGuideCountDownTimer(ViewGroup showcaseLayout) {
    VLog.v(TAG, "start fragment guide showing");
    // Any running timer is cancelled first, so only one task advances mGuideCountDown. The first
    // tick fires immediately, then one every 1000 ms.
    stopGuideCountDownTimer();
    mGuideCountDownTimer = new VTimer("guide_count_down_timer");
    mGuideCountDownTimer.schedule(new GuideCountDownTimerTask(this, showcaseLayout), 0, 1000);
  }

  /**
   * 显示添加设备引导指示
   */
  private void showAddDeviceGuideCase() {
    // Only one guide at a time. The checks and view work run on hostActivity's UI thread, and
    // nothing happens if hostActivity is null.
    if (guideShowing) {
      return;
    }
    final Activity activity = hostActivity;
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The guide needs at least one device in the list. The param is written as soon as the
          // checks pass, so the guide appears at most once per stored value.
          if (deviceList.size() < 1) {
            return;
          }

          boolean isGuideShowed = (boolean) VParams.getParam("add_device_guide_tagboolean", false);
          if (isGuideShowed) {
            return;
          }
          // 第一次显示则记录
          VParams.putParam("add_device_guide_tagboolean", true);
          // 这里隐藏添加设备按钮
          addDeviceButton.setVisibility(View.GONE);
          guideShowing = true;
          addDevHintView = getAdddevHintView();
          // The subclass hint view replaces the showcase. guideShowing is still set, so a later
          // onResume also starts the timer.
          if (addDevHintView != null) {
            addDevHintView.setVisibility(View.VISIBLE);
            return;
          }

          // Orientation is locked to portrait and WindowUtils.isShown is set only for the showcase
          // path; removeGuide clears isShown.
          WindowUtils.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          WindowUtils.isShown = true;
          // 如果还没显示，则添加引导布局
          ShowcaseCoordinator.Builder builder = GlobalConfig.isDdpaiCustom() ? new ShowcaseCoordinator.Builder(hostActivity, R.layout.guide_add_device):
            new ShowcaseCoordinator.Builder(hostActivity, R.layout.guide_add_device_abroad);
          // Each showcase maps an on-screen view to ids in the guide layout: menuAddIcon to the
          // add-device image, and connectDeviceButton to the connect button with its known-button.
          ShowcaseCoordinator showcaseCoordinator = builder.addShowcase(menuAddIcon,
                  R.id.iv_guide_add_device,R.id.iv_menu_add).addShowcase(connectDeviceButton, R.id.btn_guide_known,R.id.btn_connect_device)
                  .build();
          mShowcaseLayout = showcaseCoordinator.getShowcaseLayout();
          if (mShowcaseLayout != null) {
            mShowcaseLayout.setOnClickListener(null);
            // btn_guide_known is the only view in the layout given a dismiss action here.
            View guideButton = mShowcaseLayout.findViewById(R.id.btn_guide_known);
            guideButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                removeGuide(mShowcaseLayout);
              }
            });
          }
        }
      });
    }
  }

  /**
   * The default null makes showAddDeviceGuideCase build the showcase guide.
   */
  protected View getAdddevHintView() {
    return null;
  }
  protected void checkStoragePermissionAndAddDevice() {
    // addDevice runs as the callback of the storage permission request.
    AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(getActivity(), () -> addDevice());
  }

  private void removeGuide(ViewGroup removeView) {
    // A null layout or one already detached is skipped, but the add button and flags are still
    // restored. This touches views, so it must run on the UI thread, as both callers do.
    if (removeView != null) {
      ViewParent viewGroup = removeView.getParent();
      if (viewGroup instanceof ViewGroup) {
        ((ViewGroup) viewGroup).removeView(removeView);
      }
    }
    addDeviceButton.setVisibility(View.VISIBLE);

    WindowUtils.isShown = false;
    guideShowing = false;
  }

  /** 删除监听 */
  protected interface OnDeleteDeviceListener {

    /** 取消删除 */
    void onCancel();

    /** 执行删除 */
    void onDelete();
  }

  private static class OfflineMapListener implements MKOfflineMapListener {

    @Override
    public void onGetOfflineMapState(int type, int state) {

    }
  }

  /**
   * Upserts the track-delete record for a device's bssid. A new record also stores the sport,
   * track and cache directory paths; an existing one gets only a new flag and time, keeping its
   * stored paths.
   */
  private static class UpdateDeleteTrackRunnable extends VRunnable {
    private Device device;
    private boolean isDelete;

    UpdateDeleteTrackRunnable(String name, Device device, boolean isDelete) {
      super(name);
      this.device = device;
      this.isDelete = isDelete;
    }

    @Override
    public void vrun() {
      try {
        TrackDeleteInfo trackDelete = AppLib.getInstance().trackDeleteMgr
                .queryTrackDeleteByBsid(device.bssid);
        if (trackDelete == null) {
          trackDelete = new TrackDeleteInfo();
          trackDelete.setBssid(device.bssid);
          trackDelete.setDelete(isDelete);
          trackDelete.setDeleteTime(System.currentTimeMillis());
          trackDelete.setLocalSportDirPath(StorageMgr.getExtTrackSportDir());
          trackDelete.setLocalTrackDirPath(StorageMgr.getTrunkPath(device, 2));
          trackDelete.setCacheTrackDirPath(
                  StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(device.bssid));
           AppLib.getInstance().trackDeleteMgr.saveTrackDelete(trackDelete);
        } else {
          trackDelete.setDelete(isDelete);
          trackDelete.setDeleteTime(System.currentTimeMillis());
           AppLib.getInstance().trackDeleteMgr.updateTrackDelete(trackDelete);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
