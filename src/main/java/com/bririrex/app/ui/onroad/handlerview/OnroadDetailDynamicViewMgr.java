/*
 * Builds the changing parts of a trip-detail screen for one Resfrag: a square image grid or an
 * image pager, a top video player, a vote area and a map of the recorded track. The constructor
 * works out portrait sizes from the display, and the image, video and map layouts all use those
 * sizes. Clicks on grid images and on map markers both become a position among the fragment's type
 * 1 or 4 objects, and that position opens the image pager. showTopTrak needs addMapViewLayout to
 * run first, because it uses the map adapter, map view and mode buttons that method stores. It
 * starts a background task that loads track points and collects markers and bounds, then draws the
 * line, the endpoints and the merged markers when the task finishes; after that, updateMapMarker
 * redraws the markers whenever the zoom changes.
 */
package com.bririrex.app.ui.onroad.handlerview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cam.ddpai_overseas.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.gpsmgr.model.VTrackInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.IMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.map.modle.VMarker;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCacheUtil;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.OnroadImagesPagerActivity;
import com.bririrex.app.ui.activity.TraceDetailActivity;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.onroad.widget.StoryVideoExpandView;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VViewInflate;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.story.vote.StoryVoteView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OnroadDetailDynamicViewMgr {
    /**
     * Tag passed to VLog when the recentre button's map animation throws.
     */
    private static final java.lang.String TAG = "OnroadDetailDynamicViewMgr";

    /**
     * Recentre button from the map layout; addMapViewLayout sets it and showTopTrak gives it a
     * listener that fits the map to mBounds.
     */
    private View locationView;

    /**
     * Button that opens the full track screen; it only acts when the fragment given to showTopTrak
     * has a track.
     */
    private View fullTraceView;
    //vote
    private StoryVoteView voteView;

    /** 一行列图片数量: 3 */
    public final static int LINE_IMG_NUM = 3;

    /**
     * Host activity: it inflates views, starts the pager and track screens, and is checked for
     * destruction before each Glide load.
     */
    private Activity mContext;
    /**
     * Fragment whose resource objects and track feed the image, video and map layouts; the vote
     * methods take their own Resfrag instead.
     */
    private Resfrag frag;
    /**
     * Display metrics that the constructor rewrites to portrait, so grid cell widths and the
     * fallback zoom width use the shorter screen side.
     */
    private DisplayMetrics dm;
    /**
     * Every image view that addImageView creates, kept so updateAllImageCacheView can start their
     * loads again; holders compare by view, so each view has one entry.
     */
    private HashSet<ImageViewCacheHolder> imgCacheViews = new HashSet<>();
    //顶部区域大小
    private int topviewWidth;
    /**
     * Height of the map and video areas, 9/16 of their width.
     */
    private int topviewHeight;
    //单张图片空域大小
    private int sigleImgWidth;
    /**
     * The single-image cell is square, with a side equal to the portrait width.
     */
    private int sigleImgHeight;

    //地图控制器
    private AbsMapAdapter mapCtrl;
    /**
     * Markers that DrawPolyLineTask fills on a background thread and updateMapMarker reads on the
     * main thread; both lock the list itself.
     */
    private List<VMarker> markers = new ArrayList<VMarker>();
    /**
     * Zoom seen at the last finished map change; it starts at 0, so the first finished change at
     * any other zoom redraws the markers.
     */
    private float mapZoomlevel = 0;
    /**
     * The adapter's map view; its width and height give the zoom that fits the track bounds.
     */
    private View mapView;
    //存放所有添加到地图的标记marker
    private List<Object> markerOverlay = new ArrayList<>();

    public OnroadDetailDynamicViewMgr(Activity context, Resfrag frag) {
        this.mContext = context;
        this.frag = frag;
        dm= DisplayUtils.getDisplaySize(context);
        // The display size is forced to portrait here: height takes the larger side and width the
        // smaller. Both sides are read before either is changed, so min(width, height) yields the
        // original smaller side. For example, 1920x1080 and 1080x1920 both become width 1080 and
        // height 1920.
        int w = dm.widthPixels, h = dm.heightPixels;
        dm.heightPixels = Math.max(w, h);
        dm.widthPixels = Math.min(w, h);
        // On a 1080-pixel-wide screen the top area becomes 1080 by 607, because 1080*9/16 = 607.5
        // truncates in integer division, and the single image cell becomes 1080 by 1080.
        topviewWidth = dm.widthPixels;
        topviewHeight =topviewWidth*9/16;
        sigleImgWidth = topviewWidth;
        sigleImgHeight = sigleImgWidth;
    }

    /**
     * Pairs an image view with the URL, requested pixel size and average colour it loads, so
     * updateImageCacheView can repeat the same load later.
     */
    public static class ImageViewCacheHolder {
        public VNetworkImageView imgView;
        String averageColor;
        public String imageUrl;
        int imageWidth;
        int imageHeight;

        public ImageViewCacheHolder(VNetworkImageView imgView, String imageUrl, int width, int height, String averageColor) {
            this.averageColor = averageColor;
            this.imageUrl = imageUrl;
            this.imgView = imgView;
            this.imageHeight = height;
            this.imageWidth = width;
        }

        /**
         * Only the image view counts for equality and hash, so two holders for one view are a
         * single entry in the HashSet whatever their URLs.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ImageViewCacheHolder)) return false;
            ImageViewCacheHolder that = (ImageViewCacheHolder) o;
            return Objects.equals(imgView, that.imgView);
        }

        @Override
        public int hashCode() {
            return imgView != null ? imgView.hashCode() : 0;
        }
    }
    /**
     * The holder takes params.width and params.height as the requested download size, so callers
     * pass explicit pixel sizes; the position tag is the image's index among the type 1 or 4
     * objects.
     */
    private ImageView addImageView(LinearLayout.LayoutParams params, ResObj image,int position) {
        VNetworkImageView imgView = new VNetworkImageView(mContext);
        imgView.setBackgroundColor(mContext.getResources().getColor(R.color.comm_image_unload_bg_color));
        ImageViewCacheHolder holder = new ImageViewCacheHolder(imgView, image.remotePath, params.width, params.height, image.averageColor);
        imgView.setLayoutParams(params);
        imgCacheViews.add(holder);
        updateImageCacheView(holder);

        imgView.setOnClickListener(imgOnclickListener);
        // The click listener reads this same tag key back and casts it to int.
        imgView.setTag(R.id.glide_image_holder, position);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imgView;
    }

    /**
     * One listener shared by every grid image; the view's tag gives the index to open.
     */
    private View.OnClickListener imgOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.glide_image_holder);
            intoImagePage(position);
        }
    };
    //给点位置进入图片页面查看
    private void intoImagePage(int position) {

        // Rebuilds the same filtered list of type 1 or 4 objects that the grid uses, so grid tags
        // and marker-click positions index into it.
        ArrayList<ResObj> images = new ArrayList<ResObj>();
        ResObj obj;

        for (int i=0;i<frag.resobjs.size();i++){
            obj = frag.resobjs.get(i);
            if (obj.type == 1||obj.type == 4){
                images.add(obj);
            }
        }
        // Nothing opens when no object passes the filter. Out-of-range positions are clamped: with
        // 4 images, 7 opens the fourth image and -2 opens the first.
        if (images.isEmpty()||frag.resobjs.isEmpty()){
            return;
        }
        if (position < 0) {
            position = 0;
        } else if (position >= images.size()) {
            position = images.size() - 1;
        }

        // The pager gets the filtered list and the start index as extras and is started for a
        // result with request code 14.
        Intent intent = new Intent(mContext, OnroadImagesPagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putParcelableArrayListExtra("imgs_extr", images);
        intent.putExtra("img_pos", position);
        mContext.startActivityForResult(intent, 14);
    }
    /**
     * Stops when the activity is destroyed, because Glide refuses to start a load for a destroyed
     * activity.
     */
    private void updateImageCacheView(final ImageViewCacheHolder holder) {
        if (mContext.isDestroyed()){
            return;
        }
        // The download URL is built for the holder's size. The placeholder is a flat colour made
        // from the average colour after DrawableUtils.updateAvecolor, with a '#' prefix.
        // DiskCacheStrategy.RESULT caches the resized result rather than the source.
        Glide.with(mContext)
                .load(RemoteUtils.getImgDownUrls(holder.imageUrl, holder.imageWidth, holder.imageHeight))
                .placeholder(new ColorDrawable(Color.parseColor("#"+DrawableUtils.updateAvecolor(holder.averageColor))))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.imgView);
    }

    //添加地图
    public AbsMapAdapter addMapViewLayout(LinearLayout mpLayoutWrapper) {

        // Inflates the map layout and sizes its map wrapper to the top area. It keeps the adapter,
        // the map view and the two mode buttons for showTopTrak, and clears the wrapper first, so
        // a repeated call replaces the map.
        View trackLayout = VViewInflate.inflate(mContext, R.layout.onroad_detail_map, null);
        VMapView mapWrapper = (VMapView)trackLayout.findViewById(R.id.trace_map_wrapper);
        locationView = trackLayout.findViewById(R.id.location_mode_btn);
        fullTraceView = trackLayout.findViewById(R.id.full_mode_btn);
        ViewGroup.LayoutParams layoutParams = mapWrapper.getLayoutParams();
        layoutParams.width = topviewWidth;
        layoutParams.height = topviewHeight;
        mapWrapper.setLayoutParams(layoutParams);

        // showTopTrak and DrawPolyLineTask use mapCtrl and mapView directly, so this method must
        // run before either.
        mapCtrl = mapWrapper.getAdapter();
        mapView = mapCtrl.getMapView();

        mpLayoutWrapper.removeAllViews();
        mpLayoutWrapper.addView(trackLayout);
        return mapCtrl;
    }
    /**
     * Shows the type 1 or 4 objects: one image fills a square as wide as the screen, and two or
     * more go in rows of three cells. With no images it returns before clearing, so the wrapper
     * keeps its old content.
     */
    public void addSudokuLayout(LinearLayout imgLayoutWrapper) {

        List<ResObj> images = new ArrayList<ResObj>();
        ResObj obj;
        for (int i=0;i<frag.resobjs.size();i++){
            obj = frag.resobjs.get(i);
            if (obj.type == 1||obj.type == 4){
                images.add(obj);
            }
        }
        int size = images.size();
        if (size <= 0) {
            return;
        }
        imgLayoutWrapper.removeAllViews();
        if (size == 1){
            //一张图片
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(sigleImgWidth, sigleImgHeight);
            itemParams.gravity = Gravity.CENTER;
            imgLayoutWrapper.addView(addImageView(itemParams, images.get(0),0));

        }else {
            LinearLayout.LayoutParams allParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            allParams.gravity = Gravity.CENTER_VERTICAL;
            int lineImgNum = LINE_IMG_NUM;
            int sideMargin = DisplayUtils.dip2px(mContext, 12f);
            // A cell's side is the portrait width minus a 12dp margin on each side, split three
            // ways; if sideMargin comes to 36 px on a 1080 px screen, each cell is (1080 - 72) / 3
            // = 336 px.
            int everyWidth = (dm.widthPixels - 2 * sideMargin) / lineImgNum;
            int seporateWidth = DisplayUtils.dip2px(mContext, 3f);
            // Only the middle column gets 3dp left and right margins, which set it apart from its
            // neighbours, and every cell has the same bottom margin between rows. All cells share
            // these two LayoutParams objects.
            LinearLayout.LayoutParams sideCellParams = new LinearLayout.LayoutParams(everyWidth, everyWidth);
            sideCellParams.bottomMargin = seporateWidth;
            LinearLayout.LayoutParams middleCellParams = new LinearLayout.LayoutParams(everyWidth, everyWidth);
            middleCellParams.bottomMargin = seporateWidth;
            middleCellParams.rightMargin = seporateWidth;
            middleCellParams.leftMargin = seporateWidth;
            // Ceiling division: 7 images give 7/3 = 2 with remainder 1, so there are 3 rows
            // holding 3, 3 and 1 images.
            int totalLines = (size % lineImgNum > 0 ? (size/lineImgNum+1) : (size/lineImgNum));
            int  serialNum = 0;
            for (int i=0;i<totalLines;i++){
                LinearLayout line = new LinearLayout(mContext);
                line.setLayoutParams(allParams);
                // The second condition ends the last row early. serialNum runs across rows, so it
                // equals i*3+j and is both the list index and the click position.
                for (int j = 0; j < lineImgNum && j + i * lineImgNum < size; j++) {
                    ResObj frameid = images.get(serialNum);
                    LinearLayout.LayoutParams itemParams = (j == 1 ? middleCellParams : sideCellParams);
                    ImageView img = addImageView(itemParams, frameid,serialNum);
                    line.addView(img);
                    serialNum+=1;
                }
                imgLayoutWrapper.addView(line);
            }
        }

        // When params are set, the cast needs the wrapper's params to be LinearLayout params; when
        // none are set, new match-parent by wrap-content params are made.
        ViewGroup.LayoutParams vp = imgLayoutWrapper.getLayoutParams();
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)vp;
        if (layoutParam == null){
            layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }else{
            layoutParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        imgLayoutWrapper.setLayoutParams(layoutParam);

    }
    /**
     * Builds the top player only when the first resource object has type 2, and returns null when
     * it has another type or there are no objects. It sets the expand view's duration, resolution
     * and seek bar from that object, then sizes the wrapper and the player to the top area.
     */
    public VVideoView addVideoViewLayout(LinearLayout videoWrapper,StoryVideoExpandView topVideoviewParent) {

        if (frag.resobjs.isEmpty()){
            return null;
        }
        ResObj obj = frag.resobjs.get(0);
        if (obj.type != 2){
            return null;
        }
        topVideoviewParent.updateDuration(obj.duration);
        topVideoviewParent.updateResolution(obj.isCompressed,obj.quality);
        topVideoviewParent.fillDurationVisible(true);
        topVideoviewParent.setSeekBarEnable(true);
        topVideoviewParent.showSeekBar();

        // The wrapper's params are read before its views are replaced, then reused with the
        // top-area size, or created if missing.
        ViewGroup.LayoutParams vp = videoWrapper.getLayoutParams();
        LinearLayout.LayoutParams videolayoutParam = new LinearLayout.LayoutParams(topviewWidth,topviewHeight);
        VVideoView view = new VVideoView(mContext);
        view.setSRInfo(frag.resobjs.get(0).srType);
        view.setSportViewLayout(videolayoutParam.width, videolayoutParam.height);
        view.setLayoutParams(videolayoutParam);

        videoWrapper.removeAllViews();
        videoWrapper.addView(view);
        // The player's sport display is turned off whenever the fragment carries a traffic event.
        if(frag.trafficEvt != null){
            //对于行车图片,进行特殊处理
            view.setSupportSport(false);
        }
        if (vp == null){
            vp = new LinearLayout.LayoutParams(videolayoutParam.width,videolayoutParam.height);
        }else{
            vp.width = videolayoutParam.width;
            vp.height = videolayoutParam.height;
        }
        videoWrapper.setLayoutParams(vp);

        //初始化播放控制器
        VideoOperateMgr.getInstance().registerVideoView(mContext, view);
        // The play path uses the remote path, or the local path if the remote one is empty. An
        // H.265 remote path, after the cloud manager's CDN replacement, takes over only when
        // PhoneMgr reports hardware decoding.
        String playLocalPath = obj.remotePath,playPath;
        if (StringUtils.isEmpty(playLocalPath)){
            playLocalPath = obj.localPath;
        }
        playPath = playLocalPath;
        if (!StringUtils.isEmpty(obj.remotePathH265)&&PhoneMgr.supportHardDecode == PhoneMgr.HD_DECODE){
            //如果支持H265硬解码
            playPath = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(obj.remotePathH265);
        }
        // The player was registered with VideoOperateMgr above and is now initialised with the
        // resource path, chosen play path, model, thumbnail and top-area size.
        VideoOperateMgr.getInstance().reInitVideoView(view, obj.resourcePath, playPath, frag.getModel(), obj, obj.thumbPath,
                videolayoutParam.width, videolayoutParam.height, true);
        return view;
    }

    /**
     * Puts a pager over all of frag.resobjs, not only the filtered images, and sends its item
     * clicks to the image pager at the item's position.
     */
    public void addViewpagerImagesLayout(LinearLayout imgLayoutWrapper) {
        ViewPagerImageMgr viewPagerMgr = new ViewPagerImageMgr(mContext);
        viewPagerMgr.setResObjects(frag.resobjs);
        viewPagerMgr.setViewItemClickListener(new ViewPagerImageMgr.OnViewItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                intoImagePage(position);
            }
        });
        imgLayoutWrapper.removeAllViews();
        imgLayoutWrapper.addView(viewPagerMgr);
    }

    /**
     * Keeps the vote view so updateVoteAreaLayout can refresh it. Unlike the other add methods it
     * does not clear the wrapper, so each call adds another view.
     */
    public void addVoteAreaLayout(LinearLayout voteLayoutWrapper, Resfrag frag, long storyId,@StoryVoteView.InterFrom int sourceInterFrom){
        voteView = new StoryVoteView(mContext, storyId, sourceInterFrom);
        voteView.updateVoteView(frag);
        voteLayoutWrapper.addView(voteView);
    }

    /**
     * Configures map controls once the map is ready, measures the marker popup, starts
     * DrawPolyLineTask and wires the zoom, marker-click and button listeners. The resfrag argument
     * drives marker clicks and the full-trace button, while the task reads this manager's own
     * frag.
     */
    public void showTopTrak(final Resfrag resfrag) {

        //地图处理
        mapCtrl.initData(() -> {
                mapCtrl.showScaleControl(false);
                mapCtrl.showZoomControls(false);
                //不需要指南针
                mapCtrl.setCompassEnabled(false);
                // 俯视图禁止
                mapCtrl.setOverlookingGesturesEnabled(false);
                //旋转
                mapCtrl.setRotateGesturesEnabled(false);
        });
        //为了求绘制marker标记的负载view的宽高
        View trackMarkerLayout = VViewInflate.inflate(R.layout.track_marker_pup, null);
        // UNSPECIFIED specs let the popup report its natural size; every VMarker the task creates
        // gets this width and height.
        trackMarkerLayout.measure(View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED));
        int markerW = trackMarkerLayout.getMeasuredWidth();
        int markerH = trackMarkerLayout.getMeasuredHeight();
        //异步绘制轨迹线
        SystemUtils.asyncTaskExec(new DrawPolyLineTask(this, markerW, markerH));

        mapCtrl.setOnMapStatusChangeListener(new IMapAdapter.VMapStatusChangeListener() {
						
						@Override
						public void onMapStatusChangeStart(VMapStatus status) {
							
						}
						
						@Override
						public void onMapStatusChangeFinish(VMapStatus status) {
							// The marker merge uses the map's zoom bound, so only a zoom change
							// triggers a redraw; panning at the same zoom does not.
							if (mapZoomlevel != status.getZoom()) {
								updateMapMarker();
								mapZoomlevel = status.getZoom();
							}
						}
						
						@Override
						public void onMapStatusChange(VMapStatus status) {
							
						}
					});
        //标注点击监听回调
        mapCtrl.setOnMarkerClickListener(new IMapAdapter.VMarkerClickListener(){
            @Override
            public boolean onMarkerClick(VMapMarker marker) {
                // Returning false leaves the click to the map for markers without key_path, which
                // includes the start and end markers because they carry no extra info.
                if (!marker.isHaveExtraInfoString()){
                    return false;
                }
                String path = marker.getExtraInfoString("key_path");
                if (StringUtils.isEmpty(path)){
                    return false;
                }
               // The position counts over the image objects of resfrag. The click is consumed even
               // when no object matches the path.
               int position = -1;
                for (ResObj obj: resfrag.resobjs){
                    if (obj.type != 1 && obj.type != 4){
                        continue;
                    }
                    position++;
                    if (path.equals(obj.localPath)||path.equals(obj.remotePath)){
                        intoImagePage(position);
                        break;
                    }
                }
                return true;
            }
        });
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBounds stays null until DrawPolyLineTask finishes, and the button does nothing
                // until then.
                if (mBounds==null){
                    return;
                }
                try {
                    VLatLng startCenter = mBounds.getCenter();
                    // The zoom that fits the bounds is computed from the map view's current size;
                    // any failure is logged and the map does not move.
                    float zoomLevel = VLatLngBounds.zoomLevel(mapView.getWidth(), mapView.getHeight(), mBounds);
                    mapCtrl.animateMapStatus(startCenter, zoomLevel, 1);
                } catch (Exception e) {
                    VLog.e(TAG,e);
                }
            }
        });
        fullTraceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The track screen opens only when resfrag has a track, and it receives resfrag as
                // a Parcelable extra.
                if (resfrag.track == null){
                    return;
                }
                Intent mIntent = new Intent(mContext, TraceDetailActivity.class);
                mIntent.putExtra("extra_resfrag", (Parcelable) resfrag);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(mIntent);
            }
        });
    }
    /**
     * Track bounds that DrawPolyLineTask copies in onPostExecute; the recentre button reads them.
     */
    private VLatLngBounds mBounds;
    /**
     * Parses the track's cached GPS file and builds bounds and markers off the main thread, then
     * draws the line, endpoints and markers on the main thread. It reaches the manager through
     * getT and stops in onPostExecute when that gives null.
     */
    static class DrawPolyLineTask extends WAysnTask<OnroadDetailDynamicViewMgr> {
        private Resfrag resFrag;
        private int markerW, markerH;
        private List<VMarker> markers;
        private VLatLngBounds mBounds;

        public DrawPolyLineTask(OnroadDetailDynamicViewMgr t, int markerW, int markerH) {
            super(t);
            this.markerW = markerW;
            this.markerH = markerH;
            this.resFrag = t.frag;
            // The same list object as the manager's markers, so markers added here reach
            // updateMapMarker; adds lock the list.
            this.markers = t.markers;
        }

        @Override
        protected List<VLatLng> doInBackground(Object... params) {
            // Returns null when there is no track, no cached file path, no parsed points or fewer
            // than two points. The cache lookup uses the track's GPS data path under a key of the
            // user id and nickname joined by '@'.
            MotionTrack track = resFrag.track;
            if(track == null){
                return null;
            }
            String cacheKey = track.gpsDataPath;
            String curSelhPath = VCacheUtil.cacheNetFile.getFilePath(resFrag.user.id + "@" + resFrag.user.nickName, cacheKey);
            List<VLatLng> points  =null;
            VTrackInfo info = new VTrackInfo();
            if (!StringUtils.isEmpty(curSelhPath)) {
                points = MapUtils.getLatlngs(new File(curSelhPath),info);
            }

            if (points == null) {
                return null;
            }
            // Bounds are created before the count check, so a track with a single point leaves
            // empty bounds while the result is null.
            mBounds = new VLatLngBounds();
            if (points.size()<2){
                return null;
            }


            // Tracks with 10000 or more points are cut to the first 9999, so the line and bounds
            // cover only that part.
            if (points.size() >= 10000) {
                points = points.subList(0, 9999);
            }
            for (VLatLng latlng : points) {
                mBounds.putLagLng(latlng);
            }
            // Each resource object of any type gets its creation time by parsing its name as a
            // VImage. It gets a marker bound to its remote path only if that time falls within the
            // track's valid start and end and its LatLng is valid; objects that fail to parse are
            // skipped silently.
            List<ResObj> list = resFrag.resobjs;
            if (list != null && !list.isEmpty()) {
                for (ResObj obj : resFrag.resobjs) {
                    try {
                        VBaseFile bFile = new VImage(null, obj.name);
                        VLatLng latlng = null;
                        if (info.validStart.time <= bFile.createTime && bFile.createTime <= info.validEnd.time) {
                            latlng = obj.getLatLng();
                        }
                        if (latlng != null && latlng.isValid()) {
                            VMarker marker = new VMarker(latlng, markerW, markerH).bind(obj.remotePath);
                            synchronized (markers) { markers.add(marker); }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Track-point markers are made for every point type except 0, 1, 7, 8, and type 2 with
            // an invalid property; each is bound to its TrackPointData.
            List<TrackPointData> trackPointDatas = resFrag.track.trackPointDatas;
            if (trackPointDatas != null && !trackPointDatas.isEmpty()) {
                for (TrackPointData data : resFrag.track.trackPointDatas) {
                    if(data.type == 1 || data.type == 0
                            || data.type == 7 || data.type == 8
                            || (data.type == 2 && !data.isPropertyValid())){
                        continue;
                    }
                    VMarker pointMarker = new VMarker(TrackPointData.getVMakerType(data.type), new VLatLng(data.latitude, data.longitude, data.gpsType), markerW, markerH).bind(data);
                    synchronized (markers) { markers.add(pointMarker); }
                }
            }
            return points;
        }

        @Override
        protected void onPostExecute(Object obj) {
            // A null manager means it is no longer reachable, so nothing is drawn.
            OnroadDetailDynamicViewMgr t = getT();
            if (t == null){
                return;
            }
            List<VLatLng> results = null;
            if (obj != null){
                results = (List<VLatLng>)obj;
            }
            // Bounds are copied even when the result is null, so the recentre button can use
            // whatever bounds the task built.
            t.mBounds = this.mBounds;
            try {
                if (results != null && results.size() > 0) {
                    //pulyline
                    Object polyline;
                    // The line is 6 wide in the track colour and is built for Google or Baidu maps
                    // according to GlobalConfig. Start and end are read back from its point list,
                    // so they are the first and last parsed points.
                    if (GlobalConfig.IS_GOOGLE_MAP){
                        List<LatLng> ggResults = MapUtils.getGGLatlng(results);
                        polyline = new PolylineOptions().width(6).color(OverlayFactory.getTrackColor())
                                .addAll(ggResults);
                    }else{
                        List<com.baidu.mapapi.model.LatLng> baiduResults = MapUtils.getBDLatlng(results);
                        polyline = new com.baidu.mapapi.map.PolylineOptions().width(6).color(OverlayFactory.getTrackColor())
                                .points(baiduResults);
                    }
                    t.mapCtrl.addOverlay(polyline);

                    //起始点标记
                    VLatLng startLatlng,endLatlng;
                    if (GlobalConfig.IS_GOOGLE_MAP){
                        PolylineOptions result = (PolylineOptions)polyline;
                        startLatlng = new VLatLng(result.getPoints().get(0));
                        endLatlng = new VLatLng(result.getPoints().get(result.getPoints().size()-1));
                    }else{
                        com.baidu.mapapi.map.PolylineOptions result = (com.baidu.mapapi.map.PolylineOptions)polyline;
                        startLatlng = new VLatLng(result.getPoints().get(0));
                        endLatlng = new VLatLng(result.getPoints().get(result.getPoints().size()-1));
                    }
                    // Start and end icons are inflated from layouts; Google needs a bitmap
                    // rendered from the view, Baidu builds the descriptor from the view, and both
                    // anchor at the icon's centre.
                    View layoutStartPoint = VViewInflate.inflate(R.layout.track_maker_start, null);
                    Object markStartStartOverlay;
                    if (GlobalConfig.IS_GOOGLE_MAP){
                        BitmapDescriptor bm = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(layoutStartPoint));
                        markStartStartOverlay = new MarkerOptions().position(startLatlng.getGoogle()).anchor(0.5f, 0.5f).icon(bm);
                    }else{
                        com.baidu.mapapi.map.BitmapDescriptor bm = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(layoutStartPoint);
                        markStartStartOverlay = new com.baidu.mapapi.map.MarkerOptions().position(startLatlng.getBaidu()).anchor(0.5f, 0.5f).icon(bm);
                    }
                    t.mapCtrl.addOverlay(markStartStartOverlay);

                    View layoutEndPoint = VViewInflate.inflate(R.layout.track_maker_end, null);
                    Object markEndStartOverlay;
                    if (GlobalConfig.IS_GOOGLE_MAP){
                        BitmapDescriptor bm = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(layoutEndPoint));
                        markEndStartOverlay = new MarkerOptions().position(endLatlng.getGoogle()).anchor(0.5f, 0.5f).icon(bm);
                    }else{
                        com.baidu.mapapi.map.BitmapDescriptor bm = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(layoutEndPoint);
                        markEndStartOverlay = new com.baidu.mapapi.map.MarkerOptions().position(endLatlng.getBaidu()).anchor(0.5f, 0.5f).icon(bm);
                    }
                    t.mapCtrl.addOverlay(markEndStartOverlay);
                }
                // The bounds polygon is added whether or not a line was drawn; any exception in
                // this block is printed and the map keeps whatever was already added.
                t.mapCtrl.addOverlay(OverlayFactory.getFuzzyBoundsPolygonOverlay(1));

                VLatLng startCenter = t.mBounds.getCenter();
                float zoomLevel = VLatLngBounds.zoomLevel(t.mapView.getWidth(), t.mapView.getHeight(), t.mBounds);

                /** mapView 尚未布局（宽为0）时，用屏幕宽度和地图高度自行计算zoom */
                if (t.mapView.getWidth() == 0){
                    int heightPixels = t.mContext.getResources().getDimensionPixelSize(R.dimen.track_mapview_height);
                    zoomLevel = VLatLngBounds.zoomLevel(t.dm.widthPixels, heightPixels, t.mBounds);
                }
                t.mapCtrl.animateMapStatus(startCenter, zoomLevel, 1);
                // Merged markers are drawn now, because the zoom listener redraws only after a
                // later zoom change.
                t.updateMapMarker();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every overlay the previous call added, merges the markers at the current zoom bound
     * and adds one overlay for each merged group; any exception ends the redraw silently, possibly
     * after only some groups are drawn.
     */
    public void updateMapMarker() {
        try {
            //删除绘制在地图上的所有标记，便于重新添加
            for (Object o : markerOverlay) {
                mapCtrl.removeOverlay(o);
            }
            markerOverlay.clear();
            Map<VMarker, VMarker.MergeInfo> maps;
            synchronized (markers) {
                maps = VMarker.mergeMarkers(mapCtrl.getZoomBound(), markers);
            }
            for (Map.Entry<VMarker, VMarker.MergeInfo> info : maps.entrySet()) {
                View trackMarkerLayout = VViewInflate.inflate(R.layout.track_marker_pup, null);
                // A group of several markers shows its count over the normal background, a single
                // marker gets a background for its type, and any other type keeps the layout's
                // default background.
                if (info.getValue().num > 1) {
                    trackMarkerLayout.setBackgroundResource(R.drawable.track_marker_normol);
                    TextView numText = (TextView)trackMarkerLayout.findViewById(R.id.num_text);
                    numText.setText(""+info.getValue().num);
                } else {
                    if (info.getKey().markerType == VMarker.MARKER_TYPE_SPEED_UP) {
                        trackMarkerLayout.setBackgroundResource(R.drawable.track_point_type_accelertion);
                    } else if (info.getKey().markerType == VMarker.MARKER_TYPE_TURN_CORNER) {
                        trackMarkerLayout.setBackgroundResource(R.drawable.track_point_type_turn);
                    } else if (info.getKey().markerType == VMarker.MARKER_TYPE_CAPABILITY) {
                        trackMarkerLayout.setBackgroundResource(R.drawable.track_point_type_property);
                    } else if (info.getKey().markerType == VMarker.MARKER_TYPE_BRAKE){
                        trackMarkerLayout.setBackgroundResource(R.drawable.track_point_type_brake);
                    }else if(info.getKey().markerType == VMarker.MARKER_TYPE_CAPTURE){
                        trackMarkerLayout.setBackgroundResource(R.drawable.track_point_type_image);
                    }
                }
                Bundle bundle = new Bundle();
                // key_path is the toString of the group's first bound object; for image markers
                // that is the remote path they were bound to, which the click listener compares
                // with resfrag's objects.
                bundle.putString("key_path", info.getValue().firstObj().toString());
                Object markerOption;
                // Google keeps the extra info in the snippet through VMapMarker.extraInfoGoogle,
                // and Baidu keeps it in the Bundle built above, which only the Baidu branch uses.
                if (GlobalConfig.IS_GOOGLE_MAP){
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(trackMarkerLayout));
                    markerOption = new MarkerOptions().position(info.getKey().lg.getGoogle()).icon(bitmap).snippet(VMapMarker.extraInfoGoogle("key_path",info.getValue().firstObj().toString()));
                }else{
                    com.baidu.mapapi.map.BitmapDescriptor bitmap = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(trackMarkerLayout);
                    markerOption = new com.baidu.mapapi.map.MarkerOptions().position(info.getKey().lg.getBaidu()).icon(bitmap).extraInfo(bundle);
                }
                // The overlay handle is stored so the next call can remove it.
                Object options = mapCtrl.addOverlay(markerOption);
                markerOverlay.add(options);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Starts the Glide load again for every image view created so far, at the URL, size and
     * placeholder first recorded for it.
     */
    public void updateAllImageCacheView(){
        if (imgCacheViews == null){
            return;
        }
        Iterator<ImageViewCacheHolder> mIt =  imgCacheViews.iterator();
        while(mIt.hasNext()){
            ImageViewCacheHolder holder = mIt.next();
            updateImageCacheView(holder);
        }
    }

    /**
     * Does nothing until addVoteAreaLayout has created the vote view.
     */
    public void updateVoteAreaLayout(Resfrag frag){
        if (voteView != null) {
            voteView.updateVoteView(frag);
        }
    }
}
