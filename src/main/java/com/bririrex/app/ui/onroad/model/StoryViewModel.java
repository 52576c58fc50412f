/*
 * Holds one story list and its side data as LiveData fields, and looks a story up by id in
 * whatever list value is published at the moment of the call.
 */
package com.bririrex.app.ui.onroad.model;

import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.ui.onroad.bean.TopicBean;

import java.util.List;

/**
 * 一类故事列表（按请求类型分别持有）的数据
 */
public class StoryViewModel extends ViewModel {
    public final MediatorLiveData<List<Resfrag>> fragsLiveData = new MediatorLiveData<>();   // 故事列表
    public final MutableLiveData<Boolean> refreshFrags = new MutableLiveData<>();            // 重新发布当前列表
    public final MutableLiveData<List<User>> attentionRecommend = new MutableLiveData<>();   // 关注页推荐用户
    public final MutableLiveData<TopicBean> topicBeanLiveData = new MutableLiveData<>();     // 话题头部信息
    public final MutableLiveData<Boolean> ldNetAvailable = new MutableLiveData<>();          // 网络是否可用

    /**
     * Scans the current list value linearly and returns the first frag with a matching id,
     * skipping null entries; it gives null when the list is unset or has no match, e.g. id 7 on an
     * empty list.
     */
    @Nullable
    public Resfrag getFragById(long id) {
        List<Resfrag> list = fragsLiveData.getValue();
        if (list != null) {
            for (Resfrag frag : list) {
                if (frag != null && frag.id == id) {
                    return frag;
                }
            }
        }
        return null;
    }
}
