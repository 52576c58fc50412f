/*
 * Shows the result of a data-plan payment: a status line with an icon, the price, a description
 * and one action label. setPayStatus switches the texts, the icon and which lines are visible
 * between the success and failure states. Taps on the close icon and on the bottom label go only
 * to the registered listener, and the dialog never dismisses itself.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 流量订单支付反馈
 */
public class FlowPayDialog extends VDialog {
    /**
     * The only values setPayStatus acts on; any other value leaves the views unchanged.
     */
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_FAIL = 1;

    private Context context;
    private TextView payStatusTv, payPriceTv, payDescTv, bottomTv;
    private ImageView closeIv;
    private int dlgHeight;
    private int dlgWidth;
    private OnFlowPayDialogClickListener onFlowPayDialogClickListener;
    
    private int DRABLEWIDTH = 0;
    public FlowPayDialog(Context context) {
        super(context, "general_no_button_dlg");
        this.context = context;
        View contentView = View.inflate(context, R.layout.dialog_pay_layout, null);
        payStatusTv = (TextView) contentView.findViewById(R.id.tv_paystatus);
        payPriceTv = (TextView) contentView.findViewById(R.id.tv_pay_price);
        payDescTv = (TextView) contentView.findViewById(R.id.tv_pay_des);
        bottomTv = (TextView) contentView.findViewById(R.id.tv_pay_result);
        closeIv = (ImageView) contentView.findViewById(R.id.iv_close);

        // The width is 80% of the screen's shorter side. For example, 1920×1080 gives 1080 × 0.8 =
        // 864, and 1080×1920 gives 864 too.
        DisplayMetrics displaysize = context.getResources().getDisplayMetrics();
        dlgWidth = (int) ((float) displaysize.widthPixels * 0.8);
        if (displaysize.widthPixels > displaysize.heightPixels) {
        	 dlgWidth = (int) ((float) displaysize.heightPixels * 0.8);
        }
        
        // The icon size in pixels, 30 dp converted for this display; setPayStatus uses it for both
        // sides of the status icon.
        DRABLEWIDTH = DisplayUtils.dip2px(context, 30.0F);
        
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, lp);


        initListener();
    }

    /**
     * 初始化view点击事件监听
     */
    private void initListener(){
        // Without a listener these taps do nothing, so the caller must set one and close the
        // dialog itself.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFlowPayDialogClickListener!=null){
                    onFlowPayDialogClickListener.close();
                }
            }
        });
        bottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFlowPayDialogClickListener!=null){
                    onFlowPayDialogClickListener.confirm();
                }
            }
        });
    }

    public interface OnFlowPayDialogClickListener{
        void close();
        void confirm();
    }

    public void setOnFlowPayDialogClickListener(OnFlowPayDialogClickListener onFlowPayDialogClickListener) {
        this.onFlowPayDialogClickListener = onFlowPayDialogClickListener;
    }

    /**
     * 支付价格
     */
    public void setPayPrice(String price) {
        payPriceTv.setText(price);
    }

    /**
     * 支付结果状态 PAY_SUCCESS / PAY_FAIL
     */
    public void setPayStatus(int payStatus) {
        if (payStatus == PAY_SUCCESS) {
            payStatusTv.setText(context.getString(R.string.title_pay_success));
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_pay_success);
            // setCompoundDrawables draws using the drawable's bounds, so the bounds must be set
            // first or the icon will not get the intended size.
            drawable.setBounds(0, 0, DRABLEWIDTH, DRABLEWIDTH);
            payStatusTv.setCompoundDrawables(drawable, null, null, null);
            bottomTv.setText(context.getString(R.string.title_return_home));
            payPriceTv.setVisibility(View.VISIBLE);
            payDescTv.setVisibility(View.VISIBLE);
        } else if (payStatus == PAY_FAIL) {
            payStatusTv.setText(context.getString(R.string.title_pay_fail));
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_pay_fail);
            drawable.setBounds(0, 0, DRABLEWIDTH, DRABLEWIDTH);
            payStatusTv.setCompoundDrawables(drawable, null, null, null);
            bottomTv.setText(context.getString(R.string.title_repay));
            // INVISIBLE keeps the price's space in the layout, while GONE removes the description
            // line entirely.
            payPriceTv.setVisibility(View.INVISIBLE);
            payDescTv.setVisibility(View.GONE);
        }
    }

    /**
     * 设置支付结果描述
     */
    public void setPaydesc(String desc) {
        payDescTv.setText(desc);
    }

    /**
     *
     * @param visible 有些时候支付结果描述不需要显示，那就隐藏支付描述框架
     */
    public void setPaydescVisble(boolean visible){
        payDescTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
