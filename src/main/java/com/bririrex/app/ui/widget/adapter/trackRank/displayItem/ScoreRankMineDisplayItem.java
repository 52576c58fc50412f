/*
 * Binds the current user's driving-score ranking row: name, score, avatar, rank line, unit label,
 * and a tap that opens the user's page through TrackRankUtil. setDisplayData must run before
 * onShow, which reads the stored rank and its user without null checks.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.displayItem;

import android.content.Context;
import android.view.View;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.trackRank.model.ScoreRank;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.UniversalRecyclerViewAdapter;
import com.bririrex.app.ui.widget.adapter.trackRank.TrackRankUtil;
import com.bririrex.app.ui.widget.adapter.trackRank.viewholderController.RankMineViewHolderController;

public class ScoreRankMineDisplayItem implements IRecycleViewDisplayItem<RankMineViewHolderController, ScoreRank> {
    private ScoreRank scoreRank;

    @Override
    public ScoreRank getDisplayData() {
        return scoreRank;
    }

    @Override
    public void onShow(final Context context, RankMineViewHolderController holderController, int position, UniversalRecyclerViewAdapter adapter) {
        holderController.tvName.setString(scoreRank.user.getShowNickName());

        // The score is shown as is, with no scaling or formatting.
        holderController.tvValue.setText(String.valueOf(scoreRank.score));

        TrackRankUtil.showUserAvatar(holderController.civMine, scoreRank.user);

        int myRank = scoreRank.rank;

        // Rank 0 means the user has no rank. The placeholder string fills the current-rank
        // template instead of showing 0.
        if (myRank == 0) {
            holderController.tvMyRank.setText(context.getString(R.string.track_rank_current_rank, context.getString(R.string.track_rank_no_rank)));
        } else {
            holderController.tvMyRank.setText(context.getString(R.string.track_rank_current_rank, myRank));
        }

        holderController.tvUnit.setText(context.getString(R.string.track_rank_drive_score));

        // The listener is replaced on every bind so that a recycled row targets the user it now
        // displays.
        holderController.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackRankUtil.jumpToUserPage(context, scoreRank.user);
            }
        });
    }

    @Override
    public void setDisplayData(ScoreRank displayData) {
        scoreRank = displayData;
    }
}
