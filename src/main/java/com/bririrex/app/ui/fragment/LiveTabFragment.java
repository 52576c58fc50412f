package com.bririrex.app.ui.fragment;

/**
 * A tab of the camera live screen: live view, playback, snapshots or urgent events. The
 * screen tells the shown tab whether it may rotate and whether its remind tips show.
 */
public abstract class LiveTabFragment extends AbsFragment {

    public abstract void enableGravity(boolean enable, boolean notifyViews);

    public abstract void updateRemindVisibility(int visibility);

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
