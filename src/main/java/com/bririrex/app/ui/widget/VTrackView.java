/*
 * Draws a GPS track as a blurred, glowing polyline scaled to fit the view, with a filled dot at
 * its first point. updateTrack wraps each new track in a fresh TrackStatus and hands it to a
 * worker thread. The worker reads the track file, derives the centre and scale from the point
 * bounds, and builds a Path, which onDraw then paints from the current status. Because scaling
 * depends on the view size, onLayout records width and height and forces a rebuild. A track set
 * before layout is held until a size is known. Replaced statuses are flagged cancelled so their
 * worker does not publish.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.io.File;
import java.util.List;

/**轨迹显示view
 */
public class VTrackView extends View {
	
	/**
	 * These fields belong to each instance. init resets them, and drawTrackToPath rewrites
	 * them from a worker thread.
	 */
	private double pixelSpan;
	private Point centerPoint = new Point(0, 0) ;
	private VLatLng centerLg = new VLatLng();
	/**
	 * Lets only one drawTrackToPath run at a time, because it writes the shared centerLg,
	 * pixelSpan and startPoint.
	 */
	private final Object pathLock = new Object();
	private Paint linePaint = new Paint();
	private PaintFlagsDrawFilter pfdFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
	private Paint startCirclePaint = new Paint();
	private Point startPoint;
	private VCallBack callBack;
	/**
	 * onDraw always paints status.path, and a new status starts with an empty path, so nothing
	 * shows until a build completes.
	 */
	private TrackStatus status = new TrackStatus();
	private Context mContext;
	
	public VTrackView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		centerPoint = new Point(0, 0);
		centerLg = new VLatLng();
		int defColor = getResources().getColor(R.color.color_blue_20eefc);
		// One 10 px outer blur is shared by the line and the start dot to give both the same glow.
		BlurMaskFilter bmf = new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER);
		linePaint.setMaskFilter(bmf);
		linePaint.setColor(defColor);
		linePaint.setStrokeWidth(10);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);//不填充
		
		startCirclePaint.setMaskFilter(bmf);
		startCirclePaint.setColor(defColor);
		startCirclePaint.setStyle(Paint.Style.FILL);//填充
	}
	
	private int width;
	private int height;

	public static void disableHardwareRendering(View v) {
		//关闭硬件加速
		v.setLayerType(LAYER_TYPE_SOFTWARE, null);
	}
	
	/**
	 * Runs on a worker thread. Tracks with fewer than two points build nothing and leave state at
	 * 1.
	 */
	private void drawTrackToPath(TrackStatus tatus) {
		
		List<VLatLng> lgs = MapUtils.getLatlngs(new File(tatus.track.getTrackFilePath()));
		if(lgs.size() < 2){
			return;
		}
		//中心点
		VLatLngBounds llb = new VLatLngBounds();
		for(VLatLng lg : lgs){
			llb.putLagLng(lg);
		}
		centerLg = llb.getCenter();
		// The track is fitted into 80% of the view, leaving a 10% margin on each side.
		int reallH = height * 8 / 10;
		int reallW = width * 8 / 10;
		double variaLatSpan = llb.getLatitudeSpan()/reallH;
		double variaLgSpan = llb.getLongitudeSpan()/reallW;
		//每个像素代表的实际经纬度跨度
		pixelSpan = Math.max(variaLatSpan, variaLgSpan);
		Path path = new Path();
		Point drawPoint = new Point();
		computePoint(lgs.get(0), drawPoint);
		startPoint = new Point(drawPoint.x, drawPoint.y);
		int lastX = drawPoint.x;
		int lastY = drawPoint.y;
		path.moveTo(lastX, lastY);
		int count = lgs.size();
		for(int i=1;i<count;i++){
			computePoint(lgs.get(i), drawPoint);
			// Consecutive points that land on the same pixel are skipped, which keeps the path
			// short for dense tracks.
			if(lastX != drawPoint.x || lastY != drawPoint.y){
				lastX = drawPoint.x;
				lastY = drawPoint.y;
				path.lineTo(lastX, lastY);
			}
		}
		
		// A status replaced during the build never receives its path or the ready state.
		if(tatus.cancelled){
			return;
		}
		tatus.state = 2;
		tatus.path = path;
	}
	
	/**
	 * Depends on centerLg and pixelSpan set by drawTrackToPath. Latitude is subtracted because
	 * screen y grows downward. Null arguments leave out unchanged.
	 */
	public void computePoint(VLatLng point, Point out){
		if(point == null || out == null){
			return;
		}
		out.x = (int) (centerPoint.x + (point.longitude - centerLg.longitude)/pixelSpan);
		out.y = (int) (centerPoint.y - (point.latitude - centerLg.latitude)/pixelSpan);
	}
	
	/**
	 * The callback fires once, after the first successful build, and is then cleared.
	 */
	public void addCallback(VCallBack callBack){
		this.callBack = callBack;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The layer is switched to software on every draw, since blur mask filters need software
		// rendering.
		disableHardwareRendering(this);
		canvas.setDrawFilter(pfdFilter);
		canvas.drawPath(status.path, linePaint);
		if(startPoint != null){
			canvas.drawCircle(startPoint.x, startPoint.y, 10, startCirclePaint);
		}
		super.onDraw(canvas);
	}
	
	@Override
	public void invalidate() {
		// 始终在UI线程中刷新
		VApplication.getApplication().globalUiHanlder.post(new Runnable() {
			@Override
			public void run() {
				VTrackView.super.invalidate();
			}
		});
	}
	
	public boolean isLineOk(){
		return status.isReady();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
								  int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The track is rebuilt only for a real, non-zero size change; it is always forced then.
		boolean sizeChanged = width != getWidth() || height != getHeight();
		if(sizeChanged && getWidth() != 0 && getHeight() != 0){
			width = getWidth();
			height = getHeight();
			centerPoint = new Point(width/2, height/2);
			updateTrack(status.track, true);
		}
	}

	/**
	 * Before the view has a size, a different track only replaces the status and waits for
	 * onLayout. If the same track is requested without force, it just redraws when it is preparing
	 * or ready, and is rebuilt only from idle. A new or forced track cancels the old status and
	 * starts a fresh one.
	 */
	public synchronized void updateTrack(GpsTrack t, boolean forceRefresh) {
		if (t == null) {
			return;
		}
		if (width == 0 || height == 0) {
			if (!t.equals(status.track)) {
				status.cancelled = true;
				status = new TrackStatus();
				status.track = t;
			}
			return;
		}
		if (t.equals(status.track) && !forceRefresh) {
			if (status.state != 0) {
				invalidate();
				return;
			}
		} else {
			status.cancelled = true;
			status = new TrackStatus();
			status.track = t;
		}
		invalidate();
		status.state = 1;
		VThreadPool.start(new VRunnable("view_trace") {
			// Captures the status at post time, so a later replacement cannot redirect this
			// worker's output.
			TrackStatus trackStatus = status;

			@Override
			public void vrun() {
				try {
					synchronized (pathLock) { drawTrackToPath(trackStatus); }
					if (callBack != null && trackStatus.isReady()) {
						callBack.callBack(true);
						callBack = null;
					}
				} catch (Exception e) {
					// A failed build is marked cancelled and never reaches the ready state.
					trackStatus.cancelled = true;
				}
				invalidate();
			}
		});
	}

	/**
	 * One build attempt for one track; path starts empty so onDraw always has something to paint.
	 */
	private static class TrackStatus {

		GpsTrack track;
		boolean cancelled = false;
		int state = 0; //0 空闲 1 准备数据中 2 准备完成
		Path path = new Path();

		boolean isReady() {
			return state == 2;
		}
	}

}
