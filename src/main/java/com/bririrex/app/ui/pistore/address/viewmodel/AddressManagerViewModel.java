/*
 * Loads the user's receipt addresses page by page into one growing list and publishes it through
 * addressLiveData with a loading, success or error state. loadAddress restarts from page 1, whose
 * success clears the list, and loadAddressMore appends the next page. Deleting removes the entry
 * from the local list, while toggling the default flag reloads from page 1. With launch type 2 and
 * an order's selected address, deleting that address is posted on the pi_store_select_address_data
 * channel. switchEditModel flips the separate edit-mode LiveData.
 */
package com.bririrex.app.ui.pistore.address.viewmodel;

import androidx.annotation.Nullable;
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
import com.bririrex.app.ui.pistore.bean.AddressListResponse;
import com.bririrex.app.ui.rx.SafeObserver;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.viewmodel.BaseViewModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddressManagerViewModel extends BaseViewModel {

    private static final String TAG = "AddressManagerViewModel";

    private final HttpHelper httpHelper;
    /**
     * Edit-mode state; its value is null until the first switchEditModel call.
     */
    public final MutableLiveData<Boolean> switchEditModel;
    /**
     * Every emission carries the same addressList instance, not a copy.
     */
    public final MutableLiveData<UIResource<List<ReceiptAddress>>> addressLiveData;

    /**
     * Defaults to 1; only the value 2 lets notifyOrderDetail post anything.
     */
    private int launchType = 1;
    /**
     * Page number recorded in onNext after a successful load; loadAddressMore requests the page
     * after it.
     */
    private int pageNumber;
    private final List<ReceiptAddress> addressList = new ArrayList<>();
    /**
     * The address currently chosen on the order page, if any; deleted addresses are matched
     * against it by id.
     */
    private @Nullable ReceiptAddress orderSelectAddress;

    public AddressManagerViewModel() {
        httpHelper = HttpHelper.getInstance();
        switchEditModel = new MutableLiveData<>();
        addressLiveData = new MutableLiveData<>();
    }

    /**
     * Fetches one page of at most 10 addresses.
     */
    private void loadRemoteAddress(final int page) {
        Observable.just(NetRequestUtils.getPostParams(true)
                        .setParams("pageNum", page)
                        .setParams("pageSize", 10))
                .map(postParams -> httpHelper.postSyn(TAG, ServerApiV1.QUERY_USER_ADDRESS,
                        postParams, AddressListResponse.class))
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<AddressListResponse>>(this) {
                    @Override
                    protected void safeOnError(Throwable e) {
                        super.safeOnError(e);
                        // Request or parsing errors keep the current list in the error state and
                        // pass the throwable on.
                        addressLiveData.setValue(UIResource.error(addressList, e));
                    }

                    @Override
                    public void onNext(BaseResponse<AddressListResponse> data) {
                        if (data.isSuccess()) {
                            // Example: after pages 1 and 2 succeed, pageNumber is 2 and
                            // loadAddressMore asks for page 3. Page 1 clears the list first, so a
                            // refresh replaces entries instead of duplicating them.
                            pageNumber = page;
                            if (page == 1) {
                                addressList.clear();
                            }
                            addressList.addAll(data.errorInfo.data);
                            // hasMoreData(page) decides which success state is sent, telling
                            // observers whether another page exists.
                            addressLiveData.setValue(data.errorInfo.hasMoreData(page) ? UIResource.successHasMoreData(addressList)
                                    : UIResource.successNoMoreData(addressList));
                        } else {
                            addressLiveData.setValue(UIResource.error(addressList, null));
                        }
                    }

                });
    }

    public void deleteAddress(final @Nullable ReceiptAddress address) {
        if (address == null) {
            return;
        }
        addressLiveData.setValue(UIResource.loading(addressList));
        Observable.just(address.getId())
                .map(addressId -> httpHelper.deleteSyn(TAG,
                        String.format(ServerApiV1.DELETE_USER_ADDRESS, addressId), true))
                .map(data -> {
                    // This step returns the shared addressList itself only when the server reports
                    // success and an entry with the same id was found and removed. Every other
                    // case returns a new empty list, which onNext tells apart by reference.
                    if (data.isSuccess()) {
                        Iterator<ReceiptAddress> iterator = addressList.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getId() == address.getId()) {
                                iterator.remove();
                                return addressList;
                            }
                        }
                    }
                    return new ArrayList<ReceiptAddress>();
                })
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<List<ReceiptAddress>>(this) {
                    @Override
                    public void onNext(List<ReceiptAddress> data) {
                        // The comparison is by reference, not by content, so an addressList left
                        // empty after deleting its last entry still counts as success.
                        if (data == addressList) {
                            notifyOrderDetail(address, true);
                            addressLiveData.setValue(UIResource.success(addressList));
                            VToast.makeLong(R.string.comm_file_del_done);
                        } else {
                            addressLiveData.setValue(UIResource.error(addressList, null));
                            VToast.makeLong(R.string.comm_file_del_failed);
                        }
                    }
                });
    }

    public int getLaunchType() {
        return launchType;
    }

    public void initData(int launchType, @Nullable ReceiptAddress orderSelectAddress) {
        this.launchType = launchType;
        this.orderSelectAddress = orderSelectAddress;
    }

    public void loadAddress() {
        pageNumber = 1;
        loadRemoteAddress(pageNumber);
    }

    /**
     * The page requested is one past the last page loaded successfully.
     */
    public void loadAddressMore() {
        loadRemoteAddress(pageNumber + 1);
    }

    public void notifyOrderDetail(final ReceiptAddress address, boolean delete) {
        if (orderSelectAddress == null || launchType != 2) {
            return;
        }
        // Only the order page's chosen address matters. Deleting it posts null so the order page
        // must pick again; with delete false the address itself is posted.
        if (address.getId() == orderSelectAddress.getId()) {
            // 删除选中地址时，需要同步给订单页，重新选择地址
            ReceiptAddress data = delete ? null : address;
            LiveEventBusUtils.postEvent("pi_store_select_address_data", ReceiptAddress.class,
                    data);
        }
    }

    public void setDefaultAddress(final @Nullable ReceiptAddress address) {
        if (address == null) {
            return;
        }
        addressLiveData.setValue(UIResource.loading(addressList));
        // Sends the address with its default flag inverted, so calling this on the default address
        // clears the flag and on any other address sets it.
        Observable.just(NetRequestUtils.getPostParams(true)
                        .setParams("id", address.getId())
                        .setParams("realname", address.getRealname())
                        .setParams("phoneNo", address.getPhoneNo())
                        .setParams("district", address.getDistrict())
                        .setParams("detail", address.getDetail())
                        .setParams("defaultAddress", !address.isDefaultAddress()))
                .map(postParams -> httpHelper.putSyn(TAG, ServerApiV1.UPDATE_USER_ADDRESS, postParams,
                        ReceiptAddress.class))
                .compose(new IoMainScheduler<>())
                .subscribe(new SafeObserver<BaseResponse<ReceiptAddress>>(this) {
                    @Override
                    public void onNext(BaseResponse<ReceiptAddress> data) {
                        if (data.isSuccess()) {
                            // On success the whole list is reloaded from page 1 instead of the
                            // local entry being patched.
                            loadAddress();
                            VToast.makeLong(R.string.tips_modify_success);
                        } else {
                            addressLiveData.setValue(UIResource.error(addressList, null));
                            VToast.makeLong(R.string.tips_modify_failed);
                        }
                    }
                });
    }

    public void switchEditModel() {
        Boolean inManager = switchEditModel.getValue();
        // A null value counts as off, so the first call turns edit mode on and later calls
        // alternate.
        switchEditModel.setValue(inManager == null || !inManager);
    }
}
