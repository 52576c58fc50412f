/*
 * Shows a two-column grid of on-road topics, filled first from a local cache and then from the
 * server's list. onViewCreated builds the adapter, grid layout and spacing decorations, shows the
 * empty view and starts refreshTopicList. An event-bus observer scrolls back to the top and can
 * trigger another refresh. refreshTopicList passes both the cached list and the fetched list to
 * TopicAdapter.updateTopics, and writes a successful server result back under the same cache key.
 * The adapter sizes each cell from the screen width and binds image, title, activity status and
 * counts, giving the topic with id 2 its own city title and route.
 */
package com.bririrex.app.ui.onroad.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.onroad.bean.TopicBean;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.onroad.utils.OnRoadStartHelper;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.transform.GlideRoundTransform;
import com.bririrex.app.ui.widget.CommonEmptyView;
import com.bririrex.app.ui.widget.listview.recyclerview.FirstRowDecoration;
import com.bririrex.app.ui.widget.listview.recyclerview.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends AbsFragment {
    private static final String TAG = TopicFragment.class.getSimpleName();
    /**
     * Cache key used for both the read and the write in refreshTopicList, so each successful fetch
     * becomes the list shown first on the next refresh.
     */
    private static final String CACHE_OBJ_ON_ROAD_TOPIC_LIST = "cache_obj_on_road_topic_list";

    private RecyclerView rvTopic;
    private CommonEmptyView emptyView;

    private TopicAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Both views are stored here because onViewCreated uses them as soon as it runs.
        View rootView = inflater.inflate(R.layout.fragment_topic, container, false);
        rvTopic = rootView.findViewById(R.id.rv_topic);
        emptyView = rootView.findViewById(R.id.empty_view);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // The span count 2 is repeated in the adapter, layout manager and both decorations, and
        // these must agree, since the adapter computes each cell's width for exactly that many
        // columns.
        adapter = new TopicAdapter(context, 2);
        rvTopic.setAdapter(adapter);

        rvTopic.setLayoutManager(new GridLayoutManager(context, 2));
        float dimension = context.getResources().getDimension(R.dimen.topic_fragment_divider_width);
        // Uses the same divider dimension that TopicAdapter subtracts when computing itemWidth, so
        // the two cells plus the gap fill the row.
        rvTopic.addItemDecoration(new GridSpacingItemDecoration(2, (int) (dimension), false));
        rvTopic.addItemDecoration(new FirstRowDecoration(2, DisplayUtils.dip2px(context, 13f)));
        emptyView.setAnchorView(rvTopic);
        // An empty list makes the empty view appear before any data arrives, with the
        // network-error text when offline or the no-message text otherwise.
        showOrHideEmptyView(new ArrayList<>());
        refreshTopicList();
        // The observer is bound to the view's lifecycle, so it stops with the view. Every event
        // scrolls to the top, but only the forced-reload value fetches again.
        LiveEventBusUtils.observeInt(getViewLifecycleOwner(), "refresh_square_tab", (type) -> {
            rvTopic.scrollToPosition(0);
            // 10001 requests a forced reload of the list
            if (type != null && type == 10001) {
                refreshTopicList();
            }
        });

    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Two-stage load: the cached list, if any, goes to updateTopics through the getList callback,
     * then a POST to the topic-list API replaces it. The cached city is sent as "location" only
     * when a location is cached; otherwise only the default params go out.
     */
    private void refreshTopicList() {
        // Only the server callback calls showOrHideEmptyView with real data, so a cached list
        // fills the grid while the empty view keeps its state until a fetch succeeds.
        VCacheUtil.getList(CACHE_OBJ_ON_ROAD_TOPIC_LIST, TopicBean.class, (cachedTopics) -> {
            adapter.updateTopics(cachedTopics);
        });
        VLocationInfo location = VCacheUtil.getLocationCache();
        PostRequestParams postParams = NetRequestUtils.getPostParams();
        if (location != null) {
            postParams.setParams("location", location.city);
        }
        HttpHelper.getInstance()
                .post(TAG, ServerApiV1.ON_ROAD_TOPIC_LIST, postParams, new RawStringCallback() {
                    @Override
                    public void onSuccess(String rsp) {
                        // The raw response is parsed into a list of TopicBean. A response that is
                        // not successful or has no result leaves the grid, empty view and cache as
                        // they are.
                        ServerRst listObj = ServerRst.makeListObj(200, rsp, TopicBean.class);
                        if (listObj.isSuccess() && listObj.result != null) {
                            showOrHideEmptyView((List<TopicBean>) listObj.result);
                            adapter.updateTopics((List<TopicBean>) listObj.result);
                            // Stored after display, so the next refreshTopicList opens with this
                            // list.
                            VCacheUtil.putList(CACHE_OBJ_ON_ROAD_TOPIC_LIST, (List) listObj.result);
                        }
                    }
                });
    }

    /**
     * The empty view shows when the list is null or empty, or when the device is offline, even if
     * the list has items. Example: 5 topics while offline gives the network-error text; 0 topics
     * while online gives the no-message text; 5 topics while online hides it.
     */
    private void showOrHideEmptyView(List<TopicBean> list) {
        boolean hasList = !CollectionUtils.isNullOrEmpty(list);
        boolean netWorkOk = netMgr.isInternetConnected();
        boolean showEmpty = !hasList || !netWorkOk;
        if (showEmpty) {
            emptyView.showNoNetWork(true);
            if (!netWorkOk) {
                emptyView.setContent(R.string.common_empty_network_error);
            } else {
                emptyView.setContent(R.string.title_ips_no_msg);
            }
        } else {
            emptyView.hideEmpty();
        }

    }

    /**
     * Holds its own list, which updateTopics replaces as a whole. Every cell gets one fixed width,
     * computed once in the constructor.
     */
    static class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
        private final List<TopicBean> topics = new ArrayList<>();
        private final Context context;
        private final int itemWidth;

        public TopicAdapter(Context context, int spanCount) {
            this.context = context;
            Resources resources = context.getResources();
            // itemWidth = (screen width − 2 × padding − dividers) / spanCount. Example: width
            // 1080, padding 30 and divider 20 give (1080 − 60 − 20) / 2 = 500. The padding is cast
            // to int before doubling, while the divider total stays a float until the final cast.
            float allDividerWidth = resources.getDimension(R.dimen.topic_fragment_divider_width) * (spanCount - 1);
            int horizontalPadding = (int) resources.getDimension(R.dimen.topic_fragment_padding) * 2;
            itemWidth = (int) ((DisplayUtils.getDisplaySize(context).widthPixels - horizontalPadding - allDividerWidth)
                    / spanCount);
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        static class TopicViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivBg;
            public TextView tvTitle;
            public TextView tvDesc;
            public TextView tvStatus;

            public TopicViewHolder(@NonNull View itemView) {
                super(itemView);
                ivBg = itemView.findViewById(R.id.iv_topic_bg);
                tvTitle = itemView.findViewById(R.id.tv_topic_title);
                tvDesc = itemView.findViewById(R.id.tv_topic_desc);
                tvStatus = itemView.findViewById(R.id.tv_topic_status);
            }
        }

        /**
         * Replaces the contents and never appends, then rebinds every row. The cached location is
         * checked on each call, so a list set before a location is known hides id 2 until the next
         * update.
         */
        public void updateTopics(List<TopicBean> list) {
            topics.clear();
            VLocationInfo location = VCacheUtil.getLocationCache();
            if (location != null) {
                topics.addAll(list);
            } else {
                // Without a known location the same-city topic (id 2) is hidden
                List<TopicBean> filterList = CollectionUtils.filter(list, (item) -> item.id != 2);
                topics.addAll(filterList);
            }
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = itemWidth;
            // Cells are 5% taller than they are wide: an itemWidth of 500 gives a height of 525.
            params.height = (int) (1.05 * itemWidth);
            view.setLayoutParams(params);
            return new TopicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
            TopicBean bean = topics.get(position);
            // A null entry binds nothing.
            if (bean == null) {
                return;
            }
            GlideUtils.loadImage(context, holder.ivBg, bean.thumbCoverPath,
                    new BitmapTransformation[]{new GlideRoundTransform(context, 4)});
            // With a cached location, the id-2 topic shows the city in its title and routes with
            // that city. Without one it falls back to the plain title and route. Because
            // updateTopics already drops id 2 when there is no location, the fallback runs only if
            // the location cache was emptied after that update.
            if (bean.id == 2) {
                VLocationInfo location = VCacheUtil.getLocationCache();
                if (location != null) {
                    holder.tvTitle.setText(this.context.getString(R.string.same_city, location.city));
                    DrawableUtils.updateLeftDrawable(this.context, holder.tvTitle, R.drawable.icon_same_city_location);
                    holder.itemView.setOnClickListener((view) -> {
                        // Long.valueOf selects the overload that takes the city. The last argument
                        // is 2 on every route from this grid.
                        OnRoadStartHelper.routeToTopicDetail(context, Long.valueOf(bean.id), location.city, 2);
                    });
                } else {
                    holder.tvTitle.setText(bean.title);
                    DrawableUtils.updateLeftDrawable(this.context, holder.tvTitle, R.drawable.icon_same_city_location);
                    holder.itemView.setOnClickListener((view) -> {
                        OnRoadStartHelper.routeToTopicDetail(context, bean.id, 2);
                    });
                }
            } else {
                holder.tvTitle.setText(bean.title);
                DrawableUtils.updateLeftDrawable(this.context, holder.tvTitle, R.drawable.ic_topic_big);
                holder.itemView.setOnClickListener((view) -> {
                    OnRoadStartHelper.routeToTopicDetail(context, bean.id, 2);
                });
            }
            // Status compares server time with the activity window: before the start it shows a
            // countdown, from the start up to (not including) the end it shows in-progress, and at
            // or after the end it shows expired. Example: start 100, end 200; time 150 gives
            // in-progress and time 200 gives expired.
            long serverTime = AppLib.getInstance().userMgr.getServerTime();
            long startTime = bean.activityStartTime;
            long endTime = bean.activityEndTime;
            String status;
            if (serverTime < startTime) {
                status = context.getString(R.string.common_time_to_start_format, TimeUtils.getDeadlineStr(context, startTime));
            } else if (serverTime < endTime) {
                status = this.context.getString(R.string.common_in_progress);
            } else {
                status = this.context.getString(R.string.common_expired_end);
            }
            // tvStatus is hidden when the chosen text is empty.
            ViewUtils.fillVisibleOrGone(!TextUtils.isEmpty(status), holder.tvStatus);
            holder.tvStatus.setText(status);

            // Story count and view count are each formatted, then combined into one description
            // string.
            holder.tvDesc.setText(context.getString(R.string.content_and_scan_num,
                    NumUtil.formatNum(context, bean.storyCount),
                    NumUtil.formatNum(this.context, bean.viewCount)));
        }
    }
}
