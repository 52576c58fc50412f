/*
 * Drives a cascading address picker that loads provinces first, then the cities of a tapped
 * province, then the areas of a tapped city, and feeds each list into the same AddressSelector
 * widget. Each level is a deferred SimflowDao query wrapped in an Observable and run through
 * loadData. The constructor installs both widget listeners, so callers only need to set an
 * optional listener adapter and then call loadAddressData to fill the first level. After the
 * helper has handled a click or value, it forwards that event to the adapter.
 */
package com.bririrex.app.ui.pistore.utils;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.dao.SimflowDao;
import com.bririrex.app.sdk.bz.devnet.model.AddrInterface;
import com.bririrex.app.sdk.bz.devnet.model.CityInfo;
import com.bririrex.app.sdk.bz.devnet.model.ProvinceInfo;
import com.bririrex.app.sdk.rx.IoMainScheduler;
import com.bririrex.app.ui.activity.BaseAbsActivity;
import com.bririrex.app.ui.rx.SafeObserver;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.addrselector.AddressSelector;
import com.bririrex.app.ui.widget.addrselector.OnItemClickListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;

/**
 * des:地址选择器帮助类
 *
 */
public class AddressSelectorHelper {
    private final BaseAbsActivity activity;
    private final AddressSelector addressSelector;
    private AddressSelectorListenerAdapter listenerAdapter;
    private final SimflowDao simflowDao;
    /**
     * Stands in for a null DAO result, because an RxJava 2 emitter may not emit null. loadData
     * compares by identity, so a genuinely empty list from the DAO still reaches setCities and
     * only this instance triggers the error toast.
     */
    private static final ArrayList NO_RESULT = new ArrayList();

    public AddressSelectorHelper(BaseAbsActivity activity, AddressSelector addressSelector) {
        this.activity = activity;
        this.addressSelector = addressSelector;
        simflowDao = AppLib.getInstance().devnetMgr.simflowDao;
        initAddressSelectListener();
    }

    /**
     * Returns the list unchanged when it is non-null, and the shared NO_RESULT sentinel otherwise.
     */
    private static ArrayList orNoResult(ArrayList list) {
        return list != null ? list : NO_RESULT;
    }

    /**
     * Nothing is queried until loadData subscribes, so the compose step there decides which thread
     * runs getAreaInfo.
     */
    private Observable<ArrayList> createAreaInfoObservable(String cityId) {
        return Observable.create((ObservableEmitter<ArrayList> emitter) -> {
            emitter.onNext(orNoResult(simflowDao.getAreaInfo(cityId)));
            emitter.onComplete();
        });
    }

    private Observable<ArrayList> createCityInfoObservable(String provinceId) {
        return Observable.create((ObservableEmitter<ArrayList> emitter) -> {
            emitter.onNext(orNoResult(simflowDao.getCityInfo(provinceId)));
            emitter.onComplete();
        });
    }

    private Observable<ArrayList> createProvinceInfoObservable() {
        return Observable.create((ObservableEmitter<ArrayList> emitter) -> {
            emitter.onNext(orNoResult(simflowDao.getProvinceInfo()));
            emitter.onComplete();
        });
    }

    private void initAddressSelectListener() {
        // countyIndex is the level that was tapped. For example, a ProvinceInfo with provinceId 11
        // at index 0 runs getCityInfo("11"). Taps at other levels or with other types only reach
        // the adapter. When offline, the listener toasts and returns before both the load and the
        // adapter call.
        addressSelector.setOnItemClickListener((addressSelector, addrInfo, countyIndex) -> {
            if (!NetworkUtils.isInternetConnected()) {
                VToast.makeShort(R.string.track_rank_no_network_alert);
                return;
            }
            // 0: province selected -> load cities, 1: city selected -> load areas
            if (countyIndex == 0 && (addrInfo instanceof ProvinceInfo)) {
                loadData(createCityInfoObservable(String.valueOf(((ProvinceInfo) addrInfo).provinceId)));
            } else if (countyIndex == 1 && (addrInfo instanceof CityInfo)) {
                loadData(createAreaInfoObservable(String.valueOf(((CityInfo) addrInfo).cityId)));
            }
            // The load above is asynchronous, so the adapter sees the click before the next
            // level's list arrives.
            if (listenerAdapter != null)
                listenerAdapter.itemClick(addressSelector, addrInfo, countyIndex);
        });

        // The helper does nothing with the final selected value itself. It only passes it on, and
        // drops it if no adapter is set.
        addressSelector.setOnAddrSelectListener(value -> {
            if (listenerAdapter != null)
                listenerAdapter.onValue(value);
        });

    }

    /**
     * Shared by all three levels: whatever list arrives replaces the selector's current list
     * through setCities. On the NO_RESULT sentinel it shows an error toast and leaves the selector
     * unchanged.
     */
    private void loadData(Observable<ArrayList> o) {
        o.compose(new IoMainScheduler<>()).subscribe(new SafeObserver<ArrayList>(activity) {
            @Override
            public void onNext(ArrayList arrayList) {
                if (arrayList == null || arrayList == NO_RESULT) {
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                } else {
                    addressSelector.setCities(arrayList);
                }
            }
        });
    }


    public void loadAddressData() {
        loadData(createProvinceInfoObservable());
    }

    /**
     * The listeners read this field on every event, so the adapter can be set or replaced after
     * construction. Returns this so the call can be chained.
     */
    public AddressSelectorHelper setListenerAdapter(AddressSelectorListenerAdapter listenerAdapter) {
        this.listenerAdapter = listenerAdapter;
        return this;
    }

    /**
     * Empty defaults let callers override only itemClick or only onValue.
     */
    public static abstract class AddressSelectorListenerAdapter implements OnItemClickListener, AddressSelector.onAddrValueSelectListener {
        @Override
        public void itemClick(AddressSelector addressSelector, AddrInterface addrInfo, int i) {

        }

        @Override
        public void onValue(String s) {

        }
    }

}
