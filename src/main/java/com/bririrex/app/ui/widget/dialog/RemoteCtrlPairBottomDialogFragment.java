/*
 * Bottom dialog whose content is a remote-control pairing fragment bound to one device, and which
 * closes on a touch outside it.
 */
package com.bririrex.app.ui.widget.dialog;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.fragment.RemoteCtrlPairingFragment;

/**
 * 遥控器配对对话框
 */
public class RemoteCtrlPairBottomDialogFragment extends CommonBottomDialogFragment<Boolean> {

    private Device mDevice;

    @Override
    CommonResultActionFragment<Boolean> createContentFragment() {
        RemoteCtrlPairingFragment fragment = new RemoteCtrlPairingFragment();
        fragment.setParameters(mDevice);
        return fragment;
    }

    /**
     * Must be called before the content fragment is created. Anything other than a Device is
     * ignored and leaves mDevice unchanged.
     */
    public void setParameters(Object object) {
        if (object instanceof Device) {
            mDevice = (Device) object;
        }
    }

    @Override
    boolean shouldCancelOnTouchOutside() {
        return true;
    }
}
