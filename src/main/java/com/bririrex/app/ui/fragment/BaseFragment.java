/*
 * Base fragment that wraps a subclass's layout in a LoadingPage and holds off loadData until the
 * fragment is both visible to the user and has created its view. setUserVisibleHint sets the
 * visible flag, and onCreateView sets the prepared flag; each then calls loadBaseData, so
 * whichever comes second triggers the load. The a() override runs initView only once, then clears
 * isFirst, after which loadBaseData no longer loads. The b() override calls loadData directly, and
 * setState passes a state to the page and redraws it.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bririrex.app.ui.widget.IStateful;
import com.bririrex.app.ui.widget.LoadingPage;

public abstract class BaseFragment extends Fragment implements IStateful {
    /**
     * 真正展示的View，可能和LoadingPage同一个View
     */
    protected  View       contentView;
    private    boolean    mIsVisible = false;
    /**
     * 页面初始化状态 一进APP是初始化状态 为false 一旦初始化视图完成 则为true
     */
    private    boolean    isPrepared = false;
    /**
     * 页面初始化状态 一进APP是初始化状态 为true，但是initView后为false
     */
    private    boolean    isFirst    = true;
    public LoadingPage mLoadingPage;

    protected abstract void initView();

    protected abstract int getLayoutId();

    protected void onUserVisible(){
        loadBaseData();
    }

    protected void onUserHidden() {
    }

    /**
     * 页面加载（自由扩展是否在程序初始化的时候加载数据）
     */
    public void loadBaseData() {
        // All three flags must hold. Once isFirst is false, only the LoadingPage's b() path calls
        // loadData.
        if (mIsVisible && isPrepared && isFirst) {
            loadData();
        }
    }

    protected abstract void loadData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The page is created once and returned again when the view is recreated, so its content
        // and state carry over.
        if (mLoadingPage == null) {
            mLoadingPage = new LoadingPage(getContext()) {

                @Override
                protected void a() {
                    // initView runs at most once, after contentView is stored.
                    if (BaseFragment.this.isFirst) {
                        BaseFragment.this.contentView = contentView;
                        BaseFragment.this.initView(); //LoadingPage显示内容视图之后再去initView()
                        BaseFragment.this.isFirst = false;
                    }
                }

                @Override
                protected void b() {
                    BaseFragment.this.loadData();
                }

                @Override
                protected int getLayoutId() {
                    return BaseFragment.this.getLayoutId();
                }
            };
        }
        // Marking the fragment prepared and retrying the load covers the case where it became
        // visible before its view existed.
        isPrepared = true;
        loadBaseData();
        return mLoadingPage;

    }


    @Override
    public void setState(int stateType) {
        // Needs mLoadingPage, which exists only after the first onCreateView.
        mLoadingPage.state = stateType;
        mLoadingPage.showPage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This may run before onCreateView; loadBaseData then does nothing because isPrepared is
        // still false.
        if (getUserVisibleHint()) {
            mIsVisible = true;
            onUserVisible();
        } else {
            mIsVisible = false;
            onUserHidden();
        }
    }
}
