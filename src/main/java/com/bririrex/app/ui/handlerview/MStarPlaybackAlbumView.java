/*
 * Extends the album list with paged loading of a device's playback list. init attaches a scroll
 * listener and loads the first page, and onScroll asks for the next page once the last item comes
 * into view. Each load shows a cancelable waiting dialog and runs on a VRunnable worker. The fetch
 * happens only when the device router is an NPDDeviceRouterImpl, but initData(false) runs either
 * way. isLoading, isOver and lastLoadTimestamp are shared between the scroll callback and the
 * worker, and they gate further loads.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.router.IBaseDeviceRouter;
import com.bririrex.app.sdk.bz.devmgr.router.NPDDeviceRouterImpl;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

public class MStarPlaybackAlbumView extends AlbumListDisplay implements AbsListView.OnScrollListener {
    private boolean isLoading;
    private boolean isOver;

    public MStarPlaybackAlbumView(Context context) {
        super(context);
    }

    public MStarPlaybackAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MStarPlaybackAlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * End time of the last load; onScroll waits 500 ms after it before loading again.
     */
    private long lastLoadTimestamp;
    private WaitingDialog waitingDialog;

    private  void loadDataForSerial(boolean isFirstLoad){
        if(isFirstLoad){
            // A first load reopens paging that an earlier load ended.
            isOver = false;
        }
        // Set on the calling thread before the worker starts, so scroll events that arrive
        // meanwhile do not start a second load.
        isLoading = true;
        waitingDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_loading));
        waitingDialog.setCancelable(true);
        waitingDialog.setCanceledOnTouchOutside(true);
        waitingDialog.show();
        new VRunnable("loadDataForSerial"){
            @Override
            public void vrun() {
                IBaseDeviceRouter router = DeviceRouterService.getInstance().deviceRouter;
                if(router instanceof NPDDeviceRouterImpl) {
                    if (isFirstLoad) {
                        // The router's result becomes isOver; once it is true, onScroll stops
                        // loading until the next first load.
                        isOver = ((NPDDeviceRouterImpl) router).getPlayBackList(device);
                    } else {
                        isOver = ((NPDDeviceRouterImpl) router).loadPlaybackListNextPage(device);
                    }
                }
                initData(false);
            }

            @Override
            protected void onEnd() {
                super.onEnd();
                // The dialog is dismissed on the UI thread because onEnd is not assumed to run
                // there.
                runOnUi(()-> {
                    if (waitingDialog != null) {
                        waitingDialog.dismiss();
                        waitingDialog = null;
                    }
                });
                lastLoadTimestamp = System.currentTimeMillis();
                isLoading = false;
            }
        }.start();
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        gridView.setOnScrollListener(this);
        loadDataForSerial(true);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips when paging has ended, a load is running, the list is empty, or the last load
        // ended within 500 ms.
        if(isOver || isLoading || 0 == visibleItemCount|| 0 == totalItemCount || (System.currentTimeMillis() - lastLoadTimestamp <= 500)){
            return;
        }
        // For example, firstVisibleItem 10 with 8 visible of 18 total gives 18 >= 18, so the next
        // page loads.
        if (visibleItemCount + firstVisibleItem >= totalItemCount) {
            loadDataForSerial(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }
}
