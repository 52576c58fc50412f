/*
 * Lists music returned by LocalMediaUtils.getMusicList and hands a choice back to the host
 * activity as its result. onViewCreated builds the adapter with the video duration and a callback
 * that sets the activity result and finishes it. refreshList loads a new list and swaps the empty
 * view with the list. It runs on every onResume, and when the fragment becomes visible while
 * already resumed. Hiding or pausing the fragment calls the adapter's stop methods.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.adapter.media.LocalMusicAdapter;
import com.bririrex.app.ui.bean.LocalMusicBean;
import com.bririrex.app.ui.util.LocalMediaUtils;
import com.bririrex.app.ui.util.RecyclerMarginClickHelper;
import com.bririrex.app.ui.util.StartActivityHelper;

import java.util.ArrayList;

/**
 * 本地音乐
 *
 */
public class LocalMusicFragment extends AbsFragment {
    private RecyclerView rvLocalMusic;
    private TextView tvEmpty;
    private LocalMusicAdapter localMusicAdapter;
    /**
     * Replaced by a new list on each refresh; the adapter only sees a new list through
     * setMusicItems.
     */
    private ArrayList<LocalMusicBean> localMusicList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_music, null);
        rvLocalMusic = view.findViewById(R.id.rv_content_list);
        tvEmpty = view.findViewById(R.id.tv_local_music_empty);
        return view;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != localMusicAdapter){
            // The adapter is null when onViewCreated had no context or arguments, hence the check.
            localMusicAdapter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        Bundle arguments = getArguments();
        // Both are required; without them no adapter exists and refreshList only toggles the two
        // views.
        if (null != context && arguments != null) {

            localMusicList = new ArrayList<>();
            //获取视频时长
            long videoDuration = arguments.getLong(StartActivityHelper.VIDEO_DURATION, 0L);
            //初始化音乐适配器
            localMusicAdapter = new LocalMusicAdapter(context, videoDuration,localMusicList, (int resultCode, Intent data) -> {
                Activity activity = getActivity();
                // Finishing is skipped when the fragment is no longer attached to an activity.
                if (activity != null){
                    activity.setResult(resultCode, data);
                    activity.finish();
                }
            });

            //适配器数据监听
            localMusicAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    // Empty is judged from the changed-range size passed to this callback, not
                    // from the adapter's total count.
                    boolean isEmpty = itemCount == 0 ;
                    rvLocalMusic.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                    tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                }
            });

            rvLocalMusic.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // A tap on the list's empty margin tells the adapter to reset its items through
            // setItemNotOperating.
            RecyclerMarginClickHelper.setOnMarginClickListener(rvLocalMusic, v -> localMusicAdapter.setItemNotOperating());
            rvLocalMusic.setAdapter(localMusicAdapter);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            // Checked only when resumed, because before that onResume will refresh anyway.
            if(isResumed()){
                refreshList();
            }
        }else {
            //隐藏时停止列表中的贴片音乐裁剪任务
            if (localMusicAdapter != null) {
                localMusicAdapter.setItemNotCropping();
            }
        }
    }

    private void refreshList(){
        Context context = getContext();
        if (context == null){
            return;
        }
        // The two numeric arguments are passed straight to getMusicList as given.
        localMusicList = LocalMediaUtils.getMusicList(context, null, 5000L, 1800000L);
        boolean isEmpty = localMusicList.size() <= 0;
        tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        rvLocalMusic.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // An empty result leaves the adapter's previous items in place; only the visibility
        // changes hide them.
        if (!isEmpty && localMusicAdapter != null){
            localMusicAdapter.setMusicItems(localMusicList);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }
}
