/*
 * Shows an UrgentEventView of urgent event files in a live tab and passes its selection state to
 * the host activity through OnMenuClickListener. onCreateView builds the view from the fragment
 * arguments and wires two selection listeners. For devices without concurrent loading, it also
 * shows a waiting dialog and sets up a task that fetches the event list before the view loads its
 * data. The remind icon is hidden while files are selected, and its popup is closed then and on
 * configuration changes. The activity toggles select-all and select mode through the two public
 * update methods.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.bz.devmgr.router.IBaseDeviceRouter;
import com.bririrex.app.sdk.bz.devmgr.router.NPDDeviceRouterImpl;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.fragment.listener.OnMenuClickListener;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.handlerview.UrgentEventView;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

public class UrgentEventFragment extends LiveTabFragment {
    
    private final static String TAG = UrgentEventFragment.class.getSimpleName();
    private UrgentEventView mUrgentEventView;
    
    private OnMenuClickListener mOnMenuClickListener;
    /**
     * Last select-all flag the view reported; updateSelectAll reads it to pick between clearing
     * and selecting everything.
     */
    private boolean mIsSelectAll;
    
    private final AlbumListDisplay.IFileSelectListener mOnFileSelectListener = new AlbumListDisplay.IFileSelectListener() {

        @Override
        public void selectNumCallBack(int selectNum, boolean isSelect, boolean isSelectAll) {
            if(mOnMenuClickListener != null){
                mIsSelectAll = isSelectAll;
                updateRemindVisibility(isSelect ? View.GONE : View.VISIBLE);
                mOnMenuClickListener.onMenuClickCallback(isSelect, mIsSelectAll);
            }
        }
    };
    
    private final AlbumListDisplay.IFileSelectTypeListener mOnFileSelectTypeListener = new AlbumListDisplay.IFileSelectTypeListener() {

        @Override
        public void selectFileType(int fileType, int fileCategroy, int selectNum) {
            if(mOnMenuClickListener != null){
                mOnMenuClickListener.onItemClickCallback(fileType, fileCategroy,selectNum);
            }
        }
    };
    private WaitingDialog waitingDialog;
    /**
     * 串行加载数据
     */
    private void loadDataForSerial() {
        new VTask<Object, Boolean>() {
            @Override
            protected Boolean doBackground(Object param) {
                Device device = mUrgentEventView.getDevice();
                if(device != null) {
                    IBaseDeviceRouter deviceRouterImpl = DeviceRouterService.getInstance().deviceRouter;
                    if(deviceRouterImpl instanceof NPDDeviceRouterImpl) {
                        NPDDeviceRouterImpl npdDeviceRouter = (NPDDeviceRouterImpl) deviceRouterImpl;
                        //加载列表数据
                        npdDeviceRouter.getEventList(device);
                    }
                    mUrgentEventView.initData(false);
                    return true;
                }
                return false;
            }

            @Override
            protected void doPost(Boolean result) {
                if(result && waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                    waitingDialog = null;
                }
            }
        };
    }

    @Override
    public void enableGravity(boolean enable, boolean notifyViews) {
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof AbsActionbarActivity) {
                ((AbsActionbarActivity) activity).enableAutoGrivate(enable, notifyViews);
            }
        }
    }
    
    @Override
    public void onAttach(Context context) {
        // A host that is not an OnMenuClickListener fails fast with a RuntimeException; the
        // listener is stored before the superclass attach runs.
        if(!(context instanceof OnMenuClickListener)){
            throw new RuntimeException(context.toString() + "must implements OnMenuClickCallbackListener");
        }
        mOnMenuClickListener = (OnMenuClickListener) context;
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUrgentEventView.dismissRemindPopupWindow();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.v(TAG, "onCreateView");
        mUrgentEventView = new UrgentEventView(getActivity());
        Bundle argument = getArguments();
        // The view's init takes an Intent, so the arguments are copied into an empty one; with no
        // arguments the view gets an Intent without extras.
        Intent intent = new Intent();
        if (argument != null) {
            intent.putExtras(argument);
        }
        mUrgentEventView.init(intent);
        mUrgentEventView.setOnFileSelectListener(mOnFileSelectListener);
        mUrgentEventView.setOnFileSelectTypeListener(mOnFileSelectTypeListener);
        updateRemindVisibility(View.VISIBLE);
        enableGravity(false,false);
        if(!VerConstant.isSupportConcurrentDevice(mUrgentEventView.getDevice())) {
            //串行加载数据
            waitingDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_waiting));
            waitingDialog.show();
            loadDataForSerial();
        }
        return mUrgentEventView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The waiting dialog is closed here in case the serial load has not finished, and the
        // field is cleared whether or not it was showing.
        if(waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        waitingDialog = null;
        if(mUrgentEventView != null) {
            mUrgentEventView.onDestroy();
            mUrgentEventView = null;
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            enableGravity(false,false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mUrgentEventView != null){
            mUrgentEventView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mUrgentEventView != null){
            mUrgentEventView.onResume();
            enableGravity(false,false);
        }
    }

    @Override
    public void updateRemindVisibility(int visibility) {
        if (activity != null && mUrgentEventView != null) {
            mUrgentEventView.setRemindIconVisibility(visibility);
            // Any visibility other than VISIBLE also closes the remind popup, so an open popup
            // does not stay on screen after its icon is hidden.
            if(visibility != View.VISIBLE){
                mUrgentEventView.dismissRemindPopupWindow();
            }
        }
    }


    public void updateSelectAll(){
        // If everything was last reported selected this clears the selection, otherwise it selects
        // all; the flag changes only through the select callback.
        if(mIsSelectAll){
            mUrgentEventView.selectCancel();
        }else{
            mUrgentEventView.selectAll();
        }
    }
    
    public void updateSelectMode(){
        // Leaves select mode when already in it, otherwise enters it passing null.
        if(mUrgentEventView.isSelectMode()){
            mUrgentEventView.exitSelectMode();
        }else{
            mUrgentEventView.intoSelectMode(null);
        }
    }
}
