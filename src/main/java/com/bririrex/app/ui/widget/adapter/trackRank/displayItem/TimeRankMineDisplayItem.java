/*
 * Binds the current user's driving-time ranking row: name, total time, avatar, rank line, unit
 * label, and a tap that opens the user's page through TrackRankUtil. setDisplayData must run
 * before onShow, since onShow reads the stored rank and its user without null checks.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.displayItem;

import android.content.Context;
import android.view.View;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.trackRank.model.TimeRank;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.UniversalRecyclerViewAdapter;
import com.bririrex.app.ui.widget.adapter.trackRank.TrackRankUtil;
import com.bririrex.app.ui.widget.adapter.trackRank.viewholderController.RankMineViewHolderController;

import java.text.DecimalFormat;

public class TimeRankMineDisplayItem implements IRecycleViewDisplayItem<RankMineViewHolderController, TimeRank> {
    private TimeRank timeRank;

    @Override
    public TimeRank getDisplayData() {
        return timeRank;
    }

    @Override
    public void onShow(final Context context, RankMineViewHolderController holderController, int position, UniversalRecyclerViewAdapter adapter) {
        holderController.tvName.setString(timeRank.user.getShowNickName());

        DecimalFormat df = new DecimalFormat("0.0");
        // Divides by 3600 with one decimal place. If time is an integer type, the first division
        // truncates before the double division: 5430 becomes 90, then 1.5, shown as "1.5".
        holderController.tvValue.setText(df.format(timeRank.time / 60 / 60.00));

        TrackRankUtil.showUserAvatar(holderController.civMine, timeRank.user);

        int myRank = timeRank.rank;

        // Rank 0 means no rank. The placeholder string fills the current-rank template instead of
        // showing 0.
        if (myRank == 0) {
            holderController.tvMyRank.setText(context.getString(R.string.track_rank_current_rank, context.getString(R.string.track_rank_no_rank)));
        } else {
            holderController.tvMyRank.setText(context.getString(R.string.track_rank_current_rank, myRank));
        }
        holderController.tvUnit.setText(context.getString(R.string.track_rank_time));

        // The listener is reset on every bind so that a recycled row opens the page of the user it
        // currently shows.
        holderController.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackRankUtil.jumpToUserPage(context, timeRank.user);
            }
        });
    }

    @Override
    public void setDisplayData(TimeRank displayData) {
        timeRank = displayData;
    }
}
