/*
 * Holds the text view that shows one comment's content in a story list, looked up once when the
 * holder is created.
 */
package com.bririrex.app.ui.onroad.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;

public class StoryCommentHolder extends RecyclerView.ViewHolder {
    public TextView tvContent;

    public StoryCommentHolder(@NonNull View itemView) {
        super(itemView);

        tvContent = itemView.findViewById(R.id.tv_story_comment_content);
    }

}
