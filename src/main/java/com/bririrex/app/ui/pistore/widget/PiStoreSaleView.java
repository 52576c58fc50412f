/*
 * Shows a ware's sale price as points or as money, can add a second points line, and shows a
 * struck-through original price. initAttrs reads the text sizes and the valueOpen mode, and
 * initView applies those sizes to the labels. updateView picks the labels from which prices are
 * zero and from valueOpen. The bean overload uses only the first pay type.
 */
package com.bririrex.app.ui.pistore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.sdk.bz.ware.bean.WarePayTypeBean;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.TypefaceMgr;
import com.bririrex.app.ui.widget.BaseCustomView;

public class PiStoreSaleView extends BaseCustomView {
    private TextView tvValue;
    private TextView tvValueUnit;
    private TextView tvOriginPrice;
    private ViewGroup llSecondValue;
    private TextView tvSecondValue;
    private TextView tvSecondValueUnit;
    private int valueTextSize;
    private int unitTextSize;
    private TextView tvValueTag;
    /**
     * When true, the original price gets a "原价" prefix and a combined price shows money plus a
     * second points line. When false, the original price gets a "元" suffix and a combined price
     * shows money followed by "起".
     */
    private boolean valueOpen;

    public PiStoreSaleView(@NonNull Context context) {
        super(context);
    }

    public PiStoreSaleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PiStoreSaleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.part_pi_store_point_and_price_view;
    }

    @Override
    protected void initAttrs(@Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PiStoreSaleView);
        // Styleable entries are read by index: 2 for value size, 0 for unit size and 1 for
        // valueOpen. The defaults are 16sp and 9sp, converted to pixels.
        valueTextSize = typedArray.getDimensionPixelSize(2, DisplayUtils.sp2px(context, 16));
        unitTextSize = typedArray.getDimensionPixelSize(0, DisplayUtils.sp2px(context, 9));
        valueOpen = typedArray.getBoolean(1, false);
        typedArray.recycle();
    }

    @Override
    protected void initView() {
        tvValueTag = findViewById(R.id.tv_value_tag);
        tvValue = findViewById(R.id.tv_value);
        tvValueUnit = findViewById(R.id.tv_value_unit);
        tvOriginPrice = findViewById(R.id.tv_origin_price);
        llSecondValue = findViewById(R.id.ll_second_value);
        tvSecondValue = findViewById(R.id.tv_second_value);
        tvSecondValueUnit = findViewById(R.id.tv_value_second_unit);

        // The sizes are already in pixels, so COMPLEX_UNIT_PX stops them from being scaled a
        // second time.
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        tvSecondValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        tvValueTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitTextSize);
        tvValueUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitTextSize);
        tvSecondValueUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitTextSize);
        tvOriginPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitTextSize);

        // setFlags drops every other paint flag, so anti-aliasing is turned back on right after.
        tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tvOriginPrice.getPaint().setAntiAlias(true); //去锯齿

        TypefaceMgr.getInstance(getContext(), TypefaceMgr.ANTON_REGULAR)
                .initView(tvValue, tvSecondValue);
    }

    public void updateView(int pointsPrice, double rmbPrice, double originPrice) {
        boolean isZeroPoints = pointsPrice == 0;
        boolean isZeroRmbPrice = rmbPrice == 0D;

        // The second line is hidden first, so only the branch where both prices are non-zero can
        // show it again.
        ViewUtils.fillVisibleOrGone(false, llSecondValue);
        // For an original price of 19.9, valueOpen gives "原价¥19.9" and otherwise gives "¥19.9元".
        tvOriginPrice.setText((valueOpen ? "原价" : "") + "¥" + originPrice + (valueOpen ? "" : "元"));
        // Points 50 with money 0 shows "50 盯豆". Points 0 shows the money value with an empty unit.
        // Both non-zero shows "9.9" plus a second line "50 盯豆" when valueOpen is true, and "9.9 起"
        // when it is false.
        if (isZeroPoints || isZeroRmbPrice) {
            if (!isZeroPoints) {
                ViewUtils.fillVisibleOrGone(false, tvValueTag);
                tvValue.setText(String.valueOf(pointsPrice));
                tvValueUnit.setText("盯豆");
            } else {
                ViewUtils.fillVisibleOrGone(true, tvValueTag);
                tvValue.setText(String.valueOf(rmbPrice));
                tvValueUnit.setText("");
            }
        } else {
            ViewUtils.fillVisibleOrGone(true, tvValueTag);
            ViewUtils.fillVisibleOrGone(valueOpen, llSecondValue);
            if (valueOpen) {
                tvValue.setText(String.valueOf(rmbPrice));
                tvValueUnit.setText("");
                tvSecondValue.setText(String.valueOf(pointsPrice));
                tvSecondValueUnit.setText("盯豆");
            } else {
                tvValue.setText(String.valueOf(rmbPrice));
                tvValueUnit.setText("起");
            }
        }
    }

    public void updateView(WareDetailInfoBean info) {
        // A null or empty pay-type list leaves the view as it was, and only the first pay type is
        // used.
        if (!CollectionUtils.isNullOrEmpty(info.getPayTypes())) {
            WarePayTypeBean warePayTypeBean = info.getPayTypes().get(0);
            updateView(warePayTypeBean.getSalePoints(), warePayTypeBean.getSalePrice(), info.getOriPrice());
        }
    }
}
