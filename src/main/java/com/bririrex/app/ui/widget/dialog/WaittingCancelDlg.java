/*
 * Shows a waiting dialog with a message, a progress bar and a cancel button, registered under the
 * id "waiting_cancel_dlg". It also observes three device message ids, and any of them cancels it.
 * In HiCar mode it uses another layout and sizes itself from the screen's aspect ratio. All view
 * changes are sent through uiHandler, so show, dismiss, text and button updates can be called from
 * any thread. Cancelling runs once: it disables the buttons, then calls onCancel and dismiss in
 * that order on the handler.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.ui.activity.SearchDeviceActivity;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.VToast;

public class WaittingCancelDlg extends VDialog implements IMsgObserver{

    private TextView mBtnSimpleCancel;
    private View viewDialog;
   private int width;
   private int height;
   private View cancel;
   private ProgressBar progressBar;
    /**
     * Set once by setManualCancel and never reset, so a later cancel request does nothing.
     */
    private boolean isCancel;
    private TextView text;
    /**
     * Null unless the three-argument constructor is used; it is only passed on when message 143412
     * arrives.
     */
    private Device device;

    public WaittingCancelDlg(Context context, String msg) {
        super(context, "waiting_cancel_dlg");
      // The layout is chosen once at construction, so later changes to HicarServiceMgr.isHiCarMode
      // do not affect this dialog.
      viewDialog = View.inflate(context, HicarServiceMgr.isHiCarMode ? R.layout.hicar_widget_dialog_waiting_dlg : R.layout.widget_dialog_waiting_cancel,null);
        // Default size; initScreen may replace it, and it must be set before setContentView reads
        // it below.
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
      cancel = viewDialog.findViewById(R.id.cancel_btn);
      text = (TextView) viewDialog.findViewById(R.id.waitting_text);
      progressBar = (ProgressBar) viewDialog.findViewById(R.id.wait_progress);

        text.setText(msg);

        if (HicarServiceMgr.isHiCarMode){
            // The simple cancel button exists only in the HiCar layout, so this field stays null
            // otherwise and the handler checks for that.
            mBtnSimpleCancel = (TextView) viewDialog.findViewById(R.id.btn_simple_dialog_cancel);
            mBtnSimpleCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setManualCancel();
                }
            });

            // Must follow the mBtnSimpleCancel lookup, because the adapt methods resize that
            // button.
            initScreen();
        }

        setContentView(viewDialog, new ViewGroup.LayoutParams(width, height));
        initListen();
    }

    /**
     * Sizes the dialog for a 16:9 screen. Every value goes through getScaleheigth, and it changes
     * width, height, text size, margins, a square progress bar and the cancel button's height and
     * margins. It only changes layout params, so it must run before setContentView.
     */
    private void adapt16_9(){
        width = AdaptiveMgr.getInstance().getScaleheigth(1080);
        height = AdaptiveMgr.getInstance().getScaleheigth(810);
        int size = AdaptiveMgr.getInstance().getScaleheigth(70);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        params.topMargin = AdaptiveMgr.getInstance().getScaleheigth(80);
        params.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(80);
      RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        progressParams.width = AdaptiveMgr.getInstance().getScaleheigth(286);
        progressParams.height = AdaptiveMgr.getInstance().getScaleheigth(286);
        size =AdaptiveMgr.getInstance().getScaleheigth(68);
        mBtnSimpleCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        params = AdaptiveMgr.setOldRelativeParamsSite(mBtnSimpleCancel,AdaptiveMgr.MATCH_PARENT,142);
        params.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        params.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(72);
        params.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(72);

    }

    /**
     * Same steps as adapt16_9 with smaller values for a 24:9 screen: the dialog is 580 units high
     * instead of 810, and the progress bar is 166 units square.
     */
    private void adapt24_9(){
        width = AdaptiveMgr.getInstance().getScaleheigth(1080);
        height = AdaptiveMgr.getInstance().getScaleheigth(580);
        int size = AdaptiveMgr.getInstance().getScaleheigth(50);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        params.topMargin = AdaptiveMgr.getInstance().getScaleheigth(63);
        params.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(56);
        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        progressParams.width = AdaptiveMgr.getInstance().getScaleheigth(166);
        progressParams.height = AdaptiveMgr.getInstance().getScaleheigth(166);
        size =AdaptiveMgr.getInstance().getScaleheigth(48);
        mBtnSimpleCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        params = AdaptiveMgr.setOldRelativeParamsSite(mBtnSimpleCancel,AdaptiveMgr.MATCH_PARENT,108);
        params.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(46);
        params.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(72);
        params.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(72);

    }
    /**
     * 3_4的屏幕
     */
    private void adapt3_4(){
        // Gives the same dialog size, text size and progress bar size as adapt4_3; only the button
        // height and side margins differ.
        width = AdaptiveMgr.getInstance().getScaleheigth(692);
        height = AdaptiveMgr.getInstance().getScaleheigth(445);
        int size = AdaptiveMgr.getInstance().getScaleheigth(40);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        params.topMargin = AdaptiveMgr.getInstance().getScaleheigth(42);
        params.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(40);
        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        progressParams.width = AdaptiveMgr.getInstance().getScaleheigth(156);
        progressParams.height = AdaptiveMgr.getInstance().getScaleheigth(156);
        size =AdaptiveMgr.getInstance().getScaleheigth(42);
        mBtnSimpleCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        // Button height of 83 units, against 90 in adapt4_3, and side margins of 56 units instead
        // of 46.
        params = AdaptiveMgr.setOldRelativeParamsSite(mBtnSimpleCancel,AdaptiveMgr.MATCH_PARENT,83);
        params.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(36);
        params.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(56);
        params.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(56);
    }
    /**
     * 4：3的屏幕
     */
    private void adapt4_3(){
        width = AdaptiveMgr.getInstance().getScaleheigth(692);
        height = AdaptiveMgr.getInstance().getScaleheigth(445);
        int size = AdaptiveMgr.getInstance().getScaleheigth(40);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        params.topMargin = AdaptiveMgr.getInstance().getScaleheigth(42);
        params.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(40);
        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        progressParams.width = AdaptiveMgr.getInstance().getScaleheigth(156);
        progressParams.height = AdaptiveMgr.getInstance().getScaleheigth(156);
        size =AdaptiveMgr.getInstance().getScaleheigth(42);
        mBtnSimpleCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        params = AdaptiveMgr.setOldRelativeParamsSite(mBtnSimpleCancel,AdaptiveMgr.MATCH_PARENT,90);
        params.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(40);
        params.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(46);
        params.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(46);
    }

    /**
     * Both cancel buttons lead to setManualCancel, so a second tap after the first cancel is
     * ignored by its guard.
     */
    private void initListen() {
      cancel.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          setManualCancel();
        }
      });
    }

    /**
     * Chooses a base size from the screen's orientation, then lets a matching aspect-ratio method
     * replace it. Only the first match in the order 3:4, 4:3, 16:9, 24:9 is applied. With no
     * match, the base size stays.
     */
    private void initScreen(){
        if(AdaptiveMgr.getInstance().screen_w>AdaptiveMgr.getInstance().screen_h){
            //横向
            width = AdaptiveMgr.getInstance().screen_w/2;
            height = width/3;
        }else {
            // Portrait or square, for example screen_w 1080: the width is 756 (truncated) and the
            // height 378.
            width = (int) (AdaptiveMgr.getInstance().screen_w * 0.7);
            height = width / 2;
        }

        if(AdaptiveMgr.getInstance().isScreen3_4()){
            adapt3_4();
        }else if(AdaptiveMgr.getInstance().isScreen4_3()){
            adapt4_3();
        }else if(AdaptiveMgr.getInstance().isScreen16_9()){
            adapt16_9();
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
            adapt24_9();
        }

    }

    @Override
    protected void registerDeviceObservers() {
        super.registerDeviceObservers();
        // These three ids are the ones msgArrival handles; each one leads to setManualCancel.
        AppLib.getInstance().devMgr.register(143413, this);
        AppLib.getInstance().devMgr.register(143412, this);
        AppLib.getInstance().devMgr.register(132354, this);
    }

    public void dismiss() {
        // Unregisters on every call, even when the dismiss itself is queued to the handler, so no
        // device message cancels a dialog that is closing.
        AppLib.getInstance().devMgr.unRegister(this);
        // 支持在非主线程直接调用dismiss方法，此处增加判断
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
        } else {
            // DISMISS_DLG calls VDialog's dismiss on the handler thread.
            Message msg = uiHandler.obtainMessage(DISMISS_DLG);
            uiHandler.sendMessage(msg);
        }
    }

    public boolean isCancel() {
        return this.isCancel;
    }

    /**
     * Runs setManualCancel for every handled id, so the dialog closes whichever message comes. Id
     * 132354 also shows the second string of the update_failed_for_conn array as a toast. Id
     * 143412 also passes device, which may be null, to DeviceConnectUtils, and asks a
     * SearchDeviceActivity context to save its Wi-Fi connection state. It always returns false.
     */
    public boolean msgArrival(int msgId, Object data) {
        switch (msgId) {
            default:
                break;
            case 132354:
                setManualCancel();
                VToast.makeLong(this.context.getResources().getStringArray(R.array.update_failed_for_conn)[1]);
                break;
            case 143412:
                setManualCancel();
                DeviceConnectUtils.isNotAlreadyConnectedAndNearBy(device);
                if(this.context instanceof SearchDeviceActivity){
                    ((SearchDeviceActivity)this.context).saveWifiSystemConnected();
                }
                break;
            case 143413:
                setManualCancel();
                break;
        }
        return false;
    }

    /**
     * Empty hook called on the handler just before dismiss during a cancel, so a subclass can
     * override it.
     */
    public void onCancel() {
    }

    public void setCancelButtonEnable(boolean enable) {
        // Always goes through the handler, even on the main thread, so it runs in order with the
        // other queued view updates.
        Message msg = this.uiHandler.obtainMessage(UPATE_BUTTON, Boolean.valueOf(enable));
        this.uiHandler.sendMessage(msg);
    }

    /**
     * Attaches the same view again with a new size; before the view is inflated it does nothing.
     */
    public void setLayoutParams(int w, int h) {
        if (viewDialog != null) {
            setContentView(viewDialog, new ViewGroup.LayoutParams(w, h));
        }
    }

    public void setManualCancel() {
        if (isCancel)
            return;
        isCancel = true;
        // The button message is queued before the Runnable below, so the buttons are disabled
        // before onCancel and dismiss run.
        setCancelButtonEnable(false);
        uiHandler.post(new Runnable() {
            public void run() {
                onCancel();
                dismiss();
            }
        });
    }

    public void show() {
        // 支持在非主线程直接调用show方法，此处增加判断
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Calls VDialog.dismissDialog with the shared id before showing; the off-thread path
            // does the same through SHOW_DLG.
            VDialog.dismissDialog("waiting_cancel_dlg");
            super.show();
        } else {
            Message msg = uiHandler.obtainMessage(SHOW_DLG);
            uiHandler.sendMessage(msg);
        }
    }

    public void updateContentText(String msgText) {
        // Queued so the TextView is changed only on the handler's thread, whichever thread calls
        // this.
        Message msg = this.uiHandler.obtainMessage(UPATE_TEXT, msgText);
        this.uiHandler.sendMessage(msg);
    }

    /**
     * Created with no Looper, so it is tied to the looper of the thread that builds the dialog;
     * the off-thread show and dismiss paths assume that is the main thread.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPATE_TEXT:
                    text.setText((String)msg.obj);
                    break;
                case UPATE_BUTTON:
                    // The original button is hidden when the flag is false, while the HiCar button
                    // is only shown as selected and made unclickable when the flag is false.
                    cancel.setClickable(((Boolean)msg.obj).booleanValue());
                    cancel.setVisibility(((Boolean)msg.obj).booleanValue() ? View.VISIBLE : View.INVISIBLE);
                    if (mBtnSimpleCancel!=null){
                        mBtnSimpleCancel.setSelected(!(Boolean)msg.obj);
                        mBtnSimpleCancel.setClickable((Boolean)msg.obj);
                    }
                    break;
                case DISMISS_DLG:
                    // Calls VDialog's own dismiss directly, because this class's dismiss would
                    // check the thread and unregister again.
                    WaittingCancelDlg.super.dismiss();
                    break;
                case SHOW_DLG:
                    VDialog.dismissDialog("waiting_cancel_dlg");
                    WaittingCancelDlg.super.show();
                    break;
                case SHOW_TIME_DLG:
                    VDialog.dismissDialog("waiting_cancel_dlg");
                    int timeout = msg.arg1;
                    // arg1 carries the timeout set by show(int) when it was called off the main
                    // thread.
                    WaittingCancelDlg.super.show(timeout);
                    break;
            }
        }
    };
    /**
     * Message ids for uiHandler, sent by dismiss, show and show(int).
     */
    private static final int DISMISS_DLG = 2;
    private static final int SHOW_TIME_DLG = 4;
    private static final int SHOW_DLG = 3;
    private static final int UPATE_BUTTON = 1;
    private static final int UPATE_TEXT = 0;

    @Override
    public void show(int timeout) {
        // 支持在非主线程直接调用show方法，此处增加判断
        if (Looper.myLooper() == Looper.getMainLooper()) {
            VDialog.dismissDialog("waiting_cancel_dlg");
            super.show(timeout);
        } else {
            // The timeout goes in arg1, which the handler reads.
            Message msg = uiHandler.obtainMessage(SHOW_TIME_DLG);
            msg.arg1 = timeout;
            uiHandler.sendMessage(msg);
        }
    }


    public WaittingCancelDlg(Context context, String msg, Device device) {
        // The device is stored after the main constructor, which already registers the listeners
        // and builds the view.
        this(context,msg);
        this.device = device;
    }
}
