/*
 * Shows story comments and replies in a RecyclerView, one text line per row. The constructor
 * copies the given list into the adapter's own ArrayList, so later adds or removes on the caller's
 * list do not show here. A null list would make addAll throw.
 */
package com.bririrex.app.ui.onroad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.onroad.bean.StoryCommentBean;
import com.bririrex.app.ui.onroad.holder.StoryCommentHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 故事评论、回复列表的适配器
 *
 */
public class StoryCommentAdapter extends RecyclerView.Adapter<StoryCommentHolder> {
    private List<StoryCommentBean> commentBeans;
    private Context context;

    public StoryCommentAdapter(Context context, List<StoryCommentBean> storyCommentBeans) {
        this.context = context;
        this.commentBeans = new ArrayList<>();
        commentBeans.addAll(storyCommentBeans);
    }

    @Override
    public int getItemCount() {
        return commentBeans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StoryCommentHolder holder, int position) {
        StoryCommentBean storyCommentBean = commentBeans.get(position);
        // Clear the text first, because holders are recycled and each early return below would
        // otherwise leave the previous row's text showing.
        holder.tvContent.setText("");
        if (storyCommentBean == null){
            return;
        }
        // 评论/回复内容为空的情况
        String message = storyCommentBean.message;
        if (message == null || message.isEmpty()){
            return;
        }
        // 回复者是空的情况
        String replier = storyCommentBean.replier;
        if (replier == null || replier.isEmpty()){
            return;
        }
        // 被回复者是空的情况
        String respondent = storyCommentBean.respondent;
        // With replier "A", respondent "B" and message "hi", the row reads "A 回复 B: hi". When
        // there is no respondent it reads "A: hi".
        if (respondent == null || respondent.isEmpty()){
            holder.tvContent.setText(replier + ": " + message);
        } else {
            holder.tvContent.setText(replier + " 回复 " + respondent + ": " + message);
        }

    }

    @NonNull
    @Override
    public StoryCommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate against the parent without attaching, so the item keeps the parent's layout
        // params. RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_story_comment, parent, false);
        return new StoryCommentHolder(view);
    }
}
