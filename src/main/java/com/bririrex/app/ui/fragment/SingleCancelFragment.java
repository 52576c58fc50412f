/*
 * Base for result-action fragments that wrap a subclass's content view in a fixed layout with one
 * cancel button. onCreateView only inflates that frame. onViewCreated then wires the button and
 * puts getContentView() into the container, so subclasses supply their content through that
 * method.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.callback.ResultAction;
import com.bririrex.app.ui.widget.dialog.CommonResultActionFragment;

public abstract class SingleCancelFragment<T> extends CommonResultActionFragment<T> {

    private TextView tvCancel;
    private FrameLayout flContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_cancel, container, false);
        tvCancel = view.findViewById(R.id.tv_single_cancel_btn);
        flContainer = view.findViewById(R.id.fl_single_cancel_container);
        return view;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * Subclasses that override this must call super, or the cancel button and the content are
     * never set up.
     */
    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a context, nothing is wired and the container stays empty.
        if (getContext() == null) {
            return;
        }
        tvCancel.setOnClickListener(v -> {
            // Cancel reports a null result through the inherited resultAction; a local copy is
            // checked so nothing is invoked when no action is set.
            ResultAction<T> action = resultAction;
            if (action != null) {
                action.invoke(null);
            }
        });
        // Clears any earlier child so that repeated view creation does not stack content.
        flContainer.removeAllViews();
        flContainer.addView(getContentView());
    }

    protected abstract View getContentView();
}
