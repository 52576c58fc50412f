/*
 * Binds a list of tracks to rows, remembering one operated-on row in operatingPosition and one
 * MediaPlayer for its preview. A tap goes through operate to play; the row's use button goes to
 * use, which downloads a track not on the phone, calls itself again, then saves the cut track to
 * preferences and reports RESULT_OK through callback. The host stops playback with
 * setItemNotOperating, setItemNotCropping or pause, and each play releases the previous player
 * first. Long-press removal, on only when canRemove, keeps operatingPosition pointing at the same
 * track.
 */
package com.bririrex.app.ui.adapter.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.callback.FinishCallback;
import com.bririrex.app.ui.bean.LocalMusicBean;
import com.bririrex.app.ui.util.LocalMediaUtils;
import com.bririrex.app.ui.util.StartActivityHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Music to pick for a video. A tap plays the track and marks it as the one being operated on,
 * which shows its confirm button; confirming cuts the track to the video's length, puts it on
 * top of the often-used list and ends the picker with USE_OFTEN_FIRST. In the often-used list
 * a long press takes a track off that list.
 */
public class LocalMusicAdapter extends RecyclerView.Adapter<LocalMusicAdapter.MusicHolder> {
    /**
     * Preference key under which the often-used tracks are saved.
     */
    private static final String OFTEN_USE_MUSIC_LIST = "often_use_music_list";
    private final Context context;
    /**
     * Length of the video; on use a longer track is cut to this, and 0 or less means no cut.
     */
    private final long videoDuration;
    private final FinishCallback callback;
    /**
     * True when this adapter shows the often-used list; use then removes the old entry before
     * saving the new one.
     */
    private final boolean isOftenUse;
    private final boolean canRemove;
    private ArrayList<LocalMusicBean> items;
    /**
     * Adapter position of the row whose use button is shown; -1 means none.
     */
    private int operatingPosition = -1;
    /**
     * Player for the current preview, or null; pause releases it and clears the field.
     */
    private MediaPlayer player;

    public LocalMusicAdapter(Context context, long videoDuration, ArrayList<LocalMusicBean> items, FinishCallback callback) {
        this(context, videoDuration, items, false, false, callback);
    }

    public LocalMusicAdapter(Context context, long videoDuration, ArrayList<LocalMusicBean> items,
                             boolean isOftenUse, boolean canRemove, FinishCallback callback) {
        this.context = context;
        this.videoDuration = videoDuration;
        this.items = items;
        this.isOftenUse = isOftenUse;
        this.canRemove = canRemove;
        this.callback = callback;
    }

    /**
     * Replacing the list also clears the operated-on row, since its position referred to the old
     * list; the player is not released here.
     */
    public void setMusicItems(ArrayList<LocalMusicBean> items) {
        this.items = items;
        operatingPosition = -1;
        notifyItemRangeChanged(0, items.size());
        notifyDataSetChanged();
    }

    /** Clears the operated-on track: playback stops and its confirm button hides. */
    public void setItemNotOperating() {
        // Playback stops first; the previously marked row is then rebound so its button hides.
        pause();
        int old = operatingPosition;
        operatingPosition = -1;
        if (old >= 0) {
            notifyItemChanged(old);
        }
    }

    /** Leaves the cut of the operated-on track: its playback stops. */
    public void setItemNotCropping() {
        pause();
    }

    /**
     * Releases the player instead of pausing it, so a later play creates a new one and seeks again
     * to the track's start.
     */
    public void pause() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @NonNull
    @Override
    public MusicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MusicHolder(LayoutInflater.from(context).inflate(R.layout.item_local_music, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MusicHolder holder, int position) {
        LocalMusicBean bean = items.get(position);
        holder.nameTv.setText(bean.name);
        // duration is in milliseconds: 125000 shows as 02:05.
        long seconds = bean.duration / 1000;
        holder.durationTv.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
        holder.useBtn.setVisibility(position == operatingPosition ? View.VISIBLE : View.GONE);
        // Listeners read getAdapterPosition at click time, so they act on the row's current
        // position after removals; operate and remove ignore the -1 it returns for a row that has
        // no position.
        holder.itemView.setOnClickListener(v -> operate(holder.getAdapterPosition()));
        holder.useBtn.setOnClickListener(v -> use(items.get(holder.getAdapterPosition())));
        // Long press is set only when canRemove; null clears any listener left on a recycled row.
        holder.itemView.setOnLongClickListener(canRemove ? v -> remove(holder.getAdapterPosition()) : null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void operate(int position) {
        if (position < 0) {
            return;
        }
        // Both the old and new rows are rebound so only the new one shows the button, then the
        // track plays.
        int old = operatingPosition;
        operatingPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
        play(items.get(position));
    }

    private void play(LocalMusicBean bean) {
        pause();
        // A downloaded track with a path plays from the phone, any other from remotePath; with
        // neither, no player is created.
        String source = bean.isDownload && !TextUtils.isEmpty(bean.path) ? bean.path : bean.remotePath;
        if (TextUtils.isEmpty(source)) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
        // Preparation is asynchronous; once ready, the preview jumps to bean.start before
        // starting.
        player.setOnPreparedListener(mp -> {
            mp.seekTo((int) bean.start);
            mp.start();
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            pause();
        }
    }

    private void use(LocalMusicBean bean) {
        pause();
        // a built-in track not yet on the phone is downloaded first, as the editor's strip does
        if (!bean.isDownload) {
            // Afterwards the bean records whether the file is there and its duration, and use is
            // called again only on success, so a failed download ends without any message.
            AsyncUtils.execute(() -> {
                new HttpDownloader().download(bean.remotePath, bean.path, (buffer, start, end, totalSize) -> { });
                return LocalMediaUtils.isMusicDownload(bean.path);
            }, downloaded -> {
                bean.isDownload = downloaded;
                bean.duration = LocalMediaUtils.getMusicDuration(bean.path);
                if (downloaded) {
                    use(bean);
                }
            });
            return;
        }
        // A copy is saved, so the listed bean keeps its own start and end.
        LocalMusicBean picked = bean.clone();
        picked.start = 0;
        // end is the video length when the track is longer, else the whole track: a 180000 ms
        // track for a 30000 ms video ends at 30000; with videoDuration 0 it keeps 180000.
        picked.end = videoDuration > 0 && picked.duration > videoDuration ? videoDuration : picked.duration;
        if (isOftenUse) {
            // The original entry leaves the often-used list before the cut copy is saved.
            LocalMediaUtils.removeFromPref(context, OFTEN_USE_MUSIC_LIST, bean);
        }
        LocalMediaUtils.saveToPref(context, OFTEN_USE_MUSIC_LIST, picked);
        Intent data = new Intent();
        data.putExtra(StartActivityHelper.USE_OFTEN_FIRST, true);
        callback.onFinish(Activity.RESULT_OK, data);
    }

    private boolean remove(int position) {
        if (position < 0) {
            return false;
        }
        // The track is removed both from the list and from the often-used preferences.
        LocalMusicBean bean = items.remove(position);
        LocalMediaUtils.removeFromPref(context, OFTEN_USE_MUSIC_LIST, bean);
        // If the removed row was the operated-on one, playback stops and no row is marked; a
        // marked row after it moves up one, so marking 5 and removing 2 leaves 4.
        if (operatingPosition == position) {
            setItemNotOperating();
        } else if (operatingPosition > position) {
            operatingPosition--;
        }
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, items.size());
        return true;
    }

    static class MusicHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView durationTv;
        final View useBtn;

        MusicHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_local_music_name);
            durationTv = itemView.findViewById(R.id.tv_local_music_duration);
            useBtn = itemView.findViewById(R.id.btn_local_music_use);
        }
    }
}
