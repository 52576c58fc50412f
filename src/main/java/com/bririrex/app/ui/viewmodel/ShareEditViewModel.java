/*
 * Decides whether a share post may be published from four boolean inputs set by the edit screen:
 * media, topic, track and vote validity. getPublishEnable wires these LiveData into a mediator
 * that recomputes the flag whenever any of them changes. judgePublishEnable checks the same rule
 * on demand and shows a toast for the first unmet requirement. The rule is (media or track) and
 * topic and vote, with null counted as false.
 */
package com.bririrex.app.ui.viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.VToast;

public class ShareEditViewModel extends ViewModel {

    public MutableLiveData<Boolean> supportVote = new MutableLiveData<>();
    
    private final MediatorLiveData<Boolean> publishEnable = new MediatorLiveData<>();
    public MutableLiveData<Boolean> hasTopic = new MutableLiveData<>();
    public MutableLiveData<Boolean> hasMedia = new MutableLiveData<>();
    public MutableLiveData<Boolean> hasTrack = new MutableLiveData<>();
    public MutableLiveData<Boolean> voteLegal = new MutableLiveData<>();

    public MediatorLiveData<Boolean> getPublishEnable() {
        // Ignores the changed value b and reads all four sources: media false, track true, topic
        // true and vote true give true.
        Observer<Boolean> calcPublicEnableObserver = b -> {
            Boolean mediaValue = hasMedia.getValue();
            Boolean topicValue = hasTopic.getValue();
            Boolean trackValue = hasTrack.getValue();
            Boolean voteValue = voteLegal.getValue();
            boolean enable = ((mediaValue != null && mediaValue) || (trackValue != null && trackValue))
                    && (topicValue != null && topicValue)
                    && (voteValue != null && voteValue);

            // postValue defers delivery to the main thread, so publishEnable.getValue() read just
            // after a source change may still hold the old result.
            publishEnable.postValue(enable);
        };

        // Removing first lets getPublishEnable be called repeatedly. Each call makes a new
        // observer, and addSource throws IllegalArgumentException for a source already added with
        // a different observer.
        publishEnable.removeSource(hasMedia);
        publishEnable.removeSource(hasTopic);
        publishEnable.removeSource(hasTrack);
        publishEnable.removeSource(voteLegal);
        
        // Sources feed the mediator only while it has active observers, so the flag is computed
        // only once the returned LiveData is observed.
        publishEnable.addSource(hasMedia, calcPublicEnableObserver);
        publishEnable.addSource(hasTopic, calcPublicEnableObserver);
        publishEnable.addSource(hasTrack, calcPublicEnableObserver);
        publishEnable.addSource(voteLegal, calcPublicEnableObserver);
        
        return publishEnable;
    }

    public boolean judgePublishEnable() {
        // A cached true returns at once. Otherwise the rule is recomputed from current values,
        // which covers an unobserved mediator or a pending post and picks the toast.
        if (publishEnable.getValue() != null && publishEnable.getValue()) {
            return true;
        }
        // The toasts follow the rule's order: missing media and track is reported before a missing
        // topic, which is reported before an invalid vote.
        Boolean mediaValue = hasMedia.getValue();
        Boolean topicValue = hasTopic.getValue();
        Boolean trackValue = hasTrack.getValue();
        Boolean voteValue = voteLegal.getValue();
        if ((mediaValue != null && mediaValue) || (trackValue != null && trackValue)) { // 有添加视频或轨迹
            if (topicValue != null && topicValue) { // 同时有添加话题
                if (voteValue != null && voteValue) { //投票项合法
                    return true;
                } else {
                    VToast.makeShort(R.string.select_vote_obj_nums);
                }
            } else {
                VToast.makeShort(R.string.tip_select_topic);
            }
        } else {
            VToast.makeShort(R.string.tip_select_file);
        }
        return false;
    }
}
