package com.bririrex.app.ui.widget.addrselector;

import com.bririrex.app.sdk.bz.devnet.model.AddrInterface;

/**
 * A pick in the list of the given level (0 province, 1 city, 2 area).
 */
public interface OnItemClickListener {
    void itemClick(AddressSelector addressSelector, AddrInterface addrInfo, int index);
}
