/*
 * Feedback dialog that lets the user either tick one reason from a fixed list or type a free-text
 * reason of up to WORD_DESC characters, and keeps Confirm enabled only while one of the two is
 * present. The list click listener, the input's touch listener and its text watcher share
 * currentSelectIndex. Picking a row clears the text, touching the input clears the row, and
 * getReason() returns whichever is active. Calls to dismiss and show from a non-main thread, and
 * every call to the cancel-enable setter or updateContentText, are turned into uiHandler messages
 * whose what codes are the constants at the top of the class.
 */
package com.bririrex.app.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.text.MessageFormat;
import java.util.List;

/**
 * 反馈对话框：带有选择列表，输入框等元素</br>
 */

public class ReasonEditDlg extends VDialog {

    /**
     * Message codes for uiHandler; each one selects one case of its switch.
     */
    private static final int UPATE_BUTTON = 1;
    private static final int UPATE_TEXT = 0;
    private static final int DISMISS_DLG = 2;
    private static final int SHOW_DLG = 3;
    private static final int SHOW_TIME_DLG = 4;
    //输入框内最大字数
    public static final int WORD_DESC = 80;

    /**
     * Cached child views of one list row, stored as the row's tag so recycled rows skip
     * findViewById; posstion is rewritten on every bind.
     */
    public static class ViewHolder {
        /**
         * 原因说明
         */
        public EmojiconTextView reasonTv;
        public ImageView selectBtn;
        /**
         * 当前view在listview中的位置
         */
        public int posstion;
    }

    private TextView hint;
    private TextView textNum;
    private TextView title;

    private TextView cancel;
    private TextView confirm;
    //输入框控件，能支持表情
    private EmojiconEditText text;
    //原因列表
    private ReasonAdapter reasonAdapter;
    private ListView reasonListView;

    //记录当前选中的列表项的坐标
    private int currentSelectIndex = -1;
    /**
     * Marks that no list row is chosen, which means the typed text is the reason.
     */
    private static int INVALID_INDEX = -1;

    private DisplayMetrics dm;
    //原因选项数组
    private List<String> reasons;

    private int dlgWidth;
    private int dlgHeight;

    /**
     * 输入字数剩余提示的字符串格式
     */
    private String wordHintFormat;

    /**
     * Only the Cancel button sets this to true, so callers can tell a cancel apart from other
     * dismissals.
     */
    private boolean isCancel = false;

    /**
     * Builds the whole view tree at construction. reasons may be null, in which case the list
     * shows no rows and is given height 0.
     */
    public ReasonEditDlg(Context context, String titleText, int dlgWidth, int dlgHeight, List<String> reasons) {
        super(context, "waiting_cancel_dlg");
        this.dlgWidth = dlgWidth;
        this.dlgHeight = dlgHeight;
        this.reasons = reasons;

        dm = context.getResources().getDisplayMetrics();

        View dlgView = View.inflate(context, R.layout.reason_edit_dialog, null);
        // Width comes from the caller, while height wraps the content.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dlgView, lp);

        //标题头
        title = findViewById(R.id.title);
        if (!StringUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }
        //取消按钮
        cancel = findViewById(R.id.cancel_btn);
        //确认按钮
        confirm = findViewById(R.id.confirm_btn);

        //输入框
        text = findViewById(R.id.info_text);
        //支持滚动条
        text.setMovementMethod(ScrollingMovementMethod.getInstance());
        textNum = findViewById(R.id.info_word_num_text);
        wordHintFormat = getContext().getString(R.string.comm_word_num_hint);
        // Starts the counter at the full allowance, so the format receives "80/80".
        textNum.setText(MessageFormat.format(wordHintFormat, ReasonEditDlg.WORD_DESC+"/"+ReasonEditDlg.WORD_DESC));

        //选项列表初始化
        reasonListView = findViewById(R.id.reason_list);
        reasonAdapter = new ReasonAdapter();
        reasonListView.setAdapter(reasonAdapter);
        // Must run after setAdapter, because the height is computed from the adapter's count; with
        // 3 reasons the list is sized to 3 row heights plus 2 dividers.
        setListViewHeightBasedOnChildren(reasonListView);

        initListener();
    }

    private void initListener() {
        //监听Cancel按钮的点击事件
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the onCancel hook and before dismissal, so both already
                // see it as true.
                isCancel = true;
                onCancel();
                ReasonEditDlg.this.dismiss();
            }
        });

        //改内容输入的字数最大限制
        text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(WORD_DESC) });

        //默认Confirm按钮是不可用状态
        confirm.setEnabled(false);
        //监听输入框中输入文字的事件
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every edit, including the programmatic clear done by a row click. Counter
            // example: 12 typed characters give "68/80". Confirm follows the text only while no
            // row is selected; with a row selected it stays enabled even though the text is empty.
            @Override
            public void afterTextChanged(Editable s) {
                //更新剩余可输入字符提示
                textNum.setText(MessageFormat.format(wordHintFormat, (WORD_DESC - s.length())+"/"+ReasonEditDlg.WORD_DESC));
                //判断Confirm按钮是否可用
                if (currentSelectIndex == INVALID_INDEX) {
                    if (s.length() > 0) {
                        confirm.setTextColor(context.getResources().getColor(R.color.comm_theme_color));
                        confirm.setEnabled(true);
                    }
                    else {
                        confirm.setTextColor(context.getResources().getColor(R.color.gray_80));
                        confirm.setEnabled(false);
                    }
                }
                else {
                    confirm.setTextColor(context.getResources().getColor(R.color.comm_theme_color));
                    confirm.setEnabled(true);
                }
            }
        });

        //监听输入框被点击的事件
        text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger down any row selection is dropped, so the typed text becomes the
                // reason; Confirm then depends only on whether text already exists.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //重置选择状态
                    currentSelectIndex = INVALID_INDEX;
                    //重置Confirm按钮和item的选中状态
                    confirm.setTextColor(context.getResources().getColor(text.length() > 0 ? R.color.comm_theme_color : R.color.gray_80));
                    confirm.setEnabled(text.length() > 0);
                    reasonAdapter.notifyDataSetChanged();
                }
                // Returning false leaves the touch unconsumed, so the input still takes focus and
                // places its cursor.
                return false;
            }
        });

        //给Item选项添加监听事件
        reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is set before the text is cleared, so the watcher fired by setText("")
                // sees a selection and keeps Confirm enabled instead of disabling it.
                currentSelectIndex = position;
                confirm.setTextColor(context.getResources().getColor(R.color.comm_theme_color));
                confirm.setEnabled(true);
                //清除输入框的焦点和内容
                text.clearFocus();
                text.setText("");
                //item的选中状态改变
                reasonAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adapter over the reasons list. It reads currentSelectIndex on every bind, so calling
     * notifyDataSetChanged is what moves the checkmark between rows.
     */
    class ReasonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null reasons list yields zero rows.
            if (null == reasons)
                return 0;
            return reasons.size();
        }

        @Override
        public String getItem(int position) {
            if (null == reasons)
                return "";

            return reasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //返回的view就是屏幕上显示的子项View
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View viewl = null;
            //convertview是滚出去的那一项view对象，如果是空，则需要创建一个View对象，如果不是空则是可以复用的view对象
            if (null == convertView) {
                viewHolder = new ViewHolder();
                //创建一个View对象
                viewl = View.inflate(context, R.layout.reason_list_item, null);
                viewHolder.selectBtn = viewl.findViewById(R.id.reason_select_iv);
                viewHolder.reasonTv = viewl.findViewById(R.id.reason_text);
                viewl.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
                viewl = convertView;
            }

            // The position must be refreshed on reuse, because a recycled row may last have shown
            // another index.
            viewHolder.posstion = position;
            // 刷新当前item的显示
            upDateHold(viewHolder);
            return viewl;
        }

        //Item中的内容更新
        private void upDateHold(ViewHolder viewHolder) {
            // At most one row shows the full checkbox, and none does while the index is
            // INVALID_INDEX.
            if (viewHolder.posstion == currentSelectIndex) {
                //item被选中的样式设置
                viewHolder.selectBtn.setImageResource(R.drawable.comm_img_checkbox_full);
            }
            else {
                viewHolder.selectBtn.setImageResource(R.drawable.comm_img_checkbox_empty_gray);
            }
            //当前item子项的原因说明
            viewHolder.reasonTv.setString(getItem(viewHolder.posstion));
        }
    }

    @Override
    public void dismiss() {
        // Off the main thread, dismissal is posted to uiHandler, whose case calls the superclass
        // dismiss directly so it does not re-enter this override.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
        }
        else {
            Message msg = uiHandler.obtainMessage(DISMISS_DLG);
            uiHandler.sendMessage(msg);
        }
    }

    //获取编辑框body中的EditText控件对象
    public EmojiconEditText getEditTextView() {
        return text;
    }

    //获取反馈原因
    public String getReason() {
        // A selected row wins over typed text. Since a row click clears the text, normally only
        // one of the two sources is non-empty.
        if (currentSelectIndex == INVALID_INDEX)
            return text.getString();
        else
            return reasons.get(currentSelectIndex);
    }

    //获取输入框中的反馈内容
    public String getText() {
        return text.getString();
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * Empty hook for subclasses, called by the Cancel button before the dialog is dismissed.
     */
    public void onCancel() {
    }

    //cancel按钮的文字设置
    public void setCancelBtnText(String string) {
        cancel.setText(string);
    }

    //设置Cancel的按钮使能
    public void setCancelButtonEnable(boolean enable) {
        // Always posted, even from the main thread, so the change applies on a later turn of the
        // loop. The Boolean travels in msg.obj and controls clickability, not the enabled state.
        Message msg = uiHandler.obtainMessage(UPATE_BUTTON, enable);
        uiHandler.sendMessage(msg);
    }

    //设置Confirm按钮的文字
    public void setConfirmBtnText(String string) {
        confirm.setText(string);
    }

    //设置Confirm按钮的监听事件
    public void setConfirmListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }

    /**
     * A null or empty hint clears the input's hint.
     */
    public void setHint(String hint) {
        if (StringUtils.isEmpty(hint)) {
            text.setHint("");
        }
        else {
            text.setHint(hint);
        }
    }

    /**
     * Sizes the list to fit all rows so it never scrolls inside the dialog, using the fixed row
     * height from dimens instead of measuring children. Example: 4 rows of 48 px with a 1 px
     * divider give 4*48 + 3*1 = 195 px; an empty adapter gives 0.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = context.getResources().getDimensionPixelSize(R.dimen.reason_list_item_height) * listAdapter.getCount();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        VLog.v("VDialog", "totalHeight = " + params.height);
        listView.setLayoutParams(params);
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built the dialog. That is how calls made from other threads reach the views.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String string;
            try {
                switch (msg.what) {
                    case UPATE_TEXT:
                        string = (String) msg.obj;
                        text.setString(string);
                        break;
                    case UPATE_BUTTON:
                        boolean enable;
                        enable = (Boolean) msg.obj;
                        cancel.setClickable(enable);
                        break;
                    case DISMISS_DLG:
                        ReasonEditDlg.super.dismiss();
                        break;
                    case SHOW_DLG:
                        dismissDialog("waiting_cancel_dlg");
                        ReasonEditDlg.super.show();
                        break;
                    case SHOW_TIME_DLG:
                        dismissDialog("waiting_cancel_dlg");
                        // The display time travels in arg1, set by show(int).
                        ReasonEditDlg.super.show(msg.arg1);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissDialog("waiting_cancel_dlg");
            super.show();
        }
        else {
            Message msg = uiHandler.obtainMessage(SHOW_DLG);
            uiHandler.sendMessage(msg);
        }

        //编辑框内的，光标的支持
        int position = 0;
        // Puts the cursor at the end of any existing text; after "abc" it is placed at 3, and
        // empty text leaves it at 0.
        if (text.getString() != null && text.getString().length() > 0)
            position = text.getString().length();
        try {
            text.setSelection(position);
        } catch (Exception e) {
            VLog.e("VDialog", e);
        }
    }

    /**
     * Always posted to uiHandler, so the input changes only after this call has returned.
     */
    public void updateContentText(String string) {
        Message msg = uiHandler.obtainMessage(UPATE_TEXT, string);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void show(int time) {
        // Follows the same thread rule as show(), except that the time is carried in the message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissDialog("waiting_cancel_dlg");
            super.show(time);
        }
        else {
            Message msg = uiHandler.obtainMessage(SHOW_TIME_DLG);
            msg.arg1 = time;
            uiHandler.sendMessage(msg);
        }
    }
}
