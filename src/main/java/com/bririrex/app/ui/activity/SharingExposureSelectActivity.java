/*
 * Lets the user pick one local video for a report, checks it, and then either sends long clips to
 * VideoFilterActivity or prepares three still images and opens ReportEditActivity. onCreate builds
 * an AlbumListDisplay in select mode and puts it on screen. The custom action bar from
 * updateActionBarMenu routes its done and cancel taps to onClick. onClick rejects unusable picks
 * with a toast and, for clips up to 20 s, calls getDefualtCover. That method writes the images on
 * a background thread and opens the editor at once, so the editor can start before the image files
 * exist.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.common.bean.IntentBean;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.util.VToast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SharingExposureSelectActivity extends AbsActionbarActivity implements View.OnClickListener {

    public static final String TAG          = "SharingExposureSelectActivity";
    /**
     * Passed to the album view as "selete_max" and shown as the second number in the title;
     * onClick only ever reads the first selected file.
     */
    private int                selectMaxNum = 1;
    /**
     * Set in onClick from getVideoResolution, with "1920x1080" as the fallback, and forwarded to
     * the frame extraction and to the next screen.
     */
    private String resolution;
    private AlbumListDisplay albumListDisplay;
    private TextView         selectComplete;
    private ActionBar        actionBar;

    /**
     * Assigned in onClick before startEditPage runs, because startEditPage reads its localUrl and
     * duration.
     */
    private VVideo           reportVideo;
    /**
     * Downloaded image linked to the chosen video. It is null when there is none or its download
     * has not finished, and the background runnable then takes the first image from the video.
     */
    private VImage           attachImage;


    /**
     * Fills TRAFFIC_IMAGE_PATH1..3 on a VRunnable thread and calls videoMgr.notifyMessage with a
     * different code after each file. startEditPage runs right after start() without waiting,
     * which ends this activity while the thread keeps writing.
     */
    private void getDefualtCover(final String videoPath, final String resolution) {
        new VRunnable("getDefualtCover") {
            @Override
            public void vrun() {
                try {
                    if (attachImage != null) {
                        // GPS data is read from the source before copying so it can be written
                        // back into the copied JPEG at PATH1.
                        JpegGpsInfo gpsInfo = MapUtils.readGpsByJpegFile(attachImage.localUrl);
                        VLog.v(TAG, "attachImage != null, gpsInfo = " + gpsInfo);
                        FileUtils.copyFile(attachImage.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH1, true);
                        MapUtils.writeGpsInfoToJpeg(VApplication.getContext(), ReportEditActivity.TRAFFIC_IMAGE_PATH1, gpsInfo);


                    } else {
                        // With no attached image, PATH1 is extracted from the video like PATH2 and
                        // PATH3, each call with its own last argument (5, 2, 8).
                        VideoOperateService.extractImgFromVideo(videoPath, ReportEditActivity.TRAFFIC_IMAGE_PATH1, resolution, 5);
                    }
                    AppLib.getInstance().videoMgr.notifyMessage(196612, null);
                    VideoOperateService.extractImgFromVideo(videoPath, ReportEditActivity.TRAFFIC_IMAGE_PATH2, resolution, 2);
                    AppLib.getInstance().videoMgr.notifyMessage(196613, null);
                    VideoOperateService.extractImgFromVideo(videoPath, ReportEditActivity.TRAFFIC_IMAGE_PATH3, resolution, 8);
                    AppLib.getInstance().videoMgr.notifyMessage(196614, null);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        }.start();
        startEditPage();
    }

    /**
     * Returns false when the file name contains any of the four markers, true otherwise; e.g.
     * "f_share_0001.mp4" is refused, a name with none of them is accepted.
     */
    private boolean isSupportReport(String path) {
        String name = FileUtils.getFileName(path);
        if (name.contains("f_video_") ||
                name.contains("f_network_") ||
                name.contains("f_sport_") ||
                name.contains("f_share_")) {
            return false;
        }
        return true;
    }

    /**
     * Hands the video path, duration, resolution and the three image paths to ReportEditActivity,
     * copies the caller's bean through IntentBean.toNewIntent, then finishes this screen.
     */
    private void startEditPage() {
        Intent it = new Intent(SharingExposureSelectActivity.this, ReportEditActivity.class);
        it.putExtra("extra_src_video_path", reportVideo.localUrl);
        it.putExtra("extra_video_duration", reportVideo.duration);
        it.putExtra("extra_video_resolution", resolution);
        IntentBean.toNewIntent(it, getIntent());
        it.putExtra("extra_src_image_path1", ReportEditActivity.TRAFFIC_IMAGE_PATH1);
        it.putExtra("extra_src_image_path2", ReportEditActivity.TRAFFIC_IMAGE_PATH2);
        it.putExtra("extra_src_image_path3", ReportEditActivity.TRAFFIC_IMAGE_PATH3);
        SharingExposureSelectActivity.this.startActivity(it);
        SharingExposureSelectActivity.this.finish();
    }

    private void updateSelectTitle(int num) {
        // MessageFormat fills {0} with the selected count and {1} with the maximum, e.g. 0 and 1
        // right after onCreate.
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
                    VToast.makeLong(R.string.share_select_some_vedio);
                } else {
                    // The set is copied to a list only to take one element; with a maximum of 1
                    // that is the single pick.
                    List<VBaseFile> results = new ArrayList<VBaseFile>(albumListDisplay.selectSet);
                    VBaseFile baseFile = results.get(0);
                    VLog.v(TAG, "reportVideo.localUrl = " + baseFile.localUrl);
                    if(!(baseFile instanceof VVideo)){
                        VToast.makeLong(R.string.share_select_some_vedio);
                        return;
                    }
                    reportVideo = (VVideo) baseFile;
                    // Duration is fetched before the existence check; the checks below run in
                    // order and the first failing one shows its toast and returns.
                    reportVideo.duration = VideoOperateService.getVideoDuration(reportVideo.localUrl);
                    if (!FileUtils.isFileExist(reportVideo.localUrl)) {
                        VToast.makeLong(R.string.album_con_deleted_file);
                        return;
                    }
                    if(FileUtils.judgeVideoSmallStm(reportVideo.localUrl)){
                        VToast.makeLong(R.string.report_select_video_is_smallstream);
                        return;
                    }
                    if (!isSupportReport(reportVideo.localUrl)) {
                        VToast.makeLong(R.string.report_unsport_tip);
                        return;
                    }

                    // Duration is in milliseconds: 4800 is refused here, 5000 passes.
                    if(reportVideo.duration < 5 *1000){
                        VToast.makeShort(R.string.share_video_time_too_short);
                        return;
                    }
                    resolution = VideoOperateService.getVideoResolution(reportVideo.localUrl, "1920x1080");

                    // Clips over 20000 ms go to VideoFilterActivity flagged as a share-exposure
                    // source; 5000 to 20000 inclusive, e.g. 12000, take the cover path below.
                    if(reportVideo.duration > 20000){
                        Intent it = new Intent(SharingExposureSelectActivity.this, VideoFilterActivity.class);
                        it.putExtra("key_src_video_path", reportVideo.localUrl);
                        it.putExtra("key_video_duration", reportVideo.duration);
                        it.putExtra("key_video_resolution", resolution);
                        it.putExtra("key_is_share_exposure", true);
                        IntentBean.toNewIntent(it, getIntent());
                        SharingExposureSelectActivity.this.startActivity(it);
                        SharingExposureSelectActivity.this.finish();
                    } else {
                        // An image still downloading is discarded, so getDefualtCover extracts
                        // PATH1 from the video instead of copying a partial file.
                        attachImage = AppLib.getInstance().localResMgr.imageDao.queryByAttachVideoPath(reportVideo.localUrl, true);
                        if (attachImage != null && !attachImage.isDownFinish) {
                            attachImage = null;
                        }
                        getDefualtCover(reportVideo.localUrl, resolution);
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumListDisplay = new AlbumListDisplay(this);
        // This intent only configures the album view; the activity's own intent is left untouched
        // for IntentBean.toNewIntent later.
        Intent intent = new Intent();
        // 配置选择模式
        intent.putExtra("is_selete_mode", true);
        // 从本地相册而非网络相册
        intent.putExtra("is_from_local_album", true);
        // 最多选择
        intent.putExtra("selete_max", selectMaxNum);
        // 配置数据源
        intent.putExtra("file_list_key", -20);

        albumListDisplay.init(intent);
        setContentView(albumListDisplay);

        // actionBar must be set before updateActionBarMenu, and that must run before
        // updateSelectTitle because it assigns selectComplete.
        actionBar = getSupportActionBar();
        updateActionBarMenu();
        updateSelectTitle(0);
        // Every selection change rewrites the title with the new count.
        albumListDisplay.setOnFileSelectListener((count, isSelect, isAll) -> updateSelectTitle(count));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button behaves like the custom cancel button.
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
        // Inflated without a parent; setCustomView supplies full-width, full-height layout params
        // instead.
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
