/*
 * Shows a vehicle battery-voltage history as a line chart, with a text panel for the selected
 * point. init stores the device and reads that device's comma-separated log in the background,
 * keeping valid records in voltageInfos. handleTask then runs a fixed pipeline. handleCrossData
 * copies the records into processedVoltageInfos and inserts synthetic points where the voltage
 * crosses 14.8 or the low limit. caculateParkingTime writes park durations into those records,
 * initView configures the chart, setChartData turns each record into an Entry at its list index
 * with a color per segment, and showCurrentData fills the panel from the newest record.
 * processedVoltageInfos is the shared state: x-axis labels, selection and tips all find records by
 * chart x index in it.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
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
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the chart's selection listener so that tapping a point refreshes the text panel
 * through onValueSelected.
 */
public class IpsDataView extends FrameLayout implements OnChartValueSelectedListener {

    private final String TAG = "IpsDataView";

    private Context context;
    private View rootView;
    private LineChart chart;
    private RelativeLayout voltageLayout;
    /**
     * Holds one color per entry in values, in the same order, and is handed to the data set with
     * setColors; the two lists must grow together.
     */
    private ArrayList<Integer> colorList = new ArrayList<>();
    /**
     * Holds records that passed isValidateData, in file order; only handleCrossData reads it.
     */
    private ArrayList<VoltageInfo> voltageInfos = new ArrayList<>();
    /**
     * Holds file records plus synthetic crossing points; each element's index is the x value of
     * its chart Entry, so the x formatter and onValueSelected depend on this order.
     */
    private ArrayList<VoltageInfo> processedVoltageInfos = new ArrayList<>();
    private ArrayList<Entry> values = new ArrayList<>();
    private ArrayList<Entry> values2 = new ArrayList<>();
    private ArrayList<Entry> values3 = new ArrayList<>();
    /**
     * Sets the y of the low-voltage limit line and the text of the y label at tick 12; initView
     * replaces it from powerGuardValue and resetView from a position.
     */
    private float lowLimitValue = 11.8F;
    private int lineColor;
    private int highVoltageColor;
    private int highVoltageLineColor;
    /**
     * Fixes the y range; the left axis gets a tick per volt, and the value 21 itself is labelled
     * with the voltage title instead of a number.
     */
    private static final float MIN_Y = 0.0F;
    private static final float MAX_Y = 21F;
    /**
     * Is the only data set added to the chart; it stays null until setChartData runs, and
     * setPopVisible relies on it.
     */
    private LineDataSet normalSet;

    private int lowVoltageLineColor;
    private int parkingLineColor;
    private LimitLine lowVoltageLine;
    private int hightLightLineColor;
    private TextView carStausTv;
    private TextView timeTv;
    private TextView volTv;
    private TextView tipstv;
    private int normalVoltageColor;
    /**
     * Takes the time field of the first well-formed line in the file and is set only once while
     * reading.
     */
    private long startDataTime = 0;
    private Device device;
    /**
     * Becomes true on the first point selection and never resets, so the location icon on the
     * newest point stays hidden afterwards.
     */
    private boolean hasDrag;

    /**
     * Only inflates the layout; the chart and data are set up later through init.
     */
    public IpsDataView(Context context) {
        super(context);

        this.context = context;
        addView();
    }

    private void addView() {
        // Inflates without a parent, then attaches the result explicitly to this FrameLayout.
        rootView = View.inflate(context, R.layout.layout_ipsdata_view, null);
        voltageLayout = rootView.findViewById(R.id.rl_voltage);
        addView(rootView);
    }


    /**
     * Runs in a fixed order. Records must be processed and annotated before initView reads their
     * count for the x labels. The chart must exist before setChartData. normalSet must exist
     * before the touch listener can toggle its popup.
     */
    private void handleTask() {
        handleCrossData();
        caculateParkingTime();
        initView();
        setChartData();
        showCurrentData();
        initListener();
    }


    private void initListener() {
        // Hides the popup while a finger is down and shows it again on release; returning false
        // lets the chart still handle dragging and selection.
        chart.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setPopVisible(false);
                        VLog.v(TAG, "ACTION_DOWN");
                        break;
                    case MotionEvent.ACTION_UP:
                        setPopVisible(true);
                        VLog.v(TAG, "ACTION_UP");
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void initView() {

        // Resolves the colors once per handleTask; setChartData and updateVolData read these
        // fields.
        lineColor = getResources().getColor(R.color.color_9197AE);
        hightLightLineColor = getResources().getColor(R.color.color_7C93B0);
        lowVoltageLineColor = getResources().getColor(R.color.color_8E1414);
        parkingLineColor = getResources().getColor(R.color.color_4A86FF);
        highVoltageLineColor = getResources().getColor(R.color.color_9197AE);
        highVoltageColor = getResources().getColor(R.color.color_D11E1E);
        normalVoltageColor = getResources().getColor(R.color.color_686C7D);

        carStausTv = (TextView) rootView.findViewById(R.id.tv_car_status);
        timeTv = (TextView) rootView.findViewById(R.id.tv_time);
        volTv = (TextView) rootView.findViewById(R.id.tv_voltage);
        tipstv = (TextView) rootView.findViewById(R.id.tv_tips);
        chart = rootView.findViewById(R.id.line_chart);
        chart.setBackgroundColor(Color.WHITE);
        // Replaces the default description with a date caption in small grey text.
        chart.getDescription().setEnabled(true);  //设置描述
        Description description = new Description();
        description.setText(getString(R.string.title_date));
        description.setTextColor(getResources().getColor(R.color.color_98999A));
        description.setTextSize(10f);
        chart.setDescription(description);

        chart.setTouchEnabled(true);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);

        chart.setNoDataText(getString(R.string.title_ips_no_data));
        //设置chart显示的markerView
        MarkerView mv = new ChartMarkView(context, R.layout.layout_chart_mark);
        // Binds the marker to this chart so it can draw itself over the chart.
        mv.setChartView(chart);
        chart.setMarker(mv);

        // Scaling is off and dragging is on, so the user moves across the index-based x axis
        // without zooming it.
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(true);

        chart.getLegend().setEnabled(false);

        // Maps power-guard settings 0, 1 and 2 to limits of 12.4, 12.0 and 11.8 volts; a missing
        // device or any other value keeps the current lowLimitValue.
        if (device != null && device.params.powerGuardValue == 0) {
            lowLimitValue = 12.4F;
        } else if (device != null && device.params.powerGuardValue == 1) {
            lowLimitValue = 12.0F;
        } else if (device != null && device.params.powerGuardValue == 2) {
            lowLimitValue = 11.8F;
        }
        // Draws the low limit as a thin dashed line in the low-voltage color, behind the data.
        lowVoltageLine = new LimitLine(lowLimitValue);
        lowVoltageLine.setLineColor(lowVoltageLineColor);
        lowVoltageLine.enableDashedLine(10, 10, 0);
        lowVoltageLine.setLineWidth(0.5F);
        lowVoltageLine.setTextSize(10f);
        lowVoltageLine.setTextColor(lowVoltageLineColor);

        // Draws the high-voltage line at a fixed 14.8 volts, solid, unlike the low line.
        LimitLine highVoltage = new LimitLine(14.8F);
        highVoltage.setLineColor(highVoltageLineColor);
        highVoltage.setLineWidth(0.5F);
        highVoltage.setTextSize(10f);
        highVoltage.setTextColor(highVoltageLineColor);

        XAxis xAxis = chart.getXAxis();

        //不显示网格线
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(getResources().getColor(R.color.color_98999A));
        // Granularity 1 with one label per record means every integer x can get its own date
        // label.
        xAxis.setGranularity(1F);
        xAxis.setLabelCount(processedVoltageInfos.size());

        xAxis.setDrawLimitLinesBehindData(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The x value is a list index, not a time. For example, 3.0 looks up record 3 and
                // formats its time scaled by 1000; an index outside the list formats 0.
                int index = (int) value;
                long x = 0;
                if (index >= 0 && index < processedVoltageInfos.size()) {
                    x = processedVoltageInfos.get(index).time * 1000;
                }
                return TimeUtils.formatMMAndddData(x);
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMaximum(MAX_Y);
        leftAxis.setAxisMinimum(MIN_Y);
        leftAxis.setGranularity(1F);
        // With granularity 1 and a count of 21, the axis can place a tick at each integer from 0
        // to 21.
        leftAxis.setLabelCount((int) MAX_Y);
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setTextColor(getResources().getColor(R.color.color_98999A));

        leftAxis.addLimitLine(lowVoltageLine);
        leftAxis.addLimitLine(highVoltage);

        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                VLog.v(TAG, "Y;setValueFormatter" + value);
                // Gives text to only five ticks and leaves the rest blank. Tick 9 shows 10.8, tick
                // 12 shows the current lowLimitValue, tick 15 shows 14.8 and tick 21 shows the
                // title. The limit lines themselves sit at their real voltages.
                if (value == 0) {
                    return 0 + "";
                } else if (value == 9) {
                    return 10.8 + "";
                } else if (value == 12) {
                    return lowLimitValue + "";
                } else if (value == 15) {
                    return 14.8 + "";
                } else if (MAX_Y == value) {
                    return getString(R.string.title_voltage);
                }
                return "";
            }
        });

        // Animates both axes over 800 ms whenever the view is built.
        chart.animateXY(800, 800);
    }

    /**
     * Rejects a record if its time is zero or negative, its voltage is negative, or its low limit
     * is below 11.8. For example, a record with limit 11.5 is dropped even when its voltage is
     * normal.
     */
    public boolean isValidateData(VoltageInfo voltageInfo) {
        boolean isValidate = true;
        long currentTime = System.currentTimeMillis();
        if (voltageInfo.time <= 0) {
            isValidate = false;
        }

        if (voltageInfo.curVoltage < 0) {
            isValidate = false;
        }

        if (voltageInfo.lowVoltageLimit < 11.8F) {
            isValidate = false;
        }

        return isValidate;
    }

    /**
     * Walks the processed list once and groups consecutive park records, type 1, into runs. A run
     * closed by a non-park record stores its elapsed time in milliseconds on every record it
     * covers. A run that reaches the end of the list stores its elapsed time up to the last record.
     */
    private void caculateParkingTime() {
        boolean hasStartPark = false;
        int parkingCount = 0;
        long startParkTime = 0;
        long lastParkTime = 0;

        for (int i = 0; i < processedVoltageInfos.size(); i++) {
            VoltageInfo voltageInfo = processedVoltageInfos.get(i);
            // Each park record extends the current run, or starts a new one.
            if (voltageInfo.type == 1) { //休眠
                if (parkingCount != 0) {
                    // Scales the gap by 1000 and compares it with two hours in milliseconds, so a
                    // gap of 7200 or more time units since the previous park record starts a fresh
                    // run.
                    if ((voltageInfo.time - lastParkTime) * 1000 >= 2 * 3600 * 1000) {
                        parkingCount = 0;
                    }
                }

                // Takes the run's start time from its first park record; parkDuration for closed
                // runs is measured from here.
                if (parkingCount == 0) {
                    startParkTime = voltageInfo.time; //记录休眠起始时间
                }

                parkingCount++;
                lastParkTime = voltageInfo.time;

                if (parkingCount >= 2) {

                    // Applies only when the list ends inside a run of two or more.
                    if (i == processedVoltageInfos.size() - 1) {
                        for (int j = Math.max(0, i - parkingCount + 1); j < processedVoltageInfos.size(); j++) {
                            voltageInfo = processedVoltageInfos.get(j);
                            // Stores the time elapsed since the run started, in milliseconds.
                            // Example: the last four of ten records are parked, so i is 9,
                            // parkingCount is 4, and j runs from 6 to 9.
                            voltageInfo.parkDuration = (processedVoltageInfos.get(i).time - startParkTime) * 1000;
                        }
                    }
                }

                // Park records skip the closing logic below, so a run stays open across them.
                hasStartPark = true;
                continue;
            }

            // A non-park record more than two hours after the last park record ends the run
            // without writing any duration.
            if (parkingCount != 0) {
                if ((voltageInfo.time - lastParkTime) * 1000 >= 2 * 3600 * 1000) {
                    parkingCount = 0;
                }
            }

            if (parkingCount >= 1) {
                if (hasStartPark) {
                    // Counts the crossing record into the run and skips the reset, so the run
                    // stays open and the later loop over j reaches back over it.
                    if (voltageInfo.type == 9 || voltageInfo.type == 8) {//上依从休眠，进入正常,算上同时恢复正常这一条数据
                        parkingCount++;
                        continue;
                    }
                    //结束条件：数据断层2个小时或非休眠事件
                    for (int j = i - parkingCount; j <= i; j++) {
                        voltageInfo = processedVoltageInfos.get(j);

                        voltageInfo.parkDuration = (processedVoltageInfos.get(i).time - startParkTime) * 1000;
                    }
                }
            }

            // Every non-park record that is not a crossing point clears the run state, whether or
            // not a run was closed.
            startParkTime = 0;
            hasStartPark = false;
            parkingCount = 0;
        }
    }

    private void setPopVisible(boolean isVisible) {
        // Redraws right away so the popup change shows during the touch.
        normalSet.setPopVisible(isVisible);
        chart.invalidate();
    }

    /**
     * Builds processedVoltageInfos by comparing each record with the one after it. Where the
     * voltage crosses 14.8 or the record's low limit, it adds a synthetic point after the record.
     * An empty input hides the panel and leaves the list empty.
     */
    private void handleCrossData() {
        if (voltageInfos.isEmpty()) {
            voltageLayout.setVisibility(GONE);
            return;
        }
        for (int i = 0; i < voltageInfos.size(); i++) {
            VoltageInfo voltageInfo = voltageInfos.get(i);
            // The last record is compared with itself, so no crossing point is ever added after
            // it.
            VoltageInfo nextVoltageinfo = voltageInfos.get(i < voltageInfos.size() - 1 ? i + 1 : i);

            // Adds a record whose successor falls on another day as-is, so no synthetic point is
            // placed across a day boundary.
            if (!TimeUtils.isSameDay(voltageInfo.time * 1000, nextVoltageinfo.time * 1000)) {
                processedVoltageInfos.add(voltageInfo);
                continue;
            }

            // Park records are excluded from the 14.8 checks, but they still go through the
            // low-limit checks below.
            if (voltageInfo.curVoltage < 14.8F && voltageInfo.type != 1) {

                if (nextVoltageinfo.curVoltage > 14.8F) {

                    // Adds that fraction of the time gap, for the voltage rise needed to reach
                    // 14.8, to the record's time. Example: 14.0 then 15.6 gives 0.8 / 1.6 = 0.5, so
                    // the result lies halfway between the two record times. The new point is type 3
                    // at exactly 14.8 volts.
                    long upHightTime = voltageInfo.time + (long) ((14.8F - voltageInfo.curVoltage) * 1.0F / (nextVoltageinfo.curVoltage - voltageInfo.curVoltage) * (nextVoltageinfo.time - voltageInfo.time));

                    VoltageInfo upStandardInfo = new VoltageInfo(3, upHightTime, voltageInfo.lowVoltageLimit, 14.8F);
                    processedVoltageInfos.add(voltageInfo);
                    // The original record is always kept; the synthetic point is dropped only when
                    // its computed time falls before the record.
                    if (upHightTime < voltageInfo.time)
                        continue;
                    processedVoltageInfos.add(upStandardInfo);

                    continue;
                }
            }

            // A fall from above 14.8 to below it inserts a type 0 point at 14.8.
            if (voltageInfo.curVoltage > 14.8F && voltageInfo.type != 1) {

                if (nextVoltageinfo.curVoltage < 14.8F) {

                    // Works back from the next record's time by the time gap scaled by a fraction
                    // of the voltage drop, truncated to a long.
                    long closeHightTime = nextVoltageinfo.time - (long) ((14.8F - nextVoltageinfo.curVoltage) * 1.0F / (voltageInfo.curVoltage - nextVoltageinfo.curVoltage) * (nextVoltageinfo.time - voltageInfo.time));
                    VoltageInfo closeStandardInfo = new VoltageInfo(0, closeHightTime, voltageInfo.lowVoltageLimit, 14.8F);

                    processedVoltageInfos.add(voltageInfo);

                    if (closeHightTime < voltageInfo.time)
                        continue;
                    processedVoltageInfos.add(closeStandardInfo);

                    continue;
                }
            }

            // A rise from below the record's own limit to above it inserts a type 8 point at the
            // limit voltage.
            if (voltageInfo.curVoltage < voltageInfo.lowVoltageLimit) {


                if (nextVoltageinfo.curVoltage > voltageInfo.lowVoltageLimit) {

                    long upLowTime = voltageInfo.time + (long) ((voltageInfo.lowVoltageLimit - voltageInfo.curVoltage) * 1.0F / (nextVoltageinfo.curVoltage - voltageInfo.curVoltage) * (nextVoltageinfo.time - voltageInfo.time));
                    VoltageInfo LowStandardInfo = new VoltageInfo(8, upLowTime, voltageInfo.lowVoltageLimit, voltageInfo.lowVoltageLimit);
                    processedVoltageInfos.add(voltageInfo);
                    if (upLowTime < voltageInfo.time)
                        continue;
                    processedVoltageInfos.add(LowStandardInfo);

                    continue;
                }
            }

            // A fall through the limit inserts a type 9 point at the limit voltage, timed back from
            // the next record.
            if (voltageInfo.curVoltage > voltageInfo.lowVoltageLimit) {

                if (nextVoltageinfo.curVoltage < voltageInfo.lowVoltageLimit) {

                    long closeLowTime = nextVoltageinfo.time - (long) ((voltageInfo.lowVoltageLimit - nextVoltageinfo.curVoltage) * 1.0F / (voltageInfo.curVoltage - nextVoltageinfo.curVoltage) * (nextVoltageinfo.time - voltageInfo.time));

                    VoltageInfo closeStandardInfo = new VoltageInfo(9, closeLowTime, voltageInfo.lowVoltageLimit, voltageInfo.lowVoltageLimit);
                    processedVoltageInfos.add(voltageInfo);
                    if (closeLowTime < voltageInfo.time)
                        continue;
                    processedVoltageInfos.add(closeStandardInfo);
                    continue;
                }
            }
            // Copies records with no crossing unchanged.
            processedVoltageInfos.add(voltageInfo);
        }
    }

    /**
     * Maps log tags to record types: park 1, event 7, power on 5, power off 6. Any other tag gives
     * 0, which later steps treat as normal driving.
     */
    private int getEventType(String type) {

        switch (type) {
            case "$IPSPARK":
                return 1;
            case "$IPSEVENT":
                return 7;

            case "$IPSPOWERON":
                return 5;

            case "$IPSPOWEROFF":
                return 6;
        }
        return 0;
    }


    private void initData() {
        // Builds the log path from the storage directory: a per-device file named from the trimmed
        // BSSID, or a shared file name when there is no device.
        String dataFileName = StorageMgr.IPS_DATA_FILE;
        File file = null;
        if (device == null) {
            dataFileName += "IPSRecord.txt";
        } else {
            dataFileName += FileUtils.forceTrimFileName(device.bssid) + ".txt";
        }

        file = new File(dataFileName);
        // With no file, the panel is hidden and handleTask still runs at once on empty lists, so
        // the chart is configured and shows its no-data text.
        if (!file.exists()) {
            VLog.v(TAG, "ips file is not exist");
            voltageLayout.setVisibility(GONE);
            handleTask();
            return;
        }

        final File finalFile = file;
        // Reads in the background; handleTask runs only in the completion callback, so both record
        // lists are complete before processing starts.
        AsyncUtils.execute(() -> {
            readDataFromLocalFile(finalFile);
            return 0;
        }, (result) -> {
            handleTask();
        });
    }

    /**
     * Parses lines of the form tag, time, low limit, voltage. It skips lines without exactly four
     * fields and logs read errors. Whatever was parsed before an error is kept.
     */
    private void readDataFromLocalFile(File file) {

        FileInputStream inputStream;
        BufferedReader bufferedReader = null;
        try {
            inputStream = new FileInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                VLog.v(TAG, "line data" + line);
                String[] recordData = line.split(",");
                if (recordData.length == 4) {
                    if (startDataTime == 0) {
                        startDataTime = Long.valueOf(recordData[1]);
                    }
                    String type = recordData[0];
                    long time = Long.valueOf(recordData[1]);
                    float lowVolLimit = Float.parseFloat(recordData[2]);
                    float voltage = Float.parseFloat(recordData[3]);
                    VoltageInfo voltageInfo;
                    VLog.v(TAG, "type:" + type + "time:" + time + "lowVolLimit:" + lowVolLimit + "voltage:" + voltage);
                    // Voltage decides the type first. At 14.8 or above, park keeps 1 and anything
                    // else becomes 3. At or below the limit, event stays 7, park stays 1 and
                    // anything else becomes 2. Example: a power-on line at 12.6 with limit 11.8
                    // stays 5, but at 15.0 it becomes 3.
                    if (voltage >= 14.8F) {
                        if (getEventType(type) == 1) {
                            voltageInfo = new VoltageInfo(1, time, lowVolLimit, voltage);
                        } else {
                            voltageInfo = new VoltageInfo(3, time, lowVolLimit, voltage);
                        }
                    } else if (voltage <= lowVolLimit) {

                        if (getEventType(type) == 7) {
                            voltageInfo = new VoltageInfo(7, time, lowVolLimit, voltage);
                        } else if (getEventType(type) == 1) {
                            voltageInfo = new VoltageInfo(1, time, lowVolLimit, voltage);
                        } else {
                            voltageInfo = new VoltageInfo(2, time, lowVolLimit, voltage);
                        }
                    } else {
                        voltageInfo = new VoltageInfo(getEventType(type), time, lowVolLimit, voltage);
                    }
                    // Invalid records never reach voltageInfos, so later steps need no checks for
                    // zero times or negative voltages.
                    if (isValidateData(voltageInfo)) {
                        voltageInfos.add(voltageInfo);
                    }
                }
            }
        } catch (IOException e) {
            VLog.v(TAG, e.getMessage());
        } finally {
            // Closing the reader also closes the wrapped file stream.
            IoUtils.closeSilently(bufferedReader);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // setChartData attaches the record as each Entry's data, so the cast holds for points
        // built there.
        VoltageInfo voltageInfo = (VoltageInfo) e.getData();
        VLog.v(TAG, "onValueSelected" + voltageInfo.type);
        VoltageInfo voltInfo = null;
        // Passes the preceding record so a low-voltage event can show the park duration stored on
        // the point before it; the first point has none.
        int index = processedVoltageInfos.indexOf(voltageInfo);
        if (index >= 1) {
            voltInfo = processedVoltageInfos.get(index - 1);
        }
        updateVolData(voltageInfo, voltInfo);
        // Only the first selection hides the newest point's icon and redraws.
        if (!hasDrag) {
            hasDrag = true;
            normalSet.setLastIconVisible(false);
            chart.invalidate();
        }
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Turns each processed record into an Entry whose x is its list index and whose y is its
     * voltage, and adds a matching color to colorList. It then builds the chart's data set, or
     * refreshes an existing one.
     */
    private void setChartData() {

        VoltageInfo voltageInfo;
        VoltageInfo depreVoltInfo = null;

        for (int i = 0; i < processedVoltageInfos.size(); i++) {
            // Starts from the second record so that, for i of 1 or more, depreVoltInfo is the
            // record just before the current one.
            if(i>=1) {
                depreVoltInfo = processedVoltageInfos.get(i - 1);
            }
            voltageInfo = processedVoltageInfos.get(i);
            VLog.i(TAG, "x value" + (float) voltageInfo.time);
            // The newest record gets the location icon and the plain line color, whatever its
            // type, unless a point has already been selected.
            if (i == processedVoltageInfos.size() - 1 && !hasDrag) {
                VLog.v(TAG, "set last data");
                Entry entry = new Entry(i, voltageInfo.curVoltage, getResources().getDrawable(R.drawable.ic_chart_loc), voltageInfo);
                values.add(entry);
                int color = lineColor;
                colorList.add(color);
                continue;
            }

            // Colors by type: plain line for normal, power on and power off; high-voltage red for
            // low, high and downward-crossing points; park blue for parking above the limit.
            switch (voltageInfo.type) {

                case 0:
                case 5:
                case 6:
                    values.add(new Entry(i, voltageInfo.curVoltage, voltageInfo));
                    colorList.add(lineColor);
                    break;

                case 1:
                    values.add(new Entry(i, voltageInfo.curVoltage, voltageInfo));
                    // A park record at or below its own limit is drawn red instead of park blue.
                    if (voltageInfo.curVoltage <= voltageInfo.lowVoltageLimit) {
                        colorList.add(highVoltageColor);
                    } else {
                        colorList.add(parkingLineColor);
                    }
                    break;

                case 2:
                    values.add(new Entry(i, voltageInfo.curVoltage, voltageInfo));
                    colorList.add(highVoltageColor);
                    break;

                case 3:
                    values.add(new Entry(i, voltageInfo.curVoltage, voltageInfo));
                    colorList.add(highVoltageColor);
                    break;
                case 7:
                    // A low-voltage event gets the warning icon, but its segment keeps the plain
                    // line color.
                    Entry lowEntry = new Entry(i, voltageInfo.curVoltage, getResources().getDrawable(R.drawable.ic_lowvoltage_mark), voltageInfo);
                    values.add(lowEntry);
                    int lowColor = lineColor;
                    colorList.add(lowColor);
                    break;

                case 9:
                    values.add(new Entry(i, voltageInfo.curVoltage, voltageInfo));
                    colorList.add(highVoltageColor);
                    break;

                case 8:
                    values.add(new Entry(i, voltageInfo.curVoltage, voltageInfo));
                    // An upward crossing straight after a park record continues the park color.
                    if(depreVoltInfo.type==1){
                        colorList.add(parkingLineColor);
                    }else {
                        colorList.add(lineColor);
                    }
                    break;
                // Other types add neither an entry nor a color, so that index has no point while
                // the x labels still count it.
                default:
                    break;
            }
        }

        for (int i = 0; i < 10; i++) {
            values2.add(new Entry(System.currentTimeMillis() + (i + 10) * 60 * 60 * 1000 * 24, 12.8F));
        }

        LineDataSet set2;
        LineDataSet set3;

        // When the chart already holds data, the existing first data set gets the new entries
        // instead of new sets being built.
        if (chart.getData_2() != null &&
                chart.getData_2().getDataSetCount() > 0) {
            normalSet = (LineDataSet) chart.getData_2().getDataSetByIndex(0);
            normalSet.setValues(values);
            normalSet.notifyDataSetChanged();
            set2 = (LineDataSet) chart.getData_2().getDataSetByIndex(1);
            set2.setValues(values);
            set2.notifyDataSetChanged();
            chart.getData_2().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            normalSet = new LineDataSet(values, "data");
            set2 = new LineDataSet(values2, "data2");
            set3 = new LineDataSet(values3, "data3");


            set2.setLineWidth(DisplayUtils.dip2px(context, 1));
            set2.setColors(colorList);
            set2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set2.setDrawIcons(true);
            set2.setDrawValues(false);
            set2.setDrawCircles(false);
            set2.setDrawFilled(true);

            //set3:没有数据
            set3.setLineWidth(DisplayUtils.dip2px(context, 1));
            set3.setColor(parkingLineColor);
            set3.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set3.setDrawValues(false);
            set3.setDrawCircles(false);

            normalSet.setDrawValues(false);
            // Colors apply to the line segments in entry order, which is why colorList must stay
            // in step with values.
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

            // Fills down to the axis minimum, 0, so the area under the whole line is shaded.
            normalSet.setFillFormatter(new IFillFormatter() {

                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });

            // Linear mode keeps each segment's color tied to the straight line between two
            // records.
            normalSet.setMode(LineDataSet.Mode.LINEAR);
            normalSet.setHighLightColor(hightLightLineColor);
            normalSet.setHighlightLineWidth(1F);
            normalSet.setDrawHorizontalHighlightIndicator(false);
            // Draws the location and warning icons attached to entries in the loop above.
            normalSet.setDrawIcons(true);
            normalSet.setIpsView(true);
            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.bg_voltage_line_chart);
                normalSet.setFillDrawable(drawable);
                set2.setFillDrawable(drawable);
            } else {
                normalSet.setFillColor(Color.WHITE);
                set2.setFillColor(Color.WHITE);
            }

            // Only normalSet goes into the chart data.
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(normalSet); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);
            // set data
            chart.setData(data);
        }


    }

    /**
     * Builds a map from each x index to that record's own low limit and hands it to the limit
     * line.
     */
    private void setLimitsPoint(LimitLine lowVoltageLine) {
        HashMap<Float, Float> limitMap = new HashMap<>();
        for (int i = 0; i < processedVoltageInfos.size(); i++) {
            VoltageInfo voltageInfo = processedVoltageInfos.get(i);
            limitMap.put((float) i, voltageInfo.lowVoltageLimit);
        }
        lowVoltageLine.setLimits(limitMap);
    }

    /**
     * Fills the panel from the newest record. It then counts low-voltage events since the start of
     * the second most recent calendar day and shows a warning when there are two or more. An empty
     * list leaves the panel untouched.
     */
    private void showCurrentData() {
        int size = processedVoltageInfos.size();
        if (size == 0) {
            return;
        }
        VoltageInfo voltageInfo = processedVoltageInfos.get(size - 1);
        VoltageInfo depreVoltageInfo = null;
        if (size - 2 >= 0) {
            depreVoltageInfo = processedVoltageInfos.get(size - 2);
        }
        long currentTime = voltageInfo.time;

        // Runs before the tip check below, because updateVolData may clear the tips text that the
        // check later sets.
        updateVolData(voltageInfo, depreVoltageInfo);

        long dayTime = 0;
        int count = 0;
        boolean foundSecondDay = false;
        // Walks from the newest record and counts a new day at each day change; when the count
        // reaches 2, dayTime holds the newest record of the previous distinct day.
        for (int i = processedVoltageInfos.size() - 1; i >= 0; i--) {
            VoltageInfo tempVoltageInfo = processedVoltageInfos.get(i);
            if (!TimeUtils.isSameDay(dayTime * 1000, tempVoltageInfo.time * 1000)) {
                dayTime = tempVoltageInfo.time;
                count++;
            }

            if (count == 2) {
                VLog.v(TAG, "lastSecondDayTime" + dayTime);
                foundSecondDay = true;
                break;
            }
        }
        // 不足两天的数据时从最早开始统计
        if (!foundSecondDay) {
            dayTime = 0;
        }


        // Turns that record's time into the start of its day in the GMT+8 zone, in milliseconds,
        // for the comparison below.
        long lastTime = TimeUtils.getDailyStartTime(dayTime * 1000, "GMT+8:00");
        VLog.v(TAG, "lastSecondDayTime" + lastTime);

        count = 0;
        // Counts type 7 records whose scaled time is at or after that day start.
        for (int i = processedVoltageInfos.size() - 1; i >= 0; i--) {
            VoltageInfo tempVoltageInfo = processedVoltageInfos.get(i);

            if (tempVoltageInfo.type == 7 && tempVoltageInfo.time * 1000 >= lastTime) {
                count++;
            }
        }


        if (count >= 2) {
            tipstv.setText(getString(R.string.title_hight_voltage_occur));
        }
    }

    private String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Writes time, voltage and status for one record and picks the tip. Status defaults to normal
     * driving for types that have no case. The previous record is used only for low-voltage
     * events.
     */
    private void updateVolData(VoltageInfo voltageInfo, VoltageInfo depreVoltageInfo) {
        String carStatus = getString(R.string.normal_driver);

        timeTv.setText(TimeUtils.formatDateDesc(voltageInfo.time * 1000));
        float voltage = voltageInfo.curVoltage;
        volTv.setText(voltage + "");

        String parkedTitle = getString(R.string.parking_monitor);

        switch (voltageInfo.type) {
            case 0:
                carStatus = getString(R.string.normal_driver);
                volTv.setTextColor(normalVoltageColor);
                break;
            case 5:
                carStatus = getString(R.string.title_poweron);
                volTv.setTextColor(normalVoltageColor);
                break;
            case 6:
                carStatus = getString(R.string.title_poweroff);
                volTv.setTextColor(normalVoltageColor);
                break;
            // Parking shows just the title when no duration is stored, or the title plus a
            // formatted duration.
            case 1:
                if (voltageInfo.parkDuration == 0) {
                    carStatus = parkedTitle;
                } else {
                    carStatus = parkedTitle + String.format(getString(R.string.title_parking_time), TimeUtils.generateParkingTime(voltageInfo.parkDuration));
                }

                volTv.setTextColor(parkingLineColor);

                break;
            case 2:
                volTv.setTextColor(highVoltageColor);
                break;
            case 3:
                volTv.setTextColor(highVoltageColor);
                break;
            case 7:
                volTv.setTextColor(highVoltageColor);
                break;
            default:
                break;
        }
        // Colors only the duration suffix, from the end of the parking title to the end of the
        // string.
        if (voltageInfo.parkDuration != 0 && voltageInfo.type == 1) {
            SpannableString spanssb = new SpannableString(carStatus);
            ForegroundColorSpan span = new ForegroundColorSpan(parkingLineColor);
            spanssb.setSpan(span, parkedTitle.length(), carStatus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            carStausTv.setText(spanssb);
        } else {
            carStausTv.setText(carStatus);
        }

        // Voltage sets the tip: 14.8 or more gives the high tip, at or below the record's limit
        // gives a low tip, and anything between clears it.
        if (voltage >= 14.8F) {
            tipstv.setText(getString(R.string.title_hight_voltage_tips));
        } else if (voltage <= voltageInfo.lowVoltageLimit) {
            if (voltageInfo.type == 7) {
                tipstv.setText(getString(R.string.low_voltage));
            } else {
                tipstv.setText(getString(R.string.title_low_voltage_tips));
            }

            // A low-voltage event replaces the status with the park duration of the record before
            // it, or normal driving when there is none.
            if (voltageInfo.type == 7 && depreVoltageInfo != null) {

                if (depreVoltageInfo.parkDuration != 0) {
                    carStatus = parkedTitle + String.format(getString(R.string.title_parking_time), TimeUtils.generateParkingTime(depreVoltageInfo.parkDuration));
                    SpannableString spanssb = new SpannableString(carStatus);
                    ForegroundColorSpan span = new ForegroundColorSpan(parkingLineColor);
                    spanssb.setSpan(span, parkedTitle.length(), carStatus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    carStausTv.setText(spanssb);
                } else {
                    carStausTv.setText(getString(R.string.normal_driver));
                }
            }

            // Crossing points reach here when their voltage is at or below their own limit, and
            // then they show their own park duration.
            if (voltageInfo.type == 8 || voltageInfo.type == 9) {
                if (voltageInfo.parkDuration != 0) {
                    carStatus = parkedTitle + String.format(getString(R.string.title_parking_time), TimeUtils.generateParkingTime(voltageInfo.parkDuration));
                    SpannableString spanssb = new SpannableString(carStatus);
                    ForegroundColorSpan span = new ForegroundColorSpan(parkingLineColor);
                    spanssb.setSpan(span, parkedTitle.length(), carStatus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    carStausTv.setText(spanssb);
                } else {
                    carStausTv.setText(getString(R.string.normal_driver));
                }
            }
        } else {
            tipstv.setText("");
        }
    }

    /**
     * Entry point after construction; a null device reads the shared log file and keeps the
     * default limit.
     */
    public void init(Device d) {
        device = d;
        initData();
    }

    /**
     * Uses the same 0, 1, 2 mapping as initView; any other position keeps the current limit.
     */
    public void resetView(int defaultPosition) {
        if (defaultPosition == 0) {
            lowLimitValue = 12.4F;
        } else if (defaultPosition == 1) {
            lowLimitValue = 12.0F;
        } else if (defaultPosition == 2) {
            lowLimitValue = 11.8F;
        }

        // Both the line and the chart are null until handleTask has run, so an early call only
        // stores the value.
        if (lowVoltageLine != null) {
            lowVoltageLine.setmLimit(lowLimitValue);
        }

        // Redraws so the moved limit line and the tick-12 label, which reads lowLimitValue,
        // update, then replays the entry animation.
        if (chart != null) {
            chart.invalidate();
            chart.animateXY(800, 800);
        }
    }
}
