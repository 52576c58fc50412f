/*
 * Cycles headline titles through a text switcher on a repeating timer and reports taps on the
 * shown headline. setTextStillTime starts a Timer whose task posts REFRESH_TEXT to mHandler. On
 * the handler's thread, index advances with next() and updateText sets the title, prefixed with a
 * bullet. Each TextView built by makeView carries a click handler that resolves the current
 * headline from index and passes it to the registered OnSwitcherClickListener. pause stops the
 * timer; destroy also clears queued messages and the handler.
 */
package com.bririrex.app.ui.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.paiyouq.model.HeadlinesBean;
import com.bririrex.app.sdk.utils.callback.IPauseSupport;
import com.bririrex.app.ui.util.callback.IDestroySupport;
import com.bririrex.app.ui.util.callback.IResumeSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TextSwitcherView extends TextSwitcher implements ViewSwitcher.ViewFactory, IResumeSupport, IPauseSupport, IDestroySupport {

    private final int REFRESH_TEXT = 0;

    private OnSwitcherClickListener mOnClickListener;

    private Timer timer;

    /**
     * -1 until the first tick or showSingleText; the click handler falls back to the first
     * headline while it is -1.
     */
    private int index = -1;

    private final List<HeadlinesBean> beans = new ArrayList<>();

    private boolean mRolling = false;

    private Context context;

    /**
     * Bound to the constructing thread's looper, so ticks from the Timer thread update the text
     * there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_TEXT:
                    index = next();
                    updateText();
                    break;
            }
        }
    };

    public TextSwitcherView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TextSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 用于timer销毁时置空，避免空指针
     */
    private void destroyTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void init() {
        setFactory(this);
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.text_switcher_in_animation));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.text_switcher_out_animation));
    }

    /**
     * Wraps by subtracting size once: with 3 headlines, index 2 gives 3 - 3 = 0. This relies on
     * index staying below size, which updateBeans keeps by resetting it to -1.
     */
    private int next() {
        int size = beans.size();
        int nextIndex = index + 1;
        if (nextIndex > size - 1) {
            nextIndex = nextIndex - size;
        }
        return nextIndex;
    }

    private void showText(HeadlinesBean config) {
        if (config == null) {
            return;
        }

        String title = config.getTitle();
        // A null or empty title leaves the previous text showing instead of a bare bullet.
        if (title != null && !title.isEmpty()) {
            String str = " • ";

            str = str.concat(title);

            // TextSwitcher.setText writes into the hidden child and switches to it, running the in
            // and out animations.
            setText(str);
        }
    }

    private void updateText() {
        if (beans != null && !beans.isEmpty() && index != -1) {
            showText(beans.get(index));
        }
    }

    @Override
    public void destroy() {
        mRolling = false;
        destroyTimer();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public boolean isRolling() {
        return mRolling;
    }

    @Override
    public View makeView() {
        // setFactory calls this for each of the switcher's two children, so both get the same
        // style and click handler.
        TextView view = new TextView(context);
        // -1, -1 is MATCH_PARENT in both directions, so the whole child area takes taps.
        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        view.setTextColor(Color.parseColor("#3F3F3F"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        view.setOnClickListener(v -> {
            if(beans != null && !beans.isEmpty()) {
                int size = beans.size();
                HeadlinesBean headlinesBean;
                // An index of -1 or one out of range falls back to the first headline, so a tap
                // before the first tick still resolves to an entry.
                if(index >= 0 && index < size) {
                    headlinesBean = beans.get(index);
                } else {
                    headlinesBean = beans.get(0);
                }
                if(headlinesBean != null) {
                    // The report event is added only when a listener is registered. The raw index
                    // is sent with it, so it is -1 when the fallback entry was used.
                    if(mOnClickListener != null) {
                        mOnClickListener.onSwitcherClick(headlinesBean);
                        AppLib.getInstance().reportService.addEvent(CollectionFactory.createPopularizeLinkEvent(
                                2, 1, headlinesBean.getId(), index, 3));
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void pause() {
        mRolling = false;
        destroyTimer();
    }

    @Override
    public void resume() {
        setTextStillTime(3000L);
    }

    public void setOnSwitcherClickListener(OnSwitcherClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * A second call while a timer exists only sets mRolling and keeps the old interval. The delay
     * of 0 shows the next headline at once.
     */
    public void setTextStillTime(long time) {
        mRolling = true;
        if (timer != null) {
            return;
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new MyTask(), 0, time);
    }

    /**
     * Shows the first headline without the timer and sets index to 0, so a later tick continues
     * from the second; the list must not be empty.
     */
    public void showSingleText() {
        showText(beans.get(0));
        index = 0;
        mRolling = false;
    }

    public void updateBeans(List<HeadlinesBean> beans) {
        this.beans.clear();
        this.beans.addAll(beans);
        // Resets index when the new list is shorter, so next() restarts at 0: index 4 with a new
        // list of 3 becomes -1, then 0 on the next tick.
        if (index >= this.beans.size()) {
            index = -1;
        }
    }

    private class MyTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread; the message is handled on mHandler's thread.
            mHandler.sendEmptyMessage(REFRESH_TEXT);
        }
    }

    /**
     * Receives the headline under the tap; registered through setOnSwitcherClickListener.
     */
    public interface OnSwitcherClickListener {
        /**
         * 点击item
         *
         * @param bean 新闻数据
         */
        void onSwitcherClick(HeadlinesBean bean);
    }
}
