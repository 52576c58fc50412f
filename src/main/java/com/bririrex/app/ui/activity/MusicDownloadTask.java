/*
 * Downloads one remote music file into a local file on a VRunnable and mirrors the progress in one
 * RecyclerView item of the owning VideoFilterActivity. The listener passed in vrun records the
 * total size in onStart, turns each size report into a percentage for the item's progress view,
 * and posts most UI work through activity.runOnUi. On finish, the track is selected and played
 * only if the user's latest selection still points at this item. onEnd then compares the file on
 * disk with the recorded size and deletes it when it looks incomplete.
 */
package com.bririrex.app.ui.activity;

import android.view.View;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.bean.LocalMusicBean;
import com.bririrex.app.ui.util.LocalMediaUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.MusicDownloadProgressView;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.io.File;
import java.text.MessageFormat;

/**
 * Each instance captures everything it needs when it is built, so one task serves exactly one item
 * position and one target file.
 */
class MusicDownloadTask extends VRunnable {
    private static final String TAG = "VideoFilterActivity";
    final VideoFilterActivity activity;
    final String remoteUrl;
    final BaseRecyclerViewHolder holder;
    final int position;
    final String musicName;
    final HttpDownloader downloader;
    final File file;
    /**
     * Stays 0 until onStart reports the total size; onDownloadSize divides by it and onEnd
     * compares against it.
     */
    long fileSize = 0;
    MusicDownloadTask(VideoFilterActivity activity, String name, String url, BaseRecyclerViewHolder holder, int position, String musicName, HttpDownloader downloader, File file){
        super(name);
        this.activity = activity;
        remoteUrl = url;
        this.holder = holder;
        this.position = position;
        this.musicName = musicName;
        this.downloader = downloader;
        this.file = file;
    }

    @Override
    protected void onEnd() {
        super.onEnd();
        VLog.v(TAG, "downloadMusic;onEnd,fileSize:" + fileSize);
        // A file is discarded when the reported size is under 1000 bytes, or when it exists but
        // differs from that size. For example, fileSize 5000 with 3000 bytes on disk deletes the
        // file and shows the failure toast. If onStart never ran, fileSize is still 0, so this
        // branch is always taken.
        if(fileSize < 1000 || (file.exists() && file.length() != fileSize)) {
            file.delete();//文件有误删除
            VToast.makeLong(MessageFormat.format(activity.getString(R.string.down_remote_file_failed), musicName));
        }
    }

    @Override
    public void vrun() {
        try {
            downloader.downloadFile(remoteUrl, file, new DownloadProgressListener() {

                @Override
                public void onStart(long fileSize) {
                    VLog.v(TAG, "downloadMusic;onStart music remotelUrl:" + remoteUrl + "fileSize" + fileSize);
                    // Written on the downloader's callback and read later by onDownloadSize and
                    // onEnd.
                    MusicDownloadTask.this.fileSize = fileSize;
                    // Hides the download icon as soon as the size is known, so the progress view
                    // takes its place.
                    activity.runOnUi(() -> holder.getImageView(R.id.iv_download).setVisibility(View.GONE));

                }

                @Override
                public void onDownloadSize(final long downloadedSize) {
                    VLog.v(TAG, "downloadMusic;onDownloadSize" + downloadedSize);
                    // Converts to float before dividing so the ratio is not truncated: 2500 of
                    // 10000 bytes gives 0.25 × 100 = 25.
                    int progress = (int) (downloadedSize * 1.0f / fileSize * 100);
                    activity.runOnUi(() -> ((MusicDownloadProgressView) holder.getView(R.id.download_progress_view)).setProgress(progress));
                }

                @Override
                public void onDownError(TransportException e) {
                    VLog.v(TAG, "downloadMusic;onDownError;music remotelUrl:" + remoteUrl + e.getMessage());
                    activity.runOnUi(() -> {
                        ((MusicDownloadProgressView) (holder.getView(R.id.download_progress_view))).setProgress(0);
                        holder.getImageView(R.id.iv_music_mask).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.iv_download).setVisibility(View.VISIBLE);
                        VToast.makeLong(MessageFormat.format(activity.getString(R.string.down_remote_file_failed), musicName));
                    });
                }

                @Override
                public void onFinish(String filePath) {
                    VLog.v(TAG, "downloadMusic;onFinish;music remotelUrl:" + remoteUrl);
                    // All UI updates and selection changes for a finished download run together in
                    // one runOnUi block.
                    activity.runOnUi(() -> {
                        ((MusicDownloadProgressView)holder.getView(R.id.download_progress_view)).setProgress(100);
                        holder.getImageView(R.id.iv_music_mask).setVisibility(View.GONE);
                        // The list's download state is refreshed before any selection checks, so
                        // the item shows as downloaded even when it is not auto-selected.
                        activity.updateMusicItemDownloadStatus();
                        // Skips auto-selection when the activity's isSelectItemDownload flag is
                        // set.
                        if(activity.isSelectItemDownload) return;
                        //已有其它音乐被选中不处理
                        if(position != activity.lastSelectPosition) return;
                        activity.mFilterMusicAdapter.selectItem(position);
                        LocalMusicBean musicBean = activity.mFilterMusicAdapter.getData().get(position);
                        // Duration is read from the freshly downloaded file before the bean
                        // becomes the current music.
                        musicBean.duration = LocalMediaUtils.getMusicDuration(musicBean.path);
                        activity.currMusicBean = musicBean;
                        // Restarts playback from the activity's left trim position, so the new
                        // track plays over the chosen clip range.
                        activity.videoStart(activity.mLeftProgress);
                        // Records the track in the often-used music list kept in preferences.
                        LocalMediaUtils.saveToPref(activity, "often_use_music_temp_list", musicBean);
                    });
                }


                @Override
                public void onStopped(String msg) {
                    VLog.v(TAG, "downloadMusic;onStopped" + msg);
                }

                @Override
                public boolean isInterrupt() {
                    // Always false, so this listener never asks the downloader to stop early.
                    return false;
                }
            }, false);
        } catch (Exception e) {
            // Failures here are only logged; any partial file is left for onEnd's size check.
            VLog.e(TAG, e.getMessage());
        }
    }
}
