/*
 * Draws a line chart of byte sizes from a list of ShowCameraInfo entries, with a grid, value
 * labels above the points, a gradient fill under the line and date labels below it. Each onDraw
 * works the layout out again from the view's current size. The plot height is the height minus the
 * top and bottom margins, and the column spacing comes from the width. It then draws the grid,
 * maps each entry to a point, draws the path and its fill, and writes the x labels. setShowInfos
 * swaps in a new list and asks for a redraw. It and onDraw are both synchronized on the view, so a
 * draw reads a single list. init converts the margins and sizes from dp to pixels once, in the
 * constructor.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis;
import com.bririrex.app.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类功能:折线圆图
 *  
 */

public class LineChartView extends View{
	/**
	 * The paints are shared by all drawing steps; each step sets the colour it needs before
	 * drawing.
	 */
	private Paint mPaint,textPaint,mShadowPaint;
	private Resources res;
	private String tag = "LineChartView";
	//画布的高度
	private int canvasHeight;
	//画布的宽度
	private int canvasWidth;
	//X轴上部留白,用来设定边界
	private int topSpareHeight = 32;
	//X轴底部留白,用来设定边界
	private int bottomSpareHeight = 48;
	//X轴最大高度
	private int maxYHeight;
	//Y轴最大位置，以及宽度
	private int maxxWeight;
	//所有点中的最大数值
	private long maxYValue = 32;
	//Y轴上留出来做边界，作为起始点
	private int yStartSpace = 15;
	//画几条Y轴
	private int yNum = 7;
	//画几条X轴
	private int xNum = 9;
	//Y轴两个相邻点的距离
	private int ySpace;
	//X轴两个相邻的点的距离
	private int xSpace;
	//各个点的数据集合
	private Point points[];
	//定义每个点上面画圆的半径
	private int circleRadiaus = 3;
	//tip框的宽度，高度
	private int tipRectWid = 34;
	private int tipRectHeght = 16;
	//X轴字体距离图的距离
	private int xCodDis = 7;
	//展示的数据集合
	private List<RemoteResStatis.ShowCameraInfo> showInfos = new ArrayList<>();
	//标题与图之间的距离
	private int titleDirChart = 30;
	//画线框的颜色
	private int paintColor = R.color.button_color_primary;
	private Context context;

	public LineChartView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * 画所有的点、点上方的tip框及文字，并连接相邻的点
	 * @param canvas
	 */
	private void drawAllPoints(Canvas canvas){
		Log.d(tag,"drawAllPoints:");
		mPaint.setColor(res.getColor(paintColor));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
		textPaint.setColor(res.getColor(android.R.color.white));
		textPaint.setStyle(Paint.Style.FILL);
		for(int i = 0;i < points.length;i++){
			canvas.drawCircle(points[i].x, points[i].y, circleRadiaus, mPaint);
			int left = points[i].x - tipRectWid / 2;
			int top = points[i].y - circleRadiaus - tipRectHeght;
			int right = points[i].x + tipRectWid / 2;
			int bottom = points[i].y - circleRadiaus;
			canvas.drawRect(left, top, right, bottom, mPaint);
			String textMsg = FileUtils.showFileSizeForStorage(showInfos.get(i).size);
			Rect rect = new Rect();
			textPaint.getTextBounds(textMsg, 0, textMsg.length(), rect);
			int textHeight = rect.bottom - rect.top;
			int textWidth = rect.right - rect.left;
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float mHalfTextLength = ((fontMetrics.bottom - fontMetrics.top)-textHeight)/2;
			float baseline = textHeight/2 - ( fontMetrics.bottom -mHalfTextLength);
			float locationx = left+((right-left)/2)-textWidth/2;
			float locationy = top+((bottom-top)/2)+baseline;
			if(i == 0){
				canvas.drawText(textMsg, locationx + 5.0f, locationy, textPaint);
			}else{
				canvas.drawText(textMsg, locationx, locationy, textPaint);
			}
			if(i < points.length - 1){
				canvas.drawLine(points[i].x, points[i].y, points[i + 1].x, points[i + 1].y, mPaint);
			}
		}
	}

	/**
	 * 画所有的X轴 轴的间隔及每两个横线间的空隙
	 * @param canvas
	 */
	private void drawAllXLine(Canvas canvas){
		// Horizontal lines are evenly spaced down from topSpareHeight. For example, with
		// topSpareHeight 96, xSpace 50 and nine lines, they sit at 96, 146 and so on up to 496.
		// The last one is the plot bottom.
		mPaint.setColor(res.getColor(R.color.line_chart_color));
		//第一条线往下偏移topSpareHeight个单位
		for(int i = 0;i < xNum;i++){
			canvas.drawLine(0, topSpareHeight + xSpace * i, canvasWidth,
					topSpareHeight + xSpace * i, mPaint);
		}
	}

	/**
	 * 画所有的Y轴，包括颜色间隔等,从左到右循环循环每个轴
	 * @param canvas
	 */
	private void drawAllYLine(Canvas canvas){
		mPaint.setColor(res.getColor(R.color.line_chart_color));
		//每条线从topSpareHeight处开始画
		for(int i = 0;i < yNum;i++){
			// Each vertical line runs from the top margin down to the last horizontal line, at the
			// same x as the data column of the same index.
			canvas.drawLine(yStartSpace + ySpace * i, topSpareHeight,
					yStartSpace + ySpace * i, topSpareHeight + (xNum - 1) * xSpace, mPaint);
		}
	}

	/**
	 * 画所有点数据之间的线，画出path路径,从左到右依次画出点之间的连线
	 * @param canvas
	 */
	private void drawPath(Canvas canvas){
		// With no points there is no path, and no labels are drawn either.
		if (points == null || points.length == 0)
			return;
		mPaint.setColor(res.getColor(paintColor));
		mShadowPaint.setColor(res.getColor(paintColor));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics()));
		textPaint.setColor(ContextCompat.getColor(context,R.color.color_2b2f33));
		Path path = new Path();
		Path shadowPath = new Path();
		for(int i = 0;i < points.length;i++){
			if(i == 0){
				path.moveTo(points[i].x, points[i].y);
				shadowPath.moveTo(points[i].x, points[i].y);
			}else{
				path.lineTo(points[i].x, points[i].y);
				shadowPath.lineTo(points[i].x,points[i].y);
			}
			// A point with a neighbour on each side whose size is lower than both gets its circle
			// lifted by two radii instead of one. For example, sizes 5, 2, 7, 4 give index 1 the
			// higher circle.
			if (i-1>=0&&i+1<points.length-1){
				long before = showInfos.get(i-1).size;
				long after = showInfos.get(i+1).size;
				long current = showInfos.get(i).size;
				if(before>current&&after>current) {
					canvas.drawCircle(points[i].x,points[i].y-circleRadiaus*2,circleRadiaus,mPaint);
				}else {
					canvas.drawCircle(points[i].x,points[i].y-circleRadiaus,circleRadiaus,mPaint);
				}
			}else {
				canvas.drawCircle(points[i].x,points[i].y-circleRadiaus,circleRadiaus,mPaint);
			}
			if(i==points.length-1){
				// The fill closes the shape by dropping to the plot bottom under the last point,
				// running left to x = yStartSpace (the first point's x) and climbing back up to
				// the first point.
				shadowPath.lineTo(points[i].x,topSpareHeight + (xNum - 1) * xSpace);
				shadowPath.lineTo(yStartSpace,topSpareHeight + (xNum - 1) * xSpace);
				shadowPath.lineTo(points[0].x,points[0].y);
				shadowPath.close();
			}
			drawText(canvas,i);
		}
		Point maxPoint = findMaxPoint();
		if(null!=maxPoint){
			// The fill fades from the line colour at the highest point to transparent at 70% of
			// the view height; CLAMP keeps everything below that transparent.
			Shader shader = new LinearGradient(maxPoint.x,maxPoint.y, maxPoint.x,getHeight()*0.7f,mPaint.getColor(),0,Shader.TileMode.CLAMP);
			mShadowPaint.setShader(shader);
			canvas.drawPath(shadowPath,mShadowPaint);
		}
		// The line is drawn after the fill so that it stays on top.
		canvas.drawPath(path, mPaint);
	}

	/**
	 * 在圆顶的上段绘制文字
	 * @param canvas
	 * @param i
	 */
	private void drawText(Canvas canvas, int i) {
		// The label box is centred on the point and ends one circle radius above it.
		int left = points[i].x - tipRectWid / 2 ;
		int top = points[i].y - circleRadiaus * 1 - tipRectHeght;
		int right = points[i].x + tipRectWid / 2;
		int bottom = points[i].y - circleRadiaus * 1;

		String textMsg=FileUtils.showFileSizeForStorage(showInfos.get(i).size);
		Rect rect = new Rect();
		textPaint.getTextBounds(textMsg, 0, textMsg.length(), rect);
		int textHeight = rect.bottom - rect.top;
		int textWidth = rect.right - rect.left;
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		float mHalfTextLength = ((fontMetrics.bottom - fontMetrics.top)-textHeight)/2;
		// This works out to about -(fontMetrics.top + fontMetrics.bottom) / 2. Subtracting it from
		// the box middle puts the label higher than a centred label would be.
		float baseline = textHeight/2 - ( fontMetrics.bottom -mHalfTextLength);
		float locationy = top+((bottom-top)/2)-baseline;
		float locationx =left+((right-left)/2)-textWidth/2;
		// The left edge is held at 6 px or more so that the first label is not cut off at the
		// view's edge.
		canvas.drawText(textMsg, locationx<6?6:locationx, locationy, textPaint);
	}

	/**
	 * 绘制X轴点下的坐标键
	 * @param canvas
	 */
	private void drawXCoordinate(Canvas canvas){
		// 绘制文字
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
		mPaint.setColor(res.getColor(R.color.gray_80));
		for (int i = 0;i<showInfos.size();i++){
			// The label is the text after the first '-', so "ab-cd" shows "cd". Without a '-',
			// indexOf gives -1 and the whole string is shown.
			String origindata = showInfos.get(i).dateStr;
			int index = origindata.indexOf("-");
			String textMsg = origindata.substring(index +1,origindata.length());
			Rect rect = new Rect();
			mPaint.getTextBounds(textMsg, 0, textMsg.length(), rect);
			int textHeight = rect.bottom - rect.top;
			int textWidth = rect.right - rect.left;
			Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
			float mHalfTextLength = ((fontMetrics.bottom - fontMetrics.top)-textHeight)/2;
			float baseline = textHeight/2 - ( fontMetrics.bottom -mHalfTextLength);
			float locationx = yStartSpace + (ySpace*i) - textWidth/2;
			// Labels sit xCodDis below the plot bottom, which is topSpareHeight + maxYHeight.
			float locationy =topSpareHeight +maxYHeight+xCodDis+baseline ;
			canvas.drawText(textMsg, locationx, locationy, mPaint);
		}

	}

	/**
	 * 找到最大的点
	 * @return
	 */
	private Point findMaxPoint(){
		// The comparison is strict, so on a tie the first largest entry wins. points must already
		// be built from the same list, as getPointS does earlier in the draw.
		if(showInfos.size()==0)
			return null;
		long mvalue = showInfos.get(0).size;
		int m = 0;
		for (int i = 0;i<showInfos.size();i++){
			if(showInfos.get(i).size>mvalue){
				mvalue = showInfos.get(i).size;
				m = i;
			}
		}
		Point point = new Point();
		point.x = points[m].x;
		point.y = points[m].y;
		return point;
	}
	/**
	 * 求取所有点对应表的最大数值
	 */
	private void findMaxYalue(){
		// On an empty list, maxYValue keeps its previous value.
		if(showInfos.size()==0)
			return;
		long mvalue = showInfos.get(0).size;
		for (int i = 0;i<showInfos.size();i++){
			if(showInfos.get(i).size>mvalue){
				mvalue = showInfos.get(i).size;
			}
		}
		maxYValue = mvalue;
	}

	/**
	 * Must run after onDraw has set ySpace and maxYHeight. Entry i goes in column i, yStartSpace +
	 * ySpace * i.
	 */
	private void getPointS(){
		findMaxYalue();
		points = new Point[showInfos.size()];
		for(int i = 0;i < showInfos.size();i++){
			Point point = new Point();
			point.x = yStartSpace + ySpace * i;
			// The largest value maps to topSpareHeight and zero maps to the plot bottom. Example:
			// max 100, size 25, maxYHeight 400, topSpareHeight 96 gives y = 96 + 0.75*400 = 396.
			// If every size is 0, every point sits on the plot bottom.
			point.y = (int) (topSpareHeight + (maxYValue == 0 ? maxYHeight : ((double)maxYValue - showInfos.get(i).size)/maxYValue*maxYHeight));
			points[i] = point;
		}
	}

	/**
	 * Each margin and size is converted from dp in place. Each constructor calls this exactly
	 * once; a second call would scale the values again.
	 */
	private void init(){
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setAntiAlias((true));
		mShadowPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
		res = context.getResources();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		topSpareHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topSpareHeight,dm));

		bottomSpareHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomSpareHeight,dm));

		yStartSpace = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yStartSpace,dm));

		circleRadiaus = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleRadiaus,dm));

		tipRectWid = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tipRectWid,dm));
		tipRectHeght = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tipRectHeght,dm));
		xCodDis = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, xCodDis,dm));
		titleDirChart = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleDirChart,dm));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Integer division sets the spacing. For example, width 1080 with yStartSpace 45 gives
		// maxxWeight 990, and seven vertical lines give ySpace 990 / 6 = 165.
		canvasHeight = getHeight();
		canvasWidth = getWidth();
		//数值最大高度 = 画布高度 - 顶部留白 - 底部留白
		maxYHeight = canvasHeight - topSpareHeight - bottomSpareHeight;
		maxxWeight = canvasWidth - yStartSpace*2;
		//Y轴间隔 = 数值最大宽度 / (Y轴个数 - 1)
		ySpace = (maxxWeight)/(yNum - 1);
		//X轴间隔 = 数值最大高度 / (X轴个数 - 1)
		xSpace = maxYHeight/(xNum - 1);
		super.onDraw(canvas);
		drawAllXLine(canvas);
		drawAllYLine(canvas);
		
		// Points are rebuilt from the current list on every draw, after the spacing above is
		// known.
		getPointS();
		drawPath(canvas);
		drawXCoordinate(canvas);
	}

	/**
	 * The list is kept by reference, not copied. postInvalidate lets this be called off the UI
	 * thread; the lock it shares with onDraw keeps a draw on one list.
	 */
	public synchronized void setShowInfos(List<RemoteResStatis.ShowCameraInfo> showInfos) {
		Log.d(tag,"setShowInfos:showInfos:"+showInfos.toString());
		this.showInfos = showInfos;
		postInvalidate();
	}

	/**
	 * Takes a colour resource id. No redraw is requested, so the new colour shows on the next
	 * draw.
	 */
	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;
	}
}
