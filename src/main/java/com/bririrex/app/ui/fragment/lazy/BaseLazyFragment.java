/*
 * Defers a subclass's data loading until its view exists and it is reported visible, so that
 * lazyLoadData runs through either onViewCreated or setUserVisibleHint. The rootView inherited
 * from BaseAbsFragment tells setUserVisibleHint whether the view is ready yet.
 */
package com.bririrex.app.ui.fragment.lazy;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bririrex.app.ui.fragment.BaseAbsFragment;

/**
 * 需要实现lazyLoadData方法,在其中初始化自己的数据,在onViewCreated之后以及相应的setUserVisibleHint方法内执行
 */
public abstract class BaseLazyFragment extends BaseAbsFragment {

    /**
     * Becomes true once a visibility hint arrives after the view exists, which stops onViewCreated
     * from loading again; onCreate resets it.
     */
    private boolean hasCreateView;
    /**
     * 执行初始化数据方法 必须在视图创建好之后
     */
    private boolean isFirstInit = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasCreateView = false;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!hasCreateView && getUserVisibleHint()) {
            lazyLoadData();
            isFirstInit = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            return;
        }
        hasCreateView = true;
        if (isVisibleToUser && isFirstInit) {
            lazyLoadData();
            isFirstInit = false;
        }

    }

    public abstract void lazyLoadData();
}
