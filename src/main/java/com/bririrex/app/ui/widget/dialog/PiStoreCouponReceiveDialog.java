/*
 * Shows a received store coupon: its descriptions, validity period and amount. It has a close
 * button, plus a button that opens the coupon's link in WebActivity and then closes the dialog.
 * The coupon is carried as JSON in the fragment arguments and parsed back in initView, before any
 * click handler reads it. Taps outside the dialog do not cancel it.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.google.gson.Gson;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.pistore.coupon.bean.CouponEntity;

public class PiStoreCouponReceiveDialog extends BaseDialogFragment {
    public final static String TAG = "PiStoreCouponReceiveDialog";

    /**
     * Filled in initView; the go-to-use click handler reads it from there.
     */
    private CouponEntity couponEntity;

    public PiStoreCouponReceiveDialog() {
    }

    /**
     * The coupon is kept, as JSON, in the arguments so a dialog the system re-creates still has
     * it. It must be non-null, since initView reads it directly.
     */
    public PiStoreCouponReceiveDialog(CouponEntity couponEntity) {
        Bundle args = new Bundle();
        args.putString("coupon", new Gson().toJson(couponEntity));
        setArguments(args);
    }

    @Override
    void initView(View rootView) {
        // requireArguments throws IllegalStateException when no arguments were set, as with the
        // empty constructor used on its own.
        couponEntity = new Gson().fromJson(requireArguments().getString("coupon"), CouponEntity.class);
        rootView.findViewById(R.id.dialog_close).setOnClickListener(view -> dismiss());
        rootView.findViewById(R.id.dialog_go_to_use).setOnClickListener(view -> {
            Intent intent = new Intent(rootView.getContext(), WebActivity.class);
            // With CLEAR_TOP, if a WebActivity is already in the task, the activities above it are
            // finished and that instance receives the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("web_url", couponEntity.getAdLink());
            rootView.getContext().startActivity(intent);
            dismiss();
        });
        ((TextView) rootView.findViewById(R.id.dialog_tip)).setText(couponEntity.getActivityDes());
        ((TextView) rootView.findViewById(R.id.dialog_desc)).setText(couponEntity.getTimeDes());
        ((TextView) rootView.findViewById(R.id.coupon_name)).setText(couponEntity.getScopeDes());
        ((TextView) rootView.findViewById(R.id.coupon_time_limit)).setText(rootView.getContext().getString(R.string.time_part, TimeUtils.formatDate(couponEntity.getStartTime(), true), TimeUtils.formatDate(couponEntity.getEndTime(), true)));
        ((TextView) rootView.findViewById(R.id.coupon_value)).setText(String.valueOf(couponEntity.getAmount()));
        ((TextView) rootView.findViewById(R.id.dialog_coupon_explain)).setText(couponEntity.getExplainDes());
    }

    @Override
    boolean isCanceledOnTouch() {
        // false keeps the dialog open when the user taps outside it.
        return false;
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_pi_store_coupon_receive;
    }
}
