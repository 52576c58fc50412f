/*
 * Counts feature uses in a private SharedPreferences file and uploads them together as one JSON
 * object. updateData increments a counter by key, and getJson reads the fixed set of known keys
 * into a FunctionCount. submitStatistics posts that JSON and clears every counter once the server
 * answers HTTP 200. initData runs the upload on a background VRunnable.
 */
package com.bririrex.app.sdk.bz.statistic.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.bririrex.app.sdk.bz.statistic.model.FunctionCount;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.net.HttpURLConnection;
import java.util.Map;

public class FunctionCountDao extends AbsSrvDao {
	private SharedPreferences sp;

	public static final String WEIXINLIVE = "weixinLive";
	public static final String WEIXINIMG = "weixinImg";
	public static final String WEIXINVIDEO = "weixinVideo";
	public static final String WEIXINLINK = "weixinLink";

	public static final String WEIBOLIVE = "weiboLive";
	public static final String WEIBOIMG = "weiboImg";
	public static final String WEIBOVIDEO = "weiboVideo";
	public static final String WEIBOLINK = "weiboLink";

	public static final String PLAYBACK = "playback";
	public static final String CUT = "cut";
	public static final String LINK = "link";
	public static final String VIDICON = "vidicon";
	public static final String APPPICTURE = "appPicture";
	public static final String DEVPICTURE = "devPicture";
	public static final String DOWNLOAD = "download";

	public static final String CAR_WASH_HIGH = "carWashHighUV";
	public static final String CAR_WASH_LOW = "carWashLowUV";
	public static final String QR_CODE_YT = "qrcodeYTBuyUV";
	public static final String QR_CODE_SF = "qrcodeSFBuyUV";
	public static final String ETC_OBU = "etcObuUV";

	public static final String ISLASTDATASUBMIT = "islastdataupdate";




	public static final String SHAREPERFENCE = "FunctionCount";
	public static final String TAG = "FunctionCountDao";

	private Context context;
	/**
	 * One editor is kept for the whole life of the object, and every write through it commits
	 * synchronously.
	 */
	private SharedPreferences.Editor editor;

	public FunctionCountDao(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(SHAREPERFENCE,
				Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void clearAll() {
		editor.clear().commit();
	}

	public void update(String key) {
		updateData(key);
	}

	/**
	 * A missing key reads as 0, so a fresh or cleared store produces all-zero counts.
	 */
	public String getJson() {
		FunctionCount count = new FunctionCount();
		count.setAppPicture(sp.getLong(APPPICTURE, 0));
		count.setCut(sp.getLong(CUT, 0));
		count.setDevPicture(sp.getLong(DEVPICTURE, 0));
		count.setDownload(sp.getLong(DOWNLOAD, 0));
		count.setLink(sp.getLong(LINK, 0));
		count.setPlayback(sp.getLong(PLAYBACK, 0));
		count.setVidicon(sp.getLong(VIDICON, 0));

		count.setWeiboImg(sp.getLong(WEIBOIMG, 0));
		count.setWeiboLink(sp.getLong(WEIBOLINK, 0));
		count.setWeiboLive(sp.getLong(WEIBOLIVE, 0));
		count.setWeiboVideo(sp.getLong(WEIBOVIDEO, 0));

		count.setWeixinImg(sp.getLong(WEIXINIMG, 0));
		count.setWeixinLink(sp.getLong(WEIXINLINK, 0));
		count.setWeixinLive(sp.getLong(WEIXINLIVE, 0));
		count.setWeixinVideo(sp.getLong(WEIXINVIDEO, 0));

		count.setCarWashHighUV(sp.getLong(CAR_WASH_HIGH, 0));
		count.setCarWashLowUV(sp.getLong(CAR_WASH_LOW, 0));
		count.setQrcodeYTBuyUV(sp.getLong(QR_CODE_YT, 0));
		count.setQrcodeSFBuyUV(sp.getLong(QR_CODE_SF, 0));
		count.setEtcObuUV(sp.getLong(ETC_OBU, 0));

		String json = "";
		try {
			// omapper comes from AbsSrvDao. On a serialization error the empty string is returned
			// and is still posted as the body.
			json = omapper.writeValueAsString(count);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void initData() {
		new VRunnable("submit_statistical_data") {
			@Override
			public void vrun() {
				submitStatistics();
			}
		}.start();
	}

	/**
	 * Returns -1 only for a non-200 status; success and any exception both return 0. The counters
	 * are kept on any failure, because the uploaded counts are removed only after a 200.
	 */
	public int submitStatistics() {
		String body;
		Map<String, ?> sent;
		synchronized (this) {
			body = getJson();
			sent = sp.getAll();
		}
		try {
			String url = ServerApiV1.SERVER_UPDATE_STATISTIC;
			final HttpRequest request = HttpRequest.post(url);
			request.contentType("application/json");
			request.send(body);
			int rsp = request.code();
			String rspBody = request.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url,
					body, rsp, rspBody));
			if (rsp != HttpURLConnection.HTTP_OK) {
				ServerUtils.handleErrRsp(rspBody);
				return -1;
			}
			clearSent(sent);//上传成功，清除统计数据
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return 0;
	}

	private synchronized void clearSent(Map<String, ?> sent) {
		for (Map.Entry<String, ?> e : sent.entrySet()) {
			long left = e.getValue() instanceof Long
					? sp.getLong(e.getKey(), 0L) - (Long) e.getValue() : 0L;
			if (left > 0) {
				editor.putLong(e.getKey(), left);
			} else {
				editor.remove(e.getKey());
			}
		}
		editor.commit();
	}

	public synchronized void updateData(String key) {
		long data = sp.getLong(key, 0L);
		// The pre-increment stores the old value plus one, so an absent key reads 0 and is saved
		// as 1. Keys outside getJson's set are counted but never uploaded, yet clearAll still
		// removes them.
		editor.putLong(key, ++data).commit();
		VLog.i(TAG, sp.getAll().toString());
	}
}
