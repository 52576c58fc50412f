/*
 * A full-screen dialog that hosts a LocalVideoFolderFragment, giving it the inherited String
 * result action and passing this dialog's own arguments straight through.
 */
package com.bririrex.app.ui.widget.dialog;

import androidx.fragment.app.Fragment;

import com.bririrex.app.ui.fragment.LocalVideoFolderFragment;

/**
 * 本地视频列表全屏dialog
 *
 */
public class LocalVideoFolderDialogFragment extends FullScreenDialogFragment<String>{

    @Override
    Fragment createFragment() {
        LocalVideoFolderFragment fragment = new LocalVideoFolderFragment();
        fragment.setResultAction(resultAction);
        fragment.setArguments(getArguments());
        return fragment;
    }
}
