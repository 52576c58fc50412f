/*
 * Classifies a repair record, with optional activity data and order, into a rule type and derives
 * prices, points and countdowns from it. getRealWareRuleType yields 0 (not applicable), 1 (no
 * discount), 2 (a type-1 activity still within its discount deadline) or 3 (a type-2 activity),
 * and getActivityRuleType lays -1 (payable order visible) and -2 (pop reminder) over that result.
 * The price getters return an empty string for 0, the activity's value for 2 or 3, and the ware
 * detail's value for 1. Clearing activityDataBean makes every rule type 0.
 */
package com.bririrex.app.sdk.bz.shopping.model;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.bz.ware.bean.WareOrderDetailBean;

public class WareActivityRule {
    @NonNull
    public Repair repair;
    @Nullable
    public WareOrderDetailBean orderDetailBean;
    @Nullable
    public WareActivityDataBean activityDataBean;
	private WareActivityRule(@NonNull Repair repair){
		this.repair = repair;
	}

	/**
	 * Only the repair is required, because the type checks dereference it before any null test;
	 * the activity data and the order may be null.
	 */
	public static WareActivityRule create(WareActivityDataBean dataBean,Repair repair,WareOrderDetailBean detailBean){
		WareActivityRule rule = new WareActivityRule(repair);
		rule.activityDataBean = dataBean;
		rule.orderDetailBean = detailBean;
		return rule;
	}

	/**
	 * Drops the order so that -1 can no longer be returned, then posts message 655621 through the
	 * shopping service with no payload.
	 */
	public void orderFinish(){
		deleteOrder();
		AppLib.getInstance().shoppingService.notifyMessage(655621,null);
	}

	private void deleteOrder(){
		if(orderDetailBean != null){
			orderDetailBean = null;
		}

	}

	public void deleteActivityRule(){
		deleteOrder();
		activityDataBean = null;
	}



	/**
	 * The -1 and -2 overlay states hide the real type, so it is checked again through
	 * isHasActivity. The activity is returned only for real types 2 or 3; otherwise the result is
	 * null.
	 */
	@Nullable
	public WareActivityInfo findSupportActivity(){
		if(activityDataBean==null){
			return null;
		}
		int  activityType = getActivityRuleType();
		WareActivityInfo wareActivityInfo = null;
		// -2：弹窗提醒，-1：有待支付订单
		if(activityType == -2 || activityType == -1){
			if(isHasActivity()){
				wareActivityInfo = activityDataBean.getProperActivityInfo();
			}
		}else if(activityType == 3 || activityType == 2){
			wareActivityInfo = activityDataBean.getProperActivityInfo();
		}
		return wareActivityInfo;
	}

	/**
	 * The order of the checks sets the priority: 0 comes first when the repair is not applied or a
	 * warranty was bought, and then a visible payable order (-1) wins over a pop reminder (-2).
	 */
	@WareActivityRuleType
	public int getActivityRuleType(){
		if(!repair.applyStatus || repair.isBuyWarranty){
			return 0;
		}
		if(activityDataBean==null){
			return 0;
		}
		if(orderDetailBean!=null && orderDetailBean.isVisiblePayOrder()){
			return -1;
		}
		if(repair.popReminderStatus==1){
			return -2;
		}
		return getRealWareRuleType();
	}

	public int getRealWareRuleType(){
		if(!repair.applyStatus || repair.isBuyWarranty){
			return 0;
		}
		if(activityDataBean==null){
			return 0;
		}
		if(activityDataBean.getProperActivityInfo() == null){
			return 1;
		}

		WareActivityInfo wareActivityInfo = activityDataBean.getProperActivityInfo();
		// For example, with a deadline duration of 30, a getMatchDay() of 10 gives 2 and a
		// getMatchDay() of 31 gives 1. A type-2 activity always gives 3, and any other type gives
		// 1.
		if(wareActivityInfo.getType()==1){
			if(repair.getMatchDay()<=wareActivityInfo.getDiscountDeadlineDuration()){
				return 2;
			}
			return 1;
		}else if(wareActivityInfo.getType()==2){
			return 3;
		}else {
			return 1;
		}
	}


	public boolean isHasActivity(){
		int type = getRealWareRuleType();
		return type==   3||
				type ==   2;
	}

	/**
	 * 活动持续时间
	 * @return
	 */
	public long getOnlyActivityRemainDuration(){
		long orderRemainDay = 0;
		if(activityDataBean==null||activityDataBean.getProperActivityInfo()==null){
			return orderRemainDay;
		}
		long endTime = activityDataBean.getProperActivityInfo().getEndTime();
		// Adds the elapsed realtime since the server time was recorded to that server time, so
		// changes to the device clock do not matter. For example, server time 1,000,000 with
		// recorded elapsed 5,000 and current elapsed 8,000 gives 1,003,000; with an end of
		// 1,010,000 the result is 7,000, and it stays 0 once the end has passed.
		long nowTime = activityDataBean.getServerTime()+(SystemClock.elapsedRealtime() - activityDataBean.getElapsedRealtime());
		if(nowTime<endTime){
			orderRemainDay = endTime - nowTime;
		}
		return orderRemainDay;

	}


	/**
	 * 活动剩余天节点
	 * @return
	 */
	public long getBigPromotionRemainDay(){
		if(activityDataBean==null){
			return 0;
		}
		long orderRemainDay = 0;
		// Counts down to getDiscountEndTime rather than to the activity end; that method returns 0
		// when there is no activity info, which makes the result 0.
		long endTime = getDiscountEndTime();
		long nowTime = activityDataBean.getServerTime()+(SystemClock.elapsedRealtime() - activityDataBean.getElapsedRealtime());
		if(nowTime<endTime){
			orderRemainDay = endTime - nowTime;
		}
		return orderRemainDay;
	}

	/**
	 * 优惠期剩余天数
	 * @return
	 */
	public int getRepairRemainDay(){
		// Divides by 86,400,000, the number of milliseconds in a day, and truncates: 129,600,000
		// gives 1.
		return (int)(repair.warrantyRemainTime/86400000L);
	}


	public long getDiscountEndTime(){
		if(activityDataBean==null||activityDataBean.getProperActivityInfo() ==null){
			return 0;
		}
		//判断当前是在哪个优惠
		int  activityType = getRealWareRuleType();
		long limitTime ;
		// Takes the earlier of match time plus deadline duration and the activity end. For
		// example, 100 + 50 against an end of 120 gives 120. Other types use the earlier of
		// warranty time and activity end.
		if(activityType == 2){
			limitTime = Math.min(repair.matchTime+activityDataBean.getProperActivityInfo().getDiscountDeadlineDuration(),activityDataBean.getProperActivityInfo().getEndTime());
		}else {
			limitTime = Math.min(repair.warrantyTime,activityDataBean.getProperActivityInfo().getEndTime());
		}
		return limitTime;
	}

	public String getWareRealPrice(){
		if(activityDataBean==null){
			return "";
		}
		String  price = "";
		// 没有优惠活动
		int  activityType = getRealWareRuleType();
		if(activityType == 0){
			return price;
		}else{
			WareActivityInfo wareActivityInfo = activityDataBean.getProperActivityInfo();
			// Type 1 uses the ware's own sale price even when an activity exists.
			if(wareActivityInfo != null && activityType != 1){
				// 有活动有优惠
				price = String.valueOf(wareActivityInfo.getPayableFee());
			}else{
				// 没有活动优惠  或者 有活动没得优惠
				price = String.valueOf(activityDataBean.getWareDetailInfo().getSalePrice());
			}
		}
		return price;
	}

	/**
	 * Bom折后价
	 * @return
	 */
	public String getWareRealSalePointDisCountFee(){
		if(activityDataBean==null){
			return "";
		}
		String  price = "";
		// 没有优惠活动
		int  activityType = getRealWareRuleType();
		if(activityType == 0){
			return price;
		}else{
			WareActivityInfo wareActivityInfo = activityDataBean.getProperActivityInfo();
			if(wareActivityInfo != null && activityType != 1){
				// 有活动有优惠
				price = String.valueOf(wareActivityInfo.getSalePointDisCountFee());
			}else{
				// 没有活动优惠  或者 有活动没得优惠
				price = String.valueOf(activityDataBean.getWareDetailInfo().getSalePointDisCountFee());
			}
		}
		return price;
	}

	/**
	 * 原价
	 * @return
	 */
	public String getWareOriginalPrice(){
		if(activityDataBean==null){
			return "";
		}
		// Ignores the rule type, so any activity data gives the original price.
		return String.valueOf(activityDataBean.getWareDetailInfo().getOriPrice());
	}

	/**
	 * 原BOM价
	 * @return
	 */
	public String getWareRealPoint(){
		if(activityDataBean==null){
			return "";
		}
		String  price = "";
		// 没有优惠活动
		int  activityType = getRealWareRuleType();
		if(activityType ==0){
			return price;
		}else{
			WareActivityInfo wareActivityInfo = activityDataBean.getProperActivityInfo();
			if(wareActivityInfo !=null && activityType != 1){
				// 有活动有优惠
				price = String.valueOf(wareActivityInfo.getPoint());
			}else{
				// 没有活动优惠  或者 有活动没得优惠
				price = String.valueOf(activityDataBean.getWareDetailInfo().getPoint());
			}
		}
		return price;
	}
	
	/**
	 * 创建订单时候的BOM折后价
	 * @return
	 */
	public String getWareRealPointDisCountFee(){
		if(activityDataBean==null){
			return "";
		}
		String  price = "";
		// 没有优惠活动
		int  activityType = getRealWareRuleType();
		if(activityType ==0){
			return price;
		}else{
			WareActivityInfo wareActivityInfo = activityDataBean.getProperActivityInfo();
			if(wareActivityInfo !=null && activityType != 1){
				// 有活动有优惠
				price = String.valueOf(wareActivityInfo.getPointDisCountFee());
			}else{
				// 没有活动优惠  或者 有活动没得优惠
				price = String.valueOf(activityDataBean.getWareDetailInfo().getPointDisCountFee());
			}
		}
		return price;
	}
}
