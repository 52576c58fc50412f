/*
 * Shows and edits a user's profile: avatar, nickname, sex, location, signature and points, plus a
 * share count when the profile belongs to someone else. onCreate compares login names with the
 * user manager's current user to decide whether the profile is the logged-in account. That isSelf
 * flag then decides which rows are visible, which rows react to clicks, and whether onResume
 * reloads the user from the server or only rereads local points. Nickname and signature are edited
 * in fragments swapped into fragmentArea while mainArea is hidden, and backActionInner reverses
 * that. Sex and location are saved from dialogs on a background task and rolled back when the save
 * returns nonzero.
 */
package com.bririrex.app.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.UserNickNameFragment;
import com.bririrex.app.ui.fragment.UserSignatureFragment;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves every clickable row; it dispatches on the view id.
 */
public class UserInfoActivity extends AbsActionbarActivity implements View.OnClickListener {

    /**
     * Both fine and coarse location are checked, and every one that is missing is requested in a
     * single call.
     */
    private static final String[] requestPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Completes the colour attribute of a font tag, so "<font color" + this + value + "</font>"
     * renders a number in that fixed colour through Html.fromHtml.
     */
    public final static String POINT_COLOR_SLIP = "=\"#f36858\">";
    /**
     * Filled in checkLocationPermission with the permissions found not granted, then turned into
     * the request array.
     */
    private final List<String> noGrantedPermissionList = new ArrayList<>();
    private CircleNetworkImageView headIV;
    private EmojiconTextView      nickTV;
    private TextView               userSexTV;
    private TextView               userLocTv;
    private EmojiconTextView       userSignaTv;
    // 当前分享数量
    private TextView               sharedNumTv;
    private ImageView              sharedNextIv;
    private TextView               pointsNumTv;
    /**
     * Indexed directly by user.sex, both for display and in the dialog, so the index of the chosen
     * dialog item becomes the stored sex value.
     */
    private String[]               sexItems;
    private ViewGroup              mainArea;
    private ViewGroup              fragmentArea;
    /**
     * Set by switch2OtherFragment and cleared by backActionInner, so a second tap cannot open
     * another fragment while one is opening.
     */
    private boolean                actionSwitch = false;
    /**
     * The edit fragment opened last; on back it is asked first whether it consumes the press.
     */
    private AbsFragment            curFragment;

    private WaitingDialog          waitDialog;
    private User                   user;

    /**
     * Row and label for the payout information; updateAdvandInfoStatus sets both on every resume.
     */
    private View                   advandInfoly;
    private TextView               advandStatus;
    private EmojiconTextView tvAvatarPendant;
    // 是否属于本人账号
    private boolean isSelf = true;

    // 分享数量
    private int sharedNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info);
        getSupportActionBar().setTitle(R.string.activity_title_userinfo);

        setGestureEnable(true);

        fragmentArea = (ViewGroup) this.findViewById(R.id.fragment_area_layout);
        mainArea = (ViewGroup) this.findViewById(R.id.main_area_layout);
        headIV = (CircleNetworkImageView) findViewById(R.id.avator_iv);
        tvAvatarPendant = findViewById(R.id.tv_avatar_pendant);
        nickTV = (EmojiconTextView) findViewById(R.id.user_nick_tv);
        userSexTV = (TextView) findViewById(R.id.user_sex_tv);
        userLocTv = (TextView) findViewById(R.id.user_loc_tv);
        userSignaTv = (EmojiconTextView) findViewById(R.id.user_signature_tv);
        sexItems = getResources().getStringArray(R.array.user_sex_item);
        pointsNumTv = (TextView) findViewById(R.id.points_num);
        sharedNumTv = (TextView) findViewById(R.id.user_shared_num);
        sharedNextIv = (ImageView) findViewById(R.id.user_shared_next);
        advandInfoly = findViewById(R.id.setting_advand_info_layout);
        advandStatus = (TextView) findViewById(R.id.advand_info_tv);
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            user = bundle.getParcelable("extra_user");
            if (null != user) {
                // A null loginName becomes "" so the equals call below cannot fail; no local user,
                // a local user who is not logged on, or a different login name all mark the
                // profile as someone else's.
                if (null == user.loginName) {
                    user.loginName = "";
                }
                User localUser = AppLib.getInstance().userMgr.getUser();
                if (null == localUser || !localUser.isLogon || !user.loginName.equals(localUser.loginName)) {
                    isSelf = false;
                } else {
                    isSelf = true;
                }
            }
        }
        if (isSelf) {
            // For the own account the parcel user is replaced by the user manager's user, which
            // holds the point data.
            user = AppLib.getInstance().userMgr.getUser();
            if (null != user.point) {
                // Example: with totalPoints 120 and curWeekPoints 15, the arguments become "<font
                // color="#f36858">120</font>" and the same for 15, and MessageFormat places them
                // into the label's first and second placeholders.
                String tip = MessageFormat.format(getString(R.string.point_total_label_param),
                    "<font color" + POINT_COLOR_SLIP + user.point.totalPoints + "</font>", "<font color" + POINT_COLOR_SLIP + user.point.curWeekPoints + "</font>");
                pointsNumTv.setText(Html.fromHtml(tip));
            }
        }
        updateUserInfo();
        // A local avatar file that still exists wins over the remote path; otherwise a non-empty
        // coverPath is loaded from its download URL, showing the unknown-user image until it
        // arrives.
        if (!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
            headIV.setImageDrawable(Drawable.createFromPath(user.localCoverPath));
        } else if (!StringUtils.isEmpty(user.coverPath)) {
            headIV.setDefaultImageResId(R.drawable.user_img_unknown_user);
            String downUrl = RemoteUtils.getImgDownUrls(user.coverPath);
            headIV.setImageUrl(downUrl);
        }

        initListener();
        initDisplay();
    }

    /**
     * 初始化界面显示
     */
    private void initDisplay() {
        // The shares row appears only for other users.
        findViewById(R.id.setting_shared_layout).setVisibility(isSelf?View.GONE:View.VISIBLE);
        // For other users the arrows that suggest editing are hidden, and the points, address and
        // pendant rows are removed.
        if(!isSelf) {
            findViewById(R.id.img_arrows_head).setVisibility(View.INVISIBLE);
            findViewById(R.id.user_nick_next).setVisibility(View.INVISIBLE);
            findViewById(R.id.user_sex_next).setVisibility(View.INVISIBLE);
            findViewById(R.id.user_loc_next).setVisibility(View.INVISIBLE);
            findViewById(R.id.user_signature_next).setVisibility(View.INVISIBLE);
            findViewById(R.id.user_value_layout).setVisibility(View.GONE);
            findViewById(R.id.setting_address_layout).setVisibility(View.GONE);
            findViewById(R.id.setting_avatar_pendant_layout).setVisibility(View.GONE);
        }
        // The pendant and address rows are hidden for every user, whatever isSelf is.
        findViewById(R.id.setting_avatar_pendant_layout).setVisibility(View.GONE);
        findViewById(R.id.setting_address_layout).setVisibility(View.GONE);
        // The points row is also dropped when the language check, given null, reports no motor
        // score support.
        if (!LanguageSupportChecker.isSupportMotorScore(null)) {
            findViewById(R.id.user_value_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Refreshed on every resume, so a change made in UserAdvandInfoEditActivity shows on
        // return.
        updateAdvandInfoStatus();
        if(!isSelf) {
            // For other users the profile and share count are fetched off the main thread each
            // time the screen resumes.
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                @Override
                protected Integer doInBackground(Object... params) {
                    // Any exception leaves the count at 0, which onPostExecute shows as the "no
                    // shares" label.
                    int sharedNum = 0;
                    try {
                        User queriedUser = AppLib.getInstance().userMgr.queryUser(user);
                        if (null != queriedUser) {
                            // The field is replaced only by a non-null result, so a failed query
                            // keeps the parcel's data for updateUserInfo.
                            user = queriedUser;
                            sharedNum = AppLib.getInstance().userMgr.storageMgr.fragDao.queryUserFragCount(user.id);
                        }
                    } catch (CommNetworkException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return sharedNum;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    // Writes the activity field; the local of the same name in doInBackground
                    // shadows it there.
                    sharedNum = integer;
                    updateUserInfo();
                    if (integer == 0) {
                        sharedNumTv.setText(R.string.user_info_shared_no);
                        sharedNextIv.setVisibility(View.INVISIBLE);
                    } else {
                        sharedNumTv.setText(String.valueOf(integer));
                        sharedNextIv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
		    // 积分更新
		    user = AppLib.getInstance().userMgr.getUser();
            if (null != user.point) {
                String tip = MessageFormat.format(getString(R.string.point_total_label_param),
                    "<font color"+POINT_COLOR_SLIP+user.point.totalPoints+"</font>","<font color"+POINT_COLOR_SLIP+user.point.curWeekPoints+"</font>");
                pointsNumTv.setText(Html.fromHtml(tip));
            }
        }
	}


    /**
     * 监听器初始化
     */
    private void initListener() {
        // Other users get only the shares listener, so none of the edit rows react and no avatar
        // message is registered.
        if (!isSelf) {
            findViewById(R.id.setting_shared_layout).setOnClickListener(this);
            return;
        }
        findViewById(R.id.layout_head).setOnClickListener(this);
        findViewById(R.id.setting_nick_layout).setOnClickListener(this);
        findViewById(R.id.setting_sex_layout).setOnClickListener(this);
        findViewById(R.id.setting_location_layout).setOnClickListener(this);
        findViewById(R.id.setting_signature_layout).setOnClickListener(this);
        findViewById(R.id.setting_advand_info_layout).setOnClickListener(this);
        findViewById(R.id.user_value_layout).setOnClickListener(this);
        findViewById(R.id.setting_address_layout).setOnClickListener(this);
        findViewById(R.id.setting_avatar_pendant_layout).setOnClickListener(this);
        // 头像更新消息
        AppLib.getInstance().userMgr.register(655363, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_head:
                // 查看头像
                String _avata_local = "";
                if (!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
                    _avata_local = user.localCoverPath;
                }
                String _avata_remote = "";
                if (!StringUtils.isEmpty(user.coverPath)) {
                    _avata_remote = user.coverPath;
                }
                Intent avataIntent = new Intent(this, AvataActivity.class);
                avataIntent.putExtra("avata_remote", _avata_remote);
                avataIntent.putExtra("avata_local", _avata_local);
                avataIntent.putExtra("extra_user", (Parcelable) user);
                startActivity(avataIntent);
                break;
            case R.id.setting_nick_layout:
                // 设置昵称
                curFragment = new UserNickNameFragment();
                ((UserNickNameFragment) curFragment).setParameters(user);
                switch2OtherFragment(curFragment);
                break;
            case R.id.setting_sex_layout:
                // 设置性别
                setSex();
                break;
            case R.id.setting_location_layout:
                // Location needs permission first; the dialog opens either at once or after
                // onRequestPermissionsResult sees every permission granted.
                checkLocationPermission();
                break;
            case R.id.setting_signature_layout:
                // 设置个性签名
                curFragment = new UserSignatureFragment();
                ((UserSignatureFragment) curFragment).setParameters(user);
                switch2OtherFragment(curFragment);
                break;
            case R.id.user_value_layout:
                // 积分
                Intent intent = new Intent(this, UserPointActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_avatar_pendant_layout:
                // 头像挂件
                PiStoreIntents.routeToPiStoreDetail(this,"avatarPendant", "");
                break;
            case R.id.setting_advand_info_layout:
                // 到账方式
                Intent infoIntent = new Intent(this, UserAdvandInfoEditActivity.class);
                // The logged-in user's secrecy info is attached only when it exists.
                if (AppLib.getInstance().userMgr.getUser().secrecyInfo != null) {
                    infoIntent.putExtra("advand_info_bundle", (Parcelable) AppLib.getInstance().userMgr.getUser().secrecyInfo);
                }
                startActivity(infoIntent);

                break;

            case R.id.setting_address_layout:
                // 地址管理
                PiStoreIntents.routeToAddressManager(this,1, null);
                break;
            case R.id.setting_shared_layout:
                // A tap does nothing until the background count in onResume reports at least one
                // share.
                if(sharedNum>0) {
                    // 分享管理
                    Intent sharedIntent = new Intent(this, MineShareActivity.class);
                    sharedIntent.putExtra("extra_user", (Parcelable) user);
                    startActivity(sharedIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the text rows from the user; it runs in onCreate and after the background refresh for
     * other users. An empty location or description falls back to placeholder strings.
     */
    private void updateUserInfo() {
        nickTV.setString(StringUtils.getAnonymousName(user.getShowNickName(), user.id));
        userSexTV.setText(sexItems[user.sex]);
        if (StringUtils.isEmpty(user.location)) {
            userLocTv.setText(getString(R.string.comm_unknown));
        } else {
            userLocTv.setText(user.location);
        }
        userSignaTv.setString(StringUtils.isEmpty(user.des) ? getString(R.string.content_unfilled) : user.des);

        String avatarPendant = user.avatarPendant;
        // The pendant name is looked up by id through the ware DAO off the main thread, and a
        // missing record shows the default label. An empty id leaves the pendant text untouched.
        if (!TextUtils.isEmpty(avatarPendant)) {
            AsyncUtils.execute(
                    () -> {
                        WareDetailInfoBean detailBean = AppLib.getInstance().wareService.getWareDao().query(avatarPendant);
                        if (detailBean == null) {
                            return getString(R.string.label_default);
                        }else {
                            return detailBean.getName();
                        }
                    }, string -> {
                        tvAvatarPendant.setString(string);
                    }
            );
        }
    }

    /**
     * 修改用户地址
     */
    private void setLocationInfo() {
        DialogInterface.OnClickListener locationListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // Kept so that a failed upload can restore the previous value.
                final String oldLocation = user.location;
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... params) {
                        // 获取位置信息
                        if (which == 0) {
                            VLocationInfo messInfo = AppLib.getInstance().gpsMgr.getLocation(5);
                            // A missing fix or empty short address returns -1 before any upload,
                            // and onPostExecute treats that as a failure.
                            if (messInfo == null || StringUtils.isEmpty(messInfo.getShortAdress(2, "·")))
                                return -1;
                            user.location = messInfo.getShortAdress(2, "·");
                        }else if (which == 1){
                            user.location = "";
                        }
                        // A result of 0 means success in onPostExecute; anything else reverts the
                        // change.
                        return AppLib.getInstance().userMgr.updateUser(user);
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // On success the local user DAO is updated to match the server; on failure
                        // the old location is restored and a toast shown. In both cases the label
                        // is redrawn, with "unknown" for an empty value.
                        if (result == 0) {
                            AppLib.getInstance().userMgr.userDao.update(user);
                        } else {
                            user.location = oldLocation;
                            VToast.makeShort(R.string.comm_msg_save_failed);
                        }
                        if (StringUtils.isEmpty(user.location)) {
                            userLocTv.setText(getString(R.string.comm_unknown));
                        } else {
                            userLocTv.setText(user.location);
                        }
                    }
                });
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.user_title_set_location));
        builder.setItems(getResources().getStringArray(R.array.user_location_item), locationListener);
        builder.show();
    }

    /**
     * 设置性别
     */
    private void setSex() {
        DialogInterface.OnClickListener sexListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final int oldSex = user.sex;
                // The new value is shown at once, then uploaded. Example: stored sex 0 and item 1
                // picked shows sexItems[1] immediately; if updateUser returns a nonzero value, the
                // field and label go back to sexItems[0].
                user.sex = which;
                userSexTV.setText(sexItems[user.sex]);
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... params) {
                        return AppLib.getInstance().userMgr.updateUser(user);
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (result == 0) {
                            AppLib.getInstance().userMgr.userDao.update(user);
                        } else {
                            user.sex = oldSex;
                            userSexTV.setText(sexItems[user.sex]);
                            VToast.makeShort(R.string.comm_msg_save_failed);
                        }
                    }
                });
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.user_title_set_sex));
        builder.setItems(sexItems, sexListener);
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The avatar message id is unregistered even for other users, for whom initListener never
        // registered it.
        if (this.waitDialog != null) {
            waitDialog.dismiss();
            this.waitDialog = null;
        }
        AppLib.getInstance().userMgr.unRegister(655363, this);
    }

    @Override
    public void onBackPressed() {
    		// The back key and backAction both reach backActionInner with isHome false.
    		backAction();
    }

    @Override
    public void backAction() {
    		backActionInner(false);
    }

    @Override
    public void finish() {
        // Every finish reports RESULT_OK to the caller, whether or not anything was edited.
        this.setResult(RESULT_OK);
        super.finish();
    }

    /**
     * With a fragment showing, a consumed back press stops there unless it came from the home
     * button. With more than one back-stack entry, one entry is popped. Otherwise the main area
     * animates back in, the title is restored and the text is refreshed. With no fragment showing,
     * the activity finishes.
     */
    private void backActionInner(boolean isHome) {
    		// 检查是不是从fragment当中回来的
        if(fragmentArea.getVisibility() == View.VISIBLE) {
            FragmentManager fm = this.getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if(curFragment != null && curFragment.onBack()) {
            		if(!isHome)
            			return;
            }
            if (count > 1) {
                fm.popBackStack();
            } else {
            		curFragment = null;
                mainArea.setAnimation(AnimationUtils.loadAnimation(this, this.getCloseEnter()));
                mainArea.setVisibility(View.VISIBLE);

                Animation closeAnim = AnimationUtils.loadAnimation(this, this.getCloseExit());
                // The fragment area is handed to FragmentCloseExitAnimListener, built with the
                // fragment manager and attached to the exit animation.
                AbsFragment.FragmentCloseExitAnimListener listener =
                        new AbsFragment.FragmentCloseExitAnimListener(fm, fragmentArea);
                closeAnim.setAnimationListener(listener);
                fragmentArea.setAnimation(closeAnim);
                getSupportActionBar().setTitle(R.string.activity_title_userinfo);
                
                // Redraws the nickname, signature and points, which the closed edit fragment may
                // have changed.
                refreshView();
            }
        } else {
        		finish();
        }

        actionSwitch = false;
    }

    private void refreshView() {
        // Reads user.nickName directly, unlike updateUserInfo, which uses getShowNickName.
        nickTV.setString(StringUtils.getAnonymousName(user.nickName, user.id));
        userSignaTv.setString(StringUtils.isEmpty(user.des) ? getString(R.string.content_unfilled) : user.des);
        if (null != user.point) {
            String tip = MessageFormat.format(getString(R.string.point_total_label_param),
                "<font color"+POINT_COLOR_SLIP+user.point.totalPoints+"</font>", "<font color"+POINT_COLOR_SLIP+user.point.curWeekPoints+"</font>");
            pointsNumTv.setText(Html.fromHtml(tip));
        }
    }

    public void switch2OtherFragment(AbsFragment fragment) {
    		// A null fragment is ignored, and while actionSwitch is set a repeat call is ignored
    		// until backActionInner clears it.
    		if(fragment == null)
    			return;
    		
        if (actionSwitch) return;
        actionSwitch = true;
        FragmentManager fragmentMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentMgr.beginTransaction();
        transaction.replace(R.id.fragment_area_layout, fragment);
        // Each fragment is added to the back stack, which gives backActionInner its count;
        // commitAllowingStateLoss commits even after the activity state has been saved.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        // The open animations run only when the fragment area was hidden, that is, for the first
        // fragment opened.
        if (fragmentArea.getVisibility() != View.VISIBLE) {
            fragmentArea.setAnimation(AnimationUtils.loadAnimation(this, this.getOpenEnter()));
            fragmentArea.setVisibility(View.VISIBLE);
            mainArea.setAnimation(AnimationUtils.loadAnimation(this, this.getOpenExit()));
            mainArea.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so only the home action reaches
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onHorizentalSlide(boolean isNext, int scrollPos) {
        // A slide with isNext true acts like a back press; otherwise false leaves the gesture to
        // the caller.
        if(isNext) {
            backActionInner(false);
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 操作目录项
        switch (item.getItemId()) {
        case android.R.id.home:
            // isHome true closes the fragment even when its onBack consumed the press.
            backActionInner(true);
            break;

        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }



    @Override
    public boolean msgArrival(int msgId, Object obj) {
        if(msgId == 655363) {
            // The message object is cast to User and its local cover path drawn; every message is
            // still passed on to the base class.
            User user = (User) obj;
            headIV.setImageDrawable(Drawable.createFromPath(user.localCoverPath));
        }
        return super.msgArrival(msgId, obj);	
    }

    /**
     * 通知刷新用户信息，用于控制设置界面隐藏部分账户数据
     */
    private void updateAdvandInfoStatus() {
        // The row follows the global bank-card flag. The status shows the "no" label when there is
        // no user, no secrecy info, or invalid secrecy info, and is blank otherwise.
        if (!GlobalConfig.isSupportBankcard()) {
            advandInfoly.setVisibility(View.GONE);
        }else{
            advandInfoly.setVisibility(View.VISIBLE);
        }
        if (AppLib.getInstance().userMgr.getUser() == null || AppLib.getInstance().userMgr.getUser().secrecyInfo == null
            || !AppLib.getInstance().userMgr.getUser().secrecyInfo.isValid()) {
            advandStatus.setText(R.string.user_info_shared_no);
        } else {
            advandStatus.setText("");
        }
    }

    /**
     * 请求定位权限
     */
    private void checkLocationPermission(){
        // Each permission is checked; the missing ones are requested with code 1, which
        // onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : requestPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    noGrantedPermissionList.add(permission);
                }
            }

            if (noGrantedPermissionList.isEmpty()) {
                setLocationInfo();
            }else{
                requestPermissions(noGrantedPermissionList.toArray(new String[0]),1);
            }

        } else {
            setLocationInfo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1 with a non-empty result is handled, so an empty result does nothing. Every
        // entry must be granted: for example, coarse granted but fine denied leaves flag false and
        // shows the toast.
        if (requestCode == 1
            && permissions.length > 0){
            boolean flag = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                    flag = false;
                }
            }

            if (flag){
                setLocationInfo();
            }else{
                VToast.makeShort(getString(R.string.request_permissions_result_tip));
            }
        }
    }

    /**
     * Holds brand, model and name, with equals and hashCode over all three nullable fields, so
     * equal triples act as the same key in hash collections.
     */
    static class PhoneModel {
        String brand;
        String model;
        String name;

        public PhoneModel(String brand, String model, String name) {
            this.brand = brand;
            this.model = model;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PhoneModel that = (PhoneModel) o;

            // Null-safe comparison: two nulls count as equal, while null against a value does not.
            if (brand != null ? !brand.equals(that.brand) : that.brand != null) return false;
            if (model != null ? !model.equals(that.model) : that.model != null) return false;
            return name != null ? name.equals(that.name) : that.name == null;
        }

        @Override
        public int hashCode() {
            // Combines the fields with the multiplier 31, and a null field adds 0, which matches
            // equals; with all three fields null the result is 0.
            int result = brand != null ? brand.hashCode() : 0;
            result = 31 * result + (model != null ? model.hashCode() : 0);
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }
    }
}
