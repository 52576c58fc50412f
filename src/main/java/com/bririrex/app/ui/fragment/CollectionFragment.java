/*
 * Shows the user's collected Resfrag items in a grid whose cells are sized to half the screen
 * width, loading them page by page and keeping them in step with changes made elsewhere.
 * onCreateView sizes the cells, wires the pull-up listener and the adapter, and registers for
 * message 17825810 with storyMgr. It then calls initData, which seeds the list from the memory
 * cache when the profile is the user's own and starts a load. updateRemoteData runs
 * RemoteDataTask, which snapshots fragment state, queries on a worker thread and merges results on
 * the UI thread. remoteFrags and collectNum are shared by the adapter, upDataResfrag,
 * onActivityResult and onDestroy.
 */
package com.bririrex.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.PersonalHomePageActivity;
import com.bririrex.app.ui.onroad.activity.OnroadDetailActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收藏
 */
public class CollectionFragment extends AbsTabFragment implements IMsgObserver {

    private StorageService storageMgr;
    private PullToRefreshGridView mPullRefreshGridView;
    private MyGridViewAdapter myGridViewAdapter;
    private LinearLayout empty_layout;
    private ImageView emptyIv;
    private TextView emptyTv;
    private DisplayMetrics dm;
    private int sigleWidth;
    private int sigleHeight;
    public static final String TAG = "CollectionFragment";
    private AccountService userMgr;
    LinearLayout contentLayout;
    private int itemHeight = 0;
    private int itemWidth = 0;
    /**
     * Backing list for the adapter; RemoteDataTask replaces the whole reference, so nothing should
     * keep an older reference to it.
     */
    private List<Resfrag> remoteFrags = new ArrayList<>();
    private boolean isLoadingCache = true;
    /**
     * True until the first successful load. While true, updateRemoteData skips its "all shown"
     * check and RemoteDataTask fetches the total count and page 1.
     */
    private boolean isFirstInit = true;
    /**
     * Total number of collected items as the fragment knows it; updateRemoteData compares it with
     * remoteFrags.size() to decide whether more pages remain.
     */
    private int collectNum = 0;
    /**
     * Page size for queries, and also the cap on how many items onDestroy puts in the cache.
     */
    private static final int HOT_PAGE_SIZE = 10;
    /**
     * Item last opened in the detail screen. onActivityResult and onResume refresh it through
     * upDataResfrag, which then sets it back to null.
     */
    private Resfrag clickedRes;
    private boolean isSelf = false;
    /**
     * Thumbnail height over width: a 300 px wide cell gets a 200 px tall image.
     */
    private static final float GRID_WH_RATE = (float)2/3;
    GridView gridView;
    View rootView;

    @Override
    protected boolean isAutoRestoreAPDeviceWifi(){
        return false;
    }

    /**
     * The cache is used only for the user's own profile, and the cached count is read only when
     * the cached list is non-empty. The contains check relies on Resfrag.equals to skip items
     * already present, and a remote load always follows.
     */
    private void initData() {
        isMyself();
        if(isSelf){
            Object obj = VCacheUtil.getMemoryObj("cache_obj_mine_enshrine");
            if(obj!=null && obj instanceof List){
                List<Resfrag> resFrags = new ArrayList<>();
                resFrags.addAll((List<Resfrag>)obj);
                if(resFrags.size()>0){
                    collectNum = (int)VCacheUtil.getMemoryNum("cache_obj_mine_enshrine");
                    if(collectNum > 0){
                        ((PersonalHomePageActivity) activity).upDateCollectNum(collectNum);
                    }
                    for (Resfrag resFrag : resFrags){
                        if(remoteFrags.contains(resFrag)){
                            continue;
                        }
                        remoteFrags.add(resFrag);
                    }
                    myGridViewAdapter.notifyDataSetChanged();
                }
            }
        }
        updateRemoteData();
    }

    /**
     * user is inherited; when it is the phone's own logon, it is swapped for userMgr's current
     * User so later queries use that instance.
     */
    private boolean isMyself(){
        if(user == null){
            isSelf = false;
            return  false;
        }

        isSelf = user.isPhoneSelfLogon();
        if(isSelf){
            user = AppLib.getInstance().userMgr.getUser();
        }
        return isSelf;
    }

    /**
     * Applies one changed item to the list. isDbChange is true for broadcast changes from
     * msgArrival and false for the detail-screen result. A null item returns before the adapter is
     * touched, which is what makes onResume's call harmless when nothing was clicked.
     */
    private void upDataResfrag(Resfrag resfrag, boolean isDbChange){
        if(resfrag == null){
            return;
        }
        myGridViewAdapter.notifyDataSetInvalidated();
        if(isSelf){
            if(clickedRes != null) {
                VLog.v(TAG, "clickedRes:"+clickedRes.toString());
            }
            // A newly collected item is added, counted and the list re-sorted by Resfrag's natural
            // order; an item already present is not counted twice.
            if(resfrag.enshrineByMe && !resfrag.isDeleted && !remoteFrags.contains(resfrag)) {
                remoteFrags.add(0, resfrag);
                collectNum = collectNum + 1;
                Collections.sort(remoteFrags);
                ((PersonalHomePageActivity) activity).upDateCollectNum(collectNum);
            }else if(resfrag.isDeleted){
                // The count drops only when remove actually found the item, so a duplicate delete
                // message cannot push collectNum down twice.
                if (remoteFrags.contains(resfrag) || isDbChange) {
                    VLog.v(TAG,"resfrag="+resfrag.toString());
                    if (remoteFrags.remove(resfrag)) {
                        collectNum = collectNum-1;
                        ((PersonalHomePageActivity) activity).upDateCollectNum(collectNum);
                    }
                    VLog.v(TAG,"collectNum = "+collectNum+", remoteFrags.size() = "+(remoteFrags == null? null:remoteFrags.size()));
                    // If deletions emptied the visible list while the server still reports items,
                    // another page is fetched to fill the grid.
                    if ((remoteFrags == null || remoteFrags.isEmpty()) && collectNum > 0) {
                        updateRemoteData();
                    }
                }
            }else{
                // remove followed by add swaps the stored instance for the new one that equals it,
                // then sorting restores the order.
                if (remoteFrags.contains(resfrag) && !isDbChange) {
                    if (remoteFrags.remove(resfrag)){
                        remoteFrags.add(resfrag);
                        Collections.sort(remoteFrags);
                    }
                }
            }
        }
        myGridViewAdapter.notifyDataSetChanged();
        clickedRes = null;
    }

    @Override
    public void tabFragmentAppear(boolean isAppear) {

    }

    private void updateRemoteData() {
        // After the first load, loading stops once every counted item is shown. For example, with
        // collectNum 23 and 23 items the toast shows and the pull-up spinner is closed.
        if (remoteFrags.size()>=collectNum && !isFirstInit ) {
            VToast.makeLong(R.string.string_show_all_ready);
            mPullRefreshGridView.onRefreshComplete();
            return;
        }

        // Returns without calling onRefreshComplete, so the pull-up indicator is left as it is.
        if (user == null) {
            VLog.i(TAG,"user==null");
            return;
        }
        SystemUtils.asyncTaskExec(new CollectionFragment.RemoteDataTask(this));
    }

    /**
     * The constructor snapshots the fragment's state for the background thread. frags is a copy
     * of remoteFrags taken at that moment.
     */
    static class RemoteDataTask extends WAysnTask<CollectionFragment> {
        boolean firstInit;
        List<Resfrag> frags;
        User user;
        boolean isSelf;
        /**
         * Overwritten on the worker thread during a first load and copied into the fragment in
         * onPostExecute.
         */
        int collectCount ;
        StorageService storageService;
        public RemoteDataTask(CollectionFragment collectFragment) {
            super(collectFragment);
            user = collectFragment.user;
            firstInit = collectFragment.isFirstInit;
            isSelf = collectFragment.isSelf;
            frags = new ArrayList<>(collectFragment.remoteFrags);
            collectCount = collectFragment.collectNum;
            storageService = collectFragment.storageMgr;
        }

        @Override
        protected void onPostExecute(Object result) {
            // getT() can yield null, so there is no fragment left to update.
            CollectionFragment collectFragment = getT();
            if (collectFragment == null) {
                return;
            }
            if(collectFragment.activity.isFinishing()) {
                return;
            }

            List<Resfrag> loadedFrags = null;
            if(result!=null){
                loadedFrags=(List<Resfrag>)result;
            }
            collectFragment.mPullRefreshGridView.onRefreshComplete();
            // A null result covers a missing user, a CommNetworkException or a null page; all of
            // them show the network-error toast.
            if (loadedFrags == null) {
                VToast.makeLong(R.string.svr_network_err);
                return;
            }
            // The fetched total is applied only for the first load; later pages leave collectNum
            // to upDataResfrag.
            if ( collectFragment.isFirstInit) {
                collectFragment.collectNum = collectCount;
                ((PersonalHomePageActivity) collectFragment.activity).upDateCollectNum(collectCount);
            }
            collectFragment.isFirstInit = false;
            collectFragment.myGridViewAdapter.notifyDataSetInvalidated();
            // The first page replaces the list. Later pages are merged into the current list, so
            // changes made while loading are kept.
            if (!firstInit) {
                List<Resfrag> merged = new ArrayList<>(collectFragment.remoteFrags);
                for (Resfrag frag : loadedFrags) {
                    // loadedFrags already begins with the snapshot frags. Skipping snapshot items
                    // means an item removed from remoteFrags during the load, for example by
                    // uncollecting it, does not come back.
                    if (!frags.contains(frag) && !merged.contains(frag)) {
                        merged.add(frag);
                    }
                }
                loadedFrags = merged;
            }
            // On a first load the fetched page replaces the list outright, including any items
            // seeded from the cache.
            collectFragment.remoteFrags=loadedFrags;
            collectFragment.myGridViewAdapter.notifyDataSetChanged();

        }

        @Override
        protected List<Resfrag> doInBackground(Object[] params) {
            if(user == null){
                return null;
            }
            List<Resfrag> resList = null;
            try {
                int curIndex = 1;
                if(firstInit){
                    // The total count is queried only on the first load; later calls keep the
                    // count copied in the constructor.
                    collectCount = storageService.fragDao.queryUserEnshriseCount(user.id);
                }else{
                    curIndex = 1 + frags.size() / HOT_PAGE_SIZE;
                }
                resList = storageService.queryEnshireFragByUser(curIndex,HOT_PAGE_SIZE,user.id);
            } catch (CommNetworkException e) {
                VLog.e(TAG, e);
            }

            if (resList == null) {
                return null;
            }
            if (firstInit) {
                return resList;
            }else {
                List<Resfrag> reslistAll = new ArrayList<>();
                reslistAll.addAll(frags);
                for (Resfrag frag : resList) {
                    if (reslistAll.contains(frag)) {
                        continue;
                    }
                    reslistAll.add(frag);
                }
                return reslistAll;
            }

        }
    }
    /**
     * Measuring with UNSPECIFIED in both directions gives the layout's natural height, independent
     * of any parent constraint.
     */
    public int emptyLayoutMeasureHeight(){
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        empty_layout.measure(w, h);
        return empty_layout.getMeasuredHeight();
    }
    @Override
    public String getTitle() {
        return getStrings(R.string.activity_title_collect);
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        switch (what) {
            case 17825810: {
                if(obj instanceof Resfrag){
                    upDataResfrag((Resfrag) obj, true);
                }
            }
            break;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_share, null);
        contentLayout = (LinearLayout)rootView.findViewById(R.id.ll);
        mPullRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                updateRemoteData();
            }
        });
        gridView = mPullRefreshGridView.getRefreshableView();
        empty_layout = (LinearLayout)contentLayout.findViewById(R.id.empty_layout);
        emptyIv = (ImageView) contentLayout.findViewById(R.id.iv_empty);
        emptyIv.setImageResource(R.drawable.iv_share_mark_nodata);
        emptyTv = (TextView) contentLayout.findViewById(R.id.empty_view);
        emptyTv.setText(R.string.collection_empty_data);

        gridView.setEmptyView(empty_layout);
        dm = DisplayUtils.getDisplaySize(activity);
        //需要按竖屏GVWidth的
        int horitM = Math.min(dm.widthPixels, dm.heightPixels);
        int vertM = Math.max(dm.widthPixels, dm.heightPixels);
        dm.widthPixels = horitM;
        dm.heightPixels = vertM;
        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing);
        // Three spacings are taken from the width, which fits two columns. With width 1080 and
        // spacing 12, the grid width is 1044, itemWidth 522 and itemHeight 348.
        int GVwidth = dm.widthPixels - 3*getResources().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing);
        itemWidth = GVwidth/2;
        itemHeight = (int)(itemWidth*GRID_WH_RATE);
        sigleWidth = (dm.widthPixels - horizontalSpacing * 2);
        // 16:9 size from the width minus two spacings: 1080 and 12 give 1056 by 594.
        sigleHeight = 9*sigleWidth / 16;
        userMgr = AppLib.getInstance().userMgr;
        storageMgr = userMgr.storageMgr;
        myGridViewAdapter = new MyGridViewAdapter();
        gridView.setAdapter(myGridViewAdapter);
        gridView.setOnItemClickListener(myGridViewAdapter);
        // Registered before initData so changes arriving during the first load still reach
        // upDataResfrag.
        AppLib.getInstance().storyMgr.register(17825810, this);
        initData();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 is the one onItemClick uses. The returned item is applied only when it
        // equals clickedRes, so a result for another item is ignored.
        if (requestCode == 5) {
            Resfrag reSelectedFrag = data.getParcelableExtra("extra_resfrag");
            if (reSelectedFrag!=null){
                if(reSelectedFrag.equals(clickedRes)){
                    clickedRes = reSelectedFrag;
                    upDataResfrag(reSelectedFrag, false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the user's own list is cached: at most the first page, as a subList view of
        // remoteFrags, plus the count. initData reads both back.
        if(isSelf){
            if(userMgr.getUser() != null) {
                List<Resfrag> enshares = remoteFrags.size()>HOT_PAGE_SIZE? remoteFrags.subList(0, HOT_PAGE_SIZE) : remoteFrags;
                VCacheUtil.putMemoryObj("cache_obj_mine_enshrine", enshares);
                VCacheUtil.putMemoryNum("cache_obj_mine_enshrine", collectNum);
            }
        }
        AppLib.getInstance().storyMgr.unRegister(this);
    }

    @Override
    public void onResume() {
        // onActivityResult is delivered before onResume and its upDataResfrag call clears
        // clickedRes, so after a detail result this call returns early.
        upDataResfrag(clickedRes,false);
        super.onResume();
    }

    class MyGridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return remoteFrags.size();
        }

        @Override
        public Object getItem(int position) {
            return remoteFrags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridHolder holder;
            View view = null;
            if (convertView == null) {
                view = View.inflate(activity, R.layout.fragment_collection_item, null);
                holder = new GridHolder();
                holder.contentImg = (VNetworkImageView) view.findViewById(R.id.content_img);
                holder.videoTag = (ImageView) view.findViewById(R.id.video_tag);
                holder.pic_num = (TextView) view.findViewById(R.id.pic_num);
                holder.collect_tag = (ImageView) view.findViewById(R.id.collect_tag);
                holder.fragDesc = (EmojiconTextView) view.findViewById(R.id.frag_desc);
                holder.commentNum=(EmojiconTextView) view.findViewById(R.id.comment_num);
                holder.voteNum=(EmojiconTextView) view.findViewById(R.id.vote_num);
                holder.viewed_num=(TextView) view.findViewById(R.id.viewed_num);
                holder.contentImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GridHolder) view.getTag();
            }
            final Resfrag resfrag = remoteFrags.get(position);
            ViewGroup.LayoutParams params = holder.contentImg.getLayoutParams();
            params.height = itemHeight;
            holder.contentImg.setLayoutParams(params);
            holder.contentImg.setBackgroundColor(getRes().getColor(R.color.comm_image_unload_bg_color));
            // The thumbnail source is chosen in order: a track thumb first, then a video cover
            // when contentType is 1, then the first resobj's remote path.
            if(resfrag.track != null && !StringUtils.isEmpty(resfrag.track.thumbUrl)){
                holder.videoTag.setImageResource(R.drawable.icon_picture);
                GlideUtils.loadShareThumb(activity, RemoteUtils.getImgDownUrls(resfrag.track.thumbUrl, itemWidth, itemHeight), resfrag.track.averageColor, holder.contentImg);
                if(resfrag.resobjs!=null && resfrag.resobjs.size()>1){
                    holder.pic_num.setVisibility(View.VISIBLE);
                    holder.pic_num.setText(String.valueOf(resfrag.resobjs.size()));
                }else{
                    holder.pic_num.setVisibility(View.GONE);
                }
            }else if(resfrag.contentType == 1){
                holder.pic_num.setVisibility(View.GONE);
                holder.videoTag.setImageResource(R.drawable.icon_video);
                GlideUtils.loadShareThumb(activity, RemoteUtils.getImgDownUrls(resfrag.coverPath, itemWidth, itemHeight), resfrag.averageColor, holder.contentImg);
            }else if(resfrag.resobjs != null && resfrag.resobjs.size()>0 &&!StringUtils.isEmpty(resfrag.resobjs.get(0).remotePath)){
                // size is at least 1 here, so the count badge shows only for more than one
                // picture.
                if(resfrag.resobjs.size()!=1) {
                    holder.pic_num.setVisibility(View.VISIBLE);
                    holder.pic_num.setText(String.valueOf(resfrag.resobjs.size()));
                }else {
                    holder.pic_num.setVisibility(View.GONE);
                }
                holder.videoTag.setImageResource(R.drawable.icon_picture);
                GlideUtils.loadShareThumb(activity, RemoteUtils.getImgDownUrls(resfrag.resobjs.get(0).remotePath, itemWidth, itemHeight), resfrag.resobjs.get(0).averageColor, holder.contentImg);
            }

            if(resfrag.permissionType != 1){
                // INVISIBLE rather than GONE keeps the tag's space, so the row layout does not
                // shift between items.
                holder.collect_tag.setVisibility(View.INVISIBLE);
            }else {
                holder.collect_tag.setVisibility(View.VISIBLE);
            }
            if(!StringUtils.isEmpty(resfrag.des)){
                holder.fragDesc.setString(resfrag.des);
            }else {
                holder.fragDesc.setString(getString(R.string.forget_write_some_things));
            }
            holder.commentNum.setText(String.valueOf(resfrag.commentCount));
            holder.voteNum.setText(String.valueOf(resfrag.favCount));
            holder.viewed_num.setText(String.valueOf(resfrag.showViewedCount));
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Resfrag resfrag = remoteFrags.get(position);
            // clickedRes is set even when storyShowType 2 opens no detail screen; the next
            // onResume then re-applies that item.
            clickedRes = resfrag;
            if (resfrag.storyShowType != 2) {
                Intent detailIntent = new Intent(activity, OnroadDetailActivity.class);
                detailIntent.putExtra("extra_resfrag", (Parcelable) resfrag);
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(detailIntent, 5);
            }
        }

        class GridHolder {
            public int position;
            public VNetworkImageView contentImg;
            public ImageView videoTag;
            public TextView pic_num;
            public ImageView collect_tag;
            public EmojiconTextView fragDesc;
            public EmojiconTextView commentNum;
            public EmojiconTextView voteNum;
            public TextView viewed_num;

        }
    }

}
