/*
 * Adds, updates or deletes one receipt address on the server and reports each step through
 * addressLiveData as a loading, success or error resource. initData must run first to fix the
 * launch type and the address being edited. saveAddress then copies the form fields into that
 * address and sends it as a new address for type 1 or as an update for type 2. Each request builds
 * its parameters, makes a blocking HttpHelper call inside an Rx map step and handles the reply in
 * a SafeObserver. On success the change is also posted on the pi_store_refresh_address_list event
 * channel.
 */
package com.bririrex.app.ui.pistore.address.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.ware.bean.ReceiptAddress;
import com.bririrex.app.sdk.common.bean.UIResource;
import com.bririrex.app.sdk.net.BaseResponse;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.rx.IoMainScheduler;
import com.bririrex.app.ui.onroad.utils.LiveEventBusUtils;
import com.bririrex.app.ui.pistore.bean.AddressUpdateEvent;
import com.bririrex.app.ui.rx.SafeObserver;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.viewmodel.BaseViewModel;

import io.reactivex.Observable;

public class AddressEditViewModel extends BaseViewModel {
    private static final String TAG = "AddressEditViewModel";

    private final HttpHelper httpHelper;
    /**
     * Carries the address being saved or deleted, together with the state of its request.
     */
    public final MutableLiveData<UIResource<ReceiptAddress>> addressLiveData;

    /**
     * Selects the save path, where 1 adds and 2 updates; it is set only through initData.
     */
    private int launchType;
    /**
     * The address being edited; saveAddress changes this same object in place before sending it.
     */
    private ReceiptAddress address;

    public AddressEditViewModel() {
        httpHelper = HttpHelper.getInstance();
        addressLiveData = new MutableLiveData<>();
    }

    /**
     * Sends the address without an id, so the request creates a new record; saveAddress has
     * already set the loading state.
     */
    private void addAddress(ReceiptAddress address) {
        Observable.just(NetRequestUtils.getPostParams(true)
                        .setParams("realname", address.getRealname())
                        .setParams("phoneNo", address.getPhoneNo())
                        .setParams("district", address.getDistrict())
                        .setParams("detail", address.getDetail())
                        .setParams("defaultAddress", address.isDefaultAddress()))
                .map(postParams -> httpHelper.postSyn(TAG, ServerApiV1.ADD_USER_ADDRESS,
                        postParams, ReceiptAddress.class))
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<ReceiptAddress>>(this) {
                    @Override
                    public void onNext(BaseResponse<ReceiptAddress> data) {
                        // The success state carries the address from the reply's errorInfo, and
                        // event code 1 marks the change as an addition.
                        if (data.isSuccess()) {
                            LiveEventBusUtils.postEvent("pi_store_refresh_address_list",
                                    AddressUpdateEvent.class,
                                    new AddressUpdateEvent(1, data.errorInfo));
                            addressLiveData.setValue(UIResource.success(data.errorInfo));
                            VToast.makeLong(R.string.comm_msg_save_success);
                        } else {
                            // On failure observers get back the address as filled in, with no
                            // throwable.
                            addressLiveData.setValue(UIResource.error(address, null));
                            VToast.makeLong(R.string.comm_msg_save_failed);
                        }
                    }
                });
    }

    /**
     * Unlike addAddress, this method sets loading itself, so on the saveAddress path loading is
     * emitted twice.
     */
    private void updateAddress(ReceiptAddress address) {
        addressLiveData.setValue(UIResource.loading(address));
        // The id is included so the existing record is updated; event code 2 marks an update.
        Observable.just(NetRequestUtils.getPostParams(true)
                        .setParams("id", address.getId())
                        .setParams("realname", address.getRealname())
                        .setParams("phoneNo", address.getPhoneNo())
                        .setParams("district", address.getDistrict())
                        .setParams("detail", address.getDetail())
                        .setParams("defaultAddress", address.isDefaultAddress()))
                .map(postParams -> httpHelper.putSyn(TAG, ServerApiV1.UPDATE_USER_ADDRESS,
                        postParams, ReceiptAddress.class))
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<ReceiptAddress>>(this) {
                    @Override
                    public void onNext(BaseResponse<ReceiptAddress> data) {
                        if (data.isSuccess()) {
                            LiveEventBusUtils.postEvent("pi_store_refresh_address_list",
                                    AddressUpdateEvent.class,
                                    new AddressUpdateEvent(2, data.errorInfo));
                            addressLiveData.setValue(UIResource.success(data.errorInfo));
                            VToast.makeLong(R.string.comm_msg_save_success);
                        } else {
                            addressLiveData.setValue(UIResource.error(address, null));
                            VToast.makeLong(R.string.comm_msg_save_failed);
                        }
                    }
                });
    }

    /**
     * Deletes by id, which is formatted into the delete URL rather than sent as a parameter.
     */
    public void deleteAddress(ReceiptAddress address) {
        addressLiveData.setValue(UIResource.loading(address));
        Observable.just(address.getId())
                .map(addressId -> httpHelper.deleteSyn(TAG,
                        String.format(ServerApiV1.DELETE_USER_ADDRESS, addressId), true))
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<Object>>(this) {
                    @Override
                    public void onNext(BaseResponse<Object> data) {
                        // A null reply counts as a failure. Event code 3 carries the local
                        // address, because the reply has no address body.
                        if (data != null && data.isSuccess()) {
                            LiveEventBusUtils.postEvent("pi_store_refresh_address_list",
                                    AddressUpdateEvent.class,
                                    new AddressUpdateEvent(3, address));
                            addressLiveData.setValue(UIResource.success(address));
                            VToast.makeLong(R.string.comm_file_del_done);
                        } else {
                            addressLiveData.setValue(UIResource.error(address, null));
                            VToast.makeLong(R.string.comm_file_del_failed);
                        }
                    }
                });
    }

    public ReceiptAddress getAddress() {
        return address;
    }

    public int getLaunchType() {
        return launchType;
    }

    public void initData(int launchType, ReceiptAddress address) {
        this.launchType = launchType;
        // A null address is replaced with a blank one so saveAddress can set its fields; until
        // initData runs, address is null and saveAddress would fail on it.
        this.address = address == null ? new ReceiptAddress() : address;
    }

    public void saveAddress(String name, String phone, String community, String detail, boolean defaultSetting) {
        addressLiveData.setValue(UIResource.loading(address));
        address.setRealname(name);
        address.setPhoneNo(phone);
        address.setDistrict(community);
        address.setDetail(detail);
        address.setDefaultAddress(defaultSetting);
        // Any launch type other than 1 or 2 leaves the loading state set and sends nothing.
        switch (launchType) {
            case 1:
                addAddress(address);
                break;
            case 2:
                updateAddress(address);
                break;
        }
    }

}
