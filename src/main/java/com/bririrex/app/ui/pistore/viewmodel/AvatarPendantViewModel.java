/*
 * Keeps the signed-in user's avatar pendant in step with store actions. After a ware is activated,
 * its code is written onto the cached user; after the server confirms removal, the local active
 * status and the user's pendant are both cleared. Each path then refreshes the list inherited from
 * PiStoreListViewModel, and user updates run on a background thread through AsyncUtils.
 */
package com.bririrex.app.ui.pistore.viewmodel;

import androidx.annotation.NonNull;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.net.callback.JsonCallback;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.VToast;

import org.json.JSONObject;

public class AvatarPendantViewModel extends PiStoreListViewModel {

    private static final String TAG = "";

    /**
     * Returns without doing anything when no user is cached. Otherwise it sets avatarPendant on
     * the cached User and then calls queryAndUpdateSelfUser. Exceptions are only printed, and the
     * field is assigned before the call, so a failure still leaves the local value changed.
     */
    private void updateUser(String pendantId) {
        AccountService userMgr = AppLib.getInstance().userMgr;
        User user = userMgr.getUser();
        if (user == null) {
            VLog.e(TAG, "user == null");
            return;
        }

        AsyncUtils.runOnBg(() -> {
            try {
                user.avatarPendant = pendantId;
                userMgr.queryAndUpdateSelfUser(userMgr.getUser());
                // notify listeners that the user's avatar pendant changed
                userMgr.notifyMessage(655365, userMgr.getUser());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void afterActiveWare(String uuid, WareDetailInfoBean ware) {
        super.afterActiveWare(uuid, ware);
        // The base-class handling runs first. Then the activated ware's code becomes the user's
        // pendant, and the list is reloaded.
        updateUser(ware.getCode());
        refreshList();
    }

    @Override
    @NonNull
    String getCode() {
        // The same key appears in removeAvatarPendant's status update and in
        // PiStoreChildViewModel's avatarPendant query.
        return "avatarPendant";
    }

    public void removeAvatarPendant(String devUUid){
        httpHelper.deleteCellular(TAG, ServerApiV1.REMOVE_AVATAR_PENDANT, true, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject obj) {
                VToast.makeShort("启用成功");
                // Clears the active ware of this type for the device by storing an empty code with
                // 0. This happens only inside onSuccess, so a failed request leaves local status
                // as it was.
                statusDao.updateActiveStatus(devUUid,"avatarPendant","",0);
                updateUser("");
                refreshList();
            }
        });
    }
}
