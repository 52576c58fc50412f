/*
 * Shows the time ranking from the All_Rank parcelable argument as a vertical RecyclerView list,
 * with a hint layout shown when the ranking data says there are no friends. onCreateView reads the
 * argument, converts each TimeRank into a display item and hands the list to a generic adapter.
 * The first entry gets the mine row style and every later entry the normal style.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.trackRank.model.AllTrackRank;
import com.bririrex.app.sdk.bz.trackRank.model.TimeRank;
import com.bririrex.app.ui.widget.adapter.ConvertFountional;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.IRecycleViewDisplayItem;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.UniversalRecyclerViewAdapter;
import com.bririrex.app.ui.widget.adapter.trackRank.displayItem.TimeRankMineDisplayItem;
import com.bririrex.app.ui.widget.adapter.trackRank.displayItem.TimeRankNormalDisplayItem;

import java.util.List;

public class TimeRankTabFragment extends AbsFragment {

    private static final String TAG = TimeRankTabFragment.class.getName();

    private RecyclerView mRecyclerView;
    private UniversalRecyclerViewAdapter  mAdapter;
    private RelativeLayout rlytNoFriendHint;
    private AllTrackRank allTrackRank;
    private List<TimeRank> timeRankList;
    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Index 0 becomes a TimeRankMineDisplayItem and every later index a TimeRankNormalDisplayItem,
     * each filled with its TimeRank, so a list of three yields mine, normal, normal. The order of
     * the source list therefore decides which entry gets the first-row style.
     */
    private List<IRecycleViewDisplayItem> convertAdapterDataType(List<TimeRank> dataSource) {
        return ConvertFountional.forEach(dataSource, new ConvertFountional.Processor<TimeRank, IRecycleViewDisplayItem>() {
            @Override
            public IRecycleViewDisplayItem process(TimeRank element, int index) {
                IRecycleViewDisplayItem iRecycleViewDisplayItem = null;
                if (index == 0) {
                    iRecycleViewDisplayItem = new TimeRankMineDisplayItem();
                    ((TimeRankMineDisplayItem) iRecycleViewDisplayItem).setDisplayData(element);
                } else {
                    iRecycleViewDisplayItem = new TimeRankNormalDisplayItem();
                    ((TimeRankNormalDisplayItem) iRecycleViewDisplayItem).setDisplayData(element);
                }
                return iRecycleViewDisplayItem;
            }
        });
    }

    /**
     * 判定是否没有好友
     */
    private boolean isNoFriend() {
        // With no ranking data this returns false, so the no-friend hint stays hidden.
        if (allTrackRank != null) {
            return allTrackRank.isNoFriend;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.rank_fragment_layout, container, false);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        rlytNoFriendHint = (RelativeLayout) layout.findViewById(R.id.rlyt_no_friend_hint);

        // A LinearLayoutManager with no orientation given lays the rows out vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // getArguments must return a Bundle here because it is dereferenced directly; a missing
        // All_Rank entry leaves timeRankList null before conversion.
        Bundle bundle = getArguments();
        allTrackRank = bundle.getParcelable("All_Rank");
        if (allTrackRank != null) {
            timeRankList = allTrackRank.timeRank;
        }

        mAdapter = new UniversalRecyclerViewAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setList(convertAdapterDataType(timeRankList));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The hint's visibility is set explicitly in both cases, so the result follows only the
        // ranking data.
        if (isNoFriend()) {
            rlytNoFriendHint.setVisibility(View.VISIBLE);
        } else {
            rlytNoFriendHint.setVisibility(View.GONE);
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
