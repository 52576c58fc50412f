package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cam.ddpai_overseas.R;
import com.cam.ddpai_overseas.getui.VPushIntentService;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DdpJavaScriptInterface;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.VWebChromeViewClient;
import com.bririrex.app.ui.widget.VWebViewClient;
import com.bririrex.app.ui.widget.dialog.PicSelectDialog;

import java.io.File;
import java.util.HashMap;

public class WebActivity extends AppCompatActivity implements VWebViewClient.WebViewPageListener, View.OnClickListener {

    private static final String TAG = "WebActivity";
    private static final String HTTP_HEAD = "http";
    public TextView tvTitle;
    private WebView webView;
    private FrameLayout frameLayout;
    /**
     * Static, so it is shared by every WebActivity instance; onDestroy calls onPageDestroy on it
     * and then clears it.
     */
    public static OnWebviewPageListener pageListener;
    /**
     * Starts as the intent's URL and is then rewritten by onPageStarted and onPageFinished, with a
     * null URL stored as "".
     */
    private volatile String curUrl = "";
    //JS接口开放给的来源（优惠券页面的scheme、host和port）。
    private String bridgeOrigin;
    /**
     * When non-empty, updateTitle leaves the title text as set from this value.
     */
    private String pageTitle;
    /**
     * Default values that the hasRefeshBtn and isCanGoBack intent extras override.
     */
    private boolean hasRefeshBtn = true;
    private boolean isCanGoBack = true;
    private VWebChromeViewClient webViewChromeClient;
    private boolean isFromSurvey;
    private boolean isJumpMainActivity;
    private boolean isFromSplashActivityAd = false;
    public static final String IS_FROM_SPLASHACTIVTTY_AD = "is_from_splashactivity_ad";
    /**
     * 1 means the extra_push_msg extra holds a UserMsg and 2 means it holds a Uri; any other value
     * leaves both pushMsg and bootSchemeUri null.
     */
    private int bootFrom;
    private Uri bootSchemeUri;
    private static final String SCHEME_DDP = "ddpai://";
    private UserMsg pushMsg;
    /**
     * Set on the first onResume; while the refresh button is shown it stops later resumes from
     * loading again.
     */
    private boolean isOnceLoad = false;
    private boolean isLocal = false;

    private RelativeLayout dlgLayout;
    private RelativeLayout rootView;
    private ProgressBar waitView;
    //从URL中解析出的参数。
    private HashMap<String, String> urlValues = new HashMap<>();

    /**
     * Each call receives the activity, its WebView, the dlg_layout container and the current URL.
     */
    public static interface OnWebviewPageListener {
        void onPageFinished(WebActivity activity, WebView view, RelativeLayout dlg, String curUrl);

        void onPageStarted(WebActivity activity, WebView view, RelativeLayout dlg, String curUrl);

        void onPageDestroy();
    }

    /**
     * Reads one extra key as two different types, chosen by bootFrom, so it must run after
     * onCreate has read bootFrom.
     */
    private void getAdWebPushMsgPara() {
        if (bootFrom == 1) {
            pushMsg = getIntent().getParcelableExtra("extra_push_msg");
        } else if (bootFrom == 2) {
            bootSchemeUri = getIntent().getParcelableExtra("extra_push_msg");
        }
    }

    /**
     * The context argument is ignored; the value comes from the phone manager.
     */
    public static String getIMEI(Context context) {
        return AppLib.getInstance().phoneMgr.getImei();
    }

    private void gotoSplashActivityStep() {
        String currLastAppVer = (String) VParams.getParam("app_last_version_tagstring", "v1.0.0.1");
        if (bootFrom == 1) {
            VPushIntentService.handleSwitchMsgShow(this, pushMsg, true, true);
        } else {
            if (UpdateMgr.isLower(currLastAppVer, AppLib.getInstance().appVer) && LanguageSupportChecker.isSupportFunctionWizard(null)) {
                VParams.putParam("app_last_version_tagstring", AppLib.getInstance().appVer);
                Intent introIntent = new Intent(this, IntroActivity.class);
                introIntent.putExtra("form_splash", 1);
                introIntent.putExtra("is_need_query_ad", true);
                startActivity(introIntent);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_need_query_ad", true);
                if (bootSchemeUri != null) {
                    intent.putExtra("extra_dispatch_url", bootSchemeUri.toString());
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Handles request code 1. Only a null intent together with a non-OK result counts as
     * cancelled, so a capture that returns RESULT_OK without an intent still reaches the temp file
     * check; a missing temp file also reports null.
     */
    private void handleCameraFile(Intent data, int resultCode) {
        if (webViewChromeClient == null) {
            return;
        }
        if (data == null && resultCode != Activity.RESULT_OK) {
            webViewChromeClient.onFileSelected(null);
        } else {
            File imageFile = new File(PicSelectDialog.getTempImagePath());
            if (imageFile.exists()) {
                Uri imageUri = Uri.fromFile(imageFile);
                webViewChromeClient.onFileSelected(new Uri[] { imageUri });
            } else {
                webViewChromeClient.onFileSelected(null);
            }
        }
    }

    /**
     * Handles request code 2. Each path ends in exactly one onFileSelected call, where null means
     * nothing was picked.
     */
    private void handleSelectFile(Intent data) {
        if (webViewChromeClient == null) {
            return;
        }
        Uri[] results = null;
        if (data == null) {
            webViewChromeClient.onFileSelected(null);
            return;
        } else {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // A non-null data string replaces any ClipData list with that single URI.
            String dataString = data.getDataString();
            if (dataString != null) {
                results = new Uri[] { Uri.parse(dataString) };
            }
            if (results != null && results.length > 0) {
                webViewChromeClient.onFileSelected(results);
            } else {
                webViewChromeClient.onFileSelected(null);
            }
        }
    }

    private boolean isFromCoponPage() {
        if (urlValues != null && urlValues.size() > 0) {
            String val = urlValues.get("ddpjs");
            if (val != null && val.equals("input")) {
                return true;
            }
        }
        return false;
    }

    private static String originOf(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
    }

    /** 当前页面是否与JS接口开放给的优惠券页面同一来源。 */
    public boolean isOnBridgeOrigin() {
        // Both sides go through originOf, so the path and query are ignored; the result is false
        // when no bridge was set up.
        return bridgeOrigin != null && bridgeOrigin.equals(originOf(curUrl));
    }

    /**
     * URLs with the app's own scheme go to the system as ACTION_VIEW and this activity closes; all
     * others load in the WebView. Any exception, such as no app handling the intent, is logged and
     * the activity finishes, which runs the overridden finish.
     */
    private void loadUrl(String url) {
        if (webView == null || url == null) {
            return;
        }
        try {
            if (url.startsWith(SCHEME_DDP)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                this.finish();
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            VLog.i(TAG, "loading url:" + url);
            finish();
            VLog.e(TAG, e);
        }
    }

    /**
     * 解析URL中的查询参数。
     * @param url
     */
    private void parseUrl(String url){
        if (TextUtils.isEmpty(url)){
            return;
        }
        try {
            String paramUrl = url.substring(url.lastIndexOf("?") + 1);
            String[] sAry = paramUrl.split("&");
            for (String s:sAry) {
                String[] ss = s.split("=");
                if (ss.length == 2) {
                    urlValues.put(ss[0], ss[1]);
                }
            }
        } catch (Exception e) {
            VLog.v(TAG, e.getMessage());
        }
    }

    @Override
    public void finish() {
        if (isJumpMainActivity) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (isFromSplashActivityAd) {
            gotoSplashActivityStep();
        }
        super.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            handleSelectFile(data);
        } else if (requestCode == 1) {
            handleCameraFile(data, resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            webView.evaluateJavascript("javascript:goBack()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    VLog.v(TAG, "evaluateJavascript;goBack()" + value);
                    if(StringUtils.isEmpty(value)||!value.contains("disAndroidSysGoBack")){
                        if (isCanGoBack && webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            // Qualified super is needed inside the anonymous callback so the call
                            // reaches the base class and does not call this override again.
                            WebActivity.super.onBackPressed();
                        }
                    }
                }
            });
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.exit_btn) {
            // The exit button uses the same path as back, so the page can intercept it too.
            onBackPressed();
        } else if (id == R.id.refresh_btn) {
            doRefresh2();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.web_activity_layout);
        curUrl = getIntent().getStringExtra("web_url");
        isLocal = getIntent().getBooleanExtra("islocal", false);
        parseUrl(curUrl);
        VLog.v(TAG, "curUrl=" + curUrl);
        if (curUrl != null && !curUrl.startsWith(HTTP_HEAD) && !curUrl.startsWith(SCHEME_DDP) && !isLocal) {
            curUrl = curUrl.trim();
            curUrl = HTTP_HEAD + "://" + curUrl;
        }
        pageTitle = getIntent().getStringExtra("title");
        hasRefeshBtn = getIntent().getBooleanExtra("hasRefeshBtn", hasRefeshBtn);
        isCanGoBack = getIntent().getBooleanExtra("isCanGoBack", isCanGoBack);
        isJumpMainActivity = getIntent().getBooleanExtra("extra_jumpInto_main", false);
        isFromSplashActivityAd = getIntent().getBooleanExtra(IS_FROM_SPLASHACTIVTTY_AD, false);
        bootFrom = getIntent().getIntExtra("extra_start_from_flag", 0);
        getAdWebPushMsgPara();

        View actionView = View.inflate(this, R.layout.web_browser_custom_layout, null);
        actionView.findViewById(R.id.exit_btn).setOnClickListener(this);
        actionView.findViewById(R.id.refresh_btn).setOnClickListener(this);
        // INVISIBLE keeps the button's space, so the title layout does not shift.
        actionView.findViewById(R.id.refresh_btn).setVisibility(hasRefeshBtn ? View.VISIBLE : View.INVISIBLE);
        tvTitle = actionView.findViewById(R.id.title_text);
        tvTitle.setText(pageTitle);

        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.comm_theme_color),true,0.5f);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(actionView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // 去除actionbar底层的padding,并去掉阴影
        ViewParent parent = actionView.getParent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        if (parent instanceof Toolbar) {
            Toolbar toolBar = (Toolbar) parent;
            toolBar.setPadding(0, 0, 0, 0);
            toolBar.setContentInsetsAbsolute(0, 0);
        }
        // Built with the application context and added here; onDestroy removes it from frameLayout
        // before destroying it.
        webView = new WebView(getApplicationContext());
        frameLayout = (FrameLayout) findViewById(R.id.parentLayout);
        frameLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootView = (RelativeLayout) findViewById(R.id.rlyt_root);
        waitView = (ProgressBar) findViewById(R.id.wait_progress);

        VWebViewClient vWebViewClient = new VWebViewClient(this);
        // The referer host comes from the starting URL, after prefixing.
        vWebViewClient.setRefererHost(curUrl);
        webView.setWebViewClient(vWebViewClient);
        
        webViewChromeClient = new VWebChromeViewClient(this);
        webView.setWebChromeClient(webViewChromeClient);
        
        // Remote debugging of page content follows the global debug flag.
        WebView.setWebContentsDebuggingEnabled(GlobalConfig.IS_DEBUG_MODE);

        //开启JS接口的支持，只对与优惠券页面同一来源的页面应答。
        if (isFromCoponPage()){
            // Fixed from the starting URL, so later navigation does not move it. The interface is
            // added here, before onResume's first load.
            bridgeOrigin = originOf(curUrl);
            webView.addJavascriptInterface(new DdpJavaScriptInterface(this), "DdpAndroidJsInterface");
        }
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setDomStorageEnabled(true);
        // 保证每次都是加载最新的页面，而不是从缓存中获取数据
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE); 
        setting.setLoadWithOverviewMode(true);
        setting.setBuiltInZoomControls(true);//支持缩放
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setGeolocationEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setUseWideViewPort(true);
        //支持缩放
        setting.setSupportZoom(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Clears history, form data and cache before the first load, which together with
        // LOAD_NO_CACHE fetches the page fresh.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        dlgLayout = (RelativeLayout) findViewById(R.id.dlg_layout);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AppLib.getInstance().configMgr != null) {
            AppLib.getInstance().configMgr.setCurLocal(AppLib.getInstance().configMgr.getCurLocale(), false, this);
        }
        if (pageListener != null) {
            pageListener.onPageDestroy();
            pageListener = null;
        }
        webView.clearCache(true);
        webView.clearHistory();
        frameLayout.removeAllViews();
        try {
            webView.destroy();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        VLog.d(TAG, "onPageFinished curUrl:" + curUrl);
        curUrl = url == null ? "" : url;
        waitView.setVisibility(View.GONE);
        if (isFromCoponPage() && isOnBridgeOrigin()) {
            try {
                DdpJavaScriptInterface.getInstance(this);
                String param = DdpJavaScriptInterface.getUserInfo();
                String methodUrl = "ddpaiAppToH5Transfer";
                final String jsMethod = "javascript:" + methodUrl + "(" + "null" + "," + "'" + param
                        + "'" + ")";
                VLog.v(TAG, "param:" + param);
                webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        VLog.v(TAG, "evaluateJavascript;" + methodUrl + "()" + value);
                    }
                });

            } catch (Exception e) {
                VLog.e(TAG, e.getMessage());
            }
        }
        if (pageListener != null) {
            pageListener.onPageFinished(this, view, dlgLayout, curUrl);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        VLog.d(TAG, "onPageStarted curUrl:" + curUrl);
        curUrl = url == null ? "" : url;
        if (pageListener != null) {
            pageListener.onPageStarted(this, view, dlgLayout, curUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VApplication.getApplication().curActivity = this;
        if (hasRefeshBtn && isOnceLoad) {
            return;
        }
        isOnceLoad = true;
        if (isLocal) {
            loadUrl(curUrl);
        } else {
            Boolean ifAgree = (Boolean) VParams.getParam("app_privacy_policy_is_agree_tagboolean", false);
            if (ifAgree) {
                NetworkUtils.doInternetActivate(new NetworkConnectListener() {
                    @Override
                    public void onConnectResult(boolean success, boolean backgroundConn) {
                        if (!success) {
                            VToast.makeShort(R.string.comm_msg_net_connected_fail);
                        } else {
                            loadUrl(curUrl);
                        }

                    }

                    @Override
                    public boolean onConnecting() {
                        return false;
                    }

                    @Override
                    public boolean onPreConn(boolean success, boolean backgroundConn) {
                        if (!success) {
                            VToast.makeShort(R.string.comm_msg_net_connected_fail);
                        } else {
                            loadUrl(curUrl);
                        }
                        return success;
                    }

                    @Override
                    public void onException(int errorCode) {

                    }
                });
            } else {
                loadUrl(curUrl);
            }
        }
    }


    /**
     * Reloads whatever page the WebView shows, which may differ from the starting URL.
     */
    protected void doRefresh2() {
        VLog.d(TAG, "doRefresh() curUrl:" + curUrl);
        webView.reload();
    }
    
    /**
     * Page titles replace the text only when no title extra was given.
     */
    public void updateTitle(String title) {
        if (tvTitle != null && TextUtils.isEmpty(pageTitle)) {
            tvTitle.setText(title);
        }
    }

}
