/*
 * Lets the user edit their nickname and save it to the account. The User comes in through
 * setParameters and must be set before onCreateView fills the editor with the current name. The
 * save menu item validates the input, then writes the new name onto the User and sends the update
 * from a background AsyncTask. onPostExecute rolls the name back on failure; on success it stores
 * the User locally, sends a notify message and closes the screen.
 */
package com.bririrex.app.ui.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.util.ChineseTextWatcher;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;

/**
 * 设置昵称界面
 */
public class UserNickNameFragment extends AbsFragment {
    private EmojiconEditText editText;
    private User user;

    private static final int max_length = 50;
    private static final int character_length = 25;

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.user_title_set_nick_name);
    }

    @Override
    public boolean onBack() {
        // Hides the soft keyboard before the normal back handling, but only when both the input
        // manager and the editor exist.
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        return super.onBack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
        MenuItem item = menu.findItem(R.id.action_save_btn);
        // The save item shows as text only: its icon is removed and a span colours the whole title
        // black, from 0 to the title's length.
        item.setIcon(null);
        SpannableString ss = new SpannableString(item.getTitle());
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss.length(), 0);
        item.setTitle(ss);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The save press is consumed with true even when validation fails, leaving the
            // editor's error on screen.
            case R.id.action_save_btn:
                if (isDataOk()) {
                    doSave();
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private boolean isDataOk() {
        Editable editable = editText.getText();
        // Input is checked in its trimmed form. Blank text gets the cannot-be-blank error, and
        // fewer than two characters gets the nickname tip, so " a " trims to "a" of length 1 and
        // is rejected.
        if (null == editable || StringUtils.isEmpty(editable.toString().trim())) {
            editText.setError(getStrings(R.string.comm_msg_input_cannot_blank));
            return false;
        }
        if (editable != null && editable.toString().trim().length() < 2) {
            editText.setError(getStrings(R.string.user_nick_name_input_tips));
            return false;
        }
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        return true;
    }

    private void doSave() {
        // The old name is kept so onPostExecute can restore it; the name written is the editor's
        // full string, not the trimmed text that was validated.
        String oldNickName = user.nickName;
        user.nickName = editText.getString();
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                return AppLib.getInstance().userMgr.updateUser(user);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Any non-zero result restores the old nickname, whatever the screen state.
                if (0 != result) {
                    user.nickName = oldNickName;
                }
                // If the activity is gone, finishing or not shown, the rest of the result is
                // ignored. In that case the local update does not run.
                if (getActivity() == null || getActivity().isFinishing() || !((AbsActionbarActivity) getActivity()).isActivityShow())
                    return;
                if (0 == result) {
                    AppLib.getInstance().userMgr.userDao.update(user);
                    AppLib.getInstance().userMgr.notifyMessage(655364, user);
                    finish();
                } else {
                    // One specific code gets its own message, and all others get the generic
                    // save failure.
                    if (65542 == result) {
                        VToast.makeShort(R.string.user_name_illegal_not_change);
                    } else {
                        VToast.makeShort(R.string.comm_msg_save_failed);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.account_fragment_nick_name_layout, null);
        editText = (EmojiconEditText) view.findViewById(R.id.nick_name_edit);
        editText.setSingleLine();
        // user must already be set through setParameters, as it is read here.
        editText.setString(user.nickName);
        editText.addTextChangedListener(new ChineseTextWatcher(32, editText));
        return view;
    }

    @Override
    public void setParameters(Object parameters) {
        // The parameters object must be a User; any other type fails the cast.
        this.user = (User) parameters;
    }
}
