/*
 * Binds story fragments (Resfrag) into a RecyclerView. Each row is a full story card or a native
 * ad slot, and when requestType is 10000 a recommended-users header sits at position 0 and shifts
 * every story index by one. A full bind builds the card's user info, topics, description, vote,
 * traffic and comment sections, then fills one video or image, a grid of up to nine thumbnails, or
 * a track thumbnail. Like, collect, delete, share and download start from card listeners and
 * usually pass a logon check and a server existence check. They then call the server and update
 * the card, the local story service and in-memory caches, while view counts refresh through a
 * partial rebind with payload 10000. A nested adapter lists the recommended users and toggles
 * their follow state.
 */
package com.bririrex.app.ui.onroad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.ResEnshrine;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.common.bean.CustomChooseBean;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.JsonCallback;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.NumUtil;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VAccountChecker;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.callback.ResultCallback;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.app.ui.activity.OnroadImagesPagerActivity;
import com.bririrex.app.ui.activity.TraceDetailActivity;
import com.bririrex.app.ui.ad.VYNativeAd;
import com.bririrex.app.ui.handlerview.ShareThirdPlatformHandler;
import com.bririrex.app.ui.logonshare.Platform;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.onroad.holder.StoryAdHolder;
import com.bririrex.app.ui.onroad.holder.StoryFragHolder;
import com.bririrex.app.ui.onroad.holder.StoryNewsHolder;
import com.bririrex.app.ui.onroad.model.StoryViewModel;
import com.bririrex.app.ui.router.RouterHelper;
import com.bririrex.app.ui.router.account.AccountIntents;
import com.bririrex.app.ui.router.onroad.OnRoadIntents;
import com.bririrex.app.ui.util.DDPFileUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.LiveDataUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.util.transform.GlideRoundTransform;
import com.bririrex.app.ui.viewmodel.GlobalViewModel;
import com.bririrex.app.ui.widget.CustomChooseView;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.commentview.CommentView;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.story.traffic.StoryTrafficView;
import com.bririrex.app.ui.widget.story.vote.StoryVoteView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoryFragAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "StoryFragAdapter";
    /**
     * Keys of the options sheet built in handleMore; the same values come back as which in the
     * sheet callback, so they must stay distinct from each other.
     */
    public static final int DOWNLOAD = 8001;
    public static final int COLLECT_OR_CANCEL = 8002;
    public static final int REPORT = 8003;
    private final Context context;
    private final FragmentActivity activity;
    final HttpHelper httpHelper;
    /**
     * Backing list owned by the adapter: updateFrags replaces its contents, removeFrag deletes
     * from it, and getFrags hands out this same live list.
     */
    private final List<Resfrag> frags = new ArrayList<>();
    /**
     * Users shown by the header row; it is read only when the recommend holder binds, which
     * happens only for requestType 10000, and is replaced by updateAttentionRecommend.
     */
    private final List<User> attentionRecommend = new ArrayList<>();
    private final NetworkMgr netMgr;
    private final LocalStoryService storyMgr;
    private final LayoutInflater inflater;
    private final int imageBgColor;
    /**
     * Thumbnails per grid row and also the most grid rows filledImages builds, so a grid shows at
     * most 3 × 3 = 9 images.
     */
    private final int LINE_IMG_NUM = 3;
    /**
     * Single media sizes in pixels, computed once in the constructor from the portrait screen
     * width; see the worked numbers there.
     */
    private final int singleWidth;
    private final int singleHeight;
    private final int singleWidthScale;
    private final int singleHeightScale;
    /**
     * Rewritten on each filledImages call and read later by handleImgClick as the cache size
     * handed to the pager for multi-image stories.
     */
    private int multiImgDisplayWidth;
    private int multiImgDisplayHeight;
    private final LinearLayout.LayoutParams singleImgLp;
    private final LinearLayout.LayoutParams multiImgLp;
    private final LinearLayout.LayoutParams lineImgLayout;
    private final ShareThirdPlatformHandler sharePlatformHandler;
    /**
     * Feed kind from the caller; the value 10000 adds the header row and is also forwarded to the
     * story detail screen and comment views.
     */
    private final int requestType;
    /**
     * View types returned by getItemViewType; onCreateViewHolder gives a news holder to any value
     * other than the normal, ad and recommend types.
     */
    private final int ITEM_TYPE_NORMAL = 0;
    private final int ITEM_TYPE_AD = 1;
    private final int ITEM_TYPE_NEWS = 2;
    private final int ITEM_TYPE_RECOMMEND = 3;
    /**
     * Phone city, taken from the location cache in updateFrags or from the live location observer;
     * a story whose cityName equals it gets the city as its default topic tag.
     */
    private String localCityName;
    /**
     * Options for the more sheet, cleared and refilled on every handleMore call.
     */
    private SparseArray<CustomChooseBean> mSparseArray = new SparseArray<>();
    /**
     * Native ads keyed by each ad story's storyAdIndex; setAllAds replaces the whole array.
     */
    private SparseArray<VYNativeAd> allAds = new SparseArray<>();
    /**
     * Creation time of this adapter, passed to every StoryVoteView built during binding.
     */
    private long startViewingTime = 0;

    /**
     * The fragment must already be attached for activity to be set; if getActivity returns null
     * the location observer is skipped and activity stays null for the later logon checks.
     */
    public StoryFragAdapter(Context context, Fragment fragment, int requestType) {
        this.context = context;
        this.activity = fragment.getActivity();
        this.requestType = requestType;
        this.inflater = LayoutInflater.from(context);
        this.httpHelper = HttpHelper.getInstance();
        this.netMgr = AppLib.getInstance().phoneMgr.netMgr;
        this.storyMgr = AppLib.getInstance().storyMgr;

        final GlobalViewModel globalViewModel = ViewModelUtils.getGlobalViewModel();
        if (activity != null && globalViewModel != null) {
            // The observer follows the activity's lifecycle; each non-null location updates the
            // city and rebinds every row so topic tags follow the new city.
            globalViewModel.phoneLocation.observe(activity, (vLocationInfo) -> {
                if (vLocationInfo != null) {
                    this.localCityName = vLocationInfo.city;
                    notifyDataSetChanged();
                }
            });
        }

        // The shorter screen edge is used as the width so card sizes match portrait even when the
        // adapter is built in landscape, e.g. 2340 × 1080 becomes width 1080 and height 2340.
        DisplayMetrics dm = DisplayUtils.getDisplaySize(context);
        int temp = Math.min(dm.widthPixels, dm.heightPixels);
        dm.heightPixels = Math.max(dm.widthPixels, dm.heightPixels);
        dm.widthPixels = temp;

        // Worked example with width 1080 and spacing 24: singleWidth = 1080 − 48 = 1032,
        // singleHeight = 1032 × 9 / 16 = 580 after integer division, and the half-size download
        // request is 516 × 290.
        int spacingWidth = context.getResources().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing);
        this.singleWidth = (dm.widthPixels - spacingWidth * 2);
        this.singleHeight = (singleWidth * 9 / 16);
        this.singleImgLp = new LinearLayout.LayoutParams(singleWidth, singleHeight);
        this.singleWidthScale = (int) (singleWidth * 0.5f);
        this.singleHeightScale = (singleWidthScale * 9 / 16);

        // Grid cell side; with the same numbers (1080 − 48) / 3 − 8 = 336, and the 8 taken off
        // matches the right and bottom margins set below so three cells and their margins fit one
        // row.
        int imgWidth = (dm.widthPixels - spacingWidth * 2) / LINE_IMG_NUM - 8;
        this.multiImgLp = new LinearLayout.LayoutParams(imgWidth, imgWidth);
        this.multiImgLp.bottomMargin = 8;
        multiImgLp.rightMargin = 8;

        // One params object shared by every grid row created in filledImages.
        lineImgLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineImgLayout.bottomMargin = 0;
        lineImgLayout.topMargin = 0;

        // A single share handler serves the share buttons of all cards.
        sharePlatformHandler = new ShareThirdPlatformHandler(context, null);

        // Background painted behind images until they load.
        imageBgColor = context.getResources().getColor(R.color.comm_image_unload_bg_color);
        startViewingTime = System.currentTimeMillis();
    }

    /**
     * Toggles the story's saved state: if the local service marks it as collected, the saved
     * record is removed, otherwise a new ResEnshrine for this fragment id is stored. The collected
     * flag is read once before the task, so the message shown matches the action that was sent.
     * Callers reach this through prepareCollect after the logon and existence checks.
     */
    final void collect(final Resfrag resfrag) {
        if (resfrag == null) {
            return;
        }
        final long fragId = resfrag.id;
        final boolean isCollected = storyMgr.isCollectByMe(resfrag);
        // doBackground runs the storage change and returns its result code; doPost reacts to that
        // code.
        new VTask<Void, Integer>() {
            @Override
            protected Integer doBackground(Void aVoid) {
                if (isCollected) {
                    return AppLib.getInstance().userMgr.storageMgr.optResEnshrine(null, false, fragId);
                } else {
                    ResEnshrine enshrine = new ResEnshrine();
                    enshrine.fragId = fragId;
                    return AppLib.getInstance().userMgr.storageMgr.optResEnshrine(enshrine, true, fragId);
                }
            }

            @Override
            protected void doPost(Integer v) {
                // Only a result of 0 tells the local service through handleCollect; an un-collect
                // also drops the story from the cached saved list. Any other code shows a network
                // error and leaves local state unchanged.
                if (v == 0) {
                    if (isCollected) {
                        deleteCacheCollectionObj(resfrag);
                        VToast.makeShort(R.string.onroad_msg_un_enshrine_success);
                    } else {
                        VToast.makeShort(R.string.onroad_msg_enshrine_success);
                    }
                    storyMgr.handleCollect(fragId);
                } else {
                    VToast.makeLong(R.string.svr_network_err);
                }
            }
        };
    }

    /**
     * Asks for confirmation, then sends the delete request for this fragment id; the dialog can be
     * closed with back, in which case nothing is sent.
     */
    private void confirmDelete(final Resfrag resfrag) {
        SimpleDialog dialog = new SimpleDialog(context);
        dialog.isBackCancel = true;
        dialog.setSimpleDes(R.string.album_con_confirm_delete_file);
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog simpleDialog) {
                super.onConfirm(simpleDialog);
                httpHelper.delete(TAG, String.format(ServerApiV1.STO_FRAGMENT_SINGLE_OPT, resfrag.id), true, new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // A reply without error_code counts as -1, i.e. failure. On 0 the story
                        // leaves this list and both cached personal lists, saved and shared, so
                        // those screens do not keep showing it from memory.
                        if (json.optInt("error_code", -1) == 0) {
                            removeFrag(resfrag);
                            deleteCacheCollectionObj(resfrag);
                            deleteCacheShareObj(resfrag);
                            VToast.makeShort(R.string.comm_file_del_done);
                        } else {
                            VToast.makeShort(R.string.comm_file_del_failed);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Removes the story from the in-memory list cached under cache_obj_mine_enshrine, matching by
     * Resfrag.equals, and stores the list's new size under the same key; nothing happens if no
     * list is cached there.
     */
    final void deleteCacheCollectionObj(Resfrag resfrag) {
        Object o = VCacheUtil.getMemoryObj("cache_obj_mine_enshrine");
        if (o instanceof List) {
            List<Resfrag> rfs = (List<Resfrag>) o;
            for (Resfrag rf : rfs) {
                VLog.v(TAG, " equals=" + resfrag.equals(rf) + " resfrag="+resfrag+" rf"+ rf);
                if (resfrag.equals(rf)) {
                    // Breaking right after the removal keeps the for-each loop from touching the
                    // changed list, which for standard java.util lists throws
                    // ConcurrentModificationException; only the first equal entry is removed.
                    rfs.remove(rf);
                    int oldSize = (int) VCacheUtil.getMemoryNum("cache_obj_mine_enshrine");
                    int newSize = rfs.size();
                    VCacheUtil.putMemoryNum("cache_obj_mine_enshrine", newSize != oldSize ? newSize : oldSize);
                    break;
                }
            }
        }
    }

    /**
     * Same removal as deleteCacheCollectionObj, applied to the list and size cached under
     * cache_obj_mine_share_activity.
     */
    final void deleteCacheShareObj(Resfrag resfrag) {
        Object o = VCacheUtil.getMemoryObj("cache_obj_mine_share_activity");
        if (o instanceof List) {
            List<Resfrag> rfs = (List<Resfrag>) o;
            for (Resfrag rf : rfs) {
                VLog.v(TAG, " equals=" + resfrag.equals(rf) + " resfrag="+resfrag+" rf"+ rf);
                if (resfrag.equals(rf)) {
                    rfs.remove(rf);
                    int oldSize = (int) VCacheUtil.getMemoryNum("cache_obj_mine_share_activity");
                    int newSize = rfs.size();
                    VCacheUtil.putMemoryNum("cache_obj_mine_share_activity", newSize != oldSize ? newSize : oldSize);
                    break;
                }
            }
        }
    }

    /**
     * Reports one view of the story and shows the count the server returns; skipped entirely
     * without an internet connection. When fr is null the story is looked up by the holder's
     * stored position.
     */
    private void doMarkViewed(final StoryFragHolder holder, Resfrag fr) {
        if (!netMgr.isInternetConnected()) {
            return;
        }
        final Resfrag finalFr = fr == null ? frags.get(holder.position) : fr;
        // The position is captured now because a recycled holder may be bound to another row
        // before the reply arrives; the refresh targets the row that was acted on.
        final int position = holder.position;
        httpHelper.get(TAG, String.format(ServerApiV1.STO_FRAGMENT_ADD_VIEW_COUNT, finalFr.id), NetRequestUtils.getGetParams(true), new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jo) {
                // A missing count becomes 0 and is shown; only -1 leaves the stored count
                // unchanged.
                long vc = jo.optLong("count", 0);
                if (vc != -1) {
                    finalFr.showViewedCount = vc;
                    // payload 10000 only refreshes the view counters
                    notifyItemChanged(position, 10000);
                }
            }
        });
    }

    /**
     * Zero or negative counts show blank text instead of 0.
     */
    private void fillNumFormatted(TextView textView, long num) {
        String numFormatted = num > 0 ? NumUtil.formatNum(context, num) : "";
        textView.setText(numFormatted);
    }

    /**
     * Rebuilds the card's media area from scratch: a recycled holder may still hold the previous
     * story's video and thumbnails, so those are removed first. Then one layout is made visible: a
     * single video or image, a thumbnail grid, or, for a story with a track, the track view and
     * thumbnail, which hide the other two even after they were filled.
     */
    private void filledImages(StoryFragHolder holder, Resfrag resfrag) {
        LinearLayout pictureLayout = holder.imgsArea;
        // The holder's own video view is reused across bindings, so it is destroyed and detached
        // here before the area is cleared.
        if (pictureLayout.indexOfChild(holder.videoView) > -1) {
            holder.videoView.destroy();
            pictureLayout.removeView(holder.videoView);
        }
        SystemUtils.removeAllChilds(pictureLayout);
        SystemUtils.removeAllChilds(holder.multiImgArea);

        pictureLayout.setPadding(0, 0, 0, 0);
        pictureLayout.setOrientation(LinearLayout.VERTICAL);
        // Worked example with singleWidth 1032 and singleHeight 580: display size 344 × 193, and
        // download size 275 × 154, i.e. 80% of the width with height by 9/16.
        multiImgDisplayWidth = singleWidth / LINE_IMG_NUM;
        multiImgDisplayHeight = singleHeight / LINE_IMG_NUM;
        int cacheWidth = (int) (multiImgDisplayWidth * 0.8f);
        int cacheHeight = (cacheWidth * 9 / 16);
        List<ResObj> resobjs = resfrag.resobjs;
        int size = resobjs == null ? 0 : resobjs.size();
        // The single layout is used for exactly one object, or whenever the first object has type
        // 2, which this code plays as a video; with several objects and a video first, only that
        // first object is shown.
        if (size == 1 || (size > 0 && resobjs.get(0).type == 2)) {
            holder.imgAreaRoundLayout.setVisibility(View.VISIBLE);
            holder.multiImgContainer.setVisibility(View.GONE);
            ResObj resObj = resobjs.get(0);
            // When both remote paths are empty nothing is added to the area, though the sizing
            // below still runs.
            if (!StringUtils.isEmpty(resObj.remotePath) || !StringUtils.isEmpty(resObj.remotePathH265)) {
                if (resObj.type == 2) {
                    // singleImgLp is shared by every card, so its height is reset here before use.
                    singleImgLp.height = singleHeight;
                    holder.videoView.setTag(holder);
                    holder.videoView.setSportViewLayout(singleWidth, singleHeight);
                    holder.videoView.setLayoutParams(singleImgLp);
                    holder.videoView.setSRInfo(resObj.srType);

                    pictureLayout.addView(holder.videoView);
                    // Sport data is enabled only when a resource path exists, and it is turned off
                    // for any story carrying a traffic event.
                    holder.videoView.setSupportSport(resObj.resourcePath != null);
                    if (resfrag.trafficEvt != null) {
                        holder.videoView.setSupportSport(false);
                    }

                    String ts = AppLib.getInstance().cloudMgr.replaceDataCdnPath(resObj.resourcePath);
                    String video = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(resObj.remotePath);
                    String videoH265 = video;
                    // The H265 stream is used only when it exists and the phone reports hardware
                    // decoding; otherwise the normal video URL is passed in that slot.
                    if (!StringUtils.isEmpty(resObj.remotePathH265) && PhoneMgr.supportHardDecode == PhoneMgr.HD_DECODE) {
                        videoH265 = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(resObj.remotePathH265);
                    }
                    String cover = RemoteUtils.getImgDownUrls(resObj.thumbPath);
                    VideoOperateMgr.getInstance().reInitVideoView(holder.videoView, ts, videoH265, resfrag.getModel(), resObj, cover, singleWidth, singleHeight, false);

                    holder.videoExpandView.updateDuration(resObj.duration);
                    holder.videoExpandView.updateResolution(resObj.isCompressed, resObj.quality);
                    holder.videoExpandView.fillDurationVisible(true);
                    holder.videoExpandView.setSeekBarEnable(true);
                    // The listener swaps the overlay between duration, view count and seek bar as
                    // playback changes; starting playback also reports a view through
                    // doMarkViewed.
                    holder.videoView.addPlayStateListener(new VVideoView.PlayStateListener() {
                        @Override
                        public void onPlay() {
                            doMarkViewed(holder, resfrag);
                            holder.videoExpandView.showSeekBar();
                            holder.videoExpandView.fillDurationVisible(false);
                            holder.videoExpandView.hideViewCount();
                        }

                        @Override
                        public void onShowOsd() {
                            holder.videoExpandView.fillResolutionVisible(true);
                            holder.videoExpandView.showViewCount();
                            holder.videoExpandView.hideSeekBar();
                        }

                        @Override
                        public void onHideOsd() {
                            holder.videoExpandView.fillResolutionVisible(false);
                            holder.videoExpandView.hideViewCount();
                            holder.videoExpandView.showSeekBar();
                        }

                        @Override
                        public void onProgressChanged(long progress, long totalTime) {
                            holder.videoExpandView.updateProgress(progress, totalTime);
                        }

                        @Override
                        public void onStop() {
                            holder.videoExpandView.fillResolutionVisible(false);
                            holder.videoExpandView.fillDurationVisible(true);
                            holder.videoExpandView.showViewCount();
                            holder.videoExpandView.resetProgress();
                        }

                        @Override
                        public void onIntoFullPlay() {

                        }

                        @Override
                        public void onPause() {

                        }
                    });

                } else {
                    // Single image: a new ImageView fitted inside the 16:9 box, loaded at half
                    // size with the story's average colour as placeholder; the video-only overlay
                    // parts are switched off below.
                    ImageView iv = new ImageView(context);
                    iv.setOnClickListener(view ->
                            handleImgClick(resfrag, holder, 0)
                    );
                    iv.setBackgroundColor(imageBgColor);

                    Glide.with(context)
                            .load(RemoteUtils.getImgDownUrls(resObj.remotePath, singleWidthScale, singleHeightScale))
                            .placeholder(new ColorDrawable(Color.parseColor("#" + DrawableUtils.updateAvecolor(resObj.averageColor))))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(iv);
                    iv.setLayoutParams(singleImgLp);
                    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    pictureLayout.addView(iv);
                    holder.videoExpandView.setSeekBarEnable(false);
                    holder.videoExpandView.fillDurationVisible(false);
                    holder.videoExpandView.fillResolutionVisible(false);
                }
                // The view count shows for both the video and the image case.
                holder.videoExpandView.showViewCount();
                holder.videoExpandView.updateViewCount(resfrag.showViewedCount);
            }

            // Pins the area and its containers to the card width; the video container gets a fixed
            // 16:9 height while the others wrap their content.
            ViewGroup.LayoutParams lp = pictureLayout.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(singleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                lp.width = singleWidth;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            pictureLayout.setLayoutParams(lp);

            ViewGroup.LayoutParams videoLp = holder.videoExpandContainer.getLayoutParams();
            videoLp.width = singleWidth;
            videoLp.height = singleHeight;
            holder.videoExpandContainer.setLayoutParams(videoLp);

            // This local variable shadows the shared field of the same name; here it holds only
            // the round layout's own params.
            ViewGroup.LayoutParams singleImgLp = holder.imgAreaRoundLayout.getLayoutParams();
            singleImgLp.width = singleWidth;
            singleImgLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.imgAreaRoundLayout.setLayoutParams(singleImgLp);

        } else if (size > 0) {
            holder.imgAreaRoundLayout.setVisibility(View.GONE);
            holder.multiImgContainer.setVisibility(View.VISIBLE);
            holder.multiImgExpandView.setSeekBarEnable(false);
            holder.multiImgExpandView.updateViewCount(resfrag.showViewedCount);
            // Ceiling of size / 3: for 7 objects 7 % 3 = 1, so 7 / 3 + 1 = 3 rows; for 6 objects
            // exactly 2 rows.
            int lineCount = (size % LINE_IMG_NUM) > 0 ? (size / LINE_IMG_NUM) + 1 : (size / LINE_IMG_NUM);
            int index = 0;
            for (int i = 0; i < lineCount; i++) {
                // Stops after three rows; with 10 objects lineCount is 4 but the fourth row is
                // never built, so at most nine thumbnails appear.
                if (holder.multiImgArea.getChildCount() >= LINE_IMG_NUM) {
                    break;
                }

                LinearLayout line = new LinearLayout(context);
                line.setLayoutParams(lineImgLayout);

                for (int j = 0; j < LINE_IMG_NUM; j++) {
                    // position indexes resobjs and pos counts the thumbnails built; both rise
                    // together, and pos becomes the page the pager opens on.
                    int position = i * LINE_IMG_NUM + j;
                    if (position >= size) {
                        break;
                    }

                    View child = LayoutInflater.from(context).inflate(R.layout.onroad_activity_detail_imagewithlocation, null);
                    ImageView iv = child.findViewById(R.id.imgView);
                    final int pos = index++;
                    iv.setOnClickListener(view ->
                            handleImgClick(resfrag, holder, pos)
                    );

                    // Glide uses the view's plain tag for its own request, so the holder is stored
                    // under a separate tag id.
                    iv.setTag(R.id.glide_image_holder, holder);
                    child.findViewById(R.id.location_layout).setVisibility(View.GONE);

                    iv.setBackgroundColor(context.getResources().getColor(R.color.comm_image_unload_bg_color));

                    Glide.with(context)
                            .load(RemoteUtils.getImgDownUrls(resobjs.get(position).remotePath, cacheWidth, cacheHeight))
                            .placeholder(new ColorDrawable(Color.parseColor("#" + DrawableUtils.updateAvecolor(resobjs.get(position).averageColor))))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(iv);
                    child.setLayoutParams(multiImgLp);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    line.addView(child);

                }
                if (line.getChildCount() > 0) {
                    holder.multiImgArea.addView(line);
                }
            }
            ViewGroup.LayoutParams lp = holder.multiImgArea.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(singleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                lp.width = singleWidth;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            holder.multiImgArea.setLayoutParams(lp);
        }

        // A track takes over the media area: grid and single layouts are hidden and the track view
        // is shown; the thumbnail appears only when a thumbnail URL exists, at full width and 16:9
        // height.
        if (resfrag.track != null) {
            holder.imgAreaRoundLayout.setVisibility(View.GONE);
            holder.multiImgContainer.setVisibility(View.GONE);
            holder.trackExpandView.setSeekBarEnable(false);
            holder.trackExpandView.updateViewCount(resfrag.showViewedCount);
            holder.trackView.setVisibility(View.VISIBLE);
            holder.trackView.updateData(resfrag);

            if (!StringUtils.isEmpty(resfrag.track.thumbUrl)) {
                holder.trackThumbRoundLayout.setVisibility(View.VISIBLE);
                holder.trackThumb.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams singleImgLp = holder.trackThumbRoundLayout.getLayoutParams();
                singleImgLp.height = singleWidth * 9 / 16;
                singleImgLp.width = singleWidth;
                holder.trackThumbRoundLayout.setLayoutParams(singleImgLp);

                Glide.with(context)
                        .load(RemoteUtils.getImgDownUrls(resfrag.track.thumbUrl, singleWidthScale, singleHeightScale))
                        .placeholder(new ColorDrawable(Color.parseColor("#" + DrawableUtils.updateAvecolor(resfrag.track.averageColor))))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.trackThumb);
            }
        }
    }

    /**
     * Reports a view, then either opens the ad link in a web page for storyShowType 4, or opens
     * the full-screen image pager at the tapped index.
     */
    private void handleImgClick(Resfrag resfrag, StoryFragHolder holder, int index) {
        doMarkViewed(holder, resfrag);
        if (resfrag.storyShowType == 4) {
            AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
            RouterHelper.routeToWebActivity(context, resfrag.adLink, "");
            return;
        }

        List<ResObj> resobjs = resfrag.resobjs;
        // The pager opens only when objects exist, or when a track adds its thumbnail page to a
        // non-null list.
        if (resobjs != null && (resobjs.size() > 0 || resfrag.track != null)) {
            Intent picIntent = new Intent(context, OnroadImagesPagerActivity.class);
            picIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            picIntent.putExtra("img_pos", index);
            // Stories with more than one object pass the grid cell size last stored by
            // filledImages as the cache size; one-object stories pass the full single size.
            if (resfrag.resobjs.size() > 1) {
                picIntent.putExtra("extra_image_cache_width", multiImgDisplayWidth);
                picIntent.putExtra("extra_image_cache_height", multiImgDisplayHeight);
            } else {
                picIntent.putExtra("extra_image_cache_width", singleWidth);
                picIntent.putExtra("extra_image_cache_height", singleHeight);
            }
            ArrayList<ResObj> imgs = new ArrayList<>();
            if (resfrag.track != null) {
                // the track thumbnail is shown as the first page
                ResObj obj = new ResObj();
                // Network URLs go in remotePath; anything else is treated as a local file path.
                if (StringUtils.isNetworkUrl(resfrag.track.thumbUrl)) {
                    obj.remotePath = resfrag.track.thumbUrl;
                } else {
                    obj.localPath = resfrag.track.thumbUrl;
                }
                obj.name = FileUtils.getFileName(resfrag.track.thumbUrl);
                obj.type = 4;
                obj.location = resfrag.track.getLocationAll(false);
                obj.createTime = resfrag.track.createTime;
                obj.setModel(resfrag.getModel());
                imgs.add(obj);
                imgs.addAll(resfrag.resobjs);
                // Example: tapping the second grid image (index 1) of a track story opens page 2,
                // because the track thumbnail occupies page 0.
                picIntent.putExtra("img_pos", index + 1);
            } else {
                // Objects without a model inherit the story's model; this writes into the story's
                // own objects, which are then added to the list as they are.
                CollectionUtils.foreach(resfrag.resobjs, resObj -> {
                    if (TextUtils.isEmpty(resObj.getModel())) {
                        resObj.setModel(resfrag.getModel());
                    }
                    imgs.add(resObj);
                });
            }
            picIntent.putParcelableArrayListExtra("imgs_extr", imgs);
            context.startActivity(picIntent);
        }
    }

    /**
     * Builds and shows the more sheet for one story: Delete replaces Report when the logged-on
     * user wrote the story or is an admin, and Download is left out for track stories.
     */
    private void handleMore(final Resfrag resfrag, VoidAction downloadAction) {
        final User user = AppLib.getInstance().userMgr.getUser();
        final boolean isCollected = storyMgr.isCollectByMe(resfrag);
        // canDelete is fixed when the sheet opens, so a user who logs on only from the sheet is
        // still sent to the report page.
        final boolean canDelete = user != null && user.isLogon && (resfrag.user.id == user.id || AppLib.getInstance().userMgr.isAdmin(user));
        mSparseArray.clear();
        if (resfrag.track == null) {
            mSparseArray.put(DOWNLOAD, new CustomChooseBean(false, new CustomChooseBean.Content(context.getString(R.string.comm_btn_download))));
        }
        mSparseArray.put(COLLECT_OR_CANCEL, new CustomChooseBean(false, new CustomChooseBean.Content(context.getString(isCollected ? R.string.comm_btn_unfave : R.string.comm_btn_fave))));
        mSparseArray.put(REPORT, new CustomChooseBean(false, new CustomChooseBean.Content(context.getString(canDelete ? R.string.comm_btn_delete : R.string.comm_btn_report))));
        CustomChooseView.StringArrayDialogCallback cb = new CustomChooseView.StringArrayDialogCallback() {
            public void onConfirm(int which) {
                if (which == DOWNLOAD) {
                    downloadAction.invoke();
                } else if (which == COLLECT_OR_CANCEL) {
                    prepareCollect(resfrag);
                } else if (which == REPORT) {
                    if (canDelete) {
                        confirmDelete(resfrag);
                    } else {
                        RouterHelper.routeToReportActivity(context, resfrag.id);
                    }
                }
            }

            @Override
            public void onItemClick(String key, int which) {
                if (which == DOWNLOAD) {
                    onConfirm(which);
                    return;
                }
                // Download runs straight away; collect and report or delete first pass the logon
                // check.
                ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean hasLogon) {
                        onConfirm(which);
                    }
                });
            }
        };
        CustomChooseView.showStringArrayDialog(context, false, "", mSparseArray, cb);

    }

    /**
     * Asks the server whether the fragment still exists and answers through callback with null
     * arguments. A successful reply and every failure except FRAGMENT_ERR_NO_EXIST count as
     * existing, so a network error still lets the next action go ahead.
     */
    final void judgeFragExist(long fragId, ResultCallback<Object, Object> callback) {
        httpHelper.get(TAG, String.format(ServerApiV1.STO_FRAGMENT_SINGLE_EXIST_OPT, fragId), NetRequestUtils.getGetParams(), new JsonCallback() {
            @Override
            public void onFailure(int code, String msg) {
                // only this error code means the fragment no longer exists
                if (code == SErrCode.FRAGMENT_ERR_NO_EXIST) {
                    callback.onFailure(null);
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Sends a like or an unlike depending on local state, and on a non-empty reply updates the
     * counter, the button and the local service. favCount is treated as excluding the user's own
     * like: for favCount 5, a new like shows 6 and an unlike shows 5. A usage event is reported
     * only for new likes.
     */
    final void like(final Resfrag resfrag, final StoryFragHolder holder) {
        if (resfrag == null || holder == null) {
            return;
        }
        final long fragId = resfrag.id;
        final boolean isLiked = storyMgr.isLikeByMe(resfrag);
        RawStringCallback callback = new RawStringCallback() {
            @Override
            public void onFailure(int code, String msg) {
                VToast.makeLong(R.string.svr_network_err);
            }

            @Override
            public void onSuccess(String body) {
                if (!StringUtils.isEmpty(body)) {
                    fillNumFormatted(holder.tvLike, (resfrag.favCount + (isLiked ? 0 : 1)));
                    holder.ivLike.setSelected(!isLiked);
                    storyMgr.handleLike(fragId);
                    if (!isLiked) {
                        AppLib.getInstance().reportService.addEvent(CollectionFactory.createStoryActiveEvent(resfrag, 0, 0, 3, 1));
                    }
                } else {
                    VToast.makeLong(R.string.svr_network_err);
                }
            }
        };
        // Unlike is a delete on the fav endpoint; like is a post carrying fragId.
        if (isLiked) {
            httpHelper.delete(TAG, String.format(ServerApiV1.STO_FAV_OPT_DEL, fragId), true, callback);
        } else {
            httpHelper.post(TAG, String.format(ServerApiV1.STO_FAV_OPT_ADD, fragId), NetRequestUtils.getPostParams(true).setParams("fragId", fragId), callback);
        }
    }

    /**
     * Runs collect once the logon check calls back and the server confirms the story exists; a
     * story reported as gone is dropped from the list with a message instead.
     */
    private void prepareCollect(final Resfrag resfrag) {
        ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean hasLogon) {
                judgeFragExist(resfrag.id, new ResultCallback<Object, Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        collect(resfrag);
                    }

                    @Override
                    public void onFailure(Object errInfo) {
                        removeFrag(resfrag);
                        VToast.makeLong(R.string.svr_res_miss_err);
                    }
                });
            }
        });
    }

    /**
     * Same gate as prepareCollect, ending in like for this card's holder.
     */
    private void prepareLike(final Resfrag item, final StoryFragHolder holder) {
        ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean hasLogon) {
                judgeFragExist(item.id, new ResultCallback<Object, Object>() {
                    @Override
                    public void onFailure(Object errInfo) {
                        removeFrag(item);
                        VToast.makeLong(R.string.svr_res_miss_err);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        like(item, holder);
                    }
                });
            }
        });
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it show only after the
     * caller notifies the adapter.
     */
    public List<Resfrag> getFrags() {
        return frags;
    }

    @Override
    public int getItemCount() {
        // request type 10000 shows a recommendation header at position 0
        if (requestType == 10000) {
            return frags.size() + 1;
        } else {
            return frags.size();
        }
    }

    /**
     * Maps an adapter position to a row kind. With requestType 10000, position 0 is the header and
     * position 3 reads frags index 2. An index outside the list falls back to the normal type, and
     * stories with storyShowType 3 use the ad type.
     */
    @Override
    public int getItemViewType(int position) {
        if (requestType == 10000 && position == 0) {
            return ITEM_TYPE_RECOMMEND;
        }
        if (requestType == 10000) {
            position = position - 1;
        }
        if (position < 0 || frags.size() <= position) {
            return ITEM_TYPE_NORMAL;
        }
        if (frags.get(position).storyShowType == 3) {
            return ITEM_TYPE_AD;
        }

        return ITEM_TYPE_NORMAL;
    }

    /**
     * Counts only stories; the header row is not included.
     */
    public boolean isEmpty() {
        return frags.isEmpty();
    }

    /**
     * All row binding happens here. An empty payload list means a full bind; otherwise only
     * payload 10000 from doMarkViewed is handled, rewriting the three view counters and leaving
     * the rest of the card as it is.
     */
    @Override
    @SuppressLint("RecyclerView")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no users the header collapses to zero size rather than being removed, so story
        // positions stay shifted by one. Each header bind creates a new child adapter holding a
        // copy of the current users.
        if (position == 0 && holder instanceof StoryAttentionRecommendHolder) {
            StoryAttentionRecommendHolder attentionRecommendHolder = (StoryAttentionRecommendHolder) holder;
            View itemView = attentionRecommendHolder.itemView;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            boolean isEmpty = CollectionUtils.isNullOrEmpty(attentionRecommend);
            itemView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            lp.height = isEmpty ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = isEmpty ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(lp);
            attentionRecommendHolder.rvAttentionRecommend.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            attentionRecommendHolder.rvAttentionRecommend.setAdapter(new StoryAttentionRecommendAdapter(context, activity, attentionRecommend));
        } else {
            // Same offset as getItemViewType: with requestType 10000 the story for position p is
            // frags[p − 1].
            int index = requestType == 10000 ? position - 1 : position;
            final Context context = holder.itemView.getContext();
            final Resfrag resfrag = frags.get(index);
            VLog.v("StoryFragAdapter", "StoryAdHolder1 index:" + resfrag.storyAdIndex);
            if (context == null) {
                return;
            }
            if (holder instanceof StoryFragHolder) {
                StoryFragHolder fragHolder = (StoryFragHolder) holder;
                // The full adapter position is stored, header included.
                fragHolder.position = position;
                if (payloads.isEmpty()) {
                    fragHolder.updateUserInfo(resfrag);

                    // A story from the phone's current city gets that city as default topic;
                    // otherwise an empty default is passed.
                    boolean isDefaultTopic = resfrag.cityName != null && !resfrag.cityName.isEmpty()
                            && resfrag.cityName.equals(localCityName);
                    fragHolder.topicTagView.updateTopics(resfrag.topics, (isDefaultTopic ? localCityName : ""), 1);
                    if (!StringUtils.isEmpty(resfrag.des)) {
                        fragHolder.desContent.setVisibility(View.VISIBLE);
                        fragHolder.desContent.setString(resfrag.getShowDes());
                    } else {
                        fragHolder.desContent.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(resfrag.getModel())) {
                        fragHolder.sameModelView.setVisibility(View.VISIBLE);
                        fragHolder.sameModelView.updateView(resfrag);
                    } else {
                        fragHolder.sameModelView.setVisibility(View.GONE);
                    }

                    // Extra sections are rebuilt on every full bind; the container stays hidden
                    // unless a vote, traffic event or comment view is added.
                    fragHolder.llContainer.removeAllViews();
                    fragHolder.llContainer.setVisibility(View.GONE);
                    if (resfrag.vote != null && !resfrag.vote.items.isEmpty()) {
                        StoryVoteView storyVoteView = new StoryVoteView(context, startViewingTime, 1);
                        storyVoteView.updateVoteView(resfrag);
                        fragHolder.llContainer.addView(storyVoteView);
                        fragHolder.llContainer.setVisibility(View.VISIBLE);
                    }

                    if (resfrag.trafficEvt != null) {
                        StoryTrafficView storyTrafficView = new StoryTrafficView(context);
                        long timestamp = 0;
                        if (resfrag.resobjs != null && !resfrag.resobjs.isEmpty()) {
                            timestamp = resfrag.resobjs.get(0).createTime;
                        }
                        storyTrafficView.updateTrafficView(resfrag.trafficEvt, timestamp);
                        fragHolder.llContainer.addView(storyTrafficView);
                        fragHolder.llContainer.setVisibility(View.VISIBLE);
                    }
                    if (resfrag.comments != null && !resfrag.comments.isEmpty()) {
                        CommentView commentView = new CommentView(context);
                        commentView.updateCommentView(resfrag, requestType);
                        fragHolder.llContainer.addView(commentView);
                        fragHolder.llContainer.setVisibility(View.VISIBLE);
                    }

                    // Tapping a count text forwards to its icon, so each action keeps a single
                    // handler.
                    fragHolder.tvLike.setOnClickListener(v -> fragHolder.ivLike.performClick());
                    fragHolder.ivLike.setOnClickListener(v -> prepareLike(resfrag, fragHolder));
                    fragHolder.tvComment.setOnClickListener(v -> fragHolder.ivComment.performClick());
                    fragHolder.ivComment.setOnClickListener(v -> {
                        OnRoadIntents.toStoryDetail(context, resfrag, requestType, true);
                    });
                    fragHolder.tvShare.setOnClickListener(v -> fragHolder.ivShare.performClick());
                    // A shareError result means the story is gone, so it is removed locally; any
                    // other platform logs a usage event using the code mapping below, with 11 for
                    // platforms not listed.
                    fragHolder.ivShare.setOnClickListener(v -> sharePlatformHandler.doShareFrag(resfrag, fragHolder.shareArea, o -> {
                        Platform platform = (Platform) o;
                        int eventType;
                        if (platform == Platform.shareError) {
                            removeFrag(resfrag);
                            VToast.makeLong(R.string.svr_res_miss_err);
                            return null;
                        }
                        switch (platform) {
                            case WeChat_Friend:
                                eventType = 12;
                                break;
                            case QQ:
                                eventType = 13;
                                break;
                            case QQZone:
                                eventType = 14;
                                break;
                            case WeiBo:
                                eventType = 15;
                                break;
                            case OsCopy:
                                eventType = 16;
                                break;
                            default:
                                eventType = 11;
                        }
                        AppLib.getInstance().reportService.addEvent(CollectionFactory.createStoryActiveEvent(resfrag, 0, 0, eventType, 1));
                        return null;
                    }));
                    // Reports a view even when the story has no track, then opens the track detail
                    // screen with the whole story attached.
                    fragHolder.trackThumb.setOnClickListener(v -> {
                        doMarkViewed(fragHolder, resfrag);
                        if (resfrag.track == null) {
                            return;
                        }
                        Intent intent = new Intent(context, TraceDetailActivity.class);
                        intent.putExtra("from_which_activity", TAG);
                        intent.putExtra("extra_resfrag", (Parcelable) resfrag);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent);
                    });

                    // The download action saves the first object when it is a video; for an image
                    // it opens the pager at the first image instead. Nothing happens without
                    // objects or when both remote paths are empty.
                    fragHolder.moreView.setOnClickListener(v -> handleMore(resfrag, () -> {
                        final List<ResObj> resobjs = resfrag.resobjs;
                        if (resobjs == null || resobjs.isEmpty()) {
                            return;
                        }
                        ResObj resObj = resobjs.get(0);
                        if (StringUtils.isEmpty(resObj.remotePath) && StringUtils.isEmpty(resObj.remotePathH265)) {
                            return;
                        }
                        if (resObj.type == 2) {
                            String path = AppLib.getInstance().cloudMgr.replaceDataCdnPath(resObj.resourcePath);
                            String url = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(resObj.remotePath);
                            DDPFileUtils.downloadVideo(context, url, path, file -> VToast.makeShort(R.string.title_download_finish));
                        } else {
                            handleImgClick(resfrag, fragHolder, 0);
                        }
                    }));
                    holder.itemView.setOnClickListener(v -> OnRoadIntents.toStoryDetail(context, resfrag, requestType, false));
                    // The main tag shows whenever adLink is non-empty after null removal.
                    if (!StringUtils.isEmpty(StringUtils.removeNull(resfrag.adLink))) {
                        fragHolder.mainFragTag.setVisibility(View.VISIBLE);
                    } else {
                        fragHolder.mainFragTag.setVisibility(View.GONE);
                    }
                    // Track views are hidden first; filledImages shows them again only for stories
                    // with a track.
                    fragHolder.trackView.setVisibility(View.GONE);
                    fragHolder.trackThumbRoundLayout.setVisibility(View.GONE);
                    fragHolder.trackThumb.setVisibility(View.GONE);
                    filledImages(fragHolder, resfrag);

                    // Counters follow the local like state: favCount + 1 is shown while the user
                    // likes the story.
                    boolean isLiked = storyMgr.isLikeByMe(resfrag);
                    fragHolder.ivLike.setSelected(isLiked);
                    fillNumFormatted(fragHolder.tvLike, (resfrag.favCount + (isLiked ? 1 : 0)));
                    fillNumFormatted(fragHolder.tvComment, resfrag.commentCount);
                    fillNumFormatted(fragHolder.tvShare, resfrag.shareCount);
                } else if (((Integer) payloads.get(0)).intValue() == 10000) {
                    fragHolder.videoExpandView.updateViewCount(resfrag.showViewedCount);
                    fragHolder.multiImgExpandView.updateViewCount(resfrag.showViewedCount);
                    fragHolder.trackExpandView.updateViewCount(resfrag.showViewedCount);
                }

            } else if (holder instanceof StoryAdHolder) {
                // Old ad views are cleared because holders are recycled. The ad is looked up by
                // storyAdIndex, and a missing ad leaves the slot empty with nativeAd null so that
                // detaching has nothing to unbind.
                StoryAdHolder adHolder = (StoryAdHolder) holder;
                if (adHolder.adLayout.getChildCount() > 0) {
                    adHolder.adLayout.removeAllViews();
                }
                VYNativeAd nativeAd = allAds.get(resfrag.storyAdIndex);
                if (nativeAd != null) {
                    VLog.v("StoryFragAdapter", "StoryAdHolder index:" + resfrag.storyAdIndex);
                    adHolder.nativeAd = nativeAd;
                    nativeAd.show(adHolder.adLayout);
                } else {
                    adHolder.nativeAd = null;
                }
            } else if (holder instanceof StoryNewsHolder) {
                StoryNewsHolder newsHolder = (StoryNewsHolder) holder;
            }
        }
    }

    /**
     * Left empty; RecyclerView calls the payload overload above, which is overridden and so does
     * not forward here.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Any view type other than normal, ad or recommend gets a news holder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_NORMAL) {
            return new StoryFragHolder(inflater.inflate(R.layout.item_story_full, parent, false), activity);
        } else if (viewType == ITEM_TYPE_AD) {
            return new StoryAdHolder(inflater.inflate(R.layout.item_story_ad, parent, false));
        } else if (viewType == ITEM_TYPE_RECOMMEND) {
            return new StoryAttentionRecommendHolder(inflater.inflate(R.layout.item_story_attention_recommend, parent, false));
        } else {
            return new StoryNewsHolder(inflater.inflate(R.layout.item_story_news, parent, false));
        }
    }

    /**
     * Releases the ad of a holder leaving the screen; with nativeAd set to null, the next bind
     * looks the ad up again in allAds.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof StoryAdHolder) {
            StoryAdHolder adHolder = (StoryAdHolder) holder;
            if (adHolder.nativeAd != null) {
                adHolder.nativeAd.unbindView();
                adHolder.nativeAd = null;
            }
        }
    }

    /**
     * Removes by equals and rebinds every row, so holders that store positions, header offset
     * included, get fresh indexes.
     */
    public void removeFrag(Resfrag resfrag) {
        this.frags.remove(resfrag);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's array itself; ads already shown stay until their rows bind again.
     */
    public void setAllAds(SparseArray<VYNativeAd> allAds) {
        this.allAds = allAds;
    }

    /**
     * Position 0 is the header only when requestType is 10000; for other feeds this rebinds the
     * first story row.
     */
    public void updateAttentionRecommend(List<User> users) {
        this.attentionRecommend.clear();
        this.attentionRecommend.addAll(users);
        notifyItemChanged(0);
    }

    /**
     * Refreshes the local city from the cached location first, then replaces the whole list; a
     * null list keeps the current contents and triggers no refresh.
     */
    public void updateFrags(List<Resfrag> frags) {
        VLocationInfo locationCache = VCacheUtil.getLocationCache();
        if (locationCache != null) {
            this.localCityName = locationCache.city;
        }

        if (frags != null) {
            this.frags.clear();
            this.frags.addAll(frags);
            notifyDataSetChanged();
        }
    }

    /**
     * Header row holding a nested vertical list of recommended users.
     */
    public static class StoryAttentionRecommendHolder extends RecyclerView.ViewHolder {
        public RecyclerView rvAttentionRecommend;

        public StoryAttentionRecommendHolder(@NonNull View itemView) {
            super(itemView);
            rvAttentionRecommend = itemView.findViewById(R.id.rv_story_attention_recommend);
        }
    }

    /**
     * Shows recommended users with a follow button; it keeps its own copy of the users and flips a
     * user's attentionType locally when the server accepts a follow change.
     */
    public static class StoryAttentionRecommendAdapter extends RecyclerView.Adapter<StoryAttentionRecommendAdapter.StoryAttentionRecommendUserViewHolder> {
        private final List<User> users = new ArrayList<>();
        private final Context context;
        private final FragmentActivity fragmentActivity;
        private final LayoutInflater inflater;
        private final StoryViewModel storyViewModel;

        public StoryAttentionRecommendAdapter(Context context, FragmentActivity fragmentActivity, List<User> users) {
            this.context = context;
            this.fragmentActivity = fragmentActivity;
            // Fetches the shared StoryViewModel under the key used for the requestType 10000 feed;
            // handleFollow refreshes its attentionRecommend after a change.
            this.storyViewModel = ViewModelUtils.getViewModel(fragmentActivity, "story_type_10000", StoryViewModel.class);
            this.inflater = LayoutInflater.from(context);
            this.users.clear();
            this.users.addAll(users);
        }

        @NonNull
        @Override
        public StoryAttentionRecommendUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(R.layout.item_story_attention_recommend_child, parent, false);
            return new StoryAttentionRecommendUserViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull StoryAttentionRecommendUserViewHolder holder, int i) {
            User user = users.get(i);
            holder.tvName.setString(VAccountChecker.getPhoneNoPlus(user.nickName));
            if (user.des == null || user.des.isEmpty()) {
                holder.tvDes.setVisibility(View.GONE);
            } else {
                holder.tvDes.setVisibility(View.VISIBLE);
                holder.tvDes.setString(user.des);
            }

            // Any non-zero attentionType counts as followed, and the button then sends an
            // unfollow.
            boolean isFollowed = user.attentionType != 0;
            holder.tvBtn.setText(isFollowed ? R.string.onroad_follows_already : R.string.onroad_follow);
            holder.tvBtn.setSelected(isFollowed);
            holder.tvBtn.setTextColor(context.getResources().getColor(isFollowed ? R.color.color_ebebeb : R.color.white_full));
            holder.tvBtn.setOnClickListener(v -> ServerUiUtils.checkLogonAndDoSomething(fragmentActivity, new ServerUiUtils.OnLogonCallback() {
                @Override
                public void onLogon(boolean hasLogon) {
                    // The current user's id is read at tap time, after the logon check has called
                    // back.
                    long byAttentionId = AppLib.getInstance().userMgr.getUser().id;
                    handleFollow(byAttentionId, user.id, !isFollowed);
                }
            }));

            holder.itemView.setOnClickListener(v -> AccountIntents.toPersonalHomePage(context, user));
            GlideUtils.loadImage(context, holder.ivAvatar, user.coverPath, R.drawable.user_img_unknown_user, new BitmapTransformation[]{new GlideRoundTransform(context, 4)});
        }

        /**
         * Sends a follow or unfollow, with the current user's id in the atentionId field and the
         * target's id in byAttentionId. optInt without a default returns 0, so a reply lacking
         * error_code is also treated as success; other replies leave the list unchanged.
         */
        private void handleFollow(long byAttentionId, long dstAttentionId, boolean isFollow) {
            String api = isFollow ? ServerApiV1.ATTENTION_ADD : ServerApiV1.ATTENTION_CANCEL;
            HttpHelper.getInstance().post(TAG, api, NetRequestUtils.getPostParams(true)
                    .setParams("atentionId", byAttentionId)
                    .setParams("byAttentionId", dstAttentionId), new JsonCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Every entry with the target id is toggled, 0 becoming 1 and any other value
                    // becoming 0, then the view model's list goes through
                    // LiveDataUtils.refreshSelf; this adapter's rows are not notified here.
                    if (jsonObject.optInt("error_code") == 0) {
                        for (User u : users) {
                            if (u.id == dstAttentionId) {
                                if (u.attentionType == 0) {
                                    u.attentionType = 1;
                                } else {
                                    u.attentionType = 0;
                                }
                            }
                        }
                        LiveDataUtils.refreshSelf(storyViewModel.attentionRecommend);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        public static class StoryAttentionRecommendUserViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivAvatar;
            public EmojiconTextView tvName;
            public EmojiconTextView tvDes;
            public TextView tvBtn;

            public StoryAttentionRecommendUserViewHolder(@NonNull View itemView) {
                super(itemView);
                ivAvatar = itemView.findViewById(R.id.iv_item_story_attention_recommend_avatar);
                tvName = itemView.findViewById(R.id.tv_item_story_attention_recommend_name);
                tvDes = itemView.findViewById(R.id.tv_item_story_attention_recommend_des);
                tvBtn = itemView.findViewById(R.id.tv_item_story_attention_recommend_btn);
            }
        }
    }
}
