/*
 * Shows an editable text dialog with a title, subtitle, hint or error line and optional password
 * toggle, and hands the text to the subclass's onConfirm or onCancel. Callers set it up with the
 * setters before show(). These can set an ASCII-only rule, a minimum and maximum length, number
 * input or password mode. A TextWatcher checks each edit: it undoes edits that break the ASCII
 * rule and swaps an error line back to the normal hint. show() attaches the watcher and dismiss()
 * detaches it, so the watcher is active only while the dialog is open.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 简单编辑文字对话框
 */
public abstract class SimpleEditDlg extends VDialog {
    private TextView title;
    private TextView subtitle;
    private EditText editText;
    private ImageView pwdShowMode;
    private TextView editHint;
    private TextView confirm;
    private TextView cancel;

    private String editHintText;
    /**
     * True while the normal hint (not an error) is on the hint line; the watcher uses false as the
     * signal to put editHintText back after an error.
     */
    private boolean isEditHintShow = false;

    private boolean isPwdMode = false;
    private boolean isPwdShow = false;

    /** 是否只允许英文和ascall*/
    private boolean isAscall = false;
    /**
     * Kept in a field so show() and dismiss() can remove and re-add this same instance.
     */
    private TextWatcher textWatcher;

    /**
     * Zero until setInputLengthBound is called, so the confirm-length check never triggers by
     * default.
     */
    private int lengthMin;
    private String lengthLessErrorHint;

    private DisplayMetrics dm;

    public SimpleEditDlg(Context context) {
        super(context, "waiting_cancel_dlg");
        dm = context.getResources().getDisplayMetrics();
        // Width is 80% of the shorter screen side, e.g. 1080x1920 gives 864 px; height is a fixed
        // 220 dp.
        int width = (8 * Math.min(dm.widthPixels, dm.heightPixels)) / 10;
        int height = DisplayUtils.dip2px(context, 220);
        View cView = View.inflate(context, R.layout.dlg_simple_edit, null);
        setContentView(cView, new ViewGroup.LayoutParams(width, height));
        title = (TextView) findViewById(R.id.tv_title_text);
        subtitle = (TextView) findViewById(R.id.tv_subtitle_text);
        editText = (EditText) findViewById(R.id.et_edit_text);
        pwdShowMode = (ImageView) findViewById(R.id.iv_pwd_mode);
        editHint = (TextView) findViewById(R.id.tv_edit_hint);
        cancel = (TextView) findViewById(R.id.cancel_btn);
        confirm = (TextView) findViewById(R.id.confirm_btn);
        initListener();
    }

    /**
     * 隐藏输入法键盘
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }

    private void initListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text is passed even on cancel, so subclasses can read what was
                // typed.
                String editStr = editText.getText().toString();
                onCancel(editStr);
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editStr = editText.getText().toString();
                //检查输入长度
                if(editStr.length()<lengthMin){
                    if(lengthLessErrorHint!=null){
                        setErrorText(lengthLessErrorHint);
                        return;
                    }
                }
                // The dialog closes only when the subclass returns true; on false it stays open,
                // e.g. after the subclass calls setErrorText.
                if(onConfirm(editStr)){
                    dismiss();
                }
            }
        });
        pwdShowMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the current mode and applies it, so each tap swaps between masked and
                // plain text.
                isPwdShow = !isPwdShow;
                setPwdShowMode(isPwdShow);
            }
        });
        textWatcher = new TextWatcher() {
            // Last text that passed the ASCII check; the watcher restores it when an edit is
            // rejected.
            String lastText = null;

            @Override
            public void afterTextChanged(Editable s) {
                if(lastText==null){
                    lastText = "";
                }
                // 输入过滤
                if(isAscall&&!StringUtils.isAscallChars(s.toString())){
                    if(StringUtils.isAscallChars(lastText)){
                        editText.setText(lastText);
                        editText.setSelection(lastText.length());
                    }

                }else{
                    lastText = s.toString();
                }
                //重置提示语
                if(!isEditHintShow) {
                    setEditHint(editHintText);
                }

             }

            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                if(lastText==null){
                   editText.getText().toString();
                }
            }
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }
        };
        editText.addTextChangedListener(textWatcher);
    }

    /***
     * 设置密码显示模式
     *
     * @param isPwdShow
     */
    private void setPwdShowMode(boolean isPwdShow) {
        this.isPwdShow = isPwdShow;
        // True selects PasswordTransformationMethod (masked) and false plain text; the icon is set
        // to match.
        if (isPwdShow) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdShowMode.setImageResource(R.drawable.widget_icon_pwd_show);
        } else {
            pwdShowMode.setImageResource(R.drawable.widget_icon_pwd_encrypt);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        Editable etable = editText.getText();
        // Keeps the cursor at the end of the text after the transformation changes.
        Selection.setSelection(etable, etable.length());
    }

    /**
     * Return true to close the dialog, false to keep it open.
     */
    public abstract boolean onConfirm(String str);

    public void onCancel(String str){ }

    @Override
    public void dismiss() {
        hideInputMethod();
        // Detaching here pairs with show(), which re-adds the watcher, so re-showing the same
        // dialog does not stack listeners.
        editText.removeTextChangedListener(textWatcher);
        super.dismiss();
    }

    public EditText getEditText() {
        return editText;
    }

    public void setCancelBtnText(String str){
        cancel.setText(str);
    }

    public void setConfirmBtnText(String str){
        confirm.setText(str);
    }

    /***
     * 编辑提示（正常）
     * @param hintText
     */
    public void setEditHint(String hintText) {
        // The text is saved even when empty, so the watcher can later restore it, or hide the line
        // again, after an error.
        editHintText = hintText;
        if(TextUtils.isEmpty(hintText)){
            editHint.setVisibility(View.GONE);
            isEditHintShow = false;
        }else{
            isEditHintShow = true;
            editHint.setVisibility(View.VISIBLE);
            editHint.setTextColor(getContext().getResources().getColor(R.color.comm_text_hint_color));
            editHint.setText(hintText);
        }
    }

    /****
     * 编辑框预设值
     * @param str
     */
    public void setEditText(String str){
        if(str==null){
            // Null becomes an empty string; the text goes through the watcher, so the ASCII rule
            // applies to preset values too.
            str = "";
        }
        editText.setText(str);
    }

    /***
     * 编辑提示（错误）
     * @param errorText
     */
    public void setErrorText(String errorText) {
        if(TextUtils.isEmpty(errorText)){
            return;
        }
        // Clearing the flag lets the next text change swap the red error back to the normal hint.
        isEditHintShow = false;
        editHint.setVisibility(View.VISIBLE);
        editHint.setTextColor(getContext().getResources().getColor(R.color.comm_text_color_red));
        editHint.setText(errorText);
    }

    /***
     * 是否只允许英文和ascall
     * @param isAscall
     */
    public void setInputAscallBound(boolean isAscall){
        this.isAscall = isAscall;
    }

    /****
     * 设置输入长度范围
     * @param min
     * @param max
     * @param errorHint
     */
    public void setInputLengthBound(int min,int max,String errorHint){
        // setFilters replaces any filters already on the field. The second filter drops input only
        // when it is exactly one space, e.g. typing a space; a pasted "a b" passes whole.
        // Returning null keeps the input as it is.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        if (" ".equals(source.toString())){
                            return "";
                        }
                        return null;
                    }
                }
        });
        lengthMin = min;
        lengthLessErrorHint = errorHint;
    }

    public void setModeNumber(){
        // Replaces the input type, so it resets any earlier input-type setting on the field.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setModePwd(boolean isPwdMode) {
        // True shows the toggle and starts masked; false hides the toggle and leaves the text
        // plain.
        this.isPwdMode = isPwdMode;
        pwdShowMode.setVisibility(this.isPwdMode?View.VISIBLE:View.GONE);
        setPwdShowMode(this.isPwdMode);
    }

    /***
     * 子标题显示
     * @param subtitle
     */
    public void setSubtitle(String subtitle){
        if(TextUtils.isEmpty(subtitle)){
            this.subtitle.setVisibility(View.GONE);
        }else{
            this.subtitle.setVisibility(View.VISIBLE);
            this.subtitle.setText(subtitle);
        }
    }

    @Override
    public void setTitle(String title) {
        if(TextUtils.isEmpty(title)){
            this.title.setVisibility(View.GONE);
        }else{
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(title);
        }
    }

    @Override
    public void show() {
        // Removing first avoids adding the same watcher twice when show() is called again without
        // dismiss().
        editText.removeTextChangedListener(textWatcher);
        editText.addTextChangedListener(textWatcher);
        super.show();
        // The 40 ms delay lets the window appear before focus is requested and the cursor is moved
        // to the end; any exception is ignored.
        VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    editText.requestFocus();
                    int length = editText.getText().length();
                    editText.setSelection(length);
                }catch (Exception e){

                }

            }
        },40);
    }
}
