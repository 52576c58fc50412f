/*
 * A RecyclerView adapter that shows local videos as thumbnails with their duration, a select
 * toggle and a full-screen preview button. It keeps its own copy of the beans and stores the
 * selection in each bean's isSelected flag. Selecting a row clears the first other selected row it
 * finds and reports the row's path and duration to the listener. Deselecting reports null and 0.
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
import com.bririrex.app.ui.bean.LocalVideoBean;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.LocalMediaUtils;
import com.bririrex.app.ui.util.StartActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.LocalVideoHolder> {
    /**
     * Private copy of the caller's list. setMusicItems replaces it as a whole, and the click
     * handlers read and change it.
     */
    private List<LocalVideoBean> videoBeans;
    private final Context context;
    private final LayoutInflater inflater;
    private final int itemHeight;
    private OnItemSelectedListener onItemSelectedListener; // item 选中时的回调

    public LocalVideoAdapter(Context context, List<LocalVideoBean> musicBeans) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Rows are a quarter of the screen width tall, so a 1080 px wide display gives 270 px
        // thumbnails.
        this.itemHeight = DisplayUtils.getDisplaySize(context).widthPixels / 4;
        setMusicItems(musicBeans);
    }

    @Override
    public int getItemCount() {
        return videoBeans.size();
    }

    /**
     * Copies the beans into a new ArrayList so later changes to the caller's list do not reach the
     * adapter, then redraws every row. A null list makes addAll throw a NullPointerException.
     */
    public void setMusicItems(List<LocalVideoBean> musicBeans) {
        videoBeans = new ArrayList<>();
        videoBeans.addAll(musicBeans);
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void onBindViewHolder(@NonNull LocalVideoHolder holder, int position) {
        // Null entries are skipped, so nothing is bound for that position.
        LocalVideoBean music = videoBeans.get(position);
        if (music != null) {
            holder.tvDuration.setText(LocalMediaUtils.transVideoDurationToStr(music.duration));

            // The height is set again on every bind, so a recycled row always gets the computed
            // size.
            ViewGroup.LayoutParams lp = holder.videoThumb.getLayoutParams();
            lp.height = itemHeight;
            holder.videoThumb.setLayoutParams(lp);

            // Tapping the thumbnail runs the select icon's click handler, so both go through the
            // same toggle logic.
            holder.videoThumb.setOnClickListener(v -> holder.ivSelect.performClick());
            // The placeholder shows until the bitmap decodes, and with the disk cache off each
            // bind loads the thumbnail from its path again.
            Glide.with(context).load(music.thumbPath).asBitmap().placeholder(R.drawable.ic_media_cover_default).diskCacheStrategy(
                    DiskCacheStrategy.NONE).into(holder.videoThumb);
            holder.ivFullScreen.setOnClickListener(v -> StartActivityHelper.routeToSelectVideoPreview(context, music.videoPath));
            holder.ivSelect.setSelected(music.isSelected);
            // The handler captures this bind's bean and position, so the refresh at the end
            // redraws the row that was bound here.
            holder.ivSelect.setOnClickListener(v -> {
                // The state is read before anything changes, and the listener arguments and the
                // final flip are both based on it.
                boolean selected = music.isSelected;
                // 当此视频从未选中状态，将要变成选中状态，需要先将其他 item 更改到未选中状态，然后更新 UI
                if (!selected) {
                    for (int i = 0; i < videoBeans.size(); i++) {
                        LocalVideoBean videoItem = videoBeans.get(i);
                        if (videoItem.isSelected) {
                            videoItem.isSelected = false;

                            // Rebinds the row that was cleared so its select icon turns off.
                            notifyItemChanged(i);

                            // 同一时间只有一个选中项
                            break;
                        }
                    }
                }
                // The listener is called before the flag flips. Selecting an unselected video
                // reports its path and duration, and deselecting reports (null, 0L).
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(
                            selected ? null : music.videoPath, selected ? 0L : music.duration);
                }
                music.isSelected = !selected;
                notifyItemChanged(position);
            });
        }
    }

    @NonNull
    @Override
    public LocalVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_local_video, parent, false);
        return new LocalVideoHolder(view);
    }

    /**
     * A null path and a duration of 0 mean that nothing is selected now.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(String videoPath, long duration);
    }

    /**
     * Looks up the four child views once per inflated row so binds can reuse them.
     */
    public static class LocalVideoHolder extends RecyclerView.ViewHolder {
        public ImageView videoThumb;
        public ImageView ivSelect;
        public TextView tvDuration;
        public ImageView ivFullScreen;

        public LocalVideoHolder(@NonNull View itemView) {
            super(itemView);
            videoThumb = itemView.findViewById(R.id.iv_local_video_thumb);
            ivSelect = itemView.findViewById(R.id.iv_local_video_select);
            tvDuration = itemView.findViewById(R.id.tv_local_video_duration);
            ivFullScreen = itemView.findViewById(R.id.iv_local_video_full_screen);
        }
    }
}
