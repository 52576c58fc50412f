/*
 * Static factories that build the app's dialogs and preconfigure them, mostly sizing them from the
 * screen's display metrics. Most widths are 80% of the shorter screen side, so a dialog keeps the
 * same size in either orientation; the car-version config switches some to 60% of the screen
 * width. Several builders delegate to the two general SimpleDialog factories at the end, which set
 * the title, text and buttons and turn on back-key cancel. Only the device-list builder shows its
 * dialog itself; the others return it unshown, and some wire clicks that start system activities.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.model.DevnetStatus;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.pistore.adapter.BottomDeviceAdapter;
import com.bririrex.app.ui.util.VViewInflate;

import java.text.MessageFormat;
import java.util.List;

/**
 * dialog产生工具
 *
 */
public class DialogUitls {

	public static FlowRemindDialog createRemoteFlowRemindDialog(Context context, String title, String remindText) {
		// 80% of the shorter side: on a 1080x2340 screen w is 864 in both orientations; -2 is
		// WRAP_CONTENT, so the height follows the content.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8);
		FlowRemindDialog dlg = new FlowRemindDialog(context, title, w, -2,true);
		dlg.setRemindText(remindText);
		dlg.getCancelBtn().setTextColor(ContextCompat.getColor(context, R.color.black_full));
		dlg.getConfirmBtn().setTextColor(ContextCompat.getColor(context, R.color.black_full));
		dlg.getContent().setGravity(Gravity.CENTER);
		return dlg;
	}
	
	public static InfoSimpleDlg createConfirmDlg(Context context, String content) {
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    int w = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8);
	    // For the car version, 60% of the current width replaces the shorter-side rule; for
	    // example, a 1920-pixel-wide screen gives 1152.
	    if (GlobalConfig.isCarVersion()) {
            w = (int) (dm.widthPixels * 0.6);
        }
		InfoSimpleDlg dlg = new InfoSimpleDlg(context, content, w, -2);
		return dlg;
	}
	public static InfoSimpleDlg createConfirmDlg2(Context context, String content) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Height here is fixed at a quarter of the longer side rather than wrapping. In landscape
		// the axes are swapped so the size matches portrait: 2340x1080 gives w = 864 and h = 585.
		int w = (int) (dm.widthPixels * 0.8);
		int h = (int) (dm.heightPixels * 0.25);
		if (dm.widthPixels > dm.heightPixels) {
			w = (int) (dm.heightPixels * 0.8);
			h = (int) (dm.widthPixels * 0.25);
		}
		InfoSimpleDlg dlg = new InfoSimpleDlg(context, content, w, h);
		return dlg;
	}
	public static PhoneEditDialog createPhoneEditDialog(Context context, String str) {
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    int w = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8);
	    PhoneEditDialog dlg = new PhoneEditDialog(context, str,null, w, -2);
	    return dlg;
	}
	
	/**
	 * 创建评论长度受限的弹出框
	 */
	public static InfoEditDlg createInfoEditDlgWithLimit(Context context, String hint) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Same 80% shorter-side width with content-wrapping height as the other edit-dialog
		// builders.
		int w = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8);
		InfoEditDlg dlg = new InfoEditDlg(context, hint, w, -2,true);
		return dlg;
	}
	/**
	 * 创建评论基本的弹出框
	 */
	public static InfoEditDlg createInfoEditDlg(Context context, String hint) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8);
		InfoEditDlg dlg = new InfoEditDlg(context, hint, w, -2);
		return dlg;
	}

	/**
	 * 创建评论自动弹出键盘的弹窗框
	 */
	public static InfoEditDlg createInfoEditDlgAutoPopInputMethod(Context context, String hint) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8);
		InfoEditDlg dlg = new InfoEditDlg(context, hint, w, -2,true,true);
		return dlg;
	}

	public static ReasonEditDlg createReasonEditDlg(Context context, List<String> list) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8);
		// An empty string is passed where the other edit builders pass a hint, and the list goes
		// straight to the dialog.
		ReasonEditDlg dlg = new ReasonEditDlg(context, "", w, -2, list);
		return dlg;
	}

	/**
	 * 创建提示确认框
	 */
	public static InfoHintConfirmDlg createInfoHintDlg(Context context, String content) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.8);
		if (GlobalConfig.isCarVersion()) {
            w = (int) (dm.widthPixels * 0.6);
        }
		InfoHintConfirmDlg dlg = new InfoHintConfirmDlg(context, content, w, -2);
		return dlg;
	}

	/**
     * 创建通用的提示框
     */
    public static SimpleDialog createSimpleConfirmDialog(final Context context, String title, String message, String confirmStr) {
        // Width is 85% of the current width, so it changes with orientation, and the height comes
        // from a fixed dimension resource. The six-argument overload applies this size only when
        // the message is non-empty.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        int height = (int) (context.getResources().getDimension(R.dimen.devnet_auth_dlg_height));
        return createSimpleConfirmDialog(context, title, message, confirmStr, width, height);
    }

    public static SimpleDialog createRepairIllegalDialog(final Context context, String model) {
        String message = MessageFormat.format(context.getString(R.string.dialog_location_no_match_content), model);
        String confirm = context.getString(R.string.comm_btn_confirm1);
        String title = context.getString(R.string.repair_location_no_match_title);
        // An empty message makes createContentWrapDialog skip the description, which is replaced
        // below with styled text.
        SimpleDialog dialog = createContentWrapDialog(context, title, "", confirm, null, false, false);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(message).append("400-555-0100");
        //设置下划线
        ssb.setSpan(new UnderlineSpan(), message.length(), message.length() + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.getSimpleDes().setText(ssb);
        dialog.getSimpleDes().setTextSize(13);
        dialog.getSimpleDes().getPaint().setFakeBoldText(false);
        dialog.getSimpleConfirmButton().setTextColor(ContextCompat.getColorStateList(context, R.color.textcolor_sel_simple_dialog_btn_read));
        // The plain adapter leaves the buttons with no added action, since the only extra behavior
        // is on the description.
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter());
        // Tapping anywhere in the description opens the dialer with the number. NEW_TASK is set
        // because the context may not be an Activity.
        dialog.getSimpleDes().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-555-0100"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return dialog;
    }

    /**
     * 创建修复检测地址弹窗(无信息)
     */
    public static SimpleDialog createRepairOpenLocationDialog(final Context context, String verion) {
        return createRepairOpenLocationDialog(context, verion, null);
    }

    /**
     * 创建修复检测地址弹窗
     */
    public static SimpleDialog createRepairOpenLocationDialog(final Context context, String verion, final VCallBack callBack) {
        final String content;
        // With an empty version string the generic text is used; otherwise the version is inserted
        // into the template through MessageFormat.
        if (StringUtils.isEmpty(verion)) {
            content = context.getString(R.string.dialog_location_failed_comm_content);
        } else {
            content = MessageFormat.format(context.getString(R.string.dialog_location_failed_content), verion);
        }
        // The wrap-confirm builder gives this dialog no title, no cancel button and a visible
        // close button, so the big title is set afterwards.
        SimpleDialog dialog = createWrapConfirmDialog(context, content, context.getString(R.string.dialog_open_location_service_confirm_txt));
        dialog.setSimpleTitleBig(context.getString(R.string.repair_location_no_match_title));
        dialog.getSimpleDes().setTextSize(13);
        dialog.getSimpleDes().getPaint().setFakeBoldText(false);
        dialog.getSimpleConfirmButton().setTextColor(ContextCompat.getColorStateList(context, R.color.textcolor_sel_simple_dialog_btn_read));
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                // 跳转到GPS设置界面
                Intent intent = new Intent();
                // The location-source settings screen is tried first and the general settings
                // screen is the fallback. Each is checked with resolveActivity so startActivity is
                // never called for an intent nothing can handle. If neither resolves, nothing
                // opens.
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isResolveActivity(intent)) {
                    context.startActivity(intent);
                } else {
                    intent.setAction(Settings.ACTION_SETTINGS);
                    if (isResolveActivity(intent)) {
                        context.startActivity(intent);
                    }
                }
                // The callback fires after the confirm button even when no settings screen could
                // be opened, and it always receives null.
                if (callBack != null) {
                    callBack.callBack(null);
                }
            }

            private boolean isResolveActivity(Intent intent) {
                PackageManager pm = context.getPackageManager();
                return pm.resolveActivity(intent, 0) != null;
            }
        });
        return dialog;
    }
    public static DailyLoginDlg createDailLoginDlg(Context context) {
        return new DailyLoginDlg(context);
    }

    public static FileOperateProgressDialog createUploadDialog(Context context, String msg) {
        // The close button is hidden and the maximum is 100, so callers report progress as a
        // percentage; the caller must show the dialog.
        FileOperateProgressDialog progressDlg = new FileOperateProgressDialog(context);
        progressDlg.setCloseVisible(false);
        progressDlg.setMax(100);
        progressDlg.setProgressDes(msg);
        return progressDlg;
    }

	/**
	 * 创建激活/授权绑定提示框
     */
    public static SimpleDialog createDevnetDialog(final Context context, DevnetStatus dataSize, final SimBaseinfo baseinfo) {
        String message;
        String title;
        String confirmStr;

        // The defaults are the activation texts, so they also apply when none of the three
        // conditions below holds. Activation is checked before either binding state, so it wins
        // when several are true.
        title = context.getString(R.string.devnet_title_activate_hint);
        message = context.getString(R.string.devnet_con_activate_hint);
        confirmStr = context.getString(R.string.sim_one_key_enable_tip);

        if (baseinfo.isNeedActivate()) {
            title = context.getString(R.string.devnet_title_activate_hint);
            message = context.getString(R.string.devnet_con_activate_hint);
            confirmStr = context.getString(R.string.sim_one_key_enable_tip);
        } else if (dataSize.isBindedNone()) {
            title = context.getString(R.string.devnet_title_authbind_hint);
            message = context.getString(R.string.devnet_con_authbind_hint);
            confirmStr = context.getString(R.string.dialog_confirm_authorization);
        } else if (dataSize.isBindedOther()) {
            title = context.getString(R.string.devnet_title_authbind_hint);
            message = context.getString(R.string.devnet_con_authbind_hint_1);
            confirmStr = context.getString(R.string.dialog_confirm_author_new);
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is 85% of the current width; -2 lets the height wrap the content.
        int width = (int) (dm.widthPixels * 0.85);

        SimpleDialog dialog = createSimpleConfirmDialog(context, title, message, confirmStr, width, -2);
        return dialog;
    }


    /**
     * 创建提示框, 没有取消按钮
     * @param context 上下文对象
     * @param messageStr 提示信息
     * @param confirmStr 确认按钮的Txt
     */
    public static SimpleDialog createWrapConfirmDialog(final Context context, String messageStr, String confirmStr) {
        // The dialog has no title and no cancel text, the cancel button is hidden and the close
        // button is shown.
        return createContentWrapDialog(context, null, messageStr, confirmStr, null, false, true);
    }

    public static SimpleDialog createExceptionDialog(Context context, Device device) {
        String title = context.getString(R.string.dialog_device_exception_title);
        // Devices that support eMMC get the built-in-storage message and all others the external
        // one.
        String message = context.getString(device.isSupportEmmc() ? R.string.dialog_device_in_exception_content : R.string.dialog_device_out_exception_content);
        String confirmStr = context.getString(R.string.dialog_device_exception_confirm);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 1 is Configuration.ORIENTATION_PORTRAIT, so the base is the screen width in portrait and
        // the height in landscape.
        int width = 1 == context.getResources().getConfiguration().orientation ? dm.widthPixels : dm.heightPixels;
        // The compound assignment truncates back to int: 1080 becomes 864.
        width *= 0.8;
        return createSimpleConfirmDialog(context, title, message, confirmStr, width, -2);
    }

    /**
     * 设备选择 BottomDialog
     */
    public static void showDeviceListBottomDialog(Activity activity, List<Device> devices, ResultAction<Device> onListenerAction) {
        View dialogView = VViewInflate.inflate(R.layout.dialog_bottom_device_select, null);
        final BottomDialog bottomDialog = new BottomDialog(activity, dialogView, true);

        // Cancel only dismisses the dialog and never calls onListenerAction.
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener((v) -> {
            bottomDialog.dismiss();
        });

        RecyclerView recyclerView = dialogView.findViewById(R.id.rv_dialog_bottom_device);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // A null device from the adapter is ignored and the dialog stays open; otherwise the
        // action runs first and the dialog is dismissed afterwards.
        recyclerView.setAdapter(new BottomDeviceAdapter(activity, devices, (device) -> {
            if (device == null) {
                return;
            }
            onListenerAction.invoke(device);
            bottomDialog.dismiss();
        }));

        bottomDialog.setOutsideTouchDismiss(true);
        bottomDialog.setFocusable(true);
        bottomDialog.show();
    }

    /**
     * 创建通用的提示框
     *
     * @param context
     * @param title   标题
     * @param message 提示信息
     * @param confirm 确认按钮的Txt
     * @param width   弹窗宽度
     * @param height  弹窗高度
     */
    public static SimpleDialog createSimpleConfirmDialog(final Context context, String title, String message, String confirm, int width, int height) {
        SimpleDialog res = new SimpleDialog(context);
        // With an empty message the dialog keeps its default size and ignores width and height.
        if (!StringUtils.isEmpty(message)) {
            res.setViewLayoutParams(width, height);
        }
        res.setSimpleCloseVisible(true);
        // Only the close button and the confirm button are offered; the description scrolls so
        // long messages stay inside the given height.
        res.setSimpleCancelVisible(false);
        res.setDesScrollable(true);
        res.getSimpleDes().setTextSize(13);
        res.getSimpleConfirmButton().setTextColor(context.getResources().getColorStateList(R.color.textcolor_sel_simple_dialog_btn_read));
        res.getSimpleConfirmButton().getPaint().setFakeBoldText(true);
        res.setSimpleTitleBig(title);
        res.setSimpleDes(message);
        res.setSimpleConfirmTxt(confirm);
        // A back-key press is handled as a cancel.
        res.isBackCancel = true;
        return res;
    }

    /**
     * 创建内容自适应的标准对话框
     *
     * @param context       上下文对象
     * @param title         标题, 传null或"",则不设置
     * @param msg           内容
     * @param confirmStr    "确认"按钮的Txt，传null或"",则不设置
     * @param cancelStr     "取消"按钮的Txt，传null或""，则不设置
     * @param cancelVisible 是否显示"取消按钮"
     * @param closeVisible  右上角是否显示"关闭"按钮
     */
    public static SimpleDialog createContentWrapDialog(Context context, String title, String msg,
                                                       String confirmStr, String cancelStr,
                                                       boolean cancelVisible, boolean closeVisible) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = 0;
        // w is 80% of the shorter side, matching the other portrait-sized builders.
        if (dm.widthPixels > dm.heightPixels) {
            w = (int) (dm.heightPixels * 0.8);
        } else {
            w = (int) (dm.widthPixels * 0.8);
        }

        SimpleDialog dialog = new SimpleDialog(context);
        dialog.setViewLayoutParams(w, -2);//宽固定，高随内容变化

        //标题
        if (!StringUtils.isEmpty(title)) {
            dialog.setSimpleTitleBig(title);
        }

        //描述内容
        if (!StringUtils.isEmpty(msg)) {
            dialog.setSimpleDes(msg);
        }
        //确认按钮
        if (!StringUtils.isEmpty(confirmStr)) {
            dialog.setSimpleConfirmTxt(confirmStr);
        }
        //取消按钮
        if (!StringUtils.isEmpty(cancelStr)) {
            dialog.setSimpleCancelTxt(cancelStr);
        }
        //取消按钮是否显示
        dialog.setSimpleCancelVisible(cancelVisible);
        //"关闭"按钮是否则显示
        dialog.setSimpleCloseVisible(closeVisible);
        //按硬件返回键，是否响应取消事件
        dialog.isBackCancel = true;

        return dialog;
    }
}
