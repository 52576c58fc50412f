/*
 * Static routes that start the album, about and web screens from a caller's context. The album
 * route waits for the store manager's permission step, while the about and web routes start their
 * screen at once.
 */
package com.bririrex.app.ui.router;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.ui.activity.LocalAlbumActivity;
import com.bririrex.app.ui.activity.SlideAboutActivity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.util.TextUtils;

public class CommonIntents {

    public static void toAlbum(FragmentActivity context) {
        Intent intent = new Intent(context, LocalAlbumActivity.class);
        // The start is deferred into the callback given to requestPermissionAndCreateDir, so the
        // album opens only if that callback is invoked.
        AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(context, () -> {
            context.startActivity(intent);
        });
    }

    public static void toAppAbout(Context context) {
        Intent intent = new Intent(context, SlideAboutActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an instance already in the task and drop the
        // activities above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void toWeb(Context context, String weburl) {
        toWeb(context, weburl, null);
    }

    public static void toWeb(Context context, String weburl, @Nullable String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(CommonExtras.KEY_WEB_URL, weburl);
        // An empty title leaves the extra out entirely, unlike RouterHelper.routeToWebActivity,
        // which always puts a title.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(CommonExtras.KEY_TITLE, title);
        }
        context.startActivity(intent);
    }
}
