/*
 * Shows a vertical list of folders read from the arguments under KEY_FOLDER_LIST. It passes
 * resultAction to LocalVideoFolderAdapter, so the host must call setResultAction before
 * onViewCreated runs. A later call only changes this field, not the reference the adapter already
 * holds.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.adapter.media.LocalVideoFolderAdapter;
import com.bririrex.app.ui.util.StartActivityHelper;

import java.util.ArrayList;

/**
 * 本地目录列表
 */
public class LocalVideoFolderFragment extends AbsFragment {
    private RecyclerView rvVideoFolder;
    /**
     * Holds whatever was set before onViewCreated; it is null if setResultAction was never called.
     */
    private ResultAction<String> resultAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_video_folder, null);
        rvVideoFolder = view.findViewById(R.id.rv_video_folder);

        return view;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        Bundle arguments = getArguments();
        // Without a context or arguments the RecyclerView gets no adapter and stays empty.
        if (null != context && arguments != null){

            // The list is read as a raw ArrayList, so its element type is left to the adapter.
            ArrayList list = arguments.getParcelableArrayList(StartActivityHelper.KEY_FOLDER_LIST);

            LocalVideoFolderAdapter folderAdapter = new LocalVideoFolderAdapter(context, list, resultAction);

            rvVideoFolder.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
            rvVideoFolder.setAdapter(folderAdapter);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Must run before onViewCreated for the action to reach the adapter.
     */
    public void setResultAction(ResultAction<String> action){
        resultAction = action;
    }

}
