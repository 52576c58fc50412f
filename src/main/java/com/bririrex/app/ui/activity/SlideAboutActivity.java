/*
 * Builds the About screen, which shows the app version, the version of a known camera, and contact
 * rows for website, hotline and email, and routes each tapped row to a dialer, mail app, web page
 * or another activity. onCreate binds the views, fills the app version, registers click listeners
 * and fills the camera version. Each onResume then creates the update-check handler once,
 * refreshes the new-feedback icon in the background and recomputes row visibility from build flags
 * and string resources. onPause and onDestroy forward to the update handler that onResume created,
 * so they depend on onResume having run first.
 */
package com.bririrex.app.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.handlerview.UpdateCheckHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SlideAboutActivity extends AbsActionbarActivity implements View.OnClickListener {

    /**
     * Log tag passed to VLog when no mail or dial app can handle a tap.
     */
    public static final String TAG = "SlideAboutActivity";

    /**
     * Intent extra key; when true, the first onResume starts a version check through the update
     * handler. A missing extra counts as false.
     */
    public static final String IS_AUTO_CHECK_UPDATE = "is_auto_check_update";

    private ImageView newFeedbackIcon;
    private TextView nameText;
    private TextView versionText;
    /**
     * Created lazily in initUpdateHandler, not in onCreate, so onPause and onDestroy see it only
     * after a first onResume.
     */
    private UpdateCheckHandler updatehandler;
    private TextView mTvHotLine;
    private TextView mTvEmail;
    private TextView mTvWebsite;

    /**
     * 摄像机版本显示
     */
    private void cameraVersionLayout() {
        // In this build variant the camera version block is left exactly as the layout defines it.
        if (GlobalConfig.isVolvoVersion())
            return;

        // With no known devices the whole camera version block is hidden and no device is read.
        if (AppLib.getInstance().devMgr.getDevs().isEmpty()) {
            findViewById(R.id.camera_version_layout).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.camera_version_layout).setVisibility(View.VISIBLE);
        if (AppLib.getInstance().devMgr.getDevs().isEmpty()) {
            findViewById(R.id.camera_version_see_mode).setVisibility(View.GONE);
        }
        final TextView cameraVersionText = (TextView)findViewById(R.id.camera_version_text);
        findViewById(R.id.camera_version_see_mode).setOnClickListener(this);
        // Prefers the currently connected device; otherwise falls back to the most recently
        // accessed known device.
        Device currConnDev = AppLib.getInstance().devMgr.getCurConnectDev();
        if (currConnDev == null) {
            // Sorting a new list leaves the order of the device manager's own list unchanged.
            List<Device> devs = new ArrayList<Device>();
            devs.addAll(AppLib.getInstance().devMgr.getDevs());
            doSortDevs(devs);
            // The list cannot be empty here because the empty case returned above.
            currConnDev = devs.get(0);
        }
        // For a device that has a parent, the parent's version is shown instead of the child's.
        final Device dev = currConnDev.getParentDev() != null ? currConnDev.getParentDev() : currConnDev;
        cameraVersionText.setText(MessageFormat.format(getString(R.string.about_device_version), dev.version));
    }

    /**
     * Sorts by lastAccessDate, newest first. For example, dates 10, 30 and 20 end up in the order
     * 30, 20, 10; a null list is ignored.
     */
    public static void doSortDevs(List<Device> devs){
        if (devs == null)
            return;

        // Collections.sort is stable, so devices with equal dates keep their relative order.
        Collections.sort(devs, new Comparator<Device>() {
            @Override
            public int compare(Device o1, Device o2) {
                // A null element compares equal to everything, so it stays where stability places
                // it and does not throw.
                if (o1 != null && o2 != null){
                    if (o1.lastAccessDate > o2.lastAccessDate){
                        return -1;
                    }else if(o1.lastAccessDate < o2.lastAccessDate){
                        return 1;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * 初始化界面的显示内容
     */
    private void initData() {
        // 显示APP版本名称
        StringBuilder verBuilder = new StringBuilder();
        // The version text is the app version plus a suffix resource for beta builds, inserted
        // into the about_app_version pattern through MessageFormat.
        verBuilder.append(AppLib.getInstance().appVer);
        if (GlobalConfig.IS_BETA_VER) {
            verBuilder.append(getString(R.string.ver_des));
        }
        String verStr = verBuilder.toString();
        versionText.setText(MessageFormat.format(getString(R.string.about_app_version), verStr));
    }

    /**
     * Runs on every onResume, so row visibility follows the current config each time the screen
     * returns.
     */
    private void initDisplay() {
        // The FAQ row is hidden here whatever the config.
        findViewById(R.id.app_faq_layout).setVisibility(View.GONE);

        // The result of this call is not used.
        LanguageSupportChecker.isSupportFunctionWizard(null);
        // A system property overrides the website resource; onClick reads the same property, so
        // the shown URL and the opened URL match.
        String websiteStr = System.getProperty("app.main_website_url", getString(R.string.app_main_website));
        mTvWebsite.setText(websiteStr);
        String telCode = getString(R.string.app_server_call);
        String emailAddr = getString(R.string.app_feedback_email);
        String copyrightStr = getString(R.string.app_copyright_explain);

        // Each contact row is hidden when its string resource is empty; the hotline is also hidden
        // when IS_ABROAD_PHONE is set.
        findViewById(R.id.app_main_website_layout).setVisibility(
                StringUtils.isEmpty(websiteStr) ? View.GONE : View.VISIBLE);
        findViewById(R.id.app_server_hotline_layout).setVisibility(
                StringUtils.isEmpty(telCode) || GlobalConfig.IS_ABROAD_PHONE ? View.GONE : View.VISIBLE);
        findViewById(R.id.app_e_mail_layout).setVisibility(StringUtils.isEmpty(emailAddr) ? View.GONE : View.VISIBLE);
        findViewById(R.id.app_copyright_text).setVisibility(StringUtils.isEmpty(copyrightStr) ? View.GONE : View.VISIBLE);

        // Without community support, more rows are hidden, including the email and website rows
        // already set above, and two views get a flat background colour.
        if (!GlobalConfig.isSupportDdpaiCommunity()) {
            findViewById(R.id.app_faq_layout).setVisibility(View.GONE);
            findViewById(R.id.bottom_area_layout).setVisibility(View.GONE);
            findViewById(R.id.ddpai_wechat_public_layout).setVisibility(View.GONE);
            findViewById(R.id.app_e_mail_layout).setVisibility(View.GONE);
            findViewById(R.id.app_main_website_layout).setVisibility(View.GONE);
            findViewById(R.id.ll_youmera_bg).setBackgroundColor(getResources().getColor(R.color.color_f9f9f9));
            findViewById(R.id.view_line).setBackgroundColor(getResources().getColor(R.color.color_f9f9f9));
            if (!GlobalConfig.isSupportDdpaiCommunity()) {
                findViewById(R.id.feedback_layout).setVisibility(View.GONE);
            }
        }
        // These three rows are always hidden, so their click listeners can never fire from this
        // screen.
        ViewUtils.fillVisibleOrGone(false,
                findViewById(R.id.ddpai_wechat_public_layout),
                findViewById(R.id.new_function_layout),
                findViewById(R.id.ddpai_weibo_home_page));
        ViewUtils.fillVisibleOrGone(false, findViewById(R.id.iv_company_name));
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        // Every row routes to onClick; the camera version row gets its listener in
        // cameraVersionLayout instead, and only when devices exist.
        findViewById(R.id.app_server_hotline_layout).setOnClickListener(this);
        findViewById(R.id.app_e_mail_layout).setOnClickListener(this);
        findViewById(R.id.app_main_website_layout).setOnClickListener(this);
        findViewById(R.id.ddpai_wechat_public_layout).setOnClickListener(this);
        findViewById(R.id.ddpai_weibo_home_page).setOnClickListener(this);
        findViewById(R.id.new_function_layout).setOnClickListener(this);
        findViewById(R.id.feedback_layout).setOnClickListener(this);
        findViewById(R.id.app_faq_layout).setOnClickListener(this);
        findViewById(R.id.app_treaty_text).setOnClickListener(this);

        findViewById(R.id.app_ubk_recomment_layout).setOnClickListener(this);
    }

    /**
     * 初始化手动检测版本更新的处理器
     */
    private void initUpdateHandler() {
        // onResume calls this every time; this guard keeps a single handler for the activity's
        // lifetime.
        if (updatehandler != null) {
            return;
        }
        updatehandler = new UpdateCheckHandler(this, findViewById(R.id.version_check_layout));
        boolean autoCheck = getIntent().getBooleanExtra(IS_AUTO_CHECK_UPDATE, false);
        if (autoCheck) {
            updatehandler.doVersionCheck(false, null);
        }
    }

    /**
     * 动态更新新消息图标的显示
     */
    private void updateNewMsgIconState() {
        // The new-message query runs off the main thread; any exception counts as no new messages,
        // which hides the icon.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    return AppLib.getInstance().userMgr.queryWhetherHasNewMsg();
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean value) {
                // The result may arrive after the user has left, so the view is touched only while
                // the activity is shown and not finishing.
                if (isFinishing() || !isActivityShow()) {
                    return;
                }
                newFeedbackIcon.setVisibility(value ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One variable holds the Intent for every branch; the website branch builds its own inside
        // the callback.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.app_e_mail_layout:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.app_feedback_email)));
                // Resolvers are checked before starting, so a device with no mail app only logs
                // instead of failing.
                List<ResolveInfo> appllist = this.getPackageManager().queryIntentActivities(intent, 0);
                if (appllist != null && !appllist.isEmpty()) {
                    startActivity(intent);
                } else {
                    VLog.v(TAG, "non mail application could jump to views");
                }
                break;
            case R.id.app_server_hotline_layout:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.app_server_call)));
                // The dial branch catches ActivityNotFoundException instead of querying resolvers
                // first.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    VLog.v(TAG, "non dial application could jump to views");
                }
                break;
            case R.id.app_main_website_layout:
                // The website opens only after the connect task reports a connection and the
                // activity is still alive; a failed connection does nothing.
                netMgr.startInternetConnectTask(new AbsNetworkConnectListener() {
                    @Override
                    public void onConnectResult(boolean isConnected, boolean isP2p) {
                        if (!isConnected || isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent(SlideAboutActivity.this, WebActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("web_url", System.getProperty("app.main_website_url", getString(R.string.app_main_website)));
                        intent.putExtra("title", getString(R.string.app_name));
                        startActivity(intent);
                    }
                });
                break;
            case R.id.ddpai_wechat_public_layout:
                intent = new Intent(this, WeChatPublicActivity.class);
                startActivity(intent);
                break;
            case R.id.ddpai_weibo_home_page:
                intent = new Intent(this, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("web_url", getString(R.string.ddp_weibo_home_page_url));
                intent.putExtra("title", getString(R.string.ddpai_weibo_home_page));
                startActivity(intent);
                break;
            case R.id.feedback_layout:
                // The connect task is started with no listener and not awaited, so the feedback
                // record screen opens at once either way.
                netMgr.startInternetConnectTask(null);
                intent = new Intent(this, FeedBackRecordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.app_faq_layout:
                intent = new Intent(this, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("web_url", System.getProperty("app.help_address_url", getString(R.string.app_help_address_url)));
                intent.putExtra("title", getString(R.string.about_lable_faq_text));
                startActivity(intent);
                break;
            case R.id.new_function_layout:
                intent = new Intent(this, IntroActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.app_treaty_text:
                intent = new Intent(this, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("web_url", System.getProperty("app.treaty_address_url", getString(R.string.app_treaty_address_url)));
                intent.putExtra("title", getString(R.string.about_btn_treaty_text));
                startActivity(intent);
                break;
            case R.id.camera_version_see_mode:
                // The device list is checked again at tap time, because it may have changed since
                // the layout was filled.
                if (!AppLib.getInstance().devMgr.getDevs().isEmpty()) {
                    intent = new Intent(this, CameraListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        // Returns false to turn off the base-class behaviour that this hook controls, for this
        // screen.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.activity_title_about);
        // The view ids looked up below must exist in both layouts, or those lookups return null.
        setContentView(GlobalConfig.isVolvoVersion() ? R.layout.silde_activity_about_volvo_layout : R.layout.silde_activity_about_layout);
        // A transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        nameText = (TextView) findViewById(R.id.app_name_text);
        versionText = (TextView) findViewById(R.id.app_version_text);
        newFeedbackIcon = (ImageView) findViewById(R.id.feedback_new_icon);
        mTvHotLine = (TextView) findViewById(R.id.tv_hot_line);
        mTvEmail = (TextView) findViewById(R.id.tv_email);
        mTvWebsite = (TextView) findViewById(R.id.tv_website);

        // 下划线
        mTvHotLine.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mTvEmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mTvWebsite.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // These need the views bound above; initDisplay and the update handler are deferred to
        // onResume.
        initData();
        initListener();
        cameraVersionLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes onResume already ran and created the handler.
        updatehandler.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        updatehandler.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler must exist before its onResume is called on the next line.
        initUpdateHandler();
        updatehandler.onResume();
        updateNewMsgIconState();
        initDisplay();
    }

}
