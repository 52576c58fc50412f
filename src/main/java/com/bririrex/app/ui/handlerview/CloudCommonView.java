/*
 * Shows one device's cloud-album images and videos in a grid with sticky headers, grouped by day,
 * and lets the user select items to download, share or delete. getAlbumList loads pages from
 * CloudAlbumDao in the background. It merges each page into dataList, mirrors the items into
 * fileList and the local image and video DAOs, and marks which items already exist on disk.
 * Selection state is shared by the grid cells, select-all, detail-screen messages and
 * exitSelectMode; it lives in selectSet plus the imgselectNum and videoselectNum counters.
 * Downloads go through DownloadMgr, whose callbacks are forwarded to uiHandler to drive a progress
 * dialog and, in share mode, to start sharing once every file is local. The queries read uuid and
 * the local paths read bssid, so set both before setData.
 */
package com.bririrex.app.ui.handlerview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cam.ddpai_overseas.R;
import com.google.android.material.appbar.AppBarLayout;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DownloadMgr;
import com.bririrex.app.sdk.bz.cloudalbum.db.CloudAlbumDao;
import com.bririrex.app.sdk.bz.cloudalbum.model.CloudAlbumData;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.CloudAlbumImageSelectActivity;
import com.bririrex.app.ui.activity.CloudAlbumVideoSelectActivity;
import com.bririrex.app.ui.activity.CloudCollectionsActivity;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.util.AlbumPathHolder;
import com.bririrex.app.ui.util.CloudAlbumutils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CloudAlbumScrollView;
import com.bririrex.app.ui.widget.EffectiveShapeView;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersSimpleAdapter;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshStickNavGridView;
import com.bririrex.app.ui.widget.stickyNavLayout.StickyNavLayout;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>云相册详情页</p>
 *
 */
@SuppressLint("NewApi")
public class CloudCommonView extends AbsHandlerView implements IMsgObserver {

  private final String TAG = "CloudCommonView";

  public StickyNavLayout stickyNavLayout;

  public Context context;
  // 布局
  public View view;

  /**
   * Root layout holding the StickyNavLayout and ViewPager; init adds it as this view's only child.
   */
  private View contentView;
  /**
   * Clickable area inside the pager page; tapping it retries loading from the empty state.
   */
  private View mainView;

  /**
   * Single-page pager adapter that always serves the inflated page layout held in view.
   */
  private MainViewAdapter contentViewAdapter;
  // 主界面显示的列表
  public PullToRefreshStickNavGridView pullToRefreshStickNavGridView;
  // 设置数据适配器
  public GridAdapter adapter;
  public CloudAlbumScrollView netScrollView;

  public TextView titleTv;
  public TextView collectsTv;//收藏
  // 底部操作弹出菜单
  private BottomDialog bottomDialog;

  private View bottomMenu;
  private LinearLayout shareLlayout;
  /**
   * Its background is swapped by updateSelectNum to show whether the current selection fits the
   * share limits.
   */
  private ImageView ivFileShareImg;//转发
  private LinearLayout delLlayout;//删除
  private LinearLayout downloadLlayout;//下载
  private View emptyView;//空布局
  private ImageView emptyIv;
  private TextView emptyTv;
  private ViewPager viewPager;
  public AppBarLayout appBarLayout;

  /**
   * Set by doShare so that onDownFinish goes on to toShareData once the last file lands;
   * toShareData clears it again.
   */
  private boolean isShareMode;
  private FileDownloadListener fileDownloadListener;
  private DownloadMgr downloadMgr;

  protected IFileSelectListener fileSelectListener;

  private WaitingDialog waitingDialog;
  /**
   * Created in the delete task's onPreExecute and dismissed in its onPostExecute.
   */
  private WaitingDialog deleteDialog;

  /**
   * Rebuilt on every showOperateFileDialog call; updateOperateFileDialog only touches it while it
   * is showing.
   */
  private FileOperateProgressDialog progressDialog;

  /**
   * While true, cell clicks open the selection detail screen, cells show their check box, and pull
   * gestures are disabled.
   */
  public boolean isSelectMode;//是否进入选择模式
  public FrameLayout headerLayout;

  @Override
  public void onLowMemory() {

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

  }

  /**
   * Holds the views of one grid cell so recycled cells skip findViewById. data is set only when a
   * cell is first inflated; the click handlers instead use the item captured for the current
   * position in getView.
   */
  public class CommonViewHoder {
    public EffectiveShapeView coverImage;
    public TextView timeTextView;
    public ImageView selectIv;
    public LinearLayout selectLayout;
    public ImageView restypeIv;
    public TextView downloadTv;
    public TextView videoTs;
    public CloudAlbumData data;
  }

  /**
   * Holds the views of one day header; coverImage is never looked up in getHeaderView.
   */
  public class HeaderViewHoder {
    public TextView timeTextView;
    public TextView locTextView;
    public VNetworkImageView coverImage;
    public ImageView arrowImageView;
  }

  /**
   * Adapter for the sticky-header grid. Cells bind CloudAlbumData items, and headers group
   * consecutive items that share a day value from getHeaderId.
   */
  public class GridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context context;
    /**
     * The constructor keeps the caller's list reference, so in init this is dataList itself;
     * changes to dataList show up here after notifyDataSetChanged.
     */
    private ArrayList<CloudAlbumData> list = new ArrayList<CloudAlbumData>();

    /**
     * Used only to divide the screen width when sizing cells; the grid's column count comes from
     * its layout.
     */
    private final int NUM_COLUMN = 4;//显示列数

    public GridAdapter(Context context, ArrayList<CloudAlbumData> list) {
      this.context = context;
      this.list = list;
    }

    @Override
    public int getCount() {
      return list.size();
    }

    @Override
    public Object getItem(int position) {
      return list.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * Enters select mode on long press. Returning false leaves the event unconsumed, so a click
     * may still be delivered on release, and with isSelectMode already true that click goes to
     * toSelectActivity.
     */
    private OnLongClickListener onLongClickListener = new OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        toSelectMode();
        return false;
      }
    };

    /**
     * Binds one cell. Selection is redrawn from selectSet on every bind. Cover, camera badge,
     * duration, date and download tag come from the item. Fresh listeners capture this position
     * and item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Returns no view when the list is empty.
      if(list.size() == 0) {
        return null;
      }

      CloudAlbumData data = list.get(position);

      View view;
      CommonViewHoder holder;
      // A new cell is inflated and sized once; recycled cells keep the size they were given.
      if (convertView == null) {
        holder = new CommonViewHoder();
        view = View.inflate(context, R.layout.cloudcommonview_item_common, null);

        holder.coverImage = (EffectiveShapeView) view.findViewById(R.id.iv_cover);
        holder.timeTextView = (TextView) view.findViewById(R.id.tv_time);
        holder.selectIv = (ImageView) view.findViewById(R.id.iv_select);
        holder.selectLayout = (LinearLayout) view.findViewById(R.id.ll_select);
        holder.restypeIv = (ImageView) view.findViewById(R.id.iv_restype);
        holder.downloadTv = (TextView) view.findViewById(R.id.tv_download_tag);
        holder.videoTs = (TextView) view.findViewById(R.id.tv_video_duration);
        holder.data = data;

        holder.coverImage.setBorderColor(Color.parseColor("#0A000000"));
        holder.coverImage.setBorderWidth(1);

        initViewHeight(holder);
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (CommonViewHoder) view.getTag();
      }

      if(list.isEmpty()) {
        pullToRefreshStickNavGridView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
      }

      // isSelect is recomputed from selectSet on each bind, so selectSet is the source of truth
      // and the flag only mirrors it.
      if (isSelectMode) {
        holder.selectLayout.setVisibility(View.VISIBLE);
        if(selectSet.size() > 0 && selectSet.contains(data)) {
          data.isSelect = true;
          holder.selectIv.setImageResource(R.drawable.ic_file_selected);
        } else {
          data.isSelect = false;
          holder.selectIv.setImageResource(R.drawable.ic_file_unselected);
        }
      } else {
        holder.selectLayout.setVisibility(View.GONE);
      }
      VLog.v(TAG, "video thumurl" + data.thumUrl);
      // DiskCacheStrategy.SOURCE tells Glide to cache the originally fetched data rather than
      // resized results.
      Glide.with(context).load(data.thumUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.coverImage);

      // For one specific device model, the front/rear camera badge is hidden. model comes from
      // setUuid and is a single space when the device is unknown, so the badge logic applies in
      // that case.
      if(!TextUtils.isEmpty(model) && VerConstant.modeMatchMethod(model).equals("DDPai Mini5")) {
        holder.restypeIv.setVisibility(View.GONE);
      } else {
        updateResData(data, holder);
      }
      if (data.isVideo) {
        holder.videoTs.setVisibility(View.VISIBLE);
        // Duration is parsed from the last underscore token of hdurl; 0 means parsing failed, and
        // the text is then cleared.
        if(getVideoTs(data.hdurl) != 0) {
          holder.videoTs.setText(TimeUtils.generateTimeMinSec(getVideoTs(data.hdurl)));
        } else {
          holder.videoTs.setText("");
        }
      }else {
        holder.videoTs.setVisibility(View.GONE);
      }
      holder.timeTextView.setText(TimeUtils.formatDateHour(data.commitDate));

      // isDownload is maintained by filterDownloadData, which checks whether the expected local
      // file exists.
      if(data.isDownload) {
        holder.downloadTv.setVisibility(View.VISIBLE);
      }else {
        holder.downloadTv.setVisibility(View.GONE);
      }

      // In select mode a tap opens the full selection screen for this item; otherwise it opens the
      // viewer, using position as an index into the path array built from fileList.
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(isSelectMode) {
            toSelectActivity(data);
          }else {
            startImagePagerActivity(v, position);
          }
        }
      });

      view.setOnLongClickListener(onLongClickListener);

      // Toggles this item. It flips isSelect, adds or removes it from selectSet, and moves the
      // image or video counter, which updateSelectNum then checks against the share limits.
      holder.selectLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          CommonViewHoder holder = (CommonViewHoder) v.getTag();
          if(data.isSelect) {
            data.isSelect = false;
            selectSet.remove(data);
            if(data.isVideo) {
              videoselectNum--;
            }else {
              imgselectNum--;
            }
          }else {
            data.isSelect = true;
            selectSet.add(data);
            if(data.isVideo) {
              videoselectNum++;
            }else {
              imgselectNum++;
            }
          }
          updateSelectNum();
          adapter.notifyDataSetChanged();
        }
      });
      return view;
    }

    /**
     * Makes cover images square, sizing each from the screen width less 40dp split over four
     * columns. Example: a 1080 px screen at density 3 loses 120 px, and (1080 - 120) / 4 gives 240
     * px by 240 px. The stored screen width is used first, with display metrics as the fallback
     * when it is 0.
     */
    private void initViewHeight(CommonViewHoder holder) {
      int windowWidth = (Integer) VParams.getParam("screen_width_tagint", 0);
      if (windowWidth == 0)
        windowWidth = getResources().getDisplayMetrics().widthPixels;

      int itemwidth = (windowWidth - DisplayUtils.dip2px(context, 40)) / NUM_COLUMN;

      ViewGroup.LayoutParams layoutParams = holder.coverImage.getLayoutParams();
      layoutParams.width = itemwidth;
      layoutParams.height = itemwidth;
      holder.coverImage.setLayoutParams(layoutParams);
    }

    /**
     * resType 1 or 3 opens the image selection screen; any other value opens the video screen,
     * which also gets the duration parsed from the URL. Both screens get whether the item is
     * currently selected.
     */
    private void toSelectActivity(CloudAlbumData data) {
      if(data.resType == 1 || data.resType == 3) {//图片
        Intent intent = new Intent(context, CloudAlbumImageSelectActivity.class);
        intent.putExtra("is_select", selectSet.contains(data));
        intent.putExtra("item_id", data.id);
        intent.putExtra("pic_url", data.hdurl);
        intent.putExtra("pic_time", data.commitDate);
        intent.putExtra("res_type", data.resType);
        intent.putExtra("from_collections", false);
        context.startActivity(intent);
      } else {//视频
        Intent intent = new Intent(context, CloudAlbumVideoSelectActivity.class);
        intent.putExtra("is_select", selectSet.contains(data));
        intent.putExtra("item_id", data.id);
        intent.putExtra("video_url", data.hdurl);
        intent.putExtra("pic_time", data.commitDate);
        intent.putExtra("res_type", data.resType);
        intent.putExtra("from_collections", false);
        intent.putExtra("duration", getVideoTs(data.hdurl));
        context.startActivity(intent);
      }
    }

    /**
     * Picks the camera badge: resType 1 and 2 use the front icon, 3 and 4 the rear icon, and any
     * other value hides the badge. Read with the image/video split elsewhere, 1 is a front image,
     * 3 a rear image, 2 a front video and 4 a rear video.
     */
    private void updateResData(CloudAlbumData data, CommonViewHoder holder) {
      int id = -1;

      switch (data.resType) {
        case 1:
          id = R.drawable.ic_camera_front;
          break;
        case 3:
          id = R.drawable.ic_camera_behind;
          break;
        case 2:
          id = R.drawable.ic_camera_front;
          break;
        case 4:
          id = R.drawable.ic_camera_behind;
          break;
      }

      if(id == -1) {
        holder.restypeIv.setVisibility(View.GONE);
      } else {
        holder.restypeIv.setVisibility(View.VISIBLE);
        holder.restypeIv.setImageResource(id);
      }
      VLog.v(TAG,"position" + data.hdurl + "isVideo:" + data.isVideo);
    }

    /**
     * Items that map to the same day value share one header. The library groups by comparing
     * neighbouring IDs, so same-day items must sit next to each other in the list.
     */
    @Override
    public long getHeaderId(int position) {
      VLog.v(TAG,"getHeaderId" + position);
      return TimeUtils.getTimeDay(list.get(position).commitDate);
    }

    /**
     * Binds a day header. If the item cannot be read, data stays null; both update methods then
     * return early and the recycled header keeps its old text.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
      VLog.v(TAG,"getHeaderView" + position);
      HeaderViewHoder holder;
      View view;
      CloudAlbumData data = null;
      try {
        data = list.get(position);
        VLog.v(TAG,"id:" + data.id + "data.hdurl" + data.hdurl + "data.date" + data.commitDate);
      } catch (Exception e) {
        VLog.e(TAG, e.getMessage());
      }

      if (convertView == null) {
        holder = new HeaderViewHoder();
        view = View.inflate(context, R.layout.cloudcommonview_item_header, null);

        holder.timeTextView = (TextView) view.findViewById(R.id.tv_time);
        holder.locTextView = (TextView) view.findViewById(R.id.tv_loc);
        holder.arrowImageView = (ImageView) view.findViewById(R.id.iv_arrow_right);
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (HeaderViewHoder) view.getTag();
      }
      updateHeaderTime(holder, data);
      updateLocation(holder, data);
      return view;
    }

    /**
     * The arrow is hidden in both branches. The location text is filled by updateLocationInfo, and
     * the view is hidden when no location was resolved.
     */
    private void updateLocation(HeaderViewHoder holder, CloudAlbumData data) {
      if(data == null) {
        return;
      }
      if(!TextUtils.isEmpty(data.location)) {
        holder.arrowImageView.setVisibility(View.GONE);
        holder.locTextView.setVisibility(View.VISIBLE);
        String location = data.location;
        holder.locTextView.setText(location);
      }else {
        holder.arrowImageView.setVisibility(View.GONE);
        holder.locTextView.setVisibility(View.GONE);
      }
    }

    /**
     * Shows the today label when commitDate falls on the current day, the yesterday label when it
     * falls on the day starting at getBeginDay(-1), and a formatted date otherwise.
     */
    private void updateHeaderTime(HeaderViewHoder holder, CloudAlbumData data) {
      if(data == null) {
        return;
      }
      if(TimeUtils.isSameDay(System.currentTimeMillis(), data.commitDate)) {
        holder.timeTextView.setText(getString(R.string.title_today));
      } else if(TimeUtils.isSameDay(TimeUtils.getBeginDay(-1), data.commitDate)){
        holder.timeTextView.setText(getString(R.string.title_yestoday));
      } else {
        holder.timeTextView.setText(TimeUtils.formatCommonData(data.commitDate));
      }
    }

    /**
     * 刷新数据
     */
    public void refresh(ArrayList<CloudAlbumData> list) {
      VLog.v(TAG, "add items");
      this.list.addAll(list);
      notifyDataSetChanged();
    }

  }

  /**
   * Backing list for the grid, shared by reference with adapter; getAlbumList, removeData and
   * clearData change it in place.
   */
  public ArrayList<CloudAlbumData> dataList = new ArrayList<>();
  private CloudAlbumDao dao = new CloudAlbumDao();

  /**
   * Items chosen in select mode. getView, toSelectActivity, delete and download all read it, and
   * exitSelectMode or cancelSelectAll empties it.
   */
  private HashSet<CloudAlbumData> selectSet = new HashSet<>();

  /**
   * Page index of a fresh load; a result for this page replaces dataList instead of extending it.
   */
  private final int PAGE_ONE = 1;
  /**
   * Set by pull-down or by the empty-view tap so the next completed load calls listener.onRefresh
   * exactly once.
   */
  private boolean isRefreshbyHand;
  private int eventType;
  /**
   * True while a first-page load started by getAlbumList is showing the spinner;
   * onPullDownToRefresh returns early while it is set, so the spinner call does not start a second
   * load.
   */
  private boolean isAutoRefresh = false;
  /**
   * Next page to request; it goes up only when a page returns items and is reset to 1 by pull-down
   * and the empty-view tap.
   */
  private int pageNum = 1;
  /**
   * Set by the empty-view tap; showEmptyView and refreshEnd then wait 3000 ms before acting so the
   * spinner stays visible briefly, and clear it afterwards.
   */
  private boolean emtyViewrefresh = false;
  public LinearLayout collectionLayout;
  public RelativeLayout captureTitleLayout;//采样时间线布局
  public View coverView;//收藏的头布局覆盖部分
  /**
   * When false, coverView is shown over the collections header while selecting.
   */
  public boolean isCollectionsEmpty;
  private ArrayList<View> viewList = new ArrayList<>();
  /**
   * The pager page is added to its container only once; later instantiateItem calls return the
   * same view without adding it again.
   */
  private boolean isAddView = false;
  /**
   * Count of selected images; it must stay in step with selectSet for the share limits to hold.
   */
  private int imgselectNum;
  /**
   * Count of selected videos; it is reset together with imgselectNum on entering select mode and
   * in cancelSelectAll.
   */
  private int videoselectNum;
  /**
   * Device model looked up in setUuid; getView compares it against one model name to decide
   * whether to show the camera badge.
   */
  private String model;

  /**
   * Pager with exactly one page, the grid layout held in view, regardless of position.
   */
  class MainViewAdapter extends PagerAdapter {

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    private View getLayoutViewByPosition(int position) {
      switch (position) {
        default:
          return view;
      }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

      View view;
      view = getLayoutViewByPosition(position);
      if (!isAddView) {
        container.addView(view);
        isAddView = true;
      }
      return view;
    }

    @Override
    public int getCount() {
      return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view.equals(object);
    }
  }

  /**
   * Receives onRefresh after a hand-started reload completes and loadMore on pull-up; pull-up
   * itself never calls getAlbumList here.
   */
  private OnRefreshListener listener;
  public String uuid;
  protected String bssid;
  private int totalPage;
  private int state = 0;
  /**
   * Message codes for uiHandler; DOWN_START, DOWN_PROGRESS, DOWN_FINISH, DOWN_ERROR and
   * DOWN_CANCEL are the ones handleMessage handles.
   */
  public static final int DOWN_START = 0;
  public static final int DOWN_PROGRESS = 1;
  public static final int DOWN_CANCEL = 2;
  public static final int DOWN_ERROR = 3;
  public static final int DOWN_FINISH = 4;
  /**
   * VBaseFile mirror of the loaded items built by syncLocalData; its local paths become the
   * viewer's path array, and removeData drops entries by id.
   */
  private List<VBaseFile> fileList = new ArrayList<>();
  public static final int LIST_DATA_CHANGE = 5;

  /**
   * Receives download callbacks as messages so that progress-dialog and adapter updates run on the
   * thread that owns this handler, the one that built the view.
   */
  public WeakHandler<CloudCommonView> uiHandler = new WeakHandler<CloudCommonView>(CloudCommonView.this) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case DOWN_START:
          showOperateFileDialog("正在下载，请勿离开！！！");
          break;
        case DOWN_PROGRESS:
          onDownProgress((FileLoadInfo) msg.obj);
          break;
        case DOWN_FINISH:
          onDownFinish((FileLoadInfo) msg.obj);
          break;
        case DOWN_ERROR:
          onDownError((FileLoadInfo) msg.obj);
          break;
        case DOWN_CANCEL:
          onDownCancel((FileLoadInfo) msg.obj);
          break;
      }
    }
  };
  /**
   * Files queued in the current batch; onDownFinish removes each as it completes, and an empty
   * list means the batch is done.
   */
  private ArrayList<VBaseFile> unDownloadFileList = new ArrayList<>();
  /**
   * Batch size captured when the downloads start, used as the denominator of the progress text.
   */
  private int totalSize = 0;
  /**
   * Local paths ready to share; it is filled by files already on disk and by finished downloads,
   * and cleared at the start of doShare.
   */
  private ArrayList<String> urlList = new ArrayList<>();

  /**
   * A cancelled download may leave some files on disk, so the download tags are recomputed from
   * the file system.
   */
  private void onDownCancel(FileLoadInfo info) {
    filterDownloadData();
    adapter.notifyDataSetChanged();
  }

  /**
   * The file in progress is shown as finished count plus one. Example: total 3 with 2 still queued
   * shows 2 of 3.
   */
  private void onDownProgress(FileLoadInfo info) {
    updateOperateFileDialog(info.getProgress(), totalSize - unDownloadFileList.size() + 1, totalSize);
  }

  private void onDownError(FileLoadInfo info) {

  }

  /**
   * Removes the finished file from the queue by matching its localPath, records the path for
   * sharing, and updates the counter. Example: total 3 with 2 left shows 1 of 3. When the queue
   * empties it forces 100%, dismisses the dialog, refreshes download tags, leaves select mode and,
   * in share mode, shares urlList.
   */
  private void onDownFinish(FileLoadInfo info) {
    boolean matched = false;
    for(VBaseFile vf : unDownloadFileList) {
      if(info.localPath.equals(vf.localUrl)) {
        // The loop breaks right after removing, because continuing a for-each over a list it just
        // changed would throw ConcurrentModificationException.
        unDownloadFileList.remove(vf);
        urlList.add(info.localPath);
        matched = true;
        break;
      }
    }
    if(!matched) {
      return;
    }

    updateOperateFileDialog(info.getProgress(), totalSize - unDownloadFileList.size(), totalSize);
    if(unDownloadFileList.size() == 0) {
      updateOperateFileDialog(100, totalSize - unDownloadFileList.size(), totalSize);
      if(progressDialog != null) {
        VToast.makeShort(context.getString(R.string.title_download_finish));
        progressDialog.dismiss();
      }
      filterDownloadData();
      adapter.notifyDataSetChanged();
      exitSelectMode();
      if(isShareMode) {
        toShareData();
      }
    }
  }

  private void asyncLocalDataBase(FileLoadInfo info){
    info.isVideoFile();
  }

  /**
   * Every constructor stores the context and runs the same init.
   */
  public CloudCommonView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    init();
  }

  public CloudCommonView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  public CloudCommonView(Context context) {
    super(context);
    this.context = context;
    init();
  }
  //初始化显示布局
  private void init() {
    contentView = View.inflate(context, R.layout.cloud_album_content_layout2, null);

    stickyNavLayout = (StickyNavLayout) contentView.findViewById(R.id.stickNavLayout);
    viewPager= (ViewPager) contentView.findViewById(R.id.id_stickynavlayout_viewpager);
    view = View.inflate(context, R.layout.item_layout_cloud_album, null);
    mainView = view.findViewById(R.id.content_main_layout);
    titleTv = (TextView) contentView.findViewById(R.id.tv_title);
    collectsTv = (TextView) contentView.findViewById(R.id.tv_collcts);
    collectionLayout = (LinearLayout) contentView.findViewById(R.id.ll_collections);
    captureTitleLayout = (RelativeLayout) contentView.findViewById(R.id.ll_capture);
    headerLayout = (FrameLayout) contentView.findViewById(R.id.id_stickynavlayout_topview);
    coverView = contentView.findViewById(R.id.cover_view);
    pullToRefreshStickNavGridView = (PullToRefreshStickNavGridView) view
        .findViewById(R.id.id_stickynavlayout_innerscrollview);
    adapter = new GridAdapter(context, dataList);
    pullToRefreshStickNavGridView.setAdapter(adapter);
    emptyView = view.findViewById(R.id.empty_layout);
    emptyTv = (TextView) emptyView.findViewById(R.id.empty_view);
    emptyIv = (ImageView) emptyView.findViewById(R.id.iv_empty);

    pullToRefreshStickNavGridView.setMode(PullToRefreshBase.Mode.BOTH);

    downloadMgr = AppLib.getInstance().localResMgr.downMgr;

    initBottomMenu();
    initListener();

    contentViewAdapter = new MainViewAdapter();
    viewPager.setAdapter(contentViewAdapter);

    addView(contentView);
  }

  /**
   * Passes all fileList paths to the viewer through the AlbumPathHolder singleton rather than as
   * an intent extra, and passes position as the starting index in that array.
   */
  private void startImagePagerActivity(View v, int position) {
    ArrayList<String> urls = new ArrayList<>();
    for (VBaseFile file : fileList) {
      urls.add(file.localUrl);
    }
    String[] temp = urls.toArray(new String[urls.size()]);
    Intent intent = new Intent(getContext(), ImageAndVideoActivity.class);
    AlbumPathHolder.getInstance().setAlbumPathArray(temp);
    intent.putExtra("key_download_image_position", position);
    intent.putExtra("key_is_type_cloud_album", true);
    intent.putExtra("extra_bssid", bssid);
    intent.putExtra("extra_uuid", uuid);
    getContext().startActivity(intent);

  }

  /**
   * One listener serves every bottom-menu button and dispatches on view id. Download asks for
   * storage permission first when hosted in a FragmentActivity. Share is refused, with a toast
   * showing the lock time when one is known, if the account is banned from posting. Delete asks
   * for confirmation.
   */
  private void initBottomMenu() {
    bottomMenuListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (selectSet.isEmpty() && (v.getId() != R.id.file_down_btn_lay_txt || v.getId() != R.id.file_down_btn_lay)) {
          VToast.makeShort(R.string.album_msg_select_zero);
          return;
        }
        boolean isSelectAlbum = false;
        switch (v.getId()) {
          case R.id.file_down_btn_lay_txt:
          case R.id.file_down_btn_lay:
            if (context instanceof FragmentActivity) {
              AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir((FragmentActivity) context,
                  () -> downFile(isSelectAlbum));
            } else {
              downFile(isSelectAlbum);
            }
            break;
          case R.id.file_share_btn_lay:
            if(AppLib.getInstance().userMgr.isBannedToPost()) {
              if(!StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())){
                String tips = MessageFormat.format(getString(R.string.limt_error_tip), AppLib.getInstance().userMgr.getLockTime());
                VToast.makeLong(tips);
              }else {
                VToast.makeLong(R.string.account_share_commit_limt_error);
              }
              exitSelectMode();
              return;
            }
            AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_SHARE_NUM));
            doShare();
            break;
          case R.id.file_delete_btn_lay_txt:
          case R.id.file_delete_btn_lay:
            doDelete();
            break;
        }

      }
    };
    // The menu is shown and hidden through bottomDialog, which is offset by the height of the
    // navigation bar.
    bottomMenu = View.inflate(context, R.layout.album_file_bottom_layout_2new, null);
    shareLlayout = (LinearLayout) bottomMenu.findViewById(R.id.file_share_btn_lay);
    ivFileShareImg = (ImageView) bottomMenu.findViewById(R.id.file_share_img);
    delLlayout = (LinearLayout) bottomMenu.findViewById(R.id.file_delete_btn_lay);
    downloadLlayout = (LinearLayout) bottomMenu.findViewById(R.id.file_down_btn_lay);


    shareLlayout.setOnClickListener(bottomMenuListener);
    downloadLlayout.setOnClickListener(bottomMenuListener);
    delLlayout.setOnClickListener(bottomMenuListener);
    shareLlayout.setVisibility(View.VISIBLE);
    delLlayout.setVisibility(View.VISIBLE);
    downloadLlayout.setVisibility(View.VISIBLE);
    bottomDialog = new BottomDialog((Activity) context, bottomMenu);
    int virtualBarHeight = DisplayUtils.getVirtualBarHeight(AppLib.getInstance().appContext, false);
    bottomDialog.setVirtualBarHeigh(virtualBarHeight);

  }

  /**
   * Shows a confirmation dialog; doDeleteItems runs only from its confirm callback.
   */
  private void doDelete() {
    VLog.v(TAG, "doDelete");
    SimpleDialog dialog = new SimpleDialog(context);
    dialog.setSimpleDes(R.string.album_con_confirm_delete_file);
    dialog.isBackCancel = true;
    dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter(){
      public void onConfirm(SimpleDialog dialog) {
        super.onConfirm(dialog);
        doDeleteItems();
      }
    });
    dialog.show();
  }

  /**
   * Sends the selected ids as {"ids":[...]} to the DAO on a background thread. On success each id
   * is removed from dataList and fileList, and the empty view appears if nothing is left. Removal
   * must happen before exitSelectMode, because that call clears selectSet.
   */
  private void doDeleteItems() {
    JSONObject json = new JSONObject();
    JSONArray array = new JSONArray();
    for(CloudAlbumData data : selectSet) {
      array.put(data.id);
    }
    try {
      json.put("ids", array);
    } catch (Exception e) {
      VLog.v(TAG, e.getMessage());
    }
    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

      @Override
      protected Boolean doInBackground(Object[] objs) {
        return dao.deleteCloudAlbum(json.toString());
      }

      protected void onPostExecute(Boolean result) {
        if(result) {
          for(CloudAlbumData data : selectSet) {
            removeData(data.id);
          }
          VToast.makeLong(getString(R.string.item_del_success_msg));
          if(dataList.size() == 0) {
            showEmptyView();
          }
        } else {
          VToast.makeLong(getString(R.string.item_del_fail_msg));
        }
        deleteDialog.dismiss();
        exitSelectMode();
        adapter.notifyDataSetChanged();
      }

      // Runs on the main thread before doInBackground, so deleteDialog exists by the time
      // onPostExecute dismisses it.
      protected void onPreExecute() {
        deleteDialog = WaitingDialog.createGeneralDialog(context, getString(R.string.title_item_del));
        deleteDialog.show(300);
      }
    });


  }

  /**
   * Share limits are at most one video, at most nine images, and never both kinds together.
   * Example: two videos, or ten images, only show a tip. A valid selection is downloaded first,
   * and isShareMode makes the finished batch continue into toShareData.
   */
  private void doShare() {
    VLog.v(TAG, "doShare");
    if(urlList.size() > 0) {
      urlList.clear();
    }
    if(videoselectNum > 1 || imgselectNum > 9 || (imgselectNum > 0 && videoselectNum > 0)) {
        noSelectTips();
        return;
      }
    isShareMode = true;
    downloadUrgentFile(true);
  }

  /**
   * Iterator removal lets every entry with a matching id be dropped from both lists in place
   * without ConcurrentModificationException.
   */
  private void removeData(long id) {
    Iterator<CloudAlbumData> it = dataList.iterator();
    while(it.hasNext()){
      CloudAlbumData data = it.next();
      if (data.id == id) {
        it.remove();
      }
    }
    Iterator<VBaseFile> fileIt = fileList.iterator();
    while(fileIt.hasNext()){
      VBaseFile data = fileIt.next();
      if (data.id == id) {
        fileIt.remove();
      }
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Several paths, or one path containing "jpg", are shared as images; otherwise the single path
   * is shared as a video. Because doShare allows at most one video, more than one path always
   * means images. Example: three jpg paths go to showShares, one jpg to showShare. Afterwards
   * share mode ends and selection is cleared.
   */
  private void toShareData() {

    if(urlList.size() > 1 || (urlList.size() == 1 && urlList.get(0).contains("jpg"))) {
      ArrayList<Uri> list = new ArrayList<>();
      for(String url : urlList) {
        list.add(Uri.parse(VImage.makeImgLoaderUrl(url)));
      }
      if(list.size() > 0) {
        if(list.size() == 1) {
          ShareUtils.getInstance().showShare(context, false
              , "", list.get(0), ShareUtils.SHARE_TYPE_IMG);
        } else {
          ShareUtils.getInstance().showShares(context, false
              , "", list, ShareUtils.SHARE_TYPE_IMG);
        }
      }
    } else {
      ShareUtils.getInstance().showShare(context, false, "",
          Uri.parse(VVideo.makeFileUrl(urlList.get(0))), 10000L,
          ShareUtils.SHARE_TYPE_VIDEO);


    }
    isShareMode = false;
    exitSelectMode();
  }

  //下载
  private void downFile(final boolean isSelectAlbum) {
    downloadUrgentFile(false);
  }

  //选择是否不已下载的数据
  private void filterDownloadData() {
    String localUrl = null;
    for (CloudAlbumData data : dataList) {
      if (data.resType == 1 || data.resType == 3) {
        localUrl = CloudAlbumutils.getImagePath(bssid, data.hdurl, data.resType == 3);
        if (new File(localUrl).exists()) {
          data.isDownload = true;
          data.localUrl = localUrl;
        } else {
          data.isDownload = false;
        }
      }else {
        localUrl = CloudAlbumutils.getVideoSavePath(bssid, data.hdurl, data.resType == 4);
        if (new File(localUrl).exists()) {
          data.isDownload = true;
          data.localUrl = localUrl;
        } else {
          data.isDownload = false;
        }
      }
    }
  }

  /**
   * Builds an image path under the bssid's trunk directory, index 0, from the remote file name.
   */
  private String getImagePath(CloudAlbumData data) {
    String name = FileUtils.getFileName(data.hdurl);
    return StorageMgr.getTrunkPathBySsid(bssid, 0) + name;
  }

  /**
   * Splits the selection into files already on disk, whose paths go to urlList, and files to
   * fetch, which become VVideo or VImage download tasks. Capture items, alarmType 74, are queued
   * as non-urgent. If nothing needs fetching, share mode shares immediately, while plain mode
   * toasts that the files are already downloaded.
   */
  private void downloadUrgentFile(boolean isSelectAlbum) {
    // In share mode the tip check runs first; for a selection within limits it shows nothing.
    if(isSelectAlbum) {
      noSelectTips();
    }
    String localUrl = null;
    for (CloudAlbumData data : selectSet) {
      if(data.isVideo) {
        localUrl = CloudAlbumutils.getVideoSavePath(bssid, data.hdurl, data.resType == 4);
        if (new File(localUrl).exists()) {
          urlList.add(localUrl);
        } else {
          VBaseFile file = new VVideo();
          file.id = (int) data.id;
          file.remoteUrl = data.hdurl;
          file.name = FileUtils.getFileName(file.remoteUrl);
          file.type = 7;
          file.localUrl = localUrl;
          file.albumsId = VAlbum.getIdByPath(localUrl);
          file.createTime = data.commitDate;
          file.isAssociateFile = true;
          // 74 为抓拍类型，其余为紧急文件
          if(data.alarmType == 74) {
            file.isUrgentFile = false;
          }else {
            file.isUrgentFile = true;
          }
          unDownloadFileList.add(file);
        }
      }else {
        localUrl = CloudAlbumutils.getImagePath(bssid, data.hdurl, data.resType == 3);
        if (new File(localUrl).exists()) {
          urlList.add(localUrl);
        } else {
          VBaseFile file = new VImage();
          file.id = (int) data.id;
          file.remoteUrl = data.hdurl;
          file.createTime = data.commitDate;
          file.name = FileUtils.getFileName(file.remoteUrl);
          file.type = 7;
          file.localUrl = localUrl;
          file.albumsId = VAlbum.getIdByPath(localUrl);
          file.isAssociateFile = true;
          if(data.alarmType == 74) {
            file.isUrgentFile = false;
          }else {
            file.isUrgentFile = true;
          }
          unDownloadFileList.add(file);
        }
      }
    }
    // Fixed here so progress reads finished-of-total while the queue shrinks.
    totalSize = unDownloadFileList.size();
    if (unDownloadFileList.size() > 0) {
      downloadMgr.download(unDownloadFileList);
      showOperateFileDialog(MessageFormat.format(getString(R.string.dialog_operate_file_des), getString(R.string.dialog_operate_file_download)));
    } else {
      if(isSelectAlbum) {
        toShareData();
      }else {
        if(!selectSet.isEmpty()) {
          VToast.makeLong(getString(R.string.title_file_has_download));
        }
      }
    }
  }

  /**
   * Builds the video save path under the bssid's trunk directory, index 1, from the URL's last
   * path segment. The H.265 marker is stripped from the name when the phone lacks hardware
   * decoding.
   */
  private String getVideoSavePath(CloudAlbumData data) {
    String hdurl = data.hdurl;
    String fileName = hdurl.substring(hdurl.lastIndexOf("/") + 1);
// 不支持硬件解码取消265
    if (PhoneMgr.supportHardDecode != PhoneMgr.HD_DECODE) {
      fileName = SportUtils.removeH265VideoName(fileName);
    }
    return StorageMgr.getTrunkPathBySsid(bssid, 1) + fileName;
  }

  /**
   * Returns null when the coordinates cannot be resolved or the address is empty.
   */
  private String getLocationInfo(VLatLng latLng) {
    VLocationInfo info = GpsUtils.transLocation(latLng);
    if (info != null) {
      String address = info.address;
      if (address != null && !TextUtils.isEmpty(address)) {
        return address;
      }
    }
    return null;
  }

  /**
   * Loads page pageNum for eventType and uuid on a background thread. The network check only
   * warns; the query still runs. A null result counts as failure and only ends the spinner. An
   * empty first page shows the empty view. A first page replaces the old items, and an empty later
   * page turns off pull-up by switching to PULL_FROM_START.
   */
  private void getAlbumList(final int eventType) {
    VLog.v(TAG,"getAlbumList;eventType" + eventType);
    isNetWorkAvailable();
    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, ArrayList<CloudAlbumData>>() {
      @Override
      protected ArrayList<CloudAlbumData> doInBackground(Object[] params) {
        return dao.queryCloudAlbum(eventType, pageNum, uuid);
      }

      @Override
      protected void onPreExecute() {
        if(pageNum == PAGE_ONE) {
          isAutoRefresh = true;
          pullToRefreshStickNavGridView.setRefreshing();
        }
      }

      @Override
      protected void onPostExecute(ArrayList<CloudAlbumData> result) {
        if(result == null) {
          refreshEnd();
          isAutoRefresh = false;
          VToast.makeShort(R.string.track_rank_no_network_alert);
          return;
        }

        if (isRefreshbyHand) {
          isRefreshbyHand = false;
          listener.onRefresh();
        }

        if (pageNum == PAGE_ONE && result.size() == 0) {
          showEmptyView();
          refreshEnd();
          isAutoRefresh = false;
          return;
        }

        if(pageNum == PAGE_ONE) {
          clearData();
        }

        if(result.size() > 0) {
          pageNum++;
        }else {
          pullToRefreshStickNavGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        // sortData runs before the new page is appended, so it orders only the items already held;
        // the new page keeps the DAO's order.
        sortData();
        dataList.addAll(result);
        syncLocalData(result);
        filterDownloadData();
        adapter.notifyDataSetChanged();
        refreshEnd();
        isAutoRefresh = false;
      }

    });
  }



  /**
   * Orders dataList newest first by commitDate. Example: items at 1000 and 2000 come out 2000 then
   * 1000. Explicit comparisons avoid the overflow that subtracting longs into an int could cause.
   */
  private void sortData(){
    Collections.sort(dataList, new Comparator<CloudAlbumData>() {
      @Override
      public int compare(CloudAlbumData lhs, CloudAlbumData rhs) {
        if (lhs.commitDate > rhs.commitDate) {
          return -1;
        }
        if (lhs.commitDate < rhs.commitDate) {
          return 1;
        }
        return 0;
      }
    });
  }

  /**
   * Same descending order, but by eventTime, on a list the caller supplies; null is ignored.
   */
  public void sortData(ArrayList<CloudAlbumData> list) {
    if (list == null) {
      return;
    }
    Collections.sort(list, new Comparator<CloudAlbumData>() {
      @Override
      public int compare(CloudAlbumData lhs, CloudAlbumData rhs) {
        if (lhs.eventTime > rhs.eventTime) {
          return -1;
        }
        if (lhs.eventTime < rhs.eventTime) {
          return 1;
        }
        return 0;
      }
    });
  }

  /**
   * Builds a VVideo or VImage for each item from its remote URL, expected local path, album id and
   * urgency (alarmType 74 is non-urgent), and appends it to fileList. A DAO row is inserted when
   * none exists for the path. When a row exists and the file is missing, the row is updated with
   * isDownFinish false; when both exist the row is left alone. This is called from onPostExecute,
   * so it runs on the main thread.
   */
  private void syncLocalData(ArrayList<CloudAlbumData> result) {
    for(CloudAlbumData data : result) {
      if(data.isVideo) {//视频
        String localUrl = CloudAlbumutils.getVideoSavePath(bssid, data.hdurl, data.resType == 4);
        VVideo video = new VVideo();
        video.id = (int) data.id;
        video.cloudAlbumId = data.id;
        video.remoteUrl = data.hdurl;
        video.createTime = data.commitDate;
        video.duration = getVideoTs(video.remoteUrl);
        video.name = FileUtils.getFileName(video.remoteUrl);
        video.type = video.findTypeByName(video.name);
        video.localUrl = localUrl;
        video.albumsId = VAlbum.getIdByPath(localUrl);
        video.thumUrl = data.thumUrl;
        video.isAssociateFile = true;
        video.isDownFinish = false;
        video.isDeleted = false;
        if(data.alarmType == 74) {
          video.isUrgentFile = false;
        }else {
          video.isUrgentFile = true;
        }
        fileList.add(video);
        if (AppLib.getInstance().localResMgr.videoDao.queryByFilePath(video.localUrl) == null) {
          AppLib.getInstance().localResMgr.videoDao.insert(video);
        }else {
          //是否下载
          if (!new File(video.localUrl).exists()) {
            AppLib.getInstance().localResMgr.videoDao.updateByLocalUrl(video);
          }
        }
      }else {//图片

        String localUrl = CloudAlbumutils.getImagePath(bssid, data.hdurl, data.resType == 3);
        VImage image = new VImage();
        image.id = (int) data.id;
        image.cloudAlbumId = data.id;
        image.remoteUrl = data.hdurl;
        image.createTime = data.commitDate;
        image.name = FileUtils.getFileName(image.remoteUrl);
        image.type = image.findTypeByName(image.name);
        image.localUrl = localUrl;
        image.thumUrl = data.thumUrl;
        image.albumsId = VAlbum.getIdByPath(localUrl);
        image.isAssociateFile = true;
        image.isDownFinish = false;
        image.isDeleted = false;
        if(data.alarmType == 74) {
          image.isUrgentFile = false;
        }else {
          image.isUrgentFile = true;
        }
        fileList.add(image);
        if (AppLib.getInstance().localResMgr.imageDao.queryByFilePath(image.localUrl) == null) {
          AppLib.getInstance().localResMgr.imageDao.insert(image);
        }else {
          if (!new File(image.localUrl).exists()) {
            AppLib.getInstance().localResMgr.imageDao.updateByLocalUrl(image);
          }
        }
      }
    }

  }

  /**
   * Resolves a place name only for the first item of each day and copies it to the following
   * same-day items, so it relies on dataList being grouped by day. comitTime starts at 0, so the
   * first item is always resolved. Example: three items on one day cost one lookup. The grid
   * refreshes when the work finishes.
   */
  private void updateLocationInfo(){
    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Void>() {

      @Override
      protected Void doInBackground(Object[] objs) {
        String location = "";
        long comitTime = 0;
        VLocationInfo info;
        for (CloudAlbumData data : dataList) {
          if (!TimeUtils.isSameDay(data.commitDate, comitTime)) {
            info = GpsUtils.transLocation(new VLatLng(data.latitude, data.longitude, 0));
            if (info != null) {
              data.location = info.toLocation();
            } else {
              data.location = "";
            }
            location = data.location;
            comitTime = data.commitDate;
          }else {
            data.location = location;
          }
        }
        return null;
      }

      protected void onPostExecute(Void result) {
        adapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * When offline, it stops the spinner, shows the empty view if nothing is loaded, and toasts; it
   * does not stop the caller.
   */
  private void isNetWorkAvailable () {
    if(!NetworkUtils.isInternetConnected()) {
      VLog.v(TAG,"network erro!");
      pullToRefreshStickNavGridView.onRefreshComplete();
      if(dataList != null && dataList.isEmpty()) {
        showEmptyView();
      }
      VToast.makeShort(R.string.track_rank_no_network_alert);
    }
  }

  public void setBssid(String bssid) {
    this.bssid = bssid;
  }

  public interface OnRefreshListener {
    void onRefresh();
    void loadMore();
  }

  public void setonRefreshListener(OnRefreshListener listener) {
    this.listener = listener;
  }

  /**
   * After an empty-view tap the swap to the empty layout waits 3000 ms, so the retry spinner is
   * seen; otherwise the swap happens at once.
   */
  public void showEmptyView() {
    if(emtyViewrefresh) {
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          pullToRefreshStickNavGridView.setVisibility(View.GONE);
          emptyView.setVisibility(View.VISIBLE);
          emtyViewrefresh = false;
        }
      }, 3000);
    }else {
      pullToRefreshStickNavGridView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
  }

  private void clearData() {
    if(!dataList.isEmpty()) {
      dataList.clear();
    }
    if(!fileList.isEmpty()) {
      fileList.clear();
    }
  }

  //设置数据
  public void setData(int eventType) {
    VLog.v(TAG,"setData;type" + eventType + "pageNum=" + pageNum);
    this.eventType = eventType;
    getAlbumList(eventType);
    updateViewScrollStatus();
  }

  private void updateViewScrollStatus() {
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pullToRefreshStickNavGridView.getLayoutParams();
    // eventType 74 shows the capture no-data text; every other type shows the urgent no-data text.
    if(eventType == 74) {
      emptyIv.setImageResource(R.drawable.ic_video_nodata);
      emptyTv.setText(context.getString(R.string.title_capture_nodata));
    }else {
      emptyIv.setImageResource(R.drawable.ic_video_nodata);
      emptyTv.setText(context.getString(R.string.title_urgent_nodata));
    }
  }

  /**
   * Ends the refresh spinner, waiting 3000 ms after an empty-view tap for the same reason as
   * showEmptyView.
   */
  private void refreshEnd() {
    if(emtyViewrefresh) {
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          pullToRefreshStickNavGridView.onRefreshComplete();
          emtyViewrefresh = false;
        }
      }, 3000);
    }else {
      pullToRefreshStickNavGridView.onRefreshComplete();
    }

  }

  @Override
  public void refreshUI() {
    adapter.notifyDataSetChanged();
  }

  /**
   * Same parsing as getVideoTs but formatted for display; returns an empty string when parsing
   * fails.
   */
  private String getVideoTime(String url) {
    try {
      String time = FileUtils.getUrlFileName(url);
      String[] timeArr = time.split("_");
      int length = timeArr.length;
      if(length > 0) {
        return TimeUtils.generateDesTime(Long.parseLong(timeArr[length - 1]) * 1000);
      }
    } catch (Exception e) {
      VLog.v(TAG, e.getMessage());
    }
    return "";
  }

  /**
   * Takes the last underscore-separated token of the URL's file name as seconds and returns
   * milliseconds. Example: a last token of 15 gives 15000. A non-numeric token throws
   * NumberFormatException, which is caught, and 0 is returned.
   */
  private long getVideoTs(String url){
    try {
      String time = FileUtils.getUrlFileName(url);
      String[] timeArr = time.split("_");
      int length = timeArr.length;
      if(length > 0) {
        //获取分割数组的最后一位,防止url中多个_情况
        return Long.parseLong(timeArr[length - 1]) * 1000;
      }
    } catch (Exception e) {
      VLog.v(TAG, e.getMessage());
    }
    return 0;
  }

  /**
   * True if any underscore-separated token is 13 or 14 characters long; the characters themselves
   * are not checked to be digits.
   */
  private boolean isContainTimestamp(String url){
    String time = FileUtils.getUrlFileName(url);
    String[] timeArr = time.split("_");
    for(String t : timeArr) {
      if(t.length() == 13 || t.length() == 14) {
        return true;
      }
    }
    return false;
  }

  public void setOnFileSelectListener(IFileSelectListener listener) {
    fileSelectListener = listener;
  }

  /**
   * allCount is the number selected; isSelectAll is true only when a non-empty list is fully
   * selected.
   */
  public interface IFileSelectListener {
    void selectNumCallBack(int allCount, boolean isSelectMode, boolean isSelectAll);
  }

  /**
   * Does nothing outside select mode. It hides the menu and cover, turns pull in both directions
   * back on, clears the selection and refreshes download tags. The counters are not reset here;
   * toSelectMode resets them on the next entry.
   */
  public void exitSelectMode() {
    if (!isSelectMode)
      return;
    isSelectMode = false;
    bottomDialog.dismiss();
    pullToRefreshStickNavGridView.setMode(PullToRefreshBase.Mode.BOTH);

    coverView.setVisibility(View.GONE);
    selectSet.clear();
    filterDownloadData();
    updateSelectNum();
    adapter.notifyDataSetChanged();
  }

  public boolean getSelectMode() {
    return isSelectMode;
  }

  /**
   * Returns early when everything is already selected. Otherwise it adds every item. Example:
   * three items with one image already chosen adds two, and only those two move the counters.
   */
  public void toSelectAll() {
    if(selectSet.size() == dataList.size()) {
      return;
    }
    for(int i = 0; i < dataList.size(); i++) {
      CloudAlbumData temp = dataList.get(i);
      // 已选中的不重复计数
      if(selectSet.add(temp)) {
        if(temp.isVideo) {
          videoselectNum++;
        }else {
          imgselectNum++;
        }
      }
    }
    updateSelectNum();
    adapter.notifyDataSetChanged();
  }

  /**
   * Resets both counters with the set; the isSelect flags are corrected on the next bind, since
   * getView rebuilds them from selectSet.
   */
  public void cancelSelectAll() {
    if(selectSet.size() == 0) {
      return;
    }
    videoselectNum = 0;
    imgselectNum = 0;
    selectSet.clear();
    updateSelectNum();
    adapter.notifyDataSetChanged();
  }

  /**
   * 进入批量操作
   */

  public void toSelectMode() {
    if (isSelectMode)
      return;
    if(dataList.size() == 0) {
      return;
    }
    isSelectMode = true;

    bottomDialog.show();
    if(!isCollectionsEmpty) {
      coverView.setVisibility(View.VISIBLE);
    }
    pullToRefreshStickNavGridView.setMode(PullToRefreshBase.Mode.DISABLED);
    videoselectNum = 0;
    imgselectNum = 0;
    updateSelectNum();
    adapter.notifyDataSetChanged();
  }

  /**
   * Uses the same limits as doShare. Example: ten images, or one image plus one video, switch the
   * share icon to ic_share_file_selected. The listener then receives the selected count and
   * whether everything is selected.
   */
  private void updateSelectNum() {
    if(videoselectNum > 1 || imgselectNum > 9 || (imgselectNum > 0 && videoselectNum > 0)) {
      ivFileShareImg.setBackground(getResources().getDrawable(R.drawable.ic_share_file_selected));
    }else {
      ivFileShareImg.setBackground(getResources().getDrawable(R.drawable.file_share_button_selector));
    }

    if (fileSelectListener != null) {
      fileSelectListener.selectNumCallBack(selectSet.size(), isSelectMode, dataList.size() > 0 && dataList.size() == selectSet.size());
    }
  }

  //初始化监听
  private void initListener() {
    AppLib.getInstance().localResMgr.register(2293761, this);
    AppLib.getInstance().localResMgr.register(2293762, this);
    AppLib.getInstance().localResMgr.register(2293763, this);
    AppLib.getInstance().localResMgr.register(2293764, this);
    fileDownloadListener = new FileDownloadListener() {
      @Override
      public void onStart(FileLoadInfo info) {
        VLog.v(TAG,"download is start");
      }

      @Override
      public void onFinish(FileLoadInfo info) {
        VLog.v(TAG,"download is finish");
        uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_FINISH, info));
      }

      @Override
      public void onDownError(FileLoadInfo info) {
      }

      @Override
      public void onCanceled(FileLoadInfo info) {
        VLog.v(TAG,"download is cancel");
        uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_CANCEL, info));
      }

      @Override
      public void onDownloadSizeChanged(FileLoadInfo info) {
        VLog.v(TAG,"download is onDownloadSizeChanged");
        uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_PROGRESS, info));
      }
    };
    downloadMgr.registerListener(fileDownloadListener);

    pullToRefreshStickNavGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        isNetWorkAvailable();
        VLog.v(TAG,"onPullDownToRefresh;isAutoRefresh:" + isAutoRefresh);
        // Skips a pull-down that arrives while getAlbumList's own first-page spinner is running.
        if(isAutoRefresh) {
          return;
        }
        pageNum = 1;
        isRefreshbyHand = true;
        pullToRefreshStickNavGridView.setMode(PullToRefreshBase.Mode.BOTH);
        getAlbumList(eventType);
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
          listener.loadMore();
      }
    });


    titleTv.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
          if(!isSelectMode) {
            Intent intent = new Intent(context, CloudCollectionsActivity.class);
            intent.putExtra("extra_uuid", uuid);
            intent.putExtra("extra_collision_bssid", bssid);
            context.startActivity(intent);
          }
      }
    });

    // Retries from the empty state. It shows the grid, restarts at page 1 and calls setRefreshing.
    // The load itself happens only if that call reaches onPullDownToRefresh, which then calls
    // getAlbumList.
    mainView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        emptyView.setVisibility(View.GONE);
        pullToRefreshStickNavGridView.setVisibility(View.VISIBLE);
        pageNum = 1;
        emtyViewrefresh = true;
        isRefreshbyHand = true;
        pullToRefreshStickNavGridView.setRefreshing();
      }
    });
  }

  /**
   * The first two ids recompute download tags. 2293764 carries a CloudAlbumData whose selection
   * state comes from the detail screen. 2293763 carries a Long id to remove, applied on the UI
   * thread. It always returns false.
   */
  @Override
  public boolean msgArrival(final int msgId, final Object msgObj) {
    switch (msgId) {
      case 2293761:
      case 2293762:
        filterDownloadData();
        adapter.notifyDataSetChanged();
        break;
      case 2293764:
        CloudAlbumData data = (CloudAlbumData) msgObj;
        initCheckedData(data);
        break;
      case 2293763:
        long id = (Long) msgObj;
        runOnUi(new Runnable() {
          @Override
          public void run() {
            removeData(id);
          }
        });
        break;
    }
    return false;
  }

  /**
   * Finds items by id and, only when the state differs, adds or removes them from selectSet and
   * copies isSelect before updating the counts and grid.
   */
  private void initCheckedData(CloudAlbumData data) {
    //从详情页更新集合数据，check也需要修改
    for(CloudAlbumData d : dataList) {
      if(data.id == d.id ) {
        if(d.isSelect == data.isSelect) {
          break;
        }
        if (d.isSelect && !data.isSelect) {
          if(selectSet.remove(d)) {
            if(d.isVideo) {
              videoselectNum--;
            }else {
              imgselectNum--;
            }
          }
        } else if(!d.isSelect && data.isSelect) {
          if(selectSet.add(d)) {
            if(d.isVideo) {
              videoselectNum++;
            }else {
              imgselectNum++;
            }
          }
        }
        d.isSelect = data.isSelect;
        updateSelectNum();
        adapter.notifyDataSetChanged();
      }
    }
  }

  private View.OnClickListener bottomMenuListener;

  /**
   * Releases only the download listener; destoryView also unregisters from localResMgr and drops
   * downloadMgr.
   */
  @Override
  public void onDestroy() {
    if(fileDownloadListener != null && downloadMgr != null) {
      downloadMgr.unRegisterListener(fileDownloadListener);
    }
  }

  public void destoryView() {
    if(downloadMgr != null) {
      downloadMgr.unRegisterListener(fileDownloadListener);
    }
    AppLib.getInstance().localResMgr.unRegister(CloudCommonView.this);
    downloadMgr = null;
  }

  /**
   * Posts to the UI thread and writes progress (0 to 100) with a finished-of-total title; it does
   * nothing when no dialog is showing.
   */
  private void updateOperateFileDialog(final int progress, final int doneFileCount,
                                       final int total) {
    runOnUi(new Runnable() {
      @Override
      public void run() {
        if (progressDialog != null && progressDialog.isShowing())
          progressDialog.setProgress(progress, MessageFormat.format(
              getString(R.string.dialog_file_download_batch_title), doneFileCount, total));
      }
    });

  }

  /**
   * Creates a fresh dialog on each call, with a range of 0 to 100. Both its close callback and the
   * back key cancel the pending downloads.
   */
  private void showOperateFileDialog(String title) {
    progressDialog = new FileOperateProgressDialog(context);
    progressDialog.isBackCancel = false;
    progressDialog.setMax(100);
    progressDialog.setProgressDes(title);
    progressDialog.setCloseCallback(new VCallBack() {
      @Override
      public Object callBack(Object resultObj) {
        cancelDownload();
        return null;
      }
    });

    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          cancelDownload();
        }
        return false;
      }
    });
    progressDialog.show();
  }

  /**
   * Shows at most one tip, checked in order: nothing selected, images and videos mixed, more than
   * nine images, more than one video.
   */
  private void noSelectTips() {
    if(selectSet.size() == 0) {
      VToast.makeLong(getString(R.string.cloudalbum_item_noselect_msg));
      return;
    }
    if(imgselectNum > 0 && videoselectNum > 0) {
      VToast.makeLong(getString(R.string.cloudalbum_item_select_imgandvideo_msg));
      return;
    }
    if(imgselectNum > 9) {
      VToast.makeLong(getString(R.string.cloudalbum_item_img_msg));
      return;
    }
    if(videoselectNum > 1) {
      VToast.makeLong(getString(R.string.cloudalbum_item_video_msg));
      return;
    }

  }

  /**
   * Cancels the queued files, empties the queue so a late finish callback finds no match, and
   * leaves select mode.
   */
  private void cancelDownload() {
    downloadMgr.canel(unDownloadFileList);
    unDownloadFileList.clear();
    isShareMode = false;
    exitSelectMode();
  }

  /**
   * Also caches the device model for getView's badge check, using a single space when no device
   * matches uuid.
   */
  public void setUuid(String uuid) {
    this.uuid = uuid;
    Device device = AppLib.getInstance().devMgr.getDevByUuid(uuid);
    model = device != null ? device.model : " ";
  }
}
