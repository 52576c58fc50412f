/*
 * Builds an intent for the personal home page with the user as a Parcelable extra. It returns
 * without doing anything when the context is null, as well as when the user is null.
 */
package com.bririrex.app.ui.router.account;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.ui.activity.PersonalHomePageActivity;
import com.bririrex.app.ui.util.UiConst;

public class AccountIntents {

    /**
     * 打开用户个人主页，user为空时不跳转
     */
    public static void toPersonalHomePage(Context context, User user) {
        if (context == null || user == null) {
            return;
        }
        Intent intent = new Intent(context, PersonalHomePageActivity.class);
        // The cast selects the Parcelable overload of putExtra, so the User class must implement
        // Parcelable or this line throws ClassCastException.
        intent.putExtra(UiConst.EXTRA_USER, (Parcelable) user);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
