/*
 * Draws a small overlay for one tracked vehicle showing its distance and, optionally, its speed,
 * in one of several styles chosen by srInfo. The caller supplies the SRCarData, style, frame type
 * and scale through the setters. carDataViewDraw then turns the car's distance into a pixel size,
 * so nearer cars get a larger box, and requests a redraw. onDraw paints the chosen style by
 * mapping design coordinates through width/maxWidth and height/maxHeight. rotateAngleIncrease
 * advances the shared counters that animate the rotating arcs, the rotating distance bitmap and
 * the file-based frame sequence.
 */
package com.bririrex.app.ui.widget.ddsport.view2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ddsport.model.SRCarData;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.pistore.utils.PiStoreUtils;
import com.bririrex.app.ui.util.BitmapUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.TextUtils;

import java.io.FileInputStream;

public class SRCarDataView extends View {

    public static final String TAG = "SRCarDataView";
    private SRCarData srCarData;
    private int width;
    private int height;
    //默认
    private int middleRotate = 1;
    /**
     * Tick counter shared by the inner arcs of style 0 and the distance bitmap of style 4. Only
     * its value modulo 60 is used, giving 6 degree steps and a full turn every 60 ticks.
     */
    private int longRotate = 1;
    /**
     * Size multiplier applied to the design sizes. While it is 0, every min/max size is 0, so it
     * must be set before the view has a non-zero size.
     */
    private float maxWScale;
    //普通车辆信息最大宽度
    public int maxWidth;
    //普通车辆信息最大高度
    public int maxHeight;
    //普通车辆信息最小宽度
    public int minWidth;
    //普通车辆信息最小高度
    public int minHeight;

    /**
     * Index of the style-1 background image, cycled 0..9 by rotateAngleIncrease and inserted into
     * the file path by getFileUrl.
     */
    private int currentSR3Frame = 0;
    private final Rect numRect = new Rect();
    /**
     * Folder index used in the style-1 background path.
     */
    private int carDataType = 0;

    private final float animeScale = 0.32f;
    private final Paint testPaint;
    private final Paint animeTextPaint;
    private final Paint animePaint;
    private Paint mPaint;
    private Path path;
    private Path pathOblique;
    private Path pathNabla;
    private Path pathHighAlpha;
    private Path pathLowAlpha;
    /**
     * Selects the drawing style in onDraw (0, 1, 2/3 or 4). The initial -200 matches no case, so
     * nothing is drawn until setSRInfo is called.
     */
    private int srInfo = -200;
    private boolean isSpeedVisibility;
    /**
     * Distances (in the units of getCarDistance) between which the size is interpolated.
     * carDataViewDraw compares against the literals 10 and 30, which equal these defaults.
     */
    public int minDistance;
    public int maxDistance;
    /**
     * Decoded once here and reused on every style-4 draw; they also fix the pixel geometry of that
     * style's rotation pivot.
     */
    private final Bitmap speedBitmap;
    private final Bitmap distanceBitmap;

    public SRCarDataView(Context context) {
        this(context, null);
    }

    public SRCarDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SRCarDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaint = new Paint();
        path = new Path();
        pathOblique = new Path();
        pathNabla = new Path();
        pathHighAlpha = new Path();
        pathLowAlpha = new Path();

        mPaint.setColor(getContext().getResources().getColor(R.color.color_00f6ff));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        minDistance = 10;
        maxDistance = 30;

        speedBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_sr_speed_bg_anime);
        distanceBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_sr_distance_bg_anime);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        testPaint = new Paint();
        testPaint.setColor(Color.parseColor("#22FFFFFF"));
        animeTextPaint = new Paint();
        animePaint = new Paint();
    }

    /**
     * Builds "<new year SR dir>car_data_bg/<carDataType>/<frame>.png". For example, type 2 and
     * frame 7 give ".../car_data_bg/2/7.png".
     */
    private String getFileUrl(){
        return String.format(PiStoreUtils.getNewYearSrDir() + "car_data_bg/%s/%s.png", carDataType, currentSR3Frame);
    }

    /**
     * Reads the current frame from disk on each call. It returns null when the file cannot be
     * opened or read (logging the path), and the stream is closed in both cases. decodeStream may
     * also yield null for undecodable data, and onDraw then skips the frame.
     */
    private Bitmap makeBg(){
        String fileUrl = getFileUrl();
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileUrl);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            VLog.e(TAG, e);
            VLog.e(TAG, "getFileUrl():" + fileUrl);
            return null;
        } finally {
            IoUtils.closeSilently(fis);
        }
        return bitmap;
    }

    /**
     * Computes the pixel size from the car distance, stores it with setMeasuredDimension and
     * invalidates. It must run after setCarData and setSRInfo for the size to reflect them. With
     * no car data the size collapses to 0x0.
     */
    public void carDataViewDraw() {
        if (srCarData == null) {
            width = 0;
            height = 0;
        } else {
            // Style 4 uses a slightly taller and wider largest box than the other styles. The
            // smallest box is the same for all styles.
            if (srInfo == 4) {
                maxWidth = (int) (71 * maxWScale);
                maxHeight = (int) (84 * maxWScale);
            } else {
                maxWidth = (int) (70 * maxWScale);
                maxHeight = (int) (80 * maxWScale);
            }
            minWidth = (int) (50 * maxWScale);
            minHeight = (int) (46 * maxWScale);
            float carDistance = srCarData.getCarDistance();
            // Linear interpolation between the large size at distance 10 and the small size at 30.
            // With maxWScale 1 and distance 20: width = 50 + 20*(30-20)/20 = 60 dp and height = 46
            // + 34*10/20 = 63 dp, both then converted to pixels.
            if (carDistance >= 10f) {
                width = DisplayUtils.dip2px(getContext(), minWidth + (maxWidth - minWidth) * (maxDistance - carDistance) / (maxDistance - minDistance));
                height = DisplayUtils.dip2px(getContext(), minHeight + (maxHeight - minHeight) * (maxDistance - carDistance) / (maxDistance - minDistance));
            }
            if (carDistance < 10f) {
                width = DisplayUtils.dip2px(getContext(), maxWidth);
                height = DisplayUtils.dip2px(getContext(), maxHeight);
            }
            // Applied after the interpolation, so any distance of 30 or more clamps to the
            // smallest box, just as anything under 10 took the largest.
            if (carDistance >= 30f) {
                width = DisplayUtils.dip2px(getContext(), minWidth);
                height = DisplayUtils.dip2px(getContext(), minHeight);
            }
        }

        // Doubling happens after width and height are already set, so it changes only the
        // reference sizes that onDraw divides by. For example, maxWidth 35 becomes 70, halving
        // every x ratio.
        if (maxWScale == 0.5f) {
            maxWidth = maxWidth * 2;
            maxHeight = maxHeight * 2;
            minWidth = minWidth * 2;
            minHeight = minHeight * 2;
        }

        // width and height are also read back by the getters and by every coordinate in onDraw, so
        // they must be current before the redraw.
        setMeasuredDimension(width, height);
        invalidate();
    }

    public int getCarDataViewHeight() {
        return height;
    }

    public int getCarDataViewWidth() {
        return width;
    }

    public boolean isSpeedVisibility() {
        return isSpeedVisibility;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (srCarData == null) {
            return;
        }
        // Every style positions its content in a design frame of maxWidth by maxHeight units and
        // scales it to the actual width and height. Paint state (style, color, align, shadow)
        // carries over between draws because mPaint is shared.
        switch (srInfo) {
            case 0: { // 常规SR
                pathNabla.reset();
                path.reset();
                pathHighAlpha.reset();
                pathLowAlpha.reset();
                pathOblique.reset();
                //车辆信息背景
                if( isSpeedVisibility()){
                    mPaint.setStyle(Paint.Style.FILL);
                    // Speed is converted with LengthUtils to km/h or mph and truncated to an
                    // integer before being split into digits.
                    String absoluteSpeed = String.valueOf((int) LengthUtils.getKmOrMile(srCarData.getCarAbsoluteSpeed()));
                    mPaint.setTextSize(height * 25 / maxHeight);
                    mPaint.setColor(getContext().getResources().getColor(R.color.color_00f6ff));
                    // Digits are placed right to left in fixed slots 15 units apart (25*0.6). i=0,
                    // the last digit, lands at x 34.5, then 19.5 and 4.5. This keeps up to three
                    // digits right-aligned, and a fourth digit would fall at -10.5. The position
                    // terms use integer arithmetic where both operands are ints.
                    for (int i = 0; i < absoluteSpeed.length(); i++) {
                        canvas.drawText(absoluteSpeed.substring(absoluteSpeed.length() - i - 1, absoluteSpeed.length() - i),
                                width * (4.5f + 25 * 0.6f * (2 - i)) / maxWidth, height * 27 / maxHeight, mPaint);
                    }

                    mPaint.setTextSize(height * 7 / maxHeight);
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawText(getResources().getString(LengthUtils.getKmhOrMilehUnit()), width * 50f / maxWidth, height * 15 / maxHeight, mPaint);

                    // Outline of the speed panel: a box from y 2 to 32 whose bottom-right corner
                    // is cut diagonally from (width,19) to (57,32). It is filled first, then built
                    // again and stroked in the accent color.
                    path.moveTo(0, height * 2 / maxHeight);
                    path.lineTo(width, height * 2 / maxHeight);
                    path.lineTo(width, height * 19 / maxHeight);
                    path.lineTo(width * 57 / maxWidth, height * 32 / maxHeight);
                    path.lineTo(0, height * 32 / maxHeight);
                    path.lineTo(0, height * 2 / maxHeight);
                    path.close();
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(getContext().getResources().getColor(R.color.color_22000000));
                    canvas.drawPath(path, mPaint);
                    path.moveTo(0, height * 2 / maxHeight);
                    path.lineTo(width, height * 2 / maxHeight);
                    path.lineTo(width, height * 19 / maxHeight);
                    path.lineTo(width * 57 / maxWidth, height * 32 / maxHeight);
                    path.lineTo(0, height * 32 / maxHeight);
                    path.lineTo(0, height * 2 / maxHeight);
                    path.close();
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(getContext().getResources().getColor(R.color.color_00f6ff));
                    mPaint.setStrokeWidth(height * 0.5f / maxHeight);
                    canvas.drawPath(path, mPaint);

                    // Short diagonal accent stroke near the cut corner of the panel.
                    pathOblique.moveTo(width * 65f / maxWidth, height * 22f / maxHeight);
                    pathOblique.lineTo(width * 60f / maxWidth, height * 27 / maxHeight);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(getContext().getResources().getColor(R.color.color_00f6ff));
                    mPaint.setStrokeWidth(height * 3f / maxHeight);
                    canvas.drawPath(pathOblique, mPaint);

                    // Small downward triangle under the panel, centred horizontally, spanning 4
                    // units on each side of the middle.
                    pathNabla.moveTo(width / 2 - 4 * width / maxWidth, height * 32f / maxHeight);
                    pathNabla.lineTo(width / 2, height * 35f / maxHeight);
                    pathNabla.lineTo(width / 2 + 4 * width / maxWidth, height * 32f / maxHeight);
                    pathNabla.close();
                    mPaint.setColor(getContext().getResources().getColor(R.color.color_00f6ff));
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(pathNabla, mPaint);

                    // Two collinear segments along the top edge: x 10 to 25 with a 3-unit stroke,
                    // then x 25 to 35 with a 2-unit stroke.
                    pathHighAlpha.moveTo(10 * width / maxWidth, height * 1.5f / maxHeight);
                    pathHighAlpha.lineTo(10 * width / maxWidth + 15 * width / maxWidth, height * 1.5f / maxHeight);
                    mPaint.setStrokeWidth(height * 3f / maxHeight);
                    mPaint.setColor(getContext().getResources().getColor(R.color.color_8800f6ff));
                    mPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(pathHighAlpha, mPaint);

                    pathLowAlpha.moveTo(10 * width / maxWidth + 15 * width / maxWidth, height * 1.5f / maxHeight);
                    pathLowAlpha.lineTo(width * 10f / maxWidth + width * 15f / maxWidth + width * 10f / maxWidth, height * 1.5f / maxHeight);
                    mPaint.setStrokeWidth(height * 2f / maxHeight);
                    mPaint.setColor(getContext().getResources().getColor(R.color.color_8800f6ff));
                    mPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(pathLowAlpha, mPaint);
                }
                // Filled and outlined disc centred at y 58.5 units with radius width/4. With
                // maxWidth 70 that radius is 17.5 units, and it holds the distance text.
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(getContext().getResources().getColor(R.color.color_22000000));
                canvas.drawCircle(width / 2f, height * 58.5f / maxHeight, (float) (width - 0.5) / 4, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(getContext().getResources().getColor(R.color.color_00f6ff));
                mPaint.setStrokeWidth(height * 0.5f / maxHeight);
                canvas.drawCircle(width / 2f, height * 58.5f / maxHeight, (float) width / 4, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(height * 0.5f / maxHeight);

                // 72 degree arc on a 41-unit circle around the same centre (top 38 + 20.5 = 58.5).
                // Its start angle falls 3 degrees per tick, so it rotates counter-clockwise.
                canvas.drawArc(new RectF(width / 2f - width * 41f / (maxWidth * 2), height * 38f / maxHeight, width / 2f + width * 41f / (maxWidth * 2), height * 38f / maxHeight + width * 41f / maxWidth), 0 - middleRotate % 120 * 3, 72, false, mPaint);

                mPaint.setStrokeWidth(height * 1f / maxHeight);
                mPaint.setStyle(Paint.Style.STROKE);
                // These two inner arcs share a 39-unit circle and a start offset 72 degrees apart
                // (90 and 162). They rotate together clockwise, 6 degrees per tick.
                canvas.drawArc(new RectF(width / 2f - width * 39f / (maxWidth * 2), height * 39f / maxHeight, width / 2f + width * 39f / (maxWidth * 2), height * 39f / maxHeight + width * 39f / maxWidth), 90 + longRotate % 60 * 6, 36, false, mPaint);

                mPaint.setStrokeWidth(height * 1f / maxHeight);
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(new RectF(width / 2f - width * 39f / (maxWidth * 2), height * 39f / maxHeight, width / 2f + width * 39f / (maxWidth * 2), height * 39f / maxHeight + width * 39f / maxWidth), 162 + longRotate % 60 * 6, 90, false, mPaint);

                mPaint.setTextSize(height * 20 / maxHeight);
                mPaint.setStyle(Paint.Style.FILL);
                String distance = String.valueOf((int) LengthUtils.getMeterOrFoot(srCarData.getCarDistance()));
                // Only one- and two-digit distances are drawn, with the single digit shifted right
                // so it stays centred in the disc. Longer values produce no number.
                if( distance.length() == 1 ) {
                    canvas.drawText(distance, width * 28.5f / maxWidth, height * 59 / maxHeight, mPaint);
                }
                if( distance.length() == 2 ){
                    canvas.drawText(distance, width * 24f / maxWidth, height * 59 / maxHeight, mPaint);
                }
                mPaint.setTextSize(height * 7 / maxHeight);
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawText(getResources().getString(LengthUtils.getMeterOrFootUnit()), width * 32f / maxWidth, height * 68 / maxHeight, mPaint);
                break;
            }
            case 1://sr3
            {
                // Animated background frame read from the file system on every draw, advanced by
                // rotateAngleIncrease.
                Bitmap sr1CarBg = makeBg();
                if (sr1CarBg != null) {
                    // Scales the image by width over the smallest box width in pixels, so it grows
                    // with the view. Both target dimensions use the source width, so the result is
                    // square. For a 100 px source with width 120 and smallest width 80 px, the
                    // result is 150x150.
                    Bitmap sr1CarBgBitmap = BitmapUtils.scaleBitmap(sr1CarBg, sr1CarBg.getWidth() * (1.0f * width / (DisplayUtils.dip2px(getContext(),minWidth)*1.0f)), sr1CarBg.getWidth() * (1.0f * width / (DisplayUtils.dip2px(getContext(),minWidth)*1.0f)));
                    // Centred horizontally and aligned to the bottom edge. The x offset is integer
                    // division and may be negative when the image is wider than the view, e.g.
                    // (120-150)/2 = -15.
                    canvas.drawBitmap(sr1CarBgBitmap, (width - sr1CarBgBitmap.getWidth()) / 2, height - sr1CarBgBitmap.getHeight(), mPaint);
                }
                break;
            }
            case 2:
            case 3: {
                String distance = String.valueOf((int) LengthUtils.getMeterOrFoot(srCarData.getCarDistance()));
                String speed = String.valueOf((int) LengthUtils.getKmOrMile(srCarData.getCarAbsoluteSpeed()));
                // Styles 2 and 3 share one text-only layout: speed at (22,50) and distance at
                // (22,70) in design units, each centred on x 22.
                float yRatio = (float) height / (float) maxHeight;
                float xRatio = (float) width / (float) maxWidth;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.WHITE);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setShadowLayer(6, 6, 6, Color.parseColor("#60000000"));
                if( isSpeedVisibility()){
                    mPaint.setTextSize(24 * yRatio);
                    canvas.drawText(speed, 22 * xRatio, 50 * yRatio, mPaint);
                    // numRect receives the bounds of the number as placed at its draw position.
                    // The unit label is then left-aligned at its right/bottom corner so it trails
                    // the digits.
                    TextUtils.getTextBounds(mPaint, speed, numRect, 22 * xRatio, 50 * yRatio);
                    mPaint.setTextSize(10 * yRatio);
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(getResources().getString(LengthUtils.getKmhOrMilehUnit()), numRect.right, numRect.bottom, mPaint);
                }

                mPaint.setTextSize(20 * yRatio);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(distance, 22 * xRatio, 70 * yRatio, mPaint);
                TextUtils.getTextBounds(mPaint, distance, numRect, 22 * xRatio, 70 * yRatio);

                mPaint.setTextSize(8 * yRatio);
                mPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(getResources().getString(LengthUtils.getMeterOrFootUnit()), numRect.right, numRect.bottom, mPaint);
                break;
            }
            case 4:
                // Unlike styles 0 and 2/3, the values here are truncated directly without
                // LengthUtils conversion. Only the unit labels come from LengthUtils.
                String distance = String.valueOf((int) srCarData.getCarDistance());
                String speed = String.valueOf((int) srCarData.getCarAbsoluteSpeed());
                // Ratios against the pixel size of the largest box, so at the largest size the
                // bitmaps are drawn at their decoded size and scale down as the car moves away.
                float yRatio = (float) height / DisplayUtils.dip2px(getContext(),maxHeight);
                float xRatio = (float) width / DisplayUtils.dip2px(getContext(),maxWidth);
                if( isSpeedVisibility()){
                    canvas.save();
                    canvas.scale(xRatio,yRatio,0,0);
                    canvas.drawBitmap(speedBitmap,0,0,animePaint);
                    canvas.restore();

                }
                canvas.save();
                canvas.scale(xRatio,yRatio,0,0);
                // The pivot is the centre of the distance bitmap, which sits centred under the
                // speed bitmap. The bitmap turns counter-clockwise 6 degrees per tick, and the
                // canvas is restored so the text is not rotated.
                canvas.rotate((longRotate % 60) * -6, speedBitmap.getWidth() / 2f - distanceBitmap.getWidth() / 2f + distanceBitmap.getWidth() / 2, speedBitmap.getHeight() + distanceBitmap.getHeight() / 2);
                canvas.drawBitmap(distanceBitmap, speedBitmap.getWidth() / 2f - distanceBitmap.getWidth() / 2f, speedBitmap.getHeight(), animePaint);
                canvas.restore();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.WHITE);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setShadowLayer(6, 6, 6, Color.parseColor("#60000000"));
                // Converts design dp into pixels at the current scale. For example, at density 3
                // with yRatio 0.8 this is 2.4, so the 24-unit speed text is 57.6 px.
                float ratioTextScale = yRatio * DisplayUtils.dip2px(getContext(), 1);

                float x = (float) width / 2f;
                float y = 26 * ratioTextScale;
                if( isSpeedVisibility()){
                    mPaint.setTextSize(24 * ratioTextScale);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(speed, x, y, mPaint);
                    mPaint.setTextSize(10 * ratioTextScale);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    // Measured after switching to the smaller unit size, so numRect.height() is
                    // the height of the speed string at that size. That height is the gap used to
                    // place the unit below the number.
                    TextUtils.getTextBounds(mPaint, speed, numRect, x, y);
                    canvas.drawText(getResources().getString(LengthUtils.getKmhOrMilehUnit()), x, y + numRect.height(), mPaint);
                }

                mPaint.setTextSize(20 * ratioTextScale);
                mPaint.setTextAlign(Paint.Align.CENTER);
                y = 72 * ratioTextScale;
                canvas.drawText(distance, x, y, mPaint);
                mPaint.setTextSize(8 * ratioTextScale);
                mPaint.setTextAlign(Paint.Align.CENTER);
                TextUtils.getTextBounds(mPaint, distance, numRect, x, y);
                canvas.drawText(getResources().getString(LengthUtils.getMeterOrFootUnit()).toUpperCase(), x, y + numRect.height(), mPaint);
                break;
           default:
                break;
        }

    }

    /**
     * Advances all animation counters by one tick without redrawing, so the caller has to
     * invalidate or call carDataViewDraw for the change to appear.
     */
    public void rotateAngleIncrease() {
        longRotate++;
        middleRotate++;
        currentSR3Frame++;
        // Wraps the frame index so only files 0.png to 9.png are requested.
        if( currentSR3Frame > 9 ){
            currentSR3Frame = 0;
        }
    }

    //设置车辆信息
    public void setCarData(SRCarData carData) {
        // Stores the data without resizing or redrawing. carDataViewDraw must follow for the size
        // and picture to reflect it.
        srCarData = carData;
    }

    public void setCarDataType(int carDataType) {
        this.carDataType = carDataType;
    }

    /**
     * Immediately recomputes the size and redraws, so srInfo and car data should already be set
     * when this is called.
     */
    public void setMaxWScale(float maxWScale) {
        this.maxWScale = maxWScale;
        animeTextPaint.setTextSize(12);
        carDataViewDraw();
    }

    /**
     * Affects both the size in carDataViewDraw (case 4 uses larger maxima) and the branch taken in
     * onDraw.
     */
    public void setSRInfo(int srInfo) {
        this.srInfo = srInfo;
    }

    public void setSpeedVisibility(boolean speedVisibility) {
        this.isSpeedVisibility = speedVisibility;
    }
}
