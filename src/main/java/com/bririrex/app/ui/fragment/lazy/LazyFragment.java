/*
 * Wraps the subclass's content in a FrameLayout and holds back onLazyViewCreated until the view
 * exists and the fragment is visible to the user, whichever comes last. Either onViewCreated or
 * setUserVisibleHint can trigger it, and lazyCreated limits it to one call per created view.
 */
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
 * Builds its content with the fragment's view (onLazyCreateView, which may keep it hidden), and
 * runs onLazyViewCreated once, when the fragment is first shown to the user.
 */
public abstract class LazyFragment extends Fragment {
    private boolean lazyCreated;

    public abstract View onLazyCreateView(LayoutInflater inflater, ViewGroup container);

    public abstract void onLazyViewCreated();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout rootLayout = new FrameLayout(inflater.getContext());
        View content = onLazyCreateView(inflater, rootLayout);
        if (content != null) {
            rootLayout.addView(content);
        }
        // Reset on every new view, so a fragment whose view is destroyed and rebuilt runs
        // onLazyViewCreated again for the new view.
        lazyCreated = false;
        return rootLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
            lazyViewCreated();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility hint that arrives before the view exists is skipped here; onViewCreated
        // picks it up later by reading getUserVisibleHint.
        if (isVisibleToUser && getView() != null) {
            lazyViewCreated();
        }
    }

    private void lazyViewCreated() {
        if (lazyCreated) {
            return;
        }
        lazyCreated = true;
        onLazyViewCreated();
    }
}
