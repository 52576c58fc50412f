/*
 * Holds the text view that shows one news entry's content in a story list, looked up once at
 * construction.
 */
package com.bririrex.app.ui.onroad.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;

public class StoryNewsHolder extends RecyclerView.ViewHolder {
    public TextView tvNews;

    public StoryNewsHolder(@NonNull View itemView) {
        super(itemView);

        tvNews = itemView.findViewById(R.id.tv_story_news_content);
    }

}
