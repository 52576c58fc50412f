/*
 * Runs the store's delivery-address flow against a freshly registered, logged-in user in each
 * test, through the two address view models and the edit screen. settled polls a view model's live
 * data and idles the main looper until the value leaves LOADING. listed and added wrap the list
 * load and the save in that wait, so a test reads as a chain of user actions. Because settled
 * takes the first non-loading value, listed puts the live data back to loading before each load,
 * so an answer left over from an earlier call is never read as the new one.
 */
package com.bririrex.app.ui.pistore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.ware.bean.ReceiptAddress;
import com.bririrex.app.sdk.common.bean.UIResource;
import com.bririrex.app.ui.pistore.address.viewmodel.AddressEditViewModel;
import com.bririrex.app.ui.pistore.address.viewmodel.AddressManagerViewModel;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.bririrex.app.ui.pistore.address.activity.AddressEditActivity;
import com.cam.ddpai_overseas.R;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Delivery addresses as the store's address screens drive them, read back from the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    /** What SplashActivity's init runs, and a new user registered (mailed code, activation link) and logged in. */
    @Before
    public void app() throws Exception {
        // A new user for every test is why a test can assert that the first list it loads is
        // empty.
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "addr");
    }



    /** The state the request started on the live data ends in (loading set first, then the answer). */
    private static <T> UIResource<T> settled(MutableLiveData<UIResource<T>> data) throws InterruptedException {
        // 300 rounds with a 50 ms sleep give the 15 s in the failure message. Idling the main
        // looper each round delivers values posted to the live data.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            UIResource<T> r = data.getValue();
            // A null value (nothing posted yet) keeps waiting, as LOADING does. Any other state,
            // ERROR included, is returned for the caller to check.
            if (r != null && r.getUiState() != UIResource.LOADING) {
                return r;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer in 15 s");
    }

    /** The list screen's load of what the cloud now serves. */
    private static List<ReceiptAddress> listed(AddressManagerViewModel list) throws InterruptedException {
        // Without this reset, the second and later calls would return the previous list at once.
        list.addressLiveData.setValue(UIResource.loading(null));
        list.loadAddress();
        UIResource<List<ReceiptAddress>> r = settled(list.addressLiveData);
        assertEquals(UIResource.SUCCESS_NO_MORE, r.getUiState());
        return r.getData();
    }

    /**
     * Saves through a fresh edit view model and returns the data of whatever state the save
     * settles in. The state itself is not checked here.
     */
    private static ReceiptAddress added(String name, String phone) throws InterruptedException {
        AddressEditViewModel edit = new AddressEditViewModel();
        edit.initData(1, null);
        edit.saveAddress(name, phone, "North District", "1 Main Street", false);
        return settled(edit.addressLiveData).getData();
    }

    @Test
    public void anAddressIsAddedListedMadeDefaultAndDeleted() throws Exception {
        AddressManagerViewModel list = new AddressManagerViewModel();
        assertTrue(listed(list).isEmpty());
        ReceiptAddress home = added("Ann Home", "5550100");
        ReceiptAddress work = added("Ann Work", "5550101");
        assertTrue(home.getId() != work.getId());
        List<ReceiptAddress> shown = listed(list);
        assertEquals(2, shown.size());
        // The address added last is listed first, so index 1 is the home address.
        assertEquals("Ann Work", shown.get(0).getRealname());
        assertFalse(shown.get(1).isDefaultAddress());

        // Setting home as default moves it to the top of the next list, ahead of the newer work
        // address.
        list.setDefaultAddress(shown.get(1));
        assertEquals(UIResource.SUCCESS_NO_MORE, settled(list.addressLiveData).getUiState());
        shown = listed(list);
        assertEquals(home.getId(), shown.get(0).getId());
        assertTrue(shown.get(0).isDefaultAddress());
        assertEquals("5550100", shown.get(0).getPhoneNo());
        assertFalse(shown.get(1).isDefaultAddress());

        list.deleteAddress(shown.get(0));
        // A delete settles in SUCCESS, not the SUCCESS_NO_MORE a list load or set-default gives,
        // so only work should remain after it.
        assertEquals(UIResource.SUCCESS, settled(list.addressLiveData).getUiState());
        shown = listed(list);
        assertEquals(1, shown.size());
        assertEquals(work.getId(), shown.get(0).getId());
    }

    @Test
    public void anAddressWithoutItsPhoneNumberIsRefusedAndNotListed() throws Exception {
        AddressEditViewModel edit = new AddressEditViewModel();
        edit.initData(1, null);
        // The empty phone number is the only difference from a valid save.
        edit.saveAddress("Ann Home", "", "North District", "1 Main Street", true);
        UIResource<ReceiptAddress> r = settled(edit.addressLiveData);
        assertEquals(UIResource.ERROR, r.getUiState());
        // The ERROR state still carries the submitted address. A new list view model then confirms
        // nothing was stored.
        assertEquals("Ann Home", r.getData().getRealname());
        assertTrue(listed(new AddressManagerViewModel()).isEmpty());
    }

    /** The region field's picker, tapped as a finger does: province, city, then county fill the field. */
    @Test
    public void theRegionPickerFillsTheFieldLevelByLevel() throws Exception {
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class).setup().get();
        TestApp.tap(edit.findViewById(R.id.iv_arrow_right));
        for (String name : new String[]{"Lake Province", "Lake City", "East District"}) {
            // Retries until a popup is open and its ListView holds a row with this level's name.
            // Each tap replaces the popup content with the next level.
            View row = TestApp.await(() -> Shadows.shadowOf(edit.getApplication()).getLatestPopupWindow() == null ? null : TestApp.find(Shadows.shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView(),
                    v -> v instanceof TextView && v.getParent() instanceof ListView && name.equals(((TextView) v).getText().toString())));
            TestApp.tap(row);
            // Gives the next level time to appear before its row is searched for.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        // The county arrives last, so the field's final text is awaited before its province prefix
        // is checked.
        TestApp.until(() -> ((EditText) edit.findViewById(R.id.et_region)).getText().toString().contains("East District"));
        assertTrue(((EditText) edit.findViewById(R.id.et_region)).getText().toString().startsWith("Lake Province"));
    }
}
