/*
 * Ware list adapter for the watermark item layout. It keeps the base binding, adds a gray
 * background behind each cover, and on click opens the ware detail page with the view model's
 * selected device uuid.
 */
package com.bririrex.app.ui.pistore.adapter;

import android.content.Context;
import android.graphics.Color;

import com.cam.ddpai_overseas.R;
import com.kproduce.roundcorners.RoundImageView;
import com.bririrex.app.sdk.bz.ware.bean.WareDetailInfoBean;
import com.bririrex.app.ui.pistore.viewmodel.PiStoreChildViewModel;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

public class PiStoreWaterMarkAdapter extends PiStoreBaseAdapter {
    private final PiStoreChildViewModel viewModel;

    public PiStoreWaterMarkAdapter(Context context, PiStoreChildViewModel viewModel) {
        super(context, R.layout.item_pi_store_water_mark);
        this.viewModel = viewModel;
    }

    @Override
    protected void onClick(int position, WareDetailInfoBean wareDetailInfoBean) {
        PiStoreIntents.routeToPiStoreDetail(mContext, wareDetailInfoBean.getGroupCode(), wareDetailInfoBean.getCode(), viewModel.getSelectDevice().devUuid);
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, WareDetailInfoBean wareInfoBean) {
        // Base binding runs first, then the cover gets a fixed #E0E0E0 background. The cast
        // requires iv_cover in item_pi_store_water_mark to be a RoundImageView.
        super.convert(holder, position, wareInfoBean);
        RoundImageView roundImageView = (RoundImageView) holder.getView(R.id.iv_cover);
        roundImageView.setBackgroundColor(Color.parseColor("#E0E0E0"));
    }
}
