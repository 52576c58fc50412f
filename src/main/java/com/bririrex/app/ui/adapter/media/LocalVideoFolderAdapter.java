/*
 * A RecyclerView adapter that lists video folders, each with a cover image, name and item count.
 * Tapping a row passes that folder's name to the ResultAction given at construction. The beans are
 * copied into a private list, and setMusicItems does not notify the RecyclerView, so a caller that
 * replaces the data later must also call a notify method.
 */
package com.bririrex.app.ui.adapter.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.bean.LocalVideoFolderBean;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoFolderAdapter extends RecyclerView.Adapter<LocalVideoFolderAdapter.LocalVideoFolderHolder> {
    private List<LocalVideoFolderBean> videoFolderBeans;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Receives the tapped folder's name. It is set once and shared by every row.
     */
    private final ResultAction<String> resultAction;

    public LocalVideoFolderAdapter(Context context, List<LocalVideoFolderBean> musicBeans, ResultAction<String> resultAction) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resultAction = resultAction;
        setMusicItems(musicBeans);
    }

    @Override
    public int getItemCount() {
        return videoFolderBeans.size();
    }

    /**
     * Copies into a new list. A null argument throws a NullPointerException from addAll.
     */
    public void setMusicItems(List<LocalVideoFolderBean> musicBeans) {
        videoFolderBeans = new ArrayList<>();
        videoFolderBeans.addAll(musicBeans);
    }

    @Override
    public void onBindViewHolder(@NonNull LocalVideoFolderHolder holder, int position) {
        // Null entries are skipped without binding.
        LocalVideoFolderBean music = videoFolderBeans.get(position);
        if (music != null) {
            // With the disk cache off, the cover is loaded from coverPath on every bind, and the
            // placeholder shows until it is ready.
            Glide.with(context).load(music.coverPath).asBitmap().placeholder(R.drawable.ic_media_cover_default).diskCacheStrategy(
                    DiskCacheStrategy.NONE).into(holder.ivCover);
            holder.tvName.setText(music.name);
            // The count is shown as plain digits, so 5 becomes "5".
            holder.tvCount.setText(String.valueOf(music.count));
            // The click listener is set on each bind, so a recycled row reports the folder it
            // currently shows.
            holder.itemView.setOnClickListener(v -> resultAction.invoke(music.name));
        }
    }

    @NonNull
    @Override
    public LocalVideoFolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_select_video_folder, parent, false);
        return new LocalVideoFolderHolder(view);
    }

    /**
     * Caches the cover, name and count views of one row.
     */
    public static class LocalVideoFolderHolder extends RecyclerView.ViewHolder {
        public ImageView ivCover;
        public TextView tvName;
        public TextView tvCount;

        public LocalVideoFolderHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.tv_select_video_folder_cover);
            tvName = itemView.findViewById(R.id.tv_select_video_folder_name);
            tvCount = itemView.findViewById(R.id.tv_select_video_folder_count);
        }
    }
}
