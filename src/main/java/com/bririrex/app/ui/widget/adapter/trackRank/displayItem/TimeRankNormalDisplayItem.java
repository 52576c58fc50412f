/*
 * Binds one TimeRank to a RankNormalViewHolderController row: a rank badge, the nickname, the time
 * value with one decimal, the avatar, and a click that opens that user's page.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.displayItem;

import android.content.Context;
import android.view.View;

import com.bririrex.app.sdk.bz.trackRank.model.TimeRank;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.UniversalRecyclerViewAdapter;
import com.bririrex.app.ui.widget.adapter.trackRank.TrackRankUtil;
import com.bririrex.app.ui.widget.adapter.trackRank.viewholderController.RankNormalViewHolderController;

import java.text.DecimalFormat;

/**
 * Row of another user's driving time rank. setDisplayData must run before onShow.
 */
public class TimeRankNormalDisplayItem implements IRecycleViewDisplayItem<RankNormalViewHolderController, TimeRank> {
    private TimeRank timeRank;

    @Override
    public TimeRank getDisplayData() {
        return timeRank;
    }

    @Override
    public void setDisplayData(TimeRank displayData) {
        timeRank = displayData;
    }

    @Override
    public void onShow(final Context context, RankNormalViewHolderController holderController, int position, UniversalRecyclerViewAdapter adapter) {
        TrackRankUtil.setRankTextView(context, holderController.tvLevel, timeRank.rank);
        holderController.tvName.setString(timeRank.user.getShowNickName());
        // Divides by 60 twice; the 60.00 literal makes the second division floating point, so a
        // time of 5400 gives 1.5, shown as "1.5".
        holderController.tvValue.setText(new DecimalFormat("0.0").format(timeRank.time / 60 / 60.00));
        TrackRankUtil.showUserAvatar(holderController.civUser, timeRank.user);
        // Holders are recycled, so each bind sets a new listener that replaces the one left by the
        // row bound before; the listener reads the timeRank field at click time.
        holderController.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackRankUtil.jumpToUserPage(context, timeRank.user);
            }
        });
    }
}
