/*
 * Shows the shared wait layout stretched to fill the dialog window.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.ViewGroup;

import com.cam.ddpai_overseas.R;

public class WaitingFullDialog extends VDialog {

    private static String dlgID = "WaitingFullDialog_" + System.currentTimeMillis();

	public WaitingFullDialog(Context context) {
		super(context, dlgID);
		setContentView(R.layout.common_wait_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Renewed after super, so the next instance registers under a new timestamped id, not this
		// one's.
		dlgID = "WaitingFullDialog_" + System.currentTimeMillis();
	}

}
