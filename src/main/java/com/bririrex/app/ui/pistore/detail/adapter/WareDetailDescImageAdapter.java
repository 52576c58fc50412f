/*
 * Lists product description image URLs, each loaded at the screen width, and opens an image pager
 * when one is tapped. On tap, the adapter's current data list is wrapped into ResObj entries with
 * remotePath set, and the tapped position is passed along, so the pager opens on the same image
 * with the same ordering.
 */
package com.bririrex.app.ui.pistore.detail.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * describe : 商品详情图片适配器
 **/
public class WareDetailDescImageAdapter extends BaseRecyclerAdapter<String> {
    private final int screenWidth;

    public WareDetailDescImageAdapter(Context context) {
        super(context, R.layout.item_pi_store_detail_desc_imag);
        // The width is read once, when the adapter is constructed.
        screenWidth = DisplayUtils.getScreenWidth(context);
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final int position, final String item) {
        final ImageView ivCover = (ImageView) holder.getView(R.id.iv_cover);
        GlideUtils.loadImage(ivCover.getContext(), item, screenWidth, Integer.MAX_VALUE, ivCover);
        ivCover.setOnClickListener(view -> {
            List<ResObj> resFiles = new ArrayList<>();
            // The list is rebuilt from getData() at click time, while position is the one captured
            // when the row was bound.
            CollectionUtils.foreach(getData(), data -> {
                ResObj resObj = new ResObj();
                resObj.remotePath = data;
                resFiles.add(resObj);
            });
            PiStoreIntents.routeToImagesPager(mContext, resFiles, position);
        });
    }
}
