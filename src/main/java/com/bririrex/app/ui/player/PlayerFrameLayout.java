/*
 * Hosts the player's video surface, a snapshot view kept at the same place, and the media-control
 * strip, and resizes or reorders them as orientation and GPS state change. Setup runs on the first
 * layout pass (onLayout calls init), which looks up the children by id. Before that, setFrameMode
 * and updateFrameView only store their inputs, and init replays them. updateFrameView picks the
 * surface's content mode from the stored GPS state and orientation, tells the media controller and
 * the surface, then sizes the children through updateFrameViewsParams. frameSwap reorders children
 * and wraps the move in pre and done callbacks to the registered listeners, the surface being one
 * of them from init on.
 */
package com.bririrex.app.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;

import java.util.HashSet;

import org.videolan.libvlc.Util;

/**
 * 显示view父布局
 */
public class PlayerFrameLayout extends RelativeLayout {
    public static final int FRAME_MODE_LOCAL = 0;// 本地模式
    public static final int FRAME_MODE_BASE = 1;// 基本模式，没有gps大体指南针
    public static final int FRAME_MODE_GPS = 2;// 实时gps模式，有完整指南针
    private static final String TAG = "PlayerFrameLayout";

    public FrameSurfaceView frameSurface;
    public View surfaceSnapshotView;
    private VMediaController mediaCtrl;
    protected SportHandlerView sportHandlerView;
    /** 当前操作的设备 */
    private Device mdev;
    /**
     * Stored even before setup so init can apply it; only FRAME_MODE_GPS lets updateFrameView keep
     * GPS info, other modes clear it to null.
     */
    private int frameMode = FRAME_MODE_LOCAL;
    /**
     * A set, so adding the same listener twice registers it once; frameSwap iterates it in no
     * fixed order.
     */
    private HashSet<OnFrameSwapListener> listeners = new HashSet<OnFrameSwapListener>();
    private MediaCtrlLineLayouter frameMediaCtrl;
    private GpsStateInfo gpsStateInfo;
    /**
     * Starts as true but is overwritten from the current configuration in init.
     */
    private boolean isLandscape = true;
    private boolean isFrameOsdShow = false;
    /**
     * Becomes true once the children are looked up; methods that touch frameSurface return early
     * while it is false.
     */
    private boolean isInited = false;

    @SuppressLint("NewApi")
    private void init(Context context) {
        if (isInited) {
            return;
        }
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.frameSurface = (FrameSurfaceView) findViewById(com.cam.ddpai_overseas.R.id.surface_view_lay);
        surfaceSnapshotView = findViewById(com.cam.ddpai_overseas.R.id.surface_snapshot_lay);
        frameMediaCtrl = (MediaCtrlLineLayouter) findViewById(com.cam.ddpai_overseas.R.id.control_surface_view);
        this.listeners.add(frameSurface);
        // Must be set before the next two calls, which otherwise return early without applying the
        // stored mode and GPS state.
        isInited = true;

        setFrameMode(frameMode);
        updateFrameView(gpsStateInfo);
        // Sent once, when setup finishes.
        AppLib.getInstance().liveMgr.notifyMessage(143385, null);

    }

    private void updateFitsSystemWindows() {
        if (Util.isICSOrLater()) {
            if (isInited) {
                MediaCtrlLineLayouter ctrLayout = frameMediaCtrl;
                boolean isLTPLandscape = false;
                if (gpsStateInfo != null) {
                    switch (gpsStateInfo.state) {
                        case 0:
                        case 3:
                            isLTPLandscape = false;
                            break;
                        case 1:
                        case 2:
                            isLTPLandscape = isLandscape;
                            break;
                    }
                }
                // Only the control strip keeps fitsSystemWindows; every other child has it cleared
                // and its padding zeroed, so system-window insets pad only the controls.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child.equals(ctrLayout)) {
                        child.setFitsSystemWindows(true);
                        continue;
                    }
                    child.setFitsSystemWindows(false);
                    child.setPadding(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * 不能添加重复的
     * 
     * @param listener
     */
    public void addOnFrameSwapListener(OnFrameSwapListener listener) {
        // A listener already in the set is ignored.
        this.listeners.add(listener);
    }

    /**
     * Does nothing before setup, since frameSurface is not yet looked up then.
     */
    public void destroy() {
        if (!isInited) {
            return;
        }

        uiHandler.destroy();
        this.frameSurface.destroy();
    }

    /**
     * @param pre_position
     *            个数序号
     * @param new_position
     *            数据序号
     */
    public boolean frameSwap(int pre_position, int new_position) {
        boolean result = false;
        int cnt = getChildCount();
        // Out-of-range or equal positions return false and notify no listener.
        if (pre_position >= cnt || new_position >= cnt || pre_position == new_position || pre_position < 0
                || new_position < 0) {
            return result;
        }
        result = true;
        for (OnFrameSwapListener listener : listeners) {
            listener.onFrameSwap(pre_position, new_position, OnFrameSwapListener.status_pre);
        }
        int offset = Math.abs(pre_position - new_position);
        // Adjacent children swap by moving the later one before the earlier: children [A,B,C] with
        // (1,2) remove C and insert it at 1, giving [A,C,B].
        if (offset == 1) {
            View source = getChildAt(Math.max(pre_position, new_position));
            removeView(source);
            addView(source, Math.min(pre_position, new_position));
        } else {
            View source = getChildAt(pre_position);
            View target = getChildAt(new_position);
            removeView(source);
            removeView(target);
            // The lower position is filled first so the second insert lands at the right index:
            // [A,B,C] with (0,2) removes both to [B], inserts C at 0 giving [C,B], then A at 2
            // giving [C,B,A]; (2,0) gives the same result.
            if (pre_position < new_position) {
                addView(target, pre_position);
                addView(source, new_position);
            } else {
                addView(source, new_position);
                addView(target, pre_position);
            }
        }
        for (OnFrameSwapListener listener : listeners) {
            listener.onFrameSwap(pre_position, new_position, OnFrameSwapListener.status_done);
        }
        return result;
    }

    /**
     * Inflates the sport view stub only once; later calls, or calls after setSportHandlerView has
     * supplied a view, skip it. The view is sized 0 by 0 so it takes no space.
     */
    public void initWater() {
        if (null == sportHandlerView) {
            ViewStub root = (ViewStub) findViewById(com.cam.ddpai_overseas.R.id.sport_view_lay_stub);
            root.inflate();
            sportHandlerView = (SportHandlerView) findViewById(com.cam.ddpai_overseas.R.id.sport_view_lay);
            ViewGroup.LayoutParams lp = sportHandlerView.getLayoutParams();
            lp.height = 0;
            lp.width = 0;
            sportHandlerView.setLayoutParams(lp);
        }
    }

    /**
     * Gives the snapshot view the same params as the surface so the two overlap.
     */
    public void mapVisibleChangeLayout(LayoutParams params) {
        if (frameSurface != null) {
            frameSurface.setLayoutParams(params);
        }

        if (surfaceSnapshotView != null) {
            surfaceSnapshotView.setLayoutParams(params);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mediaCtrl != null) {
            mediaCtrl.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Setup is tried here because the children exist by the time the first layout runs; init
        // returns at once on later passes.
        init(getContext());
    }

    public void onPause() {
    }

    public void onResume() {
        // Reapplies the stored GPS state, so a change of orientation or mode made while paused
        // shows up.
        updateFrameView(gpsStateInfo);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    public void onDoubleClick(View v) {
    }

    public void onLowMemory() {
    }

    public void setCurOprDevice(Device mdev) {
        this.mdev = mdev;
    }

    /**
     * In GPS mode the GPS info on the surface follows the player-dial config flag; in the local
     * and base modes it is hidden.
     */
    public void setFrameMode(int mode) {
        frameMode = mode;
        if (!isInited) {
            return;
        }
        if (mode == FRAME_MODE_LOCAL) {
            frameSurface.setGpsInfoVisibility(false);
        } else if (mode == FRAME_MODE_BASE) {
            frameSurface.setGpsInfoVisibility(false);
        } else if (mode == FRAME_MODE_GPS) {
            frameSurface.setGpsInfoVisibility(AppLib.getInstance().configMgr.config.isShwoPlayerDial);
        }

    }

    public void setMediaCtrl(VMediaController mediaCtrl) {
        this.mediaCtrl = mediaCtrl;
        if (mediaCtrl != null) {
            // Gives the controller a back reference to this layout.
            mediaCtrl.setPlayerFrameLayout(this);
        }
    }

    public void setSportHandlerView(SportHandlerView sportHandlerView) {
        this.sportHandlerView = sportHandlerView;
    }

    /**
     * Does work only when the orientation really flips between landscape and non-landscape.
     */
    public void updateByFigurationChanged(Configuration newConfig) {
        boolean isnew = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape == isnew) {
            return;
        }
        isLandscape = isnew;
        updateFrameView(gpsStateInfo);
    }

    public void updateFrameView(final GpsStateInfo info, boolean isSync) {
        // True posts the update to uiHandler so it runs later; false runs it at once on the
        // calling thread.
        if (isSync) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    updateFrameView(info);
                }
            });
        } else {
            updateFrameView(info);
        }
    }

    public void updateFrameView(final GpsStateInfo info) {
        if (info != null) {
            VLog.v(TAG, "updateFrameView " + frameMode + " " + isInited + " " + info.state);
        }
        // Outside GPS mode the info is dropped, so the no-GPS branch below is taken.
        this.gpsStateInfo = frameMode == FRAME_MODE_GPS ? info : null;
        // Called before the setup check, but it does nothing itself until setup is done.
        updateFitsSystemWindows();
        if (!isInited) {
            return;
        }

        // States 0 and 3 act like no GPS: the car version always uses full, otherwise landscape
        // uses full and portrait half_top. States 1 and 2 use full or half_top by orientation even
        // on the car version. Any other state leaves the content mode unchanged.
        if (gpsStateInfo != null) {
            switch (gpsStateInfo.state) {
                case 0:
                case 3:
                    if (GlobalConfig.isCarVersion()) {
                        frameSurface.setContentMode(AbsFrameView.MODE.full);
                    } else {
                        frameSurface.setContentMode(isLandscape ? AbsFrameView.MODE.full : AbsFrameView.MODE.half_top);
                    }
                    break;
                case 1:
                case 2:
                    if (isLandscape) {
                        frameSurface.setContentMode(AbsFrameView.MODE.full);
                    } else {
                        frameSurface.setContentMode(AbsFrameView.MODE.half_top);
                    }
                    break;
            }
        } else {
            if (GlobalConfig.isCarVersion()) {
                frameSurface.setContentMode(AbsFrameView.MODE.full);
            } else {
                frameSurface.setContentMode(isLandscape ? AbsFrameView.MODE.full : AbsFrameView.MODE.half_top);
            }
        }
        if (mediaCtrl != null) {
            mediaCtrl.onGpsStatusChange(gpsStateInfo, isLandscape);
        }
        frameSurface.onGpsStatusChange(gpsStateInfo, isLandscape);
        // Passes 1 for portrait and 2 for landscape.
        updateFrameViewsParams(!isLandscape ? 1 : 2);
    }

    /**
     * Mode 2 leaves the surface at MATCH_PARENT; any other value sizes it to a 16:10 box across
     * the shorter screen side. A 1080 by 2340 screen gives width 1080 and height 1080*10/16 = 675.
     * calculateSurfaceHeight is only logged.
     */
    public void updateFrameViewsParams(int mode) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int suireHeight = (int) getResources().getDimension(com.cam.ddpai_overseas.R.dimen.local_surface_title_height);
        int bottomCtrlHeight = (int) (getResources().getDimension(com.cam.ddpai_overseas.R.dimen.live_top_button_height)
                + getResources().getDimension(com.cam.ddpai_overseas.R.dimen.live_bottom_button_height));
        int height = LayoutParams.MATCH_PARENT;
        int width = LayoutParams.MATCH_PARENT;

        if (mode == 2) {

        } else {
            width = Math.min(dm.widthPixels, dm.heightPixels);
            height = (width * 10) / 16;
            int calculateSurfaceHeight = (dm.heightPixels - suireHeight - bottomCtrlHeight) / 2;
            VLog.v(TAG, "calculateSurfaceHeight = " + calculateSurfaceHeight + ", 16:9 Height = " + height);
        }

        if (frameSurface != null) {
            ViewGroup.LayoutParams params = frameSurface.getLayoutParams();
            params.width = width;
            params.height = height;
            frameSurface.setLayoutParams(params);
        }
        if (frameMediaCtrl != null) {
            LayoutParams params = (LayoutParams) frameMediaCtrl.getLayoutParams();
            // In landscape the controls fill the parent from the top, over the surface; otherwise
            // they wrap their content below the surface.
            if (mode == 2) {
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.MATCH_PARENT;
                params.addRule(ALIGN_PARENT_TOP);
            } else {
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.WRAP_CONTENT;
                // The same params object is reused, so the top rule added in landscape must be
                // removed here or it would stay in force.
                params.removeRule(ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.BELOW, R.id.surface_view_lay);
            }
            frameMediaCtrl.setLayoutParams(params);
        }

        // ensure that suface view and it's snapshot view are at the same place
        if (surfaceSnapshotView != null) {
            ViewGroup.LayoutParams params = surfaceSnapshotView.getLayoutParams();
            params.width = width;
            params.height = height;
            surfaceSnapshotView.setLayoutParams(params);
        }
    }

    /**
     * destroy() tears this handler down; updateFrameView(info, true) posts its work to it.
     */
    public WeakHandler<PlayerFrameLayout> uiHandler = new WeakHandler<PlayerFrameLayout>(this) {

    };

    public PlayerFrameLayout(Context context) {
        super(context);
    }

    public PlayerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * status_pre fires before the children move and status_done after, both with the positions
     * passed to frameSwap.
     */
    public interface OnFrameSwapListener {
        public static final int status_pre = 0;
        public static final int status_done = 1;

        public void onFrameSwap(int src_position, int des_position, int status);
    }

}
