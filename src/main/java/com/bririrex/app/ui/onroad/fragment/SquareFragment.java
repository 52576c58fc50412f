/*
 * Drives a scrolling feed screen made of a rotating banner, a headline ticker, a horizontal
 * activities strip, a row of entry shortcuts and a tabbed pager of child fragments under a
 * collapsible app bar. Content flows through four LiveData lists on SquareViewModel.
 * loadDataFromCache fills them from serialized cache, and updateLatestData fills them from
 * storageMgr.fragDao queries and rewrites that cache. The observers registered in onCreateView
 * copy each list into a local field and show or hide its section. onResume picks one of the two
 * loaders by connectivity, and pull-to-refresh reruns the network loader. Banner, activity and
 * shortcut clicks may pass a login check and a connectivity task before routing to a web page, the
 * store navigator or another activity.
 */
package com.bririrex.app.ui.onroad.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.cam.ddpai_overseas.R;
import com.google.android.material.appbar.AppBarLayout;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.ActivitiesBean;
import com.bririrex.app.sdk.bz.paiyouq.model.BannerData;
import com.bririrex.app.sdk.bz.paiyouq.model.HeadlinesBean;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeListBean;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.AESCrypt;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.BaseMainActivity;
import com.bririrex.app.ui.activity.QRCodeListActivity;
import com.bririrex.app.ui.activity.QRCodeMoveCarActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.onroad.SquareTabTitleView;
import com.bririrex.app.ui.onroad.adapter.activitiesAdapter.ActivitiesAdapter;
import com.bririrex.app.ui.onroad.adapter.activitiesAdapter.ActivitiesItemDecoration;
import com.bririrex.app.ui.onroad.bean.CommonTab;
import com.bririrex.app.ui.onroad.model.OnRoadViewModel;
import com.bririrex.app.ui.onroad.model.SquareViewModel;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.router.RouterHelper;
import com.bririrex.app.ui.router.pistore.PiStoreNavigator;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.util.widget.TextSwitcherView;
import com.bririrex.app.ui.widget.MapWrapFrame;
import com.bririrex.app.ui.widget.banner.Banner;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.github.magicindicator.ViewPagerHelper;
import com.bririrex.app.ui.widget.github.magicindicator.indicator.WrapPagerIndicator;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.SmartRefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.header.DDPHeader;
import com.bririrex.app.ui.widget.onroadentrance.OnRoadEntranceLayout;
import com.bririrex.app.ui.widget.recyclerview.NoScrollAtEndRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class SquareFragment extends AbsFragment implements OnRoadEntranceLayout.OnEntrancesClickListener, Banner.OnBannerClickListener, TextSwitcherView.OnSwitcherClickListener, ActivitiesAdapter.OnActivitiesClickListener, ViewPager.OnPageChangeListener {
    private final static String TAG = "SquareFragment";

    private final static int SHOW_TOP_NUM = 3;
    private final static int TOP_TYPE = 1;

    private Banner vfBanner;
    private OnRoadEntranceLayout entrancelayout;
    private TextSwitcherView tsvHeadlines;
    private NoScrollAtEndRecyclerView rvActivities;
    private ActivitiesAdapter rvActivitiesAdapter;
    private MapWrapFrame traceAreaWrapper;
    private View cvheadlines;
    private View cvEntranceContainer;
    private MagicIndicator squareIndicator;
    private ViewPager viewPager;
    private SmartRefreshLayout srlSquare;
    private AppBarLayout ablSquare;

    /**
     * Local mirrors of the last value each observer received. onBannerClick indexes bannerDataList
     * directly, so its positions must stay in step with the pages given to vfBanner; startRoll
     * reads the sizes to decide whether rolling makes sense.
     */
    private final List<BannerData> bannerDataList = new ArrayList<>();
    private final List<HeadlinesBean> headlinesBeanList = new ArrayList<>();
    private final List<ActivitiesBean> activitiesBeanList = new ArrayList<>();
    private final List<ActivitiesBean> activitiesType2BeanList = new ArrayList<>();

    private SquareViewModel viewModel;
    /**
     * Stays null when getActivity() returned null during onCreateView, which is why the app-bar
     * offset listener checks it before writing.
     */
    @Nullable
    private OnRoadViewModel vmOnRoad;

    /**
     * Created lazily on the first qrCodeIntent call and reused by every later call. The
     * connectivity listeners declare their own dialogs and never use this one.
     */
    private WaitingDialog waitingDialog;
    private static final int FUNC_LIST_SPAN_COUNT = 5;
    /**
     * Assigned in onViewCreated and read inside the background jobs of updateLatestData.
     */
    private StorageService storageMgr;

    /**
     * Fallback that ends the pull-to-refresh spinner. The refresh listener posts it with a 10000
     * ms delay, and the news result of updateLatestData removes it once data arrives. The null
     * check covers a run after the view is gone.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (srlSquare != null) {
                srlSquare.finishRefresh();
            }
        }
    };
    /**
     * Expects a non-null ext, which both callers check first. Type 2 goes to the store navigator
     * with the whole bean. Any other type opens the ad link in a web page, but only when the link
     * is non-empty; otherwise the click does nothing.
     */
    final void handleActivities(ActivitiesBean activitiesBean) {
        if (activitiesBean.getExt().getType() != 2) {
            if (!TextUtils.isEmpty(activitiesBean.getAdLink()))
                RouterHelper.routeToWebActivity(getContext(), activitiesBean.getAdLink(), activitiesBean.getRemark());
        } else {
            PiStoreNavigator.navigation(activity, activitiesBean);
        }
    }

    /**
     * Same routing rule as handleActivities, applied to a banner item whose ext is already known
     * to be non-null.
     */
    final void handleBanner(BannerData data) {
        if (data.getExt().getType() != 2) {
            if (!TextUtils.isEmpty(data.getAdLink()))
                RouterHelper.routeToWebActivity(getContext(), data.getAdLink(), data.getRemark());
        } else {
            PiStoreNavigator.navigation(activity, data);
        }
    }

    /**
     * Reads four cached lists in doBackground, then decides per list in doPost whether to publish
     * the cached copy or to ask the network loader instead.
     */
    private void loadDataFromCache() {
        // 从缓存上取数据
        new VTask<Object, Boolean>() {
            // Result holders that carry the cached lists from doBackground to doPost; each starts
            // empty, so a missing cache entry yields an empty list rather than null.
            final List<BannerData> banners = new ArrayList<>();
            final List<ActivitiesBean> activities = new ArrayList<>();
            final List<ActivitiesBean> activitiesType2 = new ArrayList<>();
            final List<HeadlinesBean> headlines = new ArrayList<>();

            @Override
            public Boolean doBackground(Object data) {
                //顶部banner
                List<BannerData> cacheBannerList = VCacheUtil.cacheObject.getSerialObjList("cache_obj_onroad_square_banner", BannerData.class);
                if (cacheBannerList != null && !cacheBannerList.isEmpty()) {
                    banners.addAll(cacheBannerList);
                }
                //头条新闻
                List<HeadlinesBean> cacheNewsList = VCacheUtil.cacheObject.getSerialObjList("cache_obj_onroad_square_news", HeadlinesBean.class);
                if (cacheNewsList != null && !cacheNewsList.isEmpty()) {
                    headlines.addAll(cacheNewsList);
                }
                //优惠活动
                List<ActivitiesBean> cacheActivitiesList = VCacheUtil.cacheObject.getSerialObjList("cache_obj_onroad_square_activities", ActivitiesBean.class);
                if (cacheActivitiesList != null && !cacheActivitiesList.isEmpty()) {
                    activities.addAll(cacheActivitiesList);
                }
                //二级首页活动
                List<ActivitiesBean> cacheActivitiesType2List = VCacheUtil.cacheObject.getSerialObjList("cache_obj_onroad_square_activities_type_2", ActivitiesBean.class);
                if (cacheActivitiesType2List != null && !cacheActivitiesType2List.isEmpty()) {
                    activitiesType2.addAll(cacheActivitiesType2List);
                }
                // True only when the banner, headline and activities caches are all empty; the
                // type-2 list does not count. If only type-2 data is cached, this is still true
                // and doPost takes the network path.
                return banners.isEmpty() && headlines.isEmpty() && activities.isEmpty();
            }

            @Override
            public void doPost(Boolean complete) {
                // Only lists that are still null or empty in the view model are touched, so data
                // already published by updateLatestData is never replaced by older cached data.
                List<BannerData> bannerData = viewModel.bannerLiveData.getValue();
                List<HeadlinesBean> headlinesData = viewModel.newsLiveData.getValue();
                List<ActivitiesBean> activitiesData = viewModel.activitiesLiveData.getValue();
                List<ActivitiesBean> activitiesType2Data = viewModel.activitiesType2LiveData.getValue();
                if (bannerData == null || bannerData.isEmpty()) {
                    // With nothing cached, each empty list calls updateLatestData on its own, so
                    // one pass can start that loader up to four times.
                    if (complete) {
                        updateLatestData();
                    } else {
                        // Marks every banner as coming from cache before it is published, letting
                        // banner code tell these items apart from network results.
                        for (BannerData data : banners) {
                            data.isCacheData = true;
                        }
                        viewModel.bannerLiveData.setValue(banners);
                    }
                }
                if (headlinesData == null || headlinesData.isEmpty()) {
                    if (complete) {
                        updateLatestData();
                    } else {
                        // Can publish an empty list when only this cache is empty while another is
                        // not; the news observer then hides the headline card.
                        viewModel.newsLiveData.setValue(headlines);
                    }
                }
                if (activitiesData == null || activitiesData.isEmpty()) {
                    if (complete) {
                        updateLatestData();
                    } else {
                        viewModel.activitiesLiveData.setValue(activities);
                    }
                }
                if (activitiesType2Data == null || activitiesType2Data.isEmpty()) {
                    if (complete) {
                        updateLatestData();
                    } else {
                        // Type-2 data is published only when it is non-empty and its first item
                        // has an ext; otherwise the LiveData keeps its previous value and the
                        // entrance container is left as it was.
                        if (activitiesType2.size() > 0 && activitiesType2.get(0).getExt() != null) {
                            viewModel.activitiesType2LiveData.setValue(activitiesType2);
                        }
                    }
                }
            }
        };
    }

    /**
     * Asks the server for the user's QR code list behind a waiting dialog, then picks a screen
     * from the result.
     */
    private void qrCodeIntent() {
        if (waitingDialog == null) {
            waitingDialog = WaitingDialog.createGeneralDialog(getActivity(), getString(R.string.comm_con_waiting));
        }
        new VTask<Object, List<QRCodeListBean>>() {
            @Override
            protected List<QRCodeListBean> doBackground(Object data) {
                return AppLib.getInstance().userMgr.qrCodeNao.queryQRCodeList();
            }

            @Override
            protected void doPost(List<QRCodeListBean> data) {
                // Dismissed before branching, so the dialog closes on the failure, empty and
                // non-empty outcomes alike.
                waitingDialog.dismiss();

                // A null list is treated as a failed request and only shows a toast. An empty list
                // opens QRCodeMoveCarActivity, and a list with at least one entry opens
                // QRCodeListActivity.
                if (data == null) {
                    VLog.v(TAG, "mQRCodeListBeanList == null");
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                } else {
                    if (data.size() > 0) {
                        startActivity(new Intent(getActivity(), QRCodeListActivity.class));
                    } else {
                        activity.startActivity(QRCodeMoveCarActivity.getIntent(activity));
                    }
                }
            }

            @Override
            protected void doPre() {
                // doPre shows the dialog that doPost later dismisses; the dialog instance comes
                // from the lazily set field above.
                waitingDialog.show();
            }
        };
    }

    private void toNavigationDdpMall() {
        RouterHelper.routeToWebActivity(getContext(), getString(R.string.ddp_youzan_url), getString(R.string.label_official_mall));
    }

    private void toNavigationEmergencyService() {
        RouterHelper.routeToWebActivity(getContext(), "https://cdn.example/h5/emergency.html", getString(R.string.title_emergency_service), false);
    }

    /**
     * Records a usage counter with fcMgr before opening the page, so the count rises on every tap,
     * not only on a finished load.
     */
    private void toNavigationEtcGeneral() {
        AppLib.getInstance().fcMgr.updateData("etcObuUV");
        RouterHelper.routeToWebActivity(getContext(), getString(R.string.free_etc_url), getString(R.string.title_free_etc));
    }

    /**
     * Builds a per-user link and opens it in a web page; it needs a logged-in user because user.id
     * and user.loginName are read without a null check.
     */
    private void toNavigationWashCar() {
        AppLib.getInstance().fcMgr.updateData("carWashHighUV");
        AppLib.getInstance().fcMgr.updateData("carWashLowUV");
        User user = AppLib.getInstance().userMgr.getUser();
        // The customer number is the AES-encrypted form of id, an at sign and login name; for
        // example, id 42 and login name bob give the encryption of "42@bob".
        String custNo = AESCrypt.encrypt(user.id + "@" + user.loginName);
        String url;
        // The test-server flag selects a fixed address; otherwise the string resource is used as a
        // format pattern whose single %s receives custNo.
        if (ServerApiPre.SERVER_4G_INNER_TEST) {
            url = String.format("https://ordersys-test.example/#/washIndex?channelNo=3610&custNo=%s", custNo);
        } else {
            url = String.format(getString(R.string.ddp_wash_car_url), custNo);
        }
        RouterHelper.routeToWebActivity(getContext(), url, getString(R.string.title_ddp_wash_car));
    }

    /**
     * Starts four independent background jobs (banner, activities, type-2 activities, news). Each
     * job queries fragDao, caches a non-null result, and then publishes it through its LiveData.
     * The jobs may finish in any order.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateLatestData() {
        // Offline calls only show a toast and schedule nothing. During a pull-to-refresh, the
        // spinner then ends through finishRunnable.
        if (!netMgr.isInternetConnected()) {
            VToast.makeLong(R.string.svr_network_err);
            return;
        }
        // Read once here so the three location-aware jobs share one snapshot. When it is null,
        // each job makes its own gpsMgr.getLocation lookup.
        final VLocationInfo locationCache = VCacheUtil.getLocationCache();

        AsyncUtils.execute(() -> { // Banner
            VLocationInfo location = locationCache;
            if (location == null) {
                location = AppLib.getInstance().gpsMgr.getLocation(5);
            }
            // Without any location, the queries receive an empty city string instead of null.
            String city = location != null ? location.city : "";
            List<BannerData> bannerDataList = storageMgr.fragDao.queryBannerData(city);
            // Only non-null results overwrite the cache, so a failed query keeps the earlier
            // cached list for the next offline start.
            if (bannerDataList != null) {
                VCacheUtil.cacheObject.putSerialObjList("cache_obj_onroad_square_banner", bannerDataList, 20);
            }
            return bannerDataList;
        }, value -> {
            // A null result leaves the banner LiveData untouched, so the screen keeps showing its
            // current banners.
            if (value != null) {
                // Refills the list instance already held by the LiveData instead of allocating a
                // new one, then republishes it so the observer runs again.
                List<BannerData> bannerData = viewModel.bannerLiveData.getValue();
                if (bannerData == null) {
                    bannerData = new ArrayList<>();
                } else {
                    bannerData.clear();
                }
                bannerData.addAll(value);
                // postValue hands the value to the main thread for delivery, while the other three
                // result handlers call setValue directly.
                viewModel.bannerLiveData.postValue(bannerData);
            }
        });

        AsyncUtils.execute(() -> { // Activities
            VLocationInfo location = locationCache;
            if (location == null) {
                location = AppLib.getInstance().gpsMgr.getLocation(5);
            }
            String city = location != null ? location.city : "";
            List<ActivitiesBean> valueList = storageMgr.fragDao.queryActivitiesData(city);
            if (valueList != null) {
                VCacheUtil.cacheObject.putSerialObjList("cache_obj_onroad_square_activities", valueList, 20);
            }
            return valueList;
        }, value -> {
            if (value != null) {
                List<ActivitiesBean> activitiesCacheValue = viewModel.activitiesLiveData.getValue();
                if (activitiesCacheValue == null) {
                    activitiesCacheValue = new ArrayList<>();
                } else {
                    activitiesCacheValue.clear();
                }
                activitiesCacheValue.addAll(value);
                // Reports one popularize event per activity, passing its id and its index i in the
                // list; three activities produce events with indexes 0, 1 and 2.
                for (int i = 0; i < activitiesCacheValue.size(); i++) {
                    ActivitiesBean activitiesBean = activitiesCacheValue.get(i);
                    AppLib.getInstance().reportService
                            .addEvent(CollectionFactory.createPopularizeLinkEvent(1,
                                    1, activitiesBean.getId(), i, 2));
                }
                viewModel.activitiesLiveData.setValue(activitiesCacheValue);
            }
        });

        // Type-2 job follows the activities job but reports no events.
        AsyncUtils.execute(() -> {
            VLocationInfo location = locationCache;
            if (location == null) {
                location = AppLib.getInstance().gpsMgr.getLocation(5);
            }
            String city = location != null ? location.city : "";
            List<ActivitiesBean> valueList = storageMgr.fragDao.queryActivitiesType2Data(city);
            if (valueList != null) {
                VCacheUtil.cacheObject.putSerialObjList("cache_obj_onroad_square_activities_type_2", valueList, 20);
            }
            return valueList;
        }, value -> {
            if (value != null) {
                List<ActivitiesBean> activitiesCacheValue = viewModel.activitiesType2LiveData.getValue();
                if (activitiesCacheValue == null) {
                    activitiesCacheValue = new ArrayList<>();
                } else {
                    activitiesCacheValue.clear();
                }
                activitiesCacheValue.addAll(value);
                // Same guard as in the cache path: an empty list or a first item without ext
                // leaves the previous type-2 value in place.
                if (activitiesCacheValue.size() > 0 && activitiesCacheValue.get(0).getExt() != null) {
                    viewModel.activitiesType2LiveData.setValue(activitiesCacheValue);
                }
            }
        });

        // The news query takes no city, so this job does not use the location snapshot.
        AsyncUtils.execute(() -> { // News
            List<HeadlinesBean> headlinesBeans = storageMgr.fragDao.queryNewsData();
            if (headlinesBeans != null) {
                VCacheUtil.cacheObject.putSerialObjList("cache_obj_onroad_square_news", headlinesBeans, 20);
            }
            return headlinesBeans;
        }, value -> {
            if (value != null) {
                List<HeadlinesBean> headlinesCacheValue = viewModel.newsLiveData.getValue();
                if (headlinesCacheValue == null) {
                    headlinesCacheValue = new ArrayList<>();
                } else {
                    headlinesCacheValue.clear();
                }
                headlinesCacheValue.addAll(value);
                for (int i = 0; i < headlinesCacheValue.size(); i++) {
                    HeadlinesBean headlinesBean = headlinesCacheValue.get(i);
                    AppLib.getInstance().reportService
                            .addEvent(CollectionFactory.createPopularizeLinkEvent(2, 1, headlinesBean.getId(), i, 2));
                }
                viewModel.newsLiveData.setValue(headlinesCacheValue);
                // Only the news result ends the refresh and cancels the 10-second fallback, so the
                // spinner stops when news arrives even if the other three jobs are still running.
                if (srlSquare.isRefreshing()) {
                    srlSquare.finishRefresh();
                }
                srlSquare.removeCallbacks(finishRunnable);
            }
        });

    }

    /**
     * Shows a two-button dialog with fixed description, cancel and confirm texts. Confirm asks the
     * host to run a version check, which requires the host activity to be a BaseMainActivity.
     */
    protected void showUpdateDialog() {
        SimpleDialog simpleDialog = new SimpleDialog(getActivity());
        simpleDialog.setSimpleDes("\u4f7f\u7528\u524d\u8bf7\u5c06ExampleAPP\u66f4\u65b0\u81f3\u6700\u65b0\u7248\u672c");
        simpleDialog.setSimpleCancelTxt("\u6682\u4e0d\u66f4\u65b0");
        simpleDialog.setSimpleConfirmTxt("\u7acb\u5373\u66f4\u65b0");
        simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                ((BaseMainActivity) getActivity()).updatehandler.doVersionCheck(false, null);
            }
        });
        simpleDialog.show();
    }

    /**
     * Activities without ext open their ad link directly. Those whose ext does not require login
     * go through handleActivities. The rest first pass the login check and a connectivity task.
     */
    @Override
    public void onActivitiesClick(ActivitiesBean activitiesBean) {
        if (activitiesBean.getExt() == null) {
            if (!TextUtils.isEmpty(activitiesBean.getAdLink())) {
                RouterHelper.routeToWebActivity(getContext(), activitiesBean.getAdLink(), activitiesBean.getRemark());
            }
            return;
        }
        if (!activitiesBean.getExt().isLogin()) {
            handleActivities(activitiesBean);
            return;
        }
        // The connectivity task starts from onLogon whatever value success carries, and the bean
        // is routed only when the task reports a connection.
        ServerUiUtils.checkLogonAndDoSomething((Activity) getContext(), new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean success) {
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {

                    // Each listener owns its own dialog, created in onPreConn and cleared in
                    // dismissDialog, so concurrent taps do not share a dialog with qrCodeIntent.
                    private WaitingDialog waitingDialog;

                    private void dismissDialog() {
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                            waitingDialog = null;
                        }
                    }

                    private void showDialog() {
                        waitingDialog = WaitingDialog.createGeneralDialog(getContext(), getContext().getResources().getString(R.string.comm_waiting));
                        waitingDialog.show();
                    }

                    @Override
                    public void onConnectResult(boolean connected, boolean realTime) {
                        // Dismissing first means the dialog closes on both the connected and the
                        // failed result; onException dismisses too, so it closes on every final
                        // callback.
                        dismissDialog();
                        if (connected) {
                            handleActivities(activitiesBean);
                        } else {
                            VToast.makeLong(R.string.svr_network_err);
                        }
                    }

                    @Override
                    public boolean onPreConn(boolean showToast, boolean realTime) {
                        showDialog();
                        return false;
                    }

                    @Override
                    public void onException(int state) {
                        dismissDialog();
                    }

                    @Override
                    public boolean onConnecting() {
                        return false;
                    }
                });
            }
        });
    }

    /**
     * The position indexes bannerDataList, which holds the same items last handed to vfBanner.
     * Routing then follows the same three-way split as onActivitiesClick.
     */
    @Override
    public void onBannerClick(int position) {
        BannerData data = bannerDataList.get(position);
        if (data.getExt() == null) {
            if (!TextUtils.isEmpty(data.getAdLink()))
                RouterHelper.routeToWebActivity(getContext(), data.getAdLink(), data.getRemark());
            return;
        }
        if (!data.getExt().isLogin()) {
            handleBanner(data);
            return;
        }
        ServerUiUtils.checkLogonAndDoSomething((Activity) getContext(), new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean success) {
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {

                    private WaitingDialog waitingDialog;

                    private void dismissDialog() {
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                            waitingDialog = null;
                        }
                    }

                    private void showDialog() {
                        waitingDialog = WaitingDialog.createGeneralDialog(getContext(), getContext().getResources().getString(R.string.comm_waiting));
                        waitingDialog.show();
                    }

                    @Override
                    public void onConnectResult(boolean connected, boolean realTime) {
                        dismissDialog();
                        if (connected) {
                            handleBanner(data);
                        } else {
                            VToast.makeLong(R.string.svr_network_err);
                        }
                    }

                    @Override
                    public boolean onPreConn(boolean showToast, boolean realTime) {
                        showDialog();
                        return false;
                    }

                    @Override
                    public void onException(int state) {
                        dismissDialog();
                    }

                    @Override
                    public boolean onConnecting() {
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Inflates the layout, looks up every section view, and binds four observers to the view
     * lifecycle so they are removed when the view is destroyed. It then starts a cache load.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_square, container, false);
        //顶部banner
        traceAreaWrapper = root.findViewById(R.id.mwf_square_banner_container);
        vfBanner = root.findViewById(R.id.vf_square_banner);
        //快捷跳转
        entrancelayout = root.findViewById(R.id.onroad_entrance_layout);
        //头条新闻
        tsvHeadlines = root.findViewById(R.id.tsv_headlines);
        //优惠活动
        rvActivities = root.findViewById(R.id.rv_activities);
        //二级首页活动入口
        cvEntranceContainer = root.findViewById(R.id.cv_entrance_container);
        //二级首页tab
        squareIndicator = root.findViewById(R.id.mi_square_tab);
        //二级首页内容
        viewPager = root.findViewById(R.id.vp_square);
        //二级首页刷新
        srlSquare = root.findViewById(R.id.srl_square);
        //二级首页appBar
        ablSquare = root.findViewById(R.id.abl_square);
        //头条新闻
        cvheadlines = root.findViewById(R.id.cv_headlines);
        // Without an attached activity, no view models are obtained and no observers are
        // registered, so viewModel stays null.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            vmOnRoad = ViewModelUtils.getViewModel(activity, OnRoadViewModel.class);
            // Clears the background URL held by OnRoadViewModel each time the view is created.
            vmOnRoad.bgUrl.setValue("");
            vfBanner.setOnRoadViewModel(vmOnRoad);
            viewModel = ViewModelUtils.getViewModel(activity, SquareViewModel.class);
            // Copies the banners into bannerDataList and pushes them to vfBanner. The final
            // visibility comes from the list size, so an empty or null value hides the banner
            // area.
            viewModel.bannerLiveData.observe(getViewLifecycleOwner(), bannerContent -> {
                bannerDataList.clear();
                if (bannerContent != null && !bannerContent.isEmpty()) {
                    traceAreaWrapper.setVisibility(View.VISIBLE);
                    bannerDataList.addAll(bannerContent);
                    vfBanner.notifyDataSetChanged(bannerDataList);
                }
                traceAreaWrapper.setVisibility(bannerDataList.isEmpty() ? View.GONE : View.VISIBLE);

                // Rolling needs at least two pages; with exactly one banner, stopRoll is called
                // and the page stays static.
                if (bannerDataList.size() > 1) {
                    if (vfBanner != null) {
                        vfBanner.startRoll();
                    }
                } else {
                    if (vfBanner != null) {
                        vfBanner.stopRoll();
                    }
                }
            });

            viewModel.newsLiveData.observe(getViewLifecycleOwner(), newsContent -> {
                headlinesBeanList.clear();
                if (newsContent != null && !newsContent.isEmpty()) {
                    cvheadlines.setVisibility(View.VISIBLE);
                    headlinesBeanList.addAll(newsContent);
                    tsvHeadlines.updateBeans(headlinesBeanList);
                }
                cvheadlines.setVisibility(headlinesBeanList.isEmpty() ? View.GONE : View.VISIBLE);
                // The ticker resumes only when it is idle and has at least two headlines, and
                // pauses when it is rolling with one or none. For example, going from three
                // headlines to one pauses it, and showSingleText then displays that one headline.
                if (!tsvHeadlines.isRolling() && headlinesBeanList.size() > 1) {
                    tsvHeadlines.resume();
                } else if (tsvHeadlines.isRolling() && headlinesBeanList.size() <= 1) {
                    tsvHeadlines.pause();
                }
                //仅有一条新闻
                if (headlinesBeanList.size() == 1) {
                    tsvHeadlines.showSingleText();
                }
            });

            viewModel.activitiesLiveData.observe(getViewLifecycleOwner(), activitiesContent -> {
                activitiesBeanList.clear();
                if (activitiesContent != null && !activitiesContent.isEmpty()) {
                    rvActivities.setVisibility(View.VISIBLE);
                    activitiesBeanList.addAll(activitiesContent);
                }
                rvActivities.setVisibility(activitiesBeanList.size() > 0 ? View.VISIBLE
                        : View.GONE);
                // A new adapter is built on every emission, so item state in the horizontal list
                // does not carry over between updates.
                rvActivitiesAdapter = new ActivitiesAdapter(getContext(), activitiesBeanList);
                rvActivitiesAdapter.setOnActivitiesClickListener(SquareFragment.this);
                rvActivities.setAdapter(rvActivitiesAdapter);
            });

            viewModel.activitiesType2LiveData.observe(getViewLifecycleOwner(), activitiesType2Content -> {
                activitiesType2BeanList.clear();
                if (activitiesType2Content != null && !activitiesType2Content.isEmpty()) {
                    cvEntranceContainer.setVisibility(View.VISIBLE);
                    activitiesType2BeanList.addAll(activitiesType2Content);
                }
                cvEntranceContainer.setVisibility(activitiesType2BeanList.size() > 0 ? View.VISIBLE : View.GONE);
                // The entrance layout receives the list even when it is empty, which resets it
                // along with the hidden container.
                entrancelayout.setOnRoadEntrances(activitiesType2BeanList);
            });
        }
        // Runs after the observers exist, so cached values reach the UI. Its doPost reads
        // viewModel and so depends on the assignment above.
        loadDataFromCache();
        return root;
    }

    @Override
    public void onEntrancesClick(int position) {
        switch (position) {
            case 0:
                toNavigationDdpMall();
                AppLib.getInstance().reportService
                        .addEvent(CollectionFactory.createFunctionEntryEvent(6, 1, 3));
                break;
            case 1:
                // Login first, then a connectivity task with its own waiting dialog;
                // toNavigationWashCar runs only when that task reports a connection.
                ServerUiUtils.checkLogonAndDoSomething(getActivity(), new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean success) {
                        netMgr.startInternetConnectTask(new NetworkConnectListener() {

                            private WaitingDialog waitingDialog;

                            private void dismissDialog() {
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                    waitingDialog = null;
                                }
                            }

                            private void showDialog() {
                                waitingDialog = WaitingDialog.createGeneralDialog(getActivity(), getStrings(R.string.comm_waiting));
                                waitingDialog.show();
                            }

                            @Override
                            public void onConnectResult(boolean connected, boolean realTime) {
                                dismissDialog();
                                if (connected) {
                                    toNavigationWashCar();
                                } else {
                                    VToast.makeLong(R.string.svr_network_err);
                                }
                            }

                            @Override
                            public boolean onPreConn(boolean showToast, boolean realTime) {
                                showDialog();
                                return false;
                            }

                            @Override
                            public void onException(int state) {
                                dismissDialog();
                            }

                            @Override
                            public boolean onConnecting() {
                                return false;
                            }

                        });
                    }
                });
                // Reported right after the login check starts, before the login or connection
                // finishes, so it counts taps rather than completed navigations.
                AppLib.getInstance().reportService
                        .addEvent(CollectionFactory.createFunctionEntryEvent(7, 1, 3));
                break;
            case 2:
                ServerUiUtils.checkLogonAndDoSomething(getActivity(), new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean success) {
                        netMgr.startInternetConnectTask(new NetworkConnectListener() {

                            private WaitingDialog waitingDialog;

                            private void dismissDialog() {
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                    waitingDialog = null;
                                }
                            }

                            private void showDialog() {
                                waitingDialog = WaitingDialog.createGeneralDialog(getActivity(), getStrings(R.string.comm_waiting));
                                waitingDialog.show();
                            }

                            @Override
                            public void onConnectResult(boolean connected, boolean realTime) {
                                dismissDialog();
                                if (connected) {
                                    qrCodeIntent();
                                } else {
                                    VToast.makeLong(R.string.svr_network_err);
                                }
                            }

                            @Override
                            public boolean onPreConn(boolean showToast, boolean realTime) {
                                showDialog();
                                return false;
                            }

                            @Override
                            public void onException(int state) {
                                dismissDialog();
                            }

                            @Override
                            public boolean onConnecting() {
                                return false;
                            }

                        });
                    }
                });
                AppLib.getInstance().reportService
                        .addEvent(CollectionFactory.createFunctionEntryEvent(9, 1, 3));
                break;
            case 3:
                toNavigationEmergencyService();
                AppLib.getInstance().reportService
                        .addEvent(CollectionFactory.createFunctionEntryEvent(10, 1, 3));
                break;
            // Positions beyond the four known shortcuts only prompt the user to update the app.
            default:
                showUpdateDialog();
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        VideoOperateMgr.getInstance().onPause(getActivity());
        AppLib.getInstance().reportService
                .addEvent(CollectionFactory.createFunctionEntryEvent(position + 2, 1, 3));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (vfBanner != null) {
            vfBanner.stopRoll();
        }
        if (tsvHeadlines != null) {
            tsvHeadlines.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean connected = netMgr.isInternetConnected();
        if (!connected) {
            loadDataFromCache();
        } else {
            updateLatestData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (vfBanner != null) {
            vfBanner.stopRoll();
        }
        if (tsvHeadlines != null) {
            tsvHeadlines.pause();
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onSwitcherClick(HeadlinesBean headlinesBean) {
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("web_url", headlinesBean.getAdLink());
        startActivity(intent);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        storageMgr = AppLib.getInstance().userMgr.storageMgr;
        srlSquare.setEnableOverScrollBounce(false);
        srlSquare.setRefreshHeader(new DDPHeader(getContext()));
        // A pull asks the current tab to refresh itself, arms the 10-second fallback, then reloads
        // the header sections.
        srlSquare.setOnRefreshListener(refreshLayout -> {
            LiveEventBusUtils.postInt("refresh_square_tab", transPositionToType(viewPager.getCurrentItem()));
            srlSquare.postDelayed(finishRunnable, 10000);
            updateLatestData();
        });
        final int widthPixels = DisplayUtils.getDisplaySize(context).widthPixels;
        // Banner height is one third of the screen width, for example 360 px on a 1080 px wide
        // display.
        traceAreaWrapper.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, widthPixels / 3));
        vfBanner.setOnBannerClickListener(this);
        entrancelayout.setOnEntrancesClickListener(this);
        rvActivities.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvActivities.addItemDecoration(new ActivitiesItemDecoration());
        tsvHeadlines.setOnSwitcherClickListener(this);
        // Tab order matters: transPositionToType maps pager positions 0, 1 and 2 back to the story
        // types 3, 2 and 1 passed here, and position 3 to the topic tab.
        final List<CommonTab> tabs = Arrays.asList(
                new CommonTab(R.string.on_road_tab_recommend, StoryFragment.newInstance(3)),
                new CommonTab(R.string.on_road_tab_hottest, StoryFragment.newInstance(2)),
                new CommonTab(R.string.on_road_tab_newest, StoryFragment.newInstance(1)),
                new CommonTab(R.string.on_road_tab_topic, R.drawable.ic_topic_normal, R.drawable.ic_topic_selected, new TopicFragment())
        );
        final CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setLeftPadding(DisplayUtils.dip2px(getContext(), 14));
        // The navigator adapter draws one title per tab with a wrapping indicator that has a
        // one-pixel black stroke, and starts the row 14 dp from the left edge.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                final WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                indicator.setStrokeColor(context.getResources().getColor(R.color.black_full));
                indicator.setStrokeWidth(1);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                final CommonTab tab = tabs.get(index);
                final SquareTabTitleView titleView = new SquareTabTitleView(context, tab);
                // Tapping a title moves the pager, and ViewPagerHelper.bind then keeps the
                // indicator in step.
                titleView.setOnClickListener(v -> {
                    viewPager.setCurrentItem(index);
                });
                return titleView;
            }
        });
        squareIndicator.setNavigator(commonNavigator);

        // Pages come from the prebuilt tabs list, so the same fragment instances are reused for
        // the life of this adapter.
        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).getFragment();
            }

            // The base implementation is not called, so a page once created stays attached to the
            // child fragment manager after it scrolls out of view.
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // empty implementation
            }
        };
        viewPager.setAdapter(adapter);

        ViewPagerHelper.bind(squareIndicator, viewPager);
        // A topping event expands the app bar and asks the current tab to refresh, using the same
        // type mapping as pull-to-refresh.
        LiveEventBusUtils.observe(getViewLifecycleOwner(), "topping_square", (ms) -> {
            ablSquare.setExpanded(true);
            LiveEventBusUtils.postInt("refresh_square_tab", transPositionToType(viewPager.getCurrentItem()));
        });
        viewPager.addOnPageChangeListener(this);

        // Forwards the app-bar collapse to OnRoadViewModel as a raw offset and a 0-to-1 ratio,
        // presumably so another view can move and scale a background.
        ablSquare.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            final float totalRange = ablSquare.getTotalScrollRange();
            // verticalOffset runs from 0 down to minus the scroll range; with a range of 600 and
            // an offset of -150 the ratio is 0.25. A range of zero or less gives 0 and avoids
            // dividing by zero.
            final float ratio = totalRange <= 0 ? 0 : -verticalOffset / totalRange;
            if (vmOnRoad != null) {
                vmOnRoad.bgOffsetY.setValue(verticalOffset);
                vmOnRoad.bgScale.setValue(ratio);
            }
        });

    }

    /**
     * Public counterpart of the rolling rules in the observers, so the host can restart animation;
     * each widget restarts only when it has at least two items.
     */
    public void startRoll() {
        if (vfBanner != null) {
            if (bannerDataList.size() > 1) {
                vfBanner.startRoll();
            }
        }

        if (tsvHeadlines != null) {
            if (headlinesBeanList.size() > 1) {
                tsvHeadlines.resume();
            }
        }
    }

    /**
     * Stops both widgets unconditionally, whatever their item counts.
     */
    public void stopRoll() {
        if (vfBanner != null) {
            vfBanner.stopRoll();
        }
        if (tsvHeadlines != null) {
            tsvHeadlines.pause();
        }
    }

    /**
     * Maps a pager position to the type sent with refresh events: 0 gives 3, 1 gives 2, 2 gives 1
     * and 3 gives 10001. Any other position falls back to 3.
     */
    private int transPositionToType(int position) {
        int type = 3;
        switch (position) {
            case 3:
                type = 10001;
                break;
            case 2:
                type = 1;
                break;
            case 1:
                type = 2;
                break;
        }
        return type;
    }
}
