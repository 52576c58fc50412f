/*
 * A fragment that lists the files on a device's first storage and lets the user pick some for the
 * device to copy to its second storage. initView binds the views, registers for message 327953,
 * shows the cached list sorted newest first and starts initData, which re-queries storage info and
 * the file list, then calls updateData to refresh visibility and the capacity limit epaceNum.
 * Clicks on rows or on select-all change selectList, capped by epaceNum. Confirming the copy
 * dialog runs doCopyFile, which sends the selection, resets the device's copy progress counters
 * and calls finish(); message 327953 also calls finish().
 */
package com.bririrex.app.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public class DeviceStorageFileListFragment extends AbsFragment implements IMsgObserver {
    private static final String TAG = "SettingStorageFileListFragment";

    private Device device;
    private TextView spaceTv;
    private TextView copyBtnTv;
    private ListView listView;
    private ImageView allSelectImg;
    private TextView selectTv;
    private View allSelectLayout;
    private TextView emptyTv;
    private View titleLayout;

    private FileListAdapter adapter;
    /**
     * Mirrors selectList.size(); it is read by getTitle and updated after every change to the
     * selection.
     */
    private int selectNum;
    // first file list
    private List<DevFileInfo> fileInfoList = new ArrayList<DevFileInfo>();
    /**
     * Holds the chosen files; row state and the copy command both read it, so rows keep their
     * selection across rebinding.
     */
    private HashSet<DevFileInfo> selectList = new HashSet<DevFileInfo>();
    private boolean isSelectAll = false;
    private SimpleDateFormat dateFormat;
    private InfoSimpleDlg copyFileDialog;
    /**
     * The largest number of files that may be selected, set by updateData. It stays 0 until a
     * query has succeeded, so until then every attempt to add a file is refused.
     */
    private long epaceNum;

    @Override
    public void setParameters(Object o) {
        device = (Device) o;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_device_storage_file_list, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed here so that it is not left showing after the fragment is gone.
        Dialog dialog = copyFileDialog;
        if (null != dialog && dialog.isShowing()) {
            copyFileDialog.dismiss();
            copyFileDialog = null;
        }
        super.onDestroy();

        // Matches the register call in initView, so msgArrival stops receiving message 327953
        // after destroy.
        AppLib.getInstance().alarmMgr.unRegister(this);
    }
    private void initData() {
        new VTask<Void, Boolean>() {
            @Override
            protected Boolean doBackground(Void param) {
                // The storage info reply is ignored; only the file list query's faultNo decides
                // success. Storage info is sent first so that device.resStatis can be current when
                // updateData reads ext_freeSize.
                RemoteOptor.synSendCtrlCmd(device, AbsApi.API_GetStorageInfo, null);
                return RemoteOptor.synSendCtrlCmd(device, AbsApi.FIRSTSTORAGE_FILELIST_QUERY, null).faultNo==0;
            }

            @Override
            protected void doPost(Boolean result) {
                // On failure nothing is redrawn and epaceNum keeps its old value.
                if(result) {
                    fileInfoList = AppLib.getInstance().liveMgr.getFirstDevVideoFiles(device);
                    Collections.sort(fileInfoList, new DayAndTimeComparator());
                    updateData();
                    VLog.v(TAG, "firstStorageFileListQuery size:"+fileInfoList.size());
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    private void initView(View v) {
        allSelectImg = (ImageView) v.findViewById(R.id.all_select_img);
        selectTv = (TextView) v.findViewById(R.id.all_select_text);
        allSelectLayout = v.findViewById(R.id.all_select_layout);
        spaceTv = (TextView) v.findViewById(R.id.space_num_text);
        listView = (ListView) v.findViewById(R.id.file_list);
        copyBtnTv = (TextView) v.findViewById(R.id.copy_file_btn);
        emptyTv = (TextView) v.findViewById(R.id.folder_layout_girdView_emptyview);
        titleLayout = v.findViewById(R.id.tilte_select_layout);

        // Times are formatted in GMT+0, so the phone's own time zone offset is not added to the
        // device's startTime.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", GlobalConfig.curLocale);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        
        adapter = new FileListAdapter();
        listView.setAdapter(adapter);

        // Same id as the check in msgArrival and as the unRegister in onDestroy.
        AppLib.getInstance().alarmMgr.register(327953, this);

        copyBtnTv.setOnClickListener(v12 -> {
            // Nothing is sent with an empty selection; a toast is shown instead.
            if (selectList.isEmpty()) {
                VToast.makeShort(R.string.album_msg_select_zero);
                return;
            }

            String msg = String.format(getString(R.string.tips_copy_content_to_tf),String.valueOf(selectList.size()));
            // The dialog is built once and reused, with only its text updated. The listeners refer
            // to the field, so they act on this same instance.
            if(copyFileDialog == null){
                copyFileDialog = DialogUitls.createConfirmDlg2(activity, msg);
                copyFileDialog.setConfirmBtnText(getString(R.string.comm_ok));
                copyFileDialog.setCancelBtnText(getString(R.string.comm_cancel));
                copyFileDialog.setConfirmListener(v1 -> {
                    doCopyFile();
                    copyFileDialog.dismiss();
                });
                copyFileDialog.setCancleCallBack(o -> {
                    copyFileDialog.dismiss();
                    return null;
                });
        }else{
                copyFileDialog.updateContentText(msg);
            }
            if(!copyFileDialog.isShowing()){
                copyFileDialog.show();
            }
        });

        // isSelectAll is flipped first, and selectAll may set it back to false when the files do
        // not fit, so updateAllSelectState runs last and shows the final value.
        allSelectLayout.setOnClickListener(v1 -> {
            isSelectAll = !isSelectAll;
            if(isSelectAll){
                selectAll();
            }else{
                selectCancel();
            }
            updateAllSelectState();
        });
        // updateData is not called on this path; it runs only after initData's query succeeds, and
        // only there is device.resStatis read. Without a device nothing loads.
        if(device!=null){
            fileInfoList = AppLib.getInstance().liveMgr.getFirstDevVideoFiles(device);
            Collections.sort(fileInfoList, new DayAndTimeComparator());
            adapter.notifyDataSetChanged();
            initData();
        }
    }

    private void doCopyFile() {
        new VTask<Void, Integer>() {
            @Override
            protected Integer doBackground(Void param) {
                // Copies the selection into a list, so the command receives a separate list rather
                // than the set itself.
                ArrayList<DevFileInfo> list = new ArrayList<>(selectList);
                return RemoteOptor.synSendCtrlCmd(device,AbsApi.COPYFILE_TO_SECOND_STORAGE, list).faultNo;
            }

            @Override
            protected void doPost(Integer reuslt) {
                // A nonzero faultNo keeps the fragment open with the selection unchanged, so the
                // user can retry.
                if(reuslt!=0){
                    VToast.makeLong(R.string.storage_file_space_copy_fial);
                }else{
                    // On success the device's copy counters are reset, with success 0 and total
                    // equal to the number of files sent, before the notification and finish().
                    device.resStatis.status = 1;
                    device.resStatis.success_num = 0;
                    device.resStatis.total_num = selectList.size();
                    VToast.makeLong(R.string.storage_file_space_tf_copying);
                    AppLib.getInstance().devMgr.notifyMessage(2097154, null);
                    finish();
                }
            }
        };
    }

    // Estimates the size of one file from the videos among the first five entries
    private long oneFileSpace(){
        // With five or fewer files a fixed 40 MB per file is assumed, which is 41,943,040 bytes.
        if (fileInfoList.size() > 5) {
            long totalSize = 0;
            int videoNum = 0;
            for (int i = 0 ;i < 5 ;i++) {
                // Only the first five entries, the newest after sorting, that are named like 60-
                // or 180-second videos are averaged.
                if (fileInfoList.get(i).name.contains("_0060.mp4")||fileInfoList.get(i).name.contains("_0180.mp4")) {
                    totalSize += fileInfoList.get(i).fileSize;
                    videoNum+=1;
                }

            }
            // Example: matches of 50000 and 70000 average to 60000, which gives 61,440,000. An
            // average below 100, such as no video matched, falls back to 40960, the same 40 MB as
            // the branch below.
            long avg = NumUtil.saveDiv(totalSize, videoNum);
            if (avg < 100) {
                avg = 40960;
            }
            return avg*1024;
        }else {
            return 40*1024*1024;
        }
    }

    private void updateAllSelectState(){
        if(isSelectAll){
            allSelectImg.setSelected(true);
            selectTv.setText(R.string.album_fragment_select_file_un_select);
        }else{
            allSelectImg.setSelected(false);
            selectTv.setText(R.string.comm_btn_check_all);
        }
    }
    private void updateData() {
        if(fileInfoList.isEmpty()){
            emptyTv.setVisibility(View.VISIBLE);
            copyBtnTv.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        }else{
            emptyTv.setVisibility(View.GONE);
            copyBtnTv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
       String  useSpace = FileUtils.showFileSize(device.resStatis.ext_freeSize);
       // keep 512 MB of the free space in reserve
       epaceNum = (device.resStatis.ext_freeSize - 1024*1024*512 )/(oneFileSpace());
        spaceTv.setText(MessageFormat.format(getString(R.string.storage_file_space), useSpace));
        showTittle();
    }

    public void selectAll() {
        // The check counts only, so a selection of the same size is taken to be complete.
        if (selectList.size() == fileInfoList.size()) {
            return;
        }
        // Selecting all is refused as a whole, not partly, when the list is larger than the limit.
        // isSelectAll is reset so the caller draws the unselected state.
        if (fileInfoList.size() > epaceNum) {
            isSelectAll = false;
            VToast.makeLong(R.string.storage_file_space_no_space);
            return;
        }
        for (DevFileInfo it : fileInfoList) {
            selectList.add(it);
        }

        adapter.notifyDataSetChanged();
        selectNum = selectList.size();
        showTittle();
    }

    public void selectCancel() {
        // Nothing is redrawn when the selection is already empty.
        if (selectList.size() == 0) {
            return;
        }
        selectList.clear();

        adapter.notifyDataSetChanged();
        selectNum = selectList.size();
        showTittle();
    }

    @Override
    public String getTitle() {
        // No count appears in the title while there are no files.
        if(fileInfoList.isEmpty()){
            return "";
        }
        return MessageFormat.format(getString(R.string.comm_title_choice_nums), selectNum);
    }
    class FileListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return fileInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is stored as the row's tag and reused. The click listener is set once per
            // inflated row and reads hodler.info, which is rebound below on every call.
            Hodler hodler = null;
            if (convertView == null) {
                hodler = new Hodler();
                convertView = View.inflate(activity, R.layout.item_device_storage_file, null);
                hodler.selectImg = (ImageView) convertView.findViewById(R.id.file_select_img);
                hodler.flagImg = (ImageView) convertView.findViewById(R.id.file_img_flg);
                hodler.timeText = (TextView) convertView.findViewById(R.id.file_time_text);
                convertView.setOnClickListener(itemOnclickListener);

                convertView.setTag(hodler);
            } else {
                hodler = (Hodler) convertView.getTag();
            }

            DevFileInfo dataInfo = fileInfoList.get(position);
            hodler.info = dataInfo;
            String timeFlg = "";
            if (VBaseFile.isRearCamFile(dataInfo.name))
                timeFlg = getStrings(R.string.storage_file_real);
            // startTime is in seconds and is multiplied by 1000 for the millisecond formatter.
            // Rear camera files get a suffix label.
            hodler.timeText.setText(dateFormat.format(dataInfo.startTime * 1000L) + " " + timeFlg);

            if (selectList.contains(dataInfo)) {
                hodler.selectImg.setSelected(true);
            } else {
                hodler.selectImg.setSelected(false);
            }
            // Any name containing ".mp4" shows the video icon; all other names show the image
            // icon.
            if(dataInfo.name.contains(".mp4"))
                hodler.flagImg.setImageResource(R.drawable.copy_file_video);
            else
                hodler.flagImg.setImageResource(R.drawable.copy_file_img);

            return convertView;
        }

    }

    private View.OnClickListener itemOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping toggles the row. Removing is always allowed; adding is refused once the
            // count reaches epaceNum.
            Hodler hodler = (Hodler) v.getTag();
            if (selectList.contains(hodler.info)) {
                selectList.remove(hodler.info);
                hodler.selectImg.setSelected(false);
            } else {
                if(selectList.size() >= epaceNum) {
                    VToast.makeLong(R.string.storage_file_space_no_space);
                    return;
                }
                selectList.add(hodler.info);
                hodler.selectImg.setSelected(true);
            }
            selectNum = selectList.size();
            // Select-all is shown as active only when every listed file is selected.
            isSelectAll = selectNum == fileInfoList.size();
            updateAllSelectState();
            showTittle();
        }

    };

    class Hodler {
        ImageView selectImg;
        ImageView flagImg;
        TextView timeText;
        DevFileInfo info;
    }

    /**
     * Sorts by startTime in descending order, newest first; equal times compare as 0, so they keep
     * their relative order in Collections.sort.
     */
    private class DayAndTimeComparator implements Comparator<DevFileInfo>{
        @Override
        public int compare(DevFileInfo obj1, DevFileInfo obj2) {
            long v1 = obj1.startTime;
            long v2 = obj2.startTime;
            if (v1 > v2 ) {
                return -1;
            } else if (v1 < v2) {
                return 1;
            }

            return 0;
        }
    }

    @Override
    public boolean msgArrival(int msgId, Object obj) {
        if(msgId== 327953) {
            // finish() is posted to the UI thread because the message may arrive on another
            // thread.
            runOnUi(() -> finish());
        }
        // Always returns false, whatever the message.
        return false;
    }
}
