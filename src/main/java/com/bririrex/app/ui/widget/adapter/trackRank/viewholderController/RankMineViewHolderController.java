/*
 * Holds the view references for the current user's ranking row, which is inflated from
 * rank_mine_list_item. bindViews looks each view up once, so display items can write straight to
 * these public fields. The fields stay null until bindViews has run.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.viewholderController;

import android.view.View;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.AbsRecyclerViewHolderController;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

public class RankMineViewHolderController extends AbsRecyclerViewHolderController {
    public CircleNetworkImageView civMine;

    public TextView tvMyRank;

    public EmojiconTextView tvName;

    public TextView tvUnit;

    public TextView tvValue;

    @Override
    protected int getLayoutId() {
        return R.layout.rank_mine_list_item;
    }

    @Override
    protected void bindViews(View vItemView) {
        civMine = (CircleNetworkImageView) vItemView.findViewById(R.id.civ_user);
        // The name view's id comes from another package's R class, so the layout must contain a
        // view with that id or the field stays null.
        tvName = (EmojiconTextView) vItemView.findViewById(cn.smssdk.gui.R.id.tv_name);
        tvMyRank = (TextView) vItemView.findViewById(R.id.tv_my_rank);
        tvUnit = (TextView) vItemView.findViewById(R.id.tv_unit);
        tvValue = (TextView) vItemView.findViewById(R.id.tv_value);
    }
}
