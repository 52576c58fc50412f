/*
 * Collects a shipping name, phone number, region and street address, lets the user choose a
 * delivery package and a payment method, then creates an order, pays it and polls until the
 * payment is confirmed. The flow is purchase tap, checkInputValid, getDeliveryPlan,
 * showSelectExpressDeliveryDialog, showSelectPayTypeDialog, doPay, doPayNext, doPaySuccessWork,
 * and finally the success or failure dialog. The steps share the addressInfo object, which fills
 * up along the way: contact data first, then package type and rate plan code. selectPayStyle and
 * simOrder are also shared, and both must be set before doPayNext and doPaySuccessWork read them.
 */
package com.bririrex.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.dao.SimflowDao;
import com.bririrex.app.sdk.bz.devnet.model.AddrInterface;
import com.bririrex.app.sdk.bz.devnet.model.AreaInfo;
import com.bririrex.app.sdk.bz.devnet.model.CityInfo;
import com.bririrex.app.sdk.bz.devnet.model.ProvinceInfo;
import com.bririrex.app.sdk.bz.devnet.model.SimFlowPackage;
import com.bririrex.app.sdk.bz.devnet.model.SimOrder;
import com.bririrex.app.sdk.bz.devnet.model.SimOrderAddrInfo;
import com.bririrex.app.sdk.bz.pay.business.AliPay;
import com.bririrex.app.sdk.bz.pay.business.PayService;
import com.bririrex.app.sdk.bz.pay.business.WechatPay;
import com.bririrex.app.sdk.bz.pay.listener.PayCallback;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.KeyboardUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.addrselector.AddressSelector;
import com.bririrex.app.ui.widget.addrselector.OnItemClickListener;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.FlowPayDialog;
import com.bririrex.app.ui.widget.selectlist.SelectListBottomData;
import com.bririrex.app.ui.widget.selectlist.SelectListBottomDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：填写收货地址信息 购买Simbox界面</br>
 */


public class PayBuyActivity extends AbsActionbarActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = "PayBuyActivity";
    private EditText userNameEt;
    private EditText cityEt;
    private EditText phoneEt;
    private EditText addressEt;
    private TextView tvPurchase;
    /**
     * The region picker dialog that is currently shown. It is replaced each time the picker opens,
     * so callbacks always dismiss the newest one.
     */
    private BottomDialog bottomDialog;
    /**
     * The cascading region selector inside bottomDialog. It is recreated with it, so the load
     * tasks and listeners act on the selector that is currently shown.
     */
    private AddressSelector addressSelector;
    /**
     * This field and the next three hold trimmed copies of the input. checkInputValid refreshes
     * them on every purchase tap, and doPurchase then copies them into addressInfo.
     */
    private String phoneNo;
    private String cityInfo;
    private String address;
    private String userName;
    /**
     * Order payload built in stages. doPurchase sets the name, phone and address, and the delivery
     * choice adds type and ratePlanCode. createOrder and the success dialog both read it later.
     */
    private final SimOrderAddrInfo addressInfo = new SimOrderAddrInfo();
    private ProgressDialog loadingDialog;
    /**
     * Guard that keeps a second success callback from starting another polling task while one is
     * already running.
     */
    private boolean isDoPaySuccess;
    /**
     * The order created by doPay. doPaySuccessWork uses its tradeId and the success dialog shows
     * its totalFee, so it must be set before either runs.
     */
    private SimOrder simOrder;
    /**
     * Pay type chosen in the pay-type dialog: 0 selects the WechatPay branch and 1 selects the
     * AliPay branch in doPayNext.
     */
    private int selectPayStyle;
    private SimflowDao simflowDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_buy);
        initView();
        initActionBar();
        // Every background query in this screen goes through this dao, so it must be assigned
        // before any user action can start a task.
        simflowDao = AppLib.getInstance().devnetMgr.simflowDao;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_using_help, menu);
        // The menu item's view may not be available yet while the menu is still inflating, so the
        // lookup runs through runOnUi and is skipped when the view is still null.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                View contentView = findViewById(R.id.action_qr_use_help);
                if (contentView != null) {
                    contentView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning true consumes the long press, so a long press on the help
                            // item does nothing.
                            return true;
                        }
                    });
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow only closes this screen. The help item opens the web page, and super still
        // gets every item afterwards.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_qr_use_help) {
            gotoQRCodeHelp();
        }
        return super.onOptionsItemSelected(item);
    }

    private void gotoQRCodeHelp() {
        Intent intent = new Intent(this, WebActivity.class);
        // CLEAR_TOP means that if a WebActivity is already in the back stack, the activities above
        // it are dropped rather than another copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("web_url", getString(R.string.qr_code_help_url));
        intent.putExtra("title", getString(R.string.qr_code_help_instructions));
        startActivity(intent);
    }

    /**
     * Loads the third level of the region picker for the chosen city. A null result shows an error
     * toast and leaves the selector unchanged.
     */
    private void setAreaInfo(String cityId) {
        new VTask<Object, ArrayList<AreaInfo>>() {

            @Override
            protected ArrayList<AreaInfo> doBackground(Object param) {
                return simflowDao.getAreaInfo(cityId);
            }

            @Override
            protected void doPost(ArrayList<AreaInfo> areaInfo) {
                // A null list means the query failed. A non-null list, even an empty one, is
                // passed on to the selector.
                if (areaInfo == null) {
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                } else {
                    addressSelector.setCities(areaInfo);
                }
            }
        };
    }

    /**
     * Loads the second level of the region picker for the chosen province and hands it to the same
     * setCities method that the other levels use.
     */
    private void setCityInfo(String provinceId) {
        new VTask<Object, ArrayList<CityInfo>>() {

            @Override
            protected ArrayList<CityInfo> doBackground(Object param) {
                return simflowDao.getCityInfo(provinceId);
            }

            @Override
            protected void doPost(ArrayList<CityInfo> cityInfo) {
                if (cityInfo == null) {
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                } else {
                    addressSelector.setCities(cityInfo);
                }
            }
        };
    }

    /**
     * Wires the selector's callbacks. A tap on the province level loads its cities, a tap on the
     * city level loads its areas, and the final value goes into the city field.
     */
    private void initAddressSelectListener() {
        addressSelector.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void itemClick(AddressSelector selector, AddrInterface item, int index) {
                // Without a connection the tap is ignored with a toast, and no next-level query is
                // started.
                if (!NetworkUtils.isInternetConnected()) {
                    VToast.makeShort(R.string.track_rank_no_network_alert);
                    return;
                }

                // Both the level index and the item type must match. A tap on any other level,
                // such as the area level at index 2, loads nothing, and the selector reports the
                // full value through onValue instead.
                if (index == 0 && item instanceof ProvinceInfo) {
                    ProvinceInfo provinceInfo = (ProvinceInfo) item;
                    setCityInfo(String.valueOf(provinceInfo.provinceId));
                } else if (index == 1 && item instanceof CityInfo) {
                    CityInfo cityInfo = (CityInfo) item;
                    setAreaInfo(String.valueOf(cityInfo.cityId));
                }
            }
        });

        addressSelector.setOnTabSelectedListener(new AddressSelector.OnTabSelectedListener() {
            @Override
            public void onTabSelected(AddressSelector selector, AddressSelector.Tab tab) {

            }

            @Override
            public void onTabReselected(AddressSelector selector, AddressSelector.Tab tab) {

            }
        });

        // Receives the assembled region text once the last level is picked.
        addressSelector.setOnAddrSelectListener(new AddressSelector.onAddrValueSelectListener() {
            @Override
            public void onValue(String addr) {
                // Setting the text fires the activity's TextWatcher, so the purchase button can
                // become enabled as soon as a region is picked.
                cityEt.setText(addr);
                if (bottomDialog != null) {
                    bottomDialog.dismiss();
                }
            }
        });
    }


    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    /**
     * Dismisses any open dialogs before the window goes away, because Android reports a leaked
     * window for dialogs left showing when their activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Binds the form views, registers the activity as the click handler and text watcher, prepares
     * the loading dialog and colors the required-field marker in each label.
     */
    private void initView() {
        userNameEt = findViewById(R.id.et_username);
        cityEt = findViewById(R.id.et_user_city);
        phoneEt = findViewById(R.id.et_user_phonenum);
        addressEt = findViewById(R.id.et_user_addr);

        ImageView ivSelectAddr = findViewById(R.id.iv_select_addr);
        tvPurchase = findViewById(R.id.tv_purchase);

        // The same watcher is registered on all four fields, so onTextChanged re-checks every
        // field whenever any one of them changes.
        userNameEt.addTextChangedListener(this);
        cityEt.addTextChangedListener(this);
        phoneEt.addTextChangedListener(this);
        addressEt.addTextChangedListener(this);

        // The city field opens the region picker when tapped, exactly like the picker icon. Both
        // ids are handled in onClick.
        cityEt.setOnClickListener(this);
        ivSelectAddr.setOnClickListener(this);
        tvPurchase.setOnClickListener(this);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.sim_rateplan_purchase_wait_tip));
        loadingDialog.setIndeterminate(true);
        // Because the dialog is cancelable, back can hide the spinner while an order or payment
        // step is still running. Each step dismisses it again when it ends.
        loadingDialog.setCancelable(true);

        TextView userName = findViewById(R.id.tv_username);
        TextView userPhone = findViewById(R.id.tv_user_phonenum);
        TextView userCity = findViewById(R.id.tv_user_city);
        TextView userAddr = findViewById(R.id.tv_user_addr);

        // A single color span instance is attached to all four labels below.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_E60A14));
        SpannableString nameInfo = new SpannableString(getString(R.string.title_sim_receive_name));
        SpannableString phoneInfo = new SpannableString(getString(R.string.title_sim_contact_phone));
        SpannableString cityInfo = new SpannableString(getString(R.string.title_sim_city));
        SpannableString addrInfo = new SpannableString(getString(R.string.title_sim_addr));
        //当前输入框需要必填，所以设置特定颜色显示。至于字符串起始位置设置，需要注意国际化效果时，不同语言的起始位置不一致。
        nameInfo.setSpan(colorSpan, 5, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        phoneInfo.setSpan(colorSpan, 4, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        addrInfo.setSpan(colorSpan, 4, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        cityInfo.setSpan(colorSpan, 4, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        userName.setText(nameInfo);
        userPhone.setText(phoneInfo);
        userCity.setText(cityInfo);
        userAddr.setText(addrInfo);
    }

    /**
     * Loads the first level of the region picker. It runs each time the picker opens, so provinces
     * are fetched fresh for every new selector.
     */
    private void initAddressData() {
        new VTask<Object, ArrayList<ProvinceInfo>>() {
            @Override
            protected ArrayList<ProvinceInfo> doBackground(Object param) {
                return simflowDao.getProvinceInfo();
            }

            @Override
            protected void doPost(ArrayList<ProvinceInfo> result) {
                if (result == null) {
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                } else {
                    addressSelector.setCities(result);
                }
            }
        };

    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.title_code_buy));
        }
    }

    /**
     * Builds a new picker dialog and selector on each open, starts the province load, attaches the
     * listeners and shows the dialog.
     */
    private void showSelectAddressDialog() {
        View optView = View.inflate(this, R.layout.activity_addr_selector, null);
        ImageView closeIv = optView.findViewById(R.id.iv_close);
        addressSelector = optView.findViewById(R.id.addr_selector);
        bottomDialog = new BottomDialog(this, optView, true);
        bottomDialog.setOutsideTouchDismiss(true);

        // The province load is started before the listeners are attached. This works because its
        // result is only handed to the selector later, in doPost.
        initAddressData();
        initAddressSelectListener();

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomDialog.isShowing()) {
                    bottomDialog.dismiss();//关闭对话框
                }
            }
        });
        bottomDialog.show();

    }

    /**
     * Turns the delivery packages into selectable rows. Each row shows the package name, its price
     * prefixed with ¥ and a delivery-time line chosen by package type.
     */
    private void showSelectExpressDeliveryDialog(List<SimFlowPackage> flowPackages) {
        // Hides the keyboard and clears focus from the text fields so the bottom sheet is not
        // covered by the soft input.
        KeyboardUtils.hideSoftInput(this);
        userNameEt.clearFocus();
        phoneEt.clearFocus();
        addressEt.clearFocus();
        List<SelectListBottomData> bottomDataList = new ArrayList<>();
        for (SimFlowPackage flowPackage : flowPackages) {
            SelectListBottomData data = new SelectListBottomData();
            data.simFlowPackage = flowPackage;
            data.title = flowPackage.packageName;
            data.rightDesc = "¥" + flowPackage.price;
            // Type 2 uses the two-day text, type 3 uses the 24-hour text, and any other type falls
            // back to the user_info_shared_no string.
            switch (flowPackage.type) {
                case 2:
                    data.secondDesc = getString(R.string.tips_2_day_delivery);
                    break;
                case 3:
                    data.secondDesc = getString(R.string.tips_24_hours_delivery);
                    break;
                default:
                    data.secondDesc = getString(R.string.user_info_shared_no);
                    break;
            }
            bottomDataList.add(data);
        }
        // An empty result from getDeliveryPlan gets here as an empty list, so a toast is shown
        // instead of an empty sheet.
        if (bottomDataList.isEmpty()) {
            VToast.makeLong("暂无快递信息，请稍后重试");
            return;
        }

        // This local dialog shadows the bottomDialog field, so the region picker held in the field
        // is not affected.
        SelectListBottomDialog bottomDialog = new SelectListBottomDialog(this);
        bottomDialog.updateTitle(getString(R.string.title_select_delivery_method)).updateData(bottomDataList).outsideTouchDismiss(true).listener(new SelectListBottomDialog.OnClickListener() {
            @Override
            public void onClickItem(BottomDialog bottomDialog, SelectListBottomData item) {
                // The callback's own dialog parameter is the one that gets dismissed here.
                if (bottomDialog != null && bottomDialog.isShowing()) {
                    bottomDialog.dismiss();
                }
                // A row with no package attached is ignored. Neither addressInfo nor the payment
                // flow is touched.
                if (item.simFlowPackage == null) {
                    return;
                }
                // The chosen package's type and ratePlanCode go into addressInfo. createOrder
                // later reads both of them, and the success dialog reads the type.
                addressInfo.type = item.simFlowPackage.type;
                addressInfo.ratePlanCode = item.simFlowPackage.ratePlanCode;

                showSelectPayTypeDialog();

                // Records a usage count under a different key for type 2 and type 3. Other types
                // record nothing.
                if (addressInfo.type == 2) {
                    AppLib.getInstance().fcMgr.updateData("qrcodeYTBuyUV");
                } else if (addressInfo.type == 3) {
                    AppLib.getInstance().fcMgr.updateData("qrcodeSFBuyUV");
                }
            }
        }).show();
    }

    /**
     * Offers two fixed payment rows. Picking one stores its payType and starts doPay straight
     * away.
     */
    private void showSelectPayTypeDialog() {
        List<SelectListBottomData> bottomDataList = new ArrayList<>();
        SelectListBottomData wechatPayTypeData = new SelectListBottomData();
        wechatPayTypeData.title = getString(R.string.sim_rateplan_wxpay_name);
        wechatPayTypeData.leftDrawableResultId = R.drawable.wxpay_icon;
        // These payType values have to match the case labels in doPayNext. Any other value would
        // create an order but start no payment.
        wechatPayTypeData.payType = 0;
        bottomDataList.add(wechatPayTypeData);
        SelectListBottomData aliPayTypeData = new SelectListBottomData();
        aliPayTypeData.title = getString(R.string.sim_rateplan_alipay_name);
        aliPayTypeData.leftDrawableResultId = R.drawable.alipay_icon;
        aliPayTypeData.payType = 1;
        bottomDataList.add(aliPayTypeData);

        SelectListBottomDialog bottomDialog = new SelectListBottomDialog(this);
        bottomDialog.updateTitle(getString(R.string.sim_rateplan_purchase_style)).updateData(bottomDataList).outsideTouchDismiss(true).listener(new SelectListBottomDialog.OnClickListener() {
            @Override
            public void onClickItem(BottomDialog bottomDialog, SelectListBottomData item) {
                if (bottomDialog != null && bottomDialog.isShowing()) {
                    bottomDialog.dismiss();
                }
                // selectPayStyle must be set before doPay, because doPayNext reads it once the
                // order comes back.
                selectPayStyle = item.payType;
                doPay();
            }
        }).show();
    }

    /**
     * Intent factory that other screens use to open this purchase page.
     */
    public static Intent getIntent(Context ctx) {
        return new Intent(ctx, PayBuyActivity.class);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both the city field and the picker icon hide the keyboard first, so the sheet is not
        // covered.
        if (id == R.id.et_user_city || id == R.id.iv_select_addr) {
            KeyboardUtils.hideSoftInput(this);
            showSelectAddressDialog();
        } else if (id == R.id.tv_purchase) {
            doPurchase();
        }
    }

    /**
     * Trims all four inputs into the fields and checks them in a fixed order. The first failure
     * shows its own toast and returns false, so only one message appears at a time.
     */
    private boolean checkInputValid() {
        userName = userNameEt.getText().toString().trim();
        phoneNo = phoneEt.getText().toString().trim();
        cityInfo = cityEt.getText().toString().trim();
        address = addressEt.getText().toString().trim();
        //人名校验
        if (userName.length() < 2) {
            VToast.makeLong(getString(R.string.title_charge_name_input_tips));
            return false;
        }
        //电话号码校验
        if (!(phoneNo.startsWith("0") || phoneNo.startsWith("1"))) {
            VToast.makeLong(getString(R.string.title_charge_phone_input_error));
            return false;
        }
        // A number starting with 1 must have exactly 11 characters. For example, 13800000000
        // passes and 1380000000 fails with the phone tip.
        if (phoneNo.startsWith("1") && phoneNo.length() != 11) {
            VToast.makeLong(getString(R.string.title_charge_phone_input_tips));
            return false;
        }
        // A number starting with 0 needs at least 10 characters. 0123456789 passes, while
        // 012345678 fails with the more-than-10 message.
        if (phoneNo.startsWith("0") && phoneNo.length() < 10) {
            VToast.makeLong(getString(R.string.title_charge_telphone_input_morethan_10));
            return false;
        }

        // The region only has to be non-empty, because its text comes from the picker's onValue or
        // from the user typing it.
        if (TextUtils.isEmpty(cityInfo)) {
            VToast.makeLong(getString(R.string.title_city_select_tips));
            return false;
        }

        //地址信息校验
        if (address.length() < 2) {
            VToast.makeLong(getString(R.string.title_charge_addr_input_tips));
            return false;
        }
        return true;
    }

    /**
     * Runs only when validation passes. It copies the validated contact data into addressInfo and
     * then fetches the delivery packages.
     */
    private void doPurchase() {
        if (!checkInputValid()) {
            return;
        }
        addressInfo.realName = userName;
        addressInfo.phoneNo = phoneNo;
        // Region and street are joined with no separator, so "RegionA" plus "Street 5" is stored
        // as "RegionAStreet 5".
        addressInfo.addr = cityInfo + address;
        getDeliveryPlan();
    }

    /**
     * Queries the SIM box packages with fixed arguments. A null result means failure and shows a
     * toast, and a list goes on to the delivery dialog.
     */
    private void getDeliveryPlan() {
        new VTask<Object, List<SimFlowPackage>>() {
            @Override
            protected List<SimFlowPackage> doBackground(Object param) {
                return simflowDao.queryFlowPackageSIMBOX(null, 0, 0, 2);
            }

            @Override
            protected void doPost(List<SimFlowPackage> result) {
                if (result != null) {
                    showSelectExpressDeliveryDialog(result);
                } else {
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                }
            }
        };
    }

    /**
     * Creates a server order from addressInfo and then hands it to doPayNext. The failure dialog's
     * confirm calls this method again, so every retry creates a new order.
     */
    private void doPay() {
        // The spinner stays up from here through the payment SDK call. Only the cancel, error and
        // polling paths dismiss it.
        loadingDialog.show();
        new VTask<Object, SimOrder>() {
            @Override
            protected SimOrder doBackground(Object param) {
                return simflowDao.createOrder(null, addressInfo.ratePlanCode, addressInfo);
            }

            @Override
            protected void doPost(SimOrder result) {
                // When order creation fails the spinner is dismissed and a toast is shown, so no
                // payment starts.
                if (result == null) {
                    loadingDialog.dismiss();
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                    return;
                }
                // The order must be kept before paying, because doPaySuccessWork later reads its
                // tradeId.
                simOrder = result;
                doPayNext(result);
            }
        };
    }

    /**
     * Converts the order total to an integer amount and starts the payment for the chosen pay
     * type. The callbacks lead either to confirmation polling or to the failure dialog.
     */
    private void doPayNext(SimOrder result) {
        // Building the BigDecimal from the total's string form keeps its decimal digits exact. A
        // total of 19.9 becomes "19.9", not a longer binary approximation.
        BigDecimal priceBigdecimal = new BigDecimal("" + result.totalFee);
        // Multiplies by 100 and drops any fraction with intValue. For example, 19.9 gives 1990 and
        // 0.015 gives 1.
        int toPay = priceBigdecimal.multiply(new BigDecimal("100")).intValue();
        VLog.d(TAG, "selectPayStyle = " + selectPayStyle + ", toPay:" + toPay);
        // The success callbacks do not dismiss the spinner. doPaySuccessWork shows it again and
        // dismisses it once polling ends.
        switch (selectPayStyle) {
            case 0:
                //微信支付
                PayService.pay(new WechatPay(this, result.orderId, getString(R.string.title_code_buy), toPay), new PayCallback() {
                    @Override
                    public void onSuccess() {
                        doPaySuccessWork();
                    }

                    @Override
                    public void onCancel() {
                        loadingDialog.dismiss();
                        VToast.makeLong(R.string.sim_rateplan_pay_cancel);
                    }

                    @Override
                    public void onError(int code) {
                        loadingDialog.dismiss();
                        // Error code 1 from the WeChat path shows its own toast and returns
                        // without the failure dialog. Every other code opens the retry dialog.
                        if (code == 1) {
                            VToast.makeLong(R.string.sim_rateplan_handle_wxpay_no_ready);
                            return;
                        }
                        showPayFailDialog();
                    }
                });
                break;
            case 1:
                //支付宝支付
                PayService.pay(new AliPay(this, result.orderId, getString(R.string.title_code_buy), toPay), new PayCallback() {
                    @Override
                    public void onSuccess() {
                        doPaySuccessWork();
                    }

                    @Override
                    public void onCancel() {
                        loadingDialog.dismiss();
                        VToast.makeLong(R.string.sim_rateplan_pay_cancel);
                    }

                    @Override
                    public void onError(int code) {
                        // On the AliPay path, error code 4 is sent to the same confirmation
                        // polling as onSuccess. Only other codes dismiss the spinner and open the
                        // failure dialog.
                        if (code == 4) {
                            doPaySuccessWork();
                        } else {
                            loadingDialog.dismiss();
                            showPayFailDialog();
                        }
                    }
                });
                break;
            default:
                break;
        }

    }


    //检测支付结果，最多等待10s.如果未成功则提示异常
    private void doPaySuccessWork() {
        // While a poll is running, further success callbacks return here, so only one polling task
        // runs at a time.
        if (isDoPaySuccess) {
            return;
        }
        // The flag is cleared again in doPost, so a later payment in the same screen can poll
        // again.
        isDoPaySuccess = true;
        new VTask<Object, Integer>() {
            @Override
            protected void doPre() {
                loadingDialog.show();
            }

            @Override
            protected Integer doBackground(Object param) {
                // The elapsed time is checked before each 2-second sleep. With instant queries,
                // the order is checked at about 2, 4, 6, 8 and 10 seconds, and then -1 is
                // returned. Slow queries push the total past 10 seconds.
                long start = System.currentTimeMillis();
                while (true) {
                    if ((System.currentTimeMillis() - start) >= 10000) {
                        return -1;
                    }
                    TimeUtils.sleep(2000);
                    // Returns 0 on the first confirmed check, so a payment confirmed at the first
                    // query ends polling after about 2 seconds.
                    if (simflowDao.checkOrderPayResult(simOrder.tradeId)) {
                        return 0;
                    }
                }
            }

            @Override
            protected void doPost(Integer result) {
                loadingDialog.dismiss();
                if (result == 0) {
                    showPaySuccessDialog();
                } else {
                    VToast.makeLong(R.string.tips_buy_qr_code_failed);
                    showPayFailDialog();
                }
                // Cleared only after the result dialog is chosen, so a callback that arrives
                // during polling cannot start a second task.
                isDoPaySuccess = false;
            }
        };
    }


    /**
     * Shows the paid amount together with a delivery-time phrase. Type 2 gets the two-working-day
     * phrase and every other type gets the 24-hour phrase.
     */
    private void showPaySuccessDialog() {
        // The phrase is filled into the formatted success string, so that resource has to contain
        // exactly one string placeholder.
        String timeDesc = "24小时";
        if (addressInfo.type == 2) {
            timeDesc = "2个工作日";
        }
        String desc = String.format(getString(R.string.tips_buy_qr_code_order_success), timeDesc);
        FlowPayDialog payDialog = new FlowPayDialog(this);
        payDialog.setPayStatus(0);
        // Shows totalFee as it is, not the cents value that was sent to the payment call.
        payDialog.setPayPrice(simOrder.totalFee + "");
        payDialog.setPaydesc(desc);
        payDialog.setOnFlowPayDialogClickListener(new FlowPayDialog.OnFlowPayDialogClickListener() {
            @Override
            public void close() {
                payDialog.dismiss();
            }

            // Confirm also closes the activity, while close only hides the dialog and keeps the
            // form open.
            @Override
            public void confirm() {
                payDialog.dismiss();
                finish();
            }
        });
        payDialog.show();
    }

    /**
     * Failure dialog with a retry option. Close keeps the form as it is, and confirm runs doPay
     * again with the stored addressInfo and selectPayStyle.
     */
    private void showPayFailDialog() {
        FlowPayDialog payDialog = new FlowPayDialog(this);
        payDialog.setPayStatus(1);
        payDialog.setOnFlowPayDialogClickListener(new FlowPayDialog.OnFlowPayDialogClickListener() {
            @Override
            public void close() {
                payDialog.dismiss();
            }

            @Override
            public void confirm() {
                payDialog.dismiss();
                // The retry starts from order creation, so it produces a new order rather than
                // paying the previous one again.
                doPay();
            }
        });
        payDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Re-reads all four fields on every keystroke and in this way decides whether the purchase
     * button is enabled.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String userName = userNameEt.getText().toString().trim();
        String phoneNo = phoneEt.getText().toString().trim();
        String cityInfo = cityEt.getText().toString().trim();
        String address = addressEt.getText().toString().trim();

        Drawable background = tvPurchase.getBackground();
        // The button state and color only change when the background is a GradientDrawable. With
        // any other background, the button keeps its current state.
        if (background instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) background;
            // This only needs every field to be non-empty. The length and prefix rules are left to
            // checkInputValid when the button is tapped.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(phoneNo) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(cityInfo)) {
                tvPurchase.setEnabled(true);
                tvPurchase.setClickable(true);
                drawable.setColor(getResources().getColor(R.color.color_e60012));
                tvPurchase.setBackground(drawable);
            } else {
                tvPurchase.setEnabled(false);
                tvPurchase.setClickable(false);
                drawable.setColor(getResources().getColor(R.color.color_FF9CA1));
                tvPurchase.setBackground(drawable);
            }


        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
