/*
 * Shows a paged story list in a pull-to-refresh RecyclerView, fetching pages from an endpoint
 * chosen by request type, topic and city, and auto-playing the most visible video when scrolling
 * stops. initView wires the widgets, reads the ad config and calls refreshData, which either
 * restarts the list (cache preload, optional recommend fetch, ad reset, refreshStory) or appends a
 * page (loadMoreStory). Both fetches end in handleData, which filters unplayable stories, advances
 * the paging cursor, inserts ad placeholders and posts the result to the shared StoryViewModel.
 * Observers of that view model drive the adapter and the empty view. The view model is keyed by
 * request type, so views of one type in the same activity share one list.
 */
package com.bririrex.app.ui.handlerview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.advertising.model.ThirdAdvertising;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.ad.VYNativeAd;
import com.bririrex.app.ui.networkvideo.OnVideoOperateListener;
import com.bririrex.app.ui.networkvideo.VideoOperateBean;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.onroad.StoryReplaceEvent;
import com.bririrex.app.ui.onroad.adapter.StoryFragAdapter;
import com.bririrex.app.ui.onroad.bean.TopicBean;
import com.bririrex.app.ui.onroad.constants.OnRoadRequest;
import com.bririrex.app.ui.onroad.fragment.StoryFragment;
import com.bririrex.app.ui.onroad.holder.StoryFragHolder;
import com.bririrex.app.ui.onroad.model.StoryViewModel;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.LiveDataUtils;
import com.bririrex.app.ui.util.PermissionUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.CommonEmptyView;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.SmartRefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.api.RefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.footer.DDPFooter;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.header.DDPHeader;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnRoadCategoryView extends AbsHandlerView {
    private static final String TAG = "OnRoadCategoryViewNew";
    /**
     * Cap on the accumulated list size, ad placeholders included; reaching it switches the footer
     * to "no more data".
     */
    private static final int MAX_NUM = 200;

    /**
     * Sent as pageSize; a returned page shorter than this is treated as the last page.
     */
    private static final int REFRESH_NUM = 10;
    /**
     * Sent as commentCount with every list request.
     */
    private static final int DEFAULT_COMMENT_NUM = 2;
    private final Context context;
    private final FragmentActivity activity;
    private final Fragment fragment;
    private @OnRoadRequest.Type
    final int requestType;
    private @StoryFragment.Mode
    final int mode;
    private final Long topicId;

    private RecyclerView rvStoryList;
    private CommonEmptyView emptyView;
    private SmartRefreshLayout srlCategoryView;
    private StoryFragAdapter adapter;

    /**
     * Id of the last story of the previous page, sent as startId by non-attention types; 0 means
     * the first page, and then the parameter is omitted.
     */
    private long startId = 0L;
    /**
     * Page number used only by type 10000; reset to 1 on refresh and incremented once per
     * non-empty page.
     */
    private int pageNum = 1;

    private final HttpHelper httpHelper = HttpHelper.getInstance();
    private final ObjectMapper mapper = JsonUtils.getObjectMapper();
    /**
     * Set by a user pull so handleData can tell them when the refreshed list starts with the same
     * story as before.
     */
    private boolean refreshByUser = false;

    /**
     * Gap between ad placeholders; replaced by the configured frequency in initAdHandle.
     */
    private int AD_FREQUENCY = 10;
    private boolean isSupportNativeAd = false;
    /**
     * Keyed by adUseCounts, the same number stored in each placeholder's storyAdIndex; passed to
     * the adapter so it can find the ad for a placeholder.
     */
    private final SparseArray<VYNativeAd> nativeAds = new SparseArray<>();
    private int adUseCounts;
    /**
     * List index of the last inserted placeholder; 0 means none has been inserted since the last
     * reset.
     */
    private int lastAddAdIndex;
    /**
     * City given by the caller; when non-empty it selects the location endpoint and is sent as the
     * city parameter.
     */
    private final String cityName;
    /**
     * City from the cached location, filled only when no city was given; used as a fallback city
     * parameter.
     */
    private String cityNameParam;
    /**
     * Key under which the first page is cached; only types 1, 2, 3 and 10000 assign one.
     */
    private String cacheName;

    private final StoryViewModel viewModel;

    public OnRoadCategoryView(FragmentActivity activity, Fragment fragment, @OnRoadRequest.Type int type, @StoryFragment.Mode int mode, Long topicId, String cityName) {
        super(activity);
        // The context is taken from the fragment, not from the activity argument.
        this.context = fragment.getContext();
        this.activity = activity;
        this.fragment = fragment;
        this.requestType = type;
        this.mode = mode;
        this.topicId = topicId;
        this.cityName = cityName;

        // Without a caller city, fall back to the city of the last cached location, if any.
        if (TextUtils.isEmpty(cityName)) {
            VLocationInfo locationInfo = VCacheUtil.getLocationCache();
            if (locationInfo != null) {
                this.cityNameParam = locationInfo.city;
            }
        }

        inflate(context, R.layout.on_road_category_details_view, this);

        switch (type) {
            case 1:
                cacheName = "cache_obj_newest_fragment";
                break;
            case 2:
                cacheName = "cache_obj_hottest_fragment";
                break;
            case 3:
                cacheName = "cache_obj_recommend_fragment";
                break;
            case 10000:
                cacheName = "cache_obj_attentions_fragment";
                break;
            default:
                break;
        }

        // A topic id adds a suffix, so each topic keeps its own cached first page.
        if (topicId != null && topicId != 0) {
            cacheName = cacheName + "_topic_" + topicId;
        }
        // Keyed by type, so every view with the same type in this activity reads and writes the
        // same list.
        viewModel = ViewModelUtils.getViewModel(activity, "story_type_" + type, StoryViewModel.class);
    }

    /**
     * 视频自动播放逻辑
     * 1. 获取每个view在屏幕的可视百分比，取值score
     * 2. 判断score大于20%的播放视频
     */
    private void autoPlayVideo(RecyclerView recyclerView) {
        // Autoplay is skipped entirely unless both storage permissions are granted.
        if (!PermissionUtils.isAllGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        // The cast relies on initView installing a LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager == null) {
            return;
        }
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int lastPosition = linearLayoutManager.findLastVisibleItemPosition();

        //记录item的可视百分比
        Map<Float, StoryFragHolder> scoreMap = new ArrayMap<>();
        //获取每个view的score，并保存
        for (int i = firstPosition; i <= lastPosition; i++) {
            View view = null;
            //只处理StoryFragHolder
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof StoryFragHolder) {
                StoryFragHolder storyFragHolder = (StoryFragHolder) holder;
                view = holder.itemView;
                int[] location = new int[2];
                int[] recyclerLocation = new int[2];
                view.getLocationOnScreen(location);
                recyclerView.getLocationOnScreen(recyclerLocation);
                // Top of the item relative to the top of the list; negative when the item is cut
                // off at the top.
                int diff = location[1] - recyclerLocation[1];
                float score = 100;
                // Cut off at the top: height 400 and diff -100 give a score of 75.
                if (diff < 0) {
                    score = 100f * (view.getHeight() + diff) / view.getHeight();

                } else if ((view.getHeight() + diff) >= recyclerView.getHeight()) {
                    score = 100f * (recyclerView.getHeight() - diff) / view.getHeight();
                }
                // Scores are map keys, so holders with equal scores overwrite each other; of
                // several fully visible items only the last one put stays.
                scoreMap.put(score, storyFragHolder);
            }
        }

        float maxScore = 0;
        StoryFragHolder fragHolder = null;
        boolean hasVideo = false;
        Set<Float> scores = scoreMap.keySet();
        if (!scores.isEmpty()) {
            // Picks the holder with the highest score; a map that only holds a score of 0 leaves
            // fragHolder null and nothing plays.
            for (float f : scores) {
                if (f > maxScore) {
                    maxScore = f;
                    fragHolder = scoreMap.get(f);
                }
            }
            //如果最大可视占比的view超过20%就自动播放
            if (fragHolder != null && maxScore > 20) {
                ViewGroup itemImageContainer = fragHolder.imgsArea;
                //检查是否含有视频
                for (int j = 0; j < itemImageContainer.getChildCount(); j++) {
                    View childView = itemImageContainer.getChildAt(j);
                    if (childView instanceof VVideoView) {
                        hasVideo = true;
                        break;
                    }
                }
                if (hasVideo) {
                    fragHolder.videoView.clickPlayBtn();
                }
            }
            VLog.d(TAG, Arrays.toString(scores.toArray()));
        }
    }

    /**
     * Reports one browse event per story in the page; it is called after filtering and before ad
     * placeholders are added.
     */
    private void collectionStoryBrowse(final List<Resfrag> frags) {
        for (Resfrag story : frags) {
            AppLib.getInstance().reportService.addEvent(CollectionFactory.createStoryActiveEvent(story, 0, 0, 0, 1));
        }
    }

    /**
     * Removes stories whose first resource has type 2 and nothing playable: no remotePath and
     * either no H.265 path or a device whose supportHardDecode is not HD_DECODE. It also restores
     * the local vote choice, but not for stories without resources, which are skipped first.
     * Removals are collected and done after the loop so the list is not changed while it is being
     * iterated.
     */
    private void deleteUnValueList(List<Resfrag> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<Resfrag> unValueList = new ArrayList<>();
        for (Resfrag resfrag : list) {
            if (resfrag == null) {
                continue;
            }
            List<ResObj> resObjs = resfrag.resobjs;
            if (resObjs == null || resObjs.isEmpty()) {
                continue;
            }
            ResObj resObj = resfrag.resobjs.get(0);
            if (resObj.type == 2) {
                if (StringUtils.isEmpty(resObj.remotePath)) {
                    if (StringUtils.isEmpty(resObj.remotePathH265)) {
                        unValueList.add(resfrag);
                    } else {
                        //remotePathH265不为空，但手机不支持硬解码 移除list
                        if (PhoneMgr.supportHardDecode != PhoneMgr.HD_DECODE) {
                            unValueList.add(resfrag);
                        }
                    }
                }
            }
            setStoryVoteRecordId(resfrag);
        }
        if (!unValueList.isEmpty()) {
            VLog.v(TAG, "deleteUnValueList size:" + unValueList.toString());
            list.removeAll(unValueList);
        }
    }

    /**
     * Stops both the refresh and the load-more indicators; the null check covers calls made before
     * initView has found the layout.
     */
    private void finishRefreshAndLoadMore() {
        if (srlCategoryView != null) {
            srlCategoryView.finishRefresh();
            srlCategoryView.finishLoadMore();
        }
    }

    /**
     * Builds the request body: the models of all devices from devMgr plus page size and comment
     * count, then type-specific fields. Type 10000 pages by pageNum and sends only the
     * cached-location city; 10001 adds nothing; every other type sends its type, the startId
     * cursor, the topic id and a city, preferring the caller's city. refreshStory passes false for
     * needUserId and loadMoreStory passes true.
     */
    private PostRequestParams getRequestParams(@OnRoadRequest.Type int type, boolean needUserId) {
        List<Device> devices = AppLib.getInstance().devMgr.getUnmodifiableDevs();
        List devList = CollectionUtils.map(devices, device -> device.model);
        JSONArray models = new JSONArray(devList);
        PostRequestParams requestParams = NetRequestUtils.getPostParams(needUserId)
                .setParams("pageSize", REFRESH_NUM)
                .setParams("commentCount", DEFAULT_COMMENT_NUM)
                .setParams("models", models);
        switch (type) {
            case 10000:
                requestParams.setParams("pageNum", pageNum);
                if (!TextUtils.isEmpty(cityNameParam)) {
                    requestParams.setParams("city", cityNameParam);
                }
                break;
            case 10001:
                break;
            default:
                requestParams.setParams("type", type);
                if (startId != 0) {
                    requestParams.setParams("startId", startId);
                }
                if (topicId != null && topicId != 0) {
                    requestParams.setParams("id", topicId);
                }
                if (!TextUtils.isEmpty(cityName)) {
                    requestParams.setParams("city", cityName);
                } else {
                    if (!TextUtils.isEmpty(cityNameParam)) {
                        requestParams.setParams("city", cityNameParam);
                    }
                }
                break;
        }
        return requestParams;
    }

    /**
     * Types 1 to 3 share the list endpoint; the location check comes last, so a caller city wins
     * over a topic id. Every type other than 1, 2, 3 and 10000 gets an empty URL.
     */
    private String getRequestUrl(@OnRoadRequest.Type int type) {
        String url = "";
        switch (type) {
            case 1:
            case 2:
            case 3:
                url = ServerApiV1.ON_ROAD_STORY_LIST;
                if (topicId != null && topicId != 0) {
                    url = ServerApiV1.ON_ROAD_STORY_LIST_BY_TOPIC;
                }
                if (cityName != null && !cityName.isEmpty()) {
                    url = ServerApiV1.ON_ROAD_STORY_LIST_BY_LOCATION;
                }
                break;
            case 10000:
                url = ServerApiV1.ON_ROAD_STORY_ATTENTION_SHARE;
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Feeds a fetched page into the list. An empty page ends the indicators, with a toast only for
     * load-more, since a refresh keeps the list it already has.
     */
    private void handleData(List<Resfrag> list, boolean isRefresh) {
        if (list == null || list.isEmpty()) {
            if (!isRefresh) {
                VToast.makeShort(R.string.title_ips_no_data);
            }
            finishRefreshAndLoadMore();
            return;
        }

        // pageNum advances before filtering, so a page whose stories are all filtered out still
        // moves to the next page.
        pageNum++;
        deleteUnValueList(list);
        //最后一个frag的ID为分页加载的时候使用
        Resfrag lastFrag = CollectionUtils.last(list);
        if (lastFrag != null) {
            this.startId = lastFrag.id;
        }
        // If the last story has no positive id, the second-to-last one is used: ids ending in 57,
        // 0 give a startId of 57.
        if (this.startId <= 0 && list.size() > 1) {
            this.startId = list.get(list.size() - 2).id;
        }

        //上报浏览事件
        collectionStoryBrowse(list);

        if (isRefresh) {
            if (refreshByUser) {
                refreshByUser = false;
                List<Resfrag> fragList = viewModel.fragsLiveData.getValue();
                // After a user pull, an unchanged first story id means nothing new arrived.
                if (!CollectionUtils.isNullOrEmpty(fragList) && fragList.get(0).id == list.get(0).id) {
                    VToast.makeShort(R.string.onroad_category_already_newest);
                }
            }
            //插入广告
            addADViewToPosition(list, list);

            viewModel.fragsLiveData.postValue(list);
            if (srlCategoryView != null){
                srlCategoryView.resetNoMoreData();
                // A full page below the cap keeps load-more enabled; a short page or one at the
                // cap marks the list as complete.
                if (list.size() >= REFRESH_NUM && list.size() < MAX_NUM) {
                    srlCategoryView.finishRefresh();
                } else {
                    srlCategoryView.finishRefresh();
                    srlCategoryView.finishLoadMoreWithNoMoreData();
                }
            }
        } else {
            //添加到数据的最尾部
            List<Resfrag> preFrags = viewModel.fragsLiveData.getValue();
            if (preFrags == null) {
                preFrags = new ArrayList<>();
            }
            preFrags.addAll(list);
            addADViewToPosition(list, preFrags);

            viewModel.fragsLiveData.postValue(preFrags);
            if (srlCategoryView != null) {
                // The cap is checked against the combined list, which now includes its
                // placeholders.
                if (list.size() >= REFRESH_NUM && preFrags.size() < MAX_NUM) {
                    srlCategoryView.finishLoadMore();
                } else {
                    srlCategoryView.finishLoadMoreWithNoMoreData();
                }
            }
        }

        //缓存第一页数据
        if (isRefresh && !cacheName.isEmpty()) {
            VCacheUtil.putList(cacheName, list, 20);
        }
    }

    /**
     * Native ads are enabled only when the ad for position 3 has third type 1 and a positive
     * frequency; otherwise addADViewToPosition does nothing.
     */
    private void initAdHandle() {
        ThirdAdvertising ad = AppLib.getInstance().adService.getShowThirdAdByPosition(3);
        int type = AppLib.getInstance().adService.getThirdType(ad);
        isSupportNativeAd = false;
        if (type == 1) {
            if (ad.frequency > 0) {
                isSupportNativeAd = true;
                AD_FREQUENCY = ad.frequency;
            }
        }
    }

    /**
     * Destroys every created native ad and resets the counters, so the next insertion starts again
     * at index AD_FREQUENCY.
     */
    private void onAdDestroy() {
        if (nativeAds.size() > 0) {
            for (int i = 0; i < nativeAds.size(); i++) {
                VYNativeAd vyNativeAd = nativeAds.valueAt(i);
                if (vyNativeAd != null) {
                    vyNativeAd.destroy();
                }
            }
        }
        nativeAds.clear();
        lastAddAdIndex = 0;
        adUseCounts = 0;
    }

    /**
     * true restarts the list from the first page, optionally showing the cached page first; false
     * fetches the next page.
     */
    private void refreshData(boolean first, boolean needAddCache) {
        networkConnectivity.startInternetConnectTask(null);
        if (first) {
            if (needAddCache) {
                loadCachStory();
            }
            if (requestType == 10000) {
                refreshRecommend();//刷新博主推荐
            }
            if (isSupportNativeAd) {
                onAdDestroy();
            }
            refreshStory(requestType);//刷新故事列表
        } else {
            loadMoreStory(requestType);
        }
    }

    private void refreshRecommend() {
        //博主推荐
        User user = AppLib.getInstance().userMgr.getUser();
        // With no logged-in user, the request sends userId -1.
        long uid = user == null ? -1 : user.id;
        PostRequestParams params = NetRequestUtils.getPostParams(true).setParams("userId", uid);
        // Only success is handled; on failure the recommend list keeps its last value.
        httpHelper.post(TAG, ServerApiV1.ATTENTION_QURRY_ATTENYION_RECOMMEND, params, new RawStringCallback() {
            @Override
            public void onSuccess(String rawString) {
                List<User> attentionRecommend = JsonUtils.toObjectList(mapper, rawString, ArrayList.class, User.class);
                viewModel.attentionRecommend.postValue(attentionRecommend);
            }
        });
    }

    private void refreshStory(@OnRoadRequest.Type int type) {
        new VTask<Void, ServerRst<JSONObject>>() {
            @Override
            protected ServerRst<JSONObject> doBackground(Void param) {

                // The paging cursor is reset before the parameters are built, so the first-page
                // request carries no startId and a pageNum of 1.
                startId = 0;
                pageNum = 1;

                //最新分享、最热分享、推荐分享 接口是POST
                String url = getRequestUrl(type);
                // PostRequestParams is used directly as the JSON body of this request.
                JSONObject object = getRequestParams(type, false);
                HttpRequest request = HttpRequest.post(url);
                request.contentType("application/json");
                // Sends the user session cookie with the request.
                request.header("Cookie", AppLib.getInstance().userMgr.cookie);
                request.send(object.toString());
                int code = request.code();
                String body = request.body();
                VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
                        url, object.toString(), code, body));
                return ServerRst.makeJson(code, body);
            }

            @Override
            protected void doPost(ServerRst<JSONObject> rst) {
                if (rst.isSuccess() && rst.result != null) {
                    List<Resfrag> list;
                    // The attention endpoint returns its story list in the "error_info" field; the
                    // other types return topic metadata plus the list in "data".
                    if (type == 10000) {
                        String dataJson = rst.result.optString("error_info");
                        list = JsonUtils.toObjectList(mapper, dataJson, ArrayList.class, Resfrag.class);
                    } else {
                        TopicBean topicBean = new TopicBean();
                        topicBean.title = rst.result.optString("title", "");
                        topicBean.coverPath = rst.result.optString("coverPath", "");
                        topicBean.des = rst.result.optString("des", "");
                        topicBean.viewCount = rst.result.optInt("viewCount", 0);
                        topicBean.storyCount = rst.result.optInt("storyCount", 0);
                        topicBean.activityStartTime = rst.result.optLong("activityStartTime");
                        topicBean.activityEndTime = rst.result.optLong("activityEndTime");
                        viewModel.topicBeanLiveData.postValue(topicBean);

                        String dataJson = rst.result.optString("data");
                        list = JsonUtils.toObjectList(mapper, dataJson, ArrayList.class, Resfrag.class);
                    }

                    handleData(list, true);
                } else {
                    finishRefreshAndLoadMore();
                    VToast.makeLong(R.string.svr_network_err);
                }
            }
        };
    }

    private void setStoryVoteRecordId(Resfrag resfrag) {
        //根据本地记录设置投票选择id
        if (resfrag.vote != null) {
            // Restores the vote option this device recorded locally for the story.
            resfrag.vote.selectVoteId = LocalStoryService.instance().getStoryVoteRecordId(resfrag.id);
        }
    }

    /**
     * The cached page is shown only while the view model list is still empty, so it never replaces
     * data that was already posted.
     */
    private void loadCachStory() {
        VCacheUtil.getList(cacheName, Resfrag.class, fragList -> {
            List<Resfrag> fragsCache = viewModel.fragsLiveData.getValue();
            if (fragsCache == null) {
                fragsCache = new ArrayList<>();
            }
            if (fragsCache.isEmpty()) {
                viewModel.fragsLiveData.postValue(fragList);
            }
        });
    }

    /**
     * Fetches the next page with the current startId or pageNum. A type without an endpoint only
     * stops the indicators, and every failure path also stops them.
     */
    private void loadMoreStory(@OnRoadRequest.Type int type) {
        PostRequestParams requestParams = getRequestParams(type, true);
        String url = getRequestUrl(type);
        if (url.isEmpty()) {
            finishRefreshAndLoadMore();
            return;
        }

        httpHelper.post(TAG, url, requestParams, new RawStringCallback() {
            @Override
            public void onNetworkError(String message) {
                super.onNetworkError(message);
                finishRefreshAndLoadMore();
            }

            @Override
            public void onFailure(int statusCode, String rawString) {
                super.onFailure(statusCode, rawString);
                finishRefreshAndLoadMore();
            }

            @Override
            public void onSuccess(String rawString) {
                // The callback gives only the raw body, so a 200 status is assumed when wrapping
                // it.
                ServerRst rst = ServerRst.makeJson(200, rawString);
                if (rst.isSuccess() && rst.result != null) {
                    JSONObject rspJson = (JSONObject) rst.result;
                    // Same field choice as in refreshStory: "error_info" for type 10000, "data"
                    // otherwise.
                    String dataJson = rspJson.optString(requestType == 10000 ? "error_info" : "data");
                    List<Resfrag> list = JsonUtils.toObjectList(mapper, dataJson, ArrayList.class, Resfrag.class);
                    handleData(list, false);
                } else {
                    finishRefreshAndLoadMore();
                }
            }
        });
    }

    /**
     * Inserts a placeholder after every AD_FREQUENCY stories; from the second placeholder on, the
     * +1 steps over the previous one. With a frequency of 10 and 20 items, placeholders go in at
     * 10 and then at 21, which equals the size and so appends; the next index, 32, exceeds the
     * size of 22 and stops the loop. Each placeholder has storyShowType 3, id -1000 and
     * storyAdIndex pointing to its entry in nativeAds.
     */
    public void addADViewToPosition(List<Resfrag> newList, List<Resfrag> originList) {
        if (!isSupportNativeAd || originList == null || originList.isEmpty()) {
            return;
        }

        while (true) {
            int index = lastAddAdIndex + AD_FREQUENCY + (lastAddAdIndex == 0 ? 0 : 1);
            if (index > originList.size()) {
                break;
            }
            nativeAds.put(adUseCounts, new VYNativeAd(activity));
            VLog.v(TAG, "addADViewToPosition add ad index:" + index + ", ad count:" + (adUseCounts + 1));
            Resfrag adFrag = new Resfrag();
            adFrag.storyShowType = 3;
            adFrag.storyAdIndex = adUseCounts;
            adFrag.id = -1000L;
            lastAddAdIndex = index;
            originList.add(index, adFrag);
            adUseCounts++;
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onSaveInstanceState(Bundle outInstance) {
    }

    /**
     * Must run once before the view shows anything, because it finds the widgets, installs the
     * adapter and starts the first load.
     */
    public void initView() {
        rvStoryList = findViewById(R.id.rv_on_road_category);
        emptyView = findViewById(R.id.cev_on_road_category);
        srlCategoryView = findViewById(R.id.srl_category_detail);
        emptyView.setAnchorView(srlCategoryView);

        //开启或关闭上拉下拉
        srlCategoryView.setEnableLoadMore(mode == 2 || mode == 0);
        srlCategoryView.setEnableRefresh(mode == 1 || mode == 0);

        srlCategoryView.setEnableOverScrollBounce(false);
        srlCategoryView.setRefreshHeader(new DDPHeader(getContext()));
        srlCategoryView.setRefreshFooter(new DDPFooter(getContext()));
        //加载完成时滚动内容
        srlCategoryView.setEnableScrollContentWhenLoaded(true);

        srlCategoryView.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshData(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshByUser = true;
                refreshData(true, false);
            }
        });

        adapter = new StoryFragAdapter(context, fragment, requestType);
        adapter.setAllAds(nativeAds);
        rvStoryList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvStoryList.setAdapter(adapter);

        rvStoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Autoplay runs when scrolling stops on Wi-Fi, and on mobile data only while
                // VideoOperateBean.isRmindFlow is set.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //停止滚动时自动播放
                    if (AppLib.getInstance().phoneMgr.netMgr.isInternetWifiConnected()) {
                        autoPlayVideo(recyclerView);
                    } else if (AppLib.getInstance().phoneMgr.netMgr.isMobileNetworkConnected()) {
                        if (VideoOperateBean.isRmindFlow) {
                            autoPlayVideo(recyclerView);
                        }
                    }
                }
            }
        });

        // The ad config is read before the first load, so the first page already gets
        // placeholders.
        initAdHandle();
        refreshData(true, true);

        VideoOperateMgr.getInstance().registerVideoOperateListener(fragment.getActivity(), new OnVideoOperateListener() {
            @Override
            public void onIntoFullPlay(Activity activity, VVideoView vVideoView, String videoUrl) {
                vVideoView.onIntoFullPlay();
            }

            @Override
            public void onPlay(Activity activity, VVideoView vVideoView, String videoUrl, boolean autoPlay) {
                // Play requests are applied only when they are automatic.
                if (autoPlay) {
                    vVideoView.onPlay();
                }
            }

            @Override
            public void onStop(Activity activity, VVideoView vVideoView, String videoUrl) {
                vVideoView.onStop();
            }

            @Override
            public void onPause(Activity activity, VVideoView vVideoView, String videoUrl) {
                vVideoView.onPause();
            }
        });

        // A tab refresh event always scrolls to the top but reloads only when it names this view's
        // type.
        LiveEventBusUtils.observeInt(fragment.getViewLifecycleOwner(), "refresh_square_tab", type -> {
            rvStoryList.scrollToPosition(0);
            if (type != null && type == requestType) {
                refreshData(true, false);
            }
        });

        // Replaces or removes a story in place, finding it through the view model by id, and then
        // signals refreshFrags so the change reaches the observer.
        LiveEventBusUtils.observeEvent(fragment.getViewLifecycleOwner(), "replace_story", StoryReplaceEvent.class, event -> {
            if (event == null || event.getRequestType() != requestType) {
                return;
            }

            Resfrag newResfrag = event.getResfrag();
            List<Resfrag> fragList = viewModel.fragsLiveData.getValue();
            if (fragList == null || fragList.isEmpty()) {
                return;
            }
            int indexOf = fragList.indexOf(viewModel.getFragById(newResfrag.id));
            if (indexOf < 0) {
                return;
            }
            if (newResfrag.isDeleted) {
                fragList.remove(indexOf);
            } else {
                fragList.set(indexOf, newResfrag);
            }
            viewModel.refreshFrags.postValue(true);
        });

        StoryViewModel storyViewModel = viewModel;
        // Removing the source first keeps a repeated initView from adding refreshFrags twice,
        // which MediatorLiveData rejects when another observer is given.
        storyViewModel.fragsLiveData.removeSource(storyViewModel.refreshFrags);
        storyViewModel.fragsLiveData.addSource(storyViewModel.refreshFrags, refresh ->
                LiveDataUtils.refreshSelf(storyViewModel.fragsLiveData));
        LifecycleOwner owner = fragment.getViewLifecycleOwner();
        this.viewModel.fragsLiveData.observe(owner, newList -> {
            // The empty view shows both for an empty list and whenever the device is offline, even
            // if stories are loaded.
            boolean isEmpty = CollectionUtils.isNullOrEmpty(newList) || !networkConnectivity.isInternetConnected();
            if (isEmpty) {
                if (networkConnectivity.isInternetConnected()) {
                    // For the attention type, an empty list moves the empty view 180dp down; the
                    // recommend observer sets the margin back to 0 when no recommendations arrive.
                    if (requestType == 10000 && CollectionUtils.isNullOrEmpty(newList)) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
                        layoutParams.topMargin = DisplayUtils.dip2px(context, 180);
                        emptyView.setLayoutParams(layoutParams);
                    }
                }

                emptyView.showNoNetWork(true);

                viewModel.ldNetAvailable.postValue(networkConnectivity.isInternetConnected());
                if (!networkConnectivity.isInternetConnected()) {
                    emptyView.setContent(R.string.common_empty_network_error);
                } else {
                    emptyView.setContent(R.string.title_ips_no_data);
                }
            } else {
                emptyView.hideEmpty();
            }

            // The adapter update is queued on the RecyclerView's message queue.
            rvStoryList.post(() -> adapter.updateFrags(newList));

        });

        this.viewModel.attentionRecommend.observe(owner, list -> {
            if (CollectionUtils.isNullOrEmpty(list) && requestType == 10000) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
                layoutParams.topMargin = DisplayUtils.dip2px(context, 0);
                emptyView.setLayoutParams(layoutParams);
            }
            if (list != null) {
                adapter.updateAttentionRecommend(list);
            }
        });
        // Posting an empty list makes the list observer run once, so the empty view starts in a
        // defined state.
        viewModel.fragsLiveData.postValue(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        // Releases the native ads; the video listener and LiveData observers are left to their
        // lifecycle owners.
        onAdDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoOperateMgr.getInstance().onPause(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nativeAds.size() > 0) {
            for (int i = 0; i < nativeAds.size(); i++) {
                VYNativeAd vyNativeAd = nativeAds.valueAt(i);
                if (vyNativeAd != null) {
                    vyNativeAd.resume();
                }
            }
        }

        VideoOperateMgr.getInstance().onResume(activity);

        // Re-emits the current list on resume through the refreshFrags source, so the adapter is
        // refreshed with it.
        viewModel.refreshFrags.postValue(true);
    }

    @Override
    public void refreshUI() {
    }
}
