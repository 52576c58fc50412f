/*
 * Lets the user add a new receipt address or change an existing one, depending on the launch type
 * held by AddressEditViewModel. initVariants creates the view model and seeds it from the bundle,
 * initView binds the fields and prefills them in edit mode, and initListener wires the buttons and
 * observes the view model's address state, closing the screen when that state is 2. At first the
 * region field takes no typing: a tap opens a bottom-sheet selector, and once a value is picked
 * the field becomes ordinary editable text. Leaving with typed input asks for confirmation first.
 */
package com.bririrex.app.ui.pistore.address.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.ware.bean.ReceiptAddress;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.activity.BaseAbsActivity;
import com.bririrex.app.ui.pistore.address.viewmodel.AddressEditViewModel;
import com.bririrex.app.ui.pistore.utils.AddressSelectorHelper;
import com.bririrex.app.ui.util.KeyboardUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.ViewModelUtils;
import com.bririrex.app.ui.widget.addrselector.AddressSelector;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.switchbutton.SwitchButton;

public class AddressEditActivity extends BaseAbsActivity {

    /**
     * Bundle key for the ReceiptAddress read in initVariants; the launch type travels under the
     * separate "launch_type" key.
     */
    public static final String LAUNCH_ADDRESS = "launch_address";
    /**
     * Add mode hides the delete button and uses the new-address title, while edit mode shows
     * delete and prefills the form from the view model's address.
     */
    public static final int LAUNCH_TYPE_ADD = 1;
    public static final int LAUNCH_TYPE_EDIT = 2;


    private EditText etReceiveName;
    private EditText etPhone;
    private EditText etRegion;
    private EditText etDetailAddress;
    private SwitchButton sbDefaultAddress;
    private TextView tvDelete;
    private TextView tvSave;
    private ImageView ivArrowRight;
    /**
     * The region selector sheet is kept here so that a second open, or onDestroy, can dismiss the
     * previous one.
     */
    private BottomDialog bottomDialog;

    private AddressEditViewModel viewModel;

    @Override
    protected String genTitle() {
        // viewModel must already exist here, so this relies on initVariants having run first; any
        // launch type other than add gets the modify title.
        return getString(viewModel.getLaunchType() == LAUNCH_TYPE_ADD ? R.string.label_add_new_address : R.string.label_modify_address);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_edit;
    }

    @Override
    public void initListener() {
        super.initListener();

        findViewById(R.id.common_back).setOnClickListener(v -> onBackPressed());

        // TYPE_NULL stops the soft keyboard for the region field, so a tap only reaches the click
        // handler below, which opens the selector.
        etRegion.setInputType(InputType.TYPE_NULL);

        tvDelete.setOnClickListener(v -> {
            SimpleDialog simpleDialog = new SimpleDialog(getContext());
            simpleDialog.setSimpleDes(R.string.tips_sure_delete_address);
            simpleDialog.setSimpleCancelTxt(R.string.delete_cancel_text);
            simpleDialog.setSimpleConfirmTxt(R.string.comm_btn_delete);
            simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                @Override
                public void onConfirm(SimpleDialog dialog) {
                    // Deletes the address the view model holds, which is the one being edited,
                    // before the base confirm handling runs; the delete button is visible only in
                    // edit mode.
                    viewModel.deleteAddress(viewModel.getAddress());
                    super.onConfirm(dialog);
                }
            });
            simpleDialog.show();

        });

        tvSave.setOnClickListener(v -> {
            String receiptName = etReceiveName.getText().toString();
            String phone = etPhone.getText().toString();
            String region = etRegion.getText().toString();
            String detailAddress = etDetailAddress.getText().toString();
            // All four text fields must be non-empty before saving, and the default flag comes
            // straight from the switch.
            boolean defaultAddress = sbDefaultAddress.isChecked();
            if (validateAddress(receiptName, phone, region, detailAddress)) {
                viewModel.saveAddress(receiptName, phone, region, detailAddress, defaultAddress);
            }
        });

        // Tapping the read-only region field acts exactly like tapping the arrow, until a region
        // selection removes this listener.
        etRegion.setOnClickListener(v -> ivArrowRight.performClick());

        ivArrowRight.setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(this);
            showSelectAddressDialog();
        });

        // Null values are ignored. State 1 shows loading, state 2 hides it and closes the screen,
        // state 5 only hides it, and any other state changes nothing.
        viewModel.addressLiveData.observe(this, uiResource -> {
            if (uiResource == null) return;
            switch (uiResource.getUiState()) {
                case 1:
                    showLoading();
                    break;
                case 2:
                    dismissLoading();
                    finish();
                    break;
                case 5:
                    dismissLoading();
                    break;
            }
        });


    }


    @Override
    public boolean initVariants(@Nullable Bundle savedInstanceState) {
        viewModel = ViewModelUtils.getViewModel(this,AddressEditViewModel.class);
        if (savedInstanceState != null) {
            // Only a non-null bundle seeds the view model; the launch type falls back to add when
            // the key is absent.
            ReceiptAddress address = savedInstanceState.getParcelable(LAUNCH_ADDRESS);
            int launchType = savedInstanceState.getInt("launch_type", LAUNCH_TYPE_ADD);
            viewModel.initData(launchType, address);
        }
        return super.initVariants(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();

        tvDelete = findViewById(R.id.tv_delete);
        etReceiveName = findViewById(R.id.et_receive_name);
        etPhone = findViewById(R.id.et_phone);
        etRegion = findViewById(R.id.et_region);
        etDetailAddress = findViewById(R.id.et_detail_address);
        sbDefaultAddress = findViewById(R.id.switch_default_address);
        tvSave = findViewById(R.id.tv_save);
        ivArrowRight = findViewById(R.id.iv_arrow_right);

        // In edit mode the view model's address is read field by field, so it must be non-null
        // then.
        int launchType = viewModel.getLaunchType();
        ViewUtils.fillVisibleOrGone(launchType == LAUNCH_TYPE_EDIT, tvDelete);
        if (launchType == LAUNCH_TYPE_EDIT) {
            ReceiptAddress address = viewModel.getAddress();
            etReceiveName.setText(address.getRealname());
            etPhone.setText(address.getPhoneNo());
            etRegion.setText(address.getDistrict());
            etDetailAddress.setText(address.getDetail());
            // The region field is filled from the district value alone.
            sbDefaultAddress.setChecked(address.isDefaultAddress());
        }

    }


    @Override
    public void onBackPressed() {
        // Only the name, phone and region fields count as input, so a form with just a detail
        // address closes without asking; text in any of those three opens a dialog whose confirm
        // finishes the activity.
        if (!validateAddressHasInput()) {
            super.onBackPressed();
        } else {
            SimpleDialog simpleDialog = new SimpleDialog(getContext());
            simpleDialog.setSimpleDes(R.string.tips_close_address_change_desc);
            simpleDialog.setSimpleCancelTxt(R.string.title_cancel);
            simpleDialog.setSimpleConfirmTxt(R.string.common_confirm);
            simpleDialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
                @Override
                public void onConfirm(SimpleDialog dialog) {
                    super.onConfirm(dialog);
                    finish();
                }
            });
            simpleDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the selector before the base onDestroy keeps its window from outliving the
        // activity.
        dismissSelectAddressDialog();
        super.onDestroy();
    }


    private void dismissSelectAddressDialog() {
        // The reference is cleared only when the dialog is showing; a sheet already closed by its
        // close button or by a selection stays referenced until the next call.
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
    }

    private void showSelectAddressDialog() {

        // Any sheet still showing is closed first, so repeated taps never stack two selectors.
        dismissSelectAddressDialog();

        View view = View.inflate(this, R.layout.activity_addr_selector, null);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        AddressSelector addressSelector = view.findViewById(R.id.addr_selector);
        bottomDialog = new BottomDialog(this, view, true);
        bottomDialog.setOutsideTouchDismiss(true);

        iv_close.setOnClickListener(v -> {
            bottomDialog.dismiss();
        });

        new AddressSelectorHelper(this, addressSelector)
                .setListenerAdapter(new AddressSelectorHelper.AddressSelectorListenerAdapter() {
                    @Override
                    public void onValue(String value) {
                        if (bottomDialog != null) {
                            bottomDialog.dismiss();
                        }
                        // After a pick the sheet closes, the value fills the field, and the field
                        // switches to ordinary text input with the click redirect removed and the
                        // keyboard opened on it, so from then on the region is edited by typing.
                        etRegion.setText(value);
                        // Places the cursor after the chosen text, for example at 9 for a
                        // nine-character value, or at 0 when the value is empty.
                        etRegion.setSelection(!TextUtils.isEmpty(value) ? value.length() : 0);
                        //设置焦点功能开启
                        etRegion.setInputType(InputType.TYPE_CLASS_TEXT);
                        etRegion.setOnClickListener(null);
                        KeyboardUtils.showSoftInput(AddressEditActivity.this, etRegion);
                    }
                }).loadAddressData();

        bottomDialog.show();
    }

    /**
     * Checks the fields in the order name, phone, region, detail and stops at the first empty one
     * with a long toast for it; for example, a filled name with an empty phone shows the phone
     * prompt and returns false, so saveAddress is not called.
     */
    public boolean validateAddress(String name, String phone, String region, String address) {
        if (TextUtils.isEmpty(name)) {
            VToast.makeLong("请输入收货人");
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            VToast.makeLong("请输入联系电话");
            return false;
        }
        if (TextUtils.isEmpty(region)) {
            VToast.makeLong("请输入所在地区");
            return false;
        }
        if (TextUtils.isEmpty(address)) {
            VToast.makeLong("请输入详细地址");
            return false;
        }
        return true;
    }

    public boolean validateAddressHasInput() {
        String receiptName = etReceiveName.getText().toString();
        String phone = etPhone.getText().toString();
        String region = etRegion.getText().toString();

        if (!TextUtils.isEmpty(receiptName) || !TextUtils.isEmpty(phone) || !TextUtils.isEmpty(region)) {
            return true;
        }
        return false;
    }

}
