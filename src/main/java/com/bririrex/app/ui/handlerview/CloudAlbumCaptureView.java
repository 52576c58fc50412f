/*
 * Shows a horizontal strip of cloud collection cards in the album header. getCollectionsList loads
 * one page of collections off the UI thread, then either collapses the header when nothing comes
 * back or expands it and hands the list to CaptureAdapter. The adapter appends one blank
 * CloudCollections, so the strip ends with a LastView tile that opens the full collections screen;
 * every other position gets a CaptureViewHolder that scales its cover and opens a single
 * collection. Each CaptureViewHolder registers a looping zoom ValueAnimator in the shared
 * animators list, and the scroll listener, pause, resume and destroy start or cancel entries in
 * that list.
 */
package com.bririrex.app.ui.handlerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.cloudalbum.db.CloudCollectionsDao;
import com.bririrex.app.sdk.bz.cloudalbum.model.CloudCollections;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.CloudCollectionsActivity;
import com.bririrex.app.ui.activity.SingleCloudCollectionsActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.EffectiveShapeView;

import java.util.ArrayList;

public class CloudAlbumCaptureView extends CloudCommonView{
    /**
     * Backing list for the adapter, shared by reference with both holder types; after a non-empty
     * refresh its last element is a blank placeholder rather than a loaded collection.
     */
    private ArrayList<CloudCollections> collections = new ArrayList<>();
    /**
     * Single adapter instance; within this class its refresh is called only from
     * getCollectionsList's result.
     */
    private CaptureAdapter collectionAdapter = new CaptureAdapter(context);
    /**
     * View type codes returned by getItemViewType: FISRT_TYPE and COMMON_TYPE both fall to the
     * else branch of onCreateViewHolder and build a CaptureViewHolder, and only LAST_TYPE gets a
     * LastView.
     */
    private final int COMMON_TYPE = 0;
    private final int LAST_TYPE = 1;
    private final int FISRT_TYPE = -1;
    /**
     * One animator per CaptureViewHolder ever created, appended in creation order; nothing here
     * removes them, so indexes stay stable for lastAnimPosition.
     */
    private ArrayList<ValueAnimator> animators = new ArrayList<>();
    /**
     * Index into animators of the last one cancelAnim stopped, restarted by onResume; it stays 0
     * until a cancel happens.
     */
    private int lastAnimPosition = 0;
    /**
     * Heights handed to stickyNavLayout.setCloudColsHeight: the larger one when collections exist,
     * the smaller one when the result is empty.
     */
    private final int MAX_HEADER_HEIGHT = 559;
    private final int MIN_HEADER_HEIGHT = 181;
    public CloudAlbumCaptureView(Context context) {
        super(context);
        // Only this constructor builds the header strip; the attribute-set constructors leave
        // collectionLayout without it.
        addHeaderView();
    }
    public CloudAlbumCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CloudAlbumCaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds a horizontally scrolling RecyclerView backed by collectionAdapter and appends it to
     * collectionLayout.
     */
    private void addHeaderView() {
        RecyclerView header = new RecyclerView(context);
        LinearLayout.LayoutParams headerExclusive = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 14.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        View v = new View(context);
        v.setLayoutParams(headerExclusive);
        LinearLayout.LayoutParams recycleLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(recycleLp);
        //创建线性布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        header.setLayoutManager(manager);
        header.setAdapter(collectionAdapter);
        collectionLayout.addView(header);
        // On every scroll state change, the animator of the first fully visible card is started if
        // idle, and every other running animator is cancelled. When no item is fully visible the
        // position is RecyclerView.NO_POSITION, the holder lookup yields null and visibleAnimator
        // is null, so all running animators are cancelled. A fully visible LastView has no
        // animator, so it also stops every zoom.
        header.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                RecyclerView.ViewHolder visibleHolder = recyclerView.findViewHolderForAdapterPosition(firstCompletelyVisibleItemPosition);
                ValueAnimator visibleAnimator = visibleHolder instanceof CaptureViewHolder ? ((CaptureViewHolder) visibleHolder).valueAnimator : null;
                //完全可见的开始动画，其余正在运行的取消
                if(animators.size() > 0){
                    for (int i = 0; i < animators.size(); i++) {
                        if(animators.get(i) == visibleAnimator){
                            if(!animators.get(i).isStarted()){
                                animators.get(i).start();
                            }
                        }else{
                            if(animators.get(i).isRunning()){
                                animators.get(i).cancel();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Cancels every animator that is both started and running and records the index of each one
     * cancelled, so with several running only the highest index is kept for onResume.
     */
    private void cancleAnim() {
        if(animators.size() > 0){
            for (int i = 0; i < animators.size(); i++) {
                ValueAnimator valueAnimator = animators.get(i);
                if(valueAnimator.isStarted() && valueAnimator.isRunning()){
                    valueAnimator.cancel();
                    lastAnimPosition = i;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass so the zoom loops stop allocating frame bitmaps once the view
        // is destroyed.
        cancleAnim();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the running zoom and stores its index so onResume can restart that same
        // card's animator from its initial value.
        cancleAnim();
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only the animator at lastAnimPosition, and only if it is not already started;
        // if no cancel has recorded an index, that is the first animator.
        if (animators.size() > 0) {
            if (animators.get(lastAnimPosition) != null && !animators.get(lastAnimPosition).isStarted()) {
                animators.get(lastAnimPosition).start();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public class CaptureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private Context context;
        public CaptureAdapter(Context context) {
            this.context = context;
        }

        /**
         * Appends a blank CloudCollections as the final element; getItemViewType maps that last
         * position to LAST_TYPE, which produces the trailing LastView tile.
         */
        private void initLastData(){
            CloudCollections data = new CloudCollections();
            CloudAlbumCaptureView.this.collections.add(data);
        }

        @Override
        public int getItemCount() {
            return CloudAlbumCaptureView.this.collections.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The last-position test runs first, so the final item is LAST_TYPE even in a one-item
            // list. Example with 4 loaded collections plus the placeholder: position 0 is
            // FISRT_TYPE, 1 to 3 are COMMON_TYPE and 4 is LAST_TYPE.
            if(position == CloudAlbumCaptureView.this.collections.size() - 1){
                return LAST_TYPE;
            }else if(position == 0){
                return FISRT_TYPE;
            }else{
                return COMMON_TYPE;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // LastView is bound with the first collection, whose lastImageShowList supplies the
            // four thumbnails, not with the placeholder at its own position.
            if(holder instanceof LastView){
                ((LastView)holder).setData(CloudAlbumCaptureView.this.collections.get(0));
            }else{
                ((CaptureViewHolder)holder).setData(CloudAlbumCaptureView.this.collections.get(position), position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both holder types receive the shared collections list; CaptureViewHolder reads its
            // size once at creation.
            if(viewType == LAST_TYPE){
                View view = View.inflate(context, R.layout.album_cloud_main_last_layout, null);
                return new LastView(view, context, CloudAlbumCaptureView.this.collections);
            }else{
                View view = View.inflate(context, R.layout.cloudalbum_first_capture_item, null);
                return new CaptureViewHolder(context, CloudAlbumCaptureView.this.collections, view);
            }
        }

        /**
         * Replaces the backing list with the new results: a non-empty result gets the placeholder
         * appended, so n collections become n+1 items, while an empty one leaves zero items. The
         * parameter shares the field's name, which is why the outer list is reached through
         * CloudAlbumCaptureView.this.
         */
        public void refresh(ArrayList<CloudCollections> collections) {
            if(!CloudAlbumCaptureView.this.collections.isEmpty()){
                CloudAlbumCaptureView.this.collections.clear();
            }
            if(collections.size() > 0){
                CloudAlbumCaptureView.this.collections.addAll(collections);
                initLastData();
            }
            collectionAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs the DAO page query through SystemUtils.asyncTaskExec; doInBackground does the database
     * read off the UI thread and onPostExecute applies the result to views on the UI thread.
     */
    private void getCollectionsList(int pageNum, int pageSize, String uuid) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, ArrayList<CloudCollections>>() {

            @Override
            protected ArrayList<CloudCollections> doInBackground(Object[] params) {
                return new CloudCollectionsDao().queryCloudCollections(pageNum,pageSize,uuid);
            }

            @Override
            protected void onPostExecute(ArrayList<CloudCollections> collections) {
                // An empty page switches the header to its collapsed form with the strip hidden
                // and MIN_HEADER_HEIGHT; any results switch it to the expanded form with a bold
                // 18sp count and MAX_HEADER_HEIGHT before the adapter is refilled.
                if (collections.isEmpty()) {
                    titleTv.setText("");
                    collectsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    collectsTv.setTextColor(getResources().getColor(R.color.color_222222));
                    headerLayout.setBackgroundColor(Color.parseColor("#F3F3F3"));
                    collectionLayout.setVisibility(View.GONE);
                    isCollectionsEmpty = true;
                    stickyNavLayout.setCloudColsHeight(MIN_HEADER_HEIGHT);
                } else {
                    titleTv.setText(getString(R.string.title_collections_browse_all));
                    collectsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    collectsTv.setTextColor(getResources().getColor(R.color.color_222222));
                    collectsTv.setTypeface(Typeface.DEFAULT_BOLD);
                    headerLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    collectionLayout.setVisibility(View.VISIBLE);
                    stickyNavLayout.setCloudColsHeight(MAX_HEADER_HEIGHT);
                    isCollectionsEmpty = false;
                    // Refilling last means the strip is already visible when the adapter rebinds.
                    collectionAdapter.refresh(collections);
                }
            }
        });
    }

    /**
     * Card for one collection: shows a day label and the cover scaled to the card width, owns a
     * looping zoom animator and opens that collection on tap.
     */
    public class CaptureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public EffectiveShapeView coverImage;
        public TextView timeTextView;
        public LinearLayout moreLayout;
        public RelativeLayout commonLayout;
        public CloudCollections collections;
        public int position;
        /**
         * Created once per holder and reused across rebinds; setData swaps its update listener to
         * the current cover.
         */
        private ValueAnimator valueAnimator;
        /**
         * resultBitmap holds the latest zoom frame; bitmap holds the card-width cover that every
         * frame is scaled from.
         */
        private Bitmap resultBitmap = null;
        private Bitmap bitmap = null;
        public int dataSize;

        public CaptureViewHolder(Context context, ArrayList<CloudCollections> collections, @NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            timeTextView = itemView.findViewById(R.id.tv_time);
            moreLayout = itemView.findViewById(R.id.ll_more);
            commonLayout = itemView.findViewById(R.id.ll_common);
            // Size of the shared list at the moment this holder was created; it does not follow
            // later refreshes.
            dataSize = collections.size();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int con = DisplayUtils.dip2px(context, 15.0F);
            int vidioWidth = (screenWidth - con * 2) / 2;

            coverImage.setBorderColor(Color.parseColor("#0A000000"));
            coverImage.setBorderWidth(1);

            coverImage.setOnClickListener(this);
            // MATRIX draws the bitmap through the view's image matrix instead of fitting it, so
            // the pre-scaled cover and each larger zoom frame show at their pixel size and are
            // cropped by the view.
            coverImage.setScaleType(ImageView.ScaleType.MATRIX);

            // Goes from 1 to 2 over 30 seconds, then back from 2 to 1, forever; the value is the
            // zoom factor used by the update listener set in setData. Registering it in animators
            // lets the scroll listener and lifecycle callbacks control it.
            valueAnimator = ValueAnimator.ofFloat(1f,2f);
            valueAnimator.setDuration(30000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            animators.add(valueAnimator);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while isSelectMode is set; otherwise the storyId of the collection
            // from the latest setData is passed with uuid and bssid to
            // SingleCloudCollectionsActivity.
            if (v.getId() == R.id.iv_cover && !isSelectMode) {
                Intent intent = new Intent(context, SingleCloudCollectionsActivity.class);
                intent.putExtra("extra_uuid", uuid);
                intent.putExtra("COLLECTIONS_ID", collections.storyId);
                intent.putExtra("extra_collision_bssid", bssid);
                context.startActivity(intent);
            }
        }

        public void setData(CloudCollections collections, int position){
            this.collections = collections;
            this.position = position;
            String time;
            commonLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);

            // The label is the today string for a start time on the current day, the yesterday
            // string for one on the same day as TimeUtils.getBeginDay(-1), and otherwise the
            // formatMMddData date.
            if (TimeUtils.isSameDay(System.currentTimeMillis(), collections.startTime)) {
                time = getString(R.string.title_today);
            } else if (TimeUtils.isSameDay(TimeUtils.getBeginDay(-1), collections.startTime)) {
                time = getString(R.string.title_yestoday);
            } else {
                time = TimeUtils.formatMMddData(collections.startTime);
            }

            timeTextView.setText(time);
            Bitmap coverBitmap = collections.coverBitmap;

            // Without a cover the method returns here, leaving any image and update listener from
            // a previous bind of this recycled holder in place.
            if(coverBitmap == null) return;
            int bitMapWidth = coverBitmap.getWidth();
            int bitMapHeight = collections.coverBitmap.getHeight();

            int cardWidth = DisplayUtils.dip2px(context, 208.0F);
            int cardHeight = DisplayUtils.dip2px(context, 118.0F);
            // Starts the first registered animator if it is idle, whichever card is being bound,
            // so one zoom runs before any scroll event has happened.
            if(CloudAlbumCaptureView.this.animators.size() > 0) {
                if (CloudAlbumCaptureView.this.animators.get(0) != null && !CloudAlbumCaptureView.this.animators.get(0).isStarted()) {
                    CloudAlbumCaptureView.this.animators.get(0).start();
                }
            }
            // The ratio scales the cover to the card width. With a 624 px
            // card, a 1280 px wide cover gets 624/1280 = 0.4875 (624 px wide). A 320 px cover gets
            // 624/320 = 1.95 (624 px wide).
            float ratio;
            if(bitMapWidth > cardWidth){
                ratio = cardWidth * 1.0f / bitMapWidth;
            }else{
                ratio = cardWidth * 1.0f / bitMapWidth;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio, cardWidth/2, cardHeight /2);

            // createBitmap keeps the transformed bounds, so the result is the cover scaled by
            // ratio in both directions: a 1280x720 cover with ratio 0.4875 becomes 624x351. The
            // pivot passed to postScale shifts those bounds but does not change that size.
            bitmap = Bitmap.createBitmap(collections.coverBitmap, 0, 0, bitMapWidth, bitMapHeight, matrix, true);
            coverImage.setImageBitmap(bitmap);
            // Clearing old listeners first keeps a rebound holder from stacking listeners that
            // would each redraw a different cover.
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame rescales the card-width bitmap by the current value, so a 624x351
                    // bitmap gives a frame of about 936x527 at 1.5 and 1248x702 at 2; a new bitmap
                    // is allocated for every frame.
                    float currentValue = (float) animation.getAnimatedValue();
                    // bitmap stays null until a cover has been bound, so frames before that do
                    // nothing.
                    if(bitmap == null) return;
                    int currentWidth = bitmap.getWidth();
                    int currentHeight = bitmap.getHeight();

                    float currentRatio = 1.0f * currentValue;
                    Matrix curentmatrix = new Matrix();
                    curentmatrix.postScale(currentRatio, currentRatio, currentWidth / 2, currentHeight / 2);

                    resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, currentWidth, currentHeight, curentmatrix, true);
                    coverImage.setImageBitmap(resultBitmap);
                }
            });
        }

    }

    /**
     * Trailing tile showing four preview images; tapping it opens the full collections list.
     */
    public class LastView extends RecyclerView.ViewHolder implements View.OnClickListener{
        private FrameLayout containerLayout;
        public ImageView iv1, iv2, iv3, iv4;

        public LastView(View itemView, Context context, ArrayList<CloudCollections> collections) {
            super(itemView);
            iv1 = itemView.findViewById(R.id.iv_1);
            iv2 = itemView.findViewById(R.id.iv_2);
            iv3 = itemView.findViewById(R.id.iv_3);
            iv4 = itemView.findViewById(R.id.iv_4);
            containerLayout = itemView.findViewById(R.id.fl_last_container);
            containerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Like the card click, this is ignored in select mode; it passes uuid and bssid but no
            // collection id, since it opens the list of all collections.
            if (v.getId() == R.id.fl_last_container && !isSelectMode) {
                Intent toCollections = new Intent(context, CloudCollectionsActivity.class);
                toCollections.putExtra("extra_uuid", uuid);
                toCollections.putExtra("extra_collision_bssid", bssid);
                context.startActivity(toCollections);
            }
        }

        public void setData(CloudCollections collections){
            ArrayList<String> lastImageShowList = collections.lastImageShowList;
            for (String s : lastImageShowList) {
                VLog.e("CloudAlbumCaptureView;setData", s);
            }
            // Images load only when exactly four URLs are present; any other count leaves the four
            // ImageViews as they were, after the URLs have been logged.
            if(lastImageShowList.size() != 4) return;
            Glide.with(context).load(lastImageShowList.get(0)).into(iv1);
            Glide.with(context).load(lastImageShowList.get(1)).into(iv2);
            Glide.with(context).load(lastImageShowList.get(2)).into(iv3);
            Glide.with(context).load(lastImageShowList.get(3)).into(iv4);
        }
    }

    /**
     * Requests page 1 with a page size of 4; a full page shows four cards plus the trailing tile.
     */
    public void queryCollectionData() {
        getCollectionsList(1, 4, uuid);
    }

}
