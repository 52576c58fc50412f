/*
 * Bottom dialog fragment that hosts DeviceConnectLittleFragment for the Device given through
 * setParameters. Its result action closes the dialog and, on a true result, removes all activities
 * through ActivityCollector. setParameters must run before createContentFragment, which reads the
 * device.
 */
package com.bririrex.app.ui.widget.dialog;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.fragment.DeviceConnectLittleFragment;
import com.bririrex.app.ui.util.ActivityCollector;

public class DeviceConnectLittleDialogFragment extends CommonBottomDialogFragment<Boolean> {

    private Device mDevice;

    @Override
    CommonResultActionFragment<Boolean> createContentFragment() {
        setResultAction(r -> {
            dismiss();
            if (r != null && r) {
                // Only a non-null true result clears the activities; false or null only closes the
                // dialog.
                ActivityCollector.removeAllActivity();
            }
        });
        DeviceConnectLittleFragment deviceConnectLittleFragment = new DeviceConnectLittleFragment();
        deviceConnectLittleFragment.setParameters(mDevice);
        return deviceConnectLittleFragment;
    }

    @Override
    boolean shouldCancelOnTouchOutside() {
        return true;
    }

    /**
     * Arguments that are not a Device are ignored, and the earlier device is kept.
     */
    public void setParameters(Object params) {
        if (params instanceof Device) {
            this.mDevice = (Device) params;
        }
    }

}
