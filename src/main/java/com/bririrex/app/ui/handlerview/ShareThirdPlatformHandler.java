/*
 * Shares a story as plain text made of an optional account mention, a title, a description and a
 * link. doShare builds that text, then does one of three things: for OsCopy it copies the link,
 * for a platform whose app supports a direct share it hands the text to that app, and otherwise it
 * opens the system share sheet. doShareFrag shows a popup of platforms under an anchor view. The
 * picked item reports its platform to the callback and then calls doShare for the story.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.ui.logonshare.Platform;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;

/**
 * Shares a story's page to another app: the app of the platform when it is installed, the
 * system share sheet otherwise; OsCopy puts the link on the clipboard. A report of a traffic
 * offence shared to the microblog names the traffic police account.
 */
public class ShareThirdPlatformHandler {
    private final Context context;

    public ShareThirdPlatformHandler(Context context, View rootView) {
        this.context = context;
    }

    public static void doShare(Platform platform, String title, String des, String id, String url,
                               TrafficEvent trafficEvt, String trafficPoliceWeibo) {
        // doShare is static, so it works from the application context rather than the handler's
        // own.
        Context context = VApplication.getContext();
        // An empty url falls back to the story page built from id; for id "42" the link ends in
        // /story?id=42.
        String link = TextUtils.isEmpty(url) ? ServerApiPre.SERVER_URL_SHARE + "/story?id=" + id : url;
        StringBuilder text = new StringBuilder();
        // The mention is added only when all three conditions hold: the platform is WeiBo, a
        // traffic event is present, and the account name is not empty.
        if (platform == Platform.WeiBo && trafficEvt != null && !TextUtils.isEmpty(trafficPoliceWeibo)) {
            text.append('@').append(trafficPoliceWeibo).append(' ');
        }
        if (!TextUtils.isEmpty(title)) {
            text.append(title).append('\n');
        }
        if (!TextUtils.isEmpty(des)) {
            text.append(des).append('\n');
        }
        text.append(link);
        ShareUtils shareUtils = ShareUtils.getInstance();
        // OsCopy gets just the link, not the assembled text, and returns before any app lookup.
        if (platform == Platform.OsCopy) {
            shareUtils.shareLink(context, link);
            VToast.makeShort(R.string.toast_copy_success);
            return;
        }
        ShareUtils.AppInfo info = shareUtils.getPlatformAppInfo(platform);
        // Falls back to the share sheet when the platform's app cannot take a direct share.
        if (shareUtils.isSupportSingleShareForNative(info)) {
            shareUtils.doSingleShareForNative(info, "text/plain", null, null, text.toString());
        } else {
            shareUtils.showShare(context, true, text.toString(), null, "text/plain");
        }
    }

    /** Offers the platforms under anchor; the one picked goes to callBack, then the story is shared. */
    public void doShareFrag(Resfrag resfrag, View anchor, VCallBack callBack) {
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xFFFFFFFF);
        // The true argument makes the popup focusable.
        final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        addItem(menu, popup, R.string.onroad_share_facebook, Platform.Facebook, resfrag, callBack);
        addItem(menu, popup, R.string.share_copy_link, Platform.OsCopy, resfrag, callBack);
        popup.showAsDropDown(anchor);
    }

    private void addItem(LinearLayout menu, PopupWindow popup, int textRes, Platform platform, Resfrag resfrag, VCallBack callBack) {
        TextView item = new TextView(context);
        // 12 dp in pixels, truncated by the cast.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setText(textRes);
        item.setOnClickListener(v -> {
            popup.dismiss();
            // The platform is reported before sharing starts; url is null here, so the link always
            // comes from resfrag.id.
            callBack.callBack(platform);
            doShare(platform, null, resfrag.des, String.valueOf(resfrag.id), null, resfrag.trafficEvt, null);
        });
        menu.addView(item);
    }
}
