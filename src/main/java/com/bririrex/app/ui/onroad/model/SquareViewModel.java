/*
 * Holds the square page's section data as four LiveData fields that other code fills and observes;
 * the class loads nothing itself.
 */
package com.bririrex.app.ui.onroad.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bririrex.app.sdk.bz.paiyouq.model.ActivitiesBean;
import com.bririrex.app.sdk.bz.paiyouq.model.BannerData;
import com.bririrex.app.sdk.bz.paiyouq.model.HeadlinesBean;

import java.util.List;

/**
 * 广场页各区块的数据：banner、头条、优惠活动、二级首页活动
 */
public class SquareViewModel extends ViewModel {
    public final MutableLiveData<List<BannerData>> bannerLiveData = new MutableLiveData<>();
    public final MutableLiveData<List<HeadlinesBean>> newsLiveData = new MutableLiveData<>();
    public final MutableLiveData<List<ActivitiesBean>> activitiesLiveData = new MutableLiveData<>();
    /**
     * Same element type as activitiesLiveData, but kept as a separate stream so each list is
     * published on its own.
     */
    public final MutableLiveData<List<ActivitiesBean>> activitiesType2LiveData = new MutableLiveData<>();
}
