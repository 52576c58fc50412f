package com.bririrex.app.ui.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bumptech.glide.Glide;

/**
 * The picture layer of the player: the surface the video draws on, the cover shown before the
 * first frame, the centre play button, the wait spinner and the H.265 warning. While
 * gestureEnable is set, a vertical drag on the right half sets the volume and on the left half
 * the brightness; a single tap goes to the listener set with setOnSingleClickListener.
 */
public class FrameSurfaceView extends AbsFrameView {
    public boolean gestureEnable;
    public ImageView defaultVideoCover;
    public CoverImageView videoCover;
    public ImageView ivFrameSurfacePlayButton;
    private SurfaceView contentView;
    private TextView h265WarnView;
    private View gpsInfoView;
    private boolean gpsInfoVisible;
    private AbsMediaPlayerLib mediaPlayerLib;
    private OnClickListener singleClickListener;
    private PopupWindow h265Popup;
    private PopupWindow menuPopup;
    private GestureDetector gestureDetector;
    private int dragStartValue;

    /** The cover picture, loaded from an address, or from the second one when it has none. */
    public static class CoverImageView extends AppCompatImageView {
        public CoverImageView(Context context) {
            super(context);
        }

        public void setImageUrl(String url, String fallbackUrl) {
            Glide.with(getContext()).load(TextUtils.isEmpty(url) ? fallbackUrl : url).into(this);
        }
    }

    public FrameSurfaceView(Context context) {
        this(context, null);
    }

    public FrameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = new SurfaceView(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        defaultVideoCover = new ImageView(context);
        defaultVideoCover.setBackgroundColor(Color.BLACK);
        defaultVideoCover.setVisibility(GONE);
        addView(defaultVideoCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoCover = new CoverImageView(context);
        videoCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoCover.setVisibility(GONE);
        addView(videoCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        ivFrameSurfacePlayButton = new ImageView(context);
        ivFrameSurfacePlayButton.setImageResource(R.drawable.play_video_button_selector);
        ivFrameSurfacePlayButton.setVisibility(GONE);
        ivFrameSurfacePlayButton.setOnClickListener(v -> AppLib.getInstance().videoMgr.notifyMessage(143379, null));
        addView(ivFrameSurfacePlayButton, center);
        ProgressBar waitProgress = new ProgressBar(context);
        waitProgress.setId(R.id.wait_progress);
        waitProgress.setVisibility(GONE);
        addView(waitProgress, new LayoutParams(center));
        h265WarnView = new TextView(context);
        h265WarnView.setId(R.id.tv_playback_h265);
        h265WarnView.setText(R.string.h265_warn_setting);
        h265WarnView.setTextColor(Color.WHITE);
        h265WarnView.setVisibility(GONE);
        h265WarnView.setOnClickListener(v -> showH265WarnPopup());
        LayoutParams bottom = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottom.addRule(ALIGN_PARENT_BOTTOM);
        addView(h265WarnView, bottom);
        gpsInfoView = new ImageView(context);
        ((ImageView) gpsInfoView).setImageResource(R.drawable.map_icon_mycar);
        gpsInfoView.setVisibility(GONE);
        LayoutParams corner = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        corner.addRule(ALIGN_PARENT_TOP);
        corner.addRule(ALIGN_PARENT_END);
        addView(gpsInfoView, corner);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dragStartValue = mediaCtrl == null ? 0 : (e.getX() > getWidth() / 2f ? mediaCtrl.getCurVolume() : mediaCtrl.getLightness());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleClickListener != null) {
                    singleClickListener.onClick(FrameSurfaceView.this);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!gestureEnable || mediaCtrl == null || e1 == null || getHeight() == 0
                        || Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX())) {
                    return false;
                }
                int delta = (int) ((e1.getY() - e2.getY()) * 100 / getHeight());
                if (e1.getX() > getWidth() / 2f) {
                    mediaCtrl.adjustVolume(Math.max(0, Math.min(100, dragStartValue + delta)));
                } else {
                    mediaCtrl.adjustLightness(Math.max(0, Math.min(100, dragStartValue + delta)));
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public SurfaceView getContentView() {
        return contentView;
    }

    public void setMediaPlayerLib(AbsMediaPlayerLib mediaPlayerLib) {
        this.mediaPlayerLib = mediaPlayerLib;
    }

    public void setOnSingleClickListener(OnClickListener listener) {
        this.singleClickListener = listener;
    }

    /** The GPS mark shows only where the frame allows it and the camera has a fix. */
    public void setGpsInfoVisibility(boolean visible) {
        gpsInfoVisible = visible;
        if (!visible) {
            gpsInfoView.setVisibility(GONE);
        }
    }

    public void onGpsStatusChange(GpsStateInfo stateInfo, boolean isLandscape) {
        boolean hasFix = stateInfo != null && (stateInfo.state == 1 || stateInfo.state == 2);
        gpsInfoView.setVisibility(gpsInfoVisible && hasFix && isLandscape ? VISIBLE : GONE);
    }

    /** The overlays of the picture show in landscape only; the player fits the new size. */
    public void updateChildSurfaceShow(boolean show, Configuration config) {
        gpsInfoView.setVisibility(show && gpsInfoVisible ? gpsInfoView.getVisibility() : GONE);
        if (mediaPlayerLib != null) {
            post(() -> mediaPlayerLib.updateZoomMode());
        }
    }

    public void showH265Warn() {
        h265WarnView.setVisibility(VISIBLE);
    }

    public void hideH265Warn() {
        h265WarnView.setVisibility(GONE);
    }

    public void showH265WarnPopup() {
        closeH265WarnPopup();
        if (getWindowToken() == null) {
            return;
        }
        TextView text = new TextView(getContext());
        text.setText(R.string.frame_surface_h265_warn);
        text.setBackgroundColor(Color.WHITE);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        h265Popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        h265Popup.showAtLocation(this, Gravity.CENTER, 0, 0);
    }

    public void closeH265WarnPopup() {
        if (h265Popup != null) {
            h265Popup.dismiss();
            h265Popup = null;
        }
    }

    /** The menu of the more button: report (where the file allows it) and delete. */
    public void showMoreBubble(ImageView anchor, boolean isSupportReport) {
        dismissMenuPop();
        LinearLayout menu = new LinearLayout(getContext());
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        if (isSupportReport) {
            menu.addView(menuItem(R.string.comm_btn_report, () -> mediaCtrl.reportVideo()));
        }
        menu.addView(menuItem(R.string.comm_btn_delete, () -> mediaCtrl.deleteVideo()));
        menuPopup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.showAsDropDown(anchor);
    }

    private View menuItem(int textRes, Runnable action) {
        TextView item = new TextView(getContext());
        item.setText(textRes);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(v -> {
            dismissMenuPop();
            if (mediaCtrl != null) {
                action.run();
            }
        });
        return item;
    }

    public boolean isShowingMenuPop() {
        return menuPopup != null && menuPopup.isShowing();
    }

    public void dismissMenuPop() {
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
    }

    @Override
    public void destroy() {
        closeH265WarnPopup();
        dismissMenuPop();
        super.destroy();
    }
}
