/*
 * Drives one player between a device's live stream and playback of its recorded files, and takes
 * snapshots, captures and crops. State is shared through three fields: playbackInfo is the
 * committed playback file, swithInfo is the target of the latest switch, and switching marks a
 * switch in progress; isPreview and isPlayback are derived from them. toPlaylive and the two
 * toPlayback variants send device commands on background work, then point the player at a live or
 * file URL and reset switching to 0 when they finish. During a crop or forced proxying, playback
 * streams through a local HTTP proxy task. proxyCallback then starts the task for the next
 * recorded file once the current one reaches its end or stops.
 */
package com.bririrex.app.ui.player;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import com.cam.ddpai_overseas.R;
import com.ddplib.network.proxy.HttpProxyServer;
import com.ddplib.network.proxy.ProxyCallback;
import com.ddplib.network.proxy.ProxyFile;
import com.ddplib.network.proxy.ProxyPart;
import com.ddplib.network.proxy.ProxyTask;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.TcpDirectMediaPlayer;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AbsLightPlayerActivity;
import com.bririrex.app.ui.activity.CameraLiveActivity;
import com.bririrex.app.ui.fragment.CameraLiveNewFragment;
import com.bririrex.app.ui.handlerbean.PlaybackCropCallback;
import com.bririrex.app.ui.handlerbean.PlaybackCropHandler;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.CaptureProgressDialog;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class LightLivePlayerController extends AbsLightPlayerController {
	/**
	 * One playback target. offset is a position in the player's media time in ms, start is the
	 * requested time in the file list's units, and fileInfo is the matched recorded file. Equality
	 * and hashing use url only, so two targets on the same file with different offsets compare
	 * equal.
	 */
	public static class PlaybackInfo {
		public String url;
		public long offset;
		public long start;
		public DevFileInfo fileInfo;

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}
			PlaybackInfo that = (PlaybackInfo) o;
			return Objects.equals(url, that.url);
		}

		@Override
		public int hashCode() {
			return Objects.hash(url);
		}

		@Override
		public String toString() {
			// Reports only url and offset; start and fileInfo are left out.
			return "url:" +url +",offset:"+offset;
		}
	}
	private Device device;
	private ProxyTask proxyTask;
	private PlaybackCropHandler cropHandler;
	/**
	 * playbackInfo is set only when a playback switch completes. swithInfo is set as soon as a
	 * switch starts. Both are nulled by toPlaylive, so null means live.
	 */
	private PlaybackInfo playbackInfo,swithInfo;
	private TcpDirectMediaPlayer smallPlayerLib;
	/**
	 * 0 = idle, 1 = switching to live, 2 = switching to playback. It is volatile because it is
	 * read and reset from background tasks and proxy callbacks.
	 */
	private volatile int switching = 0;
	/**
	 * When true, playback goes through the proxy task even without a crop. Nothing in this class
	 * sets it.
	 */
	private boolean isForceProxy = false;
	/**
	 * One callback object is shared by every proxy task this class starts. Events from any task
	 * other than the current proxyTask, or arriving while previewing, are ignored so stale tasks
	 * cannot chain further downloads.
	 */
	private ProxyCallback proxyCallback = new ProxyCallback() {
		@Override
		public void onNativeRequestStop(ProxyTask task,long startIndex,long endIndex,long executeSize,int errorCode) {
			super.onNativeRequestStop(task, startIndex, endIndex, executeSize, errorCode);
			if(errorCode !=0 ||task != proxyTask || isPreview()) {
				return;
			}
			ProxyFile tf = task.getProxyFile();
			//未到文件末,则跳过
			if(endIndex !=-1 && tf.getFileinfo().getTotal() != endIndex+1) {
				return;
			}
			// The next file's task is started on a separate runnable so the callback thread is not
			// blocked by the file-list lookup. The task is found by the current task's proxy name.
			new VRunnable("start_proxyTask_by_playfile_switch") {
				@Override
				public void vrun() {
					PlaybackInfo next = getNextPlaybackInfo(task.proxyName);
					if (next != null) {
						ProxyTask nextT = ProxyTask.obtain(next.url);
						if(nextT !=null) {
							// The prefetch uses a larger priority threshold than the 65536 given
							// to the task being played in toPlayback.
							nextT.setPriorityThreshold(2097152);
							nextT.setCallback(proxyCallback);
							nextT.startTask();
						}
					}
				}
			}.start();
		}
		
		@Override
		public void onTaskProgress(ProxyTask task,ArrayList<ProxyPart> tparts,ProxyPart pp) {
			super.onTaskProgress(task, tparts, pp);
			//预览的话,把当前任务屏蔽掉
			if(isPreview()) {
				task.setEnable(false);
			}
		}
		
		@Override
		public void onTaskInvalid(ProxyTask task) {
		}
		
		@Override
		public void onTaskStop(ProxyTask task,ArrayList<ProxyPart> parts,boolean complete) {
			super.onTaskStop(task, parts, complete);
			// On a stop of the current task outside preview, the next file is prefetched whether
			// or not the task completed.
			if(task != proxyTask || isPreview()) {
				return;
			}
			
			new VRunnable("start_proxyTask_by_pre_stop") {
				@Override
				public void vrun() {
					PlaybackInfo next = getNextPlaybackInfo(task.proxyName);
					if (next != null) {
						ProxyTask nextT = ProxyTask.obtain(next.url);
						if(nextT !=null) {
							nextT.setPriorityThreshold(2097152);
							nextT.setCallback(proxyCallback);
							nextT.startTask();
						}
					}
				}
			}.start();
		}
	};
	
	/**
	 * Both constructors start the shared proxy server on the temporary playback cache directory.
	 * Which host activity is passed decides which of toPlayback or toPlayback2 can run.
	 */
	public LightLivePlayerController(AbsLightPlayerActivity lightActivity, AbsMediaPlayerLib mediaPlayerLib, Device dev) {
		super(lightActivity, mediaPlayerLib);
		device = dev;
		HttpProxyServer.startProxy(StorageMgr.CACHE_PATH_TEMP_PLAYBACK, 7);
	}
	public LightLivePlayerController(AbsActionbarActivity actionbarActivity, AbsMediaPlayerLib mediaPlayerLib, Device dev) {
		super(actionbarActivity, mediaPlayerLib);
		device = dev;
		HttpProxyServer.startProxy(StorageMgr.CACHE_PATH_TEMP_PLAYBACK, 7);
	}

	/**
	 * A secondary live player. toPlaylive fills it with the other camera when the device supports
	 * switching and picture-in-picture.
	 */
	public void setSmallPlayerLib(TcpDirectMediaPlayer smallPlayerLib) {
		this.smallPlayerLib = smallPlayerLib;
	}

	/**
	 * 检测裁剪进度是否超时
	 */
	public void checkCropTime() {
		// Runs only with an active crop and no switch in progress. In that state isPreview is
		// false, so playbackInfo is non-null. A duration of 0 means the player has none yet, so
		// the handler keeps its earlier value for this file.
		if(cropHandler !=null && switching ==0) {
			String lp = ProxyTask.obtain(playbackInfo.url).proxyFilePath;
			long dur = player.getTotalTime();
			if(dur !=0) {
				cropHandler.setFileDuration(lp,dur);
			}
			cropHandler.checkDuration();
		}
	}

	public void stopSmallPlaylive() {
		// Destroys the small player only when it is not idle, so repeated calls from onStop,
		// onDestroy and the switch paths are harmless.
		if(smallPlayerLib !=null &&smallPlayerLib.getStatus() !=AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE) {
			smallPlayerLib.destory();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		stopSmallPlaylive();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSmallPlaylive();
	}
	
	/**
	 * 获取当前回放的信息
	 */
	public PlaybackInfo getPlaybackInfo() {
		// Returns the latest switch target rather than the committed file. During a switch to
		// playback it already holds the new file; in live it is null.
		return swithInfo;
	}

	/**
	 * 获取当前时间
	 *
	 * @return -1表示是直播的
	 */
	public long getPlaybackTimeMs() {
		if (isPreview()) {
			return -1;
		}
		// While switching, the player still reports the old media's time, so only the stored
		// offset is used. Otherwise the larger of offset and player time is taken so the result
		// never falls before the seek point. If the player throws, the offset is used.
		long off = swithInfo.offset;
		if(switching ==0) {
			try {
				off = Math.max(off, player.getCurTime());
			}catch (Exception e) {
			}
		}
		// Media time is scaled back to real time, then added to the file start. Example: startTime
		// 1000, compressRaito 2, off 5000 ms gives 1000000 + 10000 = 1010000 ms.
		float playOff = (off * swithInfo.fileInfo.compressRaito);
		return swithInfo.fileInfo.startTime * 1000l + (long) playOff;
	}
	
	/**
	 * 获取或者挡墙的回放播放时间
	 */
	public long getPlaybackCurTime() {
		if (isPreview()) {
			return -1;
		}
		// Raw player position in media time, not scaled by compressRaito and not offset by the
		// file start.
		return this.player.getCurTime();
	}

	/**
	 * 判断是否是回放
	 */
	public boolean isPlayback() {
		// True as soon as a playback switch begins. Coming from live, both this and isPreview are
		// true until the switch commits, because playbackInfo is still null.
		return playbackInfo != null || switching == 2;
	}
	
	/**
	 * 是否是预览
	 */
	@Override
	public boolean isPreview() {
		// A switch to live counts as preview immediately, even though playbackInfo may not have
		// been cleared yet by the time a callback reads it.
		return playbackInfo == null || switching == 1;
	}

	/**
	 * 是否正在裁剪中
	 */
	public boolean isCroping() {
		// A crop handler left over while previewing does not count as cropping.
		return !isPreview() && cropHandler != null;
	}
	
	public void setFullScreenAdapter(boolean full) {
		if(actionbarActivity ==null ) {
			return;
		}
		// A zero video height gives NaN or infinity. The negated test below catches NaN and
		// non-positive values and falls back to 16:9.
		float videoWidthHeightScale = (float) player.getVideoWidth() / player.getVideoHeight();
		int virtualBarHeight = DisplayUtils.getVirtualBarHeight(actionbarActivity,true);
		DisplayMetrics dm = DisplayUtils.getDisplaySize(actionbarActivity);

		if (!(videoWidthHeightScale > 0)) {
			videoWidthHeightScale = 16 / 9f;
		}
		VLog.v(TAG,"setFullScreenAdapter isFull:"+full +" "+videoWidthHeightScale +" "+player.getVideoWidth() +" "+player.getVideoHeight());
		if(full) {
			player.setMargin(0,0,0,0);
			player.setSurfaceParentWidth(dm.widthPixels);
		}else {
			// Outside full screen, the video is fitted to the screen height and centred
			// horizontally. Example: width 2000, virtual bar 100, height 900, scale 16/9 gives a
			// surface 1600 wide and margins of (2000 - 100 - 1600) / 2 = 150 on each side.
			float useScreenWidth = (dm.widthPixels - virtualBarHeight - dm.heightPixels * videoWidthHeightScale) / 2f;
			player.setMargin((int) useScreenWidth,0,(int) useScreenWidth,0);
			player.setSurfaceParentWidth((int) (videoWidthHeightScale * dm.heightPixels));
		}
		player.setSurfaceParentHeight(dm.heightPixels);
		player.updateZoomMode();
	}
	
	/**
	 * 进入实时预览
	 */
	public synchronized void toPlaylive() {
		// Any switch in progress blocks this one; the synchronized lock with toPlayback keeps the
		// check and the set of switching atomic.
		if(switching !=0) {
			return;
		}
		// The toast is shown only when leaving playback. On one build flag it is always shown;
		// otherwise only when the live fragment is current.
		if(playbackInfo !=null) {
			if (GlobalConfig.isYoumeraCustom()){
				VToast.makeShort(R.string.player_into_real_time_preview);
			}else {
				if(actionbarActivity instanceof CameraLiveActivity) {
					if(((CameraLiveActivity) actionbarActivity).getCurrentFragment() instanceof CameraLiveNewFragment) {
						VToast.makeShort(R.string.player_into_real_time_preview);
					}
				}
			}

		}
		//这个要在前面,保证回调的时候状态已经改变
		switching =1;
		swithInfo =null;
		playbackInfo =null;
		// Leaving playback ends any crop automatically, and disabling the proxy task stops its
		// downloads.
		if(cropHandler !=null) {
			cropHandler.completeByAuto();
		}
		if(proxyTask !=null) {
			proxyTask.setEnable(false);
		}
		// For RTSP live devices the live fragment is told buffering is at 0 before the stream
		// restarts.
		if (VerConstant.supportLiveRtsp(device)){
			if (actionbarActivity instanceof CameraLiveActivity) {
				Fragment currFragment = ((CameraLiveActivity) actionbarActivity).getCurrentFragment();
				if (currFragment instanceof CameraLiveNewFragment) {
					((CameraLiveNewFragment) currFragment).onMediaBuffering(0);
				}
			}
		}


		new VRunnable(TAG+"_toLive") {
			@Override
			public void vrun() {
				//用于标识是否设备的摄像头方向
				Device targetDev = device.getCurOprDev();
				// For devices matched by this check, the preview source is queried. The camera
				// counts as rear if the reply contains "rear", and the target is rear for a slave
				// device. Example: the reply mentions rear and the target is the master, so front
				// is sent as the new direction. Nothing is changed if the query fails.
				if(VerConstant.isMStarDevice(device)) {
					RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_PREVIEW_SOURCE, null);
					//请求成功才跟状态
					if(rspMsg.faultNo ==0){
						String targetCam = rspMsg.dataStr;
						String currentCam = targetCam.contains("rear") ? "rear" : "front";
						String expectCam = targetDev.isSlaverDev() ? "rear" : "front";
						VLog.d(TAG,"MStar camera direction, currentDirection:" +currentCam + ", destDirection:" +expectCam);
						if (!TextUtils.equals(currentCam,expectCam)) {
							RemoteOptor.synSendCtrlCmd(device, AbsApi.DEV_SET_PREVIEW_DIRECTION, expectCam);
						}
					}
				}
				else {
					// Other devices get the target's logon info set and their reversing and album
					// states queried instead.
					AppLib.getInstance().devMgr.setLogonInfo(targetDev);
					AppLib.getInstance().devMgr.queryReversingState(device);
					AppLib.getInstance().devMgr.queryIntoAlbumState(device);
				}
				//rtsp直播时，距上次切换不足3秒则先等待
				if(VerConstant.supportLiveRtsp(device)) {
					// lastLiveTime is stamped with nanoTime by the playback switches. The elapsed
					// time is converted to ms and the thread sleeps for the rest of 3 s. Example:
					// 1200 ms elapsed gives an 1800 ms sleep.
					long curPlayTime = System.nanoTime() - AppLib.getInstance().devMgr.lastLiveTime;
					curPlayTime = curPlayTime / 1000000L;
					long too =  3000;
					if(curPlayTime < too) {
						long ot = too - curPlayTime;
						VLog.d(TAG, "sleep rtsp live "+ot);
						TimeUtils.sleep(ot);
					}
				}
				// The main player always gets the operated device at full aspect. The small player
				// gets the slave when the target is the master, otherwise the main device.
				playLive(player,targetDev,true);
				boolean needsupportsplit = device.isSupportSwitch() && !VerConstant.isNotSupportPictureInPicture(device);
				if(needsupportsplit && smallPlayerLib !=null) {
					stopSmallPlaylive();
					playLive(smallPlayerLib, targetDev.isMasterDev() ? device.getSlaveDev(): device,false);
				}
			}

			@Override
			protected void onEnd() {
				VLog.v(TAG, "playLive;onEnd");
				// switching is reset before isPreview is checked, so the check depends only on
				// playbackInfo. A playback switch committed meanwhile suppresses the null
				// notification to the host.
				switching = 0;
				//如果是退出到预览，通知回调
				if(isPreview()) {
					if (GlobalConfig.isYoumeraCustom()) {
						lightActivity.runOnUi(() -> lightActivity.onPlayFile(null));
					}else {
						if(actionbarActivity instanceof CameraLiveActivity) {
							CameraLiveActivity cameraLiveActivity = (CameraLiveActivity) actionbarActivity;
							if(cameraLiveActivity.getCurrentFragment() instanceof CameraLiveNewFragment) {
								final CameraLiveNewFragment cameraLiveNewFragment = (CameraLiveNewFragment) cameraLiveActivity.getCurrentFragment();
								cameraLiveActivity.runOnUi(() -> {
									if(cameraLiveNewFragment !=null) {
										VLog.v(TAG,"playLive;onPlayFile回调");
										cameraLiveNewFragment.onPlayFile(null);
									}
								});
							}
						}

					}
				}
			}
			
			// Visibility is checked before and after the switch command because that command runs
			// synchronously and the host may have been hidden meanwhile. The build flag decides
			// which host is checked.
			private void playLive(final AbsMediaPlayerLib needPlay,Device dev,boolean full) {
				if(GlobalConfig.isDdpaiCustom()) {
					if(!actionbarActivity.isActivityShow()) {
						return;
					}
				}else {
					if(!lightActivity.isVisible()) {
						return;
					}
				}
				//非MStar设备需要先发送切换到直播的命令
				if (!VerConstant.isMStarDevice(dev)){
					boolean ret = AppLib.getInstance().liveMgr.playbaclLiveSwitch(dev, 1,"");
					VLog.v(TAG, "[toLive] "+dev.deviceName+ "  playbaclLiveSwitch.api.cmd:"+ret);
				}
				if(GlobalConfig.isDdpaiCustom()) {
					if(!actionbarActivity.isActivityShow()) {
						return;
					}
				}else {
					if(!lightActivity.isVisible()) {
						return;
					}
				}
				try {
					// Play mode 1 marks live. The playback switches set 2, and 0 when the host is
					// hidden after a switch.
					AppLib.getInstance().liveMgr.setPlayMode(1);

					needPlay.setAvDataPort(dev.avDataPort);
					// The full-screen main player uses aspect ratio 1 and the small one uses 2.
					// Media-path flag 0 marks a live URL, and playback passes 1.
					needPlay.setCurAspectRatio(full ? 1 : 2);
					needPlay.updateZoomMode();
					needPlay.setMediaPath(dev.getLiveUrl(),0);
				}catch (Exception e) {
					VLog.e(TAG,e);
				}
			}
		}.start();
	}

	/**
	 * Maps a time to a recorded file and offset. The binary search requires the file list sorted
	 * by ascending startTime. Offset is 1000 * (startTime - file start) / compressRaito. Example:
	 * file 1000 to 1100, ratio 2, time 1010 gives offset 5000. An empty list returns null.
	 */
	public PlaybackInfo getPlaybackInfo(long startTime) {
		List<DevFileInfo> fileInfos = AppLib.getInstance().liveMgr.getDevVideoFiles(device.getCurOprDev());
		DevFileInfo info = null;
		long offTime = 0;
		int s =0;
		int e = fileInfos.size() -1;
		while (s <= e){
			int mid = (s +e) /2;
			info = fileInfos.get(mid);
			if(info.startTime <= startTime && startTime <= info.endTime) {
				offTime = (long) (1000l*(startTime - info.startTime) / info.compressRaito);
				break;
			}else if(startTime < info.startTime) {
				e = mid -1;
			}else {
				s = mid +1;
			}
			// Reset on each miss so that after the loop info is non-null only on an exact range
			// hit.
			info =null;
			offTime = 0;
		}
		//如果折半查找找不到的，查找最接近当前时间的那个
		if(info ==null) {
			// Fallback when the time lies in a gap: the file whose start is nearest is taken with
			// offset 0. The strict < keeps the earliest of equally near files.
			long offRange = Long.MAX_VALUE;
			for(int i =0;i < fileInfos.size();i++) {
				DevFileInfo cinfo = fileInfos.get(i);
				if(Math.abs(startTime - cinfo.startTime) < offRange) {
					offRange = Math.abs(startTime - cinfo.startTime);
					info = cinfo;
				}
			}
		}
		if(info ==null) {
			return null;
		}

		PlaybackInfo nextInfo = new PlaybackInfo();
		nextInfo.fileInfo =info;
		nextInfo.start = startTime;
		nextInfo.url = device.getCurOprDev().getPlayBackFileUrl(info.name);
		nextInfo.offset = offTime;
		return nextInfo;
	}


	/**
	 * 获取下一个任务
	 */
	public PlaybackInfo getNextPlaybackInfo(String curProxyUrl) {
		// A proxy name is resolved back to the original URL's file name. Without a task, the
		// argument is used as the file name. The loop stops one short of the end, so the last file
		// has no successor and null is returned.
		ProxyTask curTask = ProxyTask.obtainByProxyname(curProxyUrl);
		if(curTask !=null) {
			curProxyUrl = FileUtils.getFileName(curTask.url);
		}
		List<DevFileInfo> fileInfos = AppLib.getInstance().liveMgr.getDevVideoFiles(device.getCurOprDev());
		DevFileInfo nextInfo =null;
		for(int i =0;i < fileInfos.size() - 1;i++) {
			DevFileInfo info = fileInfos.get(i);
			if(info.name.equalsIgnoreCase(device.delete_S2String(curProxyUrl))) {
				nextInfo = fileInfos.get(i+1);
				break;
			}
		}
		if(nextInfo !=null) {
			PlaybackInfo nextPlayback = new PlaybackInfo();
			nextPlayback.fileInfo =nextInfo;
			nextPlayback.start = nextInfo.startTime;
			nextPlayback.url = device.getCurOprDev().getPlayBackFileUrl(nextInfo.name);
			// The successor always starts from its beginning, with start set to its own start
			// time.
			nextPlayback.offset =0;
			return nextPlayback;
		}
		return null;
	}

	/**
	 * 切换到回放
	 * @param targetInfo
	 */
	public synchronized void toPlayback(final PlaybackInfo targetInfo) {
		// Playback switch for a host given as lightActivity. It returns at once when there is no
		// such host, the target is null, the host is hidden, or a switch is running.
		if (lightActivity ==null) {
			return;
		}
		if(targetInfo ==null || !lightActivity.isVisible()) {
			return;
		}
		if(switching !=0) {
			return;
		}

		// Setting switching to 2 under the lock blocks any other switch until the switch ends or is
		// abandoned and sets it back to 0.
		switching =2;
		// swithInfo is set before the background work so getPlaybackInfo and getPlaybackTimeMs
		// already report the target.
		swithInfo = targetInfo;

		// The toast appears only when entering from live. It is delayed 100 ms and skipped if a
		// crop started or the host was hidden meanwhile.
		if(playbackInfo ==null) {
			lightActivity.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isCroping() || !lightActivity.isVisible()) {
						return;
					}
					VToast.makeShort(R.string.player_into_playback);
				}
			},100);
		}
		// Stamps the time toPlaylive uses to wait out its 3 s gap before restarting RTSP live.
		AppLib.getInstance().devMgr.lastLiveTime = System.nanoTime();
		new VTask<Void, Integer>(){
			@Override
			protected Integer doBackground(Void param) {
				// Abandoning the switch restores swithInfo to the committed file and releases
				// switching. The -1 result makes doPost do nothing.
				if(!lightActivity.isVisible()) {
					swithInfo = playbackInfo;
					switching =0;
					return -1;
				}
				stopSmallPlaylive();
				AppLib.getInstance().liveMgr.setPlayMode(2);

				//如果有在播放的,停止播放
				if(isForceProxy || isCroping()) {
					proxyTask = ProxyTask.obtain(targetInfo.url);
					proxyTask.setFixedThreadNum(0);
					proxyTask.setPriorityThreshold(65536);
					proxyTask.setCallback(proxyCallback);
				}else {
					if(proxyTask !=null) {
						proxyTask.setEnable(false);
					}
				}

				// Only the first entry from live sends the device switch command with the target
				// start. Moving between recorded files skips it.
				if(playbackInfo ==null) {
					boolean ret = AppLib.getInstance().liveMgr.playbaclLiveSwitch(device.getCurOprDev(), 2,String.valueOf(targetInfo.start));
					VLog.v(TAG, "[toPlayback] first switch: "+targetInfo.url +" "+targetInfo.offset+"  apicmd:"+ret);

					if(!lightActivity.isVisible()) {
						swithInfo = playbackInfo;
						switching =0;
						return -1;
					}
				}
				return 0;
			}
			
			@Override
			protected void doPost(Integer result) {
				if(result == -1) {
					return;
				}
				try {
					String path = targetInfo.url;
					if(isForceProxy || isCroping()) {
						path = proxyTask.proxyUrl;
					}
					VLog.v(TAG, "[toPlayback] back to back: "+path +" "+targetInfo.offset);
					player.setAvDataPort(device.getCurOprDev().avDataPort);
					player.setCurAspectRatio(2);
					player.updateZoomMode();
					player.setMediaPath(path,1);
					// The seek follows setMediaPath so the offset applies to the new file.
					player.seekTo(targetInfo.offset);
					// The crop handler is given each proxied file and its play duration, so a crop
					// can span consecutive files.
					if(cropHandler !=null) {
						cropHandler.addFile(proxyTask.proxyFilePath);
						cropHandler.setFileDuration(proxyTask.proxyFilePath,targetInfo.fileInfo.getPlayDurationMs());
					}
				}catch (Exception e) {
					VLog.e(TAG,e);
				}

				// Committed even if player setup threw, so switching always returns to 0 and later
				// switches are not blocked.
				playbackInfo = targetInfo;
				switching =0;
				if(!lightActivity.isVisible()) {
					AppLib.getInstance().liveMgr.setPlayMode(0);
				}
				lightActivity.onPlayFile( playbackInfo);
			}
		};

	}

	/**
	 * 切换到回放
	 * @param targetInfo
	 */
	public synchronized void toPlayback2(final PlaybackInfo targetInfo) {
		if (actionbarActivity ==null) {
			return;
		}
		if(targetInfo ==null || !actionbarActivity.isActivityShow()) {
			return;
		}
		if(switching !=0) {
			return;
		}

		switching =2;
		swithInfo = targetInfo;

		if(playbackInfo ==null) {
			actionbarActivity.postDelayed(() -> {
				if(isCroping() || !actionbarActivity.isActivityShow()) {
					return;
				}
				VToast.makeShort(R.string.player_into_playback);
			},100);
		}
		AppLib.getInstance().devMgr.lastLiveTime = System.nanoTime();
		new VTask<Void, Integer>(){
			@Override
			protected Integer doBackground(Void param) {
				if(!actionbarActivity.isActivityShow()) {
					swithInfo = playbackInfo;
					switching =0;
					return -1;
				}
				stopSmallPlaylive();
				AppLib.getInstance().liveMgr.setPlayMode(2);

				//如果有在播放的,停止播放
				if(isForceProxy || isCroping()) {
					proxyTask = ProxyTask.obtain(targetInfo.url);
					proxyTask.setFixedThreadNum(0);
					proxyTask.setPriorityThreshold(65536);
					proxyTask.setCallback(proxyCallback);
				}else {
					if(proxyTask !=null) {
						proxyTask.setEnable(false);
					}
				}

				if(playbackInfo ==null) {
					boolean ret = AppLib.getInstance().liveMgr.playbaclLiveSwitch(device.getCurOprDev(), 2,String.valueOf(targetInfo.start));
					VLog.v(TAG, "[toPlayback] first switch: "+targetInfo.url +" "+targetInfo.offset+"  apicmd:"+ret);

					if(!actionbarActivity.isActivityShow()) {
						swithInfo = playbackInfo;
						switching =0;
						return -1;
					}
				}
				return 0;
			}

			@Override
			protected void doPost(Integer result) {
				if(result == -1) {
					return;
				}
				try {
					String path = targetInfo.url;
					if(isForceProxy || isCroping()) {
						path = proxyTask.proxyUrl;
					}
					VLog.v(TAG, "[toPlayback] back to back: "+path +" "+targetInfo.offset);
					player.setAvDataPort(device.getCurOprDev().avDataPort);
					player.setCurAspectRatio(2);
					player.updateZoomMode();
					player.setMediaPath(path,1);
					player.seekTo(targetInfo.offset);
					if(cropHandler !=null) {
						cropHandler.addFile(proxyTask.proxyFilePath);
						cropHandler.setFileDuration(proxyTask.proxyFilePath,targetInfo.fileInfo.getPlayDurationMs());
					}
				}catch (Exception e) {
					VLog.e(TAG,e);
				}

				playbackInfo = targetInfo;
				switching =0;
				if(!actionbarActivity.isActivityShow()) {
					AppLib.getInstance().liveMgr.setPlayMode(0);
				}
				if(actionbarActivity instanceof CameraLiveActivity) {
					if(((CameraLiveActivity) actionbarActivity).getCurrentFragment() instanceof CameraLiveNewFragment) {
						CameraLiveNewFragment currentFragment = (CameraLiveNewFragment) ((CameraLiveActivity) actionbarActivity).getCurrentFragment();
						currentFragment.onPlayFile( playbackInfo);
					}

				}
			}
		};

	}

	/**
	 * 回放过程中截屏
	 */
	public boolean getPlaybackFrame(final String filePath, final long playTime) {
		// The old file is deleted first so the final exists() reflects only this call. If the
		// player snapshot fails, a frame is extracted from the proxy cache file at the later of
		// the stored offset and the requested time.
		if(playbackInfo ==null) {
			return false;
		}
		FileUtils.deleteFile(filePath);
		if(!super.snapshoot(filePath,playTime)) {
			long offTime = Math.max(playbackInfo.offset, playTime);
			VideoOperateService.extractImgFromVideo(ProxyTask.obtain(playbackInfo.url).proxyFilePath, filePath, offTime);
		}
		return new File(filePath).exists();
	}

	/**
	 * 拍照功能
	 * @param callBack
     */
	private void playbackTakingPictures(final VCallBack callBack,final Device dev,final String filePath) {
		// The play time is read on the caller's thread before the background work starts, so the
		// frame matches the moment of the request.
		final long playTime = player.getCurTime();
		new VRunnable("playbackTakingPictures") {
			@Override
			protected void onError(Exception e) {
				// Any exception in vrun reports null to the caller.
				callBack.callBack(null);
			}
			@Override
			public void vrun() {
				AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PLAYBACK_CUT));
				if(getPlaybackFrame(filePath,playTime)) {
					VImage imageFile = (VImage) AppLib.getInstance().localResMgr.saveDownFile(new File(filePath), false,dev);
					AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PLAYBACK_CUT_SUCCESS));
					callBack.callBack(imageFile);
				}else {
					callBack.callBack(null); 
				}
			}
		}.start();
	}
	/**
	 * 拍照功能
	 * @param callBack
	 */
	public void onCapture(VCallBack callBack) {
		// Devices with API type 2 store the photo themselves. The callback gets a success or
		// storage-error message, or null when the command fails.
		if (device.devApiType == 2){
			new VTask<Object, String>() {
				@Override
				protected String doBackground(Object param) {
					Context currentContext;
					if (GlobalConfig.isYoumeraCustom()){
						currentContext = lightActivity;
					}else {
						currentContext = actionbarActivity;
					}
					if(!device.isSdcardStatsOK()) {
						return currentContext.getString(R.string.text_take_photo_fail_by_storage_error);
					}
					RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(device,AbsApi.DEV_PREVIEW_CAPTURE,null);
					if(rspMsg.faultNo !=0) {
						return null;
					}
					return currentContext.getString(R.string.text_take_photo_success);
				}
				
				@Override
				protected void doPost(String result) {
					//通知到主界面
					if (callBack !=null) {
						callBack.callBack(result);
					}
				}
			};
			return;

		}
		Context currentContext;
		if (GlobalConfig.isYoumeraCustom()){
			currentContext = lightActivity;
		}else {
			currentContext = actionbarActivity;
		}
		// For a post-camera the file is saved under the main device. Names are A_ or B_ plus a
		// 14-digit timestamp and .jpg.
		final Device targetDev = device.getCurOprDev().isPostCamDev() ? device :device.getCurOprDev() ;
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMddHHmmss");
		final String filePrefix = device.getCurOprDev().isPostCamDev() ? "B_" :"A_";
		String filePathDir = StorageMgr.getTrunkPath(targetDev,0);
		final String filePath = filePathDir+ filePrefix+ sdf.format(new Date())+"."+"jpg" ;
		//回放截图
		if(!isPreview()) {
			playbackTakingPictures(callBack,targetDev,filePath);
			return;
		}
		
		// In live, the device captures an image and returns its URL. The dialog then downloads it
		// to filePath, reporting through the listener.
		final CaptureProgressDialog dialog = new CaptureProgressDialog(currentContext);
		dialog.setCloseVisible(false);
		dialog.setMax(100);
		dialog.setProgressDes(MessageFormat.format(currentContext.getString(R.string.dialog_operate_file_des),
				currentContext.getString(R.string.dialog_operate_file_download)));
		dialog.setOnFileDownloadedListener(new CaptureProgressDialog.OnLivePlayerFileDownloadedListener() {
			
			@Override
			public void onDownloaded(String imageFile) {
				if(imageFile ==null) {
					callBack.callBack(null);
				}else {
					VBaseFile baseFile = new VImage();
					baseFile.localUrl = imageFile;
					callBack.callBack(baseFile);
				}
			}

			@Override
			public void onDownloadedError() {
				callBack.callBack(null);
			}
		});
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, String>() {
			@Override
			protected String doInBackground(Object... params) {
				RspMsg rsp = AppLib.getInstance().liveMgr.captureImg(device.getCurOprDev(),null);
				VLog.v(TAG,"rsp.dataStr:"+rsp.dataStr);
				return rsp.dataStr;
			}

			@Override
			protected void onPostExecute(String capUrl) {
				super.onPostExecute(capUrl);
				File file = new File(filePath);
				// Download bandwidth mode 1 is used here, as in snapshoot's downloader.
				dialog.setBandWidthMode(1);
				dialog.startDownload(capUrl, filePath, false,device);
			}
		});
	}

	/**
	 * 快照
	 */
	public void snapshoot(final VCallBack callBack) {
		// Unlike onCapture there is no dialog. The callback always fires once from onEnd, with
		// null when no image was saved.
		final long playTime = this.player.getCurTime();
		new VRunnable(TAG+"_snapshoot") {
			//调整当前方向为，如果是主摄像头，则保存在主摄像头目录下
			private Device targetDev = device.getCurOprDev().isPostCamDev() ? device :device.getCurOprDev() ;
			private String filePrefix = device.getCurOprDev().isPostCamDev() ? "B_" :"A_";
			private SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMddHHmmss");
			private String filePath = StorageMgr.getTrunkPath(targetDev,0)+filePrefix+sdf.format(new Date())+"."+"jpg" ;
			private VImage imageFile = null;
			
			@Override
			protected void onEnd() {
				VLog.v(TAG, "snapshoot;onEnd，imageFile="+(imageFile == null ? null : imageFile.localUrl));
				callBack.callBack(imageFile);
			}
			@Override
			public void vrun() {
				if(!isPreview()) {
					AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PLAYBACK_CUT));
					if(getPlaybackFrame(filePath,playTime)) {
						imageFile = (VImage) AppLib.getInstance().localResMgr.saveDownFile(new File(filePath), false,targetDev);
						AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PLAYBACK_CUT_SUCCESS));
					}
					return;
				}
				
				AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PREVIEW_PHONE));
				RspMsg rspMsg = AppLib.getInstance().liveMgr.captureImg(device.getCurOprDev(),null);
				VLog.v(TAG,"snapshoot;onStart;"+"rsp datastr="+rspMsg.dataStr);
				// An empty capture URL ends the run with imageFile still null.
				if(StringUtils.isEmpty(rspMsg.dataStr)) {
					return;
				}
				
				String capUrl = rspMsg.dataStr;
				HttpDownloader fileDownload = new HttpDownloader(true,25);
				fileDownload.bandwidthMode = 1;
				DownloadProgressListener listener = new DownloadProgressListener() {
					@Override
					public void onFinish(String file) {
						VLog.v(TAG,"snapshoot;download capture img"+" onFinish");
					}
					@Override
					public void onDownloadSize(long downSize) {
						VLog.v(TAG,"snapshoot;download capture img"+" size="+downSize);
					}
					@Override
					public boolean isInterrupt() {
						return false;
					}
					@Override
					public void onDownError(TransportException e) {
						// A failed download removes the partial file so the exists() check below
						// does not save it.
						FileUtils.deleteFile(filePath);
					}
					@Override
					public void onStart(long fileByteSize) {
						VLog.v(TAG,"snapshoot;download capture img"+" onStart");
					}
					@Override
					public void onStopped(String file) {
					}
				};
				try {
					fileDownload.downloadFile(capUrl,new File(filePath),listener, true);
					File file = new File(filePath);
					if(file.exists()) {
						imageFile = (VImage) AppLib.getInstance().localResMgr.saveDownFile(file, false,targetDev);
						AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PREVIEW_PHONE_SUCCESS));
					}
				} catch (Exception e) {
					VLog.e(TAG, e);
				}
			}
		}.start();
	}
	
	/**
	 *开始裁剪视频
	 * @param cropCallback
	 */
	public synchronized boolean startCrop(PlaybackCropCallback cropCallback) {
		// A crop needs settled playback and no crop already running. Since switching must be 0 and
		// isPlayback true, swithInfo here is the committed file.
		if(!isPlayback() ||isCroping() || switching !=0) {
			return false;
		}
		// The file start is taken as seconds and turned into ms; the start position is the later
		// of player time and stored offset.
		long startTime = swithInfo.start * 1000;
		String lp = ProxyTask.obtain(swithInfo.url).proxyFilePath;
		long curTime = Math.max(player.getCurTime(), swithInfo.offset);
		// When the handler ends it clears the field, which allows a new crop.
		cropHandler = new PlaybackCropHandler(player, cropCallback,startTime,curTime,lp,swithInfo.fileInfo.getPlayDurationMs()) {
			@Override
			public void onHandlerEnd() {
				cropHandler = null;
			}
		};
		
		//未强制代理时,需要从当前位置重新开始播放
		if(!isForceProxy) {
			// The current position becomes the new offset, and playback restarts through the proxy
			// because isCroping is now true. Each variant returns early if its host is null, and
			// the second also returns at the switching check once the first has set switching.
			swithInfo.offset = Math.max(player.getCurTime(), swithInfo.offset);
			toPlayback(swithInfo);
			toPlayback2(swithInfo);
		}
		return true;
	}

	
}
