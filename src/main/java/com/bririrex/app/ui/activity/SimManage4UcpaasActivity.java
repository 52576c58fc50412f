/*
 * Shows the data-plan screen for one device's SIM card. onCreate finds the Device from the uuid
 * and bssid extras and wires up the views. Each onResume updates the offline banner, asks netMgr
 * for an internet link, and then runs queryFlowfromSerOrDev to load SimBaseinfo off the main
 * thread. refreshData reloads the latest stored record from simflowDao and calls refreshSimStatus
 * and then refreshSimData, which set the wave ball, expiry, gift and package views. Activation
 * takes the same connect-then-async path and stores simFlowGift for the gift text. The options
 * menu depends on simBaseinfo, so it is invalidated after each query.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.devnet.dao.DevnetDao;
import com.bririrex.app.sdk.bz.devnet.dao.SimflowDao;
import com.bririrex.app.sdk.bz.devnet.model.DevnetStatus;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.bz.devnet.model.SimFlowGift;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.WaveBallView;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;

/**
 * 流量管理
 *
 */
public class SimManage4UcpaasActivity extends AbsActionbarActivity implements View.OnClickListener {

  /**
   * Log tag passed to every VLog call in this class.
   */
  public final static String tag = "SimManage4UcpaasActivity";
  
  /**
   * These four codes are matched against simBaseinfo.btnDesc in refreshPurchaseBtn; onClick also
   * compares btnDesc with 3, the PURCHASE_SIM value, to set is_buy_new_sim.
   */
  public static final int NOT_SHOW = 0;//当前卡状态不显示
  /**
   * Matched in refreshPurchaseBtn, where this code leaves the button text and visibility as they
   * were.
   */
  public static final int ACIVATE_SIM = 1;//激活卡
  public static final int CHARGE_FLOW = 2;//充值流量
  public static final int PURCHASE_SIM = 3;//购买卡

  /**
   * Device service, used to mark dev disconnected before server work and before reconnecting in
   * onClick.
   */
  private DeviceService devMgr;
  /**
   * Device resolved in onCreate from the uuid and bssid extras; the activity finishes at once if
   * none matches, so later code reads it without a null check.
   */
  private Device dev;
  private DevnetDao devnetDao;
  private SimflowDao simflowDao;
  private Context context;
  private MenuItem item;

  private RelativeLayout networkTip;
  /** 流量显示 */
  private WaveBallView waveBallView;
  /**
   * Set only by a successful activation, in the background thread; refreshSimStatus shows the
   * free-gift text when it is non-null and the normal plan layout when it is null.
   */
  private SimFlowGift simFlowGift;
  /**
   * Latest SIM record. It stays null until refreshData loads one, which is why onCreateOptionsMenu
   * checks it before use.
   */
  private SimBaseinfo simBaseinfo;
  private TextView usedFlowTv;
  private View simEnableBtn;

  private TextView tvFlowExpiryDate;
  private TextView tvFlowActivateGift;
  private TextView tvFlowAlarm;
  private TextView tvSimCardNumber;
  private TextView tvPackageDetails;
  private TextView tvFuelPackForThisMonth;
  private TextView tvPurchase;

  
  /**
   * Tracks whether the not-yet-started package rows are expanded; switchPackage flips it on each
   * tap of rl_nostart_package.
   */
  private boolean notStartPackageVisible = false;
  /** 充值按钮相关 ***/
  private TextView rechargeBtn;
  private LinearLayout llInsertSimCardAlarm;
  private RelativeLayout flowTipsRllayout;
  private TextView flowTipsTv;

  private View viewSupprotSimCard;
  private View viewNotSupportSimCard;
  private LinearLayout aLiPackageDescLlayout;
  private ImageView switchPackageIv;//切换后面未启用的套餐信息
  private TextView packageOneTv;
  private TextView packageTwoTv;
  private LinearLayout aliPackageRemainLayout;
  private RelativeLayout noStartPackageLayout;
  private TextView remainFlowTv;
  private TextView remainDayTv;
   private FrameLayout rechargeFllayout;

  /**
   * Set true in onCreate and cleared in onPause. queryFlowfromSerOrDev shows and dismisses its
   * loading dialog only while this is true, so that dialog appears on the first resume and not on
   * later ones.
   */
  private boolean isCreate = false;
  /**
   * Display time passed to WaitingDialog.show for the switch-wait and loading dialogs.
   */
  private static final int DLG_SHOW_TIME = 30;

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getSupportActionBar().setTitle(R.string.sim_manage);
    setContentView(R.layout.simcard_manage_4ucpaas_activity_layout);
    // The same two extras are read again in onOptionsItemSelected and passed on unchanged.
    String uuid = getIntent().getStringExtra("extra_uuid");
    String bssid = getIntent().getStringExtra("extra_bssid");
    dev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
    // Finishing here skips setup. onResume repeats the null check, so no query starts without a
    // device.
    if (dev == null) {
      finish();
      return;
    }
    context = this;
    isCreate = true;
    simflowDao = AppLib.getInstance().devnetMgr.simflowDao;
    devnetDao = AppLib.getInstance().devnetMgr.devnetDao;
    devMgr = AppLib.getInstance().devMgr;
    // initView must run before initListener, because initListener registers listeners on the
    // noStartPackageLayout and tvPurchase fields that initView assigns.
    initView();
    initListener();
  }

  /**
   * Activates the card once internet is available. If onPreConn reports support, activation starts
   * at once and true is returned. Otherwise a waiting dialog is shown, false is returned, and
   * onConnectResult later activates on success or shows a failure toast.
   */
  @SuppressWarnings("deprecation")
  private void activateSimcard() {
    netMgr.startInternetConnectTask(new NetworkConnectListener() {

      @Override
      public void onException(int type) {
      }

      @Override
      public void onConnectResult(boolean isConned, boolean isWifiDevConned) {
        refreshNetworkTip();
        VDialog.dismissAll();
        if (isConned) {
          activateSimcardWhenNetOk();
        } else {
          VToast.makeShort(R.string.comm_msg_net_connected_fail);
        }
      }

      @Override
      public boolean onPreConn(boolean isSupport, boolean isWifiDevAutoSwitch) {
        if (isSupport) {
          activateSimcardWhenNetOk();
        } else {
          String str = getString(R.string.comm_con_wait_internet_switch);
          VDialog.dismissAll();
          WaitingDialog.createGeneralDialog(context, str).show(50);;
        }
        return isSupport;
      }

      @Override
      public boolean onConnecting() {
        return false;
      }
    });
  }

  /*
   * 激活流量卡
   */
  @SuppressLint("StaticFieldLeak")
  private void activateSimcardWhenNetOk() {
    // Runs the first activation off the main thread. onPreExecute disables the enable button so a
    // second tap cannot start a parallel activation. A null gift from firstActivation counts as
    // failure: the button is re-enabled and a toast is shown. On success the record is reloaded
    // and the screen refreshed, so refreshSimStatus switches to the gift layout.
    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, SimFlowGift>() {

      @Override
      protected SimFlowGift doInBackground(Object... params) {
        devMgr.deviceDisconnected(dev);
        // Writes the field directly from the background thread; onPostExecute and refreshSimStatus
        // then read the same value on the main thread.
        simFlowGift = simflowDao.firstActivation(dev.simCardParamInfo.simCcid);
        DevnetStatus status = devnetDao.getLastStatus(dev.devUuid);
        // Binding is attempted only when a last status exists and reports isBindedNone; a null
        // status skips it.
        if (status != null && status.isBindedNone()) {
          // 激活流量卡后，绑定后台账号
          AppLib.getInstance().devnetMgr.bindAuthority(dev.devUuid);
        }
        return simFlowGift;
      }

      protected void onPreExecute() {
        simEnableBtn.setClickable(false);
      }

      @Override
      protected void onPostExecute(SimFlowGift result) {
        refreshNetworkTip();
        if (result == null) {
          simEnableBtn.setClickable(true);
          VToast.makeShort(R.string.sim_activated_failed);
        } else {
          // 激活成功后，重新查询流量卡信息
          simBaseinfo = simflowDao.getLastSimBaseinfo(dev.simCardParamInfo.simCcid);
          refreshData();
        }
      }
    });
  }

  /**
   * Connects before querying, with the same shape as activateSimcard. A failed connection
   * dismisses the general waiting dialog and shows a toast. Success, either at once through
   * onPreConn or later through onConnectResult, runs queryFlowfromSerOrDev.
   */
  private void doInternetToGetFlow() {
    netMgr.startInternetConnectTask(new NetworkConnectListener() {

      @Override
      public void onException(int type) {
      }

      @Override
      public void onConnectResult(boolean isConned, boolean isWifiDevConned) {
        refreshNetworkTip();
        if (!isConned) {
          WaitingDialog.dismissGeneralDialog();
          VToast.makeShort(R.string.comm_msg_net_connected_fail);
        } else {
          VDialog.dismissAll();
          queryFlowfromSerOrDev();
        }
      }

      @Override
      public boolean onPreConn(boolean isSupport, boolean isWifiDevAutoSwitch) {
        if (isSupport) {
          queryFlowfromSerOrDev();
        } else {
          String str = getString(R.string.comm_con_wait_internet_switch);
          VDialog.dismissAll();
          WaitingDialog.createGeneralDialog(context, str).show(DLG_SHOW_TIME);
        }
        return isSupport;
      }

      @Override
      public boolean onConnecting() {
        return false;
      }
    });
  }

  /**
   * Returns the common date format when the app language string is exactly zh_CN, and
   * TimeUtils.formatDate(time, true) for every other language.
   */
  private String formatTime(long time) {
    if ( "zh_CN".equals(LanguageMgr.getAppLanStr())) {
      return TimeUtils.formatCommonData(time);
    }

    return TimeUtils.formatDate(time, true);
  }

  /**
   * Builds an alarm line from simBaseinfo, checking in a fixed order: lack of flow first (the
   * used-up text when remainFlow is 0), then expiry alarm, then expired, else an empty string. The
   * discount value is formatted with Double.toString, for example 8.5 becomes "8.5".
   */
  private String getFLowAlarmTips(int discount) {
      String disCount = Double.toString(simBaseinfo.discount);
    if (simBaseinfo.isFlowLack()) {
      if (simBaseinfo.remainFlow == 0) {
        return String.format(getString(R.string.title_flow_useup_tips), disCount);
      }
      return String.format(getString(R.string.title_flow_lack_tips), disCount);
    }

    if (simBaseinfo.isFlowExpiredAlarm()) {
      return String.format(getString(R.string.title_flow_expire_alarm), disCount);
    }

    if (simBaseinfo.isFlowSimHasExpired()) {
      if (simBaseinfo.isALI_JD()) {
        // Example: expiry 100 days ago gives 8,640,000,000 ms, which is at least 7,776,000,000 (90
        // × 86,400,000), so the 90-day message is returned. At 30 days the text instead uses the
        // formatted expiry date and the discount.
        long overdueTime = System.currentTimeMillis() - simBaseinfo.expiryDate;
        // 过期已满90天
        if (overdueTime >= 7776000000L) {
          return getString(R.string.title_ali_flow_has_expire_90);
        }
        return String.format(getString(R.string.title_ali_flow_has_expire),TimeUtils.formatYYMMddData(simBaseinfo.expiryDate), disCount);
      }
      return String.format(getString(R.string.title_flow_has_expire), disCount);
    }

    return "";
  }

  /**
   * All clicks go to this activity's onClick, which dispatches on the view id.
   */
  private void initListener() {
    findViewById(R.id.sim_enable_btn).setOnClickListener(this);
    findViewById(R.id.back_to_device).setOnClickListener(this);
    findViewById(R.id.sim_flow_use_detail_ly).setOnClickListener(this);
    findViewById(R.id.sim_flow_handle_ly).setOnClickListener(this);
    findViewById(R.id.setting_btn).setOnClickListener(this);
    findViewById(R.id.btn_prepaid_phone_immediately).setOnClickListener(this);
    noStartPackageLayout.setOnClickListener(this);
    tvPurchase.setOnClickListener(this);
  }

  /**
   * Caches view references from the layout set in onCreate; it must run after setContentView, or
   * findViewById returns null.
   */
  private void initView() {
    networkTip = findViewById(R.id.no_network_tip);
    waveBallView = findViewById(R.id.flow_statistic_wavaball_view);
    tvFlowExpiryDate = findViewById(R.id.tv_flow_expiry_date);
    tvFlowActivateGift = findViewById(R.id.tv_flow_activate_give);
    usedFlowTv = findViewById(R.id.sim_used_dataflow);
    simEnableBtn = findViewById(R.id.sim_enable_btn);
    tvFlowAlarm = findViewById(R.id.tv_flow_alarm);
    tvSimCardNumber = findViewById(R.id.tv_sim_card_number);
    tvPackageDetails = findViewById(R.id.tv_package_details);
    tvFuelPackForThisMonth = findViewById(R.id.tv_fuel_pack_for_this_month);
    viewSupprotSimCard = findViewById(R.id.view_support_sim_card);
    viewNotSupportSimCard = findViewById(R.id.view_not_support_sim_card);
    llInsertSimCardAlarm = findViewById(R.id.ll_insert_sim_card_alarm);
    rechargeBtn = findViewById(R.id.btn_prepaid_phone_immediately);
    flowTipsRllayout = findViewById(R.id.rl_flow_tips);
    flowTipsTv = findViewById(R.id.tv_flow_tips);
    aLiPackageDescLlayout = findViewById(R.id.ll_package_desc);
    switchPackageIv = findViewById(R.id.iv_switch_package);
    packageOneTv  = findViewById(R.id.tv_package_one);
    packageTwoTv = findViewById(R.id.tv_package_two);
    aliPackageRemainLayout = findViewById(R.id.ll_ali_flow);
    noStartPackageLayout = findViewById(R.id.rl_nostart_package);
    remainFlowTv = findViewById(R.id.tv_remain_flow_value);
    remainDayTv = findViewById(R.id.tv_remain_day_value);
    rechargeFllayout = findViewById(R.id.fl_recharge_btn);
    tvPurchase = (TextView)findViewById(R.id.tv_purchase);
  }

  /**
   * 查询流量卡信息。
   */
  @SuppressLint("StaticFieldLeak")
  private void queryFlowfromSerOrDev() {
    // Loads SimBaseinfo by the card's ccid in the background. The device is marked disconnected
    // first, but only if it is still connected. A null result closes the activity, because there
    // is nothing to show. Any non-null result triggers refreshData. The menu is invalidated on
    // both paths so its visibility is recomputed.
    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, SimBaseinfo>() {
      @Override
      protected SimBaseinfo doInBackground(Object... params) {
        if (dev.isConnected) devMgr.deviceDisconnected(dev);
        SimBaseinfo result = simflowDao.checkSimBaseinfo(dev.simCardParamInfo.simCcid);
        return result;
      }

      protected void onPreExecute() {
        super.onPreExecute();
        // Clears any connection-wait dialog before the loading dialog is shown, so the two do not
        // stack.
        VDialog.dismissAll();
        if (isCreate) {
          WaitingDialog
              .createGeneralDialog(context,
                  context.getResources().getString(R.string.hard_loading))
              .show(DLG_SHOW_TIME);
        }
      }

      @Override
      protected void onPostExecute(SimBaseinfo result) {

        if (isCreate) {
          WaitingDialog.dismissGeneralDialog();
        }
        if (result == null) {
          VLog.v(tag, "result == null");
          finish();
        } else {
          // refreshData then replaces this with simflowDao.getLastSimBaseinfo, so the screen shows
          // the DAO's latest stored record for the ccid.
          simBaseinfo = result;
          refreshData();
        }
        supportInvalidateOptionsMenu();
      }

    });
  }

  private void handleData(SimBaseinfo result) {

  }

  /**
   * Returns without changing any view when no record is stored. Category 2 shows only the
   * not-supported view; any other category shows the supported view. refreshSimStatus runs before
   * refreshSimData so that the later visibility changes win, for example hiding ll_flow_normal for
   * ALI_JD cards or hiding the expiry date when expiryProtectDate is at least 90.
   */
  private void refreshData() {
    simBaseinfo = simflowDao.getLastSimBaseinfo(dev.simCardParamInfo.simCcid);
    if (simBaseinfo == null ) {
      return;
    }
    VLog.v(tag,"simBaseinfo.category" + simBaseinfo.category + "simBaseinfo.iccid" + simBaseinfo.iccid);
    VLog.d(tag, "----initData():" + System.currentTimeMillis() + "dev.isConnected:" + dev.isConnected
        + "  ");
    if (simBaseinfo != null && simBaseinfo.category != 2) {
      viewSupprotSimCard.setVisibility(View.VISIBLE);
      viewNotSupportSimCard.setVisibility(View.GONE);

      refreshSimStatus();
      refreshSimData();
      // Forces a redraw so the new colours and percent set in refreshSimData appear.
      waveBallView.invalidate();
    }else {
      viewSupprotSimCard.setVisibility(View.GONE);
      viewNotSupportSimCard.setVisibility(View.VISIBLE);
      VLog.v(tag, "not support sim card.");
    }
  }

  /**
   * Network callbacks may arrive off the main thread, so a call from another thread re-posts
   * itself through runOnUi and returns; only main-thread calls touch networkTip.
   */
  @SuppressWarnings("deprecation")
  private void refreshNetworkTip() {
    if (!SystemUtils.isInMainThread()) {
      runOnUi(new Runnable() {
        @Override
        public void run() {
          refreshNetworkTip();
        }
      });
      return;
    }
    VLog.d(tag, "refreshNetworkTip() NetworkUtils.isInternetConnected()" + NetworkUtils.isInternetConnected());
    if (NetworkUtils.isInternetConnected()) {
      networkTip.setVisibility(View.GONE);
    } else {
      networkTip.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only NOT_SHOW changes visibility, by hiding the container; the others change only the button
   * text. Unknown codes change nothing, and the container stays as refreshSimStatus left it.
   */
  private void refreshPurchaseBtn(int btnDesc) {
    switch (btnDesc) {
      case NOT_SHOW:
        rechargeFllayout.setVisibility(View.GONE);
        break;
      case ACIVATE_SIM:
        break;
      case CHARGE_FLOW:
        rechargeBtn.setText(getString(R.string.title_sim_recharge));
        break;
      case PURCHASE_SIM:
        rechargeBtn.setText(getString(R.string.title_sim_buy));
        break;
    }
  }

  /*
   * 刷新数据
   */
  @SuppressWarnings("deprecation")
  private void refreshSimData() {
    // New cards get a grey ball showing 0 at 0 percent. Other cards show the remaining flow and
    // unit, the expiry or overdue text, flow tips, the purchase button and, for ALI_JD cards, the
    // package rows.
    waveBallView.setCriclebackColor(getResources().getColor(R.color.white_alpha0));
    if (simBaseinfo.isNewCard()) {
      waveBallView.setTextColor(getResources().getColor(R.color.color_afafaf));
      waveBallView.setTitleColor(getResources().getColor(R.color.color_afafaf));
      waveBallView.setWaterColor(getResources().getColor(R.color.color_afafaf));
      waveBallView.setInnerCicleColor(getResources().getColor(R.color.color_dcdcdc));
      waveBallView.setFlowDataStr(SimCardParamInfo.getFlowShowStr(0));
      waveBallView.setPercent(0);
    } else {
      usedFlowTv.setText(SimCardParamInfo.getFlowShowStr(simBaseinfo.usedMonth)
          + SimCardParamInfo.getFlowShowUnit(simBaseinfo.usedMonth));
      String remainFlow = SimCardParamInfo.getFlowShowStr(simBaseinfo.remainFlow);
      waveBallView.setFlowDataStr(remainFlow);
      waveBallView.setFlowUnit(SimCardParamInfo.getFlowShowUnit(simBaseinfo.remainFlow));
      // The totalFlow > 0 check avoids dividing by zero; a zero or negative total draws an empty
      // ball.
      if (simBaseinfo.totalFlow > 0) {
        waveBallView.setPercent(simBaseinfo.remainFlow / simBaseinfo.totalFlow);
      } else {
        waveBallView.setPercent(0);
      }
      // Alarm or overdue cards get red text and red water. Only the normal branch hides
      // tvFlowAlarm.
      if (simBaseinfo.isFlowAlarm() || simBaseinfo.isFlowOverdue()) {
        // 告警
        waveBallView.setTextColor(getResources().getColor(R.color.color_e60a14));
        waveBallView.setTitleColor(getResources().getColor(R.color.color_3e3e3e));
        waveBallView.setWaterColor(getResources().getColor(R.color.color_87e60a14));
        waveBallView.setInnerCicleColor(getResources().getColor(R.color.color_dcdcdc));
      } else {
        waveBallView.setTextColor(getResources().getColor(R.color.comm_text_color_black));
        waveBallView.setTitleColor(getResources().getColor(R.color.color_3e3e3e));
        waveBallView.setWaterColor(getResources().getColor(R.color.color_871E7DFF));
        waveBallView.setInnerCicleColor(getResources().getColor(R.color.color_dcdcdc));
        tvFlowAlarm.setVisibility(View.GONE);
      }

      // Overdue replaces the expiry date text with the overdue tip; otherwise the date is
      // formatted by formatTime for the current language.
      if (simBaseinfo.isFlowOverdue()) {
        tvFlowExpiryDate.setText(R.string.sim_card_flow_overdue_tip);
      } else {
        tvFlowExpiryDate.setText(MessageFormat.format(getString(R.string.sim_card_flow_expiry_date),
            formatTime(simBaseinfo.expiryDate)));
      }

      // 流量告警提示信息
      showFlowTips(simBaseinfo.desc);

      // 刷新充值按钮
      refreshPurchaseBtn(simBaseinfo.btnDesc);
      // ALI_JD卡状态显示
      if(simBaseinfo.isALI_JD()){
        aLiPackageDescLlayout.setVisibility(View.VISIBLE);
        aliPackageRemainLayout.setVisibility(View.VISIBLE);
        String remainFlowStr = SimCardParamInfo.getFlowShowStr(simBaseinfo.remainFlow) + SimCardParamInfo.getFlowShowUnit(simBaseinfo.remainFlow);
        remainFlowTv.setText(remainFlowStr);
        remainDayTv.setText(simBaseinfo.daySpace + getString(R.string.title_day));
        findViewById(R.id.ll_flow_normal).setVisibility(View.GONE);
        // Package rows depend on extend size. One entry fills packageOneTv with name and
        // description. Two fill both rows, each with its order. Three or more fill no row and hide
        // the recharge container.
        if(simBaseinfo.extend != null && simBaseinfo.extend.size() > 0){
          noStartPackageLayout.setVisibility(View.VISIBLE);
          if (simBaseinfo.extend.size() == 1) {
            SimBaseinfo.Package pkg = simBaseinfo.extend.get(0);
            packageOneTv.setText(String.format("%s | %s",pkg.packageName,pkg.desc));
          }else if (simBaseinfo.extend.size() == 2) {
            SimBaseinfo.Package pkg1 = simBaseinfo.extend.get(0);
            SimBaseinfo.Package pkg2 = simBaseinfo.extend.get(1);
            packageOneTv.setText(String.format("%s | %s | %s",pkg1.order,pkg1.packageName,pkg1.desc));
            packageTwoTv.setText(String.format("%s | %s | %s",pkg2.order,pkg2.packageName,pkg2.desc));
          }else {
            rechargeFllayout.setVisibility(View.GONE);
          }
        }else {
          // A null or empty extend hides the not-started package block.
          noStartPackageLayout.setVisibility(View.GONE);
        }
      }else {
        aLiPackageDescLlayout.setVisibility(View.INVISIBLE);
        aliPackageRemainLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_flow_normal).setVisibility(View.VISIBLE);
      }

      // Runs last, so it overrides earlier visibility changes. Example: expiryProtectDate 95 hides
      // the expiry date and package details and also fails the <= 90 menu check; at exactly 90
      // both views are hidden and the menu item is shown.
      if (simBaseinfo.expiryProtectDate >= 90){
        tvFlowExpiryDate.setVisibility(View.GONE);
        tvPackageDetails.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Chooses one of three layouts. A new card shows the new-card block and hides recharge. A card
   * with no activation gift (simFlowGift null) shows the normal plan. A card just activated shows
   * the gift text and the activate-ok block. The last two also show the recharge button.
   */
  private void refreshSimStatus() {
    tvSimCardNumber.setText(String.format(getString(R.string.sim_card_number), simBaseinfo.iccid));
    if (simBaseinfo.isNewCard()) {
      // 新卡首次使用
      tvFlowExpiryDate.setVisibility(View.GONE);
      tvFlowActivateGift.setVisibility(View.GONE);
      findViewById(R.id.ll_flow_normal).setVisibility(View.GONE);
      findViewById(R.id.ll_flow_new_card).setVisibility(View.VISIBLE);
      findViewById(R.id.btn_prepaid_phone_immediately).setVisibility(View.GONE);
      findViewById(R.id.ll_flow_activate_ok).setVisibility(View.GONE);
      rechargeFllayout.setVisibility(View.GONE);
    } else {
      if (simFlowGift == null) {
        tvFlowExpiryDate.setVisibility(View.VISIBLE);
        tvFlowActivateGift.setVisibility(View.GONE);
        findViewById(R.id.ll_flow_normal).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_flow_new_card).setVisibility(View.GONE);
        findViewById(R.id.btn_prepaid_phone_immediately).setVisibility(View.VISIBLE);
        WareActivityRule warePlan = dev.getWareActivityRule();
        // The badge image is shown only when the device has a ware rule whose getRealWareRuleType
        // is 3; a null rule hides it.
        findViewById(R.id.iv_prepaid_phone_immediately).setVisibility((warePlan != null && warePlan.getRealWareRuleType() == 3) ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_flow_activate_ok).setVisibility(View.GONE);
        rechargeFllayout.setVisibility(View.VISIBLE);
      } else {
        tvFlowExpiryDate.setVisibility(View.VISIBLE);
        tvFlowActivateGift.setVisibility(View.VISIBLE);
        // By default the gift text uses the days format, filled as (flow, days). Monthly plans
        // replace it with the months format, whose arguments come in the reverse order (months,
        // flow).
        String dayStr = String.valueOf(simFlowGift.freeDays);
        String monthStr = String.valueOf(simFlowGift.freeMonths);
        String freeStr = SimCardParamInfo.getFlowShowStr(simFlowGift.freeRatePlan);
        String giveText = String.format(getString(R.string.sim_first_activate_give_flow_tip_days),
            freeStr, dayStr);
        if (simFlowGift.ratePlanType == SimFlowGift.RATE_PLAN_TYPE_MONTHS) {
          giveText = String.format(getString(R.string.sim_first_activate_give_flow_tip), monthStr, freeStr);
        }
        tvFlowActivateGift.setText(giveText);
        findViewById(R.id.ll_flow_normal).setVisibility(View.GONE);
        findViewById(R.id.ll_flow_new_card).setVisibility(View.GONE);
        findViewById(R.id.btn_prepaid_phone_immediately).setVisibility(View.VISIBLE);
        WareActivityRule warePlan = dev.getWareActivityRule();
        findViewById(R.id.iv_prepaid_phone_immediately).setVisibility((warePlan != null && warePlan.getRealWareRuleType() == 3) ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_flow_activate_ok).setVisibility(View.VISIBLE);
        rechargeFllayout.setVisibility(View.VISIBLE);
      }
      // Only ALI_JD cards show the package-detail line, filled with the package name; other cards
      // hide it and the fuel-pack row.
      if(!simBaseinfo.isALI_JD()){
        findViewById(R.id.ll_fuel_pack_for_this_month).setVisibility(View.GONE);
        findViewById(R.id.tv_package_details).setVisibility(View.GONE);
      }else{
        findViewById(R.id.tv_package_details).setVisibility(View.VISIBLE);
        tvPackageDetails.setText(String.format(getString(R.string.package_detail),simBaseinfo.packageName));
      }
    }
  }

  /**
   * TextUtils.isEmpty treats both null and "" as no tip. In that case the insert-SIM alarm row is
   * shown in place of the tip row, so exactly one of the two is visible.
   */
  private void showFlowTips(String flowTips) {
    if (TextUtils.isEmpty(flowTips)) {
      flowTipsRllayout.setVisibility(View.GONE);
      llInsertSimCardAlarm.setVisibility(View.VISIBLE);
    } else {
      llInsertSimCardAlarm.setVisibility(View.GONE);
      flowTipsRllayout.setVisibility(View.VISIBLE);
      flowTipsTv.setText(flowTips);
    }
  }

  /**
   * Toggles the not-started package rows between visible and INVISIBLE, keeping their layout
   * space. The arrow icon points up while they are expanded.
   */
  private void switchPackage(){
    if(notStartPackageVisible){
      notStartPackageVisible = false;
      switchPackageIv.setImageResource(R.drawable.ic_arrow_bottom);
      packageOneTv.setVisibility(View.INVISIBLE);
      packageTwoTv.setVisibility(View.INVISIBLE);
    }else {
      notStartPackageVisible = true;
      switchPackageIv.setImageResource(R.drawable.ic_arrow_up);
      packageOneTv.setVisibility(View.VISIBLE);
      packageTwoTv.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The purchase-related branches check internet first and then the new-card case, each with its
   * own toast. Only when both pass do they go through ServerUiUtils.checkLogonAndDoSomething
   * before opening the next screen.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.sim_enable_btn:
        activateSimcard();
        break;
      case R.id.back_to_device:
        // The device is marked disconnected, then DeviceConnectUtils reconnects it, and the
        // activity finishes only inside the callback.
        devMgr.deviceDisconnected(dev);
        DeviceConnectUtils.connAndCallback(dev, new VCallBack() {

          @Override
          public Object callBack(Object t) {
            finish();
            return null;
          }
        });
        break;
      case R.id.sim_flow_use_detail_ly:
        if (simBaseinfo == null) break;
        // 查询流量使用情况
        if (simBaseinfo.isNewCard()) {
          VToast.makeLong(R.string.sim_first_enable_tip);
        } else {
          ServerUiUtils.checkLogonAndDoSomething((Activity) context, new ServerUiUtils.OnLogonCallback() {
            public void onLogon(boolean logon) {
              Intent intentFluwUse = new Intent(context, SimFlowHisRecordUsedActivity.class);
              intentFluwUse.putExtra("bundle_iccid", simBaseinfo.iccid);
              intentFluwUse.putExtra("bundle_sim_card_type", simBaseinfo.category);
              startActivity(intentFluwUse);
            }
          });
        }

        break;
      case R.id.sim_flow_handle_ly:
        if (simBaseinfo == null) break;
        // 跳转到流量充值提示页面
        if (!NetworkUtils.isInternetConnected()) {
          VToast.makeLong(R.string.sim_no_network_tip);
        } else if (simBaseinfo.isNewCard()) {
          VToast.makeLong(R.string.sim_first_enable_tip);
        } else {
            ServerUiUtils.checkLogonAndDoSomething((Activity) context, new ServerUiUtils.OnLogonCallback() {
              @Override
              public void onLogon(boolean logon) {
                Intent intent = new Intent(context, SimFlowBusinessUcpaasActivity.class);
                intent.putExtra("extra_uuid", dev.devUuid);
                intent.putExtra("extra_bssid", dev.bssid);
                startActivity(intent);
              }
            });

        }
        break;
      case R.id.btn_prepaid_phone_immediately:
        if (simBaseinfo == null) break;
        // 充值流量或购买新卡
        if (!NetworkUtils.isInternetConnected()) {
          VToast.makeLong(R.string.sim_no_network_tip);
        } else if (simBaseinfo.isNewCard()) {
          VToast.makeLong(R.string.sim_first_enable_tip);
        } else {
          ServerUiUtils.checkLogonAndDoSomething((Activity) context, new ServerUiUtils.OnLogonCallback() {
            public void onLogon(boolean logon) {
              Intent intent = null;
              // Category 4 opens the SIM-box screen and every other category opens the ucpaas
              // screen. is_buy_new_sim is true only when btnDesc equals PURCHASE_SIM.
              if (simBaseinfo.category == 4) {//SIM卡盒
                intent = new Intent(context, SimFlowBusinessSimBoxActivity.class);
              } else {//ucpaas
                intent = new Intent(context, SimFlowBusinessUcpaasActivity.class);
              }
              intent.putExtra("extra_uuid", dev.devUuid);
              intent.putExtra("extra_bssid", dev.bssid);
              intent.putExtra("is_buy_new_sim",simBaseinfo.btnDesc == 3);
              intent.putExtra("flow_alarm_tips",simBaseinfo.desc);
              startActivity(intent);
            }
          });
        }
        break;
      case R.id.setting_btn:
        // Opens the system's main settings screen.
        Intent wirelessSettings = new Intent(Settings.ACTION_SETTINGS);
        startActivity(wirelessSettings);
        break;
      case R.id.rl_nostart_package:
        switchPackage();
        break;
      case R.id.tv_purchase:
        // Unlike the recharge button, this path has no new-card check and always asks the next
        // screen to buy a new SIM.
        if (!NetworkUtils.isInternetConnected()) {
          VToast.makeLong(R.string.sim_no_network_tip);
        }else {
          ServerUiUtils.checkLogonAndDoSomething((Activity) context, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean logon) {
              Intent intent = new Intent(context, SimFlowBusinessUcpaasActivity.class);
              intent.putExtra("extra_uuid", dev.devUuid);
              intent.putExtra("extra_bssid", dev.bssid);
              intent.putExtra("is_buy_new_sim", true);
              intent.putExtra("flow_alarm_tips", simBaseinfo.desc);
              startActivity(intent);
            }
          });
        }
        break;
    }
  }

  /**
   * The traffic-management item is hidden until simBaseinfo is loaded. After that it is shown only
   * for ALI_JD cards whose expiryProtectDate is at most 90. supportInvalidateOptionsMenu in
   * onResume and after each query rebuilds the menu with current data.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.action_traffic_management, menu);
    item = menu.findItem(R.id.action_traffic_management);
    if(simBaseinfo != null && simBaseinfo.isALI_JD() && simBaseinfo.expiryProtectDate <= 90){
      item.setVisible(true);
    }else {
      item.setVisible(false);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id){
      case android.R.id.home:
        finish();
        return true;
      case R.id.action_traffic_management:
        // Passes on this activity's original extras rather than the fields of dev.
        Intent intent = new Intent(this,SimTheFlowOfSubsidiaryActivity.class);
        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        intent.putExtra("extra_uuid", uuid);
        intent.putExtra("extra_bssid", bssid);
        startActivity(intent);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Clearing this stops queryFlowfromSerOrDev from showing or dismissing its loading dialog
    // after the first pause.
    isCreate = false;
  }

  @Override
  protected void onResume() {
    // Runs on every return to the screen, so the data is re-queried each time and not only on
    // first creation.
    super.onResume();
    if (dev == null) {
      finish();
      return;
    }
    refreshNetworkTip();
    doInternetToGetFlow();
    supportInvalidateOptionsMenu();
  }

  /**
   * Returns false to the base class hook isAutoRestoreAPDeviceWifi.
   */
  @Override
  protected boolean isAutoRestoreAPDeviceWifi() {
      return false;
  }

  /**
   * Maps 1 to 9 to the matching single Chinese numeral character; any other value, including 0 and
   * negatives, gives an empty string.
   */
  private String getNumString(int num){
    switch (num){
      case 1:
        return "一";
      case 2:
        return "二";
      case 3:
        return "三";
      case 4:
        return "四";
      case 5:
        return "五";
      case 6:
        return "六";
      case 7:
        return "七";
      case 8:
        return "八";
      case 9:
        return "九";
      default:return "";
    }
  }
}
