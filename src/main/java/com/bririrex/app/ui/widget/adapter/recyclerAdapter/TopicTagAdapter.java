/*
 * Shows topics as selectable tags in a RecyclerView and tracks which ones are chosen. dataList
 * holds every topic and selectedList the chosen ones, matched by equals. A tap toggles a tag, and
 * updateSelectedList rebuilds the selection from topic ids. After each change both LiveData passed
 * in are posted: hasTopic tells whether anything is selected, and supportVote whether any selected
 * topic has voting enabled.
 */
package com.bririrex.app.ui.widget.adapter.recyclerAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.onroad.bean.TopicBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopicTagAdapter extends RecyclerView.Adapter<TopicTagAdapter.TopicViewHolder> {
    private final List<TopicBean> dataList = new ArrayList<>();
    private final List<TopicBean> selectedList = new ArrayList<>();
    private final MutableLiveData<Boolean> hasTopic;
    private final MutableLiveData<Boolean> supportVote;

    public TopicTagAdapter(MutableLiveData<Boolean> hasTopic, MutableLiveData<Boolean> supportVote) {
        this.hasTopic = hasTopic;
        this.supportVote = supportVote;
    }

    private boolean isSupportVote() {
        for(TopicBean t : getSelectedTopics()){
            if(t.enableVote){
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public List<TopicBean> getSelectedTopics() {
        // Callers get a read-only view backed by selectedList, so it shows later taps but cannot
        // be changed through it.
        return Collections.unmodifiableList(selectedList);
    }

    /**
     * The selection is rebuilt in dataList order, and ids with no matching topic are ignored. If
     * isSelectFirst is set and nothing matched, the first topic is chosen: ids [7] with no topic
     * of id 7 picks dataList[0]. selectIds must not be null.
     */
    public void updateSelectedList(List<Long> selectIds, boolean isSelectFirst) {
        selectedList.clear();
        boolean supportVote = false;
        for (TopicBean topicBean : dataList) {
            if (selectIds.contains(topicBean.id) && !selectedList.contains(topicBean)) {
                if(topicBean.enableVote){
                    supportVote = true;
                }
                selectedList.add(topicBean);
            }
        }
        //如果上次选择话题都不存在，选择默认话题
        if(isSelectFirst && selectedList.isEmpty()){
            if(!dataList.isEmpty()) {
                selectedList.add(dataList.get(0));
                supportVote = dataList.get(0).enableVote;
            }
        }

        // postValue hands the value to the main thread later, so observers may see it after this
        // method returns.
        this.hasTopic.postValue(!selectedList.isEmpty());
        this.supportVote.postValue(supportVote);
        notifyDataSetChanged();
    }

    /**
     * selectedList is left as it is, so topics that are no longer listed stay selected until
     * updateSelectedList runs.
     */
    public void updateTopicBeans(List<TopicBean> beans) {
        dataList.clear();
        dataList.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
        TopicBean bean = dataList.get(position);
        if (bean != null) {
            holder.title.setText(bean.title);
            // The view's selected flag drives the tag's look. A tap toggles the topic in
            // selectedList, posts both LiveData values again and redraws only this row.
            holder.itemView.setSelected(selectedList.contains(bean));
            holder.itemView.setOnClickListener(v -> {
                if (selectedList.contains(bean)){
                    selectedList.remove(bean);
                }else {
                    selectedList.add(bean);
                }
                TopicTagAdapter.this.hasTopic.postValue(!selectedList.isEmpty());
                this.supportVote.postValue(isSupportVote());
                notifyItemChanged(position);
            });
        }
    }

    @NonNull
    @Override
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_topic_tag, parent, false);
        return new TopicViewHolder(view);
    }

    static class TopicViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout's root is itself the TextView, so this cast holds only while that
            // layout keeps a TextView at its root.
            title = (TextView) itemView;
        }
    }
}
