/*
 * Reads voltage records from a local text file and plots them as a line chart with limit lines at
 * 11.8 and 14.8 volts, then shows the selected point's time, voltage and status in text views.
 * onCreate runs the steps in a fixed order. getData fills voltageInfos and then
 * voltageInfosWithCrossings, and initView reads voltageInfos for the low limit line. setChartData
 * then turns the crossing list into chart entries and assigns normalSet, and initListener
 * registers a touch handler that needs normalSet. The touch and selection callbacks share
 * normalSet and the hasDrag flag, which together drive the marker popup and the icon on the newest
 * point.
 */
package com.bririrex.app.ui.activity;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.VoltageInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.ChartMarkView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own chart selection listener, so onValueSelected receives taps on the plotted
 * entries.
 */
public class IpsTestActivity extends AbsActionbarActivity implements OnChartValueSelectedListener {

    private final String TAG = "IpsTestActivity";
    private LineChart chart;
    private TextView timeTv, volTv, tipstv;
    private TextView carStausTv;
    private int lineColor, hightLightLineColor;
    private int parkingLineColor;
    private int highVoltageColor;
    private int lowVoltageLineColor;
    private int highVoltageLineColor;
    private ArrayList<String> xDataList = new ArrayList<>();
    /**
     * Per-entry line colors, built by setChartData in step with values; normalSet and low_set are
     * both given this same list.
     */
    private ArrayList<Integer> colorList = new ArrayList<Integer>();
    /**
     * Reference voltages for the left axis: it spans MIN_Y - 1 to MAX_Y + 3, that is 5 to 21, and
     * the labels at exactly 6 and 18 are replaced.
     */
    private static final float MAX_Y = 18f;
    private static final float MIN_Y = 6f;
    private float MAX_X = 0f;
    private LineDataSet normalSet;
    /**
     * Turns true on the first selected value and never resets; while it is false, setChartData
     * gives the newest point a location icon.
     */
    private boolean hasDrag;

    /**
     * Raw samples in file order, as parsed by readDataFromLocalFile.
     */
    private ArrayList<VoltageInfo> voltageInfos = new ArrayList<VoltageInfo>();
    /**
     * voltageInfos plus synthetic threshold points, built by handleCrossData; this is the list the
     * chart plots.
     */
    private ArrayList<VoltageInfo> voltageInfosWithCrossings = new ArrayList<VoltageInfo>();
    private ArrayList<Entry> values = new ArrayList<Entry>();
    private ArrayList<Entry> values2 = new ArrayList<Entry>();
    private ArrayList<Entry> values3 = new ArrayList<Entry>();

    /**
     * Order matters: handleCrossData walks voltageInfos, so the file must be read first. Passing
     * null selects the default IPSRecord.txt rather than a per-device file.
     */
    private void getData() {
        readDataFromLocalFile(null);
        handleCrossData();
    }

    /**
     * Maps the tags $IPSPOWERON, $IPSEVENT, $IPSPARK and $IPSPOWEROFF to 5, 2, 1 and 6. Any other
     * tag yields 0, the same value handleCrossData gives a downward 14.8 crossing point.
     */
    private int getEventType(String type) {
        switch (type) {
            case "$IPSPOWERON":
                return 5;
            case "$IPSEVENT":
                return 2;
            case "$IPSPARK":
                return 1;
            case "$IPSPOWEROFF":
                return 6;

            default:
        }
        return 0;
    }

    // 电压交叉点处理
    private void handleCrossData() {
        // Each sample is copied into voltageInfosWithCrossings in order. Where the next sample crosses a
        // threshold, a synthetic point at that threshold is added right after it. Type 3 marks a
        // rise through 14.8, type 0 a fall through 14.8, and type 2 a rise through 11.8. Only the
        // upward pass through 11.8 gets a point.
        for (int i = 0; i < voltageInfos.size(); i++) {
            VoltageInfo info = voltageInfos.get(i);
            // For the last sample the neighbour is the sample itself, so no crossing test can hold
            // and it is copied as is.
            VoltageInfo nextInfo = voltageInfos.get(i < voltageInfos.size() - 1 ? i + 1 : i);
            // The branches form one else-if chain, so a step that passes both thresholds gets only
            // one point: 11.0 followed by 15.0 adds the 14.8 point but not the 11.8 one. Equal
            // voltages, or a value lying exactly on a threshold, fail the strict comparisons and
            // add nothing.
            if (info.curVoltage < 14.8f && nextInfo.curVoltage > 14.8f) {
                // Linear interpolation from the earlier sample: with 14.0 at t=0 and 15.6 at
                // t=1000, the fraction is 0.8/1.6, which gives t=500.
                long time = (long) (info.time + (nextInfo.time - info.time) * (14.8f - info.curVoltage) / (nextInfo.curVoltage - info.curVoltage));
                VoltageInfo crossPoint = new VoltageInfo(3, time, info.lowVoltageLimit, 14.8f);
                // The real sample goes in before the synthetic one, so times keep increasing along
                // the list.
                voltageInfosWithCrossings.add(info);
                voltageInfosWithCrossings.add(crossPoint);
            } else if (info.curVoltage > 14.8f && nextInfo.curVoltage < 14.8f) {
                // Same interpolation measured back from the later sample: with 15.6 at t=0 and
                // 14.0 at t=1000, 1000 minus 1000*0.8/1.6 gives t=500.
                long time = (long) (nextInfo.time - (nextInfo.time - info.time) * (14.8f - nextInfo.curVoltage) / (info.curVoltage - nextInfo.curVoltage));
                VoltageInfo crossPoint = new VoltageInfo(0, time, info.lowVoltageLimit, 14.8f);
                voltageInfosWithCrossings.add(info);
                voltageInfosWithCrossings.add(crossPoint);
            } else if (info.curVoltage < 11.8f && nextInfo.curVoltage > 11.8f) {
                long timeLow = (long) (info.time + (nextInfo.time - info.time) * (11.8f - info.curVoltage) / (nextInfo.curVoltage - info.curVoltage));
                VoltageInfo crossPoint = new VoltageInfo(2, timeLow, info.lowVoltageLimit, 11.8f);
                voltageInfosWithCrossings.add(info);
                voltageInfosWithCrossings.add(crossPoint);
            } else {
                voltageInfosWithCrossings.add(info);
            }
        }
    }

    private void initListener() {
        // Returning false leaves the event unhandled here, so the chart's own touch handling for
        // dragging and selection still runs. This listener only hides the marker popup while a
        // finger is down and shows it again on release.
        chart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int acton = event.getAction();
                switch (acton) {
                    case MotionEvent.ACTION_DOWN:
                        setPopVisible(false);
                        VLog.v(TAG, "ACTION_DOWN");
                        break;
                    case MotionEvent.ACTION_UP:
                        setPopVisible(true);
                        VLog.v(TAG, "ACTION_UP");
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Must run after getData, because setLimitsPoint reads voltageInfos. It configures the axes
     * and formatters only; setChartData supplies the entries afterwards.
     */
    private void initView() {
        lineColor = getResources().getColor(R.color.color_9197AE);
        hightLightLineColor = getResources().getColor(R.color.color_7C93B0);
        lowVoltageLineColor = getResources().getColor(R.color.color_8E1414);
        parkingLineColor = getResources().getColor(R.color.color_4A86FF);
        highVoltageLineColor = getResources().getColor(R.color.color_9197AE);
        highVoltageColor = getResources().getColor(R.color.color_D11E1E);

        carStausTv = findViewById(R.id.tv_car_status);
        timeTv = findViewById(R.id.tv_time);
        volTv = findViewById(R.id.tv_voltage);
        tipstv = findViewById(R.id.tv_tips);

        chart = findViewById(R.id.line_chart);
        chart.setBackgroundColor(Color.WHITE);
        chart.getDescription().setEnabled(true);
        // 设置描述
        Description description = new Description();
        description.setText(getString(R.string.title_date));
        description.setTextColor(getResources().getColor(R.color.color_98999A));
        description.setTextSize(10f);
        chart.setDescription(description);

        chart.setTouchEnabled(true);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);
        ChartMarkView mv = new ChartMarkView(this, R.layout.layout_chart_mark);
        mv.setChartView(chart); // For bounds control
        chart.setMarker(mv); // Set the marker to the chart
        // enable dragging
        chart.setDragEnabled(true);
        // disable scaling
        chart.setScaleEnabled(false);
        chart.setPinchZoom(true);
        Legend l = chart.getLegend();
        l.setEnabled(false);
        // limit line
        LimitLine lowLimitLine = new LimitLine(11.8f);
        setLimitsPoint(lowLimitLine);// 设置断电线的点
        lowLimitLine.setLineColor(lowVoltageLineColor);
        lowLimitLine.enableDashedLine(10f, 10f, 0f);
        lowLimitLine.setLineWidth(0.5f);
        lowLimitLine.setTextSize(10f);
        lowLimitLine.setTextColor(lowVoltageLineColor);

        LimitLine highLimitLine = new LimitLine(14.8f);
        highLimitLine.setLineColor(highVoltageLineColor);
        highLimitLine.setLineWidth(0.5f);
        highLimitLine.setTextSize(10f);
        highLimitLine.setTextColor(highVoltageLineColor);
        // 按照时间显式
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.color_98999A));
        xAxis.setDrawLimitLinesBehindData(true);
        // Labels show the month-day date once for each run of equal dates, and the label at the
        // data's largest x shows the literal 时间 instead.
        xAxis.setValueFormatter(new ValueFormatter() {

            String lastDateLabel = "";

            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                if (axis.mEntryCount > 0 && value == axis.mEntries[0]) {
                    lastDateLabel = "";
                }
                return super.getAxisLabel(value, axis);
            }

            @Override
            public String getFormattedValue(float value) {
                // normalSet is read at draw time; setChartData assigns it right after initView in
                // onCreate, so it is set before the first draw.
                if (normalSet.getXMax() == value) {
                    return "时间";
                }
                // lastDateLabel is cleared at the first axis entry of each pass, so consecutive
                // labels on the same day show only the first one. Later ones return an empty string.
                String dateLabel = TimeUtils.formatMMAndddData((long) value);
                if (lastDateLabel.equals(dateLabel)) {
                    return "";
                }
                lastDateLabel = TimeUtils.formatMMAndddData((long) value);
                return dateLabel;

            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMaximum(MAX_Y + 3f);
        leftAxis.setAxisMinimum(MIN_Y - 1f);
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setTextColor(getResources().getColor(R.color.color_98999A));
        leftAxis.addLimitLine(lowLimitLine);
        leftAxis.addLimitLine(highLimitLine);

        leftAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value) {
                // These are exact float matches: a tick at 6 reads "0" and a tick at 18 reads the
                // voltage title, while all other ticks use the default formatting.
                if (MIN_Y == value) {
                    return "0";
                } else if (MAX_Y == value) {
                    return getString(R.string.title_voltage);
                }
                return super.getFormattedValue(value);
            }
        });

        chart.animateXY(1500, 1500);
    }


    /**
     * 从本地IPSRecord.txt文件源码读取数据 event,ts,volHold,curVol
     * 举例：$IPSEVENT,1574495151,10.8,11.8
     */
    private void readDataFromLocalFile(Device device) {

        String dateDir = StorageMgr.IPS_DATA_FILE;
        // A null device selects the shared IPSRecord.txt; otherwise the file is named after the
        // device's bssid passed through forceTrimFileName.
        String localFilePath = device == null ? (dateDir + "IPSRecord.txt") : (dateDir + FileUtils.forceTrimFileName(device.bssid) + ".txt");

        File file = new File(localFilePath);
        // 源码文件路径
        if (!file.exists()) {
            return;
        }
        // try-with-resources closes the reader chain even when reading fails; an IOException is
        // only logged, and lines already parsed are kept.
        try (FileInputStream in = new FileInputStream(file);
             InputStreamReader inputReader = new InputStreamReader(in);
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                VLog.v(TAG, "line data" + line);
                String[] data = line.split(",");
                // Only lines with exactly four comma-separated fields are used; blank or malformed
                // lines are skipped without logging a reason.
                if (data.length != 4) {
                    continue;
                }
                String type = data[0];
                // For the example above, 1574495151 becomes 1574495151000, so every time in
                // voltageInfos is in milliseconds.
                long time = Long.valueOf(data[1]) * 1000; // the record gives seconds
                float lowVolLimit = Float.parseFloat(data[2]);
                float voltage = Float.parseFloat(data[3]);
                VLog.v(TAG, "type:" + type + "time:" + time + "lowVolLimit:" + lowVolLimit + "voltage:" + voltage);
                // $IPSEVENT in the example maps to type 2 through getEventType.
                VoltageInfo info = new VoltageInfo(getEventType(type), time, lowVolLimit, voltage);
                voltageInfos.add(info);
            }
        } catch (IOException e) {
            VLog.v(TAG, e.getMessage());
        }
    }

    float[] data1 = {13.8f, 13.65f, 12.56f, 12.76f, 11.8f, 12.10f, 13.8f, 15.9f, 12.7f, 12.25f};
    float[] data2 = {12.10f, 13.8f, 15.9f, 12.7f, 12.25f};

    /**
     * 填充值、设置点击值
     *
     * @param count
     * @param range
     */
    private void setChartData(int count, float range) {
        // Each item becomes an Entry that carries its VoltageInfo as data, so a selection can
        // recover the sample, and each appended entry gets a matching color in colorList.
        for (int i = 0; i < voltageInfosWithCrossings.size(); i++) {
            VoltageInfo info = voltageInfosWithCrossings.get(i);
            String xData = TimeUtils.formatMMAndddData(info.time);
            float time = Float.valueOf(info.time);
            // Until the user has selected a value, the newest point takes this branch whatever its
            // type: it gets the location icon and its time becomes MAX_X. On the call from
            // onCreate hasDrag is still false, so the type-1 branch below always finds a next
            // item.
            if (i == voltageInfosWithCrossings.size() - 1 && !hasDrag) {
                MAX_X = info.time;
                Entry entry = new Entry(time, info.curVoltage, getResources().getDrawable(R.drawable.ic_chart_loc), info);
                values.add(entry);
                colorList.add(lineColor);
            } else if (info.type == 1) {
                Entry entry = new Entry(time, info.curVoltage, info);
                values.add(entry);
                if (i + 1 < voltageInfosWithCrossings.size()) {
                    int type = voltageInfosWithCrossings.get(i + 1).type;
                    if (type == 1) {
                        colorList.add(parkingLineColor);
                    } else {
                        colorList.add(lineColor);
                    }
                }
            } else if (info.type == 3) {
                Entry entry = new Entry(time, info.curVoltage, info);
                values.add(entry);
                colorList.add(highVoltageColor);
            } else if (info.type == 0) {
                Entry entry = new Entry(time, info.curVoltage, info);
                values.add(entry);
                colorList.add(lineColor);
            } else {
                Entry entry = new Entry(time, info.curVoltage, getResources().getDrawable(R.drawable.ic_lowvoltage_mark), info);
                values.add(entry);
                colorList.add(lineColor);
            }
        }
        // One day in milliseconds: 1000*60*60*24 = 86,400,000, which fits in an int. values2 then
        // gets ten points one day apart, starting ten days after now, all at 12.8.
        long tip = 1000 * 60 * 60 * 24;
        for (int i = 0; i < 10; i++) {
            values2.add(new Entry(System.currentTimeMillis() + tip * (10 + i), 12.8f));
        }
        // When the chart already holds data, the existing sets receive the new values and are
        // refreshed instead of being rebuilt.
        if (chart.getData_2() != null && chart.getData_2().getDataSetCount() > 0) {
            normalSet = (LineDataSet) chart.getData_2().getDataSetByIndex(0);
            normalSet.setValues(values);
            normalSet.notifyDataSetChanged();
            LineDataSet low_set = (LineDataSet) chart.getData_2().getDataSetByIndex(1);
            low_set.setValues(values);
            low_set.notifyDataSetChanged();
            chart.getData_2().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // Three sets are created, but only normalSet is placed into the LineData that the
            // chart shows.
            normalSet = new LineDataSet(values, "data");
            LineDataSet low_set = new LineDataSet(values2, "data2");
            LineDataSet parkingSet = new LineDataSet(values3, "data3");
            low_set.setLineWidth(DisplayUtils.dip2px(this, 1f));
            low_set.setColors(colorList);
            low_set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            low_set.setDrawIcons(true);
            low_set.setDrawValues(false);
            low_set.setDrawCircles(false);
            low_set.setDrawFilled(true);
            parkingSet.setLineWidth(DisplayUtils.dip2px(this, 1f));
            parkingSet.setColor(parkingLineColor);
            parkingSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            parkingSet.setDrawValues(false);
            parkingSet.setDrawCircles(false);
            normalSet.setDrawIcons(false);
            normalSet.setDrawValues(false); // 坐标点的数值是否在折线图上面显示
            normalSet.setColors(colorList);
            normalSet.setDrawCircles(false);
            normalSet.setCircleColor(Color.BLACK);
            normalSet.setLineWidth(2f);
            normalSet.setCircleRadius(3f);
            normalSet.setDrawCircleHole(false);
            normalSet.setFormLineWidth(1f);
            normalSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            normalSet.setFormSize(15.f);
            normalSet.setValueTextSize(9f);
            normalSet.setDrawFilled(true);
            // The fill reaches down to the left axis minimum, which is 5 with the limits set in
            // initView, instead of to zero.
            normalSet.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });
            // set color of filled area
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_voltage_line_chart);
                normalSet.setFillDrawable(drawable);
                low_set.setFillDrawable(drawable);
            } else {
                normalSet.setFillColor(Color.WHITE);
                low_set.setFillColor(Color.WHITE);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(normalSet); // add the data sets
            // create a data object with the data sets
            LineData data = new LineData(dataSets);
            // Linear mode draws straight segments, so the line passes through the crossing points
            // on each limit line without curving past them.
            normalSet.setMode(LineDataSet.Mode.LINEAR); // 折线图的样式，比如圆角、阶梯
            normalSet.setHighLightColor(hightLightLineColor);
            normalSet.setHighlightLineWidth(1); // 选中点线条的宽度
            normalSet.setDrawHorizontalHighlightIndicator(false);
            // This overrides the earlier false, so the location and low voltage icons attached to
            // entries in the loop above are drawn.
            normalSet.setDrawIcons(true);
            // set data
            chart.setData(data);
        }
    }

    /**
     * Keys are raw sample times as floats and values are their low voltage limits; a repeated time
     * keeps the last value read. Crossing points are left out because this reads voltageInfos.
     */
    private void setLimitsPoint(LimitLine lowLimitLine) {
        HashMap<Float, Float> points = new HashMap<Float, Float>();
        for (int i = 0; i < voltageInfos.size(); i++) {
            VoltageInfo info = voltageInfos.get(i);
            float time = (float) (info.time);
            points.put(time, info.lowVoltageLimit);
        }
        lowLimitLine.setLimits(points);
    }

    /**
     * Needs normalSet, so it only works after setChartData has run; the invalidate applies the
     * change on the next draw.
     */
    private void setPopVisible(boolean visible) {
        normalSet.setPopVisible(visible);
        chart.invalidate();
    }

    private void updateVolData(VoltageInfo info) {
        String statusStr = getString(R.string.normal_driver);
        timeTv.setText(TimeUtils.formatDateDesc(info.time));
        volTv.setText(info.curVoltage + "");
        // Types not listed here (3, 5 and 6) keep the default normal status text.
        switch (info.type) {
            case 0:
                statusStr = getString(R.string.normal_driver);
                break;
            case 2:
                statusStr = getString(R.string.low_voltage);
                break;
            case 1:
                statusStr = getString(R.string.parking_monitor);
                break;
        }
        carStausTv.setText(statusStr);
        // The tip appears at 14.8 and above, so a type-3 crossing point, which sits exactly on
        // 14.8, shows it.
        if (info.curVoltage >= 14.8f) {
            tipstv.setText(getString(R.string.title_hight_voltage_tips));
        } else {
            tipstv.setText("");
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ipsdata_view);
        getData();
        initView();
        setChartData(20, 200);
        initListener();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        VLog.v(TAG, "X:" + e.getX() + "Y:" + e.getY());
        // Every entry added to values carries its VoltageInfo as data, so this cast holds for
        // selections on the plotted line.
        updateVolData((VoltageInfo) e.getData());
        // Only the first selection hides the newest point's icon; later selections just update the
        // text. Because hasDrag never resets, a later setChartData call would not add the location
        // icon again.
        if (!hasDrag) {
            hasDrag = true;
            normalSet.setLastIconVisible(false);
            chart.invalidate();
        }
    }

    @Override
    public void onNothingSelected() {

    }
}
