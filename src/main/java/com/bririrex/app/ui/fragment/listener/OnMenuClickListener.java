package com.bririrex.app.ui.fragment.listener;

/**
 * The screen hosting an album tab hears its selection here.
 */
public interface OnMenuClickListener {

    /** Select mode was entered or left; isSelectAll tells whether every file is selected. */
    void onMenuClickCallback(boolean isEnter, boolean isSelectAll);

    /** The selection changed: how many files, how many pictures, how many videos. */
    void onItemClickCallback(int selectCount, int selectImage, int selectVideo);
}
