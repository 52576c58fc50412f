/*
 * Plots a speed or elevation trace from a list of GPS fixes as a line over horizontal baselines,
 * with a gradient-filled area beneath it. setType picks the series and line color and clears the
 * cached gradient. setValue stores the fixes and the optional track, then getDrawValueAndMaxValue
 * filters points into parallel value and time lists. getYMaxValue then derives the axis maximum,
 * range and label step, and a redraw is posted. onDraw reads only these derived fields, so setType
 * has to come before setValue for the plotted values to match the chosen series.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.ui.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleLineChartView extends View {
    private static final String TAG = "SimpleLineChartView";
    private Context context;

    // 基准线的个数
    private int lineNum;
    //最大值
    private int yMaxValue;
    // 最小值
    private int yMinValue;
    // Y轴的取值范围
    private int yValueRanger;
    // 每个基准线之间的值的跳度
    private int gapValue;

    // 画布的宽度
    private int width;
    // 画布的高度
    private int height;

    // 基准线左侧的间距
    private int marginLeft;
    // 基准线右侧的间距
    private int marginRight;

    // 横线粗细
    private int xLineHeight;
    // 横线颜色
    private int xLineColor;
    // 横线之间的距离
    private int xLineDistance;
    // 第一条基准线距离顶部的距离
    private int xFirstMarginTop;
    // Y文字基准的颜色
    private int yValueColor;
    //Y轴文字 尺寸
    private int textSize;

    private int lineHeight;
    private int lineColor;
    private int lineShadeColor;

    public static final int TYPE_FOR_SPEED = 0;
    public static final int TYPE_FOR_ELEVATION = 1;
    /**
     * 折线类型  0：速度    1：海拔
     */
    private int type;

    private Paint LineShadePaint;
    private Paint xLinePaint;
    private Paint yVlePaint;
    private Paint linePaint;
    private Path linePath;
    private Path shadePath;
    private MotionTrack motionTrack;

    private Paint translateLinePaint;
    private Paint transCirPaint;
    private Paint transSpedPaint;
    private Paint transElePaint;
    private Paint spedAndElePaint;
    private int xWidth;
    private int yHeight;

    private List<GpsRmcInfo> gpsRmcInfos = new ArrayList<GpsRmcInfo>();
    /**
     * Filled by getDrawValueAndMaxValue: lineValus holds the converted values and lineTimes the
     * matching fix times at the same index, so the two lists always have equal length.
     */
    private List<Integer> lineValus = new ArrayList<Integer>();
    private List<Long> lineTimes = new ArrayList<Long>();

    /**
     * startTime is the left edge of the time axis and totalTime its span. Both keep their values
     * between setValue calls and are refilled from the fixes only while they are zero or negative.
     */
    private long startTime;
    private long totalTime;

    private Shader mshader = null;

    private static final int TRANSLATE_RUNING = 0;
    private static final int TRANSLATE_STOP = 1;
    private int RUN_FLAG = TRANSLATE_STOP;

    public SimpleLineChartView(Context context) {
        this(context, null);
    }

    public SimpleLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.SimpleLineChartAttrsStyle);
    }

    public SimpleLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Defaults must be set first because initAttribute passes the current field values as
        // fallbacks for attributes the layout leaves out. initPaint runs last because the paints
        // copy colors and sizes from these fields.
        intDefValue();
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.SimpleLineChartAttrs, defStyleAttr, defStyleAttr);
        initAttribute(typedArray);
        typedArray.recycle();

        initPaint();
    }

    /**
     * 绘制Y基准线文字
     */
    private void drawLineText(int i, Canvas canvas) {
        // Label step example: with yMaxValue 100 and lineNum 4, gapValue is 100 / 3 = 33 by
        // integer division, so the rows read 100, 67 and 34, and the bottom row is always written
        // as "0".
        String value = String.valueOf(yMaxValue - gapValue * i);
        if (i < lineNum - 1) {
            // Upper labels sit half of xFirstMarginTop below their baseline, while the bottom
            // label is drawn on the baseline itself.
            canvas.drawText(value, marginLeft / 2, xFirstMarginTop + i * xLineDistance + xFirstMarginTop / 2, yVlePaint);
        } else {
            canvas.drawText("0", marginLeft / 2, xFirstMarginTop + i * xLineDistance, yVlePaint);
        }
    }

    /**
     * 获取 速度/海拔  最大值；用最大值计算Y轴基准线的值
     */
    private void getDrawValueAndMaxValue() {
        // A supplied track sets the time window from its creation time and its total time
        // multiplied by 1000. Without a track, the first fix's time and the first-to-last span
        // serve as fallbacks.
        if (motionTrack != null) {
            startTime = motionTrack.createTime;
            totalTime = motionTrack.totalTime * 1000L;
        }
        if (startTime <= 0 && gpsRmcInfos.size() > 0) {
            startTime = gpsRmcInfos.get(0).time;
        }
        // The first-to-last span is used only with at least two points.
        if (totalTime <= 0 && gpsRmcInfos.size() > 1) {
            totalTime = gpsRmcInfos.get(gpsRmcInfos.size() - 1).time - gpsRmcInfos.get(0).time;
        }
        int maxValue = 0, minValue = 0;
        // For speed, the track's peak speed seeds the maximum, so the axis can reach above every
        // plotted point.
        if (motionTrack != null && type == TYPE_FOR_SPEED) {
            maxValue = motionTrack.peakSpeed;
        }
        lineValus.clear();
        lineTimes.clear();
        if (type == TYPE_FOR_SPEED) {
            for (GpsRmcInfo gpsRmcInfo : gpsRmcInfos) {
                // Only fixes flagged with a valid speed and not earlier than startTime are
                // plotted. Each speed is converted by LengthUtils.getKmOrMile and rounded up to a
                // whole number.
                if (gpsRmcInfo.isValidSpeed && gpsRmcInfo.time >= startTime) {
                    int value = (int) Math.ceil(LengthUtils.getKmOrMile(gpsRmcInfo.speed()));
                    if (maxValue < value) {
                        maxValue = value;
                    }
                    lineValus.add(value);
                    lineTimes.add(gpsRmcInfo.time);
                }
            }
            // With no qualifying point, a fixed maximum is used so the axis labels still have a
            // nonzero scale.
            if (lineValus.isEmpty()) {
                maxValue = 126;
            }
        } else if (type == TYPE_FOR_ELEVATION) {
            for (GpsRmcInfo gpsRmcInfo : gpsRmcInfos) {
                // 10000.0 表示无效海拔
                if (gpsRmcInfo.elevation != 10000.0 && gpsRmcInfo.time >= startTime) {
                    // Elevation is converted by LengthUtils.getMeterOrFoot and truncated toward
                    // zero. minValue starts at 0 and only moves down, so it ends at the lowest
                    // negative elevation or stays 0.
                    int value = (int) LengthUtils.getMeterOrFoot(gpsRmcInfo.elevation);
                    if (maxValue < value) {
                        maxValue = value;
                    }
                    if (minValue > value) {
                        minValue = value;
                    }
                    lineValus.add(value);
                    lineTimes.add(gpsRmcInfo.time);
                }
            }
            if (lineValus.isEmpty()) {
                maxValue = 10000;
            }
        }
        getYMaxValue(maxValue, minValue);
    }

    /**
     * Turns the data extremes into the Y scale: yValueRanger is the value span mapped onto the
     * baseline height, and gapValue is the step between labels, divided as integers over lineNum -
     * 1 intervals. For elevation with max 300, min -30 and four lines, the range is 330 and the
     * gap 110, so the labels are 300, 190, 80 and, from onDraw, -30 at the bottom.
     */
    private void getYMaxValue(int maxValue, int minValue) {
        yMaxValue = maxValue;
        if (type == TYPE_FOR_ELEVATION) {
            yMinValue = minValue;
            if (minValue > 0) {
                gapValue = maxValue / (lineNum - 1);
                yValueRanger = maxValue;
            } else {
                yValueRanger = maxValue - minValue;
                gapValue = yValueRanger / (lineNum - 1);
            }
        } else {
            // Speed uses 0 as the bottom of the scale, so the range equals the maximum.
            gapValue = yMaxValue / (lineNum - 1);
            yValueRanger = maxValue;
        }
    }

    private void initAttribute(TypedArray typedArray) {
        // Reads the styleable entries by index; each keeps its intDefValue default when the
        // attribute is not set.
        lineNum = typedArray.getInt(1, lineNum);
        marginLeft = typedArray.getDimensionPixelSize(2, marginLeft);
        marginRight = typedArray.getDimensionPixelSize(3, marginRight);
        xLineDistance = typedArray.getDimensionPixelSize(0, xLineDistance);
    }

    private void initPaint() {
        //X轴基准线画笔
        xLinePaint = new Paint();
        xLinePaint.setAntiAlias(true);
        xLinePaint.setColor(xLineColor);
        xLinePaint.setStyle(Paint.Style.STROKE);
        xLinePaint.setStrokeWidth(xLineHeight);

        //y轴刻度值画笔
        yVlePaint = new Paint();
        yVlePaint.setAntiAlias(true);
        yVlePaint.setColor(yValueColor);
        yVlePaint.setTextSize(textSize);
        yVlePaint.setTextAlign(Paint.Align.CENTER);

        //曲线画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineHeight);
        linePaint.setColor(lineColor);

        //曲线阴影画笔
        LineShadePaint = new Paint();
        LineShadePaint.setAntiAlias(true);
        LineShadePaint.setStyle(Paint.Style.FILL);
        //设置阴影颜色
        LineShadePaint.setColor(lineShadeColor);

        translateLinePaint = new Paint();
        translateLinePaint.setAntiAlias(true);
        translateLinePaint.setStyle(Paint.Style.STROKE);
        translateLinePaint.setStrokeWidth(DisplayUtils.dip2px(context, 2));
        translateLinePaint.setColor(lineColor);

        transCirPaint = new Paint();
        transCirPaint.setAntiAlias(true);
        transCirPaint.setStyle(Paint.Style.FILL);
        transCirPaint.setColor(getResources().getColor(R.color.white_full));

        transSpedPaint = new Paint();
        transSpedPaint.setAntiAlias(true);
        transSpedPaint.setStyle(Paint.Style.FILL);
        transSpedPaint.setColor(getResources().getColor(R.color.color_blue_18869f));

        transElePaint = new Paint();
        transElePaint.setAntiAlias(true);
        transElePaint.setStyle(Paint.Style.FILL);
        transElePaint.setColor(getResources().getColor(R.color.color_green_29a662));

        spedAndElePaint = new Paint();
        spedAndElePaint.setAntiAlias(true);
        spedAndElePaint.setStyle(Paint.Style.FILL);
        spedAndElePaint.setTextSize(textSize);
        spedAndElePaint.setColor(getResources().getColor(R.color.white_full));
        spedAndElePaint.setTextAlign(Paint.Align.CENTER);

        // Both paths are allocated once and reset on every draw, so onDraw creates no path
        // objects.
        linePath = new Path();
        shadePath = new Path();
    }

    /**
     * 初始化默认的数据值
     */
    private void intDefValue() {
        //默认的基准线个数
        lineNum = 4;
        //Y轴最大值
        yMaxValue = 100;
        //每个基准线之间的值的跳度
        gapValue = 100 / (lineNum - 1);
        //基准线左侧的间距
        marginLeft = getResources().getDimensionPixelSize(R.dimen.track_point_statics_margin_left);
        //基准线右侧的间距
        marginRight = getResources().getDimensionPixelSize(R.dimen.track_point_statics_margin_right);
        //横线的粗细
        xLineHeight = 1;
        //默认横线颜色
        xLineColor = getResources().getColor(R.color.color_gray_cc9ca8b6);
        xLineDistance = getResources().getDimensionPixelSize(R.dimen.track_point_statics_line_distance);
        //第一条基准线距离顶部的距离
        xFirstMarginTop = getResources().getDimensionPixelSize(R.dimen.track_point_statics_first_line_margin_top);
        //y值文字的大小
        textSize = getResources().getDimensionPixelSize(R.dimen.font_size_10);

        yValueColor = getResources().getColor(R.color.color_gray_9ca8b6);

        lineHeight = DisplayUtils.dip2px(context, 1);
        lineColor = getResources().getColor(R.color.color_blue_0bd5fe);
        lineShadeColor = getResources().getColor(R.color.color_green_16e09b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are re-read on each draw: xWidth is the plot width between the margins, and
        // yHeight is the distance from the first baseline to the last.
        width = getWidth();
        height = getHeight();
        xWidth = width - marginRight - marginLeft;
        yHeight = xLineDistance * (lineNum - 1);

        // The gradient is built once, with the type and sizes of the first draw. Later size changes
        // do not rebuild it, setType clears it for rebuilding, and it stays null if type is neither constant.
        setShader();
        LineShadePaint.setShader(mshader);
        for (int i = 0; i < lineNum; i++) {
            canvas.drawLine(marginLeft, xFirstMarginTop + i * xLineDistance, width - marginRight, xFirstMarginTop + i * xLineDistance, xLinePaint);
            if (type == TYPE_FOR_ELEVATION) {
                // Elevation with a zero or negative minimum labels the bottom row with yMinValue
                // instead of "0", since the range then runs from the minimum up to the maximum.
                if (yMinValue > 0) {
                    drawLineText(i, canvas);
                } else {
                    String value = String.valueOf(yMaxValue - gapValue * i);
                    if (i < lineNum - 1) {
                        canvas.drawText(value, marginLeft / 2, xFirstMarginTop + i * xLineDistance + xFirstMarginTop / 2, yVlePaint);
                    } else {
                        canvas.drawText(String.valueOf(yMinValue), marginLeft / 2, xFirstMarginTop + i * xLineDistance, yVlePaint);
                    }
                }
            } else {
                drawLineText(i, canvas);
            }
        }

        if (lineValus.size() > 0) {
            int linePotX = marginLeft;
            // A value v maps to (yMaxValue - v) / yValueRanger of yHeight below the first
            // baseline. With max 100, range 100, v 25, yHeight 300 and top 20, this gives 0.75 *
            // 300 + 20 = 245. The first point is pinned to the left margin whatever its time.
            int linePotY = (int) (((double) (yMaxValue - lineValus.get(0)) / yValueRanger) * yHeight + xFirstMarginTop);
            int firstPotY = linePotY;
            linePath.reset();
            shadePath.reset();
            linePath.moveTo(linePotX, linePotY);
            // The fill outline runs half the stroke width below each line point, so the fill's top
            // edge follows the stroke's lower edge.
            shadePath.moveTo(linePotX, linePotY + lineHeight / 2);
            for (int i = 1; i < lineValus.size(); i++) {
                // Later points are placed by their time offset from startTime as a fraction of
                // totalTime across xWidth. A point halfway through the window lands at marginLeft
                // + xWidth / 2.
                linePotX = (int) (marginLeft + ((double) (lineTimes.get(i) - startTime) / totalTime) * xWidth);
                linePotY = (int) ((((double) (yMaxValue - lineValus.get(i))) / yValueRanger) * yHeight + xFirstMarginTop);
                linePath.lineTo(linePotX, linePotY);
                shadePath.lineTo(linePotX, linePotY + lineHeight / 2);
            }
            // 闭合阴影区域：右下角 -> 左下角 -> 起点
            shadePath.lineTo(width - marginRight, yHeight + xFirstMarginTop);
            shadePath.lineTo(marginLeft, yHeight + xFirstMarginTop);
            shadePath.lineTo(marginLeft, firstPotY + lineHeight / 2);

            canvas.drawPath(linePath, linePaint);
            canvas.drawPath(shadePath, LineShadePaint);
        }
    }

    /**
     * Builds a vertical two-color gradient from the first baseline to the last, centered
     * horizontally in the plot. The cached instance is returned while mshader is non-null.
     */
    private Shader setShader() {
        if (mshader != null) {
            return mshader;
        }

        if (type == TYPE_FOR_SPEED) {
            mshader = new LinearGradient(marginLeft + xWidth / 2, xFirstMarginTop, marginLeft + xWidth / 2, xFirstMarginTop + yHeight,
                    new int[]{getResources().getColor(R.color.color_blue_660bd5fe), getResources().getColor(R.color.color_blue_000bd5fe)},
                    null, Shader.TileMode.CLAMP);
        } else if (type == TYPE_FOR_ELEVATION) {
            mshader = new LinearGradient(marginLeft + xWidth / 2, xFirstMarginTop, marginLeft + xWidth / 2, xFirstMarginTop + yHeight,
                    new int[]{getResources().getColor(R.color.color_green_6616e09b), getResources().getColor(R.color.color_green_0016e09b)},
                    null, Shader.TileMode.CLAMP);
        }
        return mshader;
    }

    /**
     * Changes only the series type, line color and cached gradient. It neither recomputes the
     * plotted values nor requests a redraw, so a following setValue is what refreshes the chart.
     */
    public void setType(int type) {
        this.type = type;
        if (this.type == TYPE_FOR_SPEED) {
            lineColor = getResources().getColor(R.color.color_blue_0bd5fe);
        } else if (type == TYPE_FOR_ELEVATION) {
            lineColor = getResources().getColor(R.color.color_green_16e09b);
        }
        linePaint.setColor(lineColor);
        mshader = null;
    }

    public void setValue(List<GpsRmcInfo> lineValus, MotionTrack motionTrack) {
        // The list is kept by reference. Later changes to it have no effect on the chart until
        // getDrawValueAndMaxValue runs again.
        this.gpsRmcInfos = lineValus;
        this.motionTrack = motionTrack;
        getDrawValueAndMaxValue();
        // postInvalidate queues the redraw through the UI thread's message loop rather than
        // drawing right away.
        postInvalidate();
    }
}
