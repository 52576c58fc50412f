/*
 * Gives the recycler adapters their default load-more footer: it names the layout to inflate and,
 * once the root view exists, keeps that layout's loading text view in tvLoad.
 */
package com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.loadmore;

import android.view.View;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.widget.adapter.base.recyclerAdapter.AbsRecyclerViewHolderController;

/**
 * 默认loadMore 视图
 */
public class DefaultLoadMoreHolderController extends AbsRecyclerViewHolderController {
	public TextView tvLoad;
	@Override
	protected int getLayoutId() {
		return R.layout.recycler_view_default_load_more_layout;
	}
	@Override
	protected void findViews(View root) {
		tvLoad = (TextView) root.findViewById(R.id.tv_load);
	}
}
