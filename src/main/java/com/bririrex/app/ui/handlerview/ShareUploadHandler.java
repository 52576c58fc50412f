/*
 * Uploads the local files behind a share fragment one at a time, then submits the fragment, or an
 * event built from it, to the server and can pass the result on to a third-party share.
 * startUpload clones the fragment, builds the ordered uploadList and the set of mandatory items,
 * shows a progress dialog and checks for an upload token off the UI thread before starting the
 * first item. Each finished upload goes through uploadListener.onFinish, which rewrites the
 * clone's local paths to remote ones; each failure goes through onUpError, which retries it or
 * skips it. Both callbacks then call checkSubmitResult, which advances curIndex and either uploads
 * the next item or, once the list is exhausted, submits the fragment. The collections and curIndex
 * are fields that are reset on each run, except uploadOks, which keeps results from earlier runs.
 */
package com.bririrex.app.ui.handlerview;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.cloud.TokenMgr;
import com.bririrex.app.sdk.bz.paiyouq.dao.ResFragDao;
import com.bririrex.app.sdk.bz.paiyouq.model.CityCode;
import com.bririrex.app.sdk.bz.paiyouq.model.EventInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.sharedata.VSingleFile;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.app.ui.logonshare.Platform;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareUploadHandler extends AbsHandler {

	private final static String TAG = "ShareUploadHandler";
	/**
	 * Upload kinds for setUploadType; in this class they only choose the progress dialog's waiting
	 * text.
	 */
	public static final int UPLOAD_TYPE_ONROAD = 2;
	public static final int UPLOAD_TYPE_REPORT = 4;
	/**
	 * An item is retried after each failure until its third one; see onUpError.
	 */
	private static final int MAX_UPLOAD_ERROR_NUM = 3;

	/**
	 * Marker annotation for the upload kinds; it has no members and nothing here checks the values
	 * it marks.
	 */
	private @interface UploadType {
	}

	private VoidAction finishAction;
	/**
	 * Items in upload order; curIndex points at the one in progress.
	 */
	private List<UploadInfo> uploadList;
	/**
	 * Items whose final failure aborts the whole share instead of being skipped.
	 */
	private HashSet<UploadInfo> uploadMusts;
	/**
	 * Failure count per item; an entry stays after the item gives up, so its size is the number of
	 * failed items.
	 */
	private HashMap<UploadInfo, Integer> uploadErrMap;
	/**
	 * Finished uploads keyed by local path, in the order they finished; the URL chosen for a
	 * third-party share depends on this order.
	 */
	private LinkedHashMap<String, UploadInfo> uploadOks;
	private StorageService storageMgr;
	/**
	 * Working clone whose local paths onFinish replaces with remote paths before it is submitted.
	 */
	private Resfrag fragment;
	private final List<Long> topicIds = new ArrayList<>();
	private FileOperateProgressDialog progressDialog;

	private Platform platform;
	/**
	 * When set, the third-party share sends this local file natively instead of a link.
	 */
	private String zipPath;
	/**
	 * When false, startUpload marks every item as mandatory.
	 */
	private boolean isAllowFail;
	private boolean isAllowCompress;
	/**
	 * Only chooses which share statistics are recorded.
	 */
	private boolean isVideo;
	/**
	 * Selects the batch-style dialog text ("index of total") instead of a plain percentage.
	 */
	private boolean isMulti;
	private String waitingText;
	@UploadType
	private int uploadType = UPLOAD_TYPE_ONROAD;

	/**
	 * Upload item for a local cover image; onFinish recognises the cover by comparing local paths.
	 */
	private UploadInfo coverInfo;
	private String trafficPoliceWeibo;

	// 大小
	private int sigleWidth = 0;
	/**
	 * Shorter screen side and a 16:9 height from it, used to size the track thumbnail URL; a
	 * 1080x2340 screen gives 1080 and 607.
	 */
	private int sigleHeight = 0;
	/**
	 * Index into uploadList; onUpError decrements it so that the increment in checkSubmitResult
	 * retries the same item.
	 */
	private int curIndex = 0;
	/**
	 * Starts at construction time, so a startUpload in the first second after construction is
	 * ignored as well.
	 */
	private long lastUploadTime = System.currentTimeMillis();

	// event
	private boolean isShareEvent;
	/**
	 * With isShareEvent set, checkSubmitResult submits eventInfo wrapping the fragment instead of
	 * the fragment itself; isAudit then selects status 7 or the audit call.
	 */
	private boolean isAudit;
	private EventInfo eventInfo;

	/**
	 * 分享平台
	 */
	public synchronized Platform getSyncSharePlatform() {
		// The setter uses the same lock; the submit step reads the field directly.
		return platform;
	}

	/**
	 * 分享平台
	 */
	public synchronized void setSyncSharePlatform(Platform platform) {
		this.platform = platform;
	}

	/**
	 * Changes only the text of the progress dialog.
	 */
	public void setUploadType(@UploadType int type) {
		this.uploadType = type;
	}

	/**
	 * Takes effect the next time getWaitingText or updateProgress builds dialog text.
	 */
	public void setUploadProgressStyle(boolean isMulti) {
		this.isMulti = isMulti;
	}

	/**
	 * Read only by the statistic helpers after a third-party share.
	 */
	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	/**
	 * Passed unchanged to ShareThirdPlatformHandler.doShare when a link is shared.
	 */
	public void setShareAtTrafficPoliceweibo(String trafficPoliceWeibo) {
		this.trafficPoliceWeibo = trafficPoliceWeibo;
	}

	/**
	 * The collections are created once and then reused and cleared by each startUpload.
	 */
	public ShareUploadHandler(Context context, View rootView) {
		super(context, rootView);

		uploadErrMap = new HashMap<>();
		uploadOks = new LinkedHashMap<>();
		uploadList = new ArrayList<>();
		uploadMusts = new HashSet<>();
		// The storage service that performs each upload and the server submissions.
		storageMgr = AppLib.getInstance().userMgr.storageMgr;
	}

	/**
	 * The lifecycle hooks do nothing, so nothing here stops a running upload when the view pauses
	 * or is destroyed.
	 */
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void refreshUI() {
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * Same as the full overload with no zip path, so a third-party share sends a link.
	 */
	public synchronized void startUpload(Resfrag resfrag, List<Long> topicIds, boolean isAllowCompress, boolean isAllowFail, final VoidAction finishAction) {
		startUpload(resfrag, topicIds, isAllowCompress, isAllowFail, null, finishAction);
	}

	/**
	 * Starts a run; every early return below leaves finishAction uncalled, and a run with a track
	 * but no usable GPS file stops before any dialog is shown.
	 */
	@SuppressLint("StaticFieldLeak")
	public synchronized void startUpload(Resfrag resfrag, List<Long> topicIds, boolean isAllowCompress, boolean isAllowFail, String zipPath, final VoidAction finishAction) {
		// 分享过快，错误限制
		if (System.currentTimeMillis() - lastUploadTime < 1000) {
			// A call within 1000 ms of the last accepted one is dropped without any feedback.
			return;
		}
		// Only accepted calls move the timestamp, so repeated taps do not extend the one-second
		// window.
		lastUploadTime = System.currentTimeMillis();

		// The options are stored before the track check below, so an aborted run still replaces
		// the previous run's options.
		this.finishAction = finishAction;
		this.isAllowCompress = isAllowCompress;
		this.isAllowFail = isAllowFail;
		this.zipPath = zipPath;
		// Works on clones of the fragment and of each ResObj, because onFinish rewrites paths and
		// types on them.
		fragment = resfrag.clone();
		this.topicIds.clear();
		this.topicIds.addAll(topicIds);
		// Replaces the cloned list with a new one that is then filled, so a null list on the
		// caller's fragment becomes an empty list here.
		fragment.resobjs = new ArrayList<ResObj>();
		// The nickname of this user is used by getTitle and getDes.
		fragment.user = AppLib.getInstance().userMgr.getUser();
		List<ResObj> resobjs = resfrag.resobjs;
		if (resobjs != null) {
			for (ResObj resobj : resobjs) {
				fragment.resobjs.add(resobj.clone());
			}
		}
		// uploadOks is not cleared, so a path finished in an earlier run is replayed as finished
		// instead of uploaded again.
		curIndex = 0;
		uploadList.clear();
		uploadErrMap.clear();
		uploadMusts.clear();
		coverInfo = null;
		// A cover that is already a network URL needs no upload; a local cover becomes the first
		// item and is mandatory.
		if (!StringUtils.isEmpty(fragment.coverPath) && !StringUtils.isNetworkUrl(fragment.coverPath)) {
			coverInfo = new UploadInfo();
			coverInfo.resType = 1;
			coverInfo.localPath = fragment.coverPath;
			coverInfo.createTime = System.currentTimeMillis();
			coverInfo.duration = 0;
			coverInfo.isAllowCompress = isSuportCompress(isAllowCompress, coverInfo.localPath, fragment.typeId, coverInfo.resType);
			coverInfo.compressMaxLenght = getCompressMaxLenght(fragment);
			uploadList.add(coverInfo);
			uploadMusts.add(coverInfo);
		}

		MotionTrack track = fragment.track;
		// The track's thumbnail is queued first, then its GPS file, and the GPS file only when a
		// thumbnail was found; without both, the run stops with a toast.
		if (track != null) {
			track.userId = AppLib.getInstance().userMgr.getUser().serverUserId;
			// 上传轨迹缩略图
			boolean isFinded = false;
			boolean isGpsFinded = false;
			if (!StringUtils.isEmpty(fragment.track.thumbUrl) && new File(fragment.track.thumbUrl).exists()) {
				isFinded = true;
				UploadInfo uploadinfo = new UploadInfo();
				uploadinfo.resType = 4;
				uploadinfo.localPath = fragment.track.thumbUrl;
				uploadinfo.createTime = fragment.track.createTime;
				uploadinfo.duration = fragment.track.totalTime * 1000;
				uploadinfo.isAllowCompress = isSuportCompress(isAllowCompress, uploadinfo.localPath, fragment.typeId, uploadinfo.resType);
				uploadinfo.compressMaxLenght = getCompressMaxLenght(fragment);
				// When the track thumbnail is the cover file, the cover item takes the thumbnail's
				// type and times instead of adding a duplicate; onFinish then sets both the cover
				// path and track.thumbUrl.
				if (coverInfo != null && coverInfo.localPath.equals(uploadinfo.localPath)) {
					coverInfo.resType = uploadinfo.resType;
					coverInfo.createTime = uploadinfo.createTime;
					coverInfo.duration = uploadinfo.duration;
				} else {
					uploadList.add(uploadinfo);
					uploadMusts.add(uploadinfo);
				}
			}
			// 上传轨迹GPS数据
			if (isFinded && (!StringUtils.isEmpty(fragment.track.gpsDataPath) && new File(fragment.track.gpsDataPath).exists())) {
				// The GPS file shares the track's time values and is always mandatory.
				UploadInfo uploadinfo = new UploadInfo();
				uploadinfo.resType = 3;
				uploadinfo.localPath = fragment.track.gpsDataPath;
				uploadinfo.createTime = fragment.track.createTime;
				uploadinfo.duration = fragment.track.totalTime * 1000;
				uploadinfo.isAllowCompress = isSuportCompress(isAllowCompress, uploadinfo.localPath, fragment.typeId, uploadinfo.resType);
				uploadinfo.compressMaxLenght = getCompressMaxLenght(fragment);
				uploadList.add(uploadinfo);
				uploadMusts.add(uploadinfo);
				isGpsFinded = true;
			}
			// Also reached when the thumbnail was missing, since the GPS step depends on isFinded.
			if (!isGpsFinded) {
				VToast.makeLong(R.string.upload_gps_no_exit);
				return;
			}
		}
		// 增加上传列表
		for (ResObj resobj : fragment.resobjs) {
			// One item per resource, copying its type, description, times and H.265 flag.
			UploadInfo uploadinfo = new UploadInfo();
			uploadinfo.resType = resobj.type;
			uploadinfo.localPath = resobj.localPath;
			uploadinfo.des = resobj.des;
			uploadinfo.createTime = resobj.createTime;
			uploadinfo.duration = resobj.duration;
			uploadinfo.isH265Video = resobj.isH265Video;
			uploadinfo.isAllowCompress = isSuportCompress(isAllowCompress, uploadinfo.localPath, fragment.typeId, uploadinfo.resType);
			uploadinfo.compressMaxLenght = getCompressMaxLenght(fragment);
			// A resource that is the cover file is merged into the cover item; continue also skips
			// the add at the end of the loop.
			if (coverInfo != null && coverInfo.localPath.equals(uploadinfo.localPath)) {
				coverInfo.resType = uploadinfo.resType;
				coverInfo.des = uploadinfo.des;
				coverInfo.createTime = uploadinfo.createTime;
				coverInfo.duration = uploadinfo.duration;
				continue;
			} else {
				// Items of type 2 are mandatory, keep the source name, and may bring a thumbnail
				// and a resource pack.
				if (uploadinfo.resType == 2) {
					uploadinfo.srcVideoName = resobj.name;
					// 有视频上传要添加视频缩略图
					uploadMusts.add(uploadinfo);
					// The resource's thumbnail is queued only when a cover item exists and the
					// thumbnail is not that same file.
					if (coverInfo != null && !coverInfo.localPath.equals(resobj.thumbPath)) {
						UploadInfo uploadinfoCover = new UploadInfo();
						uploadinfoCover.resType = 1;
						uploadinfoCover.localPath = resobj.thumbPath;
						uploadinfoCover.createTime = resobj.createTime;
						uploadinfoCover.duration = resobj.duration;
						uploadinfoCover.isAllowCompress = isSuportCompress(isAllowCompress, uploadinfoCover.localPath, fragment.typeId, uploadinfoCover.resType);
						uploadinfoCover.compressMaxLenght = getCompressMaxLenght(fragment);
						uploadMusts.add(uploadinfoCover);
						uploadList.add(uploadinfoCover);
					}
					// 有视频上传要添加资源压缩包
					if (!StringUtils.isEmpty(resobj.resourcePathLocal) && new File(resobj.resourcePathLocal).exists()) {
						// The resource file is zipped beside itself under its extension-free name
						// plus ".zip"; if no zip exists afterwards, the raw file is uploaded
						// instead.
						List<File> files = new ArrayList<File>();
						files.add(new File(resobj.resourcePathLocal));
						String zipFilePath = FileUtils.getFileNameNoEx(resobj.resourcePathLocal) + ".zip";
						CommonUtil.zipFiles(files, new File(zipFilePath), "");
						UploadInfo uploadinfoRizhibao = new UploadInfo();
						uploadinfoRizhibao.resType = 16;
						uploadinfoRizhibao.localPath = resobj.resourcePathLocal;
						uploadinfoRizhibao.createTime = resobj.createTime;
						uploadinfoRizhibao.duration = resobj.duration;
						if (new File(zipFilePath).exists()) {
							uploadinfoRizhibao.localPath = zipFilePath;
						}
						uploadList.add(uploadinfoRizhibao);
					}
				}
			}
			// Added after its thumbnail and resource pack, so those upload before the resource
			// itself.
			uploadList.add(uploadinfo);
		}
		// Without permission to fail, any item that gives up after three attempts aborts the run.
		if (!isAllowFail) {
			for (UploadInfo uploadinfo : uploadList) {
				uploadMusts.add(uploadinfo);
			}
		}
		// The dialog appears before the token check, which may dismiss it again.
		progressDialog = DialogUitls.createUploadDialog(context, getWaitingText());
		progressDialog.show(300);
		// 获取分享图片尺寸
		DisplayMetrics displayMetrics = DisplayUtils.getDisplaySize(context);
		// Sizes are taken independent of orientation: width is the shorter side and the height is
		// 9/16 of it, for example 1080 by 607.
		int w = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		int h = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		displayMetrics.widthPixels = w;
		displayMetrics.heightPixels = h;
		sigleWidth = displayMetrics.widthPixels;
		sigleHeight = displayMetrics.widthPixels * 9 / 16;
		// 启动上传
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

			// Off the UI thread, succeeds at once when ServerApiPre reports the abroad server,
			// otherwise only when a token can be fetched.
			@Override
			protected Boolean doInBackground(Object... params) {
				if (ServerApiPre.isOnAbroad()) {
					return true;
				}
				return TokenMgr.getQiniu(null, true) != null;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (success) {
					// Clamps curIndex into the list; with an empty list the index is -1 and the
					// fragment is submitted without uploading.
					int sIndex = curIndex;
					if (curIndex >= uploadList.size()) {
						sIndex = uploadList.size() - 1;
					}
					if (sIndex < 0) {
						checkSubmitResult();
						return;
					}
					UploadInfo upload = uploadList.get(sIndex);
					// A path already uploaded is replayed through onFinish, which also advances to
					// the next item.
					UploadInfo curUpload = uploadOks.get(upload.localPath);
					if (curUpload != null) {
						updateProgress(curUpload);
						uploadListener.onFinish(curUpload);// 已经上传好的，回调下
					} else {
						// onStart only refreshes the dialog; storageMgr reports progress, success
						// and failure back to uploadListener.
						uploadListener.onStart(upload);// 未上传的启动上传
						storageMgr.upload(upload, uploadListener);
					}
				} else {
					// A failed token check ends the run with a toast and without calling
					// finishAction.
					progressDialog.dismiss();
					VToast.makeShort(R.string.svr_network_err);
				}
			}
		});
	}

	/**
	 * Report uploads and single uploads share the same text; only multi mode formats a batch
	 * message.
	 */
	private String getWaitingText() {
		String waitingText = null;
		if (uploadType == UPLOAD_TYPE_REPORT) {
			waitingText = getString(R.string.nvt_device_update_uploading);
		} else {
			if (isMulti) {
				waitingText = MessageFormat.format(getString(R.string.dialog_operate_file_des), getString(R.string.dialog_operate_file_share));
			} else {
				waitingText = getString(R.string.nvt_device_update_uploading);
			}
		}
		return waitingText;
	}

	/**
	 * Recreates or reshows the dialog if needed, so callbacks that arrive after it was dismissed
	 * bring it back.
	 */
	private void updateProgress(UploadInfo upload) {
		if (progressDialog == null) {
			VLog.v(TAG, "updateProgress progressDlg == null, new progress");
			progressDialog = DialogUitls.createUploadDialog(context, getWaitingText());
		}
		if (!progressDialog.isShowing()) {
			VLog.v(TAG, "updateProgress !progressDlg.isShowing(), progressDlg.show(300)");
			progressDialog.show(300);
		}

		// Percent is current*100/total in whole numbers, for example 3 of 12 units gives 25; multi
		// mode shows curIndex and the list size as the title instead of the percent.
		if (upload.total != 0) {
			int progress = (int) ((upload.current * 100) / upload.total);
			if (isMulti) {
				String title = MessageFormat.format(getString(R.string.dialog_file_download_batch_title), (curIndex), (uploadList.size()));
				progressDialog.setProgress(progress, title);
			} else {
				progressDialog.setProgress(progress, progress + "%");
			}
		} else if (curIndex == 0) {
			// With no size yet, only the first item resets the display to zero; later items keep
			// the previous value until bytes arrive.
			if (isMulti) {
				String title = MessageFormat.format(getString(R.string.dialog_file_download_batch_title), 0, (uploadList.size()));
				progressDialog.setProgressTitle(title);
			} else {
				progressDialog.setProgress(0, "0%");
			}
		}
	}

	/**
	 * Receives results from storageMgr.upload and also the replays made for paths already in
	 * uploadOks.
	 */
	private final ISvrUploadListener uploadListener = new ISvrUploadListener() {

		@Override
		public void onStart(Object obj) {
			updateProgress((UploadInfo) obj);
		}

		@Override
		public void onUploadSize(Object obj) {
			updateProgress((UploadInfo) obj);
		}

		// Copies each remote result into the working fragment and then moves to the next item.
		@Override
		public void onFinish(Object obj) {
			UploadInfo upload = (UploadInfo) obj;
			// The cover is matched by local path, independently of the type branches below.
			if (coverInfo != null && coverInfo.localPath.equals(upload.localPath)) {
				fragment.coverPath = upload.remotePath;
				fragment.averageColor = upload.imageAve;
			}
			// Types 3 and 4 belong to the track; for type 18, every resource of that type is given
			// type 6 and this remote path.
			if (upload.resType == 3) {
				fragment.track.gpsDataPath = upload.remotePath;
			} else if (upload.resType == 4) {
				fragment.track.thumbUrl = upload.remotePath;
				fragment.track.averageColor = upload.imageAve;
			} else if (upload.resType == 18) {
				// All resources of type 18 receive the same path, not just the one whose file was
				// uploaded.
				for (ResObj resObj : fragment.resobjs) {
					if (resObj.type == 18) {
						resObj.type = 6;
						resObj.remotePath = upload.remotePath;
					}
				}
			} else {
				// For other types, a resource whose local path matches gets the remote path, the
				// H.265 remote path when flagged, and an average colour only if it has none yet.
				for (ResObj resObj : fragment.resobjs) {
					if (!StringUtils.isEmpty(resObj.localPath) && resObj.localPath.equals(upload.localPath)) {
						if (StringUtils.isEmpty(resObj.averageColor) && !StringUtils.isEmpty(upload.imageAve)) {
							resObj.averageColor = upload.imageAve;
						}
						if (resObj.isH265Video) {
							resObj.remotePathH265 = upload.remotePathH265;
						}
						resObj.remotePath = upload.remotePath;
						// Track points whose image name equals the resource name take the remote
						// image path and are saved through pointDao at once.
						if(fragment.track != null && fragment.track.trackPointDatas != null){
							for(TrackPointData trackPointData : fragment.track.trackPointDatas){
								String imgName = trackPointData.imgName;
								if(imgName != null && resObj.name != null && resObj.name.equals(imgName)){
									trackPointData.imgRemotePath = upload.remotePath;
									trackPointData.averageColor = upload.imageAve;
									LocalStoryService.instance().pointDao.update(trackPointData);
								}
							}
						}
					}
					// A thumbnail upload matches here through thumbPath, which is replaced by the
					// remote path.
					if (!StringUtils.isEmpty(upload.localPath) && upload.localPath.equals(resObj.thumbPath)) {
						if (StringUtils.isEmpty(resObj.averageColor) && !StringUtils.isEmpty(upload.imageAve)) {
							resObj.averageColor = upload.imageAve;
						}
						resObj.thumbPath = upload.remotePath;
					}
					// Any upload of type 16 sets resourcePath on every resource in the loop.
					if (upload.resType == 16) {
						resObj.resourcePath = upload.remotePath;
					}
				}
			}
			// Recording by local path lets later runs skip this file; success also clears any
			// earlier failure count.
			uploadOks.put(upload.localPath, upload);
			VLog.v(TAG, "upload success: " + upload.localPath);
			// 上传成功之后从错误列表中移除
			uploadErrMap.remove(upload);
			// Advances even for a replayed item, so replays walk the list without touching the
			// network.
			checkSubmitResult();
		}

		// Counts failures per item; the first two failures retry it, and on the third a mandatory
		// item aborts the run while an optional one is skipped and stays counted as failed.
		@Override
		public void onUpError(Object obj, Exception e) {
			UploadInfo upload = (UploadInfo) obj;

			// For example, a third failure reads 2 from the map and stores 3, which is no longer
			// below MAX_UPLOAD_ERROR_NUM.
			int errNum = 1;

			if (uploadErrMap.containsKey(upload)) {
				errNum = uploadErrMap.get(upload) + 1;
			}

			uploadErrMap.put(upload, errNum);

			boolean isAllFinish = true;

			// Stepping back makes the increment in checkSubmitResult land on the same index, so
			// the item is uploaded again.
			if (errNum < MAX_UPLOAD_ERROR_NUM) {
				isAllFinish = false;
				curIndex--;
			} else if (!uploadMusts.contains(upload)) {
				isAllFinish = false;
			}

			// True only for a mandatory item that used up its attempts; the dialog closes and
			// nothing is submitted.
			if (isAllFinish) {
				progressDialog.dismiss();
				VToast.makeShort(R.string.svr_network_err);
			} else {
				checkSubmitResult();
			}
			VLog.v(TAG, "error to upload num " + errNum + " " + upload.localPath);
		}

	};

	/**
	 * Moves to the next item, or after the last one decides between failing and submitting; with 4
	 * items and one optional failure, 1 is not 4, so the other three are submitted.
	 */
	@SuppressLint("StaticFieldLeak")
	private void checkSubmitResult() {
		// Every success, replay, retry and skip passes through here exactly once per callback.
		curIndex++;
		if (curIndex < uploadList.size()) {
			uploadNext();
		} else if (!uploadList.isEmpty() && uploadErrMap.size() == uploadList.size()) {
			// Every item failed, so nothing is submitted.
			progressDialog.dismiss();
			VToast.makeShort(R.string.svr_network_err);
		} else {
			// The submission runs off the UI thread, and the result is handled on the UI thread.
			SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, SvrRstWrapper<String>>() {

				@Override
				protected SvrRstWrapper<String> doInBackground(Object... objects) {
					// Resources that ended up with neither remote path are dropped before
					// submitting.
					int preResObjSize = fragment.resobjs.size();
					// 移除空的资源，防止报错
					for (Iterator<ResObj> resObjIterator = fragment.resobjs.iterator(); resObjIterator.hasNext();) {
						ResObj resObj = resObjIterator.next();
						if (!StringUtils.isEmpty(resObj.remotePath) || !StringUtils.isEmpty(resObj.remotePathH265)) {
							continue;
						}
						resObjIterator.remove();
					}
					// 所有资源都不存在，防止出现资源为0的主题
					if (fragment.resobjs.size() == 0 && preResObjSize != 0) {
						// If resources existed and none remain, fault -1 is returned without a
						// server call and shown as a network error.
						return new SvrRstWrapper<>(String.valueOf(-1), -1);
					}
					// Event mode: a new event (id of 0 or less) is created, with status 7 when
					// auditing; an existing one is audited or updated.
					if (isShareEvent) {
						eventInfo.resfrag = fragment;
						int result;
						if (eventInfo.id <= 0) {
							// 是否是提交审核
							if (isAudit) {
								eventInfo.resfrag.status = 7;
							}
							result = storageMgr.creatEvent(eventInfo);
						} else {
							if (isAudit) {
								result = storageMgr.auditEvent(eventInfo);
							} else {
								result = storageMgr.updateEvent(eventInfo);
							}
						}
						// Only 0 counts as success; any other result is kept as the fault number.
						if (result == 0) {
							return new SvrRstWrapper<>(String.valueOf(0));
						} else if (result == SErrCode.ACCOUNT_SHARE_COMMIT_VCODE_ERR) {
							return new SvrRstWrapper<>(String.valueOf(-1), result);
						} else {
							return new SvrRstWrapper<>(String.valueOf(-1), result);
						}
					} else {

						// Normal mode submits the fragment with the chosen topics; the object
						// returned is later used as the shared id.
						return storageMgr.insertResFrag2Svr(fragment, topicIds);
					}
				}

				@Override
				protected void onPostExecute(SvrRstWrapper<String> result) {
					// Fault 65545 and fault 217090 show the same lock message, with the lock time
					// when the user manager has one; every fault closes the dialog and skips
					// finishAction.
					if (SErrCode.ACCOUNT_SHARE_COMMIT_VCODE_ERR == result.faultNo) {
						if (!StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
							VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip), AppLib.getInstance().userMgr.getLockTime()));
						} else {
							VToast.makeLong(R.string.account_share_commit_limt_error);
						}
						progressDialog.dismiss();
						return;
					} else if (result.faultNo != 0) {
						if (SErrCode.SENSITIVE_LIMIT_MUTE == result.faultNo) {
							if (!StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
								VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip), AppLib.getInstance().userMgr.getLockTime()));
							} else {
								VToast.makeLong(R.string.account_share_commit_limt_error);
							}

						} else if (SErrCode.SENSITIVE_STORY_WORDS == result.faultNo) {
							VToast.makeLong(context.getString(R.string.title_send_content_forbidden));
						} else if (SErrCode.STORY_CREATE_TO_FREQUENTLY == result.faultNo) {
							// This fault only defers to ShareUtils.isAllowShare2OnroadByTime; no
							// toast is shown here.
							ShareUtils.isAllowShare2OnroadByTime();
						} else {
							VToast.makeShort(R.string.svr_network_err);
						}
						progressDialog.dismiss();
						return;
					}

					// The dialog shows the finished text and closes itself after a delay.
					progressDialog.changeViewsWhenFinish(getString(R.string.dialog_share_finish_des));
					progressDialog.dismissTimeOut();
					// Event mode never goes to a third-party share.
					if (!isShareEvent) {
						String id = result.obj;

						String title = getTitle(platform, fragment);
						String des = getDes(platform, fragment);

						// Picks the share image from this run's uploads in finishing order: the
						// first type 1 wins at once; a type 4 gives a URL at a third of the
						// screen-based size, 360x202 for a 1080-wide screen, which a later type 1
						// still replaces.
						String url = null;
						for (Iterator<Map.Entry<String, UploadInfo>> iterator = uploadOks.entrySet().iterator(); iterator.hasNext();) {
							Map.Entry<String, UploadInfo> entry = iterator.next();
							UploadInfo up = entry.getValue();
							if (!uploadList.contains(up)) {
								continue;
							}
							if (up.resType == 4 || up.resType == 1) {
								if (url == null) {
									if (up.resType == 4) {
										int w = sigleWidth / 3;
										int h = sigleHeight / 3;
										url = RemoteUtils.getImgDownUrls(up.remotePath, w, h);
									} else {
										url = up.remotePath;
										break;
									}
								} else {
									if (up.resType == 1) {
										url = up.remotePath;
										break;
									}
								}
							}
						}

						// A null platform means no third-party share; submission alone counts as
						// done.
						if (platform != null) {
							handleShareThirdPlatform(platform, title, des, id, url, fragment.trafficEvt, trafficPoliceWeibo);
						}
					}
					// With skipped items, the toast reports successes as list size minus failures,
					// for example 4 and 1 for five items with one failure.
					if (uploadErrMap.size() > 0) {
						String toastTip = MessageFormat.format(getString(R.string.upload_p_success), uploadList.size() - uploadErrMap.size(), uploadErrMap.size());
						VToast.makeShort(toastTip);
					} else {
						// The success toast is delayed by 500 ms; event mode shows it only for
						// drafts, not for audit submissions.
						VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (isShareEvent) {
									if (!isAudit) {
										VToast.makeShort(R.string.event_save_draft);
									}
								} else {
									VToast.makeShort(R.string.upload_success);
								}
							}
						}, 500);
						// Broadcasts a message to the user manager and a refresh event over
						// LiveEventBusUtils only when every item succeeded.
						AppLib.getInstance().userMgr.notifyMessage(983042, null);
						LiveEventBusUtils.postInt("refresh_square_tab",1);
					}
					// Stores the time of this share; it is recorded even after partial failure.
					VParams.putParam("onroad_share_last_time_taglong", System.currentTimeMillis());
					// A native zip share to WeChat leaves finishAction to the dialog from
					// showGotoWechatDialog, which invokes it on close or confirm.
					if (zipPath != null && platform != null && (platform.equals(Platform.WeChat))) {
						return;
					}
					if (finishAction != null) {
						finishAction.invoke();
					}
				}
			});
		}
	}

	/**
	 * Falls back to a title derived from the description; for the two WeChat platforms a non-empty
	 * description replaces it, otherwise a resource string is used, with the nickname or an empty
	 * string.
	 */
	private String getTitle(Platform platform, Resfrag fragment) {
		// 标题和内容
		String title;// 标题
		if (StringUtils.isEmpty(fragment.title)) {
			title = ResFragDao.getResFragTitleFromDes(fragment.des);
		} else {
			title = fragment.title;
		}
		if (platform != null) {
			switch (platform) {
			case WeChat:
				if (fragment.trafficEvt != null) {
					if (StringUtils.isEmpty(fragment.des)) {
						title = getString(R.string.share_wechat_traffic_title);
					} else {
						title = fragment.des;
					}
				} else {
					if (StringUtils.isEmpty(fragment.des)) {
						title = MessageFormat.format(getString(R.string.share_wechat_title), fragment.user != null ? fragment.user.getShowNickName() : "");
					} else {
						title = fragment.des;
					}
				}
				break;
			case WeChat_Friend:
				if (fragment.trafficEvt != null) {
					if (StringUtils.isEmpty(fragment.des)) {
						title = getString(R.string.share_wechat_friend_traffic_title);
					} else {
						title = fragment.des;
					}
				} else {
					if (StringUtils.isEmpty(fragment.des)) {
						title = MessageFormat.format(getString(R.string.share_wechat_friend_title), fragment.user != null ? fragment.user.getShowNickName() : "");
					} else {
						title = fragment.des;
					}
				}
				break;
			default:
				break;
			}
		}
		return title;
	}

	/**
	 * Other platforms keep the fragment description; WeChat_Friend always uses a resource string,
	 * and WeChat gets a single space.
	 */
	private String getDes(Platform platform, Resfrag fragment) {
		String des;// 描述
		des = fragment.des;
		if (platform != null) {
			switch (platform) {
			case WeChat_Friend:
				if (fragment.trafficEvt != null) {
					des = getString(R.string.share_wechat_traffic_des);
				} else {
					if (StringUtils.isEmpty(fragment.des)) {
						des = getString(R.string.share_wechat_des);
					} else {
						des = MessageFormat.format(getString(R.string.share_wechat_user_des), fragment.user != null ? fragment.user.getShowNickName() : "");
					}
				}
				break;
			case WeChat:
				des = " ";
				break;
			default:
				break;
			}
		}
		return des;
	}

	/**
	 * Like the start of a run but without onStart; progress is refreshed directly before each
	 * upload.
	 */
	private void uploadNext() {
		if (curIndex < uploadList.size()) {
			UploadInfo upload = uploadList.get(curIndex);
			UploadInfo curUpload = uploadOks.get(upload.localPath);
			if (curUpload != null) {
				updateProgress(curUpload);
				uploadListener.onFinish(curUpload);// 已经上传好的，回调下
			} else {
				updateProgress(upload);
				storageMgr.upload(upload, uploadListener);
			}
		}
	}

	/**
	 * The limit is 1 MiB (1048576 bytes), lowered to 500 KiB (512000 bytes) when the traffic
	 * event's area code maps to 315.
	 */
	private static long getCompressMaxLenght(Resfrag resfrag) {
		long compressMaxLenght = 1024 * 1024L;
		if (resfrag != null) {
			TrafficEvent trafficEvt = resfrag.trafficEvt;
			if (trafficEvt != null) {
				long fileTrafficEvent = CityCode.getCityCodeFromSeverData(trafficEvt.areaCode, true);
				if (fileTrafficEvent == 315) {
					compressMaxLenght = 500 * 1024L;
				}
			}
		}
		return compressMaxLenght;
	}

	/**
	 * Checks in order: compression allowed, an image type, not a video path; type 2 fragments
	 * always compress.
	 */
	private static boolean isSuportCompress(boolean isAllowCompress, String path, int typeId, int resType) {
		if (!isAllowCompress) {
			return false;
		}
		if (!UploadInfo.isImageFile(resType)) {
			return false;
		}
		if (FileUtils.isVideo(path)) {
			return false;
		}

		if (typeId == 2) {
			return true;
		}

		// Otherwise only images that are neither in the local image table nor reported by
		// VSingleFile.isMine are compressed.
		return !AppLib.getInstance().localResMgr.imageDao.isContainPath(path) && !VSingleFile.isMine(path);
	}


	/**
	 * 点击第三方分享
	 */
	private void handleShareThirdPlatform(Platform platform, String title, String des, String id, String url, TrafficEvent trafficEvt, String trafficPoliceWeibo) {
		// Statistics come first; with a zip path the file is shared natively only when the
		// platform supports it, and WeChat gets a prompt dialog instead; without one, the id and
		// chosen URL go to ShareThirdPlatformHandler.
		statisticThirdShare(platform, true);
		if (zipPath != null) {
			ShareUtils.AppInfo info = ShareUtils.getInstance().getPlatformAppInfo(platform);
			if (ShareUtils.getInstance().isSupportSingleShareForNative(info)) {
				if (platform.equals(Platform.WeChat)) {
					showGotoWechatDialog();
				} else {
					String type = ShareUtils.SHARE_TYPE_VIDEO;
					String prePath = VVideo.makeFileUrl(zipPath);
					ShareUtils.getInstance().doSingleShareForNative(info, type, Uri.parse(prePath), zipPath, "");
				}
			}
		} else {
			ShareThirdPlatformHandler.doShare(platform, title, des, id, url, fragment.trafficEvt, trafficPoliceWeibo);
		}
	}

	/**
	 * 微信分享提示框
	 */
	private void showGotoWechatDialog() {
		// Sized from the shorter and longer screen sides, so orientation does not matter:
		// 1080x2340 gives 864 by 538.
		SimpleDialog gotoWechatDialog = new SimpleDialog(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int) (metrics.widthPixels * 0.8);
		int height = (int) (metrics.heightPixels * 0.23);
		if (metrics.widthPixels > metrics.heightPixels) {
			width = (int) (metrics.heightPixels * 0.8);
			height = (int) (metrics.widthPixels * 0.23);
		}
		gotoWechatDialog.setViewLayoutParams(width, height);
		gotoWechatDialog.setSimpleCloseVisible(true);
		gotoWechatDialog.setSimpleCancelVisible(false);
		gotoWechatDialog.setSimpleDes(R.string.dialog_content_share_wechat);
		gotoWechatDialog.getSimpleDes().getPaint().setFakeBoldText(true);
		gotoWechatDialog.getSimpleDes().setGravity(Gravity.START);
		gotoWechatDialog.getSimpleConfirmButton().setTextColor(ContextCompat.getColorStateList(context, R.color.textcolor_sel_simple_dialog_btn_read));
		gotoWechatDialog.setSimpleConfirmTxt(R.string.dialog_confirm_share_wechat);
		gotoWechatDialog.getSimpleConfirmButton().getPaint().setFakeBoldText(true);
		// Both closing and confirming invoke finishAction, which completes the run left open by
		// checkSubmitResult.
		gotoWechatDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
			@Override
			public void onClose(SimpleDialog dialog) {
				super.onClose(dialog);
				if (finishAction != null) {
					finishAction.invoke();
				}
			}

			@Override
			public void onConfirm(SimpleDialog dialog) {
				super.onConfirm(dialog);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
				// NEW_TASK lets the activity start from a context that is not an activity;
				// CLEAR_TOP brings the target app's launcher to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				if (finishAction != null) {
					finishAction.invoke();
				}
			}
		});
		gotoWechatDialog.show();
	}

	/**
	 * The only caller passes true, so the early return is never taken from this class.
	 */
	private void statisticThirdShare(Platform platform, boolean imageGroupEventFirst) {
		if (!imageGroupEventFirst) {
			VLog.v(TAG, "no need 2 statistic thirdShare");
			return;
		}

		// Each platform adds its own counter plus the video or photo events; QQZone adds only the
		// latter, and OsCopy only its own counter.
		switch (platform) {
		case WeChat:
			AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.SHARE_FRIEND_CIRCLE));
			statisticVideo();
			statisticImage();
			break;
		case WeChat_Friend:
			AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.SHARE_FRIEND));
			statisticVideo();
			statisticImage();
			break;
		case WeiBo:
			AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.SHARE_WEIBO));
			statisticVideo();
			statisticImage();
			break;
		case QQ:
			AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.SHARE_QQ));
			statisticVideo();
			statisticImage();
			break;
		case QQZone:
			statisticVideo();
			statisticImage();
			break;
		case OsCopy:
			AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.SHARE_URL));
			break;
		default:
			break;
		}

	}

	/**
	 * Exclusive with statisticImage through isVideo; a video share records two events.
	 */
	private void statisticVideo() {
		if (isVideo) {
			AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_TO_PHOTO_SUCCESS));
			AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_VIDEO_SUCCESS));
		}
	}

	/**
	 * Runs for every non-video share, including multi-image shares.
	 */
	private void statisticImage() {
		if (!isVideo) {
			AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_SHARE_PHOTO_SHARE_SUCCESS));
		}
	}

}
