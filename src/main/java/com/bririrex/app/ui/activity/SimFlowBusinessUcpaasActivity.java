/*
 * Shows a device's SIM data status and a grid of flow packages, then creates a pre-order for the
 * chosen package and hands it to the store's place-order screen. onCreate resolves the device from
 * intent extras and picks the column count; initView binds views and computes cell sizes; initData
 * fills the status area and starts the package query, whose doPost flattens the returned map into
 * the sorted grid list, sizes the grid and applies the selection. The index selPlanPosition is
 * shared by the adapter (highlight), setSelectPlan (hint and bottom bar) and doPayCreatePreOrder
 * (which package to order).
 */
package com.bririrex.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devnet.dao.SimflowDao;
import com.bririrex.app.sdk.bz.devnet.model.SimBaseinfo;
import com.bririrex.app.sdk.bz.devnet.model.SimFlowPackage;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.pistore.widget.PiStoreBottomView;
import com.bririrex.app.ui.router.pistore.PiStoreIntents;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The TextWatcher callbacks are empty; clicks on the buy tip and the bottom purchase bar both go
 * through onClick.
 */
public class SimFlowBusinessUcpaasActivity extends AbsActionbarActivity implements View.OnClickListener,TextWatcher{
	private static final String TAG = "SimFlowBusinessUcpaasActivity";
	/**
	 * Used when isAli() is false; the ALI value of 2 columns is used when it is true.
	 */
	private static final int GRID_VIEW_NUM_COLUMNS = 3;
	private static final int GRID_VIEW_NUM_COLUMNS_ALI = 2;

	/**
	 * Read in initData; it switches the package title and the 1/0 flag and "flowCard"/"flow" type
	 * passed to both the query and the order call.
	 */
	public static final String EXTRA_IS_BUY_NEWSIM = "is_buy_new_sim";
	/**
	 * Shown in flowTipsTv only when non-empty; otherwise that view keeps its layout visibility.
	 */
	public static final String EXTRA_ALARM_TIPS = "flow_alarm_tips";

	public Device dev;
	private SimflowDao simflowDao;

	/**
	 * Keyed by package id as returned by queryFlowPackage; a successful query replaces the whole
	 * map, and a failed one leaves it as it was.
	 */
	private HashMap<Long, List<SimFlowPackage>> mapSimPlans = new HashMap<Long, List<SimFlowPackage>>();
	/**
	 * Flattened and sorted copy of every list in mapSimPlans; grid positions and selPlanPosition
	 * index into this list.
	 */
	private final List<SimFlowPackage> listSimPlanRecommon = new ArrayList<SimFlowPackage>();
	/**
	 * Holds the map entry whose key equals the selected package's id, or nothing when there is no
	 * such entry or no valid selection.
	 */
	private final List<SimFlowPackage> listSimPlansDetail = new ArrayList<SimFlowPackage>();

	private TextView tvSimCardType;
	private LinearLayout llRemainData;
	private TextView tvFlowSurplus;
	private TextView tvFlowSurplusUnit;
	private TextView tvFlowExprxyDate;
	private TextView flowTipsTv;

	private BaseAdapter adapterPlan;
	private GridView gridViewPlan;

	/**
	 * -1 means no selection, which keeps the purchase bar disabled; initData sets 0 or -1 by card
	 * type and leaves it unchanged when buying a new SIM.
	 */
	private int selPlanPosition;
	/**
	 * Set in initView and applied to every grid cell by the adapter; itemHeight also drives the
	 * computed grid height.
	 */
	private int itemWidth = 0;
	private int itemHeight = 0;
	private int columnCount;
	private PiStoreBottomView bottomView;

	private boolean isBuyNewSim ;
	/**
	 * Taken from the first package after flattening but before sorting, so from the map's
	 * iteration order; it stays 3 when there are no packages and picks the tip URL in onClick.
	 */
	public int category = 3;
	
	private Context mContext;
	
	private TextView packageName;
	private TextView packageHint;

	private ProgressDialog loadingDialog;
	
	/**
	 * Keeps at most two decimals and drops trailing zeros, e.g. 30.0 becomes "30" and 12.50
	 * becomes "12.5".
	 */
	private final DecimalFormat priceFormat = new DecimalFormat("0.##");
	/**
	 * 这个页面的确定按钮，只创建预订单，不直接跳转到支付，直接跳转到下单页面，完成购买。
	 */
	private void doPayCreatePreOrder() {
		// The range check covers both the -1 "no selection" state and an empty list; out of range
		// only logs and creates no order.
		if(selPlanPosition >= 0 && selPlanPosition < listSimPlanRecommon.size()) {
			// The dialog is dismissed in the result callback on both the success and the null
			// path, and also in onStop.
			loadingDialog.show();
			// The package is fixed here, so a selection change while the order call runs does not
			// affect which package is ordered.
			final SimFlowPackage sfp = listSimPlanRecommon.get(selPlanPosition);
			AsyncUtils.execute(()->{
				return simflowDao.createOrderNew(dev.simCardParamInfo.simCcid, sfp, isBuyNewSim?1:0, isBuyNewSim?"flowCard":"flow");
			},(bean)->{
				// A null order bean is reported as a network error; a non-null one is passed on to
				// the place-order screen.
				if(bean != null){
					PiStoreIntents.routeToPiStorePlaceOrder(this,bean);
				}else{
					VToast.makeLong(R.string.svr_network_err);
				}
				loadingDialog.dismiss();
			});
		}else {
			VLog.e(TAG,"selPlanPosition = "+selPlanPosition+" listSimPlanRecommon="+listSimPlanRecommon.size());
		}
	}

	/**
	 * Only the trailing dateHint part is coloured: with a 12-character validMsg and a 10-character
	 * dateHint, the span covers offsets 12 to 22.
	 */
	private CharSequence getPackageHint(String validMsg,String dateHint){
		SpannableString span = new SpannableString(validMsg+dateHint);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_grd)), span.length()-dateHint.length(), span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * Any type other than 3 or 1 yields an empty string, so the type label shows blank.
	 */
	private String getSimCardTypeString(int simType) {
		String typeStr = "";
		if(simType == 3 ||simType == 1) {
			typeStr = getString(R.string.sim_card_ddpai_4g_type);
		}
		return typeStr;
	}

	/**
	 * Looks up the platform's status bar height dimension by resource name and returns it in
	 * pixels.
	 */
	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}
	
	/**
	 * Must run after initView, since it writes into the bound views and relies on itemHeight and
	 * columnCount for grid sizing.
	 */
	private void initData() {
		isBuyNewSim = getIntent().getBooleanExtra(EXTRA_IS_BUY_NEWSIM, false);
		String alarmTips = getIntent().getStringExtra(EXTRA_ALARM_TIPS);
		SimBaseinfo siminfo = simflowDao.getLastSimBaseinfo(dev.simCardParamInfo.simCcid);

		tvFlowSurplus.setText(SimCardParamInfo.getFlowShowStrWithNoUnit(dev.simCardParamInfo.dataRemainTraffic));
		// The unit switches at 1024: a remaining value of 2048 is labelled GB, 900 is labelled MB,
		// with the number formatted by getFlowShowStrWithNoUnit.
		tvFlowSurplusUnit.setText(dev.simCardParamInfo.dataRemainTraffic >= 1024 ? "GB" : "MB");

		tvSimCardType.setText(getSimCardTypeString(siminfo.category));
		
		// Category 2 hides the whole remaining-data block; otherwise the expiry line is hidden
		// when activation is needed, shows the overdue tip when overdue, and shows the formatted
		// expiry date in all other cases.
		if(siminfo.category == 2){
			llRemainData.setVisibility(View.GONE);
		}else{
			if (siminfo.isNeedActivate()) {
				tvFlowExprxyDate.setVisibility(View.GONE);
			} else {
				if (siminfo.isFlowOverdue()) {
					tvFlowExprxyDate.setVisibility(View.VISIBLE);
					tvFlowExprxyDate.setText(R.string.sim_card_flow_overdue_tip);
				} else {
					tvFlowExprxyDate.setVisibility(View.VISIBLE);
					tvFlowExprxyDate.setText(MessageFormat.format(getString(R.string.sim_card_flow_expiry_date),
							TimeUtils.formatCommonData(dev.simCardParamInfo.expiryDate)));
				}
			}
		}

		if (!TextUtils.isEmpty(alarmTips)) {
			flowTipsTv.setVisibility(View.VISIBLE);
			flowTipsTv.setText(alarmTips);
		}

		gridViewPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the already selected cell does nothing, so no confirm dialog is shown
				// again.
				if (position == selPlanPosition) {
					return;
				}

				// A package with non-empty dlginfo needs confirmation first; the selection then
				// changes only from the dialog's confirm button.
				if(position < listSimPlanRecommon.size()){
					SimFlowPackage sp = listSimPlanRecommon.get(position);
					if(!TextUtils.isEmpty(sp.dlginfo)){
						showForceConfirmDialog(sp.dlginfo,position);
						return;
					}
				}
				
				setSelectPlan(position);
			}
		});

		// Sets the section title and the starting selection: the Ali recharge case starts with
		// nothing selected, the normal recharge case with the first package.
		if(isBuyNewSim){
			packageName.setText(getString(R.string.title_buy_new_package));
		}else{
			if(isAli()){
				packageName.setText(getString(R.string.title_ali_charge_package));
				selPlanPosition = -1;
			}else{
				packageName.setText(getString(R.string.title_charge_package));
				selPlanPosition = 0;
			}
		}

		// doPre closes any open VDialog and shows a waiting dialog, and doPost closes all VDialogs
		// again on both the success and the failure path.
		new VTask<Object, Boolean>() {
			@Override
			protected void doPre() {
				String waitTxt = getString(R.string.comm_con_waiting);
				VDialog.dismissAll();
				WaitingDialog.createGeneralDialog(mContext, waitTxt).show(60);
			}

			// Returns whether the query produced a map; a null result keeps the previous
			// mapSimPlans.
			@Override
			protected Boolean doBackground(Object data) {
				// On success, the result replaces the map. In doPost, the recommended list is
				// rebuilt before the detail list, because the detail lookup indexes into it.
				HashMap<Long, List<SimFlowPackage>> result = simflowDao.queryFlowPackage(dev.simCardParamInfo.simCcid,4,-1,isBuyNewSim?1:0,isBuyNewSim?"flowCard":"flow");
				if (result != null) {
					mapSimPlans = result;
				}
				return result != null;
			}

			@Override
			protected void doPost(Boolean result) {
				// A failed query shows a toast and closes the screen instead of showing an empty
				// grid.
				if (!result) {
					VToast.makeLong(R.string.sim_rateplan_bug_exception);
					finish();
				} else {
					initSimRecommendPlans();
					updateSimPlansDetailListData();
					if(listSimPlanRecommon.size() > 0){
						// Row count is the ceiling of packages over columns: 7 packages in 3
						// columns gives 7/3 = 2 plus 1 for the remainder, so 3 rows.
						int row = listSimPlanRecommon.size() / columnCount + (listSimPlanRecommon.size() % columnCount > 0 ? 1 : 0);

						int vspace = getResources().getDimensionPixelSize(R.dimen.sim_card_flow_plan_vertial_space);
						// Rows plus the gaps between them: 3 rows of 64dp-derived itemHeight with
						// 2 vertical spaces, so the grid is tall enough for every row.
						int gridHeight = (itemHeight * row) + (vspace * (row-1));
						ViewGroup.LayoutParams lps = gridViewPlan.getLayoutParams();
						lps.height = gridHeight;
						VLog.v(TAG, "row"+row+"height:"+gridHeight);
						gridViewPlan.setLayoutParams(lps);
					}else{
						// With no packages the grid is hidden, and the setSelectPlan call below
						// then disables the purchase bar.
						gridViewPlan.setVisibility(View.GONE);
					}

					adapterPlan.notifyDataSetChanged();
					// Re-applies the current selection so the hint and bottom bar match the new
					// list; with -1 it only disables purchase.
					setSelectPlan(selPlanPosition);
				}
				VDialog.dismissAll();
			}
		};

	}

	/**
	 * Collects every list in the map into one list; the same package appearing under two keys is
	 * kept twice.
	 */
	private void initSimRecommendPlans() {
		listSimPlanRecommon.clear();

		Iterator<Entry<Long, List<SimFlowPackage>>> iterator = mapSimPlans.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, List<SimFlowPackage>> entry = iterator.next();
			listSimPlanRecommon.addAll(entry.getValue());
		}
		category = listSimPlanRecommon.size() > 0?listSimPlanRecommon.get(0).category:3;

		// Sorts by SimFlowPackage's natural ordering, which fixes the grid order and therefore
		// what each position means.
		Collections.sort(listSimPlanRecommon);

		VLog.v(TAG, "listSimPlanRecommon = " + listSimPlanRecommon);
	}

	private void initView() {
		tvSimCardType = (TextView) findViewById(R.id.tv_sim_card_type);
		llRemainData = (LinearLayout) findViewById(R.id.ll_remain_data_contain);
		tvFlowSurplus = (TextView) findViewById(R.id.tv_sim_flow_surplus);
		tvFlowSurplusUnit = (TextView) findViewById(R.id.tv_sim_flow_surplus_unit);
		tvFlowExprxyDate = (TextView) findViewById(R.id.tv_flow_expiry_date);
		gridViewPlan = (GridView) findViewById(R.id.grid_sim_card_plan);
		View tvSimCardBuyTip = (View) findViewById(R.id.ly_sim_card_buy_tip);
		flowTipsTv = (TextView) findViewById(R.id.tv_flow_tips);
		packageName = (TextView) findViewById(R.id.tv_package_type_new);
		packageHint = (TextView) findViewById(R.id.tv_package_hint);

		bottomView = (PiStoreBottomView) findViewById(R.id.bottom_view);
		bottomView.setOnClickListener(this);

		tvSimCardBuyTip.setOnClickListener(this);

		// columnCount is already set by onCreate before this method runs, so the grid gets the
		// right number of columns.
		adapterPlan = new GridViewPlanAdapter();
		gridViewPlan.setAdapter(adapterPlan);
		gridViewPlan.setNumColumns(columnCount);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.sim_rateplan_purchase_wait_tip));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);
		
		DisplayMetrics metric = getResources().getDisplayMetrics();
		int itemPadding = getResources().getDimensionPixelSize(R.dimen.sim_card_flow_plan_padding);
		int gridTotalPadding = getResources().getDimensionPixelSize(R.dimen.sim_card_flow_plan_padding) * 2;
		// Screen width minus the gaps between columns and the grid's outer padding, split evenly:
		// 1080px with 20px padding and 3 columns gives (1080 - 40 - 40) / 3 = 333px, using integer
		// division.
		itemWidth = (metric.widthPixels - itemPadding * (columnCount - 1) - gridTotalPadding	) / columnCount;
		itemHeight = DisplayUtils.dip2px(this, 64);
		VLog.v(TAG, "itemWidth = " + itemWidth + ", itemHeight = " + itemHeight);
	}

	/**
	 * Read from the device each time; it decides column count, cell layout, starting selection and
	 * the validity hint.
	 */
	private boolean isAli(){
		return dev.simCardParamInfo.simCardType == 5;
	}
	
	private void setPurchaseBtnStatus(boolean enable) {
		if (enable) {
			bottomView.setEnabled(true);
			bottomView.setClickable(true);
		} else {
			bottomView.setEnabled(false);
			bottomView.setClickable(false);
		}
	}

	/**
	 * A negative position or an empty list only disables purchase and leaves selPlanPosition
	 * unchanged.
	 */
	private void setSelectPlan(int position) {
		if(position < 0 || listSimPlanRecommon.isEmpty()){
			setPurchaseBtnStatus(false);
			return;
		}
		
		this.selPlanPosition = position;
		// Redraws the grid so the previous cell loses its highlight and the new one gains it.
		adapterPlan.notifyDataSetChanged();
		SimFlowPackage sf = listSimPlanRecommon.get(position);
		CharSequence useInfo = "";
		if(!TextUtils.isEmpty(sf.useinfo)){
			useInfo = sf.useinfo;
		}
		// For Ali cards the hint becomes useinfo, a newline, a validity message chosen by mode,
		// then effectDate in blue via getPackageHint.
		if(isAli()){
			String validMsg = getString(sf.mode == 3? R.string.title_ali_charge_package_supply_valid_hint:R.string.title_ali_charge_package_valid_hint);
			useInfo = getPackageHint(useInfo+"\n"+validMsg, sf.effectDate);
		}
		packageHint.setText(useInfo);
		setPurchaseBtnStatus(true);
		// The bottom bar shows points and prices of the selected package; purchase is enabled just
		// before.
		bottomView.updateView(sf.point, sf.price, sf.salePrice);
		bottomView.updateBottomDesc(sf.pointDisCountFee, sf.salePointDisCountFee);
	}

	/**
	 * 显示套餐确认dialog，确认后选中该套餐
	 */
	private void showForceConfirmDialog(String hint, int position) {
		// The position is captured, so confirming selects that package; dismissing any other way
		// leaves the selection unchanged.
		final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(this, hint);
		dlg.setTileText(getString(R.string.comm_tip_hint));
		dlg.setConfirmBtnText(getString(R.string.comm_btn_confirm1));
		dlg.setConfirmListener(v->{
				dlg.dismiss();
				setSelectPlan(position);
		});
		dlg.show();
	}
	
	/**
	 * Looks up the selected package's id as a key in mapSimPlans; with no valid selection or no
	 * matching key the list stays empty.
	 */
	private void updateSimPlansDetailListData() {
		listSimPlansDetail.clear();
		
		if(selPlanPosition >= 0 && selPlanPosition < listSimPlanRecommon.size()) {
			SimFlowPackage sp = listSimPlanRecommon.get(selPlanPosition);
			long key = sp.id;
			List<SimFlowPackage> tmpList = mapSimPlans.get(key);
			VLog.v(TAG, "key = " + key + ", tmpList = " + tmpList);
			if (tmpList != null) {
				listSimPlansDetail.addAll(tmpList);
			}
		}
		
		VLog.v(TAG, "listSimPlansDetail = " + listSimPlansDetail);
	}

	@Override
	public void onClick(View v) {
		// The buy tip opens WebActivity with a URL string resource chosen by category; the bottom
		// bar starts the pre-order.
		switch (v.getId()) {
		case R.id.ly_sim_card_buy_tip:
			Intent intent = new Intent(this, WebActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			int resid = R.string.sim_card_ucpaas_flow_buy_tip;
			// Categories 5 and 6 use sim_card_flow_buy_tip; every other category, including the
			// default 3, uses the ucpaas tip.
			if(category == 5 || category == 6){
				resid = R.string.sim_card_flow_buy_tip;
			}
			intent.putExtra("web_url",getString(resid));
			startActivity(intent);
			break;
		case R.id.bottom_view:
			doPayCreatePreOrder();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up button closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		VLog.d(TAG, "-----onRestart()---");
		super.onRestart();
	}

	/**
	 * Order matters: the layout is set before views are looked up, dev is resolved before isAli()
	 * is called, and simflowDao is set before initData queries it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ac = getSupportActionBar();
		if (null != ac) {
			ac.setTitle(R.string.sim_flow_pruchase_btn_txt);
		}

		setContentView(R.layout.activity_sim_flow_business_ucpaas);

		String uuid = getIntent().getStringExtra("extra_uuid");
		String bssid = getIntent().getStringExtra("extra_bssid");
		// The device is found by the uuid and bssid extras; isAli() and every DAO call dereference
		// its simCardParamInfo.
		dev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);

		columnCount = isAli()?GRID_VIEW_NUM_COLUMNS_ALI:GRID_VIEW_NUM_COLUMNS;
		simflowDao = AppLib.getInstance().devnetMgr.simflowDao;
		mContext = this;

		initView();

		initData();
	}

	private class GridViewPlanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listSimPlanRecommon.size();
		}

		@Override
		public Object getItem(int position) {
			return position < listSimPlanRecommon.size() ? listSimPlanRecommon.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbsPlanHolder viewHolder = null;

			// A recycled view reuses the holder stored in its tag; the holder type matches the
			// layout chosen by isAli() when it was inflated.
			if (convertView == null) {
				if(isAli()){
					convertView = View.inflate(mContext, R.layout.sim_plan_item_for_pruchase_ali, null);
					viewHolder = new AliPlanHolder(convertView);
				}else{
					convertView = View.inflate(mContext, R.layout.sim_plan_item_for_pruchase, null);
					viewHolder = new PlanHolder(convertView);
				}
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AbsPlanHolder) convertView.getTag();
			}

			final View itemView = convertView;
			SimFlowPackage sp = listSimPlanRecommon.get(position);
			// When the cell's params are missing or the wrong height, a global layout listener
			// sets width and height once params exist and then removes itself.
			if(viewHolder.itemView.getLayoutParams() == null || viewHolder.itemView.getLayoutParams().height != itemHeight) {
				viewHolder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						ViewGroup.LayoutParams lps = itemView.getLayoutParams();
						if (lps != null) {
							lps.width = itemWidth;
							lps.height = itemHeight;
							itemView.setLayoutParams(lps);
							// removeOnGlobalLayoutListener exists from API 16; older versions use
							// the earlier removeGlobalOnLayoutListener name.
							if (android.os.Build.VERSION.SDK_INT >= 16) {
								itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
					}
				});
			}
			
			// The cell is highlighted when its position equals selPlanPosition.
			viewHolder.setData(sp, position == selPlanPosition);

			return convertView;
		}

	}

	/**
	 * Shared base for both cell layouts, holding the cell root and the discount and flow text
	 * helpers; the static one-decimal format is shared by every holder.
	 */
	private static abstract class AbsPlanHolder {
		private static DecimalFormat decimalFormat = new DecimalFormat("#.#");

		public View itemView;

		public AbsPlanHolder(View view) {
			itemView = view;
		}

		/**
		 * discount is divided by 10: a value of 85 gives 8.5, shown through title_discount; 100 or
		 * more gives null, which hides the discount views.
		 */
		String getDiscountText(Context con,SimFlowPackage sp){
			double discount = sp.discount /10.0;
			if(discount < 10) {
				return con.getString(R.string.title_discount, decimalFormat.format(discount));
			} else {
				return null;
			}
		}
		
		/**
		 * The flow number uses the same 1024 threshold as the status area: 1024 or more is
		 * labelled GB, below that MB.
		 */
		String getFlowText(SimFlowPackage sp){
			return SimCardParamInfo.getFlowShowStrWithNoUnit(sp.flow, true) + (sp.flow >= 1024 ? "GB" : "MB");
		}

		public abstract void setData(SimFlowPackage sp,boolean isSelect);
	}

	private class PlanHolder extends AbsPlanHolder {
		private final TextView tvFlowTotal;
		private final TextView tvPlanPrice;
		private final TextView tvOriginalPrice;
		private final ImageView discountIv;
		private final TextView discountTv;
		
		public PlanHolder(View view) {
			super(view);
			tvFlowTotal = (TextView) itemView.findViewById(R.id.tv_plan_flow);
			tvPlanPrice = (TextView) itemView.findViewById(R.id.tv_plan_price);
			tvOriginalPrice = (TextView) itemView.findViewById(R.id.tv_plan_price_origin);
			// The strike-through flag is set once on the paint, so the original price stays
			// crossed out across rebinds.
			tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			discountIv = (ImageView) itemView.findViewById(R.id.iv_discount);
			discountTv = (TextView) itemView.findViewById(R.id.tv_plan_price_discount);
			
		}

		@Override
		public void setData(SimFlowPackage sp,boolean isSelect) {
			if(isSelect) {
				itemView.setBackgroundResource(R.drawable.comm_plan_bg_pre);
				tvFlowTotal.setTextColor(mContext.getResources().getColor(R.color.color_E60A14));
				tvPlanPrice.setTextColor(mContext.getResources().getColor(R.color.color_E60A14));
				discountIv.setImageResource(R.drawable.ic_package_discount);
			}else {
				itemView.setBackgroundResource(R.drawable.comm_plan_bg_nor);
				tvFlowTotal.setTextColor(mContext.getResources().getColor(R.color.gray_divider));
				tvPlanPrice.setTextColor(mContext.getResources().getColor(R.color.gray_divider));
				discountIv.setImageResource(R.drawable.ic_charge_discount_normal);
			}

			// Flow amount, a slash, then the duration in days from title_day_unit.
			String flowText = getFlowText(sp) + "/" + getString(R.string.title_day_unit,String.valueOf(sp.duration));
			tvFlowTotal.setText(flowText);

			tvPlanPrice.setText(priceFormat.format(sp.salePrice) + mContext.getResources().getString(R.string.sim_card_plan_rmb));
			// discountPrice goes into the struck-through original-price view, while salePrice
			// above is the highlighted price.
			tvOriginalPrice.setText(priceFormat.format(sp.discountPrice));
			String discountText = getDiscountText(getContext(),sp);
			// No discount text hides both the badge image and its label.
			if(TextUtils.isEmpty(discountText)){
				discountTv.setVisibility(View.GONE);
				discountIv.setVisibility(View.GONE);
			}else {
				discountTv.setVisibility(View.VISIBLE);
				discountIv.setVisibility(View.VISIBLE);
				discountTv.setText(discountText);
			}
			
		}
	}
	
	/**
	 * Ali cell: a main or supply title by mode, flow amount, and a single price text that includes
	 * the struck-through original price when discounted.
	 */
	private class AliPlanHolder extends AbsPlanHolder {
		private final TextView titleTv;
		private final TextView flowTv;
		private final TextView priceTv;
		private final TextView discountTv;

		public AliPlanHolder(View view) {
			super(view);
			titleTv = (TextView) itemView.findViewById(R.id.tv_plan_title);
			flowTv = (TextView) itemView.findViewById(R.id.tv_plan_flow);
			priceTv = (TextView) itemView.findViewById(R.id.tv_plan_price);
			discountTv = (TextView) itemView.findViewById(R.id.tv_plan_price_discount);

		}

		@Override
		public void setData(SimFlowPackage sp,boolean isSelect) {
			if(isSelect) {
				itemView.setBackgroundResource(R.drawable.comm_plan_bg_pre);
				flowTv.setTextColor(mContext.getResources().getColor(R.color.color_E60A14));
				priceTv.setTextColor(mContext.getResources().getColor(R.color.color_E60A14));
				discountTv.setBackgroundResource(R.drawable.ic_package_discount);
			}else {
				itemView.setBackgroundResource(R.drawable.comm_plan_bg_nor);
				flowTv.setTextColor(mContext.getResources().getColor(R.color.gray_divider));
				priceTv.setTextColor(mContext.getResources().getColor(R.color.gray_divider));
				discountTv.setBackgroundResource(R.drawable.ic_charge_discount_normal);
			}

			// Mode 3 gets the supply title; every other mode gets the main package title.
			if(sp.mode == 3){
				titleTv.setText(R.string.title_ali_supply_package);
			}else{
				titleTv.setText(R.string.title_ali_main_package);
			}

			flowTv.setText(getFlowText(sp));

			String rmb = mContext.getResources().getString(R.string.sim_card_plan_rmb);
			String salePrice = priceFormat.format(sp.salePrice)+rmb;
			String discountText = getDiscountText(getContext(),sp);
			// Without a discount only the sale price is shown and the badge is hidden.
			if(TextUtils.isEmpty(discountText)){
				discountTv.setVisibility(View.GONE);
				priceTv.setText(salePrice);
			}else {
				discountTv.setVisibility(View.VISIBLE);
				discountTv.setText(discountText);
				String discountPrice = priceFormat.format(sp.discountPrice)+rmb;
				// Builds "original sale": e.g. "30rmb 25rmb" gets grey plus strike-through on 0 to
				// 5 and red on the last 5 characters.
				SpannableString span = new SpannableString(discountPrice+" "+salePrice);
				span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_divider)), 0, discountPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				span.setSpan(new StrikethroughSpan(), 0, discountPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_E60A14)), span.length() - salePrice.length(), span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				priceTv.setText(span);
			}
		}
	}

	@Override
	protected boolean isAutoRestoreAPDeviceWifi() {
		return false;
	}

	/**
	 * Closes the order-wait dialog when the screen stops, such as after the place-order screen
	 * opens.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}

	/**
	 * The TextWatcher callbacks do nothing here.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
