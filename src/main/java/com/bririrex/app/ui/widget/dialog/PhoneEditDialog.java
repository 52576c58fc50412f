/*
 * A text-entry dialog with a title, an editable field capped at WORD_DESC characters, cancel and
 * confirm buttons, and an agreement toggle that enables confirm only while it is checked. show,
 * show(int) and dismiss work from any thread. Off the main thread they become messages to
 * uiHandler, whose handleMessage repeats the same steps. Showing first calls VDialog.dismissDialog
 * with the same name this dialog passes to its superclass. It then focuses the field with the
 * cursor at the end and toggles the keyboard after 200 ms. Callers attach the confirm action and
 * read the trimmed text back.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机输入框
 */
public class PhoneEditDialog extends VDialog {
    /** 描述字数 */
    public static final int WORD_DESC                   = 15;
    
    private TextView cancel ;
    private TextView confirm ;
    private LinearLayout layoutAgreeNote ;

    private EditText text ;
    private TextView textNum;
    private TextView hint;
    private TextView titleTv ;
    private ImageView  btnDutyConfirm;

    private int dlgWidth;
    private int dlgHeight;
    private boolean isCheck = false;

    private String wordHintFormat;
    private boolean isCancel;
    private Context mContext;
    private DisplayMetrics dm;

    /**
     * Message codes for uiHandler; each one matches a case in handleMessage.
     */
    private static final int UPATE_TEXT = 0;
    private static final int UPATE_BUTTON = 1;
    private static final int DISMISS_DLG = 2;
    private static final int SHOW_DLG = 3;
    private static final int SHOW_TIME_DLG = 4;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so
     * messages only run on the main thread if the dialog is built there. Any exception while
     * handling a message, for example on a window that is already gone, is swallowed.
     */
    private Handler uiHandler = new Handler(){
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case UPATE_TEXT:
                    text.setText((String)msg.obj);
                    setSelect();
                    break;
                case UPATE_BUTTON:
                    cancel.setClickable((Boolean)msg.obj);
                    break;
                case DISMISS_DLG:
                    hideInputMethod();
                    superDismiss();
                    break;
                case SHOW_DLG:
                    VDialog.dismissDialog("waiting_cancel_dlg");
                    superShow();
                    setSelect();
                    showInputMethodDelay();
                    break;
                case SHOW_TIME_DLG:
                    VDialog.dismissDialog("waiting_cancel_dlg");
                    superShow(msg.arg1);
                    setSelect();
                    showInputMethodDelay();
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
            }
        }
    };
    
    public PhoneEditDialog(Context context, String title, String content, int w , int h) {
        super(context, "waiting_cancel_dlg");
        dlgWidth = w ;
        dlgHeight = h ;
        mContext = context;
        dm = context.getResources().getDisplayMetrics();
        // The content is laid out at width w and at its natural height.
        setContentView(android.view.View.inflate(context, R.layout.phone_edit_dialog, null),
                new  ViewGroup.LayoutParams(dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel = (TextView) findViewById(R.id.cancel_btn);
        confirm = (TextView) findViewById(R.id.confirm_btn);
        layoutAgreeNote = findViewById(R.id.layout_agree_note);
        btnDutyConfirm = findViewById(R.id.iv_duty_confirm);
        text = (EditText) findViewById(R.id.info_text);
        // The title id comes from the cn.smssdk.gui R class, not this app's R.
        titleTv = (TextView ) findViewById(cn.smssdk.gui.R.id.tv_title);
        text.setMovementMethod(ScrollingMovementMethod.getInstance());

        // A null title or content leaves the layout's own text in place.
        if(title != null){
            titleTv.setText(title);
        }
        
        if(content != null){  
            text.setText(content);
        }
        initListener();
    }

    private void ShowInputMethod(){
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than forcing it open, so a keyboard that
        // is already showing may be hidden instead.
        imm.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
    
    private void initListener(){
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel = true;
                // Runs the overridable onCancel hook before the dialog is dismissed.
                onCancel();
                dismiss();
            }
        });
        layoutAgreeNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches do the same thing: each tap flips isCheck and applies it to the
                // icon and the confirm button.
                if (isCheck) {
                    isCheck=!isCheck;
                    setCheck(isCheck);
                } else {
                    isCheck=!isCheck;
                    setCheck(isCheck);
                }
            }
        });
        // Input beyond 15 characters is cut off. The following setCheck(false) starts the dialog
        // with confirm disabled.
        InputFilter[] filters = {new InputFilter.LengthFilter(PhoneEditDialog.WORD_DESC)};
        text.setFilters(filters);
        setCheck(isCheck);
    }

    private void setSelect() {
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();
        // Puts the cursor after the last character: index 3 for "abc", 0 for an empty field. A
        // failing setSelection is only logged.
        int index =0;
        if (text.getText() != null && text.getText().length() > 0) {
            index = text.getText().length();
        }
        try {
            text.setSelection(index);
        } catch (Exception e) {
            VLog.e("VDialog", e);
        }
    }

    private void showInputMethodDelay(){
        // Each call makes its own Timer. Its thread runs the toggle once after 200 ms, and the
        // finally block cancels the timer even if the toggle throws.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                try {
                    ShowInputMethod();
                } finally {
                    timer.cancel();
                }
            }
        }, 200);
    }
    
    /**
     * Empty hook for subclasses; only the cancel button calls it.
     */
    public void onCancel(){};
    
    public void dismiss() {
        // On the main thread the dialog is closed directly; from any other thread the same steps
        // are queued as DISMISS_DLG.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            hideInputMethod();
            superDismiss();
        } else {
            Message msg = uiHandler.obtainMessage(DISMISS_DLG);
            uiHandler.sendMessage(msg);
        }
    }
    
    private void superDismiss(){
        super.dismiss();
    }
    
    public String getText() {
        // Surrounding whitespace is dropped, so "  123 " is returned as "123".
        return text.getText().toString().trim();
    }

    public String getTitle() {
        return titleTv.getText().toString().trim();
    }
    
    public void setCancelBtnText(String str) {
        cancel.setText(str);
    }
    
    public void setCancelButtonEnable(boolean enable){
        // Always sent as a message, even from the main thread, so it takes effect on a later loop
        // pass. It changes clickability, not the enabled state.
        Message msg = uiHandler.obtainMessage(UPATE_BUTTON,enable);
        uiHandler.sendMessage(msg);
    }

    /**
     * Only updates the views; the isCheck field that the agreement tap flips is left unchanged.
     */
    public void setCheck(boolean check){
        if (check) {
            btnDutyConfirm.setImageResource(R.drawable.event_checked);
            confirm.setTextColor(mContext.getResources().getColor(R.color.comm_theme_color));
            confirm.setEnabled(true);
        } else {
            btnDutyConfirm.setImageResource(R.drawable.event_unchecked);
            confirm.setTextColor(mContext.getResources().getColor(R.color.gray_80));
            confirm.setEnabled(false);
        }
    }

    public void setConfirmBtnText(String str) {
        confirm.setText(str);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }
    
    public void setHint(String str) {
        // When StringUtils.isEmpty reports the string as empty, the hint is set to "" instead.
        if(StringUtils.isEmpty(str)){
        	text.setHint("");
        }else {
			text.setHint(str);
		}
    }

    @Override
    public void setTitle(String str) {
        titleTv.setText(str);
    }

    public void show() {
        // Main-thread path; other threads queue SHOW_DLG, which runs the same four steps.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            VDialog.dismissDialog("waiting_cancel_dlg");
            superShow();
            setSelect();
            showInputMethodDelay();
        } else {
            Message msg = uiHandler.obtainMessage(SHOW_DLG);
            uiHandler.sendMessage(msg);
        }
    }
    
    private void superShow() {
        super.show();
    }

    private void superShow(int sec) {
        super.show(sec);
    }
    
    public void updateContentText(String text){
        // The new text is applied on uiHandler's thread, and the cursor then moves to its end.
        Message msg = uiHandler.obtainMessage(UPATE_TEXT, text);
        uiHandler.sendMessage(msg);
    }
    
    public void show(int sec){
        // On the main thread this only shows the dialog. The SHOW_TIME_DLG path taken from other
        // threads also focuses the field and opens the keyboard. sec travels in arg1.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            VDialog.dismissDialog("waiting_cancel_dlg");
            superShow(sec);
        } else {
            Message msg = uiHandler.obtainMessage(SHOW_TIME_DLG);
            msg.arg1 = sec;
            uiHandler.sendMessage(msg);
        }
    }
}
