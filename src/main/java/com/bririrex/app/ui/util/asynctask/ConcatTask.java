/*
 * Prepares an audio track long enough to cover a video. In the background it either repeats the
 * split audio file into one cached concatenated file, or renames the split file when it is already
 * long enough. On the UI thread it then passes the result path to the caller-set ResultAction if a
 * file exists there, and deletes the split audio path. The base class shows and dismisses a
 * waiting dialog around this work.
 */
package com.bririrex.app.ui.util.asynctask;

import android.content.Context;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.video.VideoConcatUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.util.LocalMediaUtils;
import com.bririrex.app.ui.util.VToast;

import java.io.File;
import java.util.ArrayList;

public class ConcatTask extends VideoFilterAsyncTask<Object, Void, String>{

    /**
     * Set through setResultAction and must be non-null before the task finishes with an existing
     * file, since routeToSaveAndShareActivity invokes it without a check.
     */
    private ResultAction<String> resultAction;
    private final long currentAudioDuration;
    private final long currentVideoDuration;
    private final String splitAudioPath;

    public ConcatTask(Context context, String splitAudioPath, long currentAudioDuration, long currentVideoDuration) {
        super(context);
        this.currentAudioDuration = currentAudioDuration;
        this.currentVideoDuration = currentVideoDuration;
        this.splitAudioPath = splitAudioPath;
    }


    /**
     * Renames the split audio file to the pure name taken from input. Only when that rename
     * succeeds does it refresh the media entries for both paths. The input path is returned
     * unchanged either way, so the existence check in onPostExecute decides whether the path is
     * used.
     */
    private String rename(String input){
        String mediaPureName = LocalMediaUtils.getMediaPureName(input);
        if (LocalMediaUtils.changeNameFromFile(new File(splitAudioPath), mediaPureName)) {
            LocalMediaUtils.refreshMedia(contextReference.get(), splitAudioPath);
            LocalMediaUtils.refreshMedia(contextReference.get(), input);
        }
        return input;
    }
    private void routeToSaveAndShareActivity(String input) {
        resultAction.invoke(input);
    }

    @Override
    protected String doInBackground(Object... params) {
        boolean fileExist = FileUtils.isFileExist(splitAudioPath);
        VLog.d("SharePrepare", "start concat, splitAudioPath = "+splitAudioPath+" exist? "+fileExist);
        String fileName = "concat_" + FileUtils.getFileName(splitAudioPath);
        String concatPath = StorageMgr.CACHE_TEMP_CACHE + fileName;

        boolean isAudioDurationLessThanVideoDuration = currentAudioDuration < currentVideoDuration;

        // No repetition is needed when the audio is at least as long as the video, e.g. 12000 ms
        // of audio over 10000 ms of video.
        if (!isAudioDurationLessThanVideoDuration || currentAudioDuration == 0) {
            return rename(concatPath);
        }

        // Integer division plus one extra copy makes the total cover the video: 4000 ms of audio
        // and 10000 ms of video give concatCount 2, so three copies make 12000 ms.
        int concatCount = (int) (currentVideoDuration / currentAudioDuration);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < concatCount + 1; i++) {
            list.add(splitAudioPath);
        }
        try {
            VideoConcatUtil.concatMusic(list, concatPath);
            return concatPath;
        } catch (Exception e) {
            VLog.d("SharePrepare", "音频处理失败，拼接出错");
            // Any partial output from the failed concat is removed first, and the split file is
            // then renamed as a fallback.
            FileUtils.deleteFile(concatPath);
            return rename(concatPath);
        }
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        // Removes both the split input and whatever result path the background step produced.
        FileUtils.deleteFile(splitAudioPath);
        FileUtils.deleteFile(s);
        VLog.d("SharePrepare", "concat canceled");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A path that is non-null but has no file behind it gets an error toast instead of the
        // callback.
        if (result != null) {
            File outputConcatFile = new File(result);
            boolean outputFileExist = outputConcatFile.exists();
            if (outputFileExist) {
                routeToSaveAndShareActivity(result);
            }else {
                VToast.makeLong(R.string.audio_error_output_not_exist);
            }
        }
        FileUtils.deleteFile(splitAudioPath);
        VLog.d("SharePrepare", "concat finished");
    }

    public void setResultAction(ResultAction<String> resultAction) {
        this.resultAction = resultAction;
    }
}
