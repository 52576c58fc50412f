/*
 * Runs one attempt to connect the phone to a device's network as a VRunnable started by
 * NetworkMgr.startNetworkConnectTask, and hands the result back through the global handler. vrun
 * stores connectWifi's result code in resultCode, and afterRun posts ConnectResultPoster, which
 * calls onConnectFinished with that stored code. connectWifi polls until timeoutMs passes, and
 * onConnectFinished turns the code into listener callbacks and, on success, a camera-network
 * notification. The listener is used without null checks, so it must be non-null, which
 * startNetworkConnectTask ensures before creating the task.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import android.net.NetworkInfo;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.device.DeviceConfigFactory;
import com.bririrex.app.sdk.utils.OSUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

class NetworkConnectTask extends VRunnable {
      final NetworkConnectListener listener;
      final Device               device;
      final long                 timeoutMs;
      final NetworkMgr           networkMgr;
      /**
       * Written by vrun and read when the posted runnable calls onConnectFinished; 65792 is the
       * only value treated as success.
       */
      int                        resultCode;

      NetworkConnectTask(NetworkMgr networkMgr, String tname, NetworkConnectListener listener, Device dev, long timeoutMs) {
          super(tname);
          this.networkMgr = networkMgr;
          this.listener=listener;
          this.device = dev;
          this.timeoutMs = timeoutMs;
      }
      
      /**
       * Posts the result to AppLib's globalHandler so onConnectFinished runs on that handler's
       * thread. If posting throws, it waits 100 ms and posts ConnectResultRetryPoster once; a
       * second failure is dropped and no result reaches the listener.
       */
      @Override
      protected void afterRun() {
          try {
              AppLib.getInstance().globalHandler.post(new ConnectResultPoster(this));
          } catch (Exception e) {
              TimeUtils.sleep(100);
              try {
                  AppLib.getInstance().globalHandler.post(new ConnectResultRetryPoster(this));
              } catch (Exception e1) {
              }
          }
      }
      
      /**
       * Returns a result code, 65792 meaning the target network is connected. For devType 2 the
       * target is mobile data and the recorded original network is restored; for other types the
       * device's SSID, password and BSSID go to wifiHandler.connectToWifi. Any exception yields
       * 65808.
       */
      int connectWifi() {
          try {
              // The result of openWifi is not used; the isWifiEnabled check below decides whether
              // to go on, after onConnecting has had its chance to cancel.
              networkMgr.wifiHandler.openWifi(10 * 1000);

              if (listener.onConnecting()) {
                  return 65801;
              }

              if (!networkMgr.wifiMgr.isWifiEnabled()) {
                  VLog.v("NetworkMgr", "wait wifi enable failed.");
                  return 65799;
              }

              if (device.devType == 2) {
                  if (networkMgr.wifiHandler.isConnectedMobile()) {
                      return 65792;
                  }
                  // 数据流量，先恢复原始网络
                  networkMgr.restoreOriginalNetwork(true);
              } else {
                  if (networkMgr.isCameraWifiConnected(device) && networkMgr.wifiHandler.isConnected(device)) {
                      return 65792;
                  }

                  // Checked only after the already-connected test, so a device of this kind that
                  // is already connected still returns 65792.
                  if (DeviceConfigFactory.getConfig(device).isHicarDevice() && OSUtils.isEMUIHigherThan(11)) {
                      // 如果是HiCar设备，则在EMUI11以上直接返回
                      return 65808;
                  }

                  networkMgr.wifiHandler.connectToWifi(device.ssid, device.wifiPwd, device.bssid);
              }

              long startConnTime = System.currentTimeMillis();
              long lastPrintTime = startConnTime;
              // strongT is the forced phase length while HicarServiceMgr.isHicarRunning is true;
              // with integer division, timeoutMs 20000 gives 20000 - 6666*2 = 6668 ms and 40000
              // gives 13334 ms.
              long strongT = timeoutMs - (timeoutMs / 3 * 2);
              boolean strongRetry = true;
              while (System.currentTimeMillis() - startConnTime < timeoutMs) {
                  if (listener.onConnecting()) {
                      return 65801;
                  }

                  // For the first second the loop only checks onConnecting every 50 ms; after that
                  // the connection is tested about once per 500 ms, each test also logging the
                  // elapsed time.
                  if (System.currentTimeMillis() - startConnTime < 1000) {
                      TimeUtils.sleep(50);
                      continue;
                  }
                  if (System.currentTimeMillis() - lastPrintTime < 500) {
                      TimeUtils.sleep(50);
                      continue;
                  }

                  lastPrintTime = System.currentTimeMillis();
                  VLog.v("NetworkMgr", "app wifi don't connected, wait " + (System.currentTimeMillis() - startConnTime));
                  if (device.devType == 2) {
                      if (networkMgr.wifiHandler.isConnectedMobile()) {
                          return 65792;
                      }
                  } else {
                      if (networkMgr.isCameraWifiConnected(device) && networkMgr.wifiHandler.isConnected(device)) {
                          return 65792;
                      }
                      // strongRetry is cleared once the forced phase ends (strongT while
                      // HicarServiceMgr.isHicarRunning, else 3000 ms), and on that same pass
                      // weakConnToWifi is called once unless isSystemOptSsid accepts the SSID;
                      // later passes skip this block.
                      if (strongRetry) {
                          // HicarService运行时，强制尝试时间为超时时间的1/3
                          if (HicarServiceMgr.isHicarRunning) {
                              if (System.currentTimeMillis() - startConnTime > strongT) {
                                  strongRetry = false;
                              }
                          } else {
                              // 否则强制尝试时间为3s
                              if (System.currentTimeMillis() - startConnTime > 3000) {
                                  strongRetry = false;
                              }
                          }
                          // 强制阶段结束时，非系统优化热点主动进行连接
                          if (!strongRetry && !networkMgr.wifiHandler.isSystemOptSsid(device.ssid)) {
                              networkMgr.wifiHandler.weakConnToWifi(device);
                          }
                      }
                  }
              }
              // 没设备wifi
              if (!networkMgr.wifiHandler.isNearby(device.ssid, device.bssid, device.macAddr, device.network)) {
                  return 65797;
              }
              // 密码错误
              if (3 == networkMgr.wifiHandler
                      .getWifiLastConnDetailsBySsid(device.ssid)) {
                  return 65794;
              } else if (NetworkInfo.DetailedState.OBTAINING_IPADDR == networkMgr.curWifiState) {
                  return 65795;
              } else if (NetworkInfo.DetailedState.AUTHENTICATING == networkMgr.curWifiState) {
                  return 65793;
              } else {
                  return 65796;
              }

          } catch (Exception e) {
              VLog.e("NetworkMgr", "connect wifi exception.", e);
              return 65808;
          }
      }
      
      /**
       * Maps the code to listener calls: setUCode, then onException with the stored code on
       * failure, then onConnectResult. For devType 2 a failed code is overridden when mobile data
       * is connected. The second onConnectResult argument is true when ret is true or wifi is
       * connected.
       */
      void onConnectFinished(int result) {
          boolean ret = 65792 == result ? true : false;
          try {
              listener.setUCode(result);
              if (!ret) {
                  listener.onException(listener.getUCode());
              }
              // 数据流量设备，按手机数据网络是否连接判断
              if (!ret && device.devType == 2) {
                  ret = networkMgr.wifiHandler.isConnectedMobile() || networkMgr.isMobileNetworkConnected();
              }
              VLog.i("NetworkMgr", device.ssid + " is connected?" + ret + " errcode:" + result+" ipv4"+networkMgr.getLocalIp(false));
              listener.onConnectResult(ret, ret || networkMgr.wifiHandler.isConnectedWifi());

          } catch (Exception e) {
              VLog.e("NetworkMgr", "");
          } finally {
              // Kept in finally, so the success notification goes out even if a listener call
              // throws after ret was decided.
              if (ret) {
                  networkMgr.notifyCameraNetworkOk(true, device);
              }
          }
      }
      
      /**
       * Only computes and stores the code; delivery to the listener happens in afterRun.
       */
      @Override
      public void vrun() {
          resultCode = connectWifi();
      }
  }
