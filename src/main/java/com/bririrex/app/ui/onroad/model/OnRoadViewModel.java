/*
 * Shared LiveData state for the on-road screens: a secondary image and its alpha, plus the page
 * background's URL, visibility, X/Y offsets and scale. isFakeCollapsed derives the collapsed state
 * from the current background scale.
 */
package com.bririrex.app.ui.onroad.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bririrex.app.ui.util.livedata.StrictMutableLiveData;

public class OnRoadViewModel extends ViewModel {
    public MutableLiveData<String> secImageUrl = new MutableLiveData<>();   // 次级页面显示图
    public MutableLiveData<Float> secImageAlpha = new MutableLiveData<>();  // 次级页面显示图透明度
    public MutableLiveData<String> bgUrl = new MutableLiveData<>();         // Activity页面背景图
    public MutableLiveData<Boolean> bgVisible = new MutableLiveData<>();   // 背景图是否可见
    public MutableLiveData<Integer> bgOffsetY = new MutableLiveData<>();   // 背景图偏移高度量
    public MutableLiveData<Integer> bgOffsetX = new MutableLiveData<>();   // 背景图偏移宽度量
    public StrictMutableLiveData<Float> bgScale = new StrictMutableLiveData<>();    // 背景图缩放大小

    /**
     * 当前是否是折叠状态
     *
     * @return true 折叠，false 未折叠
     */
    public boolean isFakeCollapsed() {
        Float scale = bgScale.getValue();

        // If no scale has been set yet, the page counts as not collapsed.
        if (scale == null) {
            return false;
        }

        // 缩放值乘 6 后达到 1.0 即视为已折叠
        float fake = Math.min(6 * scale, 1f);
        // For example, a scale of 0.2 gives 1.2, which is clamped to 1, so the page is collapsed.
        // A scale of 0.1 gives 0.6, so it is not. The boundary is a scale of 1/6 or more.
        return fake == 1f;
    }

}
