/*
 * Lets the user pick a device boot tone, either one of the audio files found in the music cache or
 * a short voice clip recorded in a bottom dialog. onCreateView asks for the microphone permission,
 * then initView binds the main views and initData builds the sorted preset list, reads the stored
 * recording tag and reads the device's current boot_tone value; setParameter must supply the
 * Device before that. A recording runs while the hold button is pressed: a MediaRecorder writes to
 * fileName and uiHandler ticks every 100 ms to show time and level, until release or five seconds.
 * Saving or reselecting a recording goes through sendCGIAndUploadFile, which stores the tag as the
 * boot_tone parameter, then uploads the file and runs a callback on the UI thread. The selection
 * lives in mCheckPosition, which is compared both with list positions and with the recording tag
 * bootToneRecord.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpFileUploader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.RecordView;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.listview.recyclerview.BaseRecyclerAdapter;
import com.bririrex.app.ui.widget.listview.recyclerview.viewholder.BaseRecyclerViewHolder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@SuppressWarnings({ "FieldCanBeLocal", "unused", "ResultOfMethodCallIgnored", "WeakerAccess" })
public class AudioRecordFragment extends AbsFragment {
    private RecyclerView rvDeviceFragmentBootTone;
    private RecordView recordView;
    private static final String TAG = "AudioRecordFragment";
    // Path of the single recording file, built in initData under the private storage root.
    // Recording writes it, playback and upload read it, and the download task targets it.
    private String fileName = null;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    // Permissions checked and requested in onCreateView; denial of any entry in needPermissions
    // clears isneedPermissionOk.
    private String[] requestPermissions = {"android.permission.RECORD_AUDIO",};
    private String[] needPermissions = {"android.permission.RECORD_AUDIO",};//录音权限
    // Starts true and only ever turns false, once a needed permission comes back denied.
    private boolean isneedPermissionOk = true;

    private List<BootToneMusic> bootToneMusicList = new ArrayList<>();
    private DeviceParamInfo mInfo;
    private BootToneMusicAdapter listAdapter;
    //当前选中的位置
    private long mCheckPosition;

    private Device mDevice;
    private RelativeLayout rlBootToneIndividuation;
    private CheckBox cbChangeParam;
    private TextView tvParamTitle;
    private ImageView ivBootToneRecordPlayOrPause;
    private ImageView ivBootToneRecordTouch;
    private TextView tvBootToneRecordTime;

    private static final int REFRESH_UI = 1;
    // Counts 100 ms ticks of the current take, not seconds: 20 ticks is 2.0 s, the shortest take
    // kept, and 50 ticks is 5.0 s, where recording is cut off.
    private int recordTime = 0;// 录音时间, 
    // Divisor applied to the raw amplitude in getDB; with 1, the decibel value is 20·log10 of the
    // amplitude itself.
    private static final int BASE = 1;

    // True when the next play/pause click should start playback, false when it should pause. It is
    // flipped on each click and reset to true when playback completes.
    private boolean mStartPlaying = true;//是否播放音频
    private TextView tvBootToneRecordTip;
    private TextView tvBootToneRecordTip2;
    private ImageView ivBootToneStartRecord;
    private TextView tvBootToneRecordRestart;
    private TextView tvBootToneRecordFinish;
    private BottomDialog bottomDlg;
    // Tag of the saved recording: the millisecond time at which it was saved, or -1 when none is
    // stored. Values below 10000 are treated as no recording by initData and
    // updateIndividuationLayout.
    private long bootToneRecord;
    // Player state set by the dialog's play/pause button. startPlaying resumes in place instead of
    // restarting only while this is PLAYER_PAUSE.
    private AbsMediaPlayerLib.PLAYER_STATUS curStatus = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE;
    private WaitingDialog generalDialog;
    // Set once a take of at least 2 s exists and has been neither saved nor discarded. While it is
    // set, closing the bottom dialog asks for confirmation first.
    private boolean isRecorded;
    private LinearLayoutManager layoutManager;

    // Built with the default constructor on the fragment's thread, so its ticks and posted
    // runnables run on that thread's looper. It drives the recording meter and hands upload
    // results back to the UI.
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_UI:
                    // Reads the peak amplitude since the previous tick before this tick is
                    // counted.
                    int db = getDB();
                    VLog.v(TAG,"db" + recordTime + ":" + db);
                    // Each tick is 100 ms, so the label shows tenths of a second: after 23 ticks
                    // it reads 2.3S.
                    recordTime += 1;
                    tvBootToneRecordTime.setText(recordTime * 1.0f / 10 + "S");
                    recordView.refreshData(db);
                    // At 50 ticks (5.0 s) the take ends on its own; returning here skips
                    // scheduling another tick.
                    if (recordTime == 50) {
                        recordFinish();
                        return;
                    }
                    // The message reschedules itself, so the loop stops only through
                    // removeMessages in recordFinish or the 50-tick return above.
                    uiHandler.sendEmptyMessageDelayed(REFRESH_UI, 100);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // Builds a background task that fetches the device's UploadFile resource into fileName. When
    // the transfer finishes, the recording tag is stored, so a later initData sees it as matching
    // and does not fetch the same recording again.
    private void doDownloadBootTone() {

        //下载开机音乐
        new VTask() {

            @Override
            protected Object doBackground(Object obj) {
                try {
                    // Same URL that the upload posts to, built from the device's IP address.
                    String url = String.format("http://%s/UploadFile", mDevice.ipAddrStr);
                    DownloadProgressListener downloadCallBack = new DownloadProgressListener() {
                        @Override
                        public void onDownloadSize(long filePointer) {
                        }

                        @Override
                        public void onStopped(String des) {
                        }

                        @Override
                        public void onFinish(String des) {
                            VLog.v(TAG,"onFinish " + des);
                            // bootToneRecord was already set to the device's tag in initData, so
                            // storing it marks the local file as matching the device.
                            VParams.putParam("boot_tone_record_taglong", bootToneRecord);
                        }

                        @Override
                        public void onDownError(TransportException ex) {
                            VLog.e(TAG, ex);
                            // finish() is posted to uiHandler so that it runs on the UI thread,
                            // not on the transfer's callback thread.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onStart(long fileLength) {
                        }

                        @Override
                        public boolean isInterrupt() {
                            return false;
                        }
                    };
                    // Writes to fileName, the same path a recording uses, so a downloaded tone
                    // replaces any local take.
                    mDevice.getTransportLayer(Device.FILE_TP).download(url, new File(fileName), downloadCallBack, mDevice.isUnLimitBrandWidth());
                } catch (TransportUnInitiallizedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void doPost(Object result) {

            }
        };
    }

    // Must run after initView, because it fills and toggles views bound there, and after
    // setParameter, because it reads mDevice.params.
    private void initData() {

        String path = StorageMgr.getExtPrivateRootDir();
        // One fixed path, so each new take overwrites the previous one.
        fileName = path + "music/boot_tone_audio_record" + ".pcm";
        File file = new File(StorageMgr.CACHE_PATH_MUSIC);

        // Lists only the files in the music cache that FileUtils.isAudio accepts.
        String[] files = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return FileUtils.isAudio(name);
            }
        });
        for (String name : files) {
            // Preset names are split as boottone_<index>_<name>.<ext>. For example,
            // boottone_3_Chime.mp3 yields index 3, the label Chime plus the prompt-tone suffix,
            // and the full cache path.
            if (name.startsWith("boottone")) {
                String[] titles = name.split("_");
                BootToneMusic bootTone = new BootToneMusic();
                bootTone.musicIndex = Integer.parseInt(titles[1]);
                bootTone.musicName = titles[2].substring(0, titles[2].indexOf(".")) + getString(R.string.prompt_tone);
                bootTone.musicPath = StorageMgr.CACHE_PATH_MUSIC + name;
                bootToneMusicList.add(bootTone);
            }
        }
        // Sorts by ascending musicIndex, so list positions follow file indices rather than
        // directory order.
        Collections.sort(bootToneMusicList);
        // -1 is the default when no recording tag has been stored.
        bootToneRecord = (long) VParams.getParam("boot_tone_record_taglong", -1L);
        mInfo = mDevice.params;
        // The device's boot_tone value is either a preset list position or a recording tag of
        // 10000 and above.
        mCheckPosition = mInfo.bootTone;
        // A recording tag on the device that differs from the stored one means the device holds a
        // take that is not available locally. The tag is adopted here, before the layout is
        // updated.
        if (mInfo.bootTone >= 10000 && mInfo.bootTone != bootToneRecord) {
            bootToneRecord = mInfo.bootTone;
            doDownloadBootTone();
        }
        // 为列表设置适配器
        listAdapter = new BootToneMusicAdapter(getActivity());
        rvDeviceFragmentBootTone.setAdapter(listAdapter);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvDeviceFragmentBootTone.setLayoutManager(layoutManager);
        rvDeviceFragmentBootTone.setHasFixedSize(true);
        // Runs last because it reads bootToneRecord as set above and refreshes the adapter just
        // attached.
        updateIndividuationLayout();
    }

    // Binds only the main screen; the bottom dialog's views are bound later, in
    // showBottomBootToneRecord.
    private void initView(View view) {

        rvDeviceFragmentBootTone = (RecyclerView) view.findViewById(R.id.rv_device_fragment_boot_tone);
        rlBootToneIndividuation = (RelativeLayout) view.findViewById(R.id.boot_tone_individuation);
        tvParamTitle = (TextView) view.findViewById(R.id.tv_param_title);
        cbChangeParam = (CheckBox) view.findViewById(R.id.cb_change_param);
        tvBootToneRecordTip = (TextView) view.findViewById(R.id.tv_boot_tone_record_tip);
        tvBootToneRecordTip2 = (TextView) view.findViewById(R.id.tv_boot_tone_record_tip2);
        ivBootToneStartRecord = (ImageView) view.findViewById(R.id.iv_boot_tone_start_record);
        ivBootToneStartRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tone preview is released before the recording dialog opens.
                stopPlaying();
                showBottomBootToneRecord();
            }
        });
        rlBootToneIndividuation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the recorded row acts only when the recording is not already selected.
                // It saves the tag again and uploads fileName again before selecting and
                // previewing the recording.
                if (mCheckPosition != bootToneRecord) {
                    stopPlaying();
                    sendCGIAndUploadFile(new VCallBack() {
                        @Override
                        public Object callBack(Object obj) {
                            mCheckPosition = bootToneRecord;
                            startPlaying(fileName);
                            notifyDataSetChanged();
                            return null;
                        }
                    }, bootToneRecord, fileName);
                }
            }
        });
    }

    /**
     * 判断是否需要的权限被允许了
     */
    private void isNeedPermissionOK(String permission, int result) {
        // Once a denial has been seen the flag stays false, so later grants in the same result
        // cannot reset it.
        if (!isneedPermissionOk) {
            return;
        }
        for (String nePermission : needPermissions) {
            if (nePermission.equals(permission) && result != PackageManager.PERMISSION_GRANTED) {//是所需要的 并且 没有给予，就判false
                isneedPermissionOk = false;
                return;
            }
        }
    }

    // Refreshes the preset rows and the recorded row's checkbox together. The recorded row is
    // checked only when mCheckPosition equals the recording tag.
    private void notifyDataSetChanged() {
        listAdapter.notifyDataSetChanged();
        cbChangeParam.setChecked(mCheckPosition == bootToneRecord);
    }

    // Shows bootToneMusicList; a row is checked when mCheckPosition equals its adapter position.
    private class BootToneMusicAdapter extends BaseRecyclerAdapter<BootToneMusic> {

        BootToneMusicAdapter(Context context) {
            super(context, R.layout.item_device_setting_boot_tone, bootToneMusicList);
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, final int position, final BootToneMusic item) {
            TextView tvBootToneMusic = (TextView) holder.getView(R.id.tv_param_title);
            TextView tvDivider = (TextView) holder.getView(R.id.tv_boot_tone_divider);
            CheckBox cbChangeParam = (CheckBox) holder.getView(R.id.cb_change_param);
            tvBootToneMusic.setText(item.musicName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a different preset stores its position as the selection, stops any
                    // preview and plays that preset's file.
                    if (mCheckPosition != position) {
                        VToast.makeLong("设置成功！");
                        stopPlaying();
                        mCheckPosition = position;
                        startPlaying(item.musicPath);
                        notifyDataSetChanged();
                    }
                }
            });
            if (mCheckPosition == position) {
                cbChangeParam.setChecked(true);
            } else {
                cbChangeParam.setChecked(false);
            }
            // The divider is hidden on the last row only.
            if (bootToneMusicList.size() - 1 == position) {
                tvDivider.setVisibility(View.GONE);
            } else {
                tvDivider.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public String getTitle() {
        return getStrings(R.string.boot_tone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The permission check runs before the view is inflated. On API 23 and up, only
        // permissions not yet granted are requested, with request code 1, which
        // onRequestPermissionsResult checks for.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> mPermissionList = new ArrayList<>();
            for (String permission : requestPermissions) {
                if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission);
                }
            }
            if (!mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), 1);
            }
        }

        View view = inflater.inflate(R.layout.setting_fragment_boot_tone, container, false);
        // initView must come before initData, which uses the views it binds.
        initView(view);
        initData();
        return view;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or an empty result from an interrupted request, are
        // logged as not granted.
        if (requestCode == 1 && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                isNeedPermissionOK(permissions[i], grantResults[i]);
            }
            if (!isneedPermissionOk) {
                VLog.v(TAG,"没有获得到权限");
            } else {
                VLog.v(TAG,"获得到权限");
            }
        } else {
            VLog.v(TAG,"没有获得到权限");
        }
    }

    // Shows the recorded-tone row and the second tip only when a recording tag of 10000 or above
    // exists. The row is labelled with the tag formatted as a time, plus the prompt-tone suffix.
    private void updateIndividuationLayout() {
        if (bootToneRecord < 10000) {
            tvBootToneRecordTip2.setVisibility(View.GONE);
            rlBootToneIndividuation.setVisibility(View.GONE);
            tvBootToneRecordTip.setText(R.string.boot_tone_record_tip0);
        } else {
            tvBootToneRecordTip2.setVisibility(View.VISIBLE);
            rlBootToneIndividuation.setVisibility(View.VISIBLE);
            tvBootToneRecordTip.setText(R.string.boot_tone_record_tip1);
            tvParamTitle.setText(TimeUtils.formatTimeDesc(bootToneRecord) + getString(R.string.prompt_tone));
        }
        notifyDataSetChanged();
    }

    // Creates a new recorder writing to fileName. Source, output format, output file and encoder
    // are set before prepare, as MediaRecorder requires.
    private void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setOutputFile(fileName);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

        try {
            recorder.prepare();
        } catch (IOException e) {
            // On failure, recorder is left null; the touch handler checks for that and skips
            // starting the meter.
            VLog.e(TAG, "prepare() failed");
            recorder.release();
            recorder = null;
            return;
        }
        VLog.v(TAG, "recorder.start()");
        recorder.start();
    }

    // Converts the peak amplitude since the last call into decibels relative to BASE. An amplitude
    // of 1000 gives 20·log10(1000) = 60, and 32767 gives about 90; ratios of 1 or less, including
    // silence, give 0. Callers must only use it while recorder is non-null.
    public int getDB() {
        double ratio = (double) recorder.getMaxAmplitude() / BASE;
        int db = 0;// 分贝
        if (ratio > 1)
            db = (int) (20 * Math.log10(ratio));
        return db;
    }

    private void stopRecording() {
        // Listeners and preview are cleared before stop. stop throws when no valid audio was
        // captured, so every exception is logged and release still runs.
        if (null != recorder) {
            recorder.setOnErrorListener(null);
            recorder.setOnInfoListener(null);
            recorder.setPreviewDisplay(null);
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                VLog.e(TAG, e.toString());
            } catch (RuntimeException e) {
                VLog.e(TAG, e.toString());
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
            }
            recorder.release();
            recorder = null;
        }
    }

    // Resumes a paused player in place; otherwise it replaces any existing player with a new one
    // for path.
    private void startPlaying(String path) {
        //如果是暂停则，继续播放
        if (null != player && curStatus == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE) {
            player.start();
            recordView.startBlackLineAnimOnPause();
            return;
        }
        if (recordView != null) {
            // The animation length is the take's duration in ms, recordTime × 100; for example, 35
            // ticks animate over 3500 ms.
            recordView.startBlackLineAnim(recordTime * 100);
        }
        stopPlaying();
        player = new MediaPlayer();
        // On completion, curStatus becomes PLAYER_END so the next play restarts instead of
        // resuming. The button goes back to its play icon and mStartPlaying is reset.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VLog.v(TAG,"onCompletion");
                if (ivBootToneRecordPlayOrPause != null) {
                    curStatus = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END;
                    ivBootToneRecordPlayOrPause.setImageResource(R.drawable.boot_tone_bottom_record_play);
                    recordView.startBlackLineCancel();
                    mStartPlaying = true;
                }
            }
        });
        try {
            // Prepares synchronously on the calling thread; a data-source or prepare IOException
            // is only logged.
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
        }
    }

    // Keeps the player so that startPlaying can resume it.
    private void pausePlaying() {
        if (null != player) {
            player.pause();
        }
    }

    // Releases and clears the player, which also ends any pause, so the next startPlaying builds a
    // new one.
    private void stopPlaying() {
        if (null != player) {
            player.release();
            player = null;
        }
    }

    // Releases the recorder and the player whenever the fragment stops; both are created again on
    // next use.
    @Override
    public void onStop() {
        super.onStop();
        if (null != recorder) {
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // Must be called before the view is created; initData and both transfer URLs use this device.
    public void setParameter(Device device) {
        mDevice = device;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    // Preset entry built from a cache file name. Entries are ordered by musicIndex and are equal
    // when their musicName values match.
    private static class BootToneMusic implements Comparable{
        public int musicIndex;
        public String musicName;
        public String musicPath;


        @Override
        public int compareTo(@NonNull Object o) {
            // A null argument compares as equal.
            if (o == null) {
                return 0;
            }
            BootToneMusic music = (BootToneMusic) o;
            // Ascending by musicIndex: index 2 against 5 returns -1. Equal indices return 1, not
            // 0.
            return music.musicIndex > musicIndex ? -1: 1;

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BootToneMusic that = (BootToneMusic) o;
            return Objects.equals(musicName, that.musicName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(musicName);
        }

        @Override
        @NonNull
        public String toString() {
            return super.toString();
        }
    }

    // Ends a take, whether from finger release, cancel or the 50-tick limit. The tick loop and the
    // recorder stop first, then the take is kept or discarded.
    private void recordFinish() {
        uiHandler.removeMessages(REFRESH_UI);
        recordView.stopDraw();
        ivBootToneRecordTouch.setImageResource(R.drawable.boot_tone_bottom_record_normal);
        stopRecording();
        // Below 20 ticks (2.0 s) the take is discarded: the waveform is cleared and the dialog
        // stays in recording mode.
        if (recordTime < 20) {//2秒内不能
            recordView.clearDataAndRefreshView();
            VToast.makeShort(R.string.record_min_time_tip);
            return;
        }
        // A kept take is marked unsaved and switches the dialog to review mode.
        isRecorded = true;
        recordBottomViewVisibility(true);
    }

    // Shows the save failure and closes the waiting dialog opened in sendCGIAndUploadFile.
    private void saveFailed() {
        VToast.makeShort(R.string.comm_msg_save_failed);
        generalDialog.dismiss();
    }

    // Saves tag as the device's boot_tone parameter and, only if that returns faultNo 0, uploads
    // path. callBack runs on the UI thread after the upload finishes. The waiting dialog opened in
    // onPreExecute is closed on success, on failure and when the file is missing.
    private void sendCGIAndUploadFile(final VCallBack callBack, final long tag, final String path) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

            @Override
            protected Integer doInBackground(Object[] params) {
                // The tag is sent as its decimal string; tag 12345 becomes "12345".
                GeneralParam param = new GeneralParam.Builder().param("boot_tone", tag + "").build();
                if (AppLib.getInstance().devMgr.generalSaveParams(mDevice, param).faultNo == 0) {
                    uploadAudioRecord2Device(mDevice, path, callBack);
                } else {
                    saveFailed();
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                generalDialog = WaitingDialog.createGeneralDialog(getActivity(), getString(R.string.comm_waiting));
                generalDialog.show();
            }
        });
    }

    // Posts the file to the device's UploadFile URL. The mDevice and fileName parameters hide the
    // fields of the same names.
    private void uploadAudioRecord2Device(final Device mDevice, String fileName, final VCallBack callBack) {
        final HttpFileUploader uploader = new HttpFileUploader();
        String url = String.format("http://%s/UploadFile", mDevice.ipAddrStr);
        File file = new File(fileName);
        // A missing file, for example when nothing has been recorded yet, ends the save with a
        // toast and no upload.
        if(!file.exists()){
            VToast.makeLong("文件不存在，请重新录制");
            generalDialog.dismiss();
            return;
        }
        try {
            uploader.startUpload(url, file, new UploadProgressListener() {
                @Override
                public void onUploadSize(long uploadLen) {

                }

                @Override
                public void onFinish(String des) {
                    // Completion is posted to uiHandler so that the dialog dismissal and callBack
                    // run on the UI thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            generalDialog.dismiss();
                            callBack.callBack(null);
                        }
                    });
                }

                @Override
                public void onUpError(Exception ex) {
                    saveFailed();
                }

                @Override
                public boolean isInterrupt() {
                    return false;
                }

                @Override
                public void onStart(long fileLength) {

                }
            });
        } catch (TransportException e) {
            VLog.e(TAG, e.toString());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveFailed();
                }
            });
        }


    }


    // Builds the recording dialog once and reuses it on later opens. Its views are bound to fields
    // only here, so code that uses recordView or the dialog buttons relies on the dialog having
    // been built.
    private void showBottomBootToneRecord() {
        if(bottomDlg == null){
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // Restart clears the waveform and returns the dialog to recording mode.
                        case R.id.tv_boot_tone_bottom_record_restart:
                            recordView.clearDataAndRefreshView();
                            recordBottomViewVisibility(false);
                            break;
                        case R.id.tv_boot_tone_bottom_finish:

                            // The save time becomes the recording's tag, so each saved take gets a
                            // new tag well above 10000.
                            final long timestamp = System.currentTimeMillis();
                            sendCGIAndUploadFile(new VCallBack() {
                                @Override
                                public Object callBack(Object obj) {
                                    // Runs only after both the parameter save and the upload
                                    // succeed. isRecorded is cleared before dismiss so that no
                                    // confirmation appears; the tag is then stored, selected and
                                    // shown.
                                    bootToneRecord = timestamp;
                                    isRecorded = false;
                                    bottomDlg.dismiss();
                                    VParams.putParam("boot_tone_record_taglong", bootToneRecord);
                                    mCheckPosition = bootToneRecord;
                                    updateIndividuationLayout();
                                    return null;
                                }
                            }, timestamp, fileName);
                            break;
                        case R.id.iv_boot_tone_play_or_pause_record:
                            // curStatus is set after startPlaying, so the resume check inside it
                            // still sees the previous state.
                            if (mStartPlaying) {//播放
                                ivBootToneRecordPlayOrPause.setImageResource(R.drawable.boot_tone_bottom_record_pause);
                                startPlaying(fileName);
                                curStatus = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING;
                            } else {//暂停
                                ivBootToneRecordPlayOrPause.setImageResource(R.drawable.boot_tone_bottom_record_play);
                                recordView.startBlackLinePause();
                                pausePlaying();
                                curStatus = AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE;
                            }
                            mStartPlaying = !mStartPlaying;
                            break;
                        case R.id.iv_boot_tone_record_exit:
                            bottomDlg.dismiss();
                            break;
                    }
                }
            };
            View view = View.inflate(getActivity(), R.layout.boot_tone_buttom_dlg_layout, null);
            tvBootToneRecordTime = (TextView) view.findViewById(R.id.tv_boot_tone_record_time);
            tvBootToneRecordRestart = (TextView) view.findViewById(R.id.tv_boot_tone_bottom_record_restart);
            tvBootToneRecordFinish = (TextView) view.findViewById(R.id.tv_boot_tone_bottom_finish);
            ivBootToneRecordPlayOrPause = (ImageView) view.findViewById(R.id.iv_boot_tone_play_or_pause_record);
            ivBootToneRecordTouch = (ImageView) view.findViewById(R.id.iv_boot_tone_touch_record);
            recordView = (RecordView) view.findViewById(R.id.recordview);
            // Overridden so that every close path (exit button, outside touch, save) waits for
            // confirmation while an unsaved take exists. Once allowed, it resets the dialog to
            // recording mode and pauses any playback.
            bottomDlg = new BottomDialog(getActivity(), view, true) {
                @Override
                public void dismiss() {
                    if(isRecorded){
                        showDismissDialog();
                        return;
                    }
                    super.dismiss();
                    recordBottomViewVisibility(false);
                    recordView.clearDataAndRefreshView();
                    if (player != null) {
                        pausePlaying();
                    }
                }
            };
            bottomDlg.setOutsideTouchDismiss(true);
            bottomDlg.setFocusable(true);
            recordBottomViewVisibility(false);

            // Press-and-hold recording; returning true keeps the gesture, so UP and CANCEL also
            // arrive here.
            ivBootToneRecordTouch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {// 按下开始录音，抬起或取消时结束录音
                        case MotionEvent.ACTION_DOWN:
                            VLog.v(TAG,"MotionEvent.ACTION_DOWN");
                            startRecording();
                            // recordTime is reset after startRecording but before the first tick,
                            // so each take counts from 0.
                            recordTime = 0;
                            // recorder is null when prepare failed; the meter and the tick loop
                            // are then not started.
                            if (recorder == null) {
                                break;
                            }
                            tvBootToneRecordTime.setVisibility(View.VISIBLE);
                            ivBootToneRecordTouch.setImageResource(R.drawable.boot_tone_bottom_record_ontouch);
                            recordView.startDraw();
                            uiHandler.sendEmptyMessageDelayed(REFRESH_UI, 100);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            VLog.v(TAG,"MotionEvent.ACTION_UP");
                            recordFinish();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            tvBootToneRecordRestart.setOnClickListener(onClickListener);
            tvBootToneRecordFinish.setOnClickListener(onClickListener);
            ivBootToneRecordPlayOrPause.setOnClickListener(onClickListener);
            view.findViewById(R.id.iv_boot_tone_record_exit).setOnClickListener(onClickListener);
        }
        bottomDlg.show();

    }

    // Confirmation shown by the overridden dismiss, sized to 80% of the screen width (864 px on a
    // 1080 px screen). Confirming clears isRecorded and then calls dismiss again, which now closes
    // the dialog.
    private void showDismissDialog() {
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        int dialogWidth = (int)(windowWidth * 0.8);
        SimpleDialog dismissAbleDialog = new SimpleDialog(getActivity());
        dismissAbleDialog.setViewLayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dismissAbleDialog.setSimpleDes(R.string.boot_tone_dismiss_dialog_tip);
        dismissAbleDialog.setSimpleConfirmTxt(R.string.exit_filter_dialog_confirm_txt);
        dismissAbleDialog.setSimpleCancelTxt(R.string.exit_filter_dialog_cancel_txt);
        dismissAbleDialog.isBackCancel = true;
        dismissAbleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                dialog.dismiss();
                isRecorded = false;
                bottomDlg.dismiss();
            }
        });
        dismissAbleDialog.show();
    }

    // Switches the bottom dialog between recording mode (hold button shown) and review mode
    // (restart, finish and play/pause shown). The time label is hidden only when returning to
    // recording mode.
    private void recordBottomViewVisibility(boolean visible) {
        tvBootToneRecordRestart.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvBootToneRecordFinish.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivBootToneRecordPlayOrPause.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivBootToneRecordTouch.setVisibility(visible ? View.GONE : View.VISIBLE);
        recordView.setBlackLineVisibility(visible);
        if (!visible) {
            tvBootToneRecordTime.setVisibility(View.GONE);
        }
    }

}
