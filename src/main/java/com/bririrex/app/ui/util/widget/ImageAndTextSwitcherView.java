/*
 * Rotates a list of buyer entries through the switcher's two children on a repeating timer. Each
 * child shows an avatar and a nickname line. setTextStillTime starts a Timer whose background task
 * posts REFRESH_TEXT to mHandler. The handler then advances index with next(), and updateText
 * fills the hidden child and animates it in with showNext. pause cancels the timer; destroy also
 * drops queued messages and nulls the handler, which the task checks before posting. updateBeans
 * replaces the list contents in place, so the next tick reads the new entries.
 */
package com.bririrex.app.ui.util.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.shopping.model.HaveToBuyUser;
import com.bririrex.app.sdk.utils.callback.IPauseSupport;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.callback.IDestroySupport;
import com.bririrex.app.ui.util.callback.IResumeSupport;
import com.bririrex.app.ui.util.transform.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImageAndTextSwitcherView extends ViewSwitcher implements ViewSwitcher.ViewFactory, IResumeSupport, IPauseSupport, IDestroySupport {

    private final int REFRESH_TEXT = 0;

    private Context context;

    private Timer timer;

    /**
     * -1 means nothing has been shown yet; updateText ignores it, and the first tick moves it to
     * 0.
     */
    private int index = -1;

    private final List<HaveToBuyUser> beans = new ArrayList<HaveToBuyUser>();

    /**
     * Set by setTextStillTime and cleared by pause, destroy and showSingleText; it is only
     * reported through isRolling and does not gate the timer.
     */
    private boolean mRolling = false;

    /**
     * The no-argument Handler binds to the constructing thread's looper, so messages sent from the
     * Timer thread are handled there, where views may be touched.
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

    public ImageAndTextSwitcherView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ImageAndTextSwitcherView(Context context, AttributeSet attrs) {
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
     * Wraps past the end with modulo: with 3 beans, index 2 gives 3 % 3 = 0. With an empty list it
     * returns index + 1 unwrapped, and updateText then skips it because the list is empty.
     */
    private int next() {
        int size = beans.size();
        int nextIndex = index + 1;
        if (size > 0 && nextIndex > size - 1) {
            nextIndex = nextIndex % size;
        }
        return nextIndex;
    }

    private void showView(HaveToBuyUser haveToBuyUser) {
        if (haveToBuyUser == null) {
            return;
        }
        // getNextView returns the currently hidden child, so it is filled before showNext animates
        // it in and the visible one out.
        View view = getNextView();
        ImageView iv = view.findViewById(R.id.iv_have_to_buy_user);
        TextView tv = view.findViewById(R.id.tv_have_to_buy_user);
        GlideUtils.loadImage(context, iv, haveToBuyUser.getCoverPath(),
                R.drawable.user_img_unknown_user, new BitmapTransformation[]{new GlideCircleTransform(context)});
        String nickname = haveToBuyUser.getNickname();
        // Nicknames longer than four characters are cut and marked: "abcdefg" becomes "abcd...".
        if (nickname.length() > 4) {
            nickname = nickname.substring(0, 4) + "...";
        }
        tv.setText(nickname + "刚刚完成了订单");
        showNext();
    }

    private void updateText() {
        if (beans != null && !beans.isEmpty() && index != -1) {
            showView(beans.get(index));
        }
    }

    @Override
    public void destroy() {
        mRolling = false;
        destroyTimer();
        if (mHandler != null) {
            // A null token removes every callback and message, including REFRESH_TEXT messages
            // already queued by the last tick.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public boolean isRolling() {
        return mRolling;
    }

    @Override
    public View makeView() {
        return View.inflate(getContext(), R.layout.layout_have_to_buy_user, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching runs the full teardown, so the timer thread stops when the view leaves the
        // window.
        destroy();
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

    /**
     * A second call while a timer exists only sets mRolling; the interval is not changed. The
     * delay of 0 makes the first tick fire at once, so the next entry appears immediately.
     */
    public void setTextStillTime(long time) {
        this.mRolling = true;
        if (timer != null) {
            return;
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new MyTask(), 0, time);
    }

    /**
     * Shows the first entry without the timer and sets index to 0, so a later tick continues from
     * the second entry; the list must not be empty.
     */
    public void showSingleText() {
        showView(beans.get(0));
        index = 0;
        mRolling = false;
    }

    public void updateBeans(List<HaveToBuyUser> beans) {
        this.beans.clear();
        this.beans.addAll(beans);
    }

    private class MyTask extends TimerTask {

        @Override
        public void run() {
            // The field is read once into a local, so a destroy on the main thread between the
            // null check and the send cannot null it midway.
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessage(REFRESH_TEXT);
            }
        }
    }
}
