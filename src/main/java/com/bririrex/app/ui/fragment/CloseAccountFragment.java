/*
 * Shows the signed-in user's nickname and lets the user close the account. A long press on the
 * account row shows a short toast and passes the nickname text to ShareUtils.shareLink. A tap on
 * the close-account row opens a SimpleDialog, and only its confirm button leads to closeAccount.
 * closeAccount builds a VTask whose callbacks show a waiting dialog, delete the log folder and ask
 * userMgr to close the account, then report the outcome. On success it clears the cached user
 * data, and in every case it builds a second task that logs out from the server and finishes the
 * host activity.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

public class CloseAccountFragment extends AbsFragment {

    /**
     * Answers false to the base fragment's hook, so that behaviour stays off for this screen.
     */
    @Override
    protected boolean isAutoRestoreAPDeviceWifi(){
        return false;
    }

    @Override
    public String getTitle() {
        return getString(R.string.user_info_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means layout params on the root of the XML are not resolved against
        // container.
        return inflater.inflate(R.layout.layout_closeaccount_frament, null);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout closeaccountLayout =  (RelativeLayout) view.findViewById(R.id.closeaccount_layout);

        final TextView nickText = (TextView) view.findViewById(R.id.tv_account);
        // getUser() must return a user here, since nickName is read from it directly.
        nickText.setText(AppLib.getInstance().userMgr.getUser().nickName);

        LinearLayout accountRow = (LinearLayout) view.findViewById(R.id.account_layout);
        // Returning true consumes the long press, so no ordinary click fires after it.
        accountRow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                VToast.makeShort(R.string.string_cpoy);
                ShareUtils.getInstance().shareLink(activity, nickText.getText().toString());
                return true;
            }
        });

        closeaccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final SimpleDialog simpleDialog = new SimpleDialog(getContext());
                simpleDialog.setSimpleDes(getString(R.string.title_close_account_tips));
                simpleDialog.setSimpleConfirmTxt(getString(R.string.title_close_useraccount));
                simpleDialog.show();
                // The listener is attached after show(); clicks are handled later on the UI
                // thread, so none can arrive before it is set.
                simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListener() {
                    @Override
                    public void onCancel(SimpleDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClose(SimpleDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(SimpleDialog dialog) {
                        // The confirm dialog is dismissed first so the waiting dialog is not
                        // stacked on top of it.
                        dialog.dismiss();
                        closeAccount();
                    }
                });

            }
        });
    }

    private void closeAccount(){
        // Final so the same instance is reached from both doPre and doPost.
        final WaitingDialog dialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_waiting));
        VTask<Void, Boolean> loginoutTask = new VTask<Void, Boolean>() {
            @Override
            protected void doPre() {
                super.doPre();
                dialog.show(300);
            }

            @Override
            protected Boolean doBackground(Void param) {
                // The log folder under the external private root is deleted before the server
                // call, whatever the call returns.
                FileUtils.DeleteFolder(StorageMgr.getExtPrivateRootDir() + "log/", null);
                boolean result = AppLib.getInstance().userMgr.closeAccount();
                return result;
            }

            @Override
            protected void doPost(Boolean result) {
                // result is the boxed primitive from doBackground, so it is never null here.
                if(result){
                    User user = AppLib.getInstance().userMgr.getUser();
                    VCacheUtil.clearLastUserVCache(user, user);
                    VToast.makeShort(getString(R.string.title_closeaccount_success));
                }else{
                    VToast.makeShort("Failed to close account");
                }

                // Dismissed on both branches.
                dialog.dismiss();
                // Built whatever the close result was; its doBackground logs out from the server
                // and its doPost finishes the host activity.
                new VTask<Void, Boolean>(){

                    @Override
                    protected Boolean doBackground(Void param) {
                        AppLib.getInstance().userMgr.logoutServer();
                        return true;
                    }

                    @Override
                    protected void doPost(Boolean result) {
                        getActivity().finish();
                    }
                };
            }
        };
    }
}
