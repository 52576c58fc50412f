package com.bririrex.app.ui.fragment.lazy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Builds its content only when first shown to the user: onCreateView returns an empty frame,
 * and onLazyCreateView / onLazyViewCreated run once the fragment is visible.
 */
public abstract class LazyFragment extends Fragment {
    private FrameLayout rootLayout;
    private LayoutInflater inflater;
    private boolean lazyCreated;

    public abstract View onLazyCreateView(LayoutInflater inflater, ViewGroup container);

    public abstract void onLazyViewCreated();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootLayout = new FrameLayout(inflater.getContext());
        lazyCreated = false;
        return rootLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
            createLazyView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && rootLayout != null) {
            createLazyView();
        }
    }

    private void createLazyView() {
        if (lazyCreated) {
            return;
        }
        lazyCreated = true;
        View content = onLazyCreateView(inflater, rootLayout);
        if (content != null) {
            rootLayout.addView(content);
        }
        onLazyViewCreated();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootLayout = null;
    }
}
