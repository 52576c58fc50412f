/*
 * Holds the view references for an ordinary ranking row, inflated from rank_list_item: level text,
 * avatar, name and value. bindViews looks each view up once, and the public fields stay null until
 * it has run.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.viewholderController;

import android.view.View;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.AbsRecyclerViewHolderController;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

public class RankNormalViewHolderController extends AbsRecyclerViewHolderController {
    public TextView tvLevel;
    public CircleNetworkImageView civUser;
    public EmojiconTextView tvName;
    public TextView tvValue;


    @Override
    protected void bindViews(View vItemView) {
        tvLevel = (TextView) vItemView.findViewById(R.id.tv_level);
        civUser = (CircleNetworkImageView) vItemView.findViewById(R.id.civ_user);
        // The name id is taken from another package's R class, so rank_list_item must declare a
        // view with that id.
        tvName = (EmojiconTextView) vItemView.findViewById(cn.smssdk.gui.R.id.tv_name);
        tvValue = (TextView) vItemView.findViewById(R.id.tv_value);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rank_list_item;
    }
}
