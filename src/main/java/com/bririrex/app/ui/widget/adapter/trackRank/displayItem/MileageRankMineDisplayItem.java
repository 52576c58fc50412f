/*
 * Binds the current user's mileage ranking row: name, distance, avatar, rank line, unit label, and
 * a tap that opens the user's page through TrackRankUtil. The adapter must call setDisplayData
 * before onShow, because onShow reads the stored rank and its user without null checks.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.displayItem;

import android.content.Context;
import android.view.View;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.trackRank.model.MileageRank;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.UniversalRecyclerViewAdapter;
import com.bririrex.app.ui.widget.adapter.trackRank.TrackRankUtil;
import com.bririrex.app.ui.widget.adapter.trackRank.viewholderController.RankMineViewHolderController;

import java.text.DecimalFormat;

public class MileageRankMineDisplayItem implements IRecycleViewDisplayItem<RankMineViewHolderController, MileageRank> {
    private MileageRank mileageRank;

    @Override
    public MileageRank getDisplayData() {
        return mileageRank;
    }

    @Override
    public void onShow(final Context context, RankMineViewHolderController holderController, int position, UniversalRecyclerViewAdapter adapter) {
        holderController.tvName.setString(mileageRank.user.getShowNickName());

        // The mileage is divided by 1000 and shown with one decimal place, so 12345 becomes 12.345
        // and then "12.3".
        DecimalFormat df = new DecimalFormat("0.0");
        holderController.tvValue.setText(df.format(mileageRank.mileage / 1000.00));

        TrackRankUtil.showUserAvatar(holderController.civMine, mileageRank.user);

        int myRank = mileageRank.rank;

        // Rank 0 means the user has no rank. The placeholder string goes into the current-rank
        // template instead of the number 0.
        if (myRank == 0) {
            holderController.tvMyRank.setText(context.getString(R.string.track_rank_current_rank, context.getString(R.string.track_rank_no_rank)));
        } else {
            holderController.tvMyRank.setText(context.getString(R.string.track_rank_current_rank, myRank));
        }

        holderController.tvUnit.setText(context.getString(R.string.track_rank_mileage));

        // The listener is set again on every bind so that a recycled row opens the page of the
        // user it now shows.
        holderController.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackRankUtil.jumpToUserPage(context, mileageRank.user);
            }
        });
    }

    @Override
    public void setDisplayData(MileageRank displayData) {
        mileageRank = displayData;
    }
}
