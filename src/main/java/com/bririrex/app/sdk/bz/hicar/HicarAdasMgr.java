/*
 * Singleton that takes raw packets from a TCP transport, splits them into JSON messages and passes
 * ADAS state messages to a HicarMsgHandler. It also maps alert types to cached audio files and
 * plays them. The public adas fields hold connection, function, switch and camera status for other
 * code.
 */
package com.bririrex.app.sdk.bz.hicar;

import android.os.Environment;

import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.AudioPlayer;
import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.LinkedList;

import org.json.JSONObject;

public class HicarAdasMgr implements IDataHandler {
	private static final String TAG = HicarAdasMgr.class.getSimpleName();
	/**
	 * Messages in one packet are separated by a single zero byte.
	 */
	private static final String MSG_SPLIT = new String(new byte[]{0});

	private LinkedList<JSONObject> msgList = new LinkedList<>();
	/**
	 * Unfinished message text left at the end of the previous packet.
	 */
	private String pending = "";
	private HicarMsgHandler rstHandler;
	/**
	 * 音频文件
	 */
	private String[] audioFiles = new String[5];
	public int adasConnectStatus;
	public int adasFunction =0;
	public int adasSwitch =0;
	public int adasCameraStatus =-1;

	private HicarAdasMgr() {
		rstHandler = new HicarMsgHandler();
		initAudiofile();
	}
	private volatile static HicarAdasMgr instance;
	public static HicarAdasMgr getInstance() {
		if (instance == null){
			synchronized(HicarAdasMgr.class){
				if (instance == null){
					instance = new HicarAdasMgr();
				}
			}
		}
		return instance;
	}

	private void initAudiofile() {
		// Moves a /data cache path onto external storage, e.g. /data/x/ becomes the storage root
		// followed by /x/. The static path is changed for all users.
		if(StorageMgr.CACHE_PATH_MUSIC.startsWith("/data")){
			String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			StorageMgr.CACHE_PATH_MUSIC = StorageMgr.CACHE_PATH_MUSIC.replaceFirst("/data", sdCardPath);
		}
		audioFiles[0] = StorageMgr.CACHE_PATH_MUSIC + "aud_greenlighton.m4a";
		audioFiles[1] = StorageMgr.CACHE_PATH_MUSIC + "hicar_car_status_str_pepole_near.m4a";
		audioFiles[2] = StorageMgr.CACHE_PATH_MUSIC + "hicar_car_status_str_car_near.m4a";
		audioFiles[3] = StorageMgr.CACHE_PATH_MUSIC + "hicar_car_status_str_line_ball.m4a";
		audioFiles[4] = StorageMgr.CACHE_PATH_MUSIC + "aud_frontcarforward.m4a";
	}
	@Override
	public synchronized void handleData(byte[] data, int llen) {
		try {
			String json = pending + new String(data, 0, llen, "UTF-8");
			pending = "";
			// Each piece must be a whole JSON object. A fragment cut at the packet end is kept
			// and joined with the start of the next packet.
			String[] jsonItems = json.split(MSG_SPLIT);
			msgList.clear();
			JSONObject msgData = null;
			for(String item : jsonItems) {
				try {
					msgData = new JSONObject(item);
					msgList.add(msgData);
				} catch (Exception e) {
					if (item == jsonItems[jsonItems.length - 1] && !json.endsWith(MSG_SPLIT)) {
						pending = item;
					} else {
						VLog.e(TAG, "buff less than msgData!!!!!  " + item, e);
					}
				}
			}


		} catch (Exception e) {
			VLog.e(TAG, e);
			return;
		}
		for (JSONObject reader : msgList) {
			String msgid = null;
			try {
				msgid = reader.getString("msgid");
				// Only messages with the ADAS state id are handled; others are ignored and malformed
				// ones are logged. Their "data" field is a JSON string parsed a second time.
				if (msgid.equals(VYMailMsg.MSG_AdasState.msgId)) {
					VLog.v(TAG, "handleData ADAS:" + reader.toString());
					String dataStr = reader.getString("data");
					final JSONObject djsonObject = new JSONObject(dataStr);
					rstHandler.handleMailMsg(null, VYMailMsg.MSG_AdasState, djsonObject);
				}
			} catch (Exception e) {
				VLog.e(TAG, "handleData msg failed: " + msgid, e);
			}
		}
	}

	@Override
	public void handleDataException(int exceptionCode) {

	}

	@Override
	public void handleData(AsynRspMsg msg) {

	}

	public void playAdasAudio(int type){
		// Negative types are ignored; others index audioFiles directly.
		if(type<0) return;
		AudioPlayer.getInstance().play(audioFiles[type], false);
	}

}
