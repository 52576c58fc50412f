/*
 * Shows a policy page in a WebView and lets the user accept it, reject it or withdraw consent
 * already given, reporting the choice to the caller through the activity result. onCreate reads
 * the launch flags and an optional User from the intent, then initView wires the buttons and picks
 * which controls to show, then loadWebview loads the URL and sets the title. Accept, reject and
 * withdraw each run a VTask whose background step calls the user manager and whose doPost closes
 * the screen on a result of 0 or shows a network error toast otherwise. The overridden finish
 * decides the result code and can hold the screen open behind a confirm dialog.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.policy.bs.PolicyMgr;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

/**
 * 协议/政策展示界面
 */
public class PolicyWebActivity extends AbsActionbarActivity {

  /**
   * Intent extra keys read in onCreate; each boolean flag defaults to false when absent.
   */
  public static final String FROM_REGIST_ACTIVITY = "from_regist_activity";
  public static final String FROM_LOGON_ACTIVITY = "from_logon_activity";
  /**
   * When true, leaving without accepting shows a confirm dialog and rejects on the server instead
   * of simply closing.
   */
  public static final String IS_NEED_DELTCT_DATA_IF_NOT_ACCEPT = "is_need_delect_data_if_not_accept";
  public static final String IS_LOGON_FROM_THIRD_PLATFORM = "is_logon_from_third_platform";
  /**
   * Key for a parcelable User; the two keys below can overwrite its uid and authType.
   */
  public static final String LAST_LOGON_USER = "last_logon_user";
  public static final String LAST_LOGON_USER_UID = "last_logon_user_uid";
  public static final String LAST_LOGON_USER_AUTHTYPE = "last_logon_user_authtype";
  private static final String TAG = "PolicyWebActivity";
  private View rlBottom;
  private TextView tvAcceptPolicy;
  private TextView tvNotAcceptPolicy;
  private WebView contentWebView;
  private String url;
  /**
   * Set only by the accept button; finish reports RESULT_OK with the extra "policy_author_resutl"
   * when it is true.
   */
  private boolean isAcceptPolicy;
  private boolean isFromRegistActivity;
  private boolean isFromLogonActivity;
  private boolean isLogonThirdPlatform;
  private boolean isNeedDelectDataIfNotAccept;
  private User user;
  private String uid;
  private int authType;
  private InfoSimpleDlg confirmDlg;
  private WaitingDialog waitDialog;
  private View lyCanclePolicy;
  private ImageView ivCanclePolicy;
  private String title;
  /**
   * Shared guard for the accept, reject and withdraw handlers so a second tap is ignored while a
   * request is in flight; each handler clears it when done.
   */
  private boolean isDuringClick;

  /**
   * Builds a launch intent that sets only the URL, title and registration flag, so the other flags
   * stay false and no User is passed.
   */
  public static Intent getIntent(Context ctx, String url, String policyName, boolean isRegist) {
    Intent intent = new Intent(ctx, PolicyWebActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("web_url", url);
    intent.putExtra("title", policyName);
    intent.putExtra(FROM_REGIST_ACTIVITY, isRegist);
    return intent;
  }

  private void initView() {
    lyCanclePolicy = findViewById(R.id.ly_policy_for_cancle);
    ivCanclePolicy = (ImageView) findViewById(cn.smssdk.R.id.checkbox);
    ivCanclePolicy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Returns early while a dialog is open so repeated taps do not stack dialogs.
        if(confirmDlg != null && confirmDlg.isShowing()){
          return;
        }
        confirmDlg = DialogUitls.createConfirmDlg(PolicyWebActivity.this, getResources().getString(R.string.policy_cancle_text));
        confirmDlg.setConfirmBtnText(getString(R.string.policy_cancle_policy));
        confirmDlg.setCancelBtnText(getString(R.string.policy_see_again));
        confirmDlg.setCanceledOnTouchOutside(false);

        confirmDlg.setConfirmListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if(isDuringClick){
              VLog.v(TAG, "ivCanclePolicy isDuringClick");
              return;
            }
            isDuringClick = true;
            new VTask<Object, Integer>() {
              @Override
              protected void doPre() {
                super.doPre();
                confirmDlg.dismiss();
                waitDialog = WaitingDialog.createGeneralDialog(PolicyWebActivity.this, getString(R.string.comm_con_waiting));
                waitDialog.show(10);
              }

              @Override
              protected Integer doBackground(Object param) {
                // logoutServer runs only after cancleAuthor returns 0; any non-zero code from
                // either call goes to doPost unchanged, e.g. cancleAuthor returning 0 and
                // logoutServer 0 closes the screen.
                int resultCanclePolicy = AppLib.getInstance().userMgr.cancleAuthor();
                if(resultCanclePolicy == 0) {
                  resultCanclePolicy = AppLib.getInstance().userMgr.logoutServer();
                }
                return resultCanclePolicy;
              }

              @Override
              protected void doPost(Integer result) {
                waitDialog.dismiss();
                if (result == 0) {
                  // Calls the base finish directly, skipping the overridden finish, so no result
                  // code is set and no delete prompt appears.
                  PolicyWebActivity.super.finish();
                } else {
                  VToast.makeLong(R.string.svr_network_err);
                }
                isDuringClick = false;
              }
            };
          }
        });

        confirmDlg.setCancleCallBack(new VCallBack() {
          @Override
          public Object callBack(Object object) {
            confirmDlg.dismiss();
            return null;
          }
        });
        confirmDlg.show();
      }
    });
    rlBottom = findViewById(R.id.ly_policy_bottom);
    tvAcceptPolicy = (TextView) findViewById(R.id.tv_accept_policy);
    tvNotAcceptPolicy = (TextView) findViewById(R.id.tv_not_accept_policy);
    contentWebView = (WebView) findViewById(R.id.web_view);
    tvAcceptPolicy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(isDuringClick){
          VLog.v(TAG, "tvAcceptPolicy isDuringClick");
          return;
        }
        isDuringClick = true;
        isAcceptPolicy = true;
        // From registration no server call is made; finish sees isAcceptPolicy true and returns
        // RESULT_OK.
        if (isFromRegistActivity) {
          PolicyWebActivity.this.finish();
          isDuringClick = false;
        } else {
          // Static flag on PolicyMgr, set before the request and whatever its outcome.
          PolicyMgr.isUserClickAuthor = true;
          new VTask<Object, Integer>() {
            @Override
            protected void doPre() {
              super.doPre();
              waitDialog = WaitingDialog.createGeneralDialog(PolicyWebActivity.this, getString(R.string.comm_con_waiting));
              waitDialog.show(10);
            }

            @Override
            protected Integer doBackground(Object param) {
              int result = AppLib.getInstance().userMgr.requestUpdateSessionAndLogin(user);
              return result;
            }

            @Override
            protected void doPost(Integer result) {
              // isAcceptPolicy is not reset on failure, so a later finish still reports
              // acceptance.
              if (result == 0) {
                PolicyWebActivity.this.finish();
              } else {
                VToast.makeLong(R.string.svr_network_err);
              }
              isDuringClick = false;
            }
          };
        }
      }
    });

    tvNotAcceptPolicy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(confirmDlg != null && confirmDlg.isShowing()){
          return;
        }
        // The message depends on whether the login came from a third-party platform; the confirm
        // label depends on whether the screen was opened from login.
        confirmDlg = DialogUitls.createConfirmDlg(PolicyWebActivity.this,
            getResources().getString(isLogonThirdPlatform ? R.string.policy_delect_data2 : R.string.policy_delect_data));
        confirmDlg.setConfirmBtnText(getString(isFromLogonActivity ? R.string.policy_not_accept_text : R.string.policy_cancle_policy));
        confirmDlg.setCancelBtnText(getString(R.string.policy_see_again));
        confirmDlg.setCanceledOnTouchOutside(false);

        confirmDlg.setConfirmListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if(isDuringClick){
              VLog.v(TAG, "tvNotAcceptPolicy isDuringClick");
              return;
            }
            isDuringClick = true;
            new VTask<Object, Integer>() {

              @Override
              protected Integer doBackground(Object param) {
                // Any exception is logged and turned into a null result, which doPost treats like
                // a failure code.
                try {
                  int resultCanclePolicy = AppLib.getInstance().userMgr.cancleAuthorWithNotLogin(user);
                  return resultCanclePolicy;
                } catch (Exception e) {
                  VLog.e(TAG, e.toString());
                }
                return null;
              }

              @Override
              protected void doPost(Integer result) {
                // Checks null before comparing, because unboxing a null Integer would throw.
                if (result != null && result == 0) {
                  PolicyWebActivity.super.finish();
                } else {
                  VToast.makeLong(R.string.svr_network_err);
                }
                isDuringClick = false;
              }
            };
          }
        });

        confirmDlg.setCancleCallBack(new VCallBack() {
          @Override
          public Object callBack(Object object) {
            confirmDlg.dismiss();
            return null;
          }
        });
        confirmDlg.show();
      }
    });

    // Picks controls by launch source: registration shows only the accept button, login shows
    // accept and reject, and otherwise the withdraw section appears only for a logged-in user,
    // with the whole policy area hidden if there is none.
    if (isFromRegistActivity) {
      rlBottom.setVisibility(View.VISIBLE);
      tvNotAcceptPolicy.setVisibility(View.GONE);
      lyCanclePolicy.setVisibility(View.GONE);
    } else if (isFromLogonActivity) {
      rlBottom.setVisibility(View.VISIBLE);
      tvNotAcceptPolicy.setVisibility(View.VISIBLE);
      lyCanclePolicy.setVisibility(View.GONE);
      VLog.v(TAG, "setBtnExitVisible(false);");
    } else {
      // This local shadows the user field and comes from the user manager, not from the intent.
      User user = AppLib.getInstance().userMgr.getUser();
      if(user != null && user.isLogon){
        lyCanclePolicy.setVisibility(View.VISIBLE);
        rlBottom.setVisibility(View.GONE);
      }else {
        findViewById(R.id.ly_policy).setVisibility(View.GONE);
      }
    }
  }

  private void loadWebview() {

    // Each override only calls super; setting a WebViewClient keeps link navigation inside this
    // WebView instead of handing it to another app.
    contentWebView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }


      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
      }

    });
    contentWebView.loadUrl(url);
    // The title comes from the intent and may be null if the caller did not pass one.
    getSupportActionBar().setTitle(title);
  }

  @Override
  protected boolean isAutoRestoreAPDeviceWifi(){
    return false;
  }

  @Override
  public void finish() {
    if (isAcceptPolicy) {
      Intent intent = getIntent();
      intent.putExtra("policy_author_resutl", isAcceptPolicy);
      setResult(RESULT_OK, intent);
      super.finish();
    } else if (isNeedDelectDataIfNotAccept) {//未接受政策则删除数据
      // While the dialog is showing, further finish calls such as back presses do nothing.
      if(confirmDlg != null && confirmDlg.isShowing()){
        return;
      }
      confirmDlg = DialogUitls.createConfirmDlg(this, getResources().getString(R.string.policy_delect_data));
      confirmDlg.setConfirmBtnText(getString(isFromLogonActivity ? R.string.policy_not_accept_text : R.string.policy_cancle_policy));
      confirmDlg.setCancelBtnText(getString(R.string.policy_see_again));
      confirmDlg.setCanceledOnTouchOutside(false);

      confirmDlg.setConfirmListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Unlike the button handlers, this confirm does not check or set isDuringClick.
          new VTask<Object, Integer>() {

            @Override
            protected Integer doBackground(Object param) {
              try {
                int resultCanclePolicy = AppLib.getInstance().userMgr.cancleAuthorWithNotLogin(user);
                return resultCanclePolicy;
              } catch (Exception e) {
                VLog.e(TAG, e.toString());
              }
              return null;
            }

            @Override
            protected void doPost(Integer result) {
              if (result != null && result == 0) {
                Intent intent = getIntent();
                // Marks the rejection for the caller, then the base finish closes without going
                // through this method's checks.
                PolicyWebActivity.this.setResult(RESULT_CANCELED, intent);
                PolicyWebActivity.super.finish();
                PolicyWebActivity.this.finish();
              } else {
                VToast.makeLong(R.string.svr_network_err);
              }
            }
          };
        }
      });

      confirmDlg.setCancleCallBack(new VCallBack() {
        @Override
        public Object callBack(Object object) {
          confirmDlg.dismiss();
          return null;
        }
      });
      confirmDlg.show();
    } else {
      // Outside registration no result is set here, so the caller gets the default result.
      if (isFromRegistActivity) {
        Intent intent = getIntent();
        PolicyWebActivity.this.setResult(RESULT_CANCELED, intent);
      }
      super.finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // create and immediately destroy a WebView before the layout is set
    WebView webview = new WebView(this);
    webview.destroy();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_activity_policy_layout);

    // The flags must be read before initView, since its visibility choices depend on them.
    isFromRegistActivity = getIntent().getBooleanExtra(FROM_REGIST_ACTIVITY, false);
    isFromLogonActivity = getIntent().getBooleanExtra(FROM_LOGON_ACTIVITY, false);
    isLogonThirdPlatform = getIntent().getBooleanExtra(IS_LOGON_FROM_THIRD_PLATFORM, false);
    isNeedDelectDataIfNotAccept = getIntent().getBooleanExtra(IS_NEED_DELTCT_DATA_IF_NOT_ACCEPT, false);
    url = getIntent().getStringExtra("web_url");
    title = getIntent().getStringExtra("title");
    user = (User) getIntent().getParcelableExtra(LAST_LOGON_USER);
    uid = getIntent().getStringExtra(LAST_LOGON_USER_UID);
    // -1 marks an absent auth type so the User's own value is kept.
    authType = getIntent().getIntExtra(LAST_LOGON_USER_AUTHTYPE, -1);
    // The uid and authType extras overwrite the passed User only when present, e.g. an empty uid
    // and authType -1 leave it unchanged.
    if (user != null) {
      if (!StringUtils.isEmpty(uid)) {
        user.uid = uid;
      }
      if (authType != -1) {
        user.authType = authType;
      }
    }
    VLog.v(TAG, "isFromRegistActivity = " + isFromRegistActivity + ", isFromLogonActivity = " + isFromLogonActivity
        + ", isNeedDelectDataIfNotAccept = " + isNeedDelectDataIfNotAccept + ", user = " + user + ", url = " + url);
    initView();
    // Runs after initView because it uses the WebView that initView looks up.
    loadWebview();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home button goes through the overridden finish, so it gets the same result and prompt
    // logic as the back button.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

}
