/*
 * Receives deep-link URIs, checks the app's init state, routes the URI and then always finishes,
 * having no layout of its own. Only host "pistore" with path "/ware" leads anywhere: it opens the
 * ware detail screen with the "id" query value. If the init check throws ApplicationBootException,
 * the app is restarted through RebootService with the URI attached. Any other failure is only
 * logged.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.common.ApplicationBootException;
import com.bririrex.app.ui.pistore.detail.activity.PiStoreWareDetailActivity;
import com.bririrex.app.ui.service.RebootService;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc: 跳转分发  <br/>
 */
public class SchemeFilterActivity extends AppCompatActivity{
    private static final String TAG = "SchemeFilterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = null;
        try {
            uri = getIntent().getData();
            if(uri != null){
                // Runs before dispatch, so a boot failure skips routing and reaches the catch,
                // which restarts the app.
                AbsActionbarActivity.checkInitStatus();
                dispatchUri(uri);
            }
        }catch(Throwable e){
            VLog.e(TAG, "redirect error", e);
            if(e instanceof ApplicationBootException){
                startUpApp(uri);
            }
        }
        finish();
    }

    private void dispatchUri(Uri uri) {
        String host = uri.getHost();
        String path = uri.getPath();
        // For a URI with host "pistore", path "/ware" and query "id=42", wareCode is "42". Without
        // an id query value, the extra is null.
        if(TextUtils.isEmpty(host) || TextUtils.isEmpty(path)){
            return;
        }
        switch (host) {
            case "pistore":
                switch (path) {
                    case "/ware":
                        Intent intent = new Intent(this, PiStoreWareDetailActivity.class);
                        String wareCode = uri.getQueryParameter("id");
                        intent.putExtra("WARE_DETAIL_CODE", wareCode);
                        // Needed because the new activity outlives this one, which finishes right
                        // after.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void startUpApp(Uri uri) {
        Map<String, Object> params = new HashMap<>();
        params.put("extra_start_from_flag", 2);
        // uri stays null if getData itself threw, so the extra is added only when a URI was read.
        if(uri != null) {
            params.put("extra_push_msg", uri);
        }
        RebootService.reboot(this, params);
    }
}
