// Stand-in for the BannerViewPager library, 2.x API (not served by any registry): only the members this app calls.
package com.zhpan.bannerview.manager;

/** What an indicator view draws: page count, current page, slider look. */
public class IndicatorOptions {
    private int pageSize;
    private int currentPosition;
    private int sliderGap;
    private int sliderRadius;
    private int normalColor = 0x80FFFFFF;
    private int checkedColor = 0xFFFFFFFF;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getSliderGap() {
        return sliderGap;
    }

    public void setSliderGap(int sliderGap) {
        this.sliderGap = sliderGap;
    }

    public int getSliderRadius() {
        return sliderRadius;
    }

    public void setSliderRadius(int sliderRadius) {
        this.sliderRadius = sliderRadius;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
    }
}
