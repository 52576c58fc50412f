/*
 * A three-state playback speed switch. A nullable Boolean LiveData holds the state: null is 1x,
 * true is 0.5x and false is 2x. An observer mirrors that state into the button selection and label
 * and runs the matching callback, and the two buttons write new states back. The caller owns the
 * LiveData and must call initView after construction; until then the buttons have no click
 * listeners.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.utils.callback.VoidAction;

public class VideoPlaySpeedCtrlView extends FrameLayout {

    // ------ View ----------
    private TextView tvMulti;
    private TextView ivSlow;
    private TextView ivQuick;


    public VideoPlaySpeedCtrlView(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlaySpeedCtrlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlaySpeedCtrlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(VApplication.getContext(), R.layout.layout_playback_speed_ctrl_view, this);
        tvMulti = findViewById(R.id.tv_playback_speed_multiple);
        ivSlow = findViewById(R.id.iv_playback_speed_slow);
        ivQuick = findViewById(R.id.iv_playback_speed_quick);
    }


    /**
     * Starts in the 1x state, because null is posted as the initial value.
     */
    public void initView(@NonNull LifecycleOwner owner, @Nullable MutableLiveData<Boolean> data, @Nullable VoidAction defAction, @Nullable VoidAction slowAction, @Nullable VoidAction quickAction) {
        initView(owner, data, null, defAction, slowAction, quickAction);
    }


    /**
     * Does nothing when data is null. The observer runs the matching action for every state it
     * receives, including the initial one posted below, so defAction also runs at startup when
     * init is null.
     */
    public void initView(@NonNull LifecycleOwner owner, @Nullable MutableLiveData<Boolean> data, @Nullable Boolean init, @Nullable VoidAction defAction, @Nullable VoidAction slowAction, @Nullable VoidAction quickAction) {
        if (null == data) return;
        data.observe(owner, aBoolean -> {
            ivSlow.setSelected(null != aBoolean && aBoolean);
            ivQuick.setSelected(null != aBoolean && !aBoolean);
            if (null == aBoolean) {
                tvMulti.setText("1x");
                if (null != defAction) defAction.invoke();
            } else if (aBoolean) {
                tvMulti.setText("0.5x");
                if (null != slowAction) slowAction.invoke();
            } else {
                tvMulti.setText("2x");
                if (null != quickAction) quickAction.invoke();
            }
        });
        // postValue delivers later on the main thread, so the label and callback change after this
        // method returns, and any value data already held is replaced.
        data.postValue(init);

        // Tapping slow while already slow goes back to 1x; from 1x or 2x it switches to 0.5x. The
        // quick button mirrors this with false.
        ivSlow.setOnClickListener(v -> {
            Boolean value = data.getValue();
            if (null != value && value) {
                data.postValue(null);
            } else {
                data.postValue(true);
            }
        });

        ivQuick.setOnClickListener(v -> {
            Boolean value = data.getValue();
            if (null != value && !value) {
                data.postValue(null);
            } else {
                data.postValue(false);
            }
        });
    }

}
