package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.callback.FinishCallback;
import com.bririrex.app.ui.adapter.media.LocalMusicAdapter;
import com.bririrex.app.ui.bean.LocalMusicBean;
import com.bririrex.app.ui.fragment.lazy.LazyFragment;
import com.bririrex.app.ui.util.LocalMediaUtils;
import com.bririrex.app.ui.util.RecyclerMarginClickHelper;
import com.bririrex.app.ui.util.StartActivityHelper;

import java.util.ArrayList;

public class DiscoverMusicChildFragment extends LazyFragment {

    private RecyclerView rvLocalMusic;
    private TextView tvEmpty;
    private View rvContainer;
    private TextView tvCopyright;
    /**
     * Used only by the often-used branch; the category branch builds its adapter from a local list
     * instead.
     */
    private ArrayList<LocalMusicBean> localMusicBeans;
    private LocalMusicAdapter localMusicAdapter;
    // 默认为 0，4 为常用音乐
    private int type;

    // 刷新UI
    private void refreshList() {
        Context context = getContext();
        if (context != null) {
            localMusicBeans = LocalMediaUtils.getPrefMusicList(context, "often_use_music_list");
            boolean isEmpty = localMusicBeans.size() <= 0;
            tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            rvContainer.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            // When the list is empty the adapter keeps its previous items, hidden behind the empty
            // text.
            if (!isEmpty) {
                localMusicAdapter.setMusicItems(localMusicBeans);
            }
        }
    }

    @Override
    public View onLazyCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_discover_music_child, container, false);

        rvContainer = view.findViewById(R.id.rv_discover_music_container);
        rvLocalMusic = view.findViewById(R.id.rv_content_list);
        tvEmpty = view.findViewById(R.id.tv_discover_music_empty);
        tvCopyright = view.findViewById(R.id.tv_discover_copyright);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read at view creation because onLazyViewCreated and setUserVisibleHint branch on it;
            // a missing key gives 0, a category type.
            type = bundle.getInt(StartActivityHelper.COMMON_KEY_TYPE);
        }
        return view;
    }

    @Override
    public void onLazyViewCreated() {
        Context context = getContext();
        Bundle bundle = getArguments();
        if (context == null || bundle == null) {
            return;
        }
        // Shared by both branches, so choosing an item always ends the host activity with the
        // adapter's result.
        FinishCallback callback = (resultCode, data) -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        };
        long videoDuration = bundle.getLong(StartActivityHelper.VIDEO_DURATION, 0);
        // Any type outside 0 to 3 takes the often-used branch, not only 4.
        if (type != 0 && type != 1 && type != 2 && type != 3 ) {
            localMusicBeans = new ArrayList<>();
            localMusicAdapter = new LocalMusicAdapter(context, videoDuration, localMusicBeans, true, true, callback);
            tvEmpty.setText(R.string.has_no_often_music);
            // Toggles the empty state from the item count of the changed range, not from the
            // adapter's total size.
            localMusicAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    boolean isEmpty = itemCount == 0;
                    rvContainer.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                    tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                }
            });
            refreshList();
            tvCopyright.setVisibility(View.GONE);
        } else {
            ArrayList<LocalMusicBean> localMusicBeans = LocalMediaUtils.getLocalMusicBeans(context, type);
            localMusicAdapter = new LocalMusicAdapter(context, videoDuration, localMusicBeans, callback);
            tvCopyright.setVisibility(View.VISIBLE);
        }

        rvLocalMusic.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Taps on the container, or on the RecyclerView margin outside its items, clear the
        // adapter's operating state.
        rvContainer.setOnClickListener(v -> {
            localMusicAdapter.setItemNotOperating();
        });
        RecyclerMarginClickHelper.setOnMarginClickListener(rvLocalMusic, v -> {
            localMusicAdapter.setItemNotOperating();
        });
        rvLocalMusic.setAdapter(localMusicAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (localMusicAdapter != null) {
            localMusicAdapter.pause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only the often-used page reloads on becoming visible, and only while resumed;
            // refreshList also does nothing without a context.
            if (type == 4 && isResumed()) {
                refreshList();
            }
        } else {
            if (localMusicAdapter != null) {
                // Hiding the page stops cropping in the adapter; the often-used list is not
                // reloaded here.
                localMusicAdapter.setItemNotCropping();
            }
        }
    }
}
