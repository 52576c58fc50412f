/*
 * Folds several events into one report. The first event's JSON and path become this report's, and
 * the topicDatas arrays of all the events are joined in list order into that object.
 */
package com.bririrex.app.sdk.bz.collection.model;

import com.bririrex.app.sdk.utils.VLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把多条社区埋点事件合并成一次上报：topicDatas合并，其余公共参数取第一条
 */
public class CommunityCollectionBusiness extends CollectionBusiness {
    private final List<CollectionBusiness> businesses;

    public CommunityCollectionBusiness(List<CollectionBusiness> businesses) {
        // The list is kept by reference, so changes made to it before makeUp are included.
        this.businesses = businesses;
        setType(1);
    }

    @Override
    public boolean makeUp() {
        if (businesses == null || businesses.isEmpty()) {
            return false;
        }
        try {
            JSONObject merged = null;
            JSONArray topicDatas = new JSONArray();
            for (CollectionBusiness bz : businesses) {
                JSONObject obj = new JSONObject(bz.getData());
                if (merged == null) {
                    merged = obj;
                    setPath(bz.getPath());
                }
                // Example: data with topicDatas [a] followed by data with topicDatas [b,c] gives
                // the first object with topicDatas [a,b,c]; an event without topicDatas adds
                // nothing.
                JSONArray arr = obj.optJSONArray("topicDatas");
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    topicDatas.put(arr.get(i));
                }
            }
            merged.put("topicDatas", topicDatas);
            setData(merged.toString());
            return true;
        } catch (Exception e) {
            VLog.e("CommunityCollectionBusiness", e);
            // Data that fails to parse makes the whole merge return false and leaves data as it
            // was.
            return false;
        }
    }
}
