package com.bririrex.app.ui.widget.adapter.base.recyclerAdapter;

import android.content.Context;

/**
 * A row of UniversalRecyclerViewAdapter; H is the controller class that draws it, D its data.
 */
public interface IRecycleViewDisplayItem<H extends AbsRecyclerViewHolderController, D> {

    D getDisplayData();

    void setDisplayData(D displayData);

    void onShow(Context context, H holderController, int position, UniversalRecyclerViewAdapter adapter);
}
