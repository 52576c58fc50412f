/*
 * Tip dialog built from one inflated layout whose close view is exposed publicly for the caller to
 * wire. The layout is attached only when setViewLayoutParams is called, so the caller chooses the
 * size.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cam.ddpai_overseas.R;

/**
 * 延保购买成功提示弹窗
 *
 */
public class ExtendWarrantyBuySuccessTipsDialog extends VDialog {
    /**
     * Public so the caller can attach its own click handling, such as dismissing the dialog.
     */
    public final View cancel;
    private final View mRootView;

    public ExtendWarrantyBuySuccessTipsDialog(Context context){
        super(context, "ExtendWarrantyBuySuccessTipsDialog");
        this.context = context;
        mRootView = getLayoutInflater().inflate(R.layout.dialog_extend_warranty_buy_success_tips, null);
        cancel = mRootView.findViewById(R.id.iv_dialog_extend_warranty_buy_success_cancel);
    }

    /**
     * This is the only place the inflated root becomes the content view; until it is called the
     * dialog shows none of this layout.
     */
    public void setViewLayoutParams(int width,int height){
        setContentView(mRootView, new ViewGroup.LayoutParams(width,height));
    }

}
