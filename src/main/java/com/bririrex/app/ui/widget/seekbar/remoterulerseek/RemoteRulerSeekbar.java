/*
 * A horizontal seek bar for recorded video that inflates a date strip above a scrollable time
 * ruler and turns ruler scrolling into seek events. refreshRulerView stores the ruler groups and
 * date spans, rebuilds the date buttons, and hands the groups to RulerScaleView; 50 ms later it
 * re-seeks to the last time and unlocks scroll handling. seekTo converts a time into a scroll
 * offset that puts that time at the ruler's centre. Every scroll then goes through scrollListener,
 * which maps the centre back to a SeekInfo, updates lastSeekTime and the highlighted date, and
 * notifies the RulerBarListener. The flags isFromDateSeek, isFromUserSeek and exactSeekTime are
 * set only around those scroll calls, and seekLock blocks scroll handling during refreshes and
 * after detach.
 */
package com.bririrex.app.ui.widget.seekbar.remoterulerseek;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VHorizontalScrollView;
import com.bririrex.app.ui.widget.seekbar.rulerseek.RulerInfo;
import com.bririrex.app.ui.widget.seekbar.rulerseek.RulerScaleView;
import com.bririrex.app.ui.widget.seekbar.rulerseek.RulerSpan;
import com.bririrex.app.ui.widget.seekbar.rulerseek.SeekInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteRulerSeekbar extends FrameLayout {
  private static final String TAG = "RemoteRulerSeekbar";
  /**
   * At most this many date buttons are shown. When there are more spans, the first button merges
   * the oldest ones into a single "earlier" span.
   */
  private static final int MAX_DATE_NUMBER = 7;
  private Context context;
  private int myWidth;
  private int myHeight;

  private VHorizontalScrollView scrollDate;
  private LinearLayout dateLayout;
  private VHorizontalScrollView scrollRuler;
  private RulerScaleView rulerView;
  private ViewGroup optHitLayout;
  private ImageView optAnimation;
  private TextView tvAudioMic;

  private ImageView ivGoBack;
  private ImageView ivGoAhead;

  private Animation animToRight;
  private Animation animToLeft;

  /**
   * Time spans drawn on the ruler. They stay empty until refreshRulerView is called with non-null
   * lists, and an empty list triggers the no-data toast on user drags.
   */
  private List<RulerInfo> groups = new ArrayList<>();
  private List<RulerSpan> dates = new ArrayList<>();

  /**
   * Span of the date button currently highlighted; null when the live button is highlighted or no
   * button has been chosen yet.
   */
  private RulerSpan currDateSpan;
  /** 一些状态的标识，主要用于一些时间琐 */
  private boolean isFromDateSeek = false;
  /**
   * False only during a seekTo(..., false) call; every other scroll event, including finger drags,
   * counts as a user seek.
   */
  private boolean isFromUserSeek = true;
  /**
   * When not -1, the scroll listener reports this time instead of the one computed from the
   * offset, so pixel rounding cannot shift a requested time.
   */
  private long exactSeekTime = -1;// 精确seek,主要用于seek到一个精确时间点
  /**
   * Time last reported to the listener; -1 stands for the live position and is the starting value.
   */
  private long lastSeekTime = -1;// 最近一次seek的历史

  /**
   * While true, scroll events are ignored. It is set during data refresh and on detach, and
   * cleared by the delayed task in refreshRulerView.
   */
  private boolean seekLock;
  private View.OnClickListener goBackListener;
  private View.OnClickListener goAheadListener;

  public interface RulerBarListener {
    void onSeek(RemoteRulerSeekbar rulerSeek, SeekInfo seekInfo);
  }

  private RemoteRulerSeekbar.RulerBarListener listener;

  /**
   * Handler tied to the looper of the thread that builds the view. It runs the delayed re-seek and
   * the debounced no-data toast.
   */
  private final Handler handler = new Handler();

  public RemoteRulerSeekbar(Context context) {
    super(context);
    initView(context);
  }

  public RemoteRulerSeekbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public RemoteRulerSeekbar(Context context, AttributeSet attrs,
                            int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public RemoteRulerSeekbar(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  @SuppressLint("ClickableViewAccessibility")
  private void initView(Context context) {
    this.context = context;
    inflate(context, R.layout.widget_remote_ruler_seekbar, this);
    scrollDate = (VHorizontalScrollView) findViewById(R.id.scroll_date_view);
    dateLayout = (LinearLayout) findViewById(R.id.ll_date_layoute);
    scrollRuler = (VHorizontalScrollView) findViewById(R.id.scroll_ruler_view);
    rulerView = (RulerScaleView) findViewById(R.id.ruler_view);
    optHitLayout = (ViewGroup) findViewById(R.id.opt_layout);
    optAnimation = (ImageView) findViewById(R.id.opt_anim);

    tvAudioMic = (TextView) findViewById(R.id.tv_audio_mic_status);

    ivGoBack = (ImageView) findViewById(R.id.iv_track_ruler_go_back);
    ivGoAhead = (ImageView) findViewById(R.id.iv_track_ruler_go_ahead);

    // Clicks are forwarded to whichever listener is set at click time, so the setters can be
    // called before or after inflation; a null listener makes the click do nothing.
    ivGoBack.setOnClickListener(view -> {
      if (goBackListener != null) {
        goBackListener.onClick(view);
      }
    });
    ivGoAhead.setOnClickListener(view -> {
      if (goAheadListener != null) {
        goAheadListener.onClick(view);
      }
    });

    View topView = findViewById(R.id.top_view);
    View bottomView = findViewById(R.id.bottom_view);
    topView.setBackgroundColor(context.getResources().getColor(R.color.color_232323));
    bottomView.setBackgroundColor(context.getResources().getColor(R.color.color_232323));
    // Every ruler scroll, whether from a drag or from seekTo, is routed through scrollListener.
    scrollRuler.setOnScrollListener(scrollListener);
  }

  private void destroy() {
    // Clears the running animation and drops pending handler tasks, which include the delayed
    // unlock from refreshRulerView. seekLock is left true so no further scroll events are handled.
    // Nulling the animations makes onAnimationEnd stop the ping-pong loop, and the next size
    // change in onLayout reloads them.
    if (optAnimation != null) {
      optAnimation.clearAnimation();
    }
    handler.removeCallbacksAndMessages(null);
    seekLock = true;
    animToRight = null;
    animToLeft = null;
  }

  /**
   * 刷新日期栏，只保留7天的日期
   */
  private void refreshDateView(List<RulerSpan> dates) {
    dateLayout.removeAllViews();
    // calc init view pos
    int btnPaddingHorizon = DisplayUtils.dip2px(context, 10);
    // Width of the blank placeholders at both ends, so the first and last real buttons can scroll
    // to the centre. For example, a width of 1080 px with 10 dp equal to 30 px gives 540 - 60 =
    // 480 px. It depends on myWidth, which onLayout sets.
    int initBtnPos = myWidth / 2 - btnPaddingHorizon * 2;
    int btnH_Padding = btnPaddingHorizon;
    LinearLayout.LayoutParams btLayoutParams =
            new LinearLayout.LayoutParams(initBtnPos, LinearLayout.LayoutParams.MATCH_PARENT);
    TextView textView = new TextView(context);
    dateLayout.addView(textView, btLayoutParams);
    // add date to date container.
    int dateSize = dates.size();
    int start = 0; // 历史时间从[start,dates.size()-1]内取。
    String today =
            TimeUtils.formatDate(System.currentTimeMillis(), true);
    String yesterday = TimeUtils.formatDate(
            System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS, true);
    // The loop index doubles as the list cursor: it jumps forward when the older spans are merged
    // into one button.
    for (; start < dateSize; start++) {
      try {
        RulerSpan span = dates.get(start);
        String date =
                TimeUtils.formatDate(span.startMs, false);
        String text = "";
        // With more than 7 spans, the first button covers dates[0] through dates[dateSize-7], and
        // the loop then continues with the last 6. For example, with 10 spans, start becomes 3,
        // the "earlier" button spans dates 0 to 3, and dates 4 to 9 get their own buttons.
        if (start == 0 && dateSize > MAX_DATE_NUMBER) {
          text =
                  context.getApplicationContext().getString(R.string.date_comm_earlier);
          start = dateSize - MAX_DATE_NUMBER;
          span = new RulerSpan();
          span.startMs = dates.get(0).startMs;
          span.endMs = dates.get(start).endMs;
        } else {
          // The span's formatted date is compared with the precomputed today and yesterday strings
          // to choose a relative label; any other date is shown with formatDateTime.
          if (date.equals(yesterday)) {
            text =
                    context.getApplicationContext().getString(R.string.date_comm_yesterday);
          } else if (date.equals(today)) {
            text =
                    context.getApplicationContext().getString(R.string.date_comm_today);
          } else {
            text = TimeUtils.formatDateTime(span.startMs, false);
          }
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(btnH_Padding, 0, btnH_Padding, 0);
        textView.setText(text);

        // The tag holds the span for dateListener and updateDateTextColor; the live button's null
        // tag marks it as the live position.
        textView.setTag(span);
        textView.setOnClickListener(dateListener);
        dateLayout.addView(textView, lp);
      } catch (Exception e) {
        // On any failure, no further date buttons are added, but the live button and the trailing
        // placeholder are still appended.
        VLog.e(TAG, e.getMessage());
        break;
      }
    }
    // 再增加一个实时点
    LinearLayout.LayoutParams btnNowLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    TextView liveBtn = new TextView(context);

    liveBtn.setGravity(Gravity.CENTER);
    liveBtn.setPadding(btnH_Padding, 0, btnH_Padding, 0);
    liveBtn.setText(context.getApplicationContext().getString(R.string.play_live_video_current));
    liveBtn.setTag(null);
    liveBtn.setOnClickListener(dateListener);
    dateLayout.addView(liveBtn, btnNowLayoutParams);

    btLayoutParams =
            new LinearLayout.LayoutParams(initBtnPos, LinearLayout.LayoutParams.MATCH_PARENT);
    textView = new TextView(context);
    dateLayout.addView(textView, btLayoutParams);
  }

  /** 更新当前点时间所落在的时间段的颜色 */
  private void updateDateTextColor() {
    int color = getResources().getColor(R.color.color_666666);
    int[] dateScrollWindowLoc = new int[2];
    dateLayout.getLocationOnScreen(dateScrollWindowLoc);
    // 除开首尾两个占位符
    for (int i = 1; i < dateLayout.getChildCount() - 1; i++) {
      TextView rb = (TextView) dateLayout.getChildAt(i);
      rb.setTextColor(color);
      rb.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
      RulerSpan span = (RulerSpan) rb.getTag();
      if (span == null) {
        // The live button is highlighted only when the position is live. Scrolling to 99999 moves
        // the strip to its end, because the scroll view limits the offset to its range.
        if (lastSeekTime == -1) {
          scrollDate.smoothScrollTo(99999, 0);
          currDateSpan = null;
          rb.setTextColor(Color.WHITE);
          rb.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        continue;
      }
      // Both ends of the span are inclusive. If lastSeekTime falls in no span, nothing is
      // highlighted and currDateSpan keeps its old value.
      if (span.startMs <= lastSeekTime && lastSeekTime <= span.endMs) {
        int[] rbLoc = new int[2];
        rb.getLocationOnScreen(rbLoc);
        // 居中显示
        int offset =
                rbLoc[0] - dateScrollWindowLoc[0] - scrollDate.getWidth() / 2 + rb.getWidth() / 2;
        scrollDate.smoothScrollTo(offset, 0);

        currDateSpan = span;
        rb.setTextColor(Color.WHITE);
        rb.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    destroy();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Runs only when the size changes, so ordinary re-layouts do not rebuild the data.
    if (myWidth != getWidth() || myHeight != getHeight()) {
      if (animToRight == null) {
        animToRight = AnimationUtils.loadAnimation(context, R.anim.light_ruler_hint_to_right);
        animToLeft = AnimationUtils.loadAnimation(context, R.anim.light_ruler_hint_to_left);
        animToRight.setAnimationListener(animationListener);
        animToLeft.setAnimationListener(animationListener);
        // Starts the hint animation, which onAnimationEnd then alternates between right and left.
        optAnimation.startAnimation(animToRight);
      }
      // view大小确定好后再添加视频段
      myWidth = getWidth();
      myHeight = getHeight();
      // The ruler needs the real width, so data passed in before the first layout is rebuilt here
      // from the stored lists.
      rulerView.setRulerParams(myWidth, 8000, 30000, 5);
      refreshRulerView(groups, dates);
    }
  }

  /**
   * 刷新时间点
   */
  public void refreshRulerView(List<RulerInfo> groups, List<RulerSpan> dates) {
    // A null list is ignored and the previous data is kept.
    if (groups == null || dates == null) {
      return;
    }

    this.groups = groups;
    this.dates = dates;
    // Locks scroll handling while the date strip and ruler are rebuilt, so layout-driven scrolls
    // are not reported as seeks.
    seekLock = true;
    refreshDateView(dates);
    rulerView.setRulerInfo(groups);
    // 重置seek位置
    handler.postDelayed(() -> {
      this.seekTo(lastSeekTime, false);
      updateDateTextColor();
      seekLock = false;
    }, 50);
  }

  /** 点击日期列表后更新播放时间 */
  private final View.OnClickListener dateListener = view -> {
    Object tag = view.getTag();
    isFromDateSeek = true;
    // The live button has no RulerSpan tag and seeks to -1; a date button seeks to the start of
    // its span.
    if (!(tag instanceof RulerSpan)) {
      seekTo(-1, true);
    } else {
      RulerSpan span = (RulerSpan) tag;
      long startTime = span.startMs;
      seekTo(startTime, true);
    }
    isFromDateSeek = false;
  };

  /**
   * 拖拽更新播放时间
   *
   * @param seekTime 更新播放时间
   */
  public void seekTo(long seekTime, boolean isFromUser) {
    // Any negative time is turned into -1, the live value.
    if (seekTime < 0) {
      seekTime = -1;
    }
    this.isFromUserSeek = isFromUser;
    this.exactSeekTime = seekTime;
    // Subtracting half the ruler width puts the target time at the centre, where scrollListener
    // reads the time.
    long scrollX = rulerView.getPositionByTime(seekTime) - scrollRuler.getWidth() / 2;
    // When the offset equals the current scroll position, scrollTo would not report a change, so
    // the listener is called directly to deliver the seek anyway.
    if (scrollX == scrollRuler.getScrollX()) {
      scrollListener.onOverScrolled(scrollRuler, (int) scrollX, true);
    } else {
      scrollRuler.scrollTo((int) scrollX, 0);
    }
    // The flags are restored right after the scroll call, so they only reach the listener if it
    // runs during scrollTo.
    this.isFromUserSeek = true;
    this.exactSeekTime = -1;
  }

  /**
   * 底部时间刻度条的拖拽监听
   */
  private final VHorizontalScrollView.OnScrollListener scrollListener =
          new VHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrollChange(VHorizontalScrollView scrollView, int l, int t) {
              // Events during a locked refresh or during the scroll view's own layout are dropped.
              if (seekLock || scrollView.isLayouting()) {
                return;
              }

              // 用户拖动下，添加空数据提醒
              if (isFromUserSeek && !isFromDateSeek && groups.isEmpty()) {
                handler.removeCallbacks(noDataHintTask);
                handler.postDelayed(noDataHintTask, 300);
              }

              SeekInfo seekInfo =
                      rulerView.getTimeByOffset(l + scrollRuler.getWidth() / 2);
              seekInfo.scrollX = l;
              seekInfo.isFromUser = isFromUserSeek;
              seekInfo.isFromeDate = isFromDateSeek;
              if (exactSeekTime != -1) {
                seekInfo.timeMs = exactSeekTime;
              }
              // A repeat of the same time is not reported, except when it comes from a date tap,
              // so tapping the current date still notifies the listener.
              if (lastSeekTime == seekInfo.timeMs) {
                if (!isFromDateSeek) {
                  return;
                }
              }
              // The hint overlay is hidden once a seek passes through while the previous position
              // was live.
              if (lastSeekTime == -1) {
                optHitLayout.setVisibility(GONE);
              }
              lastSeekTime = seekInfo.timeMs;
              rulerView.setCurrentTimeMs(lastSeekTime);
              // Since && binds tighter than ||, the highlight is refreshed when nothing is
              // highlighted and there is a time, or when the new time falls before or after the
              // highlighted span.
              if (currDateSpan == null && lastSeekTime != -1 || currDateSpan != null
                      && lastSeekTime < currDateSpan.startMs || currDateSpan != null
                      && currDateSpan.endMs < lastSeekTime) {
                updateDateTextColor();
              }
              if (listener != null) {
                listener.onSeek(RemoteRulerSeekbar.this, seekInfo);
              }
            }

            @Override
            public void onOverScrolled(VHorizontalScrollView scrollView, int scrollX,
                                       boolean clampedY) {
              // The scroll position is passed as both arguments; onScrollChange only uses the
              // first.
              onScrollChange(scrollView, scrollX, scrollX);
            }
          };

  private final Runnable noDataHintTask =
          new Runnable() {
            @Override
            public void run() {
              VToast.makeShort(R.string.title_no_more_data);
            }
          };

  private final Animation.AnimationListener animationListener =
          new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              // After destroy nulls the animations, the ping-pong stops instead of restarting.
              if (animToRight == null || animToLeft == null) return;
              if (animation.equals(animToRight)) {
                optAnimation.startAnimation(animToLeft);
              } else {
                optAnimation.startAnimation(animToRight);
              }
            }
          };

  public void setGoBackListener(View.OnClickListener goBackListener) {
    this.goBackListener = goBackListener;
  }

  public void setRulerBarListener(RemoteRulerSeekbar.RulerBarListener listener) {
    this.listener = listener;
  }

  public void setGoAheadListener(View.OnClickListener goAheadListener) {
    this.goAheadListener = goAheadListener;
  }

  public void fillGoBackVisible(boolean isShow){
    // Shows or hides the back button according to the flag, using ViewUtils.
    ViewUtils.fillVisibleOrGone(isShow,ivGoBack);
  }

  public void fillGoAheadVisible(boolean isShow){
    ViewUtils.fillVisibleOrGone(isShow,ivGoAhead);
  }

  public void fillAudioMicVisible(boolean isShow){
    ViewUtils.fillVisibleOrGone(isShow,tvAudioMic);
  }

  public void updateAudioMicView(boolean linkSeek){
    // True selects the "audio open" label, false the "audio closed" label.
    tvAudioMic.setText(linkSeek ? R.string.label_recording_audio_open : R.string.label_recording_audio_close);
  }
}
