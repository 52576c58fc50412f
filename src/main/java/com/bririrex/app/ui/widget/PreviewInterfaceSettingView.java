/*
 * Inflates a preview-settings overlay with four buttons whose visibility follows their click
 * listeners. Each setter binds a listener and shows its button, and passing null hides the button
 * again. The front/back button starts hidden and stays hidden until a non-null listener is set for
 * it.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cam.ddpai_overseas.R;

/**
 * 预览画面设置的操作层：返回、前后摄切换、水平/垂直镜像；监听为空时隐藏对应按钮
 */
public class PreviewInterfaceSettingView extends FrameLayout {
    private final View btnBack;
    private final View btnFrontBack;
    private final View btnHorizontal;
    private final View btnVertical;

    public PreviewInterfaceSettingView(Context context) {
        this(context, null);
    }

    public PreviewInterfaceSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_preview_interface_setting, this, true);
        btnBack = findViewById(R.id.iv_preview_setting_back);
        btnFrontBack = findViewById(R.id.tv_preview_setting_front_back);
        btnHorizontal = findViewById(R.id.tv_preview_setting_horizontal);
        btnVertical = findViewById(R.id.tv_preview_setting_vertical);
        // The other three buttons keep the layout's visibility until their setter runs, but this
        // one is hidden from the start.
        btnFrontBack.setVisibility(GONE);
    }

    public void setBackListener(OnClickListener listener) {
        bind(btnBack, listener);
    }

    public void setFrontBackListener(OnClickListener listener) {
        bind(btnFrontBack, listener);
    }

    public void setHorizontalListener(OnClickListener listener) {
        bind(btnHorizontal, listener);
    }

    public void setVerticalListener(OnClickListener listener) {
        bind(btnVertical, listener);
    }

    /**
     * All four setters use this, so after a setter runs its button is visible exactly when it has
     * a listener; e.g. setVerticalListener(null) clears the handler and removes the button from
     * layout with GONE.
     */
    private void bind(View button, OnClickListener listener) {
        button.setOnClickListener(listener);
        button.setVisibility(listener == null ? GONE : VISIBLE);
    }
}
