/*
 * A RelativeLayout that shows a scrollable time ruler of a device's recorded video files, with a
 * row of day labels above it and buttons that jump ten seconds. updateScale reads the file list on
 * a VRunnable and groups the files into RulerInfo tracks split at long gaps. It also builds
 * per-day RulerSpan labels and then, through post, hands the groups to RulerScaleView and scrolls
 * back to lastSeekTime. Ruler scrolls and date taps reach RulerBarListener.onSeek through
 * scrollListener, while the jump buttons call onSeek directly with a time that skips the gaps
 * between tracks. seekLock mutes scrollListener while layout, dates or groups are rebuilt. Crop
 * mode swaps the scrollable ruler for a fixed marker sized to a clip duration.
 */
package com.bririrex.app.ui.widget.seekbar.rulerseek;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.device.DeviceConfigFactory;
import com.bririrex.app.sdk.device.config.DeviceConfig;
import com.bririrex.app.sdk.player.VPlayerFile;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.player.LightLivePlayerController;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VHorizontalScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

import javax.annotation.Nullable;

public class TrackRulerSeekbar extends RelativeLayout {
    /**
     * Hint animations that restart each other in animationListener; destroy sets both to null, and
     * that ends the alternation.
     */
    private Animation animToLeft;
    private Animation animToRight;
    private Context context;
    /**
     * Last SeekInfo built by scrollListener; read on ACTION_UP to report where the finger left the
     * ruler.
     */
    private SeekInfo curInfo;
    /**
     * Day span whose label is highlighted; null when the trailing current label is highlighted or
     * no label has been matched yet.
     */
    @Nullable
    private RulerSpan currDateSpan;
    private boolean isCropMode;
    /**
     * False only while seekTo(..., false) runs; copied into SeekInfo.isFromUser by scrollListener.
     */
    private boolean isFromUserSeek = true;
    private LightLivePlayerController mediaCtrl;
    private int myHeight;
    private int myWidth;
    /**
     * While true, scrollListener drops every scroll change, so scrolls caused by rebuilding the
     * dates, groups or layout are not reported as seeks.
     */
    private boolean seekLock;
    /**
     * Set only inside seekTo; when not -1 it replaces the time read back from the ruler pixel, so
     * the reported time equals the requested one.
     */
    private long exactSeekTime = -1;
    /**
     * Last time reported by scrollListener; -1 is the value tied to the trailing current label. It
     * is the position restored after every rebuild.
     */
    private long lastSeekTime = -1;
    private DeviceConfig deviceConfig;
    private RulerBarListener listener;
    private RulerScaleView rulerView;
    private VHorizontalScrollView scrollDate;
    private VHorizontalScrollView scrollRuler;
    private LinearLayout dateLayout;
    private ImageView ivGoBack;
    private ImageView ivGoAhead;
    private View anchorView;
    private LinearLayout markerLayout;
    private View markerView;
    private TextView markerText;
    private View topView;
    private View bottomView;
    private View remainTrackView;
    /**
     * Start and accumulated target of a run of ten-second taps or scrolls; 0 means no run is
     * active. quickSeekRunnable clears both two seconds after the last tap or scroll.
     */
    private long currentQuickSeekPos = 0;
    private long targetQuickSeekPos = 0;
    private final Runnable quickSeekRunnable =
            () -> {
                currentQuickSeekPos = 0;
                targetQuickSeekPos = 0;
            };
    /**
     * Used only to time quickSeekRunnable; the plain handler below serves the hint and toast
     * runnables.
     */
    private final WeakHandler<TrackRulerSeekbar> uiHandler =
            new WeakHandler<TrackRulerSeekbar>(this) {};
    /**
     * Always false here; passed to TimeUtils for formatting. It decides whether G-sensor event
     * times get NATIVE_TIME_OFFSET added and whether the day splitter in updateScale formats in
     * GMT+0.
     */
    private static boolean IS_TIMESTAMP_OFFSET_0 = false;
    /**
     * Raw offset of the default time zone, read once when the class loads; daylight saving is not
     * included.
     */
    private static int NATIVE_TIME_OFFSET = TimeZone.getDefault().getRawOffset();
    /**
     * True only while dateListener.onClick runs, so seeks caused by a date tap are tagged and
     * always reported.
     */
    private boolean isFromDateSeek;
    private Handler handler = new Handler();
    private final String TAG = "TrackRulerSeekbar";
    /**
     * When there are more day spans than this, the first label merges the oldest ones into a
     * single earlier label.
     */
    private static int MAX_DATE_NUMBER = 7;
    /**
     * Day spans, one per calendar date, in the order updateScale produced them; replaced as a
     * whole list, never edited in place.
     */
    private ArrayList<RulerSpan> dates = new ArrayList<>();
    /**
     * Recording tracks in file order; getRulerInfo and seekToWithAdjust depend on this order to
     * step to neighbours.
     */
    private ArrayList<RulerInfo> groups = new ArrayList<>();
    /**
     * Crop range kept so onLayout can redraw it; endMs is start + duration - 1000.
     */
    private final RulerSpan cropSnan = new RulerInfo();

    /**
     * Each constructor inflates the same layout through initView.
     */
    public TrackRulerSeekbar(Context context) {
        super(context);
        initView(context);
    }

    public TrackRulerSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TrackRulerSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TrackRulerSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private SeekInfo getCurInfo() {
        return this.curInfo;
    }

    /**
     * Linear scan with inclusive bounds that returns the first group containing the time, or null
     * when the time falls in a gap or there are no groups.
     */
    @Nullable
    private RulerInfo getRulerInfo(long timeitem) {
        for (Iterator<RulerInfo> localIterator = this.groups.iterator();
             localIterator.hasNext();
             ) {
            RulerInfo info = (RulerInfo) localIterator.next();
            if (timeitem >= info.startMs && timeitem <= info.endMs) {
                return info;
            }
        }
        return null;
    }

    /**
     * Both jump buttons go through quickSeekByTimeDiff with 10000 ms, so repeated taps add up.
     */
    private void goAheadTenSec() {
        quickSeekByTimeDiff(false, 10000);
    }

    private void goBackTenSec() {
        quickSeekByTimeDiff(true, 10000);
    }

    /**
     * Inflates the layout, binds the child views and wires the jump buttons, the ruler scroll
     * listener and its touch listener.
     */
    private void initView(Context context) {
        this.context = context;
        RelativeLayout.inflate(context, R.layout.widget_track_ruler_seekbar, this);
        this.scrollDate = (VHorizontalScrollView) findViewById(R.id.scroll_date_view);
        this.dateLayout = (LinearLayout) findViewById(R.id.ll_date_layoute);
        this.scrollRuler = (VHorizontalScrollView) findViewById(R.id.scroll_ruler_view);
        this.rulerView = (RulerScaleView) findViewById(R.id.ruler_view);
        this.anchorView = findViewById(R.id.anchor_head);
        this.markerLayout = (LinearLayout) findViewById(R.id.marker_layout);
        this.markerView = findViewById(R.id.marker_view);
        this.markerText = (TextView) findViewById(R.id.marker_text);
        this.topView = findViewById(R.id.top_view);
        this.bottomView = findViewById(R.id.bottom_view);
        this.remainTrackView = findViewById(R.id.view_remain_track);
        this.ivGoBack = (ImageView) findViewById(R.id.iv_track_ruler_go_back);
        this.ivGoAhead = (ImageView) findViewById(R.id.iv_track_ruler_go_ahead);
        this.ivGoBack.setOnClickListener(v -> goBackTenSec());
        this.ivGoAhead.setOnClickListener(v -> goAheadTenSec());
        this.scrollRuler.setOnScrollListener(this.scrollListener);
        // listener must be set before the first touch, because the down and up branches call it
        // without a null check.
        this.scrollRuler.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                VLog.v(TAG, "ACTION_DOWN");
                                listener.onActionDown();
                                break;
                            case MotionEvent.ACTION_UP:
                                VLog.v(TAG, "ACTION_UP");
                                // curInfo stays null until the first scroll change, and then no up
                                // event is reported.
                                SeekInfo info = getCurInfo();
                                if (info != null) {
                                    listener.onActionUp(info.timeMs);
                                }
                            case MotionEvent.ACTION_CANCEL:
                                break;

                            default:
                                break;
                        }
                        return true;
                    }
                });
        // Under one GlobalConfig custom flag the top and bottom bands use a dark fill.
        if (GlobalConfig.isDdpaiCustom()) {
            this.topView.setBackgroundColor(
                    context.getResources().getColor(R.color.color_232323));
            this.bottomView.setBackgroundColor(
                    context.getResources().getColor(R.color.color_232323));
        }
    }

    /**
     * Accumulates taps from a fixed origin. With playback at 100000 ms and two forward taps within
     * two seconds, the first tap stores origin 100000 and target 110000. The second tap keeps
     * origin 100000 and moves the target to 120000. Each tap then calls seekToWithAdjust(origin,
     * target).
     */
    private void quickSeekByTimeDiff(final boolean backward, final long quickSeekTimeOffset) {
        long actualTimeOffset = quickSeekTimeOffset;
        if (backward) {
            actualTimeOffset = -actualTimeOffset;
        }
        // Every tap restarts the two-second window after which the origin and target are cleared.
        uiHandler.removeCallbacks(quickSeekRunnable);
        uiHandler.postDelayed(quickSeekRunnable, 2000);
        // Without a player controller the timer still restarts but nothing is seeked.
        if (mediaCtrl != null) {
            long currentPos = currentQuickSeekPos;
            // An origin of 0 means no run is active, so the run starts from the player's current
            // position.
            if (currentPos == 0) {
                currentPos = mediaCtrl.getPlaybackTimeMs();
            }
            if (currentQuickSeekPos == 0) {
                currentQuickSeekPos = currentPos;
            }
            long tmpSeekPos = currentPos + actualTimeOffset;
            if (targetQuickSeekPos == 0) {
                targetQuickSeekPos = tmpSeekPos;
            } else {
                targetQuickSeekPos += actualTimeOffset;
            }
            seekToWithAdjust(currentPos, targetQuickSeekPos);
        }
    }

    /**
     * Converts a time offset into a position by counting only recorded time and skipping gaps.
     * With groups A [0, 60000] and B [120000, 180000], current 50000 and target 70000 lie apart. A
     * is not the last group, so remainDiff = 20000 - (60000 - 50000) = 10000. B lasts 60000 ≥
     * 10000, so the seek goes to 120000 + 10000 = 130000.
     */
    private void seekToWithAdjust(long currentPos, long targetPos) {
        VLog.d(
                TAG,
                "seekToWithAdjust, currentPos = " + currentPos + " targetPos = " + targetPos);
        // Equal positions, and a current time outside every group, leave playback where it is.
        if (currentPos == targetPos) return;
        RulerSpan info = getRulerInfo(currentPos);
        if (info == null) return;
        if (targetPos >= info.startMs && targetPos <= info.endMs) {
            // same group
            if (listener != null) seekToWithPosition(targetPos);
        } else {
            // not same group, need calculate
            long timeDiff = Math.abs(targetPos - currentPos);
            // Backward moves walk earlier groups from their end; forward moves walk later groups
            // from their start.
            boolean isBackSeek = currentPos > targetPos;
            int index = groups.indexOf(info);
            if (isBackSeek) {
                // Nothing lies before the first group, so a backward move is clamped to its start.
                if (index == 0) {
                    // first one
                    seekToWithPosition(info.startMs);
                    return;
                }
                // The part of the move that fits inside the current group is used up first.
                long remainDiff = timeDiff - (currentPos - info.startMs);
                for (int i = index - 1; i >= 0; i--) {
                    RulerInfo tmpInfo = groups.get(i);
                    long duration = tmpInfo.endMs - tmpInfo.startMs;
                    // If the remainder fits in this group the seek lands inside it; otherwise the
                    // whole group is consumed and the walk continues. A remainder longer than
                    // every group left ends the loop with no seek.
                    if (duration >= remainDiff) {
                        long calPos = tmpInfo.endMs - remainDiff;
                        if (listener != null) seekToWithPosition(calPos);
                        return;
                    } else {
                        remainDiff = remainDiff - duration;
                        continue;
                    }
                }
            } else {
                // Nothing lies after the last group, so a forward move is clamped to its end.
                if (index == groups.size() - 1) {
                    // last one
                    seekToWithPosition(info.endMs);
                    return;
                }
                long remainDiff = timeDiff - (info.endMs - currentPos);
                for (int i = index + 1; i < groups.size(); i++) {
                    RulerInfo tmpInfo = groups.get(i);
                    long duration = tmpInfo.endMs - tmpInfo.startMs;
                    if (duration >= remainDiff) {
                        long calPos = tmpInfo.startMs + remainDiff;
                        if (listener != null) seekToWithPosition(calPos);
                        return;
                    } else {
                        remainDiff = remainDiff - duration;
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Asks rulerView.getTimeByPosition for the SeekInfo of that time and sends it to onSeek right
     * away, marked as a user seek and not a date seek, without scrolling the ruler here.
     */
    private void seekToWithPosition(long position) {
        VLog.d(TAG, "seekToWithPosition, position = " + position);
        SeekInfo seekInfo = rulerView.getTimeByPosition(position);
        seekInfo.isFromeDate = false;
        seekInfo.isFromUser = true;
        listener.onSeek(TrackRulerSeekbar.this, seekInfo);
    }

    private void setCurInfo(SeekInfo info) {
        this.curInfo = info;
    }

    /**
     * Rebuilds the date row. A leading spacer and a trailing spacer, each half the width minus two
     * paddings, let the first and last labels scroll to the centre. Between them come one label
     * per day span and a current label whose tag is null.
     */
    private void updateDate() {
        this.dateLayout.removeAllViews();
        int padding = DisplayUtils.dip2px(this.context, 10);
        LinearLayout.LayoutParams firstParams =
                new LinearLayout.LayoutParams(this.myWidth / 2 - padding * 2, -1);
        this.dateLayout.addView(new TextView(this.context), firstParams);
        int count = this.dates.size();
        String nowDate = TimeUtils.formatDate(System.currentTimeMillis(), true);
        // Yesterday is now minus 86400000 ms, formatted the same way as nowDate.
        String yesterday =
                TimeUtils.formatDate(System.currentTimeMillis() - 24 * 3600 * 1000, true);
        for (int i = 0; i < count; i++) {
            try {
                RulerSpan rSpan = this.dates.get(i);
                String text =
                        TimeUtils.formatDate(rSpan.startMs, IS_TIMESTAMP_OFFSET_0);
                // Collapsing the oldest days: with 10 spans, i jumps to 3 and the earlier label
                // covers spans 0 to 3. Spans 4 to 9 follow, so 7 labels are shown.
                if (i == 0 && count > MAX_DATE_NUMBER) {
                    text =
                            this.context
                                    .getApplicationContext()
                                    .getString(R.string.date_comm_earlier);
                    i = count - MAX_DATE_NUMBER;
                    RulerSpan earlierInfo = new RulerSpan();
                    earlierInfo.startMs = rSpan.startMs;
                    earlierInfo.endMs = ((RulerSpan) this.dates.get(i)).endMs;
                    rSpan = earlierInfo;
                } else if (text.equals(yesterday)) {
                    text =
                            this.context.getApplicationContext().getString(R.string.date_comm_yesterday);
                } else if (text.equals(nowDate)) {
                    text =
                            this.context.getApplicationContext().getString(R.string.date_comm_today);
                } else {
                    text =
                            TimeUtils.formatDateTime(
                                    rSpan.startMs, IS_TIMESTAMP_OFFSET_0);
                }
                LinearLayout.LayoutParams tvlp =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, -1);
                TextView tProgressDate = new TextView(this.context);
                tProgressDate.setGravity(Gravity.CENTER);
                tProgressDate.setPadding(padding, 0, padding, 0);
                String value = text;
                tProgressDate.setText(value);
                // The tag carries the span, which dateListener seeks to and updateDateTextcolor
                // matches against lastSeekTime.
                tProgressDate.setTag(rSpan);
                tProgressDate.setOnClickListener(this.dateListener);
                this.dateLayout.addView(tProgressDate, tvlp);
            } catch (Exception e) {
                VLog.e(this.TAG, e.getMessage());
                break;
            }
        }
        LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(-2, -1);
        TextView tProgressDate = new TextView(this.context);
        tProgressDate.setGravity(Gravity.CENTER);
        tProgressDate.setPadding(padding, 0, padding, 0);
        tProgressDate.setText(this.context.getApplicationContext().getString(R.string.play_live_video_current));
        tProgressDate.setTag(null);
        tProgressDate.setOnClickListener(this.dateListener);
        this.dateLayout.addView(tProgressDate, tvlp);
        LinearLayout.LayoutParams lastParams =
                new LinearLayout.LayoutParams(this.myWidth / 2 - padding * 2, -1);
        this.dateLayout.addView(new TextView(this.context), lastParams);
        // The 50 ms delay lets the new labels be laid out before updateDateTextcolor reads their
        // screen positions.
        postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        updateDateTextcolor();
                    }
                },
                50);
    }

    /**
     * Resets every label, then highlights the one whose span holds lastSeekTime, or the current
     * label when lastSeekTime is -1. It scrolls that label to the centre and records it in
     * currDateSpan. If no label matches, currDateSpan is left unchanged.
     */
    private void updateDateTextcolor() {
        int cntColor = getResources().getColor(R.color.black_full);
        if (GlobalConfig.isDdpaiCustom()) cntColor = getResources().getColor(R.color.color_666666);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && GlobalConfig.isYoumeraCustom()) {
            cntColor = this.getResources().getColor(R.color.white_full);
        }
        int[] dateLayoutLocation = new int[2];
        int[] location = new int[2];
        this.dateLayout.getLocationOnScreen(dateLayoutLocation);
        // Indices 1 to count - 2 skip the leading and trailing spacers, which are not date labels.
        for (int i = 1; i < this.dateLayout.getChildCount() - 1; i++) {
            TextView tv = (TextView) this.dateLayout.getChildAt(i);
            tv.setTextColor(cntColor);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            RulerSpan rSpan = (RulerSpan) tv.getTag();
            if (rSpan == null) {
                if (this.lastSeekTime == -1) {
                    // A large x scrolls the date row toward its right end, where the current label
                    // sits.
                    this.scrollDate.smoothScrollTo(99999, 0);
                    this.currDateSpan = null;
                    if (GlobalConfig.isDdpaiCustom()) tv.setTextColor(Color.WHITE);
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            } else if (rSpan.startMs <= this.lastSeekTime
                    && (((RulerSpan) tv.getTag()).endMs >= this.lastSeekTime)) {
                tv.getLocationOnScreen(location);
                // Centres the label. A label 400 px from the row start, a 600 px row and a 100 px
                // label give 400 - 300 + 50 = 150.
                int toX =
                        ((location[0] - dateLayoutLocation[0])
                                - this.scrollDate.getWidth() / 2
                                + tv.getWidth() / 2);
                this.scrollDate.smoothScrollTo(toX, 0);
                this.currDateSpan = rSpan;
                if (GlobalConfig.isDdpaiCustom()) tv.setTextColor(Color.WHITE);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
    }

    /**
     * Crop mode locks the ruler and shows the marker instead of the date row and anchor; normal
     * mode does the reverse. Each mode passes its own fixed parameter set together with the
     * current width, so myWidth must already be known.
     */
    private void updateRulerParams() {
        if (this.isCropMode) {
            this.scrollRuler.setScrollEnable(false);
            this.scrollDate.setVisibility(View.GONE);
            this.anchorView.setVisibility(View.GONE);
            this.markerLayout.setVisibility(View.VISIBLE);
            this.markerText.setVisibility(View.VISIBLE);
            this.rulerView.setRulerParams(this.myWidth, 500, 1000, 10);
        } else {
            this.scrollRuler.setScrollEnable(true);
            this.scrollDate.setVisibility(View.VISIBLE);
            this.anchorView.setVisibility(View.VISIBLE);
            this.markerLayout.setVisibility(View.GONE);
            this.markerText.setVisibility(View.GONE);
            this.rulerView.setRulerParams(this.myWidth, 8000, 30000, 5);
        }
    }

    /**
     * Files must be in start-time order, since each is compared with the previous one. A new group
     * starts at the first file or when the gap exceeds TrackService.TRACE_SPLIT_TIME, in the file
     * time unit that the code multiplies by 1000 to get ms.
     */
    private ArrayList<RulerInfo> updateTrackFiles(Device device, ArrayList<DevFileInfo> files) {
        ArrayList<RulerInfo> newGroups = new ArrayList<>();
        String nowDate = TimeUtils.formatDate(System.currentTimeMillis(), true);
        RulerSpan currTlmsSpan = null;
        RulerInfo currentRulerInfo = null;
        VPlayerFile lastDf = null;
        Iterator<DevFileInfo> localIterator = files.iterator();
        while (localIterator.hasNext()) {
            VPlayerFile devFileInfo = localIterator.next();
            if (lastDf == null
                    || devFileInfo.startTime - lastDf.endTime > TrackService.TRACE_SPLIT_TIME) {
                if (currentRulerInfo != null) {
                    // The group being closed is same-day when its start date and end date format
                    // alike; the last group is closed after the loop.
                    currentRulerInfo.isSameday =
                            currentRulerInfo.date.equals(
                                    TimeUtils.formatDate(
                                            currentRulerInfo.endMs, IS_TIMESTAMP_OFFSET_0));
                }
                currentRulerInfo = new RulerInfo();
                newGroups.add(currentRulerInfo);
                currentRulerInfo.startMs = devFileInfo.startTime * 1000;
                currentRulerInfo.date =
                        TimeUtils.formatDate(currentRulerInfo.startMs, IS_TIMESTAMP_OFFSET_0);
                currentRulerInfo.isToday = nowDate.equals(currentRulerInfo.date);
                currTlmsSpan = null;
            } else if (devFileInfo.startTime * 1000 - currentRulerInfo.endMs > 1000) {
                long startmills = currentRulerInfo.endMs;
                currentRulerInfo.emptySpans.add(new RulerSpan(startmills, devFileInfo.startTime * 1000));
            }
            currentRulerInfo.endMs = devFileInfo.endTime * 1000;
            // Consecutive files with compressRaito over 1 share one tlms span; a new span starts
            // in each new group or after an uncompressed file. Files C C N C give two spans.
            if (devFileInfo.compressRaito > 1) {
                if (currTlmsSpan == null) {
                    currTlmsSpan = new RulerSpan();
                    currentRulerInfo.tlmsSpans.add(currTlmsSpan);
                    currTlmsSpan.startMs = devFileInfo.startTime * 1000;
                } else if (lastDf != null && lastDf.compressRaito <= 1) {
                    currTlmsSpan = new RulerSpan();
                    currentRulerInfo.tlmsSpans.add(currTlmsSpan);
                    currTlmsSpan.startMs = devFileInfo.startTime * 1000;
                }
                currTlmsSpan.endMs = devFileInfo.endTime * 1000;
            }
            lastDf = devFileInfo;
        }
        if (currentRulerInfo != null) {
            currentRulerInfo.isSameday =
                    currentRulerInfo.date.equals(
                            TimeUtils.formatDate(currentRulerInfo.endMs, IS_TIMESTAMP_OFFSET_0));
        }
        if (newGroups.size() > 0) {
            DeviceDownloadMgr dldMgr =
                    AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(device);
            if (dldMgr != null) {
                for (VVideo vv : dldMgr.getGsensorVideo()) {
                    // G-sensor videos are placed 5000 ms before their createTime, shifted by the
                    // zone offset unless timestamps are offset 0.
                    long eventTime =
                            (IS_TIMESTAMP_OFFSET_0 ? vv.createTime : vv.createTime + NATIVE_TIME_OFFSET)
                                    - 5000;
                    // An event is added to every group whose span contains it.
                    for (RulerInfo tmpInfo : newGroups) {
                        if (tmpInfo.isInSpanTime(eventTime)) tmpInfo.eventListMs.add(eventTime);
                    }
                }
            }
        }
        return newGroups;
    }

    /**
     * Keeps seek reporting muted and clears the animations so animationListener stops restarting
     * them.
     */
    public void destroy() {
        seekLock = true;
        this.animToRight = null;
        this.animToLeft = null;
    }

    public void fillGoAheadVisible(boolean show) {
        ViewUtils.fillVisibleOrGone(show, this.ivGoAhead);
    }

    public void fillGoBackVisible(boolean show) {
        ViewUtils.fillVisibleOrGone(show, this.ivGoBack);
    }

    public long getLastSeekTime() {
        return this.lastSeekTime;
    }

    /**
     * Work happens only when the size changes. The first change starts the hint animation. After
     * 50 ms the dates are rebuilt and the crop range or the last seek time is restored, with
     * seekLock held.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (this.myWidth != getWidth() || this.myHeight != getHeight()) {
            if (this.animToRight == null) {
                this.animToRight = AnimationUtils.loadAnimation(this.context, R.anim.light_ruler_hint_to_right);
                this.animToLeft = AnimationUtils.loadAnimation(this.context, R.anim.light_ruler_hint_to_left);
                this.animToRight.setAnimationListener(animationListener);
                this.animToLeft.setAnimationListener(animationListener);
                findViewById(R.id.opt_anim).startAnimation(this.animToRight);
            }
            this.myWidth = getWidth();
            this.myHeight = getHeight();
            updateRulerParams();
            postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            seekLock = true;
                            updateDate();
                            if (isCropMode) {
                                updateCrop(cropSnan.startMs, cropSnan.duration());
                            } else {
                                seekTo(lastSeekTime, false);
                            }
                            seekLock = false;
                        }
                    },
                    50);
        }
    }

    /**
     * Scrolls so the time sits at the ruler centre; a position of 5000 px on an 800 px view gives
     * scroll x 4600. Negative times become -1. exactSeekTime and isFromUserSeek apply only to
     * callbacks that run before this method returns.
     */
    public void seekTo(final long timeitem, final boolean isUser) {
        long timeSec = timeitem < 0 ? -1 : timeitem;
        long toEnd = 0;

        // In crop mode, a programmatic time that maps to the same position as -1 is ignored.
        if (!isUser && this.isCropMode) {
            long timeSecPos = this.rulerView.getPositionByTime(timeSec);
            long startPos = this.rulerView.getPositionByTime(-1);
            if (timeSecPos == startPos) {
                return;
            }
        }
        this.isFromUserSeek = isUser;
        this.exactSeekTime = timeSec;
        toEnd = this.rulerView.getPositionByTime(timeSec) - this.scrollRuler.getWidth() / 2;
        // scrollTo to the current x would not change the scroll, so the listener is called
        // directly to still report the seek.
        if (toEnd == this.scrollRuler.getScrollX()) {
            this.scrollListener.onOverScrolled(this.scrollRuler, (int) toEnd, true);
        } else {
            this.scrollRuler.scrollTo((int) toEnd, 0);
        }
        this.exactSeekTime = -1;
        this.isFromUserSeek = true;
    }

    public void setPlayerCtrl(LightLivePlayerController playerCtrl) {
        this.mediaCtrl = playerCtrl;
    }

    public void setRulerBarListener(RulerBarListener listener) {
        this.listener = listener;
    }

    /**
     * Refuses with a toast when the device reports a bad SD card. Otherwise it shows the hint
     * layout and hides it after duration if duration > 0; a duration of 0 or less keeps it shown.
     * Any pending hide is cancelled first.
     */
    public void showOptHint(long duration, Device device) {
        if (!device.isSdcardStatsOK()) {
            VToast.makeShort(R.string.cameras_tf_card_unnormal);
            return;
        }
        handler.removeCallbacks(hideOptLayoutRunnable);
        findViewById(R.id.opt_layout).setVisibility(View.VISIBLE);
        if (duration > 0) {
            handler.postDelayed(hideOptLayoutRunnable, duration);
        }
    }

    /**
     * A start of -1 leaves crop mode and restores lastSeekTime 50 ms later under seekLock; any
     * other start enters crop mode. cropSnan is written in both cases; start 60000 with duration
     * 30000 gives endMs 89000.
     */
    public void updateCrop(long start, long duration) {
        this.cropSnan.startMs = start;
        this.cropSnan.endMs = this.cropSnan.startMs + duration - 1000;
        if (start == -1) {
            if (this.isCropMode) {
                this.seekLock = true;
                this.isCropMode = false;
                updateRulerParams();
                postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                seekTo(lastSeekTime, false);
                                seekLock = false;
                            }
                        },
                        50);
            }
        } else {
            if (!this.isCropMode) {
                this.isCropMode = true;
                updateRulerParams();
            }
            if (GlobalConfig.isDdpaiCustom()) {
                remainTrackView.setBackgroundColor(context.getResources().getColor(R.color.black_30));
            }
            ViewGroup.LayoutParams lp = this.markerView.getLayoutParams();
            // The marker width is the ruler's pixel length for the clip duration.
            lp.width = (int) this.rulerView.scaleX(0, duration);
            this.markerView.setLayoutParams(lp);
        }
    }

    /**
     * The text is visible only in crop mode, where updateRulerParams shows markerText.
     */
    public void updatePlaytime(String time) {
        this.markerText.setText(time);
    }

    /**
     * Null devices are ignored, and deviceConfig is resolved once. vrun builds new groups and
     * dates and assigns them as whole lists. afterRun then posts the UI work: rebuild the labels,
     * give the groups to the ruler, and 50 ms later restore lastSeekTime with seekLock held.
     */
    public void updateScale(Device device) {
        if (device == null) return;
        if (deviceConfig == null) deviceConfig = DeviceConfigFactory.getConfig(device);
        new VRunnable("updateFiles") {
            @Override
            protected void afterRun() {
                if (groups != null) {
                    VLog.v(TAG, "RulerScaleView;updateScale,onEnd" + groups.size());
                }
                post(
                        new Runnable() {
                            @Override
                            public void run() {
                                seekLock = true;
                                updateDate();
                                rulerView.setRulerInfo(groups);
                                postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                seekTo(lastSeekTime, false);
                                                seekLock = false;
                                            }
                                        },
                                        50);
                            }
                        });
            }

            @Override
            public void vrun() {
                ArrayList<RulerInfo> tmpGroups = new ArrayList<>();
                ArrayList<RulerSpan> tmpDates = new ArrayList<>();
                // A copy, so the list returned by liveMgr is not walked directly.
                ArrayList<DevFileInfo> tmpFiles =
                        new ArrayList(AppLib.getInstance().liveMgr.getDevVideoFiles(device));
                tmpGroups = updateTrackFiles(device, tmpFiles);
                VLog.v(
                        TAG,
                        "RulerScaleView;tmpFiles size:"
                                + tmpFiles.size()
                                + "tmpGroups size:" + tmpGroups.size());
                // Last day span added; it starts with no date, so the first group always opens a
                // span.
                RulerSpan dsTemp = new RulerSpan();
                Iterator<RulerInfo> iter = tmpGroups.iterator();
                while (true) {
                    while (iter.hasNext()) {
                        RulerInfo gps = iter.next();
                        // A group crossing midnight is cut into per-day pieces. The
                        // format-and-parse round trip truncates a time to the start of its day, in
                        // GMT+0 unless timestamps are offset 0.
                        if (!gps.isSameday) {
                            SimpleDateFormat formatAccount =
                                    new SimpleDateFormat("yyyyMMdd");
                            if (!IS_TIMESTAMP_OFFSET_0) {
                                formatAccount.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                            }
                            RulerSpan midInfo = null;
                            long startTime = gps.startMs;
                            // Group 23:00 day 1 to 02:00 day 2 gives piece 23:00–23:59:59 day 1,
                            // then piece 00:00–02:00 day 2, ending when a piece reaches the group
                            // end.
                            while (midInfo == null || midInfo.endMs < gps.endMs) {
                                try {
                                    midInfo = new RulerSpan();
                                    if (startTime == gps.startMs) {
                                        midInfo.startMs = startTime;
                                    } else {
                                        midInfo.startMs =
                                                formatAccount.parse(formatAccount.format(startTime)).getTime();
                                        // A midnight that falls inside a file is moved to one
                                        // second after that file ends.
                                        for (DevFileInfo file : tmpFiles) {
                                            if (file.startTime * 1000 <= midInfo.startMs
                                                    && midInfo.startMs <= file.endTime * 1000) {
                                                midInfo.startMs = file.endTime * 1000 + 1000;
                                            }
                                        }
                                    }
                                    startTime = startTime + 24 * 60 * 60 * 1000;
                                    midInfo.endMs =
                                            Math.min(
                                                    formatAccount.parse(formatAccount.format(startTime)).getTime()
                                                            - 1000,
                                                    gps.endMs);
                                    midInfo.date =
                                            TimeUtils.formatDate(
                                                    midInfo.startMs, IS_TIMESTAMP_OFFSET_0);
                                } catch (Exception e) {
                                    break;
                                }
                                // A piece with a new date opens a span; one with the same date
                                // extends the previous span.
                                if (!midInfo.date.equals(dsTemp.date)) {
                                    dsTemp = midInfo;
                                    tmpDates.add(dsTemp);
                                } else {
                                    dsTemp.endMs = midInfo.endMs;
                                }
                            }
                        } else {
                            // A same-day group opens a span only when its date differs from the
                            // last one; otherwise it extends it below.
                            if (!gps.date.equals(dsTemp.date)) {
                                dsTemp = new RulerSpan();
                                tmpDates.add(dsTemp);
                                dsTemp.date = gps.date;
                                dsTemp.startMs = gps.startMs;
                            }
                        }
                        dsTemp.endMs = gps.endMs;
                    }
                    // Published only after both lists are complete.
                    groups = tmpGroups;
                    dates = tmpDates;
                    return;
                }
            }
        }.start();
    }

    /**
     * Receives touch down and up on the ruler, and every seek from scrolls, date taps and jump
     * buttons.
     */
    public interface RulerBarListener {
        void onActionDown();

        void onActionUp(long timeMs);

        void onSeek(TrackRulerSeekbar seekbar, SeekInfo info);
    }

    private Runnable hideOptLayoutRunnable =
            new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.opt_layout).setVisibility(View.GONE);
                }
            };

    /**
     * Posted with a 300 ms delay and reposted on each scroll, so a drag over an empty ruler shows
     * one toast.
     */
    private Runnable noMoreDataRunnable =
            new Runnable() {
                @Override
                public void run() {
                    VToast.makeShort(R.string.title_no_more_data);
                }
            };

    private VHorizontalScrollView.OnScrollListener scrollListener =
            new VHorizontalScrollView.OnScrollListener() {

                // Reads the time under the ruler centre, stores it as curInfo and reports it when
                // it changes. It also feeds the jump-button state.
                @Override
                public void onScrollChange(
                        VHorizontalScrollView scrollView, int scrollX, int scrollY) {
                    // Scrolls during a layout pass are not user or programmatic seeks, so they are
                    // ignored.
                    if (seekLock || scrollView.isLayouting()) return;
                    if (isFromUserSeek
                            && !isFromDateSeek
                            && groups.isEmpty()) {
                        handler.removeCallbacks(noMoreDataRunnable);
                        handler.postDelayed(noMoreDataRunnable, 300);
                    }
                    int seekX = scrollX;
                    SeekInfo info = rulerView.getTimeByOffset(seekX + scrollRuler.getWidth() / 2);
                    info.scrollX = scrollX;
                    info.isFromUser = isFromUserSeek;
                    info.isFromeDate = isFromDateSeek;
                    // A seekTo in progress reports the exact requested time instead of the
                    // pixel-derived one.
                    if (exactSeekTime != -1) {
                        info.timeMs = exactSeekTime;
                    }
                    setCurInfo(info);
                    // Unchanged times are dropped unless the seek came from a date tap, so tapping
                    // the highlighted day still reports.
                    if (TrackRulerSeekbar.this.lastSeekTime != info.timeMs
                            || isFromDateSeek) {
                        // The first move away from -1 hides the hint layout.
                        if (TrackRulerSeekbar.this.lastSeekTime == -1) {
                            findViewById(R.id.opt_layout).setVisibility(View.GONE);
                        }
                        TrackRulerSeekbar.this.lastSeekTime = info.timeMs;
                        rulerView.setCurrentTimeMs(TrackRulerSeekbar.this.lastSeekTime);
                        // The labels are recoloured only when the time leaves the highlighted
                        // span, or when no span is highlighted and the time is not -1.
                        if ((currDateSpan == null && TrackRulerSeekbar.this.lastSeekTime != -1)
                                || (currDateSpan != null
                                && lastSeekTime < currDateSpan.startMs)
                                || (currDateSpan != null
                                && currDateSpan.endMs < lastSeekTime)) {
                            updateDateTextcolor();
                        }
                        if (listener != null) {
                            VLog.d(TAG, "OnScrollListener info.timeMs = " + info.timeMs);
                            listener.onSeek(TrackRulerSeekbar.this, info);
                            // Scrolls start or continue a jump run, so a tap within two seconds
                            // adds to this time.
                            if (currentQuickSeekPos == 0) {
                                currentQuickSeekPos = info.timeMs;
                            }
                            targetQuickSeekPos = info.timeMs;
                            uiHandler.removeCallbacks(quickSeekRunnable);
                            uiHandler.postDelayed(quickSeekRunnable, 2000);
                        }
                    }
                }

                @Override
                public void onOverScrolled(
                        VHorizontalScrollView scrollView, int scrollX, boolean clampedX) {
                    onScrollChange(scrollView, scrollX, scrollX);
                }
            };

    /**
     * A null tag marks the current label and seeks to -1; other labels seek to their span start.
     */
    private View.OnClickListener dateListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object rSpan = view.getTag();
                    isFromDateSeek = true;
                    if (rSpan != null && rSpan instanceof RulerSpan) {
                        seekTo(((RulerSpan) rSpan).startMs, true);
                    } else {
                        seekTo(-1, true);
                    }
                    isFromDateSeek = false;
                }
            };

    /**
     * Alternates the two hint animations on the opt_anim view by starting the other one when one
     * ends.
     */
    private Animation.AnimationListener animationListener =
            new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Null animations after destroy end the alternation.
                    if (animToRight == null || animToLeft == null) return;
                    if (animation.equals(animToRight)) {
                        findViewById(R.id.opt_anim).startAnimation(animToLeft);
                    } else {
                        findViewById(R.id.opt_anim).startAnimation(animToRight);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            };
}
