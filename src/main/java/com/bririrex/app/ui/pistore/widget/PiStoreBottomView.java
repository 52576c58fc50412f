/*
 * The bottom bar of a ware purchase screen, which shows either a price and unlock block (llSingle)
 * or a single action button (tvActive). updateView(int, double, double) shows the price block and
 * hides the button. setOnStatus, and the status-2 upgrade branch, show the button and hide the
 * price block and the deduction text. initView reads a stored version string once, and that result
 * decides whether status 2 shows an upgrade button. The bean overload of updateView returns true
 * when it leaves status 2 to the caller.
 */
package com.bririrex.app.ui.pistore.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.app.ui.router.CommonIntents;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.TypefaceMgr;
import com.bririrex.app.ui.widget.BaseCustomView;

public class PiStoreBottomView extends BaseCustomView {
    private ViewGroup llSingle;
    private TextView tvValueTag;
    private TextView tvSingleValue;
    private TextView tvValueUnit;
    private TextView tvOriginPrice;
    private TextView tvBuyDeductDesc;
    private TextView tvActive;
    /**
     * Set only in initView. It stays false when the stored version string is empty, so status 2 is
     * then handed back to the caller.
     */
    private boolean piStoreVersionLow;

    public PiStoreBottomView(@NonNull Context context) {
        super(context);
    }

    public PiStoreBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PiStoreBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.part_pi_store_bottom_view;
    }

    @Override
    protected void initView() {
        llSingle = findViewById(R.id.ll_single_btn);
        tvValueTag = findViewById(R.id.tv_value_tag);
        tvSingleValue = findViewById(R.id.tv_single_value);
        tvValueUnit = findViewById(R.id.tv_value_unit);
        tvOriginPrice = findViewById(R.id.tv_origin_price);
        tvBuyDeductDesc = findViewById(R.id.tv_buy_deduct_desc);
        tvActive = findViewById(R.id.tv_active_btn);

        // setFlags replaces all paint flags with strike-through alone, which is why anti-aliasing
        // has to be switched on again on the next line.
        tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tvOriginPrice.getPaint().setAntiAlias(true); //去锯齿

        TypefaceMgr.getInstance(getContext(), TypefaceMgr.ANTON_REGULAR).initView(tvSingleValue);

        // The default is an empty string, so the cast always gets a String when the parameter is
        // unset.
        String version = (String) VParams.getParam("service_pi_store_version_tagstring", "");
        if (!TextUtils.isEmpty(version)) {
            // The result of comparing the fixed version string with the stored one is kept for the
            // status-2 branch of updateView.
            piStoreVersionLow = UpdateMgr.isLower("v0.0.0.2", version);
        }
    }

    public void updateBottomDesc(double pointsDeductFee, double salesPointsDeductFee) {
        ViewUtils.fillVisibleOrGone(true, tvBuyDeductDesc);
        String format = tvBuyDeductDesc.getContext().getString(R.string.tips_dis_count_fee_desc);
        // Two string arguments fill the format: the points deduction with a yuan sign in front,
        // then the sales-points deduction. Doubles are joined as Double.toString, so 5 becomes
        // "￥5.0" and 2.5 becomes "2.5".
        tvBuyDeductDesc.setText(String.format(format, "￥" + pointsDeductFee, "" + salesPointsDeductFee));
    }

    /**
     * Used by status 0, status 1 and the empty-inventory state. A null action clears any listener
     * left by an earlier state, so the button does nothing when tapped.
     */
    private void setOnStatus(int bgRes, String string, int textColor, VoidAction action) {
        ViewUtils.fillVisibleOrGone(true, tvActive);
        ViewUtils.fillVisibleOrGone(false, llSingle, tvBuyDeductDesc);
        tvActive.setText(string);
        tvActive.setBackgroundResource(bgRes);
        tvActive.setTextColor(textColor);
        if (action != null) {
            tvActive.setOnClickListener((v) -> action.invoke());
        } else {
            tvActive.setOnClickListener(null);
        }
    }

    public void setUnlockClickListener(OnClickListener listener) {
        llSingle.setOnClickListener(listener);
    }

    public void hideBottomDesc() {
        ViewUtils.fillVisibleOrGone(false, tvBuyDeductDesc);
    }

    /**
     * The money price is shown unless only the points price is non-zero. For example, points 100
     * and money 0 hides the tag and shows "100" with "盯豆解锁". Points 0 and money 9.9 shows the tag,
     * "9.9" and "解锁". Both non-zero also shows "9.9". Both zero shows "0.0".
     */
    public void updateView(int pointsPrice, double rmbPrice, double originPrice) {
        ViewUtils.fillVisibleOrGone(false, tvActive);
        ViewUtils.fillVisibleOrGone(true, llSingle);

        boolean isZeroPoints = pointsPrice == 0;
        boolean isZeroRmbPrice = rmbPrice == 0D;
        // The original price text is updated on every call, but its visibility is not changed
        // here.
        tvOriginPrice.setText("¥" + originPrice);
        if (isZeroPoints || isZeroRmbPrice) {
            if (!isZeroPoints) {
                ViewUtils.fillVisibleOrGone(false, tvValueTag);
                tvSingleValue.setText(String.valueOf(pointsPrice));
                tvValueUnit.setText("盯豆解锁");
            } else {
                ViewUtils.fillVisibleOrGone(true, tvValueTag);
                tvSingleValue.setText(String.valueOf(rmbPrice));
                tvValueUnit.setText("解锁");
            }
        } else {
            ViewUtils.fillVisibleOrGone(true, tvValueTag);
            tvSingleValue.setText(String.valueOf(rmbPrice));
            tvValueUnit.setText("解锁");
        }
    }

    /**
     * Returns true only for status 2 when piStoreVersionLow is false. Every other path returns
     * false after updating the button, or after doing nothing.
     */
    public boolean updateView(WareDetailInfoBean wareDetailInfoBean, VoidAction action) {
        int status = wareDetailInfoBean.getCurrentStatus();
        switch (status) {
            case 0:
                setOnStatus(R.drawable.ic_pi_store_enable, "启用", Color.WHITE, action);
                return false;
            case 1:
                setOnStatus(R.drawable.ic_pi_store_activated, "已启用", Color.WHITE, null);
                return false;
            case 2:
                // Returning early leaves the views exactly as the previous call left them.
                if (!piStoreVersionLow) {
                    return true;
                }
                ViewUtils.fillVisibleOrGone(true, tvActive);
                ViewUtils.fillVisibleOrGone(false, llSingle, tvBuyDeductDesc);
                tvActive.setBackgroundResource(R.drawable.ic_pi_store_enable);
                tvActive.setText("去升级");
                tvActive.setTextColor(Color.WHITE);
                // Unlike setOnStatus, this path always attaches a listener, which opens the app's
                // about screen.
                tvActive.setOnClickListener((view) -> CommonIntents.toAppAbout(getContext()));
                return false;
            // Unknown statuses fall through without touching any view.
            default:
        }
        return false;
    }

    public void setInventoryEmptyStatus() {
        // The gray text and the null action make the button inert.
        setOnStatus(R.drawable.bg_inventory_empty_round_btn, "暂无库存", ContextCompat.getColor(getContext(), R.color.color_777777), null);
    }
}
