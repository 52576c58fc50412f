/*
 * Shows the user's devices as swipeable warranty and after-sales cards, with a dot indicator, a
 * tappable hotline and a warranty-notice menu item. onCreate reads the intent extras, records
 * which location permissions are missing, builds the views and listeners, and asks the
 * GlobalViewModel for device data. The LiveData observers drop devices without a model, then
 * either rebuild the whole pager or replace one card. Card buttons start child screens for a
 * result or run a background save. Those results, a network reconnect, a countdown reaching zero
 * and message 655621 from the shopping service all lead back to loadRepairs. The activity and its
 * inner adapter share mIsGpsEnable, mLastIndicatorPos, the pending-change position and the waiting
 * dialogs.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.service.GpsService;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.repairmgr.model.Quality;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.bz.repairmgr.service.RepairService;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.viewmodel.GlobalViewModel;
import com.bririrex.app.ui.widget.CountDownLayout;
import com.bririrex.app.ui.widget.CountDownTextView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the hotline text and the add-device button itself. Every click on a card is
 * wired inside the adapter when that page is created.
 */
public class RepairActivity extends AbsActionbarActivity implements OnClickListener {
    private static final String TAG = RepairActivity.class.getSimpleName();

    /**
     * Read from the "extra_jumpInto_main" extra in onCreate. When true, finish() brings
     * MainActivity to the front before this screen closes.
     */
    private boolean            isJumpMainActivity;

    /**
     * The screen has two alternative areas: the card area (ll_repair_card) and the add-device
     * layout. The observers and initRepairList always show one of them and hide the other.
     */
    private TextView           mTvTotalRepair;
    private View               llTotalRepair;
    private TextView           mTvTotalRepairNum;
    private ViewPager          mRepairViewPager;
    private RepairPagerAdapter mAdapter;
    private TextView           mTvCustomerHotLine;
    private View               mAddRepairLayout;
    private TextView           mBtnAddRepair;

    /**
     * Holds one dot per device, but only when there are 2 to 10 devices. Otherwise it is hidden
     * and has no children.
     */
    private LinearLayout       mIndicatorLayout;
    /**
     * Index of the dot drawn as selected, which is also the card whose warranty rule controls the
     * help menu item. updateIndicator clears the dot at this index before selecting the new one,
     * then stores the new index.
     */
    private int                mLastIndicatorPos;

    /**
     * Set by onActivityResult from the position extra a child screen returns. While
     * mIsItemShouldChanged is true, the next device list replaces only the card at this index
     * instead of rebuilding the pager. The flag is cleared once that list is applied.
     */
    private int                mShouldChangedPosition;
    private boolean            mIsItemShouldChanged = false;

    private RepairService      mRepairService;

    /**
     * Device to scroll to after each rebuild. It starts as the launch intent's "uuid" extra and is
     * replaced by the uuid in a child screen's result. It is never cleared, so every later rebuild
     * scrolls back to the same device.
     */
    private String             uuid;
    /**
     * Loading dialog driven by the view model's progress LiveData. It is separate from
     * mWaitingDialog, which covers reconnects and background saves, so both can exist at once.
     */
    private WaitingDialog      waitingDialog;
    private GlobalViewModel    globalViewModel;

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * call permission is needed. NEW_TASK is set on the intent even though it starts from an
     * activity.
     */
    private void callHotLine() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }

    /**
     * Receives the delayed message posted by scrollToRepair; its what field carries the page
     * index. setCurrentItem with false jumps straight to that page without a smooth scroll.
     * onDestroy removes any message still pending.
     */
    private Handler mHandler = new WeakHandler<RepairActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            int position = msg.what;
            mRepairViewPager.setCurrentItem(position, false);
        }
    };

    /**
     * Every close path goes through here: the back arrow, the error observer and a null device
     * list. When the jump flag is set, CLEAR_TOP makes an existing MainActivity in the task come
     * forward, and the activities above it are closed.
     */
    @Override
    public void finish() {
        if (isJumpMainActivity) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    /**
     * 655621 is the id this activity registers with the shopping service in initListener. On that
     * id the device list is reloaded and true reports the message as handled. Any other id goes to
     * the superclass.
     */
    @Override
    public boolean msgArrival(int what, Object obj) {
        switch (what) {
            case 655621:
                loadRepairs();
                return true;
            default:
                break;
        }
        return super.msgArrival(what, obj);
    }

    /**
     * Must run before initListener, which sets listeners on these views and whose observers use
     * the adapter and waitingDialog.
     */
    private void initViews() {
        mTvTotalRepair = (TextView) findViewById(R.id.tv_total_repair);
        llTotalRepair = (View) findViewById(R.id.ll_total_repair);
        mTvTotalRepairNum = (TextView) findViewById(R.id.tv_total_repair_num);
        mRepairViewPager = (ViewPager) findViewById(R.id.repair_view_pager);

        // The adapter starts with an empty list that it owns. setListData later clears and refills
        // this same list, so the object returned by getData() stays the same for the activity's
        // whole life.
        mAdapter = new RepairPagerAdapter(this, new ArrayList<Device>());
        mRepairViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        mRepairViewPager.setAdapter(mAdapter);

        mTvCustomerHotLine = (TextView) findViewById(R.id.tv_customer_service_hotline);
        // The hotline text is both the label and the click target handled in onClick.
        mTvCustomerHotLine.setText(getSpannableHotLine());
        mAddRepairLayout = findViewById(R.id.add_repair_layout);
        mBtnAddRepair = (TextView) findViewById(R.id.btn_add_repair);

        mIndicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
        waitingDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_loading));
    }

    /**
     * Appends the number after the localized label and colors only the number. The span starts at
     * the label's length and ends 12 characters later, the length of the appended number string.
     * For a 5-character label the span covers 5 to 17. EXCLUSIVE_EXCLUSIVE keeps the color from
     * spreading to any text inserted at either edge.
     */
    private SpannableStringBuilder getSpannableHotLine() {
        String str = getString(R.string.consumer_hotLine);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder
                        .append(str)
                        .append("400-000-0000")
                        .setSpan(
                                        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_2271f2))
                        , str.length(), str.length() + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * The Chinese year-month-day pattern is used only when the app language string is exactly
     * "zh_CN". Every other language, including other Chinese variants, goes through
     * TimeUtils.formatDate.
     */
    private String formatTime(long time) {
        return "zh_CN".equals(LanguageMgr.getAppLanStr()) ? TimeUtils.format(time, "yyyy年MM月dd日", true)
                : TimeUtils.formatDate(time, true);
    }

    /**
     * 过滤掉没有型号的设备
     */
    private List<Device> getFilterRepairs(List<Device> devices) {
        // Always returns a new list, empty for null or empty input. It keeps only devices whose
        // model is non-null and non-empty, in their original order, and the input list is left as
        // it was. Each device's uuid is logged whether or not it is kept.
        List<Device> filterRepairs = new ArrayList<>();
        if (devices != null && !devices.isEmpty()) {
            for (Device device : devices) {
                VLog.v(TAG, "uuid = " + device.devUuid);
                String model = device.model;
                if (model != null && !TextUtils.isEmpty(model)) {
                    filterRepairs.add(device);
                }
            }
        }
        return filterRepairs;
    }

    /**
     * Sets up clicks, the page listener, three LiveData observers and the shopping-service
     * registration. The observers and the registration happen only when a GlobalViewModel exists.
     * doLoadRepairs also needs it, so with none no device data ever reaches this screen.
     */
    private void initListener() {
        mTvCustomerHotLine.setOnClickListener(this);
        mBtnAddRepair.setOnClickListener(this);
        mRepairViewPager.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Dots are updated on swipe only while the row is visible, which means 2 to 10
            // devices. updateIndicator also refreshes the help menu item for the new card, so that
            // refresh and the mLastIndicatorPos update happen only in this case too.
            @Override
            public void onPageSelected(int position) {
                if (RepairActivity.this.mIndicatorLayout.getVisibility() == View.VISIBLE) {
                    updateIndicator(position);
                }
            }

        });

        globalViewModel = ViewModelUtils.getGlobalViewModel();
        if (globalViewModel != null) {
            // Shows the shared loading dialog once while progress is true. When progress ends and
            // the device manager holds no devices at all, the card area is replaced by the
            // add-device layout. The filtered list is not consulted here.
            globalViewModel.progress().observe(this, isShow -> {
                if (isShow) {
                    if (!waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                } else {
                    waitingDialog.dismiss();
                    if (CollectionUtils.isNullOrEmpty(AppLib.getInstance().devMgr.getDevs())) {
                        findViewById(R.id.ll_repair_card).setVisibility(View.GONE);
                        mAddRepairLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Any error from the view model shows a network toast and closes the screen through
            // the finish override.
            globalViewModel.error().observe(this, object -> {
                VToast.makeShort(R.string.svr_network_err);
                finish();
            });
            // A null list closes the screen. A list whose devices all lack a model shows the
            // add-device layout instead of cards.
            globalViewModel.wareActivityLiveData.observe(this, devices -> {
                if (devices == null) {
                    finish();
                } else {
                    List<Device> repairDevices = getFilterRepairs(devices);
                    if (repairDevices == null || repairDevices.isEmpty()) {
                        findViewById(R.id.ll_repair_card).setVisibility(View.GONE);
                        mAddRepairLayout.setVisibility(View.VISIBLE);
                    } else {
                        // After a child screen returns, only the card at the remembered index is
                        // swapped in place. If the new list is too short for that index, the whole
                        // pager is rebuilt instead. With 2 devices, index 3 rebuilds the pager,
                        // while index 1 replaces the second card.
                        if (mIsItemShouldChanged) {
                            if (mShouldChangedPosition >= repairDevices.size()) {
                                mIsItemShouldChanged = false;
                                initRepairList(repairDevices);
                            } else {
                                Device device = repairDevices.get(mShouldChangedPosition);
                                // Setting the adapter's own list directly works because
                                // getItemPosition returns POSITION_NONE, so notifyDataSetChanged
                                // recreates every page. The indicator and scroll position are left
                                // untouched on this path.
                                mAdapter.getData().set(mShouldChangedPosition, device);// 修改PagerAdapter的重要方式
                                mAdapter.notifyDataSetChanged();
                                mIsItemShouldChanged = false;
                            }
                        } else {
                            initRepairList(repairDevices);
                        }
                    }
                }
            });
            // Registers for message 655621 with a second argument of 1000; onDestroy unregisters.
            // Each arrival reaches msgArrival and reloads the list.
            AppLib.getInstance().shoppingService.register(655621, 1000, this);
        }
    }

    /**
     * Rebuilds every card from a non-empty filtered list, then switches from the add-device layout
     * to the card area. The observer never calls it with an empty list.
     */
    private void initRepairList(List<Device> devices) {
        // Drops the old page views from the pager before the adapter is refilled and notified.
        mRepairViewPager.removeAllViews();
        mAdapter.setListData(devices);
        // initIndicator resets mLastIndicatorPos to 0 only when it builds dots (2 to 10 devices).
        // With 1 device, or more than 10, the old position is kept while it still fits the list.
        initIndicator(devices.size());
        // Keeps the stored dot index inside the new list. For example, an index of 4 with 3
        // devices becomes 0, so the updateIndicator call below reads a valid card.
        if (mLastIndicatorPos >= devices.size()) {
            mLastIndicatorPos = 0;
        }
        // The scroll is only posted here and runs 300 ms later, after this method has finished
        // updating the indicator and the texts.
        scrollToRepair(devices);
        llTotalRepair.setVisibility(View.VISIBLE);
        // MessageFormat inserts the device count into the localized format string at its {0}
        // placeholder.
        mTvTotalRepairNum.setText(MessageFormat.format(getString(R.string.your_repair_card_format),
                        devices.size()));
        // Selects the dot and sets the help menu item for the stored card. Unless the posted
        // scroll lands on that same page, its onPageSelected then moves the dot again.
        updateIndicator(mLastIndicatorPos);
        findViewById(R.id.ll_repair_card).setVisibility(View.VISIBLE);
        mAddRepairLayout.setVisibility(View.GONE);
    }

    /**
     * Finds the first device whose devUuid equals uuid and posts its index to mHandler with a 300
     * ms delay. If no device matches, the pager goes to index 0. A null or empty uuid posts
     * nothing, and the pager stays where it was.
     */
    private void scrollToRepair(List<Device> devices) {
        VLog.v(TAG, "scroll uuid = " + uuid);
        if ((uuid == null) || TextUtils.isEmpty(uuid)) {
            return;
        }
        String targetUuid = uuid;
        int scrollPosition = 0;
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            if (TextUtils.equals(targetUuid, device.devUuid)) {
                VLog.v(TAG, "scrollPosition = " + i);
                scrollPosition = i;
                break;
            }
        }
        Message msg = Message.obtain();
        msg.what = scrollPosition;
        mHandler.sendMessageDelayed(msg, 300);
    }

    /**
     * Passed to WaitingDialog.show as its timeout for the reconnect and save dialog.
     */
    private static final int  DIALOG_WAITING_TIMEOUT = 30;
    /**
     * At most one such dialog exists. showWaitingDialog creates it only when this is null, and
     * dismissWaitingDialog sets it back to null.
     */
    private WaitingDialog     mWaitingDialog;
    private final int         ONLNE                  = 2;
    private final int         OFFLINE                = 1;
    /**
     * Set by the callback of the open-location dialog. onResume then rereads the location service
     * state once, clears the flag and redraws all cards.
     */
    private boolean           mIsJumpOpenGps;
    private SimpleDialog      mRepairLocationDialog;
    /**
     * Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000. The L on the last factor
     * makes that multiplication long; the int product before it, 604,800, fits easily.
     */
    private static final long SEVEN_DAYS             = 7 * 24 * 3600 * 1000L;

    private static final String[] sRequestPermissions = new String[] {
                    "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
    /**
     * Filled once by checkGps in onCreate with the location permissions not yet granted. A card's
     * info click requests exactly these with request code 1.
     */
    private List<String>      mRequestPermissionList = new ArrayList<>();
    /**
     * Whether the system location service is on. Every card reads it while it is created, so
     * whenever this changes, notifyDataSetChanged is called to redraw all pages.
     */
    private boolean           mIsGpsEnable;

    /**
     * Runtime permission checks exist only from Android 6.0 (M). On older versions the request
     * list stays empty and no request is ever made. The location service state is read on every
     * version.
     */
    private void checkGps() {
        mIsGpsEnable = GpsService.isLocServiceEnable(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String sRequestPermission : sRequestPermissions) {
                int checkSelfPermission = checkSelfPermission(sRequestPermission);
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    mRequestPermissionList.add(sRequestPermission);
                }
            }
        }
    }

    /**
     * Request code 1 comes from a card's info click. If any requested permission was granted (0
     * equals PERMISSION_GRANTED), the location state is reread and all cards are redrawn. A
     * cancelled request arrives with empty arrays and changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                    @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasGpsLocation = false;
        switch (requestCode) {
            case 1:
                if (permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == 0) {// 允许
                            hasGpsLocation = true;
                        }
                    }
                    if (hasGpsLocation && mAdapter != null) {
                     mIsGpsEnable = GpsService.isLocServiceEnable(this);
                     mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Reacts only when returning from the open-location prompt, so ordinary resumes do not redraw
     * the cards.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsJumpOpenGps) {
            mIsJumpOpenGps = false;
            mIsGpsEnable = GpsService.isLocServiceEnable(this);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The field is cleared only when the dialog was still showing. An already dismissed dialog
     * stays referenced until the next one replaces it.
     */
    private void dismissRepairLocationDialog() {
        if ((mRepairLocationDialog != null) && mRepairLocationDialog.isShowing()) {
            mRepairLocationDialog.dismiss();
            mRepairLocationDialog = null;
        }
    }

    /**
     * Hides the row for exactly 1 device or for more than 10. Otherwise it draws one 5 dp dot per
     * device with an 8 dp right margin, selects the first dot and resets the stored index to 0.
     * The row is emptied first, so repeated calls never stack dots.
     */
    private void initIndicator(int size) {
        mIndicatorLayout.removeAllViews();
        if (size == 1) {
            mIndicatorLayout.setVisibility(View.GONE);
            return;
        } else if (size > 10) {
            mIndicatorLayout.setVisibility(View.GONE);
            return;
        } else {
            mIndicatorLayout.setVisibility(View.VISIBLE);
        }
        if (mIndicatorLayout.getChildCount() != 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            float density = getResources().getDisplayMetrics().density;
            // Converts 8 dp to pixels with rounding. At density 3.0, 8 × 3 + 0.5 = 24.5, which the
            // cast truncates to 24.
            float rightMargin = ((8 * density) + 0.5f);
            params.rightMargin = (int) rightMargin;
            float width = DisplayUtils.dip2px(getContext(), 5);
            params.width = (int) width;
            float height = DisplayUtils.dip2px(getContext(), 5);
            params.height = (int) height;
            Drawable indicatorDrawable = i == 0 ? ContextCompat.getDrawable(this,
                            R.drawable.repair_indicator_sel)
                            : ContextCompat.getDrawable(this, R.drawable.repair_indicator_nor);
            imageView.setImageDrawable(indicatorDrawable);
            mIndicatorLayout.addView(imageView, params);
        }
        mLastIndicatorPos = 0;
    }

    /**
     * Unselects the dot at the old index and selects the one at position. getChildAt returns null
     * for indexes outside the row, so with the row hidden only the menu part does any work. The
     * help item is shown only when this card's rule records a bought warranty and warrantyStatus
     * is not 0. That is the same test instantiateItem uses for the badge card style.
     */
    private void updateIndicator(int position) {
        ImageView lastImageView = (ImageView) mIndicatorLayout.getChildAt(mLastIndicatorPos);
        ImageView currImageView = (ImageView) mIndicatorLayout.getChildAt(position);
        if (lastImageView != null) {
            Drawable lastIndicatorDrawable = ContextCompat.getDrawable(this,
                            R.drawable.repair_indicator_nor);
            lastImageView.setImageDrawable(lastIndicatorDrawable);
        }
        if (currImageView != null) {
            Drawable currIndicatorDrawable = ContextCompat.getDrawable(this,
                            R.drawable.repair_indicator_sel);
            currImageView.setImageDrawable(currIndicatorDrawable);
        }
        // position must index the adapter list. Callers pass either a page index or an
        // mLastIndicatorPos that initRepairList has already bounded.
        Device device = mAdapter.getData().get(position);
        WareActivityRule wareActivityRule = device.getWareActivityRule();
        // menuHelp is null until onPrepareOptionsMenu has run. Until then only the dots change,
        // and the menu gets its state when it is prepared.
        if(menuHelp != null){
            boolean isBuyWarranty = wareActivityRule != null && wareActivityRule.repair.isBuyWarranty && wareActivityRule.repair.warrantyStatus != 0;
            menuHelp.setVisible(isBuyWarranty);
        }
        mLastIndicatorPos = position;
    }

    /**
     * With no internet, a connect task runs first and the load happens only if it succeeds. A
     * failure shows a long network-error toast and leaves the current cards as they are.
     */
    private void loadRepairs() {
        if (!netMgr.isInternetConnected()) {
            netMgr.startInternetConnectTask(new AbsNetworkConnectListener() {
                @Override
                public void onConnectResult(boolean ok, boolean isChange) {
                    if (ok) {
                        doLoadRepairs();
                    } else {
                        VToast.makeLong(R.string.svr_network_err);
                    }
                }
            });
        } else {
            doLoadRepairs();
        }
    }

    /**
     * Only starts the view model's check. The results come back through the observers set in
     * initListener: the device list, the progress flag or the error.
     */
    @SuppressLint("StaticFieldLeak")
    private void doLoadRepairs() {
        if(globalViewModel != null){
            globalViewModel.checkWareActivity();
        }
    }

    private MenuItem menuHelp;

    /**
     * Runs before each display of the menu, so the item is inflated only when it is not already
     * there. With cards loaded, updateIndicator reapplies the current card's visibility rule. With
     * no cards, the item is hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        VLog.v(TAG,"onPrepareOptionsMenu");
        if (menu.findItem(R.id.action_warranty_declaration) == null) {
            getMenuInflater().inflate(R.menu.menu_warranty_declaration,menu);
        }
        menuHelp = menu.findItem(R.id.action_warranty_declaration);
        if (!CollectionUtils.isNullOrEmpty(mAdapter.getData())) {
            updateIndicator(mLastIndicatorPos);
        }else{
            menuHelp.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The extras and checkGps must come before the views and the first load: card drawing reads
     * mIsGpsEnable, and each rebuild reads uuid. The title is set before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.apply_repair));
        setContentView(R.layout.activity_repair);

        mRepairService = AppLib.getInstance().repairMgr;
        uuid = getIntent().getStringExtra("uuid");
        // Defaults to false, so finish() opens MainActivity only when the caller asks for it.
        isJumpMainActivity = getIntent().getBooleanExtra("extra_jumpInto_main", false);
        checkGps();
        initViews();
        initListener();
        loadRepairs();
    }

    /**
     * Returns false so the base class behavior tied to this flag stays off for this screen.
     */
    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * Removing every pending handler message stops a delayed scroll from touching the pager after
     * destruction. Unregistering stops further shopping-service messages. Both dialogs are
     * dismissed first so none outlives the window.
     */
    @Override
    protected void onDestroy() {
        dismissRepairLocationDialog();
        dismissWaitingDialog();
        waitingDialog.dismiss();
        mHandler.removeCallbacksAndMessages(null);
        AppLib.getInstance().shoppingService.unRegister(this);
        super.onDestroy();
    }

    /**
     * Code 6 is the add-device search screen. After it, the network is reconnected and the list
     * reloaded, whatever the result. Codes 0 (apply screen) and 3 (logistics screen) return the
     * card index and the device uuid; they mark that card for in-place replacement and reload.
     * Without a data intent, nothing is reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:
                doReconnectNetwork();
                break;
            case 0:
                if (data != null) {
                    // A missing extra gives index 0, so the first card is the one replaced.
                    mShouldChangedPosition = data.getIntExtra("applyRepairPosition", 0);
                    uuid = data.getStringExtra("uuid");
                    mIsItemShouldChanged = true;
                    loadRepairs();
                }
                break;
            case 3:
                if (data != null) {
                    mShouldChangedPosition = data.getIntExtra("logisticDevicePosition", 0);
                    uuid = data.getStringExtra("uuid");
                    mIsItemShouldChanged = true;
                    loadRepairs();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the reconnect dialog when the connection attempt begins and closes it on an exception
     * or on a result. The list reloads after any result, and loadRepairs tries to connect again if
     * the device is still offline.
     */
    private void doReconnectNetwork() {
        netMgr.startInternetConnectTask(new NetworkConnectListener() {
            @Override
            public boolean onPreConn(boolean showWaitingDlg, boolean connecting) {
                showWaitingDialog(getString(R.string.repair_reconnect_network));
                return false;
            }

            @Override
            public void onException(int whichStep) {
                dismissWaitingDialog();
            }

            @Override
            public boolean onConnecting() {
                return false;
            }

            @Override
            public void onConnectResult(boolean ok, boolean isChange) {
                dismissWaitingDialog();
                loadRepairs();
            }

        });
    }

    /**
     * Creates and shows a dialog only when none is held. Overlapping callers such as two saves
     * therefore share one dialog, and the first caller's message stays on screen.
     */
    private void showWaitingDialog(String dialogMessage) {
        if (mWaitingDialog == null) {
            mWaitingDialog = WaitingDialog.createGeneralDialog(this, dialogMessage);
            mWaitingDialog.show(DIALOG_WAITING_TIMEOUT);
        }
    }

    /**
     * Several callers run this one after another, for example a save followed by a reconnect. The
     * null check makes the extra calls do nothing.
     */
    private void dismissWaitingDialog() {
        // The field is cleared whether or not the dialog was still showing, which lets the next
        // showWaitingDialog create a new one.
        if (mWaitingDialog != null) {
            if (mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
            }
            mWaitingDialog = null;
        }
    }

    /**
     * Home closes the screen through the finish override. The warranty item opens WebActivity with
     * a fixed web_url and a fixed Chinese title. super is still called for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_warranty_declaration:
                Intent intent = new Intent(this, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("web_url", "https://cloud.example/appweb/faq/index.html?action=extendedwarrantydeclaration");
                intent.putExtra("title", "质保须知");
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The add-device button uses request code 6, which onActivityResult answers by reconnecting
     * the network and reloading.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_customer_service_hotline:
                callHotLine();
                break;
            case R.id.btn_add_repair:
                Intent intent = new Intent(this, SearchDeviceActivity.class);
                startActivityForResult(intent, 6);
                break;
            default:
                break;
        }
    }

    /**
     * 装载产品的页卡
     */
    private class RepairPagerAdapter extends PagerAdapter {
        /**
         * The activity passed in; used for inflating pages and as the context for the location
         * check and dialog.
         */
        private Context          mContext;
        private LayoutInflater   mInflater;
        /**
         * The same list object for the adapter's whole life. The activity reads it through
         * getData() and may set() items directly before calling notifyDataSetChanged.
         */
        private List<Device>   mRepairs;

        /* 构造器(上下文,数据集) */
        RepairPagerAdapter(Context context, List<Device> repairs) {
            super();
            this.mContext = context;
            mRepairs = repairs;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mRepairs.size();
        }

        public List<Device> getData() {
            return mRepairs;
        }

        /**
         * 用于判断是否由对象生成view()跟 在Collection中的作用相同
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so key and view are
            // compared by identity.
            return object == view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            if (getCount() > 0) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Each card is rebuilt from scratch on every call, so every visibility and text below
            // must be set for all cases the card can be in.
            final Device device = mRepairs.get(position);
            View view = mInflater.inflate(R.layout.repair_list_item, container, false);
            // A device without a warranty rule is logged, and its layout is returned without any
            // of the data binding below.
            if(device.getWareActivityRule() == null){
                VLog.e(TAG,device.toString());
                return view;
            }
            final Repair repair = device.getWareActivityRule().repair;

            TextView tvModel = (TextView) view.findViewById(R.id.tv_model);
            TextView tvSn = (TextView) view.findViewById(R.id.tv_sn);
            final View viewBgRepairDeviceDetail = (View) view.findViewById(R.id.view_bg_repair_device_detail);
            final TextView tvRepairDetail = (TextView) view.findViewById(R.id.tv_repair_detail);
            final View statusTopLine = (View) view.findViewById(R.id.status_top_line);
            final View statusBottomLine = (View) view.findViewById(R.id.status_bottom_line);
            final ImageView ivRepairStatus = (ImageView) view.findViewById(R.id.iv_repair_status);
            final TextView tvRepairStatus = (TextView) view.findViewById(R.id.tv_repair_status);
            final TextView tvRepairDescription = (TextView) view.findViewById(R.id.tv_repair_description);
            final TextView tvRefuseReason = (TextView) view.findViewById(R.id.tv_refuse_reason);
            final View oddNumberLayout = (View) view.findViewById(R.id.odd_number_layout);
            final TextView tvOddNumber = (TextView) view.findViewById(R.id.tv_odd_number);
            final TextView tvOddNumberLeft = (TextView) view.findViewById(R.id.tv_odd_number_left);
            final View applyTimeLayout = (View) view.findViewById(R.id.apply_time_layout);
            final TextView tvApplyTimeTitle = (TextView) view.findViewById(R.id.tv_apply_time_title);
            final TextView tvApplyTime = (TextView) view.findViewById(R.id.tv_apply_time);
            final View logisticCompanyLayout = (View) view.findViewById(R.id.logistic_company_layout);
            final TextView tvLogisticCompany = (TextView) view.findViewById(R.id.tv_logistic_company);
            final View logisticNumberLayout = (View) view.findViewById(R.id.logistic_number_layout);
            final TextView tvLogisticNumber = (TextView) view.findViewById(R.id.tv_logistic_number);
            final TextView btnApplyRepair = (TextView) view.findViewById(R.id.btn_apply_repair);
            final TextView tvProcessRemainTime = (TextView) view.findViewById(R.id.tv_process_remain_time);
            final CountDownTextView tvBuyExtendedWarrantyTime = (CountDownTextView) view.findViewById(R.id.tv_buy_extended_warranty_time);
            final TextView tvBuyExtendedWarrantyBig = (TextView) view.findViewById(R.id.tv_buy_extended_warranty_big);
            final View clBugExtendWarranty = view.findViewById(R.id.cl_bug_extend_warranty);

            TextView tvRepairInfo = (TextView) view.findViewById(R.id.tv_repair_info);
            CountDownLayout cdlRepair = (CountDownLayout) view.findViewById(R.id.cdl_repair);
            ImageView ivRepair = (ImageView) view.findViewById(R.id.iv_repair);
            ImageView ivIllegalTag = (ImageView) view.findViewById(R.id.iv_illegal_tag);
            DisplayUtils.setDeviceImage(ivRepair, repair.model, false);
            String time;
            if (!TextUtils.isEmpty(repair.name)) {
                tvModel.setText(VerConstant.getShowWifiName(repair.name));
            }

            // The date shows only for serials longer than 8 characters. Shorter or missing serials
            // get just the in- or out-of-guarantee label. warrantyStatus 0 means out of guarantee
            // in both branches.
            time = TimeUtils.formatYYPointMMPointddData(repair.warrantyTime);
            if (!TextUtils.isEmpty(repair.getSn()) && repair.getSn().length() > 8) {
                if (repair.warrantyStatus == 0) {
                    time = String.format(getString(R.string.title_repair_expire), time);
                    // When warrantyTime is 0 or less the date part is dropped, leaving only the
                    // fixed suffix. The red comes from the inline font tag, because this branch
                    // sets no text color.
                    tvRepairInfo.setText(Html.fromHtml((repair.warrantyTime <= 0 ? "" : time) + "<font color='#f36858'>(已过质保期)</font>"));
                }else{
                    time = String.format(getString(R.string.title_repair_info), time, getString(R.string.in_guarantee));
                    tvRepairInfo.setText(repair.warrantyTime <= 0 ? getString(R.string.in_guarantee) :  time);
                    tvRepairInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.color_808080));
                }
            } else {
                if (repair.warrantyStatus == 0) {
                    tvRepairInfo.setText(getString(R.string.over_guarantee));
                    tvRepairInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.comm_text_color_red));
                }else{
                    tvRepairInfo.setText(getString(R.string.in_guarantee));
                    tvRepairInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.color_808080));
                }
            }

            // Visibility follows the decrypted serial. The text is set only when the raw serial
            // passes the same length check used above.
            tvSn.setVisibility(StringUtils.isEmpty(repair.getDecryptSn())? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(repair.getSn()) && repair.getSn().length() > 8) {
                tvSn.setText(String.format(getString(R.string.title_sn), repair.getDecryptSn()));
            }

            // With location off, every card except checkStatus 3 or 4 replaces its warranty text
            // with a prompt to enable location. Otherwise checkStatus 4 shows the illegal tag and
            // hides the info, detail and apply views.
            if (!mIsGpsEnable && (repair.checkStatus != 3)&& (repair.checkStatus != 4)) {
                String infoString = RepairActivity.this.getString(R.string.repair_open_location);
                tvRepairInfo.setText(infoString);
            } else {
                if (repair.checkStatus == 4) {
                    ivIllegalTag.setVisibility(View.VISIBLE);
                    tvRepairInfo.setVisibility(View.GONE);
                    tvRepairDetail.setVisibility(View.INVISIBLE);
                    btnApplyRepair.setVisibility(View.GONE);
                } else {
                    tvRepairInfo.setVisibility(View.VISIBLE);
                }
            }
            // Copies the logistics code as plain text; repair.quality is read at click time, not
            // when the page is built.
            view.findViewById(R.id.tv_logistic_number_copy).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VToast.makeLong(R.string.title_toast_copy);
                    //得到剪贴板管理器
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", repair.quality.logisticsCode));
                }
            });
            // Acts only while the cached location flag is off and checkStatus is neither 3 nor 4.
            // If the system location service is off, a dialog is shown whose callback sets
            // mIsJumpOpenGps for onResume. If the service is on, the permissions collected at
            // start are requested with code 1, on Android 6.0 and later only.
            tvRepairInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsGpsEnable) {
                        if (repair.checkStatus == 3 || repair.checkStatus == 4) {
                            return;
                        }
                        if (!GpsService.isLocServiceEnable(mContext)) {
                            mRepairLocationDialog = DialogUitls.createRepairOpenLocationDialog(mContext,
                                VerConstant.getShowWifiName(repair.name), new VCallBack() {
                                        @Override
                                        public Object callBack(Object object) {
                                            mIsJumpOpenGps = true;
                                            return null;
                                        }
                                    });
                            mRepairLocationDialog.show();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android6.0以后
                                if (!mRequestPermissionList.isEmpty()) {
                                    requestPermissions(mRequestPermissionList.toArray(new String[mRequestPermissionList.size()]), 1);
                                }
                            }
                        }
                    }
                }
            });
            // Hands the whole Repair object to the detail screen as a Serializable extra. No
            // result is expected.
            tvRepairDetail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), RepairDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("repairDetail", repair);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Routes by quality.status. Status 2 opens the logistics screen (code 3) when the
            // stored address flag is set, otherwise the order detail. Statuses 3, 5, 7, 8 and 9
            // save the repair in the background and reload on result 0. Any other status, or no
            // quality, opens the apply screen (code 0). Both result screens receive this card's
            // index for the in-place update.
            btnApplyRepair.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Quality quality = repair.quality;
                    if (quality != null) {
                        int status = quality.status;
                        if (status == 2) { // 售后审核已通过
                            // The key embeds quality.code; code "A1" gives
                            // "repair_is_into_input_addressA1_tagboolean". A missing key reads as
                            // false.
                            boolean isIntoInputAddress = (boolean) VParams.getParam(String.format("repair_is_into_input_address%s_tagboolean", quality.code),false);
                            if (true == isIntoInputAddress) {
                                Intent intent = new Intent(getContext(), LogisticDeviceActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("logisticDevicePosition", position);
                                bundle.putSerializable("logisticDevice", repair);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 3);
                            } else {
                                OrderDetailActivity.startOrderDetailActivity(RepairActivity.this, device.bssid);
                            }
                        } else if (status == 3 || status == 5) {
                            // onPreExecute and onPostExecute run on the main thread around the
                            // background save. Both use the single shared mWaitingDialog.
                            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                                @Override
                                protected Integer doInBackground(Object... params) {
                                    return mRepairService.saveRepair(device.getWareActivityRule().repair.quality.code);
                                }

                                @Override
                                protected void onPreExecute() {
                                    showWaitingDialog(getString(R.string.repair_reconnect_network));
                                }

                                @Override
                                protected void onPostExecute(Integer result) {
                                    super.onPostExecute(result);
                                    dismissWaitingDialog();
                                    // A result of 0 triggers a full reload; any other value is
                                    // only logged, and the card stays as it was.
                                    if (result == 0) {
                                        loadRepairs();
                                    } else {
                                        VLog.e(TAG, "saveRepair fail");
                                    }
                                }
                            });
                        } else if (status == 7 || status == 8 || status == 9) {
                            // Same save-and-reload flow as for statuses 3 and 5.
                            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                                @Override
                                protected Integer doInBackground(Object... params) {
                                    return mRepairService.saveRepair(device.getWareActivityRule().repair.quality.code);
                                }

                                @Override
                                protected void onPreExecute() {
                                    showWaitingDialog(getString(R.string.repair_reconnect_network));
                                }

                                @Override
                                protected void onPostExecute(Integer result) {
                                    super.onPostExecute(result);
                                    dismissWaitingDialog();
                                    if (result == 0) {
                                        loadRepairs();
                                    } else {
                                        VLog.e(TAG, "saveRepair fail");
                                    }
                                }

                            });
                        } else {
                            // Unknown statuses, including 0, fall back to the apply screen, just
                            // like a card with no quality.
                            Intent intent = new Intent(getContext(), ApplyRepairActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("applyRepairPosition", position);
                            bundle.putSerializable("applyRepair", repair);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        }
                    }else {
                        Intent intent = new Intent(getContext(), ApplyRepairActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("applyRepairPosition", position);
                        bundle.putSerializable("applyRepair", repair);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                    }
                }
            });

            // Only warrantyStatus 1 and 2 can show the after-sales status block. Any other value
            // hides the block and the apply button.
            switch (repair.warrantyStatus) {
                case 1:
                case 2:
                    // checkStatus 为 4 时显示非法设备标签
                    if (repair.checkStatus == 4) {
                        statusTopLine.setVisibility(View.INVISIBLE);
                        statusBottomLine.setVisibility(View.INVISIBLE);
                        tvRepairStatus.setVisibility(View.INVISIBLE);
                        tvRepairDescription.setVisibility(View.INVISIBLE);
                        tvRefuseReason.setVisibility(View.INVISIBLE);
                        oddNumberLayout.setVisibility(View.INVISIBLE);
                        applyTimeLayout.setVisibility(View.INVISIBLE);
                        logisticCompanyLayout.setVisibility(View.INVISIBLE);
                        logisticNumberLayout.setVisibility(View.INVISIBLE);

                        ivIllegalTag.setVisibility(View.VISIBLE);

                        tvRepairInfo.setVisibility(View.GONE);
                        tvRepairDetail.setVisibility(View.INVISIBLE);
                        btnApplyRepair.setVisibility(View.GONE);
                    } else {
                        ivIllegalTag.setVisibility(View.GONE);
                        // 已开通质保服务卡片显示状态
                        if (repair.quality != null) {
                            // The button starts visible, and each status branch restyles it or
                            // hides it. Statuses 1, 4 and 6 hide it again, and unknown statuses
                            // leave it visible with its layout text.
                            btnApplyRepair.setVisibility(View.VISIBLE);
                            tvProcessRemainTime.setVisibility(View.GONE);
                            int status = repair.quality.status;
                            // handleStatus and handleTimeTitle map the same status codes to the
                            // status label and to the title of the time row.
                            tvRepairStatus.setText(handleStatus(device));
                            tvRepairDescription.setText(repair.quality.des);
                            tvOddNumber.setText(repair.quality.code);
                            tvApplyTimeTitle.setText(handleTimeTitle(repair.quality.status));
                            tvApplyTime.setText(TimeUtils.formatMedium(repair.quality.time, true));
                            if (status == 1) { // 审核中卡片显示样式
                                statusTopLine.setVisibility(View.VISIBLE);
                                statusBottomLine.setVisibility(View.VISIBLE);
                                tvRepairStatus.setVisibility(View.VISIBLE);
                                ivRepairStatus.setImageResource(R.drawable.ic_repair_pending);
                                tvRepairDescription.setVisibility(View.VISIBLE);
                                tvRefuseReason.setVisibility(View.INVISIBLE);
                                oddNumberLayout.setVisibility(View.VISIBLE);
                                applyTimeLayout.setVisibility(View.VISIBLE);
                                logisticCompanyLayout.setVisibility(View.INVISIBLE);
                                logisticNumberLayout.setVisibility(View.INVISIBLE);
                                btnApplyRepair.setVisibility(View.GONE);
                            } else if (status == 2) { // 售后审核通过卡片显示样式
                                // Statuses 2, 3, 5, 7, 8 and 9 also show how many days remain
                                // before the request closes automatically.
                                tvProcessRemainTimeVisibleAndSetText(repair, tvProcessRemainTime);
                                btnApplyRepair.setClickable(true);
                                btnApplyRepair.setEnabled(true);
                                btnApplyRepair.setBackgroundResource(R.drawable.btn_repair_sel_bg);
                                btnApplyRepair.setTextColor(getResources()
                                        .getColorStateList(
                                                R.color.btn_repair_sel_textcolor));

                                String btnTextStr;
                                // Reads the same stored flag as the click handler, so the button's
                                // text and the action it triggers always agree.
                                boolean isIntoInputAddress = (boolean) VParams.getParam(String.format("repair_is_into_input_address%s_tagboolean", device.getWareActivityRule().repair.quality.code),false);
                                if (true == isIntoInputAddress) { // 补充信息状态
                                    btnTextStr = getString(R.string.supplement_message);
                                    ivRepairStatus.setImageResource(R.drawable.ic_repair_supplement);
                                }else{
                                    // Without the flag, the order-number row is reused to show the
                                    // reported problem, with fixed Chinese labels and description.
                                    btnTextStr = "去下单";
                                    ivRepairStatus.setImageResource(R.drawable.ic_repair_completed);
                                    tvRepairDescription.setText("售后申请已通过，请下单开始进行质保服务");
                                    tvOddNumber.setText(repair.quality.question);
                                    tvOddNumberLeft.setText("设备问题");
                                }

                                btnApplyRepair.setText(btnTextStr);
                                statusTopLine.setVisibility(View.VISIBLE);
                                statusBottomLine.setVisibility(View.VISIBLE);
                                tvRepairStatus.setVisibility(View.VISIBLE);

                                tvRepairDescription.setVisibility(View.VISIBLE);
                                tvRefuseReason.setVisibility(View.INVISIBLE);
                                oddNumberLayout.setVisibility(View.VISIBLE);
                                applyTimeLayout.setVisibility(View.VISIBLE);
                                logisticCompanyLayout.setVisibility(View.INVISIBLE);
                                logisticNumberLayout.setVisibility(View.INVISIBLE);

                            } else if (status == 3 || status == 5) { // 售后审核驳回卡片显示样式
                                // The rejection reason is inserted into the localized format at
                                // its {0} placeholder.
                                tvRefuseReason.setText(MessageFormat.format(
                                        getString(R.string.refuse_reason_format), repair.quality.reason));
                                tvProcessRemainTimeVisibleAndSetText(repair, tvProcessRemainTime);
                                btnApplyRepair
                                        .setBackgroundResource(R.drawable.btn_repair_sel_bg);
                                btnApplyRepair
                                        .setTextColor(
                                                getResources().getColorStateList(
                                                        R.color.btn_repair_sel_textcolor));
                                // Rejected and completed cards show the done text on the button.
                                // Their click saves the repair and reloads.
                                btnApplyRepair.setText(getString(R.string.done));

                                statusTopLine.setVisibility(View.VISIBLE);
                                statusBottomLine.setVisibility(View.VISIBLE);
                                tvRepairStatus.setVisibility(View.VISIBLE);
                                ivRepairStatus.setImageResource(R.drawable.ic_repair_ended);

                                tvRepairDescription.setVisibility(View.VISIBLE);
                                tvRefuseReason.setVisibility(View.VISIBLE);
                                oddNumberLayout.setVisibility(View.VISIBLE);
                                applyTimeLayout.setVisibility(View.VISIBLE);
                                logisticCompanyLayout.setVisibility(View.INVISIBLE);
                                logisticNumberLayout.setVisibility(View.INVISIBLE);

                            } else if (status == 7 || status == 8 || status == 9) { // 售后已完成写入物流信息卡片显示样式
                                tvProcessRemainTimeVisibleAndSetText(repair, tvProcessRemainTime);
                                btnApplyRepair
                                        .setBackgroundResource(R.drawable.btn_repair_sel_bg);
                                btnApplyRepair
                                        .setTextColor(
                                                getResources().getColorStateList(
                                                        R.color.btn_repair_sel_textcolor));
                                btnApplyRepair.setText(getString(R.string.done));

                                tvLogisticCompany.setText(repair.quality.logisticsCompany);
                                tvLogisticNumber.setText(repair.quality.logisticsCode);
                                statusTopLine.setVisibility(View.VISIBLE);
                                statusBottomLine.setVisibility(View.VISIBLE);
                                tvRepairStatus.setVisibility(View.VISIBLE);
                                ivRepairStatus.setImageResource(R.drawable.ic_repair_completed);
                                tvRepairDescription.setVisibility(View.VISIBLE);
                                tvRefuseReason.setVisibility(View.INVISIBLE);
                                oddNumberLayout.setVisibility(View.VISIBLE);
                                applyTimeLayout.setVisibility(View.VISIBLE);
                                logisticCompanyLayout.setVisibility(View.VISIBLE);
                                logisticNumberLayout.setVisibility(View.VISIBLE);

                            } else if (status == 4 || status == 6) { // 售后待接收和维修中卡片显示样式
                                // Statuses 4 and 6 differ only in the icon, and both hide the
                                // apply button.
                                if (status == 4) {
                                    ivRepairStatus.setImageResource(R.drawable.ic_repair_receive);
                                } else if (status == 6) {
                                    ivRepairStatus.setImageResource(R.drawable.ic_repair_process);
                                }
                                statusTopLine.setVisibility(View.VISIBLE);
                                statusBottomLine.setVisibility(View.VISIBLE);
                                tvRepairStatus.setVisibility(View.VISIBLE);
                                tvRepairDescription.setVisibility(View.VISIBLE);
                                tvRefuseReason.setVisibility(View.INVISIBLE);
                                oddNumberLayout.setVisibility(View.VISIBLE);
                                applyTimeLayout.setVisibility(View.VISIBLE);
                                logisticCompanyLayout.setVisibility(View.INVISIBLE);
                                logisticNumberLayout.setVisibility(View.INVISIBLE);
                                btnApplyRepair.setVisibility(View.GONE);
                            } else {
                                // Unknown statuses hide the whole status block but leave the apply
                                // button visible.
                                statusTopLine.setVisibility(View.INVISIBLE);
                                statusBottomLine.setVisibility(View.INVISIBLE);
                                tvRepairStatus.setVisibility(View.INVISIBLE);
                                tvRepairDescription.setVisibility(View.INVISIBLE);
                                tvRefuseReason.setVisibility(View.INVISIBLE);
                                oddNumberLayout.setVisibility(View.INVISIBLE);
                                applyTimeLayout.setVisibility(View.INVISIBLE);
                                logisticCompanyLayout.setVisibility(View.INVISIBLE);
                                logisticNumberLayout.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // A card with no quality yet shows only the apply button.
                            statusTopLine.setVisibility(View.INVISIBLE);
                            statusBottomLine.setVisibility(View.INVISIBLE);
                            tvRepairStatus.setVisibility(View.INVISIBLE);
                            tvRepairDescription.setVisibility(View.INVISIBLE);
                            tvRefuseReason.setVisibility(View.INVISIBLE);
                            oddNumberLayout.setVisibility(View.INVISIBLE);
                            applyTimeLayout.setVisibility(View.INVISIBLE);
                            logisticCompanyLayout.setVisibility(View.INVISIBLE);
                            logisticNumberLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                default: // 未开通质保服务卡片显示样式
                    statusTopLine.setVisibility(View.INVISIBLE);
                    statusBottomLine.setVisibility(View.INVISIBLE);
                    tvRepairStatus.setVisibility(View.INVISIBLE);
                    tvRepairDescription.setVisibility(View.INVISIBLE);
                    tvRefuseReason.setVisibility(View.INVISIBLE);
                    oddNumberLayout.setVisibility(View.INVISIBLE);
                    applyTimeLayout.setVisibility(View.INVISIBLE);
                    logisticCompanyLayout.setVisibility(View.INVISIBLE);
                    logisticNumberLayout.setVisibility(View.INVISIBLE);
                    btnApplyRepair.setVisibility(View.INVISIBLE);
                    break;
            }
            // Opens the store order or the order detail, depending on the rule type; see
            // onExtendWarranty.
            View llBuyExtendedWarrantyBig = view.findViewById(R.id.ll_buy_extended_warranty_big);
            llBuyExtendedWarrantyBig.setOnClickListener(v -> {
                onExtendWarranty(device);
            });
            // The countdown shows only for rule types -1 and -2. Type -1 counts down the unpaid
            // order's remaining time, and type -2 counts down warrantyRemainTime.
            tvBuyExtendedWarrantyTime.setVisibility(device.getWareActivityRule().getActivityRuleType() == -1 || device.getWareActivityRule().getActivityRuleType() == -2 ? View.VISIBLE : View.GONE);
            if (device.getWareActivityRule().getActivityRuleType() == -1) {
                tvBuyExtendedWarrantyTime.setAndStartCountDownTime(device.getWareActivityRule().orderDetailBean.getRemainingTimeOfOrder());
            } else if (device.getWareActivityRule().getActivityRuleType() == -2) {
                tvBuyExtendedWarrantyTime.setAndStartCountDownTime(device.getWareActivityRule().repair.warrantyRemainTime);
            }
            // At zero, the rule's order is marked finished and the whole list reloads. Otherwise
            // type -1 shows minutes and seconds (timeHMS[1] and [2]). Type -2 shows whole days
            // while at least one remains, then hours, minutes and seconds.
            tvBuyExtendedWarrantyTime.setCountDownListener((currentMillisecond, textView) -> {
                if (currentMillisecond <= 0) {
                    device.getWareActivityRule().orderFinish();
                    loadRepairs();
                } else {
                    String[] timeHMS = TimeUtils.getTimeHMS(currentMillisecond);
                    if (device.getWareActivityRule().getActivityRuleType() == -1) {
                        textView.setText(String.format(getString(R.string.order_retention_time_repair), timeHMS[1], timeHMS[2]));
                    } else if (device.getWareActivityRule().getActivityRuleType() == -2) {
                        if(TimeUtils.getTimeDay(currentMillisecond) > 0) {
                            textView.setText(String.format(getString(R.string.order_retention_time_repair_day), TimeUtils.getTimeDay(currentMillisecond)));
                            return;
                        }
                        textView.setText(String.format(getString(R.string.order_retention_time_repair_hour_minute_second), timeHMS[0], timeHMS[1], timeHMS[2]));
                    }
                }
            });
            // The big button shows for any nonzero rule type, with its label from
            // getBuyExtendWarrantyString.
            tvBuyExtendedWarrantyBig.setVisibility(device.getWareActivityRule().getActivityRuleType() != 0 ? View.VISIBLE : View.GONE);
            tvBuyExtendedWarrantyBig.setText(getBuyExtendWarrantyString(device.getWareActivityRule().getActivityRuleType()));
            // The extend-warranty block appears only for a nonzero rule type when the apply button
            // is still visible and still has the apply_repair text. The text is read after the
            // status switch, so any status that changed or hid the button also hides this block.
            clBugExtendWarranty.setVisibility(device.getWareActivityRule().getActivityRuleType() != 0 && btnApplyRepair.getVisibility() == View.VISIBLE && btnApplyRepair.getText().equals(getString(R.string.apply_repair)) ? View.VISIBLE : View.GONE);

            // Picks one of three card styles in order. A bought warranty with nonzero
            // warrantyStatus gets the badge style, the same test updateIndicator uses for the help
            // item. Otherwise rule type -2 gets the countdown style, and everything else gets the
            // plain style.
            if (device.getWareActivityRule().repair.isBuyWarranty && device.getWareActivityRule().repair.warrantyStatus != 0) {
                viewBgRepairDeviceDetail.setVisibility(View.VISIBLE);
                viewBgRepairDeviceDetail.setBackground(getDrawable(R.drawable.shape_fde277_fdbd31_radius_5));
                DrawableUtils.updateLeftDrawable(RepairActivity.this, tvRepairDetail, R.drawable.maintenance_record_extend_warranty);
                tvRepairDetail.setTextColor(getResources().getColor(R.color.color_89592A));
                tvModel.setTextColor(getResources().getColor(R.color.color_89592A));
                tvSn.setTextColor(getResources().getColor(R.color.color_89592A));
                tvRepairInfo.setTextColor(getResources().getColor(R.color.color_cc89592a));
                view.findViewById(R.id.iv_extend_warranty_have_to_buy_badge).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_extend_warranty_have_to_buy_bg).setVisibility(View.VISIBLE);
                cdlRepair.setVisibility(View.GONE);

            } else if (device.getWareActivityRule().getActivityRuleType() == -2) {
                viewBgRepairDeviceDetail.setVisibility(View.VISIBLE);
                viewBgRepairDeviceDetail.setBackground(getDrawable(R.drawable.shape_fd6216_fd2c0b_radius_5));
                DrawableUtils.updateLeftDrawable(RepairActivity.this, tvRepairDetail, R.drawable.maintenance_record_white);
                tvRepairDetail.setTextColor(getResources().getColor(R.color.color_ffffff));
                tvModel.setTextColor(getResources().getColor(R.color.color_ffffff));
                tvSn.setTextColor(getResources().getColor(R.color.color_ffffff));
                tvRepairInfo.setTextColor(getResources().getColor(R.color.color_ffffff));

                view.findViewById(R.id.iv_extend_warranty_have_to_buy_badge).setVisibility(View.GONE);
                view.findViewById(R.id.iv_extend_warranty_have_to_buy_bg).setVisibility(View.GONE);

                // The countdown replaces the info text only for serials longer than 8 characters;
                // shorter serials keep the info text and hide the countdown.
                if (!TextUtils.isEmpty(repair.getSn()) && repair.getSn().length() > 8) {
                    tvRepairInfo.setVisibility(View.GONE);
                    cdlRepair.setVisibility(View.VISIBLE);
                } else {
                    cdlRepair.setVisibility(View.GONE);
                }
                cdlRepair.setTipTextColor(getResources().getColor(R.color.color_ffffff));
                cdlRepair.setTextColor(getResources().getColor(R.color.color_ffffff));
                cdlRepair.setTextBgColor(getDrawable(R.drawable.bg_count_down_fd3215));
                cdlRepair.setCountDownTime(device.getWareActivityRule().repair.warrantyRemainTime);

            } else {
                viewBgRepairDeviceDetail.setVisibility(View.GONE);
                DrawableUtils.updateLeftDrawable(RepairActivity.this, tvRepairDetail, R.drawable.maintenance_record_orange);
                tvRepairDetail.setTextColor(getResources().getColor(R.color.red_f36858));
                tvModel.setTextColor(getResources().getColor(R.color.color_2F2F2F));
                tvSn.setTextColor(getResources().getColor(R.color.color_2F2F2F));
                tvRepairInfo.setTextColor(getResources().getColor(R.color.color_808080));
                view.findViewById(R.id.iv_extend_warranty_have_to_buy_badge).setVisibility(View.GONE);
                view.findViewById(R.id.iv_extend_warranty_have_to_buy_bg).setVisibility(View.GONE);
                cdlRepair.setVisibility(View.GONE);
            }

            // The view is attached before being returned as the key that isViewFromObject
            // compares.
            container.addView(view);
            return view;
        }

        /**
         * Maps rule types to fixed Chinese labels. Type 0 and any unknown type give an empty
         * string, and for type 0 the big button is hidden anyway.
         */
        private String getBuyExtendWarrantyString(int type) {
            switch (type) {
                case 1:
                    return "购买延保";
                case 2:
                    return "特惠延保";
                case 3:
                    return "延保大促";
                case 0:
                    return "";
                case -1:
                    return "去支付";
                case -2:
                    return "延续保障";
                default:
                    return "";
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaches the page view; the key is the view itself, as returned by instantiateItem.
            container.removeView((View) object);
        }

        /**
         * Copies into the owned list instead of keeping listData, so references from getData()
         * stay valid. notifyDataSetChanged then recreates all pages through getItemPosition.
         */
        public void setListData(List<Device> listData) {
            mRepairs.clear();
            mRepairs.addAll(listData);
           notifyDataSetChanged();
        }

        /**
         * Rule type -1 resumes the unpaid order in the store. Every other type opens the order
         * detail with the activity data.
         */
        private void onExtendWarranty(final Device device) {
            if (device.getWareActivityRule().getActivityRuleType() == -1) {
                PiStoreIntents.routeToPiStorePlaceOrder(RepairActivity.this, device.getWareActivityRule().orderDetailBean);
            } else {
                OrderDetailActivity.startOrderDetailActivity(RepairActivity.this, device.getWareActivityRule().activityDataBean);
            }
        }

        /**
         * The day count comes from processRemainTime through TimeUtils.getTimeDay. With 0 days, a
         * fixed wording without a number is used instead.
         */
        private void tvProcessRemainTimeVisibleAndSetText(Repair repair, TextView tvProcessRemainTime) {
            tvProcessRemainTime.setVisibility(View.VISIBLE);
            tvProcessRemainTime.setText(TimeUtils.getTimeDay(repair.quality.processRemainTime) > 0 ?
                    "*" + TimeUtils.getTimeDay(repair.quality.processRemainTime) + "天后将自动关闭" :
                    "*" + "今天后将自动关闭"
            );
        }

    }

    /**
     * 处理状态信息
     */
    private String handleStatus(Device device) {
        // Maps quality.status to the card's status label. 3 and 5 share the ended label, 7 to 9
        // share the completed label, and unknown values give an empty string. Status 2 depends on
        // the stored address flag, just as the card button does.
        String status = "";
        switch (device.getWareActivityRule().repair.quality.status) {
            case 1:
                status = getString(R.string.repair_pending);
                break;
            case 2:
                boolean isIntoInputAddress = (boolean) VParams.getParam(String.format("repair_is_into_input_address%s_tagboolean", device.getWareActivityRule().repair.quality.code),false);
                if (true == isIntoInputAddress) { // 收件信息
                    status = getString(R.string.repair_supplement);
                }else {
                    status ="已通过";
                }
                break;
            case 3:
                status = getString(R.string.repair_ended);
                break;
            case 4:
                status = getString(R.string.repair_receive);
                break;
            case 5:
                status = getString(R.string.repair_ended);
                break;
            case 6:
                status = getString(R.string.repair_in_process);
                break;
            case 7:
                status = getString(R.string.repair_completed);
                break;
            case 8:
                status = getString(R.string.repair_completed);
                break;
            case 9:
                status = getString(R.string.repair_completed);
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * 处理需要动态改变的标题时间名称
     */
    private String handleTimeTitle(int status) {
        // Picks the title of the time row for the same status codes. 3 and 5 use a fixed Chinese
        // label, 7 to 9 share delivery_time, and unknown values give an empty string.
        String timeTitle = "";
        switch (status) {
            case 1:
                timeTitle = getString(R.string.repair_apply_time);
                break;
            case 2:
                timeTitle =  getString(R.string.acceptance_time);
                break;
            case 3:
                timeTitle = "处理时间";
                break;
            case 4:
                timeTitle = getString(R.string.submission_time);
                break;
            case 5:
                timeTitle = "处理时间";
                break;
            case 6: // 维修中
                timeTitle =  getString(R.string.collection_item);
                break;
            case 7:
                timeTitle = getString(R.string.delivery_time);// 收货时间
                break;
            case 8:
                timeTitle = getString(R.string.delivery_time);// 收货时间
                break;
            case 9:
                timeTitle = getString(R.string.delivery_time);// 收货时间
                break;
            default:
                break;
        }
        return timeTitle;
    }

}
