/*
 * Posts a version-check request for a batch of update records to the update server and hands back
 * the raw reply. udpateVersionCheck turns each UpdateInfo into a JSON object with model and
 * version plus any non-empty sn, uuid, devid and iccid. It wraps that array under "data" with an
 * "ostype" marker and sends it as a JSON body. The result is a SvrRstWrapper whose number is 0 for
 * HTTP 200 and -1 otherwise.
 */
package com.bririrex.app.sdk.bz.update.db;

import android.text.TextUtils;

import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.transport.impl.http.HttpRequestInternet;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateNao {
	private static final String tag = "UpdateNao";

	/**
	 * 版本更新检查
	 */
	public synchronized SvrRstWrapper<String> udpateVersionCheck(List<UpdateInfo> updateInfoList) {
		// The method is synchronized, so concurrent checks on one UpdateNao run one after another.
		HttpRequestInternet request = HttpRequestInternet.post(ServerApiV1.update_version_check);
		request.contentType("application/json");
		// json入参体
		try {
			JSONObject jsonS = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (UpdateInfo info : updateInfoList) {
				JSONObject jsonSChildren = new JSONObject();
				jsonSChildren.put("model", info.model);// 型号
				jsonSChildren.put("version", info.version);// 版本号
				// Optional identifiers are left out when null or empty, not sent as empty strings.
				if (!TextUtils.isEmpty(info.sn)) {
					jsonSChildren.put("sn", info.sn);
				}
				if (!TextUtils.isEmpty(info.uuid)) {
					jsonSChildren.put("uuid", info.uuid);
				}
				if (!TextUtils.isEmpty(info.devid)) {
					jsonSChildren.put("devid", info.devid);
				}
				if (!TextUtils.isEmpty(info.iccid)) {
					jsonSChildren.put("iccid", info.iccid);
				}
				jsonArray.put(jsonSChildren);
			}
			jsonS.put("data", jsonArray);
			jsonS.put("ostype", "android");
		  request.send(jsonS.toString());

			int httpCode = request.code();
			String decodeData = request.body();
			VLog.v(tag, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.update_version_check, jsonS.toString(), decodeData+httpCode));
			// Only HTTP 200 counts as success, and its body is passed back unparsed; any other
			// code, a null list or any thrown exception gives a null body with -1.
			if (httpCode == 200) {
				return new SvrRstWrapper<>(decodeData, 0);
			}
			return new SvrRstWrapper<>(null, -1);
		} catch (Exception e) {
			VLog.e(tag, e.getMessage());
			return new SvrRstWrapper<>(null, -1);
		}
	}
}
