/*
 * Lets the user pick one local video to share and forwards it to the next screen. onCreate reads
 * the caller's IntentBean from the "intentbean" extra, derives isAdmin from it and passes that
 * flag into the AlbumListDisplay configuration. When the done button is tapped, onClick routes the
 * first selected path either to the admin preview helper or to startEditPage, then finishes in
 * both cases. The bean is carried on to whichever screen is opened.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.common.IntentBeanUtils;
import com.bririrex.app.sdk.common.bean.IntentBean;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.util.StartActivityHelper;
import com.bririrex.app.ui.util.VToast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SharingVedioSelectActivity extends AbsActionbarActivity implements View.OnClickListener {

    public static final String TAG = "SharingVedioSelectActivity";
    public static final String IS_ADMIN = "is_admin";


    private AlbumListDisplay albumListDisplay;
    private TextView selectComplete;
    private ActionBar actionBar;
    /**
     * Read once in onCreate and later passed to the next screen; startEditPage and the admin route
     * both depend on it.
     */
    private IntentBean bean;

    /**
     * Sent to the album view as its selection limit and shown in the title; only the first
     * selected file is used.
     */
    private int selectMaxNum = 1;
    private boolean isAdmin = false;

    /**
     * Opens VideoFilterActivity in share mode with the clip's duration. Watermark support is
     * allowed when SportHandHelper returns an index of 0 or more; e.g. -1 gives false.
     */
    private void startEditPage(String videoPath) {
        long videoDuration = VideoOperateService.getVideoDuration(videoPath);
        int ddIndex = SportHandHelper.isHasLoclSportData(videoPath);
        boolean isSupportWater = ddIndex >= 0;

        Intent it = new Intent(this, VideoFilterActivity.class);
        it.putExtra("key_src_video_path", videoPath);
        it.putExtra("key_video_duration", videoDuration);
        it.putExtra("key_is_share_video", true);
        it.putExtra("key_is_support_water", isSupportWater);
        // Copies the caller's bean into the new intent so the next screen keeps the original
        // context.
        bean.initIntentBean(it);
        startActivity(it);
    }

    private void updateSelectTitle(int num) {
        selectComplete.setText(MessageFormat.format(getString(R.string.share_select_complete), num, selectMaxNum));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_btn_cancel_ly:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.select_complete_text_ly:
                if (albumListDisplay.selectSet.size() <= 0) {
                    VToast.makeLong(R.string.share_select_some_image);
                } else {
                    // The set is copied only to read its first element, the single allowed pick.
                    List<VBaseFile> results = new ArrayList<VBaseFile>(albumListDisplay.selectSet);

                    String videoPath = results.get(0).localUrl;
                    // Admins go to the admin preview; everyone else goes through startEditPage.
                    // This screen closes either way.
                    if(isAdmin){
                        StartActivityHelper.routeToAdminVideoPreview(this,videoPath,bean);
                    }else {
                        startEditPage(videoPath);
                    }
                    SharingVedioSelectActivity.this.finish();
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = (IntentBean) getIntent().getParcelableExtra("intentbean");
        // isAdmin is fixed at creation and also passed to the album view below under IS_ADMIN.
        isAdmin = IntentBeanUtils.isAdmin(bean);

        albumListDisplay = new AlbumListDisplay(this);
        Intent intent = new Intent();
        // 配置选择模式
        intent.putExtra("is_selete_mode", true);
        // 从本地相册而非网络相册
        intent.putExtra("is_from_local_album", true);
        // 最多选择
        intent.putExtra("selete_max", selectMaxNum);
        // 配置数据源
        intent.putExtra("file_list_key", -20);
        intent.putExtra(IS_ADMIN,isAdmin);
        albumListDisplay.init(intent);
        setContentView(albumListDisplay);

        // actionBar must be set before updateActionBarMenu, which assigns selectComplete for
        // updateSelectTitle.
        actionBar = getSupportActionBar();
        updateActionBarMenu();
        updateSelectTitle(0);
        albumListDisplay.setOnFileSelectListener((count, isSelect, isAll) -> updateSelectTitle(count));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toolbar home cancels like the custom cancel button.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void updateActionBarMenu() {
        super.updateActionBarMenu();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View customView = getLayoutInflater().inflate(R.layout.share_image_select_custom_layout, null);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // create right text view
        selectComplete = (TextView) customView.findViewById(R.id.select_complete_text);

        View complete = customView.findViewById(R.id.select_complete_text_ly);
        complete.setOnClickListener(this);

        // create exit click view
        View back = customView.findViewById(R.id.comm_btn_cancel_ly);

        back.setOnClickListener(this);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
