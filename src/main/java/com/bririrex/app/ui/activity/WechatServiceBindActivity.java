/*
 * Fetches a bind token from the server and shows it with an explanation, and lets the user copy
 * it. After InternetNeedActivity reports connectivity through onInternetResult, a VTask queries
 * the token through WechatDao in doBackground, and doPost passes it to updateText. A failed
 * connection or a null token shows a toast and closes the screen. The copy button reads the token
 * field that updateText sets.
 */
package com.bririrex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.dao.WechatDao;
import com.bririrex.app.sdk.bz.devnet.model.WechatToken;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;

public class WechatServiceBindActivity extends InternetNeedActivity{
    private TextView tvName;
    private TextView tvCode;
    private TextView tvExp;
    private WechatDao wechatDao;
    private String token = "";
    /**
     * setContentView runs before initView because initView looks up views in that layout. The
     * first updateText shows an empty code, which also makes the copy button do nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.wechat_title_main);
        setContentView(R.layout.activity_wechat_service_bind);
        setIsShowNetworkWaitDlg(true);
        initView();
        wechatDao = AppLib.getInstance().devnetMgr.wechatDao;
        updateText(getString(R.string.wechat_exp_ddp_service), "");
    }
    
    private void initView(){
        tvName = (TextView) findViewById(R.id.tv_bind_name);
        tvCode = (TextView) findViewById(R.id.tv_bind_code);
        tvExp = (TextView) findViewById(R.id.tv_exp_ddp_service);
        findViewById(R.id.tv_copy_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token means no code has loaded yet, so nothing is copied.
                if (StringUtils.isEmpty(token)) {
                    return;
                }
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("text", token));
                VToast.makeShort(getString(R.string.string_cpoy));
            }
        });
    }
    
    /**
     * Stores the token for the copy button, then places the name in bold between the start and end
     * explanation strings.
     */
    private void updateText(String name, String token){
        this.token = token;
        tvName.setText(name);
        tvCode.setText(getString(R.string.wechat_lable_bind_code) + ": " + token);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.wechat_exp_content_start));
        builder.append(Html.fromHtml("<b>" + name + "</b>"));
        builder.append(getString(R.string.wechat_exp_content_end));
        tvExp.setText(builder);
    }

    @Override
    protected void onInternetResult(boolean success) {
        if(!success){
            VToast.makeShort(R.string.svr_network_err);
            finish();
            return;
        }
        new VTask<Object, WechatToken>()
        {
            @Override
            protected WechatToken doBackground(Object parameter)
            {
                return wechatDao.queryBindToken();
            }

            @Override
            protected void doPost(WechatToken result)
            {
                // Results arriving after the screen began closing are dropped.
                if(isFinishing()){
                    return;
                }
                // A null token is handled as a network error, and the screen closes.
                if(result == null){
                    VToast.makeShort(R.string.svr_network_err);
                    finish();
                    return;
                }
                updateText(getString(R.string.wechat_exp_ddp_service), result.token);
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
