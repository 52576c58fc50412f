/*
 * Renders one task row of a points list: an icon, a title, a description, a points badge and an
 * action button whose text, colors and tap behavior follow a status value. The row starts hidden
 * after inflation. Callers bind a TaskBean and the button labels through updateView, then drive
 * the button with setStatus or one of the duration-task updaters, all of which depend on that
 * bound bean. The status field is shared with the click listener, so a tap acts on the status set
 * most recently, not on the one in force when the row was bound.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cam.ddpai_overseas.R;
import com.kproduce.roundcorners.RoundTextView;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.app.ui.pistore.bean.DurationTaskBean;
import com.bririrex.app.ui.pistore.bean.TaskBean;
import com.bririrex.app.ui.util.TextUtils;

/**
 * 积分中心 - 单行积分项
 */
public class PointsCenterItemView extends BaseCustomView {
	private ImageView ivIcon;
	private TextView tvTitle;
	private TextView tvDes;
	private TextView tvDesNum;
	private RoundTextView tvBtn;
	private TextView tvBtnDes;
	private TextView tvSubDes;

	private String titleStr;
	private boolean showDivider;
	/**
	 * Labels captured by updateView and shown by setStatus for DONE and UNDONE; they stay null
	 * until updateView runs.
	 */
	private CharSequence doneStr;
	private CharSequence undoneStr;

	/**
	 * 状态(0 完成 1 未完成)
	 */
	public @interface Status {
		/** 完成 */
		int DONE = 0;
		/** 未完成 */
		int UNDONE = 1;
		/** 待领取 */
		int PENDING = 2;
		/** 已领取 */
		int RECEIVED = 3;
	}

	/**
	 * Read by the button's click listener at tap time; before any setStatus call, this default
	 * lets a freshly bound row invoke its button action.
	 */
	private @Status int status = Status.UNDONE;
	/**
	 * Assigned only at the end of updateView; while it is null, setStatus and both duration
	 * updaters return without touching any view.
	 */
	private TaskBean taskBean;


	public PointsCenterItemView(@NonNull Context context) {
		super(context);
	}

	public PointsCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public PointsCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void fillGone() {
		ViewUtils.fillVisibleOrGone(false, this);
	}

	public void fillVisible() {
		ViewUtils.fillVisibleOrGone(true, this);
	}

	public TaskBean getTaskBean() {
		return taskBean;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.points_center_item_layout;
	}

	@Override
	protected void initAttrs(@Nullable AttributeSet attrs) {
		// Index 1 is read as the title and index 0 as the divider flag, which defaults to shown
		// when absent; recycle releases the TypedArray, so no read may follow it.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PointsCenterItemView);
		titleStr = ta.getString(1);
		showDivider = ta.getBoolean(0, true);
		ta.recycle();
	}

	@Override
	protected void initView() {
		ivIcon = findViewById(R.id.iv_icon);
		tvTitle = findViewById(R.id.tv_title);
		tvDes = findViewById(R.id.tv_des);
		tvDesNum = findViewById(R.id.tv_des_num);
		tvBtn = findViewById(R.id.tv_btn);
		tvBtnDes = findViewById(R.id.tv_btn_des);
		tvSubDes = findViewById(R.id.tv_sub_des);
		View divider = findViewById(R.id.divider);

		// initView reads titleStr and showDivider, so it relies on initAttrs having filled them
		// first; an empty title keeps the layout's own text.
		if (!TextUtils.isEmpty(titleStr)) {
			tvTitle.setText(titleStr);
		}
		ViewUtils.fillVisibleOrGone(showDivider, divider);
		// The whole row is hidden after inflation and stays gone until a caller invokes
		// fillVisible.
		ViewUtils.fillVisibleOrGone(false, this);
	}

	public void setStatus(@Status int status) {
		// Nothing is recorded before a TaskBean is bound, so a status set that early is lost and
		// the listener keeps the previous one.
		if (taskBean == null) {
			return;
		}
		int points = taskBean.getPoints();
		switch (status) {
			case Status.DONE: {
				tvBtn.setText(doneStr);
				tvBtn.setTextColor(ContextCompat.getColor(context, R.color.black_30));
				tvBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white_grey_3));
				ViewUtils.fillVisibleOrGone(false, tvBtnDes);

				break;
			}
			case Status.UNDONE: {
				tvBtn.setText(undoneStr);
				tvBtn.setTextColor(Color.parseColor("#5D3A0B"));
				tvBtn.setBackgroundColor(Color.parseColor("#F7BD68"));
				ViewUtils.fillVisibleOrGone(false, tvBtnDes);

				break;
			}
			// PENDING and RECEIVED both label the button with the bound bean's points (50 gives
			// +50 plus the unit text) and reveal the hint line; they differ only in colors.
			case Status.PENDING: {
				tvBtn.setText("+" + points + "盯豆");
				tvBtn.setTextColor(ContextCompat.getColor(context, R.color.white_full));
				tvBtn.setBackgroundColor(Color.parseColor("#FF8E12"));
				ViewUtils.fillVisibleOrGone(true, tvBtnDes);

				break;
			}
			case Status.RECEIVED: {
				tvBtn.setText("+" + points + "盯豆");
				tvBtn.setTextColor(ContextCompat.getColor(context, R.color.black_30));
				tvBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.white_grey_3));
				ViewUtils.fillVisibleOrGone(true, tvBtnDes);

				break;
			}
		}

		// Stored after styling; a value outside the four cases changes no view but is still
		// stored, and then a tap does nothing.
		this.status = status;
	}

	/**
	 * 更新添加设备的持续时长任务
	 */
	public void updateAddDeiceDurationTask(DurationTaskBean durationTaskBean, boolean isVip) {
		if (taskBean == null) {
			return;
		}

		// The sub-description is made visible here, and nothing in this class hides it again.
		ViewUtils.fillVisibleOrGone(true, tvSubDes);
		tvSubDes.setText(durationTaskBean.getDes());

		// Claim states apply only when the task is done and the user is a VIP; any other
		// combination falls back to UNDONE.
		if (taskBean.isDone() && isVip) {
			long leftTime = durationTaskBean.getLeftTime();
			// A leftTime of exactly zero selects PENDING; any other value selects RECEIVED.
			setStatus(leftTime == 0 ? Status.PENDING : Status.RECEIVED);
			if (leftTime > 0) {
				// Milliseconds to whole days, truncated: 172,800,000 gives 2, and 86,399,999 gives
				// 0.
				int days = (int) (leftTime / (24 * 60 * 60 * 1000));
				tvBtnDes.setText(days + "天后可领");
			} else {
				tvBtnDes.setText("待领取");
			}

			// Runs after setStatus so the duration bean's points replace the TaskBean points that
			// setStatus has just written.
			tvBtn.setText("+" + durationTaskBean.getPoints() + "盯豆");
		} else {
			setStatus(Status.UNDONE);
		}
	}

	/**
	 * 更新城市提速的持续时长任务
	 */
	public void updateImproveTrafficDurationTask(DurationTaskBean durationTaskBean, boolean isVip) {
		if (taskBean == null) {
			return;
		}

		ViewUtils.fillVisibleOrGone(true, tvSubDes);
		tvSubDes.setText(durationTaskBean.getDes());

		if (taskBean.isDone() && isVip) {
			long leftTime = durationTaskBean.getLeftTime();
			// Same order as the add-device updater: status first, then the hint text, then the
			// button text, which overrides the text set by setStatus.
			setStatus(leftTime == 0 ? Status.PENDING : Status.RECEIVED);
			if (leftTime > 0) {
				int days = (int) (leftTime / (24 * 60 * 60 * 1000));
				tvBtnDes.setText(days + "天后可领");
			} else {
				tvBtnDes.setText("待领取");
			}

			tvBtn.setText("+" + durationTaskBean.getPoints() + "盯豆");
		} else {
			setStatus(Status.UNDONE);
		}
	}

	public void updateTitle(TaskBean taskBean, boolean isVipTask) {
		String des = taskBean.getDes();
		int taskMaxTimes = taskBean.getMaxTimes();
		int taskTimes = taskBean.getTimes();
		// VIP tasks append progress in full-width parentheses, e.g. des Watch, times 2, max 5
		// gives Watch（2/5）; other tasks show des alone.
		String title = isVipTask ? des + "（" + taskTimes + "/" + taskMaxTimes + "）" : des;
		tvTitle.setText(title);
	}

	public void updateView(TaskBean taskBean, @NonNull String des, int num, @NonNull CharSequence doneStr,
						   @NonNull CharSequence undoneStr, @NonNull VoidAction btnAction, @NonNull VoidAction btnHintAction) {
		// Binds the row as a non-VIP task, so the title carries no progress counter.
		updateView(taskBean, false, des, num, doneStr, undoneStr, btnAction, btnHintAction);
	}

	public void updateView(TaskBean taskBean, boolean isVipTask, @NonNull String des, int num, @NonNull CharSequence doneStr,
						   @NonNull CharSequence undoneStr, @NonNull VoidAction btnAction, @NonNull VoidAction btnHintAction) {
		// 任务标识
		String taskCode = taskBean.getTaskCode();
		// Any code not listed leaves the icon as it was; a null code throws, since a String switch
		// dereferences its value.
		switch (taskCode) {
			//签到
			case "1": {
				ivIcon.setImageResource(R.drawable.ic_points_sign_in);
				break;
			}
			//注册
			case "2": {
				ivIcon.setImageResource(R.drawable.ic_points_register);
				break;
			}
			//城市提速
			case "202": {
				ivIcon.setImageResource(R.drawable.ic_points_city_improve_traffic_auth);
				break;
			}
			//添加设备
			case "201": {
				ivIcon.setImageResource(R.drawable.ic_points_add_device);
				break;
			}
			//购买车险
			case "301": {
				ivIcon.setImageResource(R.drawable.ic_points_buy_warranty);
				break;
			}
			//观看广告视频
			case "101": {
				ivIcon.setImageResource(R.drawable.ic_points_browse_ad_video);
				break;
			}
			//购买商品
			case "302": {
				ivIcon.setImageResource(R.drawable.ic_points_buy_store_ware);
				break;
			}
		}

		updateTitle(taskBean, isVipTask);
		tvDes.setText(des);
		tvDesNum.setText("+" + num);

		// The badge text is always set but shown only for a positive num.
		ViewUtils.fillVisibleOrGone(num > 0, tvDesNum);
		// Kept for later setStatus calls; replacing them does not relabel the button until
		// setStatus runs again.
		this.doneStr = doneStr;
		this.undoneStr = undoneStr;

		// 按钮绑定事件
		tvBtn.setOnClickListener(v -> {
			// 点击按钮触发事件
			if (status == Status.UNDONE) {
				btnAction.invoke();
				return;
			}

			// DONE, RECEIVED and any other value fall through without an action.
			if (status == Status.PENDING) {
				btnHintAction.invoke();
				return;
			}
		});

		// Assigned last, so only setStatus calls made after updateView see the new bean; each
		// updateView call also replaces the button's listener.
		this.taskBean = taskBean;
	}
}
