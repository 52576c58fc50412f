/*
 * Static helpers shared by the rank list rows: opening a user's home page after reloading that
 * user in the background, drawing a rank badge or plain number, and showing an avatar with a
 * fallback image. The page jump uses one static flag to drop further taps while a lookup is
 * running, and that flag is cleared in onPostExecute on the UI thread.
 */
package com.bririrex.app.ui.widget.adapter.trackRank;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.router.account.AccountIntents;
import com.bririrex.app.ui.widget.CircleNetworkImageView;

public class TrackRankUtil {
    /**
     * Shared by every caller across all rows, so only one user lookup runs at a time. It is set
     * before the task starts and cleared only when onPostExecute runs.
     */
    private static boolean isLoadingUserData = false;

    public static void jumpToUserPage(final Context context, final User user) {
        if (user == null) {
            return;
        }

        if (isLoadingUserData) {
            return;
        }
        isLoadingUserData = true;

        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, User>() {
            @Override
            protected User doInBackground(Object... params) {
                // Reloads the user by id so the home page gets the stored record rather than the
                // partial user carried by the rank row.
                return AppLib.getInstance().userMgr.queryUserById(user.id);
            }

            @Override
            protected void onPostExecute(User result) {
                isLoadingUserData = false;
                AccountIntents.toPersonalHomePage(context, result);
            }
        });
    }


    /**
     * Ranks 1 to 3 get a medal drawable and no text. Any other value, including 0 or a negative
     * number, clears the background and shows the number, so rank 7 shows "7". The text is cleared
     * first so that a recycled view which last showed a number does not keep it under a medal.
     */
    public static void setRankTextView(Context context, TextView tvRank, int rank) {
        tvRank.setText(null);
        switch (rank) {
            case 1:
                tvRank.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rank_first));
                break;
            case 2:
                tvRank.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rank_second));
                break;
            case 3:
                tvRank.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rank_third));
                break;
            default:
                tvRank.setBackgroundDrawable(null);
                tvRank.setText(String.valueOf(rank));
                break;
        }
    }

    /**
     * A null or empty coverPath falls back to the unknown-user image. The user itself must not be
     * null.
     */
    public static void showUserAvatar(CircleNetworkImageView userAvatar, User user) {
        if(TextUtils.isEmpty(user.coverPath)){
            userAvatar.setImageResource(R.drawable.user_img_unknown_user);
        }else{
            userAvatar.setImageUrl(user.coverPath);
        }

    }
}
