/*
 * Shows a user's published works in a two-column pull-to-refresh grid and loads more of them from
 * StorageService, page by page, as the user pulls up. onCreateView sizes the cells, wires the
 * adapter and calls initData. For the phone's own user, initData first shows a cached first page
 * and count, then starts a RemoteDataTask. The task copies the fragment's list and count when it
 * is built, merges a fetched page in the background, and in doPost adds only new items to the live
 * shareList. Tapping a cell opens the detail screen with request code 5, and the returned item
 * replaces or removes the stale copy. onDestroy caches at most the first ten items for the next
 * visit.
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
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.PersonalHomePageActivity;
import com.bririrex.app.ui.onroad.activity.OnroadDetailActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 个人主页（我的作品）
 */
public class ShareFragment extends AbsTabFragment {

  public static final String TAG = "ShareFragment";
  /**
   * Cell height is two thirds of cell width, so a cell 522 px wide is 348 px tall.
   */
  private static final float GRID_WH_RATE = (2.0f / 3.0f);
  /**
   * Page size for remote queries. It is also the divisor used to pick the next page and the number
   * of items kept in the memory cache on destroy.
   */
  private static final int HOT_PAGE_SIZE = 10;// 每页显示条数
  View rootView;
  LinearLayout rootLayout;
  private PullToRefreshGridView mPullRefreshGridView;
  private LinearLayout empty_layout;
  private ImageView emptyIv;
  private TextView emptyView;
  GridView gridView;
  private MyGridViewAdapter myGridViewAdapter;
  /**
   * Set once in onCreateView and passed to RemoteUtils, so thumbnails are requested at cell size.
   */
  private int itemHeight = 0, itemWidth = 0;// item 内容高宽
  /**
   * doPost replaces this list as a whole and upDataResfrag edits it in place. The adapter always
   * reads this field, so it is changed on the UI thread with the adapter notify calls around it.
   */
  private List<Resfrag> shareList = new ArrayList<Resfrag>();// 分享列表
  /**
   * While true, the next load queries the total count and fetches page 1. doPost sets it false
   * after a non-null result.
   */
  private boolean isFirstInit = true;// 是否是首次访问
  /**
   * Keeps updateRemoteData from starting a second task. doPost resets it, including when the
   * result is null.
   */
  private boolean isLoadingData = false;// 是否正在加载数据
  private int sigleHeight, sigleWidth;
  private DisplayMetrics dm;
  /**
   * Set by isMyself. It decides whether the cache is used and whether items with a traffic event
   * are shown.
   */
  private boolean isSelf = false;
  /**
   * Total number of the user's works, used to tell when every page has been loaded.
   */
  private int sharedNum = 0;
  /**
   * Item whose detail screen is open. onActivityResult compares the returned item with it, and
   * onResume applies it.
   */
  private Resfrag clickedRes;// 当前点击详情
  private AccountService userMgr;
  private LocalStoryService storyMgr;
  private StorageService storageMgr;

  /** 音视屏GridHolder */
  static class GridHolder {
    public VNetworkImageView contentImg;
    public ImageView videoTag;
    public EmojiconTextView fragDesc;
    public EmojiconTextView vote_num;
    public TextView viewed_num;
    public EmojiconTextView comment_num;
    public int position;
    public ImageView icon_private;
    public TextView pic_num;
  }

  /** 加载远程数据--分享 */
  static class RemoteDataTask extends VTask<Object, List<Resfrag>> {

    /**
     * These fields are copied from the fragment in the constructor, so the background step works
     * on a snapshot rather than on lists the UI thread may change.
     */
    User user;
    boolean firstInit;
    boolean self;
    List<Resfrag> shareList;
    int sharedNum;
    StorageService storageMgr;
    ShareFragment shareFragment;

    public RemoteDataTask(ShareFragment shareFragment) {
      this.shareFragment=shareFragment;
      user = this.shareFragment.user;
      firstInit = this.shareFragment.isFirstInit;
      self = this.shareFragment.isSelf;
      shareList = new ArrayList<Resfrag>(this.shareFragment.shareList);
      sharedNum = this.shareFragment.sharedNum;
      storageMgr = this.shareFragment.storageMgr;
    }

    @Override
    protected List<Resfrag> doBackground(Object param) {
      if (user == null)
        return null;

      List<Resfrag> tmpList = null;
      try {
        // Page numbers start at 1. After the first load, the next page comes from how many items
        // are held, so 25 items gives page 1 + 25/10 = 3.
        int pageIndex = 1;
        if (firstInit) {
          // The total count is refreshed only on the first load; later pages reuse the count taken
          // then.
          sharedNum = storageMgr.fragDao.queryUserFragCount(user.id);
        }
        else {
          pageIndex = 1 + shareList.size()/HOT_PAGE_SIZE;  
        }
        tmpList=storageMgr.queryHotFragByUser(pageIndex, HOT_PAGE_SIZE, user.id);
      } catch (CommNetworkException e) {
        VLog.e(TAG, e);
      }

      if (tmpList == null)
        return null;

      // Builds the snapshot plus the new page. It skips items already present by Resfrag.equals
      // and, unless the user is viewing their own page, items that carry a traffic event.
      List<Resfrag> list = new ArrayList<Resfrag>();
      list.addAll(shareList);
      for (Resfrag resfrag : tmpList) {
        if (list.contains(resfrag))
        {
          continue;
        }
        else if (resfrag.trafficEvt != null) {
          if (!self)// 过滤作品中交通事件
            continue;
        }
        list.add(resfrag);
      }
      // The order follows Resfrag's own compareTo.
      Collections.sort(list);
      return list;
    }

    @Override
    protected void doPost(List<Resfrag> resultList) {
      if (shareFragment == null)
        return;

      // Stops before any view is touched if the hosting activity is closing.
      if (shareFragment.activity.isFinishing())
        return;
      
      // Cleared, and the pull indicator finished, before the null check, so a failed load can be
      // retried by pulling again.
      shareFragment.isLoadingData = false;
      shareFragment.mPullRefreshGridView.onRefreshComplete();

      if (resultList == null) {
        VToast.makeLong(R.string.svr_network_err);
        return;
      }
      
      // The count and the header number are updated only from the first load's result.
      if (shareFragment.isFirstInit) {
        shareFragment.sharedNum = sharedNum;
        ((PersonalHomePageActivity)shareFragment.activity).upDateSharedNum(sharedNum);
      }
      shareFragment.isFirstInit = false;
      
      // Keep deletions and updates made on the UI thread during the load; only new items are added.
      List<Resfrag> merged = new ArrayList<Resfrag>(shareFragment.shareList);
      for (Resfrag r : resultList) {
        // An item is added only if it was neither in the snapshot taken when the task started nor
        // in the current list, so items removed on the UI thread during the load are not brought
        // back.
        if (!shareList.contains(r) && !merged.contains(r))
          merged.add(r);
      }
      Collections.sort(merged);
      resultList = merged;

      // The adapter is invalidated before the list field is swapped and notified afterwards, so
      // the grid rebinds to the new list.
      shareFragment.myGridViewAdapter.notifyDataSetInvalidated();
      shareFragment.shareList = resultList;
      shareFragment.myGridViewAdapter.notifyDataSetChanged();
    }

  }

  /** 表格adapter */
  class MyGridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    @Override
    public int getCount() {
      return shareList.size();
    }

    @Override
    public Object getItem(int position) {
      return shareList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      GridHolder holder;
      View contentView = null;
      // A new cell is inflated and its views cached in a GridHolder only when no recycled view is
      // given. Recycled cells reuse the holder stored in their tag.
      if (convertView == null) {
        holder = new GridHolder();
        contentView = View.inflate(activity, R.layout.fragment_share_item, null);
        holder.contentImg = (VNetworkImageView) contentView.findViewById(R.id.content_img);
        holder.videoTag = (ImageView) contentView.findViewById(R.id.video_tag);
        holder.fragDesc = (EmojiconTextView) contentView.findViewById(R.id.frag_desc);
        holder.viewed_num = (TextView) contentView.findViewById(R.id.viewed_num);
        holder.vote_num = (EmojiconTextView) contentView.findViewById(R.id.vote_num);
        holder.comment_num = (EmojiconTextView) contentView.findViewById(R.id.comment_num);
        holder.icon_private = (ImageView) contentView.findViewById(R.id.icon_private);
        holder.pic_num = (TextView) contentView.findViewById(R.id.pic_num);
        holder.contentImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        contentView.setTag(holder);
      }
      else {
        holder = (GridHolder) convertView.getTag();
        contentView = convertView;
      }
      Resfrag resfrag = shareList.get(position);

      ViewGroup.LayoutParams contentImgParm = holder.contentImg.getLayoutParams();
      // Every bind sets the image height to itemHeight, so recycled cells keep the two-thirds
      // shape.
      contentImgParm.height = itemHeight;
      holder.contentImg.setLayoutParams(contentImgParm);
      holder.contentImg.setBackgroundColor(getRes().getColor(R.color.comm_image_unload_bg_color));
      // There are three cases. An item with a track thumbnail shows it with a picture icon, and
      // contentType 1 shows the cover with a video icon. Otherwise the first resource's remote
      // image is shown, or nothing when there is none.
      if (resfrag.track != null && !StringUtils.isEmpty(resfrag.track.thumbUrl)) {
        holder.videoTag.setImageResource(R.drawable.icon_picture);
        GlideUtils.loadShareThumb(activity, RemoteUtils.getImgDownUrls(resfrag.track.thumbUrl, itemWidth, itemHeight),
            resfrag.track.averageColor, holder.contentImg);

        // The count badge appears only when more than one resource exists; three resources show
        // "3".
        if (resfrag.resobjs == null || resfrag.resobjs.size() <= 1) {
          holder.pic_num.setVisibility(View.GONE);
        }
        else {
          holder.pic_num.setVisibility(View.VISIBLE);
          holder.pic_num.setText(String.valueOf(resfrag.resobjs.size()));
        }
      }
      else if (resfrag.contentType == 1) {
        // INVISIBLE rather than GONE keeps the badge's space in the layout for video cells.
        holder.pic_num.setVisibility(View.INVISIBLE);
        holder.videoTag.setImageResource(R.drawable.icon_video);
        GlideUtils.loadShareThumb(activity, RemoteUtils.getImgDownUrls(resfrag.coverPath, itemWidth, itemHeight),
            resfrag.averageColor, holder.contentImg);
      }
      else {
        if (resfrag.resobjs.size() > 0 && !StringUtils.isEmpty(resfrag.resobjs.get(0).remotePath)) {
          if (resfrag.resobjs.size() == 1) {
            holder.pic_num.setVisibility(View.GONE);
          }
          else {
            holder.pic_num.setVisibility(View.VISIBLE);
            holder.pic_num.setText(String.valueOf(resfrag.resobjs.size()));
          }

          holder.videoTag.setImageResource(R.drawable.icon_picture);
          GlideUtils.loadImage(activity, RemoteUtils.getImgDownUrls(resfrag.resobjs.get(0).remotePath, itemWidth,
              itemHeight), holder.contentImg);
        }
        else {
          holder.pic_num.setVisibility(View.GONE);
          holder.videoTag.setImageDrawable(null);
          holder.contentImg.setImageDrawable(null);
        }
      }

      // Only permissionType 1 shows the private icon.
      if (resfrag.permissionType != 1) {
        holder.icon_private.setVisibility(View.GONE);
      }
      else {
        holder.icon_private.setVisibility(View.VISIBLE);
      }

      String title;
      // A missing or empty description falls back to a placeholder string.
      if (resfrag.des != null && resfrag.des.length() > 0) {
        title = resfrag.des;
      }
      else {
        title = getString(R.string.forget_write_some_things);
      }
      holder.fragDesc.setString(title);
      holder.viewed_num.setText(String.valueOf(resfrag.showViewedCount));
      holder.comment_num.setText(String.valueOf(resfrag.commentCount));
      holder.vote_num.setText(String.valueOf(resfrag.favCount));

      return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Resfrag resfrag = shareList.get(position);
      clickedRes = resfrag;
      // Items with storyShowType 2 open nothing. Others open the detail screen with request code
      // 5, which onActivityResult checks.
      if(resfrag.storyShowType != 2){
          Intent intent = new Intent(activity, OnroadDetailActivity.class);
          intent.putExtra("extra_resfrag", (Parcelable) resfrag);
          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivityForResult(intent, 5);
      }
    }


  }

  @Override
  public String getTitle() {
    return getStrings(R.string.user_personal_works);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results for request code 5 are handled, and the returned item is matched to the clicked
    // one by equals.
    if (requestCode == 5) {
      Resfrag resfrag = data.getParcelableExtra("extra_resfrag");
      if (resfrag != null && resfrag.equals(clickedRes)) {
        // If the deletion or favourite state changed since the click, a story-manager notification
        // is sent with the returned item.
        if ((resfrag.isDeleted != clickedRes.isDeleted)
            || (storyMgr.isCollectByMe(resfrag) != clickedRes.enshrineByMe)) {
          // 详情编辑了内容，需刷新消息
          storyMgr.notifyMessage(17825810, resfrag);
        }
        // The returned copy replaces clickedRes and is applied to the list. That clears
        // clickedRes, so the later call in onResume does nothing.
        clickedRes = resfrag;
        upDataResfrag(resfrag);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflater.inflate(R.layout.fragment_share, null);
    rootLayout = (LinearLayout) rootView.findViewById(R.id.ll);
    mPullRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
    // Only pull-up does anything; pull-down is left empty, so loading always appends.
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
    empty_layout = (LinearLayout) rootLayout.findViewById(R.id.empty_layout);
    emptyIv = (ImageView) rootLayout.findViewById(R.id.iv_empty);
    emptyIv.setImageResource(R.drawable.iv_share_mark_nodata);
    emptyView = (TextView) rootLayout.findViewById(R.id.empty_view);
    emptyView.setText(R.string.share_empty_data);
    // The grid shows the empty layout by itself whenever the adapter has no items.
    gridView.setEmptyView(empty_layout);
    
    dm = DisplayUtils.getDisplaySize(activity);
    // The metrics are rearranged so widthPixels holds the shorter side and heightPixels the
    // longer. This keeps the sizes portrait-based whatever the orientation.
    int dmSize = Math.min(dm.widthPixels, dm.heightPixels);
    dm.heightPixels = Math.max(dm.widthPixels, dm.heightPixels);
    dm.widthPixels = dmSize;

    // Two columns with three spacings (both edges and the gap): a 1080 px width with 12 px spacing
    // gives (1080 - 36) / 2 = 522 px.
    itemWidth = (dm.widthPixels - getRes().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing) * 3)
        / 2;
    itemHeight = (int) (itemWidth * GRID_WH_RATE);

    int padding = getResources().getDimensionPixelSize(R.dimen.onroad_category_listitem_spacing);
    sigleWidth = dm.widthPixels - padding * 2;
    sigleHeight = sigleWidth * 9 / 16;

    userMgr = AppLib.getInstance().userMgr;
    storageMgr = userMgr.storageMgr;
    storyMgr = AppLib.getInstance().storyMgr;
    // The services are fetched before initData, since the task reads storageMgr from the fragment.
    myGridViewAdapter = new MyGridViewAdapter();
    gridView.setAdapter(myGridViewAdapter);
    gridView.setOnItemClickListener(myGridViewAdapter);
    initData();
    return rootView;
  }

  private void initData() {
    isMyself();
    // For the own user, a cached first page and count are shown at once. The remote load still
    // runs and, with isFirstInit still true, fetches page 1 and merges it with the cached items.
    if (isSelf) {// 获取缓存数据
      Object obj = VCacheUtil
          .getMemoryObj("cache_obj_mine_share_activity");
      if (obj != null && (obj instanceof List<?>)) {
        List<Resfrag> arrayList = new ArrayList<Resfrag>();
        arrayList.addAll((List<Resfrag>) obj);
        if (arrayList.size() > 0) {
          // onDestroy stores the count under the same cache key as the list.
          int shareCount = (int) VCacheUtil.getMemoryNum("cache_obj_mine_share_activity");
          sharedNum = shareCount;
          if (shareCount > 0) {
            ((PersonalHomePageActivity) activity).upDateSharedNum(shareCount);
          }

          shareList.addAll(arrayList);
          myGridViewAdapter.notifyDataSetChanged();
        }
      }
      updateRemoteData();
    }
    else {
      updateRemoteData();
    }
  }
  
  /** 是否当前手机登录用户访问自己主页 */
  private boolean isMyself() {
    // With no user set, the page is treated as someone else's. When the user is the phone's
    // logged-in user, user is swapped for the account manager's user object.
    if (user == null) {
      isSelf = false;
    }
    else {
      isSelf = user.isPhoneSelfLogon();
      if (isSelf) {
        user = AppLib.getInstance().userMgr.getUser();
      }
    }
    return isSelf;
  }

  private void upDataResfrag(Resfrag resfrag) {
    // onResume calls this with null when no detail-screen item is pending.
    if (resfrag == null) {
      return;
    }
    VLog.v(TAG, "clickedRes:" + clickedRes.toString());
    myGridViewAdapter.notifyDataSetInvalidated();
    // A deleted item is removed, and the total count is decremented and pushed to the header.
    if (resfrag.isDeleted && shareList.contains(resfrag)) {
      if (shareList.remove(resfrag)) {
        sharedNum--;
        ((PersonalHomePageActivity) activity).upDateSharedNum(sharedNum);
      }
      
    }
    else if (shareList.contains(resfrag)) {
      // An edited item is removed and re-added, so the list holds the returned copy (equals
      // matches the old one), and the list is then re-sorted.
      if (shareList.remove(resfrag)) {
        shareList.add(resfrag);
        Collections.sort(shareList);
      }
    }
    
    myGridViewAdapter.notifyDataSetChanged();
    // Cleared so the same item is not applied twice.
    clickedRes = null;
  }

  /** 加载更多远程分享数据 */
  private void updateRemoteData() {
    // Loads while fewer items are held than the total, or on the first load when the total is not
    // yet known. With 20 of 20 held, the all-loaded toast is shown instead.
    if (shareList.size() < sharedNum || isFirstInit) {
      if (!isLoadingData) {
        isLoadingData = true;
        // The task copies the fragment's state at this point.
        new RemoteDataTask(this);
      }
    }
    else {
      VToast.makeLong(R.string.string_show_all_ready);
      mPullRefreshGridView.onRefreshComplete();
    }
  }

  @Override
  protected boolean isAutoRestoreAPDeviceWifi() {
    return false;
  }
  
  @Override
  public void tabFragmentAppear(boolean isShow) {
      
  }
  
  public int emptyLayoutMeasureHeight(){
      // Measured with no size limits to get the empty layout's natural height.
      int w = View.MeasureSpec.makeMeasureSpec(0,
              View.MeasureSpec.UNSPECIFIED);
      int h = View.MeasureSpec.makeMeasureSpec(0,
              View.MeasureSpec.UNSPECIFIED);
      empty_layout.measure(w, h);
      return empty_layout.getMeasuredHeight();
  }
  
  @Override
  public void onResume() {
      // Applies a pending clicked item before the base class resumes.
      upDataResfrag(clickedRes);
      super.onResume();    
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    
    // 加载更多的在不存储了
    if (isSelf && userMgr.getUser() != null) {// 缓存前10条数据
      List<Resfrag> temp = shareList;
      if (shareList.size() > HOT_PAGE_SIZE) {
        temp = new ArrayList<Resfrag>();
        temp.addAll(shareList.subList(0, HOT_PAGE_SIZE));
      }
      
      VCacheUtil.putMemoryObj("cache_obj_mine_share_activity", temp);
      VCacheUtil.putMemoryNum("cache_obj_mine_share_activity", sharedNum);
    }
  }
}
