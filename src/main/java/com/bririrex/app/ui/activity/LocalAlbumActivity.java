/*
 * Hosts a local album screen with three tabs (video, image, urgent), each backed by an album list
 * view that is created up front and kept in a list indexed by tab constant. A tab click
 * initializes that tab's view on its first visit, swaps it into the container and restyles the tab
 * row. The album views report their selection state back through two shared listeners, which drive
 * the header buttons and title. The header back button and the hardware back key then either step
 * out of selection or close the screen, and pause, resume and destroy are forwarded to each view
 * that exists.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.handlerview.AlbumPhotosModeView2New;
import com.bririrex.app.ui.handlerview.AlbumUrgentModeView2New;
import com.bririrex.app.ui.handlerview.AlbumVideoModeView2New;
import com.bririrex.app.ui.util.DrawableUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class LocalAlbumActivity extends AbsActionbarActivity
        implements View.OnClickListener {
    private static final String TAG = LocalAlbumActivity.class.getSimpleName();
    /**
     * Intent extra key; when true, the screen opens on the urgent tab instead of the video tab.
     */
    public static final String INDEX_URGENT = "index_urgent";
    /**
     * Intent extra key read from the launching intent and copied into the intent passed to each
     * album view's initialize.
     */
    public static final String IS_FROM_APP_STORAGE = "is_from_app_storage";
    /**
     * The tab constants double as positions in mAlbumViewList, because loadAlbumViews inserts the
     * views at these indices, so changing one breaks getCurrentAlbumView.
     */
    private static final int INDEX_TAB_VIDEO = 0;
    private static final int INDEX_TAB_IMAGE = 1;
    private static final int INDEX_TAB_URGENT = 2;
    /**
     * Built in loadAlbumViews and carrying only the IS_FROM_APP_STORAGE flag; it is handed to each
     * view on its first initialize.
     */
    private Intent intent;
    private TextView mBtnAlbumBack;
    private TextView mTvAlbumTitle;
    private TextView mBtnAlbumSelect;
    private LinearLayout mTabLayout;
    private TextView mBtnAlbumVideo;
    private TextView mBtnAlbumImage;
    private TextView mBtnAlbumUrgent;
    private FrameLayout mAlbumContainer;
    /**
     * Index into mAlbumViewList of the tab now shown; the select-all and select-mode actions act
     * only on that view.
     */
    private int mCurrentAlbumIndex;
    /**
     * Once-only guards, so each tab's view is initialized on its first visit rather than at
     * startup.
     */
    private boolean isTabVideoInit;
    private boolean isTabImageInit;
    private boolean isTabUrgentInit;
    /**
     * Copies of the current view's selection state, written only by mFileSelectListener;
     * onBackPressed, onClick and updateSelectViews branch on them.
     */
    private boolean mIsSelectMode;
    private boolean mIsSelectAll;
    private List<AlbumListDisplay> mAlbumViewList = new ArrayList<>();
    private AlbumVideoModeView2New mAlbumVideoView;
    private AlbumPhotosModeView2New mAlbumImageView;
    private AlbumUrgentModeView2New mAlbumUrgentView;
    /**
     * Shared by all three views; selectNum is ignored, and only the mode and all-selected flags
     * are kept before the header is redrawn.
     */
    private AlbumListDisplay.IFileSelectListener mFileSelectListener =
            new AlbumListDisplay.IFileSelectListener() {
        @Override
        public void selectNumCallBack(int selectNum, boolean isSelectMode, boolean isSelectAll) {
            mIsSelectMode = isSelectMode;
            mIsSelectAll = isSelectAll;
            updateSelectViews();
        }
    };
    /**
     * Rewrites the title with the selection count and kind: photoNum 2 with videoNum 0 picks the
     * image wording, both nonzero picks the mixed wording, and both zero leaves the kind empty;
     * fileSize and the kind fill the select_file_title pattern.
     */
    private AlbumListDisplay.IFileSelectTypeListener mFileSelectTypeListener =
            new AlbumListDisplay.IFileSelectTypeListener() {
        @Override
        public void selectFileType(int fileSize, int photoNum, int videoNum) {
            String fileType = "";
            if (photoNum != 0 && videoNum != 0) {
                fileType = getString(R.string.select_file_project_title);
            } else if (photoNum != 0) {
                fileType = getString(R.string.select_file_image_title);
            } else if (videoNum != 0) {
                fileType = getString(R.string.select_file_video_title);
            }
            mTvAlbumTitle.setText(MessageFormat.format(getString(R.string.select_file_title), fileSize, fileType));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album);
        this.getSupportActionBar().hide();
        // initViews must run before initListener, because the listeners are attached to album
        // views created in loadAlbumViews, and initListener's performClick needs the container to
        // exist.
        initViews();
        initListener();
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAlbumVideoView != null) {
            mAlbumVideoView.onDestroy();
            mAlbumVideoView = null;
        }
        if (mAlbumImageView != null) {
            mAlbumImageView.onDestroy();
            mAlbumImageView = null;
        }
        if (mAlbumUrgentView != null) {
            mAlbumUrgentView.onDestroy();
            mAlbumUrgentView = null;
        }
        // The list holds the same three views that were just destroyed, so it is emptied and
        // dropped afterwards.
        if (mAlbumViewList != null && !mAlbumViewList.isEmpty()) {
            mAlbumViewList.clear();
            mAlbumViewList = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAlbumVideoView != null) {
            mAlbumVideoView.onPause();
        }
        if (mAlbumImageView != null) {
            mAlbumImageView.onPause();
        }
        if (mAlbumUrgentView != null) {
            mAlbumUrgentView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAlbumVideoView != null) {
            mAlbumVideoView.onResume();
        }
        if (mAlbumImageView != null) {
            mAlbumImageView.onResume();
        }
        if (mAlbumUrgentView != null) {
            mAlbumUrgentView.onResume();
        }
        enableAutoGrivate(false, false);
    }

    /**
     * No bounds check; index must be one of the tab constants, which is valid because
     * loadAlbumViews always fills all three positions.
     */
    private AlbumListDisplay getCurrentAlbumView(int index) {
        return mAlbumViewList.get(index);
    }

    private void initListener() {
        mBtnAlbumBack.setOnClickListener(this);
        mBtnAlbumSelect.setOnClickListener(this);
        mBtnAlbumVideo.setOnClickListener(this);
        mBtnAlbumImage.setOnClickListener(this);
        mBtnAlbumUrgent.setOnClickListener(this);
        mAlbumVideoView.setOnFileSelectListener(mFileSelectListener);
        mAlbumImageView.setOnFileSelectListener(mFileSelectListener);
        mAlbumUrgentView.setOnFileSelectListener(mFileSelectListener);
        mAlbumVideoView.setOnFileSelectTypeListener(mFileSelectTypeListener);
        mAlbumImageView.setOnFileSelectTypeListener(mFileSelectTypeListener);
        mAlbumUrgentView.setOnFileSelectTypeListener(mFileSelectTypeListener);
        // Choosing the first tab through performClick routes it through onClick and
        // switchTabAlbum, so it is initialized, shown and styled exactly as if the user had tapped
        // it.
        boolean isOpenUrgent = getIntent().getBooleanExtra(INDEX_URGENT, false);
        if (isOpenUrgent) {
            mBtnAlbumUrgent.performClick();
        } else {
            mBtnAlbumVideo.performClick();
        }
    }

    private void initViews() {
        mBtnAlbumBack = (TextView) findViewById(R.id.btn_album_back);
        mTvAlbumTitle = (TextView) findViewById(R.id.tv_album_title);
        mBtnAlbumSelect = (TextView) findViewById(R.id.btn_album_select);
        mTabLayout = (LinearLayout) findViewById(R.id.ll_tab_layout);
        mBtnAlbumVideo = (TextView) findViewById(R.id.btn_album_video);
        mBtnAlbumImage = (TextView) findViewById(R.id.btn_album_image);
        mBtnAlbumUrgent = (TextView) findViewById(R.id.btn_album_urgent);
        mAlbumContainer = (FrameLayout) findViewById(R.id.fl_album_container);
        loadAlbumViews();
    }

    private void loadAlbumViews() {
        boolean isFromAPPStorage = getIntent().getBooleanExtra(IS_FROM_APP_STORAGE, false);
        intent = new Intent();
        intent.putExtra(IS_FROM_APP_STORAGE, isFromAPPStorage);
        mAlbumVideoView = new AlbumVideoModeView2New(this);
        mAlbumImageView = new AlbumPhotosModeView2New(this);
        mAlbumUrgentView = new AlbumUrgentModeView2New(this);

        mAlbumViewList.add(INDEX_TAB_VIDEO, mAlbumVideoView);
        mAlbumViewList.add(INDEX_TAB_IMAGE, mAlbumImageView);
        mAlbumViewList.add(INDEX_TAB_URGENT, mAlbumUrgentView);
    }

    private void switchTabAlbum(int id) {
        // An unrecognized id leaves index at 0, the video tab, and skips every initialize call;
        // onClick passes only the three tab ids here.
        int index = 0;
        switch (id) {
            case R.id.btn_album_video:
                if (!isTabVideoInit) {
                    isTabVideoInit = true;
                    mAlbumVideoView.initialize(intent);
                }
                index = INDEX_TAB_VIDEO;
                break;
            case R.id.btn_album_image:
                if (!isTabImageInit) {
                    isTabImageInit = true;
                    mAlbumImageView.initialize(intent);
                }
                index = INDEX_TAB_IMAGE;
                break;
            case R.id.btn_album_urgent:
                if (!isTabUrgentInit) {
                    isTabUrgentInit = true;
                    mAlbumUrgentView.initialize(intent);
                }
                index = INDEX_TAB_URGENT;
                break;
            default:
                break;
        }
        mCurrentAlbumIndex = index;
        // Only one album view is attached at a time; the previous tab's view leaves the container
        // but stays alive in the list with its state.
        mAlbumContainer.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mAlbumContainer.addView(getCurrentAlbumView(index), params);
        updateTabs(id);
        // Hands the view now on screen to the base class.
        setAlbumListDisplay(getCurrentAlbumView(mCurrentAlbumIndex));
    }

    /**
     * Toggles the selection: if everything is selected it cancels, otherwise it selects all; the
     * new flags come back through mFileSelectListener rather than being set here.
     */
    private void updateSelectAll() {
        AlbumListDisplay albumListView = getCurrentAlbumView(mCurrentAlbumIndex);
        if (albumListView != null) {
            if (mIsSelectAll) {
                albumListView.selectCancel();
            } else {
                albumListView.selectAll();
            }
        }
    }

    /**
     * Asks the view itself, not mIsSelectMode, whether it is in select mode, then flips that
     * state.
     */
    private void updateSelectMode() {
        AlbumListDisplay albumListView = getCurrentAlbumView(mCurrentAlbumIndex);
        if (albumListView != null) {
            if (albumListView.isSelectMode()) {
                albumListView.exitSelectMode();
            } else {
                albumListView.intoSelectMode(null);
            }
        }
    }

    /**
     * In select mode the tab row is hidden while keeping its space, the back button becomes the
     * select-all or unselect toggle, and the select button becomes cancel. Outside select mode the
     * title is reset, because selectFileType overwrote it.
     */
    private void updateSelectViews() {
        if (mIsSelectMode) {
            mTabLayout.setVisibility(View.INVISIBLE);
            mBtnAlbumBack.setText(getString(mIsSelectAll ? R.string.album_fragment_select_file_un_select : R.string.comm_btn_check_all));
            mBtnAlbumSelect.setText(getString(R.string.comm_btn_cancel));
            DrawableUtils.updateNonDrawable(this, mBtnAlbumBack);
            DrawableUtils.updateNonDrawable(this, mBtnAlbumSelect);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mBtnAlbumBack.setText("");
            mBtnAlbumSelect.setText(getString(R.string.share_already_select));
            mTvAlbumTitle.setText(getString(R.string.local_album));
            DrawableUtils.updateLeftDrawable(this, mBtnAlbumBack, R.drawable.common_nav_back);
            DrawableUtils.updateNonDrawable(this, mBtnAlbumSelect);
        }
    }

    /**
     * Every child of the tab row is cast to TextView, so the row must contain only TextViews; the
     * child whose id matches is drawn bold and black with a bottom indicator drawable.
     */
    private void updateTabs(int id) {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tabView = (TextView) mTabLayout.getChildAt(i);
            if (tabView != null) {
                if (tabView.getId() == id) {
                    tabView.getPaint().setFakeBoldText(true);
                    tabView.setTextColor(ContextCompat.getColor(this, R.color.black_full));
                    // Converts 5 dp to pixels for the gap above the indicator; at a density of 3.0
                    // that is 15 px after truncation to int.
                    tabView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
                    DrawableUtils.updateBottomDrawable(this, tabView, R.drawable.live_tab_selected_circle);
                } else {
                    tabView.getPaint().setFakeBoldText(false);
                    tabView.setTextColor(ContextCompat.getColor(this, R.color.color_6d6d6d));
                    tabView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
                    DrawableUtils.updateNonDrawable(this, tabView);
                }
            }
        }
    }

    /**
     * In select mode with everything selected, the first back press clears the selection; the next
     * one, with not all selected, leaves select mode; outside select mode the screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (mIsSelectMode) {
            if (mIsSelectAll) {
                updateSelectAll();
            } else {
                updateSelectMode();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // One button acts as back outside select mode and as the select-all toggle inside it,
            // matching the relabeling done in updateSelectViews.
            case R.id.btn_album_back:
                if (mIsSelectMode) {
                    updateSelectAll();
                } else {
                    finish();
                }
                break;
            case R.id.btn_album_select:
                updateSelectMode();
                break;
            case R.id.btn_album_video:
            case R.id.btn_album_image:
            case R.id.btn_album_urgent:
                switchTabAlbum(v.getId());
                break;
            default:
                break;
        }
    }
}
