/*
 * Builds and shows a bottom-anchored choice dialog from a SparseArray of beans, with one row per
 * entry: either a plain centred TextView or a two-line inflated item. Each row carries its
 * SparseArray key as its tag. Tapping a row reports the row's text and that key to the callback
 * and dismisses the dialog. The cancel button, the back key or an outside touch dismiss it without
 * calling the callback.
 */
package com.bririrex.app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.common.bean.CustomChooseBean;

public class CustomChooseView {

    public interface StringArrayDialogCallback{
        void onItemClick(String result,int position);
    }

    /**
     * Rounds to the nearest pixel for positive values: 54 dp at density 3.0 gives 162.5, which is
     * cast to 162.
     */
    public static int dip2px(Context context, float dipValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue*scale+0.5f);
    }

    /**
     *  显示 StringArray 的Dialog ，点击某一item 返回结果
     */
    public static void showStringArrayDialog(final Context context, boolean showtitle, String title, SparseArray<CustomChooseBean> datas, final StringArrayDialogCallback itemCallback){

        final Dialog reportDialog = new Dialog(context, R.style.CustomChooseViewDialog);
        reportDialog.setContentView(R.layout.dialog_string_array);
        reportDialog.setCancelable(true);
        reportDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = reportDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.bottomToTopAnim);
        // Full width, content height and bottom gravity pin the dialog to the bottom edge of the
        // screen.
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);

        LinearLayout container = reportDialog.findViewById(R.id.container);
        View.OnClickListener itemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain rows are TextViews and report their own text; any other view is treated as
                // a two-line row and reports its top line. The tag is unboxed from the Integer key
                // set in the loop below.
                if (v instanceof TextView){
                    TextView textView = (TextView) v;
                    if (itemCallback != null){
                        itemCallback.onItemClick(textView.getText().toString(), (int)v.getTag());
                    }
                }else if (v instanceof View){
                    if (itemCallback != null){
                        itemCallback.onItemClick(((TextView)v.findViewById(R.id.tv_top_text)).getText().toString(), (int)v.getTag());
                    }
                }


                // Dismissed after every row tap, whether or not a callback was given.
                reportDialog.dismiss();
            }
        };

        // Without showtitle, the title bar and its line keep whatever visibility the layout file
        // gives them.
        if (showtitle){
            reportDialog.findViewById(R.id.layout_title_top).setVisibility(View.VISIBLE);
            reportDialog.findViewById(R.id.line_title).setVisibility(View.VISIBLE);
            // 显示 title
            ((TextView)reportDialog.findViewById(cn.smssdk.gui.R.id.tv_title)).setText(title);
        }

        // SparseArray index order is ascending key order, so rows appear sorted by key. The
        // position passed to the callback is the key, not the row index: with keys 3 and 7, the
        // second row reports 7.
        int size = datas.size();
        for (int i = 0; i < size; i++){
            final CustomChooseBean bean = datas.valueAt(i);
            // A bean flagged for a vertical view gets the inflated two-line item, with the
            // content's text on top and its vertical text below.
            if (datas.valueAt(i).isNeedAddVerticalView()){

                View verticalItemView = LayoutInflater.from(context).inflate(R.layout.view_vertical_report_selector_item,null);
                TextView tvTopText = verticalItemView.findViewById(R.id.tv_top_text);
                tvTopText.setText(bean.getContent().getText());
                TextView tvBottomText = verticalItemView.findViewById(R.id.tv_bottom_text);
                tvBottomText.setText(bean.getContent().getVerticalText());
                verticalItemView.setOnClickListener(itemListener);
                verticalItemView.setTag(datas.keyAt(i));
                container.addView(verticalItemView);

            }else {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CustomChooseView.dip2px(context,54)));
                textView.setTextColor(0xff323232);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
                textView.setClickable(true);
                textView.setGravity(Gravity.CENTER);
                textView.setText(bean.getContent().getText());
                textView.setBackgroundResource(R.drawable.selctor_custom_choose_textview);
                textView.setTag(datas.keyAt(i));
                textView.setOnClickListener(itemListener);
                container.addView(textView);
            }
            // A 1 dp divider goes between rows only, never after the last one.
            if(i != size-1){
                // 加一分割线
                View line = new View(context);
                line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CustomChooseView.dip2px(context,1)));
                line.setBackgroundColor(0xfff5f5f5);
                container.addView(line);
            }
        }


        // Cancel closes the dialog without calling the callback.
        reportDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });


        reportDialog.show();
    }

}
