/*
 * Shows RecommendProductEntity.Extend entries as cards, using a layout id supplied by the caller.
 * Holder caches the name, description, cover and background views. convert fills the text and
 * loads the cover and background images from the item's paths through GlideUtils. A tap opens
 * WebActivity with the entry's ad link passed as the "web_url" extra.
 */
package com.bririrex.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.shopping.model.RecommendProductEntity;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.List;

public class RecommendProductExtendAdapter extends BaseRecyclerAdapter<RecommendProductEntity.Extend> {


    /**
     * onCreateViewHolder inflates mLayoutResId, and Holder looks up extend_bg, extend_name,
     * extend_desc and extend_cover in it, so the given layout has to contain those ids.
     */
    public RecommendProductExtendAdapter(Context context, int layoutResId, List<RecommendProductEntity.Extend> data) {
        super(context, layoutResId, data);
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, int position, RecommendProductEntity.Extend item) {
        // The cast holds only because every holder comes from onCreateViewHolder below.
        Holder h = (Holder) holder;
        h.name.setText(item.getName());
        h.desc.setText(item.getDes());
        GlideUtils.loadImage(mContext, item.getCoverPath(), h.cover);
        GlideUtils.loadImage(mContext, item.getBackground(), h.bg);


        h.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, WebActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if a WebActivity is already in the task, the
            // activities above it are cleared instead of stacking another web page.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("web_url", item.getAdLink());
            mContext.startActivity(intent);
        });
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(mInflater.inflate(mLayoutResId, parent, false));
    }

    private static class Holder extends BaseRecyclerViewHolder {

        private ImageView bg;
        private TextView name;
        private TextView desc;
        private ImageView cover;

        public Holder(View itemView) {
            super(itemView);

            bg = itemView.findViewById(R.id.extend_bg);
            name = itemView.findViewById(R.id.extend_name);
            desc = itemView.findViewById(R.id.extend_desc);
            cover = itemView.findViewById(R.id.extend_cover);
        }
    }
}
