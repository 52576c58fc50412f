/*
 * Shows a horizontal, scrollable strip of video thumbnails and maps its scroll offset to a
 * playback position. updateVideoAndListener chooses a thumbnail count from the duration, fills
 * placeholders and starts a background pass that decodes frames with MediaMetadataRetriever. Each
 * frame goes through uiHandler into the adapter. When user scrolling stops, the ratio of
 * accumulated offset to totalOffset, times the duration, is sent to the listener. seekTo scrolls
 * the strip the other way unless the user is dragging. destroy releases the retriever, recycles
 * the bitmaps and stops the handler.
 */
package com.bririrex.app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.support.IDestroySupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description : 视频缩略图快进条
 */
public class VideoThumbSeekBar extends FrameLayout implements IDestroySupport {

    private static final String TAG = "VideoThumbSeekBar";

    // --- View ---------
    private RecyclerView rvThumb;
    // -------adapter -----------
    private VideoThumbAdapter adapter;

    // ---- 数据相关 -------
    private long videoDuration = 0L;

    /**
     * Shared with the background pass. It becomes null after destroy and is swapped for a new
     * instance at the end of each pass. Workers compare it with their snapshot while holding that
     * instance's lock to detect either change.
     */
    private volatile MediaMetadataRetriever metadataRetriever;

    /**
     * offset is the running sum of horizontal scroll deltas. totalOffset is the scroll distance
     * treated as the whole video: 40dp per thumbnail.
     */
    private int offset = 0;
    private int totalOffset = 0;

    private final Context context;

    private OnSeekListener onSeekListener;

    /**
     * True while the strip is being dragged or is settling; seekTo is ignored during that time.
     */
    private boolean isDrag = false;

    // ---- async -----
    private final WeakHandler<VideoThumbSeekBar> uiHandler = new WeakHandler<VideoThumbSeekBar>(this){
        // Passes decoded frames to the adapter. Each message carries an UpdateInfo with the bitmap
        // and its data index.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Object obj = msg.obj;
            if(obj instanceof UpdateInfo){
                UpdateInfo info = (UpdateInfo)obj;
                VLog.e("HY",info.position+"");
                adapter.updateThumbBitmap(info.bitmap,info.position);
            }
        }
    };

    public VideoThumbSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public VideoThumbSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoThumbSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Duration is in milliseconds. For example, 30000 falls in the third range and gives 12.
     * Anything above 120000 gives 20, so the count is capped there. Zero or a negative duration
     * gives 0, which makes getThumbs return early and leaves totalOffset at 0.
     */
    private int getThumbNum(long duration) {
        int result;
        if (duration > 0 && duration <= 5000) {
            result = 5;
        } else if (duration > 5000 && duration <= 12000) {
            result = 7;
        } else if (duration > 12000 && duration <= 60000) {
            result = 12;
        } else if (duration > 60000 && duration <= 120000) {
            result = 15;
        } else if (duration > 120000 && duration <= 180000) {
            result = 20;
        } else if (duration > 180000) {
            result = 20;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Returns without starting work for an empty path, a non-positive count, or a local path whose
     * file does not exist. Paths starting with "http" skip the existence check and use the
     * setDataSource overload that takes a header map.
     */
    private void getThumbs(String videoPath, long duration, int thumbNum) {
        if (TextUtils.isEmpty(videoPath)) {
            VLog.d(TAG, "路径为空");
            return;
        }
        if (thumbNum <= 0) {
            VLog.d(TAG, "缩略图数量必须大于 0");
            return;
        }
        boolean http = videoPath.startsWith("http");
        if (!(http) && !FileUtils.isFileExist(videoPath)) {
            VLog.d(TAG, "不存在该视频");
            return;
        }

        // Runs off the main thread. metadataRetriever is re-checked on each use because destroy()
        // nulls it, which also ends the loop.
        AsyncUtils.execute(() -> {
            // Takes a snapshot of the field. If destroy has already run, there is nothing to
            // decode.
            MediaMetadataRetriever retriever = metadataRetriever;
            if (null == retriever) return false;
            synchronized (retriever) {
                // Under the lock, the field must still point to the snapshot. Otherwise destroy or
                // another pass has replaced or released it, and this pass ends.
                if (retriever != metadataRetriever) return false;
                if (http) {
                    retriever.setDataSource(videoPath, new HashMap<>());
                } else {
                    retriever.setDataSource(videoPath);
                }
            }
            // Example: 30000 ms with 12 thumbnails gives an interval of 2500 ms. Frames are taken
            // at 0, 2500, … up to 27500 ms, so the last one comes before the end. The time is
            // converted to microseconds for getScaledFrameAtTime, which picks the nearest sync
            // frame within a 150×150 bound.
            long interval = duration / thumbNum;
            int size = 0;
            for (int i = 0; i < thumbNum; i++) {
                long timeMS = i * interval;
                VLog.d(TAG, "time = " + timeMS);
                Bitmap bitmap = null;
                synchronized (retriever) {
                    // Checked before every frame, so destroy stops the loop between frames. break,
                    // rather than return, still reaches the release block, which then sees the
                    // mismatch and skips releasing.
                    if (retriever != metadataRetriever) break;
                    try {
                        bitmap = retriever.getScaledFrameAtTime(timeMS * 1000,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                                150,
                                150);
                    } catch (Exception e) {
                        //ignore
                    }
                }
                // A frame that fails to decode leaves its placeholder in place and only lowers the
                // success count.
                if (null != bitmap) {
                    size++;
                    Message msg = uiHandler.obtainMessage(0);
                    msg.obj = new UpdateInfo(bitmap, i);
                    msg.sendToTarget();
                }
            }
            // The retriever is released once the pass ends and replaced with a fresh one.
            // Failures during release are only logged.
            synchronized (retriever) {
                // Only the retriever that is still current is released, and it is replaced with a
                // fresh one so a later updateVideoAndListener call has one to use.
                if (retriever == metadataRetriever) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        VLog.e(TAG, e.toString());
                    }
                    metadataRetriever = new MediaMetadataRetriever();
                }
            }
            // Counts as success only if every frame decoded; the result is only logged.
            return size == thumbNum;
        }, aBoolean -> {
            VLog.d(TAG, "缩略图解析结果，success = " + aBoolean);
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        inflate(context, R.layout.layout_video_thumb_seekbar, this);
        adapter = new VideoThumbAdapter(context);
        rvThumb = findViewById(R.id.rv_video_thumb_seekbar);
        boolean isRtl = DisplayUtils.isRtl();
        // In right-to-left layouts reverseLayout is set, so the thumbnails run from the right
        // edge.
        rvThumb.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, isRtl));
        rvThumb.setAdapter(adapter);

        rvThumb.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isDrag = false;
                    // A zero totalOffset or duration means there is nothing to map, and it also
                    // avoids dividing by zero. Example: offset 240 of totalOffset 480 with a 30000
                    // ms video reports 15000 ms.
                    if (0 == totalOffset || 0 == videoDuration) return;
                    if (null != onSeekListener) {
                        float f = (float) offset / (float) totalOffset;
                        onSeekListener.onSeekChange((long) (videoDuration * f));
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    isDrag = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires for programmatic scrolls from seekTo as well as user scrolls, so offset
                // keeps track of both.
                offset += dx;
            }
        });

        metadataRetriever = new MediaMetadataRetriever();
    }

    /**
     * The field is cleared while holding the retriever's lock. A background pass waiting on that
     * lock then sees the mismatch and never uses the released instance.
     */
    @Override
    public void destroy() {
        // release
        MediaMetadataRetriever retriever = metadataRetriever;
        if (null != retriever) {
            synchronized (retriever) {
                metadataRetriever = null;
                try {
                    retriever.release();

                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                }
            }
        }
        adapter.clearThumbBitmap();
        uiHandler.destroy();
    }

    public boolean isDrag() {
        return isDrag;
    }

    /**
     * Rebinds the items so the spacers pick up the current width. After the next layout it
     * restores the scroll position by placing item 0 at -offset. The listener removes itself, so
     * the restore runs once.
     */
    public void onConfigurationChanged(){
        if(null != adapter) adapter.notifyDataSetChanged();

        getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) rvThumb.getLayoutManager();
                        if (null != layoutManager) {
                            layoutManager.scrollToPositionWithOffset(0, -offset);
                        }
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != adapter) {
            // Gives the adapter the full measured width; each spacer is bound at half of it.
            adapter.updateViewWidth(MeasureSpec.getSize(widthMeasureSpec));
        }
    }

    /**
     * Moves the strip by the difference between the target and current offset. Example: a 30000 ms
     * video, position 15000, totalOffset 480 and offset 200 give 0.5 * 480 − 200 = 40 px.
     */
    public void seekTo(long newPosition) {
        if(isDrag) return;

        double div = NumUtil.saveDiv(newPosition, videoDuration);
        int diff = (int) (totalOffset * div - offset);
        rvThumb.scrollBy(diff, 0);
    }

    /**
     * The duration is set before the thumbnail count and totalOffset are derived from it.
     * Placeholders are laid out before decoding starts, so arriving frames always have a slot. The
     * listener is assigned last.
     */
    public void updateVideoAndListener(LifecycleOwner owner, String videoPath, long duration, OnSeekListener listener) {
        this.videoDuration = duration;

        int thumbNum = getThumbNum(duration);
        totalOffset = DisplayUtils.dip2px(context, 40) * thumbNum;
        adapter.updatePlaceHolder(thumbNum);

        getThumbs(videoPath, duration, thumbNum);


        this.onSeekListener = listener;
    }

    /**
     * position is the 0-based index into the thumbnail list, not the adapter position.
     */
    private static class UpdateInfo {
        private final Bitmap bitmap;
        private final int position;

        public UpdateInfo(Bitmap bitmap, int position) {
            this.bitmap = bitmap;
            this.position = position;
        }
    }


    public interface OnSeekListener {
        void onSeekChange(long position);
    }


    /**
     * Lists a spacer, then the thumbnails, then another spacer. Data index i is shown at adapter
     * position i + 1.
     */
    private static class VideoThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private final List<Bitmap> thumbBitmaps = new ArrayList<>();

        // ------ 组件类型 --------------------------
        private final int TYPE_EMPTY = 0;
        private final int TYPE_THUMB = 1;

        // ------ View 尺寸相关 -----------------------
        private int viewWidth;

        public VideoThumbAdapter(Context context) {
            this.context = context;
        }

        /**
         * Recycles every held bitmap, placeholders included. The list is emptied even if recycling
         * throws.
         */
        public void clearThumbBitmap() {
            try {
                for (Bitmap thumbBitmap : thumbBitmaps) {
                    if (null != thumbBitmap) {
                        thumbBitmap.recycle();
                    }
                }
            } catch (Throwable t) {
                VLog.e(TAG, "clearThumbBitmap:" + t);
            }
            thumbBitmaps.clear();
        }

        @Override
        public int getItemCount() {
            // The two extra items are the spacers. With 12 thumbnails there are 14 items, and
            // positions 0 and 13 are spacers.
            return thumbBitmaps.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 || position == thumbBitmaps.size() + 1) {
                return TYPE_EMPTY;
            } else {
                return TYPE_THUMB;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof EmptyHolder) {
                EmptyHolder holder = (EmptyHolder) viewHolder;
                ViewGroup.LayoutParams layoutParams = holder.emptyView.getLayoutParams();
                // Half the width of this view at each end, so at offset 0 the first thumbnail
                // starts at the middle of that width.
                layoutParams.width = viewWidth / 2;
                holder.emptyView.setLayoutParams(layoutParams);
            } else if (viewHolder instanceof VideoThumbHolder) {
                // Subtracting 1 skips the leading spacer.
                Bitmap bitmap = thumbBitmaps.get(position - 1);
                VideoThumbHolder holder = (VideoThumbHolder) viewHolder;
                // A null entry falls back to loading the default cover through Glide.
                if (bitmap == null) {
                    GlideUtils.loadImage(context,holder.ivThumb, R.drawable.ic_media_cover_default);
                } else {
                    holder.ivThumb.setImageBitmap(bitmap);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            Context context = viewGroup.getContext();
            if (viewType == TYPE_EMPTY) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_video_thumb_empty, viewGroup, false);
                return new EmptyHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_video_thumb_normal, viewGroup, false);
                return new VideoThumbHolder(itemView);
            }
        }

        /**
         * Fills the list with thumbNum copies of the default cover, so the strip has its full
         * length before any frame decodes. A count of 0 leaves only the two spacers.
         */
        public void updatePlaceHolder(int thumbNum) {
            thumbBitmaps.clear();
            for (int i = 0; i < thumbNum; i++) {
                Bitmap bitmap = ImgUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_media_cover_default));
                thumbBitmaps.add(bitmap);
            }
            notifyDataSetChanged();
        }

        public void updateThumbBitmap(@Nullable Bitmap bitmap, int dataIndex) {
            if (null == bitmap) return;
            // Null bitmaps and indexes outside the current list are ignored.
            if (dataIndex < 0 || dataIndex >= thumbBitmaps.size()) return;
            thumbBitmaps.set(dataIndex, bitmap);
            // Adding 1 converts the data index to the adapter position.
            notifyItemChanged(dataIndex + 1);
        }

        public void updateViewWidth(int viewWidth) {
            this.viewWidth = viewWidth;
        }

        private static class EmptyHolder extends RecyclerView.ViewHolder {

            public View emptyView;

            public EmptyHolder(@NonNull View itemView) {
                super(itemView);
                emptyView = itemView.findViewById(R.id.cl_video_thumb_empty);
            }
        }

        private static class VideoThumbHolder extends RecyclerView.ViewHolder {

            public ImageView ivThumb;

            public VideoThumbHolder(@NonNull View itemView) {
                super(itemView);
                ivThumb = itemView.findViewById(R.id.iv_video_thumb_normal);
            }
        }
    }


}
