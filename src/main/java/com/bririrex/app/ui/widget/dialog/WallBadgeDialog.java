/*
 * Shows a bottom dialog with a badge's year and name, then asks the server for available coupons
 * and, if it gets a non-empty list, turns the dialog into a coupon offer for the first one. The
 * bottom button changes role as the flow moves on: first it dismisses, then it claims the coupon
 * through a second request, and after a successful claim it opens a web page from the coupon's ad
 * link. Each request builds its parameters, runs the post call inside `map` and gets its threading
 * from `IoMainScheduler`. Only the latest subscription is kept, and it is disposed when the view
 * is destroyed.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.net.BaseResponse;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.rx.IoMainScheduler;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.activity.WebActivity;
import com.bririrex.app.ui.pistore.coupon.bean.AvailableCouponResponse;
import com.bririrex.app.ui.pistore.coupon.bean.CouponEntity;
import com.bririrex.app.ui.util.VToast;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 年度勋章弹框
 */
public class WallBadgeDialog extends BaseDialogFragment {
	public final static String TAG = "WallBadgeDialog";
	private int              year;
	private String              name;
	private ImageView               badgeClose;
	private ViewStub               couponStub;
	private TextView               badgeBtmBt, badgeName;
	/**
	 * Holds only the most recent subscription, because `receiveCoupon` assigns over the one set by
	 * `queryCoupon`.
	 */
	private io.reactivex.disposables.Disposable disposable;

	public WallBadgeDialog() {
		super();
	}

	public WallBadgeDialog(int year, String name) {
		super();
		// Kept in the arguments so a dialog the system re-creates still has them.
		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putString("name", name);
		setArguments(args);
	}

	@Override
	int getGravity() {
		return Gravity.BOTTOM;
	}

	@Override
	int getLayoutId() {
		return R.layout.dialog_wall_badge;
	}

	@Override
	void initView(View view) {
		// `requireArguments` throws `IllegalStateException` when no arguments were set.
		year = requireArguments().getInt("year");
		name = requireArguments().getString("name");
		badgeClose = view.findViewById(R.id.iv_badge_close);
		couponStub = view.findViewById(R.id.stub_badge_coupon);
		badgeBtmBt = view.findViewById(R.id.tv_single_cancel_btn);
		badgeBtmBt.setOnClickListener(v -> dismiss());
		badgeName = view.findViewById(R.id.tv_badge_name);
		badgeName.setText(name);
		TextView badgeYear = view.findViewById(R.id.tv_badge_year);
		badgeYear.setText(String.valueOf(year));
		// Runs only after every view is bound, because `showCouponView` uses `badgeName`,
		// `badgeClose` and `badgeBtmBt`.
		queryCoupon();
	}

	private void queryCoupon() {
		disposable = Observable.just(NetRequestUtils.getPostParams(true).setParams("purpose", 1))
							   .map((PostRequestParams params) -> HttpHelper.getInstance()
																			.postSyn(TAG, ServerApiV1.QUERY_MINE_AVAILABLE_COUPON,
																					 params,
																					 AvailableCouponResponse.class))
							   .compose(new IoMainScheduler<>()).subscribe((Consumer<BaseResponse<AvailableCouponResponse>>) (BaseResponse<AvailableCouponResponse> response) -> {
					// On success the payload is read from `errorInfo`. A failed response, an empty
					// list or an error leaves the dialog in its plain badge form, since the error
					// consumer does nothing.
					if (response.isSuccess()) {
						if (response.errorInfo.couponList != null && !response.errorInfo.couponList
								.isEmpty()) {
							showCouponView(response.errorInfo.couponList.get(0));
						}
					}
				}, (Consumer<Throwable>) (Throwable e) -> {
				});
	}

	/**
	 * Reports through `callBack`: the claimed `CouponEntity` when the response succeeds with a
	 * payload, and `null` for a failed response or a thrown error. A null `callBack` is skipped in
	 * every branch.
	 */
	private void receiveCoupon(long id, VCallBack callBack) {
		disposable = Observable.just(NetRequestUtils.getPostParams(true).setParams("id", id))
							   .map(params -> HttpHelper.getInstance()
														.postSyn(TAG, ServerApiV1.RECEIVE_COUPON, params, CouponEntity.class))
							   .compose(new IoMainScheduler<>())
							   .subscribe((Consumer<BaseResponse<CouponEntity>>) (BaseResponse<CouponEntity> response) -> {
								   if (response.isSuccess() && response.errorInfo != null) {
									   if (callBack != null)
										   callBack.callBack(response.errorInfo);
								   } else {
									   if (callBack != null)
										   callBack.callBack(null);
								   }
							   }, throwable -> {
								   if (callBack != null)
									   callBack.callBack(null);
							   });
	}

	private void showCouponView(CouponEntity couponEntity) {
		badgeName.setVisibility(View.GONE);
		badgeClose.setVisibility(View.VISIBLE);
		badgeClose.setOnClickListener(view -> dismiss());
		badgeBtmBt.setText(R.string.label_go_and_get);
		// A `ViewStub` is replaced by its layout on inflate, so this must run only once for each
		// view; the coupon query calls it at most once.
		View view = couponStub.inflate();
		TextView haveGetCouponView = view.findViewById(R.id.tv_badge_name_coupon);
		haveGetCouponView.setText(name);
		TextView couponTip = view.findViewById(R.id.tv_badge_coupon_tip);
		couponTip.setText(couponEntity.getActivityDes());
		TextView couponName = view.findViewById(R.id.coupon_name);
		couponName.setText(couponEntity.getScopeDes());
		TextView couponValueView = view.findViewById(R.id.coupon_value);
		couponValueView.setText(String.valueOf(couponEntity.getAmount()));
		TextView couponTypeView = view.findViewById(R.id.coupon_type);
		couponTypeView.setText(couponEntity.getActivityName());
		TextView remarkView = view.findViewById(R.id.tv_badge_coupon_remark);
		remarkView.setText(couponEntity.getExplainDes());
		// On a successful claim the `coupon_type` text becomes the claimed coupon's start–end date
		// range and the button becomes a "use" button. Any other result only shows the failure
		// toast, and the claim button stays in place so the user can try again.
		badgeBtmBt.setOnClickListener(clickedView -> receiveCoupon(couponEntity.getId(), o -> {
			if (o instanceof CouponEntity) {
				VToast.makeShort(R.string.label_go_and_get_success);
				CouponEntity claimedCoupon = (CouponEntity) o;
				String time = clickedView.getContext().getString(R.string.time_part,
						TimeUtils.formatDate(claimedCoupon.getStartTime(), true),
						TimeUtils.formatDate(claimedCoupon.getEndTime(), true));
				couponTypeView.setText(time);
				showUseBtn(badgeBtmBt, claimedCoupon);
			} else {
				VToast.makeShort(R.string.label_go_and_get_fail);
			}
			// The callback's return value is not used here.
			return null;
		}));
	}

	private void showUseBtn(TextView view, CouponEntity couponEntity) {
		view.setText(R.string.label_go_and_use);
		view.setOnClickListener(v -> {
			Intent intent = new Intent(v.getContext(), WebActivity.class);
			// `FLAG_ACTIVITY_CLEAR_TOP` makes an existing `WebActivity` in the task come forward,
			// with the activities above it cleared, instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("web_url", couponEntity.getAdLink());
			v.getContext().startActivity(intent);
			dismiss();
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Disposing here keeps a pending response from writing into views that no longer exist.
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
	}

}
