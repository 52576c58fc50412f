/*
 * Builds the account tab: a profile header with avatar, nickname, signature, badge wall and follow
 * and fan counts, a record area with the last drive track and the last speed measurement, and
 * entry rows that open other screens. Each time the tab resumes or appears, updateViews reads the
 * shared AppLib services and starts background tasks that write their results back to the views
 * when they finish. initListener registers this fragment with several services, whose codes arrive
 * in msgArrival and mostly post view updates; onDestroy unregisters them. LiveData from a global
 * view model and two local view models drives the warranty tip, the points hint and the coupon
 * count.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.cam.ddpai_overseas.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.MeasureSpeedInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.push2.service.UserMsgService;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityHaveReadBean;
import com.bririrex.app.sdk.bz.shopping.model.WareActivityRule;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.usermgr.listener.AbsSvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.QRCodeListBean;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.account.UserBadge;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.contast.DateFormateConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.AppSettingActivity;
import com.bririrex.app.ui.activity.AvataActivity;
import com.bririrex.app.ui.activity.IpsTestActivity;
import com.bririrex.app.ui.activity.LocalAlbumActivity;
import com.bririrex.app.ui.activity.LoginActivity;
import com.bririrex.app.ui.activity.MeasureSpeedRecordActivity;
import com.bririrex.app.ui.activity.MyJourneyActivity;
import com.bririrex.app.ui.activity.ProblemHelpActivity;
import com.bririrex.app.ui.activity.QRCodeListActivity;
import com.bririrex.app.ui.activity.RepairActivity;
import com.bririrex.app.ui.activity.ScanQRCodeActivity;
import com.bririrex.app.ui.activity.UserFansActivity;
import com.bririrex.app.ui.activity.UserFollowActivity;
import com.bririrex.app.ui.pistore.coupon.bean.CouponShowEntity;
import com.bririrex.app.ui.pistore.coupon.viewmodel.MineCouponViewModel;
import com.bririrex.app.ui.pistore.viewmodel.PointsViewModel;
import com.bririrex.app.ui.router.CommonIntents;
import com.bririrex.app.ui.router.account.AccountIntents;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.shopping.util.WareUtil;
import com.bririrex.app.ui.usermsg.ui.UsermsgListActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.MeasureSpeedUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.util.span.SpanUtils;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.util.widget.WeakVTask;
import com.bririrex.app.ui.viewmodel.GlobalViewModel;
import com.bririrex.app.ui.widget.AvatarView;
import com.bririrex.app.ui.widget.BadgeWallView;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.dialog.WarrantyBadgeDialogFragment;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

/**
 * Tab fragment that handles most row clicks itself through one onClick switch. It receives service
 * messages through msgArrival and badge taps from BadgeWallView through onBadgeClick.
 */
public class MineNewFragment extends AbsTabFragment implements View.OnClickListener, IMsgObserver, BadgeWallView.CallBack {
    private static final String TAG = "MineNewFragment";
    private TextView mTvFollows;
    private TextView mTvFollowsNum;
    private TextView mTvFans;
    private TextView mTvFansNum;
    private View mFollowAndFanLine;
    private ImageView ivRowMsg;
    private TextView tvRowMsg;
    private TextView tvMsgNum;
    private ImageView ivRowPoints;
    private TextView tvRowPoints;
    private TextView tvRowPointsHint;
    private ImageView ivRowRanking;
    private TextView tvRowRanking;
    private ImageView ivCoupon;
    private TextView tvCoupon;
    private TextView tvCouponNum;
    private AvatarView avatarView;
    private LinearLayout mTabAppAbout;
    private TextView mTableRowAlbum;
    private TextView mTableRowQRMoveTheCar;
    private LinearLayout mTableRowSetting;
    private TextView mTvAppSetting;
    private ImageView mIvAppNewVersion;
    private TextView mTableRowHelp;
    private ViewGroup mTableRowPersonal;
    private EmojiconTextView mTvNickname;
    private ViewGroup mMeasureLayout;
    private TextView mTabTest;
    private TextView mTvAddBadge;
    private EmojiconTextView mTvSignature;
    /**
     * Written on a worker thread by FollowsAndFansTask and shown by its onPostResult. They keep
     * their last values when the query is skipped for lack of network or returns nothing, so the
     * labels then show the previous counts.
     */
    private int mFansNum;
    private int mFollowsNum;
    private AccountService mUserMgr;
    private ResourceService mResMgr;
    private LocalStoryService mStoryMgr;
    /**
     * User shown in the header, or null for the logged-out view that showLoginViews sets up. The
     * avatar, badge and add-warranty handlers check it first, and the FollowsAndFansTask sends it
     * to the count query.
     */
    private User mUser;

    /**
     * Dialog for the electronic-warranty flow. onPreConn creates it only while it is null, and
     * dismissDialog clears it, so repeated taps reuse one dialog instead of stacking new ones.
     */
    private WaitingDialog mWaitingDialog;
    private TextView mTvMeasureType;
    private TextView mTvMeasureAcceleration;
    private TextView mTvMeasureElevation;
    private TextView mTvMeasureDuration;
    private TextView mTvMeasureStartTime;
    private ViewGroup mLlRecordLayout;
    private ViewGroup mDriveScoreLayout;
    private TextView mTvDriveScore;
    private TextView mTvDriveTimeStamp;
    private TextView mTvDriveMileage;
    private TextView mTvDriveTime;
    private TextView mTvDriveAcceleration;
    private BadgeWallView mBadgeWallView;
    private TextView mTvRedTips;
    /**
     * Recomputed by updateRepairCarView and cleared by updateActivityUnReadPoint. isHasWarn reads
     * it, so it affects whether the tab reports a warning.
     */
    private boolean isShowActivityRedPoint = false;
    private TextView mTvRepairRemainDay;
    private View layoutElectronicWarranty;
    private ViewGroup flMineMainBg;
    
    /**
     * Cached task instances. updateDriveScore, updateFollowsAndFans and updateMsg each build
     * theirs once, then call startVTask on the same object for every later refresh.
     */
    private DriveScoreTask driveScoreTask;
    /**
     * Dialog used only by qrCodeIntent. It is separate from mWaitingDialog and from the dialog
     * held inside the QR flow's connection listener.
     */
    private WaitingDialog waitingDialog;
    private PointsViewModel pointsViewModel;
    private MineCouponViewModel couponViewModel;
    private MsgTask msgTask;
    private FollowsAndFansTask followsAndFansTask;

    /**
     * A static nested class holds no implicit reference to the fragment. It reaches the fragment
     * only through weakRef.
     */
    private static final class DriveScoreTask extends WeakVTask<MineNewFragment, Object, Object> {

        DriveScoreTask(MineNewFragment owner) {
            super(owner);
        }

        @Override
        protected Object doBackground(Object data) {
            // Runs off the main thread and returns whatever getLastResFrags gives. onPostResult
            // handles only a Resfrag; any other value, including null, is treated as having no
            // drive record.
            return weakRef.get().mStoryMgr.getLastResFrags();
        }

        /**
         * Builds number-plus-unit text where only the unit gets an absolute 20 px size. For
         * example, "12.3" plus "km" puts the span on characters 4 to 6 of "12.3km", so the number
         * keeps the view's own text size.
         */
        private SpannableStringBuilder getAbsoluteText(String numText, String unitText) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(numText);
            int start = numText.length();
            spannableString.append(unitText).setSpan(new AbsoluteSizeSpan(20), start, start + unitText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        @Override
        protected void onPostResult(Object result) {
            MineNewFragment fragment = weakRef.get();
            if (result instanceof Resfrag) {
                if (((Resfrag) result).track != null) {
                    // Shows the drive card but passes the measure card's current visibility
                    // through unchanged, so the two record cards are updated independently of each
                    // other.
                    fragment.refreshRecordLayout(View.VISIBLE, fragment.mMeasureLayout.getVisibility());

                    MotionTrack track = ((Resfrag) result).track;
                    // The "#" pattern keeps no decimals, so a score of 87.6 is shown as "88".
                    fragment.mTvDriveScore.setText(new DecimalFormat("#").format(track.score));
                    String time = TimeUtils.format(track.createTime, DateFormateConstant.getLessSecond(), true);
                    // totalTime is multiplied by 1000 before being added to createTime, so it is
                    // scaled to the millisecond base that createTime uses. Both strings are then
                    // formatted with the same pattern.
                    String endTime = TimeUtils.format(track.createTime + track.totalTime * 1000L, DateFormateConstant.getLessSecond(), true);
                    if (!StringUtils.isEmpty(time) && !StringUtils.isEmpty(endTime)) {
                        // Each string is split on spaces into a day part and a time part. When the
                        // day parts match, the day is printed once: "D 08:00" and "D 09:15" become
                        // "D 08:00-09:15". Otherwise the two full strings are joined with a dash.
                        String[] timeSplit = time.split(" ");
                        String[] endTimeSplit = endTime.split(" ");
                        if (timeSplit[0].equals(endTimeSplit[0])) {
                            fragment.mTvDriveTimeStamp.setText(timeSplit[0] + " " + timeSplit[1] + "-" + endTimeSplit[1]);
                        } else {
                            fragment.mTvDriveTimeStamp.setText(time + "-" + endTime);
                        }
                    }
                    String mileageUnit = fragment.getStrings(LengthUtils.getKmOrMileUnit()) + "";
                    // totalMileage is divided by 1000 first, so 12345 becomes 12.345. LengthUtils
                    // then converts it to the user's km or mile setting, and one decimal is kept
                    // before the smaller unit text is appended.
                    fragment.mTvDriveMileage.setText(getAbsoluteText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(track.totalMileage / 1000.0f)), mileageUnit));
                    // The duration is passed in milliseconds. Element 0 of the returned array is
                    // used as the number and element 1 as the unit, which getAbsoluteText shrinks.
                    String[] timeDurations = TimeUtils.formatDuration(track.totalTime * 1000L);
                    fragment.mTvDriveTime.setText(getAbsoluteText(timeDurations[0], timeDurations[1]));
                    // The "0.0" pattern always shows exactly one decimal, so an average speed of
                    // 45 prints as "45.0", followed by the km/h or mph unit.
                    fragment.mTvDriveAcceleration.setText(getAbsoluteText(new DecimalFormat("0.0").format(track.avgSpeed), fragment.getStrings(LengthUtils.getKmhOrMilehUnit())));
                }
            } else {
                // Only a non-Resfrag result hides the drive card. A Resfrag whose track is null
                // leaves the card exactly as it was.
                fragment.refreshRecordLayout(View.GONE, fragment.mMeasureLayout.getVisibility());
            }
        }
    }

    /**
     * Queries the follow and fan counts on a worker thread, but only when the internet is
     * connected. Offline, onPostResult still runs and shows the stored counts again.
     */
    private static final class FollowsAndFansTask extends WeakVTask<MineNewFragment, Object, Void> {

        FollowsAndFansTask(MineNewFragment owner) {
            super(owner);
        }

        @Override
        protected Void doBackground(Object data) {
            if (AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                MineNewFragment fragment = weakRef.get();
                int[] followNums = AppLib.getInstance().userMgr.queryAttentonNums(fragment.mUser);
                if (followNums != null && followNums.length > 0) {
                    // Index 0 is stored as the fan count and index 1 as the follow count, so the
                    // labels depend on the order of the returned array.
                    fragment.mFansNum = followNums[0];
                    fragment.mFollowsNum = followNums[1];
                }
            }
            return null;
        }

        @Override
        protected void onPostResult(Void result) {
            MineNewFragment fragment = weakRef.get();
            fragment.mTvFollowsNum.setText(String.valueOf(fragment.mFollowsNum));
            fragment.mTvFansNum.setText(String.valueOf(fragment.mFansNum));
        }
    }

    /**
     * Counts new push messages for the badge on the message row. When isQueryFeedbackMsg is true
     * and the device is online, it first asks the server whether new messages exist.
     */
    private static final class MsgTask extends WeakVTask<MineNewFragment, Object, Void> {
        private boolean isQueryFeedbackMsg;
        private int msgNum;

        MsgTask(MineNewFragment owner, boolean isQueryFeedbackMsg) {
            super(owner);
            // Set only here. updateMsg reuses the cached task, so the flag given on the first call
            // applies to every later run.
            this.isQueryFeedbackMsg = isQueryFeedbackMsg;
        }

        @Override
        protected Void doBackground(Object data) {
            // Any exception is printed and leaves msgNum at its previous value, which is 0 on the
            // first run. The badge is then left hidden or unchanged.
            try {
                if (isQueryFeedbackMsg && AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                    AppLib.getInstance().userMgr.queryWhetherHasNewMsg();
                }
                msgNum = UserMsgService.getInstance().getNewPushMsgNum();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostResult(Void result) {
            MineNewFragment fragment = weakRef.get();
            if (msgNum > 0) {
                fragment.tvMsgNum.setVisibility(View.VISIBLE);
                // Counts above 99 are capped in the text: 150 shows "99+" and 42 shows "42". A
                // count of zero or below hides the badge.
                fragment.tvMsgNum.setText(msgNum > 99 ? "99+" : (msgNum + ""));
            } else {
                fragment.tvMsgNum.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The icon swap, listener wiring and observer registration run here. initListener calls
        // getViewLifecycleOwner, which exists only once onCreateView has returned a view.
        checkUpdateIcon();
        initListener();
        // Debug下显示Test按钮
        if (isDebugMode(getContext())) {
            mTabTest.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBadgeClick(UserBadge badge) {
        // Only type 1 badges are handled. If a user is set, a dialog opens with mode 2 and the
        // devices from getWarrantyDevicesByShowType(2). True marks the tap as consumed even
        // without a user; other badge types return false.
        if (badge.type == 1) {
            if (mUser != null) {
                List<Device> devices = getWarrantyDevicesByShowType(2);
                WarrantyBadgeDialogFragment.showDialogFragment((FragmentActivity) activity, 2, devices);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_score_layout: { // 我的行程
                // The journey screen is started inside the callback, so it opens only after
                // requestPermissionAndCreateDir runs that callback.
                AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(getActivity(), () -> {
                    startActivity(new Intent(activity, MyJourneyActivity.class));
                });
                break;
            }
            // There is no break here, so a tap on the follows label falls into the count's case
            // and opens the same follow list.
            case R.id.tv_follows: {
                // 关注
            }
            case R.id.tv_follows_num: {
                // 关注
                Intent intent = new Intent(getActivity(), UserFollowActivity.class);
                // The extra is the user read from the account service at tap time, not the cached
                // mUser. It is cast to Parcelable for the intent.
                intent.putExtra("extra_user", (Parcelable) AppLib.getInstance().userMgr.getUser());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            }
            // Same fall-through as for follows: the fans label and the fans count both open the
            // fan list.
            case R.id.tv_fans: {
                // 粉丝
            }
            case R.id.tv_fans_num: {
                // 粉丝
                Intent intent = new Intent(getActivity(), UserFansActivity.class);
                intent.putExtra("extra_user", (Parcelable) AppLib.getInstance().userMgr.getUser());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            }
            case R.id.measure_record_layout: { // 测速记录
                MeasureSpeedRecordActivity.navigationMeasureSpeedRecord(activity);
                break;
            }
            case R.id.tv_row_msg: { // 我的消息
                // The message list is started from the logon callback, so it opens only when
                // ServerUiUtils reports a logon.
                ServerUiUtils.checkLogonAndDoSomething(getActivity(), new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isAutoLogon) {
                        Intent intent = new Intent(getActivity(), UsermsgListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                break;
            }
            case R.id.table_row_personal: {// 个人中心
                // Starts a connection task with no listener before branching. The branch itself
                // depends on isLogon, not on mUser.
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
                if (AppLib.getInstance().userMgr.isLogon()) {//已经登录
                    User user = AppLib.getInstance().userMgr.getUser();
                    AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(getActivity(), () -> {
                        // user is captured before the permission request, so the callback opens
                        // the home page of the user read at tap time.
                        AccountIntents.toPersonalHomePage(getContext(), user);
                    });
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            }
            case R.id.table_row_local_album: { // 本地相册
                AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(getActivity(), () -> {
                    startActivity(new Intent(getContext(), LocalAlbumActivity.class));
                });
                break;
            }
            case R.id.table_row_qr_move_the_car:
                // Sequence: logon check, then a connection task. A waiting dialog owned by the
                // listener covers the attempt, and on success qrCodeIntent chooses between the
                // code list and the scanner.
                ServerUiUtils.checkLogonAndDoSomething(getActivity(), new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isAutoLogon) {
                        netMgr.startInternetConnectTask(new NetworkConnectListener() {
                            // Belongs to this listener instance alone. showDialog assigns it and
                            // dismissDialog clears it once it has been shown.
                            private WaitingDialog waitingDialog;

                            @Override
                            public boolean onPreConn(boolean isAutoConn, boolean isUserSwitch) {
                                showDialog();
                                return false;
                            }

                            @Override
                            public boolean onConnecting() {
                                return false;
                            }

                            @Override
                            public void onConnectResult(boolean hasConn, boolean switchEnable) {
                                dismissDialog();
                                // A failed connection shows a long toast. An exception closes the
                                // dialog without any message.
                                if (hasConn) {
                                    qrCodeIntent();
                                } else {
                                    VToast.makeLong(R.string.svr_network_err);
                                }
                            }

                            @Override
                            public void onException(int code) {
                                dismissDialog();
                            }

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
                        });
                    }
                });
                break;
            case R.id.table_row_app_setting: { // 设置
                startActivity(new Intent(getActivity(), AppSettingActivity.class));
                break;
            }
            case R.id.tv_mine_order:
                ServerUiUtils.checkLogonAndDoSomething(getActivity(), new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isAutoLogon) {
                        PiStoreIntents.routeToMineOrder(getContext());
                    }
                });
                break;
            case R.id.table_row_help: { // 使用帮助
                startActivity(new Intent(getActivity(), ProblemHelpActivity.class));
                break;
            }
            case R.id.table_row_app_about: // 关于
                CommonIntents.toAppAbout(getActivity());
                break;
            case R.id.table_row_test: {
                toTestActivity();
                break;
            }
            case R.id.tv_row_points:
                // 积分商城
                ServerUiUtils.checkLogonAndDoSomething(getActivity(), new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isAutoLogon) {
                        PiStoreIntents.routeToPointsCenter(getContext());
                    }
                });
                break;
            case R.id.tv_add_warranty_badge: // 添加保修标签
                if (mUser != null) {
                    List<Device> devices = getWarrantyDevicesByShowType(1);
                    WarrantyBadgeDialogFragment.showDialogFragment((FragmentActivity) activity, 1, devices);
                }
                break;
            case R.id.layout_electronic_warranty:
                // Same logon-then-connect pattern as the QR row. On success the shared
                // mWaitingDialog stays open until jump2RepairActivity closes it, just before the
                // repair screen starts.
                ServerUiUtils.checkLogonAndDoSomething(getActivity(), new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isAutoLogon) {
                        netMgr.startInternetConnectTask(new NetworkConnectListener() {
                            @Override
                            public boolean onPreConn(boolean isAutoConn, boolean isUserSwitch) {
                                // Because of the null check, a dialog left in the field from an
                                // earlier attempt is kept rather than replaced, and no new one is
                                // shown.
                                if (mWaitingDialog == null) {
                                    mWaitingDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_waiting));
                                    mWaitingDialog.show();
                                }
                                return false;
                            }

                            @Override
                            public boolean onConnecting() {
                                return false;
                            }

                            @Override
                            public void onConnectResult(boolean hasConn, boolean switchEnable) {
                                // Only the failure branch closes the dialog here. The success path
                                // closes it inside jump2RepairActivity after the read state is
                                // saved.
                                if (hasConn) {
                                    jump2RepairActivity();
                                } else {
                                    dismissDialog();
                                }
                            }

                            @Override
                            public void onException(int code) {
                                dismissDialog();
                            }
                        });
                    }
                });
                break;
            case R.id.tv_mine_coupon:// 我的优惠券
                ServerUiUtils.checkLogonAndDoSomething(getActivity(), new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isAutoLogon) {
                        PiStoreIntents.routeToMineCoupon(getContext());
                    }
                });
                break;
            default:
                break;
        }
    }

    private void jump2RepairActivity() {
        // Records the current activity entries as seen and clears isShowActivityRedPoint before
        // the repair screen opens.
        updateActivityUnReadPoint();
        dismissDialog();
        startActivity(new Intent(getContext(), RepairActivity.class));
    }

    private void dismissDialog() {
        // The field is reset to null only when the dialog was showing. A dialog that exists but is
        // hidden stays in the field.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        isShowing = false;
        mStoryMgr = LocalStoryService.instance();
        mResMgr = AppLib.getInstance().resMgr;
        mUserMgr = AppLib.getInstance().userMgr;
        // Services and the current user are cached before inflation. mUser is null when nobody is
        // logged in, and updateViews refreshes it later.
        mUser = mUserMgr.getUser();

        View root = inflater.inflate(R.layout.fragment_mine_new, container, false);
        mTableRowPersonal = root.findViewById(R.id.table_row_personal);
        flMineMainBg = root.findViewById(R.id.fl_mine_main_bg);
        if (GlobalConfig.isFanttikVersion()) {
            ViewGroup.LayoutParams layoutParams = flMineMainBg.getLayoutParams();
            // The header height follows the screen width at a 454:720 ratio with integer math. A
            // width of 1080 px gives 1080*454/720 = 681 px.
            layoutParams.height = DisplayUtils.getDisplaySize(getContext()).widthPixels * 454 / 720;
            flMineMainBg.setLayoutParams(layoutParams);
        }
        avatarView = root.findViewById(R.id.avatar_view);
        // This id is taken from another library's R class rather than the app's own R.
        mTvNickname = root.findViewById(cn.smssdk.gui.R.id.tv_nickname);
        mTvSignature = root.findViewById(R.id.tv_signature);
        mBadgeWallView = root.findViewById(R.id.badgeWallView);
        mTvAddBadge = root.findViewById(R.id.tv_add_warranty_badge);
        mTvFollows = root.findViewById(R.id.tv_follows);
        mTvFollowsNum = root.findViewById(R.id.tv_follows_num);
        mFollowAndFanLine = root.findViewById(R.id.follow_and_fan_line);
        mTvFans = root.findViewById(R.id.tv_fans);
        mTvFansNum = root.findViewById(R.id.tv_fans_num);
        ivRowMsg = root.findViewById(R.id.iv_row_msg);
        tvRowMsg = root.findViewById(R.id.tv_row_msg);
        tvMsgNum = root.findViewById(R.id.tv_msg_new_num);
        ivRowPoints = root.findViewById(R.id.iv_row_points);
        tvRowPoints = root.findViewById(R.id.tv_row_points);
        tvRowPointsHint = root.findViewById(R.id.tv_row_points_hint);
        ivRowRanking = root.findViewById(R.id.iv_mine_order);
        tvRowRanking = root.findViewById(R.id.tv_mine_order);
        ivCoupon = root.findViewById(R.id.iv_mine_coupon);
        tvCoupon = root.findViewById(R.id.tv_mine_coupon);
        tvCouponNum = root.findViewById(R.id.tv_mine_coupon_num);
        mMeasureLayout = root.findViewById(R.id.measure_record_layout);
        mLlRecordLayout = root.findViewById(R.id.ll_record_layout);
        mDriveScoreLayout = root.findViewById(R.id.drive_score_layout);
        mTvDriveScore = root.findViewById(R.id.tv_drive_score);
        mTvDriveTimeStamp = root.findViewById(R.id.tv_drive_timestamp);
        mTvDriveMileage = root.findViewById(R.id.tv_drive_mileage);
        mTvDriveTime = root.findViewById(R.id.tv_drive_time);
        mTvDriveAcceleration = root.findViewById(R.id.tv_drive_acceleration);
        mTableRowAlbum = root.findViewById(R.id.table_row_local_album);
        layoutElectronicWarranty = root.findViewById(R.id.layout_electronic_warranty);
        mTableRowQRMoveTheCar = root.findViewById(R.id.table_row_qr_move_the_car);
        mTableRowSetting = root.findViewById(R.id.table_row_app_setting);
        mTvAppSetting = root.findViewById(R.id.tv_app_setting);
        mIvAppNewVersion = root.findViewById(R.id.iv_app_new_version_tips);
        mTableRowHelp = root.findViewById(R.id.table_row_help);
        mTabTest = root.findViewById(R.id.table_row_test);
        mTabAppAbout = root.findViewById(R.id.table_row_app_about);
        mTvMeasureType = root.findViewById(R.id.tv_measure_type);
        mTvMeasureAcceleration = root.findViewById(R.id.tv_measure_acceleration);
        mTvMeasureElevation = root.findViewById(R.id.tv_measure_elevation);
        mTvMeasureDuration = root.findViewById(R.id.tv_measure_duration);
        mTvMeasureStartTime = root.findViewById(R.id.tv_measure_timestamp);
        mTvRedTips = root.findViewById(R.id.tv_red_tips);
        mTvRepairRemainDay = root.findViewById(R.id.tv_repair_remain_day);
        setRootView(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this observer from the services it registered with in initListener, so no
        // messages arrive at msgArrival after destruction.
        mStoryMgr.unRegister(this);
        mUserMgr.unRegister(this);
        AppLib.getInstance().updateMgr.unRegister(this);
        AppLib.getInstance().pushMgr.unRegister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the same refresh as tabFragmentAppear(true), so returning from another screen
        // reloads the user, the records and the badges.
        updateViews();
        queryUserTaskPoint();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation. It hides the points, order, warranty and coupon entries,
        // and shows the help row only outside the variant that GlobalConfig checks.
        initPiStorePointsView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The status bar color is set only when the tab becomes visible. Nothing is restored
            // when the tab is hidden.
            StatusBarCompat.setStatusBarColor(activity, getRes().getColor(R.color.color_mine_new_status_bar), true, 0.5f);
        }
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.main_fragment_mine);
    }

    @Override
    public boolean isHasWarn() {
        // Warns when update packages are pending, when there are new messages, or when the
        // activity red point is set. This count uses getNewMsgNum, while MsgTask uses
        // getNewPushMsgNum.
        List<UpdateInfo> paickts = AppLib.getInstance().updateMgr.allNeedDownInfos;
        int num = UserMsgService.getInstance().getNewMsgNum();
        return (paickts != null && !paickts.isEmpty()) || num > 0 || isShowActivityRedPoint;
    }

    @Override
    public void tabFragmentAppear(boolean isAppear) {
        if (isAppear) {
            updateViews();
            queryUserTaskPoint();
        }
    }

    private void queryUserTaskPoint() {
        // Both queries run only after initListener has created the view models, and only while the
        // fragment is visible to the user.
        if (pointsViewModel != null && getUserVisibleHint()) {
            //重置积分任务待领取积分，重新拉取
            pointsViewModel.pendingPoint.setValue(null);
            pointsViewModel.queryTask();
        }
        if (couponViewModel != null && getUserVisibleHint()) {
            couponViewModel.queryNum();
        }
    }

    /**
     * 刷新记录列表
     */
    private void refreshRecordLayout(int driveScoreLayoutVisibility, int measureVisibility) {
        // The whole container is hidden only when both cards are GONE. An INVISIBLE value counts
        // as shown and keeps the container visible.
        if (driveScoreLayoutVisibility == View.GONE && measureVisibility == View.GONE) {
            mLlRecordLayout.setVisibility(View.GONE);
        } else {
            mLlRecordLayout.setVisibility(View.VISIBLE);
            mDriveScoreLayout.setVisibility(driveScoreLayoutVisibility);
            mMeasureLayout.setVisibility(measureVisibility);
            // With both cards shown, the measure card drops its acceleration and elevation lines.
            // (VISIBLE, VISIBLE) hides them, while (GONE, VISIBLE) shows them.
            if (driveScoreLayoutVisibility == View.VISIBLE && measureVisibility == View.VISIBLE) {
                mTvMeasureAcceleration.setVisibility(View.GONE);
                mTvMeasureElevation.setVisibility(View.GONE);
            } else {
                mTvMeasureAcceleration.setVisibility(View.VISIBLE);
                mTvMeasureElevation.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示未登录的界面
     */
    private void showLoginViews() {
        // Once mUser is null, the avatar, badge and add-warranty handlers do nothing, and
        // updateUserInfo returns early until a user is set again.
        mUser = null;

        // 重置头像、昵称、签名
        avatarView.reset();
        mTvNickname.setText(getStrings(R.string.login_and_register));
        // 奖章墙、添加保修标签按钮
        mBadgeWallView.setVisibility(View.GONE);
        mTvAddBadge.setVisibility(View.GONE);
        // 签名
        mTvSignature.setVisibility(View.GONE);
        mTvSignature.setText("");

        // 关注、粉丝
        mTvFollows.setVisibility(View.GONE);
        mTvFollowsNum.setVisibility(View.GONE);
        mFollowAndFanLine.setVisibility(View.GONE);
        mTvFans.setVisibility(View.GONE);
        mTvFansNum.setVisibility(View.GONE);
    }

    private void updateDriveScore() {
        // The task is built once. Each later call restarts the same instance through startVTask.
        if (driveScoreTask == null) {
            driveScoreTask = new DriveScoreTask(this);
        }
        driveScoreTask.startVTask();

    }


    private void initListener() {
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no user, avatar taps are ignored.
                if (mUser == null) {
                    return;
                }
                String url = "";
                String localUrl = "";
                // The local file wins when its path is non-empty and the file exists. Otherwise
                // the remote path is used. Both extras are always sent, and any unused one is an
                // empty string.
                if (mUser.localCoverPath != null && !StringUtils.isEmpty(mUser.localCoverPath)
                        && new File(mUser.localCoverPath).exists()) {
                    localUrl = mUser.localCoverPath;
                }
                else {
                    if (mUser.coverPath != null && !StringUtils.isEmpty(mUser.coverPath)) {
                        url = mUser.coverPath;
                    }
                }

                Intent intent = new Intent(getActivity(), AvataActivity.class);
                intent.putExtra("avata_local", localUrl);
                intent.putExtra("avata_remote", url);
                startActivity(intent);
            }
        });
        mTvFollows.setOnClickListener(this);
        mTvFollowsNum.setOnClickListener(this);
        mTvFans.setOnClickListener(this);
        mTvFansNum.setOnClickListener(this);
        mDriveScoreLayout.setOnClickListener(this);
        mMeasureLayout.setOnClickListener(this);
        mTableRowPersonal.setOnClickListener(this);
        // Each icon forwards its tap to its text row through performClick, so every icon and row
        // pair shares a single onClick case.
        ivRowMsg.setOnClickListener(v -> tvRowMsg.performClick());
        tvRowMsg.setOnClickListener(this);
        ivRowPoints.setOnClickListener(v -> tvRowPoints.performClick());
        tvRowPoints.setOnClickListener(this);
        ivRowRanking.setOnClickListener(v -> tvRowRanking.performClick());
        tvRowRanking.setOnClickListener(this);
        ivCoupon.setOnClickListener(v -> tvCoupon.performClick());
        tvCoupon.setOnClickListener(this);
        mTableRowAlbum.setOnClickListener(this);
        mTableRowQRMoveTheCar.setOnClickListener(this);
        mTableRowSetting.setOnClickListener(this);
        mTableRowHelp.setOnClickListener(this);
        mTabTest.setOnClickListener(this);
        mTabAppAbout.setOnClickListener(this);
        layoutElectronicWarranty.setOnClickListener(this);
        mBadgeWallView.setClickCallBack(this);
        mTvAddBadge.setOnClickListener(this);
        // Registers for the codes that msgArrival switches on. The matching unRegister calls for
        // these services are in onDestroy.
        AppLib.getInstance().userMgr.register(655361, this);
        AppLib.getInstance().userMgr.register(655362, this);
        AppLib.getInstance().userMgr.register(655363, this);
        AppLib.getInstance().userMgr.register(655365, this);
        AppLib.getInstance().updateMgr.register(459009, this);
        LocalStoryService.instance().register(1052674, this);

        GlobalViewModel globalViewModel = ViewModelUtils.getGlobalViewModel();
        if (globalViewModel != null) {
            // Bound to the view lifecycle. Each device-list update first recomputes the repair tip
            // and isShowActivityRedPoint, then sets refreshBottomTabStrip to true.
            globalViewModel.wareActivityLiveData.observe(getViewLifecycleOwner(), devices -> {
                updateRepairCarView(devices);
                globalViewModel.refreshBottomTabStrip.setValue(true);
            });
        }

        pointsViewModel = ViewModelUtils.getViewModel(this, PointsViewModel.class);
        // Each change of the task list triggers queryDurationTask. Pending points feed the hint
        // text, and the coupon LiveData below feeds the count.
        pointsViewModel.observeTaskList(getViewLifecycleOwner(), taskEntityList -> pointsViewModel.queryDurationTask());
        pointsViewModel.observePendingPoint(getViewLifecycleOwner(), pendingPoint -> updatePointHintTips(pendingPoint));

        couponViewModel = ViewModelUtils.getViewModel(this, MineCouponViewModel.class);
        couponViewModel.couponShowLiveData.observe(this.getViewLifecycleOwner(), couponShowEntity -> updateCouponEntryInfo(couponShowEntity));
    }


    private void initPiStorePointsView(){
        //隐藏积分、订单、保修、优惠券入口
        ViewUtils.fillVisibleOrGone(false, ivRowPoints, tvRowPoints, tvRowPointsHint, ivRowRanking, tvRowRanking, layoutElectronicWarranty, ivCoupon, tvCoupon, tvCouponNum);
        //按版本隐藏使用帮助
        ViewUtils.fillVisibleOrGone(!GlobalConfig.isFanttikVersion(), mTableRowHelp);

    }

    /**
     * 调试模式
     */
    public static boolean isDebugMode(Context ctx) {
        boolean isDeg = false;
        try {
            // Tests FLAG_DEBUGGABLE on the app info. Any exception, such as a null context, leaves
            // the result false.
            isDeg = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            // Ignore here
        }
        return isDeg;
    }

    private void toTestActivity() {
        startActivity(new Intent(getActivity(), IpsTestActivity.class));
    }

    private void updateMeasureRecord() {
        // doBackground reads the last measurement from the story service. doPost fills the measure
        // card when one exists, and hides the card through refreshRecordLayout when it does not.
        new VTask<Object, MeasureSpeedInfo>() {
            @Override
            protected MeasureSpeedInfo doBackground(Object data) {
                return mStoryMgr.queryLastMeasureSpeedInfo();
            }

            @Override
            protected void doPost(MeasureSpeedInfo measureSpeedInfo) {
                if (measureSpeedInfo != null) {
                    refreshRecordLayout(mDriveScoreLayout.getVisibility(), View.VISIBLE);

                    String tvMeasureStartTime = TimeUtils.formatTimeDesc(measureSpeedInfo.getMeasureStartTime());
                    // The duration is divided by 1000 and kept to one decimal, so 4567 becomes
                    // 4.567 and is shown to one place.
                    String tvMeasureDuration = NumUtil.roundDecimalStr(measureSpeedInfo.getMeasureDuration() / 1000d, 1);
                    // Maximum acceleration is kept to two decimals and followed by "G". Elevation,
                    // next, is converted to meters or feet and given the matching unit.
                    String tvMeasureAcceleration = NumUtil.roundDecimalStr(measureSpeedInfo.getMaxAcceleration(), 2) + "G";
                    String tvMeasureElevation = NumUtil.roundDecimalStr(LengthUtils.getMeterOrFoot(measureSpeedInfo.getMaxElevation()), 1) + getStrings(LengthUtils.getMeterOrFootUnit());

                    mTvMeasureStartTime.setText(tvMeasureStartTime);
                    mTvMeasureDuration.setText(tvMeasureDuration);
                    mTvMeasureType.setText(MeasureSpeedUtils.getMeasureSpeedString(measureSpeedInfo.getMeasureType()));
                    mTvMeasureAcceleration.setText(tvMeasureAcceleration);
                    mTvMeasureElevation.setText(tvMeasureElevation);

                } else {
                    refreshRecordLayout(mDriveScoreLayout.getVisibility(), View.GONE);
                }
            }
        };
    }

    private void updateFollowsAndFans() {
        // Built once and restarted on each call, like the drive-score task.
        if (followsAndFansTask == null) {
            followsAndFansTask = new FollowsAndFansTask(this);
        }
        followsAndFansTask.startVTask();
    }

    private void updateUserInfo() {
        if (mUser == null) {
            return;
        }
        avatarView.update(mUser);
        mTvNickname.setVisibility(View.VISIBLE);
        mTvNickname.setString(StringUtils.getAnonymousName(mUser.nickName, mUser.id));
        //签名
        mTvSignature.setVisibility(View.VISIBLE);

        // 显示保修标签
        List<Device> warrantyActivatedDevices =
                getWarrantyDevicesByShowType(1);
        // The add-warranty button starts visible when any device has rule type -2, 3, 2, 1 or -1.
        // A type 1 badge in the user's list hides it again.
        boolean showWarrantyAddBtn = !warrantyActivatedDevices.isEmpty();
        mBadgeWallView.setVisibility(View.VISIBLE);
        // The badge wall is shown even when the user has no badges; it is then updated with null.
        if (!CollectionUtils.isNullOrEmpty(mUser.badges)) {
            mBadgeWallView.updateBadgeWallView(mUser.badges, false);
            // 如果有激活，隐藏
            for (UserBadge badge : mUser.badges) {
                if (badge.type == 1) {
                    showWarrantyAddBtn = false;
                    break;
                }
            }
        } else {
            mBadgeWallView.updateBadgeWallView(null, false);
        }
        mTvAddBadge.setVisibility(showWarrantyAddBtn ? View.VISIBLE : View.GONE);

        String sign = mUser.des;
        // The signature line stays visible only when des is non-empty. Otherwise it is hidden.
        if (null != sign && !StringUtils.isEmpty(sign)) {
            mTvSignature.setString(mUser.des);
        } else {
            mTvSignature.setVisibility(View.GONE);
        }
    }

    private void updateViews() {
        User user = AppLib.getInstance().userMgr.getUser();
        // In the GlobalConfig variant, the social counts, the message row and the personal row are
        // hidden; elsewhere they are shown. This is applied on every refresh.
        ViewUtils.fillVisibleOrGone(!GlobalConfig.isFanttikVersion(), mTvFollows, mTvFollowsNum, mFollowAndFanLine, mTvFans, mTvFansNum, ivRowMsg, tvRowMsg, mTableRowPersonal);
        // When logged in but getUser returns null, nothing in the header changes. Follow counts
        // and the drive score refresh only for a logged-in user with a non-null account.
        if (AppLib.getInstance().userMgr.isLogon()) {
            if (user != null) {
                this.mUser = user;
                updateUserInfo();
                updateFollowsAndFans();
                updateDriveScore();
            }
        } else {
            showLoginViews();
        }

        // 如果测速支持，则显示测速数据
        if (MeasureSpeedUtils.isSupportMeasureSpeed) {
            // The measure card refreshes only when measuring is supported. The message badge and
            // the update dot refresh on every call.
            updateMeasureRecord();
        }
        // Passing true requests a server check, but the flag matters only on the first call, which
        // builds the cached task.
        updateMsg(true);
        updateWarn();
    }

    private void updateMsg(boolean checkNeedUpdate) {
        VLog.v(TAG, "updateMsg");
        if (msgTask == null) {
            msgTask = new MsgTask(this, checkNeedUpdate);
        }
        msgTask.startVTask();
    }

    private void updateWarn() {
        List<com.bririrex.app.sdk.bz.update.model.UpdateInfo> paickts = AppLib.getInstance().updateMgr.allNeedDownInfos;
        // The new-version dot shows only when the pending update list is non-empty.
        mIvAppNewVersion.setVisibility(paickts != null && !paickts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean msgArrival(int what, final Object obj) {
        // Messages that arrive while the fragment is detached, being removed or not added are
        // dropped. Every path returns false.
        if(isDetached() || isRemoving() || !isAdded()) return false;

        switch (what) {
            case 655361:
                // 登录成功，显示用户信息
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (obj != null && obj instanceof User) {
                            // Only a User object is accepted. The follow counts are refreshed, but
                            // the drive score is not.
                            mUser = (User) obj;
                            updateUserInfo();
                            updateFollowsAndFans();
                        }
                    }
                });
                break;
            case 655362:
                // 账号注销完成
                post(new Runnable() {
                    @Override
                    public void run() {
                        showLoginViews();
                        // Code 655362 resets the header and hides the drive card, while the
                        // measure card keeps its current visibility.
                        refreshRecordLayout(View.GONE, mMeasureLayout.getVisibility());
                    }
                });
                break;
            case 655363: {
                // 用户个人信息变更
                post(() -> {
                    if (obj instanceof User) {
                        User user = (User) obj;
                        avatarView.updateAvatar(user.localCoverPath);

                        // 微信登录特殊处理
                        if (user.authType == 1) {
                            new VRunnable("update_wechat_cover") {
                                @Override
                                public void vrun() {
                                    StorageService storageService = AppLib.getInstance().userMgr.storageMgr;
                                    storageService.updateAvatar(user.localCoverPath, user, new AbsSvrUploadListener() {
                                        @Override
                                        public void onFinish(Object object) {
                                            VLog.v(TAG, "wechat headpic upload success");
                                        }
                                    });
                                }
                            }.start();
                        }
                    }
                });
                break;
            }
            case 655365: {
                // 头像挂件变更
                post(() -> {
                    if (obj instanceof User) {
                        User user = (User) obj;
                        // Code 655365 changes only the pendant on the avatar. Other header fields
                        // are left as they are.
                        avatarView.updatePendantByCode(user.avatarPendant);
                    }
                });
                break;
            }
            case 459009:
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateWarn();
                    }
                });
                break;
            case 1052674:
                // Code 1052674 restarts the cached drive-score task.
                updateDriveScore();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 查询二维码列表，有则打开列表，否则打开扫码界面
     */
    private void qrCodeIntent() {
        // Created once and reused for every later QR query.
        if (waitingDialog == null) {
            waitingDialog = WaitingDialog.createGeneralDialog(getActivity(), getString(R.string.comm_con_waiting));
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<QRCodeListBean>>() {
            @Override
            protected List<QRCodeListBean> doInBackground(Object... params) {
                // A null list is treated as a failed query and shows a short toast. An empty list
                // means no codes, which leads to the scanner.
                return AppLib.getInstance().userMgr.qrCodeNao.queryQRCodeList();
            }

            @Override
            protected void onPreExecute() {
                waitingDialog.show();
            }

            @Override
            protected void onPostExecute(List<QRCodeListBean> beans) {
                waitingDialog.dismiss();
                if (beans == null) {
                    VLog.v(TAG, "mQRCodeListBeanList == null");
                    VToast.makeShort(R.string.comm_msg_net_connected_fail);
                } else {
                    // When any code exists, the list screen opens. An empty list starts a ZXing
                    // scan with ScanQRCodeActivity set as the capture screen.
                    if (beans.size() > 0) {
                        startActivity(new Intent(getActivity(), QRCodeListActivity.class));
                    } else {
                        new IntentIntegrator(getActivity()).setCaptureActivity(ScanQRCodeActivity.class).initiateScan();
                    }

                }
            }
        });
    }

    private void checkUpdateIcon() {
        // Icons are replaced only when the resource manager flags an update, the app mode matches,
        // and the icon directory exists.
        if (mResMgr.isShouldUpdate) {
            if (GlobalConfig.appMode == GlobalConfig.APP_MODE.DDPai) {
                // The trailing slash lets each file name be appended directly to the path.
                String resPath = mResMgr.getResIconDir(1) + "/";
                if (new File(resPath).exists()) {
                    handleUpdateIcon(getActivity(), resPath);
                }
            }
        }
    }

    private void handleUpdateIcon(Context context, String resPath) {
        Bitmap crownBmp = null;
        Bitmap msgBmp = null;
        Bitmap rankBmp = null;
        Bitmap settingBmp = null;
        Bitmap helpBmp = null;
        try {
            crownBmp = mResMgr.getBitmap(context, resPath + "avatar_crown.png", 59, 12);
            msgBmp = mResMgr.getBitmap(context, resPath + "mine_message.png", 25);
            rankBmp = mResMgr.getBitmap(context, resPath + "mine_rankingList.png", 25);
            settingBmp = mResMgr.getBitmap(context, resPath + "mine_setting.png", 25);
            helpBmp = mResMgr.getBitmap(context, resPath + "mine_help.png", 25);
            // All five bitmaps must be non-null before any row icon changes, so a partial set
            // leaves every default icon in place.
            if (mResMgr.isBitmapsNotNull(crownBmp, msgBmp, rankBmp, settingBmp, helpBmp)) {
                DrawableUtils.updateLeftDrawable(tvRowMsg, new BitmapDrawable(getRes(), msgBmp));
                DrawableUtils.updateLeftDrawable(tvRowRanking, new BitmapDrawable(getRes(), rankBmp));
                DrawableUtils.updateLeftDrawable(mTvAppSetting, new BitmapDrawable(getRes(), settingBmp));
                DrawableUtils.updateLeftDrawable(mTableRowHelp, new BitmapDrawable(getRes(), helpBmp));
            }
        } catch (Exception e) {
            // Any exception while loading requests garbage collection and leaves the icons
            // unchanged.
            System.gc();
            e.printStackTrace();
        }
    }

    private void updatePointHintTips(Integer result) {
        // Null is ignored, which is how the reset in queryUserTaskPoint keeps the old text.
        if (result == null) {
            return;
        }
        if (result == 0) {
            tvRowPointsHint.setText("每日可领");
        } else {
            // A count of 20 is shown as the count plus its unit followed by the claim suffix. Only
            // the count-and-unit part gets the foreground color.
            String value = result + "盯豆";
            tvRowPointsHint.setText(SpanUtils.getForeColorSpanStr(value + "可领", 0xFFFF8E12, value));
        }
    }

    private void updateCouponEntryInfo(CouponShowEntity showEntity) {
        if (showEntity != null) {
            // The sum is cast to int, which drops the fraction: 12.9 is shown as "12".
            tvCouponNum.setText(String.valueOf((int) showEntity.getSumAmount()));
        } else {
            tvCouponNum.setText("0");
        }
    }

    private void updateRepairCarView(List<Device> deviceList) {
        // Tip state is reset first, so a null or empty list leaves no tip, no remaining-days label
        // and the red point cleared.
        isShowActivityRedPoint = false;
        mTvRedTips.setVisibility(View.GONE);
        mTvRepairRemainDay.setVisibility(View.GONE);
        mTvRedTips.setCompoundDrawables(null,null,null,null);
        if (CollectionUtils.isNullOrEmpty(deviceList)) {
            return;
        }
        // The header is refreshed so the add-warranty button follows the new device list.
        updateUserInfo();
        long minRepairRemainDay = getMinRepairRemainDay(deviceList);
        if (minRepairRemainDay > 0){
            //显示剩余天数
            mTvRepairRemainDay.setVisibility(View.VISIBLE);
            // Days are the remaining milliseconds divided by 86400000 with integer division:
            // 259200000 gives 3 and 100000000 gives 1. The label shows only when the minimum is
            // above zero.
            mTvRepairRemainDay.setText(String.format(getString(R.string.coupon_remaintime),minRepairRemainDay/86400000L));
        }
        // The read-state cache is loaded once and passed to each red-point check below.
        List<WareActivityHaveReadBean> cacheShowTypeList = WareUtil.getLocalCacheShowBean();
        //优先显示待支付
        List<Device> canDeliveryDeviceList = CollectionUtils.filter(deviceList, device -> {
            WareActivityRule wareActivityRule = device.getWareActivityRule();
            if (wareActivityRule == null) {
                return false;
            }
            int activityRuleType = wareActivityRule.getActivityRuleType();
            return activityRuleType == -1;
        });
        if (!canDeliveryDeviceList.isEmpty()) {
            isShowActivityRedPoint = getIsShowActivityRedPoint(canDeliveryDeviceList,cacheShowTypeList);
            mTvRedTips.setVisibility(View.VISIBLE);
            mTvRedTips.setText(getStrings(R.string.label_pending_payment));
            return;
        }

        //其次显示倒计时
        List<Device> countDownList = CollectionUtils.filter(deviceList, device -> {
            WareActivityRule wareActivityRule = device.getWareActivityRule();
            if (wareActivityRule == null) {
                return false;
            }
            int activityRuleType = wareActivityRule.getActivityRuleType();
            return activityRuleType == -2;
        });
        if (!countDownList.isEmpty()) {
            // The countdown uses the minimum over the countdown devices only. It hides the general
            // remaining-days label and shows its day count in the tip with an icon.
            long countDownRemainDay = getMinRepairRemainDay(countDownList);
            isShowActivityRedPoint = getIsShowActivityRedPoint(countDownList,cacheShowTypeList);
            mTvRepairRemainDay.setVisibility(View.GONE);
            mTvRedTips.setVisibility(View.VISIBLE);
            mTvRedTips.setText(String.format(getString(R.string.title_day_unit),countDownRemainDay/86400000L));
            DrawableUtils.updateLeftDrawable(activity, mTvRedTips, R.drawable.ic_count_down_time_remind);
            return;
        }
        //其次显示大促
        List<Device> doubleEleven = CollectionUtils.filter(deviceList, deviceBean -> {
            WareActivityRule wareActivityRule = deviceBean.getWareActivityRule();
            if (wareActivityRule == null) {
                return false;
            }
            int activityRuleType = wareActivityRule.getActivityRuleType();
            return activityRuleType == 3;
        });
        if (!doubleEleven.isEmpty()) {
            isShowActivityRedPoint = getIsShowActivityRedPoint(doubleEleven,cacheShowTypeList);
            mTvRedTips.setVisibility(View.VISIBLE);
            mTvRedTips.setText(getStrings(R.string.label_big_promotion));
            return;
        }

        //最后显示折扣
        List<Device> odinaryDiscountList = CollectionUtils.filter(deviceList, device -> {
            WareActivityRule wareActivityRule = device.getWareActivityRule();
            if (wareActivityRule == null) {
                return false;
            }
            int activityRuleType = wareActivityRule.getActivityRuleType();
            return activityRuleType == 2;
        });
        if (!odinaryDiscountList.isEmpty()) {
            isShowActivityRedPoint = getIsShowActivityRedPoint(odinaryDiscountList,cacheShowTypeList);
            mTvRedTips.setVisibility(View.VISIBLE);
            mTvRedTips.setText(getStrings(R.string.label_discount));
        }
    }

    /**
     * 获取所有设备中最小的剩余时间
     */
    private long getMinRepairRemainDay(List<Device> deviceList) {
        // Starts at Long.MAX_VALUE so any real value replaces it. Devices with no rule, with
        // checkStatus 4 or with zero remaining time are skipped. Remaining times of 5 and 2 days
        // give the 2-day value, and if every device is skipped the result is 0.
        long returnRemainTime = Long.MAX_VALUE;
        for (Device bean: deviceList){
            WareActivityRule wareActivityRule = bean.getWareActivityRule();
            if (wareActivityRule == null){
                continue;
            }
            Repair repair = wareActivityRule.repair;
            if (repair.checkStatus == 4 || repair.warrantyRemainTime == 0){
                continue;
            }
            returnRemainTime = Math.min(returnRemainTime,repair.warrantyRemainTime);
        }
        if (returnRemainTime == Long.MAX_VALUE){
            returnRemainTime = 0;
        }
        return returnRemainTime;
    }

    private boolean getIsShowActivityRedPoint(List<Device> deviceList, List<WareActivityHaveReadBean> cacheShowTypeList) {
        boolean hasShow = false;
        for (Device bean:deviceList){
            // Returns true as soon as one device passes WareUtil.isShowWareActivity with 3 as the
            // last argument.
            if (WareUtil.isShowWareActivity(bean,cacheShowTypeList,3)){
                hasShow = true;
                break;
            }
        }
        return hasShow;
    }

    private void updateActivityUnReadPoint(){
        GlobalViewModel globalViewModel = ViewModelUtils.getGlobalViewModel();
        if (globalViewModel!= null && !CollectionUtils.isNullOrEmpty(globalViewModel.wareActivityLiveData.getValue())){
            // Collects devices of all four tip rule types and records them in the local read cache
            // with 3 as the last argument. The flag is cleared afterward even when the view model
            // holds no list.
            List<Device> doubleEleven = CollectionUtils.filter(globalViewModel.wareActivityLiveData.getValue(), deviceBean -> {
                WareActivityRule wareActivityRule = deviceBean.getWareActivityRule();
                if (wareActivityRule == null) {
                    return false;
                }
                int activityRuleType = wareActivityRule.getActivityRuleType();
                return activityRuleType == -2
                        || activityRuleType == 3
                        || activityRuleType == 2
                        || activityRuleType == -1;
            });
            WareUtil.updateLocalCacheShowBean(doubleEleven,WareUtil.getLocalCacheShowBean(),3);
        }
        isShowActivityRedPoint = false;
    }

    private List<Device> getWarrantyDevicesByShowType(int showType) {
        List<Device> showWarrantyDeviceList = null;
        GlobalViewModel globalViewModel = ViewModelUtils.getGlobalViewModel();
        if (globalViewModel != null && !CollectionUtils.isNullOrEmpty(globalViewModel.wareActivityLiveData.getValue())){
            List<Device> deviceList = globalViewModel.wareActivityLiveData.getValue();
            if (showType == 1) {
                showWarrantyDeviceList = CollectionUtils.filter(deviceList, device -> {
                    WareActivityRule wareActivityRule = device.getWareActivityRule();
                    if (wareActivityRule == null) {
                        return false;
                    }
                    int activityRuleType = wareActivityRule.getActivityRuleType();
                    return activityRuleType == -2
                            || activityRuleType == 3
                            || activityRuleType == 2
                            || activityRuleType == 1
                            || activityRuleType == -1;
                });
            } else if (showType == 2) {
                showWarrantyDeviceList = CollectionUtils.filter(deviceList, device -> {
                    WareActivityRule wareActivityRule = device.getWareActivityRule();
                    if (wareActivityRule == null) {
                        return false;
                    }
                    Repair repair = wareActivityRule.repair;
                    return repair.isBuyWarranty && repair.warrantyStatus != 0;
                });
            }
        }
        // Never returns null. showType 1 keeps rule types -2, 3, 2, 1 and -1, while showType 2
        // keeps devices whose repair has isBuyWarranty and a non-zero warrantyStatus. Any other
        // type or missing data gives an empty list.
        return showWarrantyDeviceList == null ? Collections.emptyList() : showWarrantyDeviceList;
    }
}
