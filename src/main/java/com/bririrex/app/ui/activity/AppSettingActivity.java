/*
 * Shows the app settings list in a scroll view and opens sub pages as fragments in a container
 * laid over it. Row clicks either add a fragment through switchFragment, which pushes onto the
 * back stack, or start another activity. doBack pops those fragments one at a time and, at the
 * last one, animates the list back into view. Switches write straight into the shared ConfigMgr
 * config and persist it, and logout runs LogoutTask after a network connect attempt. Registrations
 * with LanguageMgr and updateMgr made in initListener are answered in msgArrival and removed in
 * onDestroy.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.framework.language.VTimeFormat;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.AppSettingParamFragment;
import com.bririrex.app.ui.fragment.AppStorageFragment;
import com.bririrex.app.ui.fragment.CloseAccountFragment;
import com.bririrex.app.ui.fragment.SettingAppAdvancedFragment;
import com.bririrex.app.ui.fragment.SettingAppLanguageFragment;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * app设置
 */

public class AppSettingActivity extends AbsActionbarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "AppSettingActivity";

    /**
     * The main settings list, hidden while a sub page fragment is shown.
     */
    private ScrollView mScrollView;

    /**
     * Hosts the sub page fragments; doBack reads its visibility to decide between closing a
     * fragment and finishing the activity.
     */
    private FrameLayout mFragmentContainer;

    /**
     * The fragment opened from the list, asked by doBack whether it consumes a back press;
     * fragments stacked later through switchFragmentInFragment do not replace it.
     */
    private AbsFragment mCurFragment;

    private ActionBar mActionBar;
    /**
     * Bound to the same view id as accountLayout; this field drives visibility while accountLayout
     * carries the listeners.
     */
    private ViewGroup mAccountLayout;
    private ViewGroup mPasswordLayout;
    private TextView mBtnLogout;
    private ImageView mIvAppNewVersion;
    private LinearLayout accountLayout;

    private EmojiconTextView mTvAccount;
    private TextView mTvLanguage;
    private TextView mTvTimeFormat;
    private TextView mTvAccountTitle;

    private View mAccountLine;

    private SwitchButton mSwitchAutoDownImage, mSwitchLandscapeVisiableGps;
    private SwitchButton mSwitchAutoDownVideo;

    private ConfigMgr mConfigMgr;
    //离线地图
    private ViewGroup mOfflineMapLayout;

    private ViewGroup mTimeFormatLayout;
    //语言设置
    private ViewGroup mLanguageLayout;

    private ViewGroup mAppStorageLayout;
    //高级设置
    private ViewGroup mAdvancedSettingLayout;
    //关于app
    private ViewGroup mAboutAppLayout;

    /**
     * Returns false for this screen.
     */
    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * initData reads mConfigMgr.config, so the manager must be set first, and initListener comes
     * after initData so the setChecked calls there do not fire onCheckedChanged and rewrite the
     * saved config.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        mConfigMgr = AppLib.getInstance().configMgr;
        initViews();
        initData();
        initListener();
    }

    /**
     * Removes the two registrations made in initListener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LanguageMgr.getInstance().unRegister(65538, this);
        AppLib.getInstance().updateMgr.unRegister(this);
    }

    /**
     * Static, so it keeps no implicit reference to the activity; the activity is passed in and
     * read back through getT().
     */
    private static final class LogoutTask extends WAysnTask<AppSettingActivity> {
        private WaitingDialog waitingDialog;

        LogoutTask(AppSettingActivity object, WaitingDialog waitingDialog) {
            super(object);
            this.waitingDialog = waitingDialog;
        }

        /**
         * Dismisses the waiting dialog before acting on the result, so it closes on both success
         * and failure.
         */
        @Override
        protected void onPostExecute(Object result) {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
                waitingDialog = null;
            }
            // A null or non-Integer result ends here silently, with no toast and no finish.
            if (result == null || !(result instanceof Integer)) {
                return;
            }
            // Zero from logoutServer closes the settings screen; any other code shows the network
            // error toast.
            if ((Integer) result == 0) {
                getT().finish();
            } else {
                VToast.makeLong(R.string.svr_network_err);
            }
        }

        /**
         * Runs the server logout away from the main thread, as the task is started through
         * SystemUtils.asyncTaskExec.
         */
        @Override
        protected Integer doInBackground(Object... param) {
            return AppLib.getInstance().userMgr.logoutServer();
        }
    }

    /**
     * forceClose skips the current fragment's own onBack handling; backAction always passes false.
     */
    private void doBack(boolean forceClose) {
        try {
            // With the container hidden no fragment is open, so back finishes the activity.
            if (mFragmentContainer.getVisibility() == View.VISIBLE) {
                // Refreshes the time format label on every back from a sub page, because the time
                // format fragment may have changed the user's choice.
                updateTimeFormat();
                FragmentManager fm = getSupportFragmentManager();
                int back = fm.getBackStackEntryCount();
                // A fragment returning true from onBack keeps the back press for itself, and
                // nothing is popped.
                if (mCurFragment != null && !forceClose) {
                    if (mCurFragment.onBack()) {
                        return;
                    }
                }
                // Example: language page opened (count 1), then a nested page added through
                // switchFragmentInFragment (count 2); the first back pops to 1, the next takes the
                // else branch and returns to the list.
                if (back > 1) {
                    fm.popBackStack();
                } else {
                    //此处必须要置null
                    mCurFragment = null;
                    mScrollView.setAnimation(AnimationUtils.loadAnimation(AppSettingActivity.this, getCloseEnter()));
                    mScrollView.setVisibility(View.VISIBLE);
                    Animation a = AnimationUtils.loadAnimation(AppSettingActivity.this, getCloseExit());
                    // The exit animation listener receives the fragment manager and container,
                    // which it needs to finish closing the last fragment after the animation.
                    a.setAnimationListener(new AbsFragment.FragmentCloseExitAnimListener(fm,
                            mFragmentContainer));

                    mFragmentContainer.setAnimation(a);
                    updateActionBarTitle(getString(R.string.mine_app_setting));
                }
            } else
                finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void updateActionBarTitle(String title) {
        mActionBar.setTitle(title);
    }

    /**
     * Fills the list from current state before listeners are attached.
     */
    private void initData() {
        // Under the custom-build check in GlobalConfig the about row is hidden.
        if (GlobalConfig.isYoumeraCustom()) {
            mAboutAppLayout.setVisibility(View.GONE);
        }
        updateAccountViews();
        // Switch states come from the in-memory config shared through ConfigMgr.
        mSwitchAutoDownImage.setChecked(mConfigMgr.config.isAutoDownImageOnWifi);
        mSwitchAutoDownVideo.setChecked(mConfigMgr.config.isAutoDownVideoOnWifi);
        mSwitchLandscapeVisiableGps.setChecked(mConfigMgr.config.isShwoPlayerDial);
        //设置当前语言
        String[] specialLocaleCodes = this.getResources().getStringArray(R.array.special_locale_codes);
        String[] specialLocaleNames = this.getResources().getStringArray(R.array.special_locale_names);
        // Pairs each special locale code with the name at the same index for
        // LanguageMgr.getSupportLanInfo.
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < specialLocaleCodes.length; i++) {
            if (i == specialLocaleNames.length) {
                continue;
            }
            map.put(specialLocaleCodes[i], specialLocaleNames[i]);
        }
        // The label of the first supported locale equal to the current one is shown; if none
        // matches, or the list is null or empty, the language text keeps its layout value.
        List<LanguageMgr.LocaleInfo> list = LanguageMgr.getSupportLanInfo(map);
        Locale locale = AppLib.getInstance().configMgr.getCurLocale();
        if (list != null && !list.isEmpty()) {
            for (LanguageMgr.LocaleInfo localeInfo : list
            ) {
                if (localeInfo.getLocale().equals(locale)) {
                    mTvLanguage.setText(localeInfo.getLabel());
                    break;
                }
            }
        }
        // Sets the new-version badge and the time format label from current state.
        updateWarn();
        updateTimeFormat();
    }

    /**
     * Every row and switch routes to this activity's onClick or onCheckedChanged, which dispatch
     * on view id.
     */
    private void initListener() {
        mPasswordLayout.setOnClickListener(this);
        mSwitchAutoDownImage.setOnCheckedChangeListener(this);
        mSwitchAutoDownVideo.setOnCheckedChangeListener(this);
        mSwitchLandscapeVisiableGps.setOnCheckedChangeListener(this);
        mLanguageLayout.setOnClickListener(this);
        mTimeFormatLayout.setOnClickListener(this);
        mOfflineMapLayout.setOnClickListener(this);
        mAppStorageLayout.setOnClickListener(this);
        mAdvancedSettingLayout.setOnClickListener(this);
        mAboutAppLayout.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        // A long press on the account row passes the shown nickname text to ShareUtils.shareLink
        // and returns true so no normal click follows.
        accountLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                VToast.makeShort(R.string.string_cpoy);
                ShareUtils.getInstance().shareLink(AppSettingActivity.this, mTvAccount.getText().toString());
                return true;
            }
        });
        // These registrations feed msgArrival and must stay paired with the unRegister calls in
        // onDestroy.
        LanguageMgr.getInstance().register(65538, this);
        AppLib.getInstance().updateMgr.register(459009, this);
    }

    /**
     * Requires the support action bar to exist, as its title is set right away.
     */
    private void initViews() {
        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.mine_app_setting));
        mFragmentContainer = findViewById(R.id.fl_app_setting_fragment_container);
        mScrollView = findViewById(R.id.app_setting_scroll_view);
        mAccountLayout = findViewById(R.id.account_layout);
        mTvAccountTitle = findViewById(R.id.tv_account_title);
        mTvAccount = findViewById(R.id.tv_account);
        mPasswordLayout = findViewById(R.id.password_layout);
        mAccountLine = findViewById(R.id.account_line);
        mSwitchAutoDownImage = findViewById(R.id.switch_auto_down_image);
        mSwitchAutoDownVideo = findViewById(R.id.switch_auto_down_video);
        mSwitchLandscapeVisiableGps = findViewById(R.id.switch_landscape_visiable_gps);
        mLanguageLayout = findViewById(R.id.language_layout);
        mTvLanguage = findViewById(R.id.tv_language);
        mTimeFormatLayout = findViewById(R.id.time_format_layout);
        mTvTimeFormat = findViewById(R.id.tv_time_format);
        mOfflineMapLayout = findViewById(R.id.offline_map_layout);
        mAppStorageLayout = findViewById(R.id.app_storage_layout);
        mAdvancedSettingLayout = findViewById(R.id.advanced_setting_layout);
        mAboutAppLayout = findViewById(R.id.about_app_layout);
        mIvAppNewVersion = findViewById(R.id.iv_app_new_version);
        mBtnLogout = findViewById(R.id.btn_logout);
        accountLayout = findViewById(R.id.account_layout);
    }

    /**
     * Fragment rows also set mCurFragment so doBack can consult that fragment later.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.language_layout:
                mCurFragment = new SettingAppLanguageFragment();
                switchFragment(mCurFragment);
                break;
            case R.id.app_storage_layout:
                mCurFragment = new AppStorageFragment();
                switchFragment(mCurFragment, AppStorageFragment.class.getSimpleName());
                break;
            // The map flag in GlobalConfig picks which offline map activity opens; CLEAR_TOP
            // reuses an existing instance in the task instead of stacking a new one.
            case R.id.offline_map_layout:
                Intent intent = null;
                if (GlobalConfig.IS_GOOGLE_MAP) {
                    intent = new Intent(this, GoogleMapOfflineActivity.class);
                } else {
                    intent = new Intent(this, MapOfflineActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            // The same fragment class serves other settings, and setParameter selects the time
            // format page before it is shown.
            case R.id.time_format_layout:
                AppSettingParamFragment appSettingParamFragment = new AppSettingParamFragment();
                appSettingParamFragment.setParameter(2);
                mCurFragment = appSettingParamFragment;
                switchFragment(appSettingParamFragment);
                break;
            case R.id.advanced_setting_layout:
                mCurFragment = new SettingAppAdvancedFragment();
                switchFragment(mCurFragment);
                break;
            case R.id.about_app_layout:
                intent = new Intent(this, SlideAboutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                logout();
                break;
            // Opened for a result so onActivityResult can close this screen once the password has
            // been changed.
            case R.id.password_layout:
                Intent ac = new Intent(this, ModifyPasswordActivity.class);
                startActivityForResult(ac, 0);
                break;
            // Opens the close account page, tagged with the AppStorageFragment name.
            case R.id.account_layout:
                mCurFragment = new CloseAccountFragment();
                switchFragment(mCurFragment, AppStorageFragment.class.getSimpleName());
                break;
            // This row only gets its listener from updateAccountViews, so clicks reach here only
            // in the custom build with undeleted stories.
            case R.id.ll_my_journey:
                Intent i = new Intent(this, MyJourneyActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * The badge is shown only when updateMgr holds at least one pending download; a null or empty
     * list hides it.
     */
    private void updateWarn() {
        List<UpdateInfo> updateInfos = AppLib.getInstance().updateMgr.allNeedDownInfos;
        mIvAppNewVersion.setVisibility(updateInfos != null && !updateInfos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Nothing is sent until the user confirms the dialog.
     */
    private void logout() {
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.setSimpleDes(R.string.dialog_content_logout);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                final WaitingDialog waitingDialog = WaitingDialog.createGeneralDialog(AppSettingActivity.this.getContext(),
                        getString(R.string.account_logout_wait));
                // The waiting dialog is shown before the connect attempt and later dismissed by
                // LogoutTask.
                waitingDialog.show(10);
                // The connect attempt's outcome is not checked: onConnectResult starts the logout
                // task on both success and failure, and the other callbacks do nothing.
                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {
                    @Override
                    public void onConnectResult(boolean success, boolean usingMobNet) {
                        SystemUtils.asyncTaskExec(new LogoutTask(AppSettingActivity.this, waitingDialog));
                    }
                    
                    @Override
                    public void onException(int exceptionType) {
                    }
                    
                    @Override
                    public boolean onConnecting() {
                        return false;
                    }
                    
                    @Override
                    public boolean onPreConn(boolean triggerConnected, boolean isMobileNetworkOnly) {
                        return false;
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Each branch edits the shared config object in place and then persists it through configDao,
     * so other readers of mConfigMgr.config see the change at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_auto_down_image:
                // The two auto-download switches also make devMgr reload its auto-download
                // settings and broadcast a config message.
                VConfig config = mConfigMgr.config;
                config.isAutoDownImageOnWifi = isChecked;
                mConfigMgr.configDao.update(config);
                AppLib.getInstance().devMgr.initAutoDwonConfig(false);
                mConfigMgr.notifyMessage(393473, null);
                break;
            case R.id.switch_auto_down_video:
                VConfig config1 = mConfigMgr.config;
                config1.isAutoDownVideoOnWifi = isChecked;
                mConfigMgr.configDao.update(config1);
                AppLib.getInstance().devMgr.initAutoDwonConfig(false);
                mConfigMgr.notifyMessage(393473, null);
                break;
            // This switch only saves the flag, without reloading devMgr or notifying.
            case R.id.switch_landscape_visiable_gps:
                VConfig config2 = mConfigMgr.config;
                config2.isShwoPlayerDial = isChecked;
                mConfigMgr.configDao.update(config2);
                break;
            default:
                break;
        }
    }

    /**
     * Login state controls the account title, row, divider, nickname and logout button together.
     */
    private void updateAccountViews() {
        User user = AppLib.getInstance().userMgr.getUser();
        boolean userIsLogin = AppLib.getInstance().userMgr.isLogon();
        mTvAccountTitle.setVisibility(userIsLogin ? View.VISIBLE : View.GONE);
        mAccountLayout.setVisibility(userIsLogin ? View.VISIBLE : View.GONE);
        // The password row needs a logged-in user with authType -1; a null user hides it.
        if (userIsLogin && user != null && user.authType == -1) {
            mPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            mPasswordLayout.setVisibility(View.GONE);
        }
        mAccountLine.setVisibility(userIsLogin ? View.VISIBLE : View.GONE);
        // Logged out shows an empty nickname instead of reading getUser().
        mTvAccount.setString(userIsLogin ? AppLib.getInstance().userMgr.getUser().nickName : "");
        mBtnLogout.setVisibility(userIsLogin ? View.VISIBLE : View.GONE);
        // Under the custom-build check the section titles and dividers are hidden, and the journey
        // row appears only when undeleted stories exist.
        if (GlobalConfig.isYoumeraCustom()) {
            mTvAccountTitle.setVisibility(View.GONE);
            findViewById(R.id.account_line).setVisibility(View.GONE);
            findViewById(R.id.tv_download_title).setVisibility(View.GONE);
            findViewById(R.id.view_general_title_line).setVisibility(View.GONE);
            findViewById(R.id.tv_general_title).setVisibility(View.GONE);
            findViewById(R.id.view_other_title_line).setVisibility(View.GONE);
            findViewById(R.id.tv_other_title).setVisibility(View.GONE);
            findViewById(R.id.view_about_title_line).setVisibility(View.GONE);
            if (LocalStoryService.instance().queryUndeleteCount() > 0) {
                findViewById(R.id.ll_my_journey).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_my_journey).setOnClickListener(this);
            }
        }
    }

    /**
     * Handles the message codes registered in initListener.
     */
    @Override
    public boolean msgArrival(int what, Object arg) {
        switch (what) {
            case 65538:
                if (arg instanceof String) {
                    String timeFormat = (String) arg;
                    if (StringUtils.isEmpty(timeFormat)) {
                        mTvTimeFormat.setText(getString(R.string.setting_other_auto_time_format));
                    } else {
                        mTvTimeFormat.setText(timeFormat);
                    }
                }
                break;
            // The badge refresh goes through post instead of updating the view inside this call.
            case 459009:
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateWarn();
                    }
                });
                break;
            default:
                break;
        }
        // Always returns false for every code.
        return false;
    }

    /**
     * Rebuilds the time format label: the auto label goes at index 0, ahead of the patterns from
     * VTimeFormat (Russian patterns when the app language is ru_RU).
     */
    private void updateTimeFormat() {
        List<String> times = LanguageMgr.getAppLanStr().equals("ru_RU") ? VTimeFormat.getFullsRu() : VTimeFormat.getFulls();
        times.add(0, getString(R.string.setting_other_auto_time_format));
        int posi = times.indexOf(VTimeFormat.getUserFull());
        // Example: if the user's pattern ends up at index 3, the current time is formatted with
        // it; if it is not found, indexOf gives -1 and the auto label is shown.
        String time = posi > 0 ? TimeUtils.format(System.currentTimeMillis(), times.get(posi), true) : times.get(0);
        mTvTimeFormat.setText(time);
    }

    /**
     * Any RESULT_OK closes this screen, whatever the request code; the only request started here
     * is the password change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void backAction() {
        doBack(false);
    }

    /**
     * The home button runs the same back logic as the hardware back key, yet the result still
     * comes from super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backAction();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes through doBack instead of the default behaviour, so open fragments close first.
     */
    @Override
    public void onBackPressed() {
        backAction();
    }

    private void switchFragment(@NonNull AbsFragment fragment) {
        switchFragment(fragment, null);
    }

    /**
     * Stacks a fragment over the open one with transaction animations, leaving container
     * visibility and mCurFragment unchanged.
     */
    public void switchFragmentInFragment(@NonNull AbsFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(getOpenEnter(), getCloseExit(), getOpenEnter(), getCloseExit());
        fragmentTransaction.add(R.id.fl_app_setting_fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Fragments are added, not replaced, so earlier ones stay under the new one; addToBackStack
     * gives doBack the depth it counts.
     */
    private void switchFragment(@NonNull AbsFragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the risk of losing it on restore.
        fragmentTransaction.add(R.id.fl_app_setting_fragment_container, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        // Only the first fragment swaps the list for the container; later calls find the container
        // already visible and just stack.
        if (mFragmentContainer.getVisibility() != View.VISIBLE) {
            mFragmentContainer.setAnimation(AnimationUtils.loadAnimation(this, getOpenEnter()));
            mFragmentContainer.setVisibility(View.VISIBLE);
            mScrollView.setAnimation(AnimationUtils.loadAnimation(this, getOpenExit()));
            mScrollView.setVisibility(View.GONE);
        }
    }


}
