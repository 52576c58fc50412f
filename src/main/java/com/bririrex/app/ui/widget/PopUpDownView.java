/*
 * Shows a full-screen popup that slides up from the bottom, with a grid of icon-and-label entries
 * built from parallel image and string resource arrays. showPopWindow stores the arrays and the
 * item listener, inflates the grid layout and opens a PopupWindow held in a field.
 * dismissPopwindow, the background tap and the cancel button close it. With isShare set, the host
 * Activity window is dimmed while the popup is open and restored on dismiss, and the Context is
 * cast to Activity, so it must be one.
 */
package com.bririrex.app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * PopWindow 自动从底部弹出
 */
public class PopUpDownView {
	
	private static final String TAG = "PopUpDownView";

	/**
	 * Cleared by the dismiss listener, so it is null after a popup has closed.
	 */
	private PopupWindow window;

	private AdapterView.OnItemClickListener itemListener;

	private int[] menuIds;

	private int[] imgIds;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Reports the entry index from the tag as position, with a null parent.
			itemListener.onItemClick(null, view, (Integer) view.getTag(), view.getId());
		}
	};

	/**
	 * Builds a horizontal bar with one column per imgIds entry, each an icon over a label, with 1
	 * px dividers between columns; taps go through onClickListener.
	 */
	private View getView(Context ctx) {
		int txt_size = ctx.getResources().getDimensionPixelSize(R.dimen.font_size_12);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundResource(R.drawable.pop_menu);

		//横向item params
		LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		item_params.gravity = Gravity.CENTER;
		item_params.weight = 1;
		//图片 params
		LinearLayout.LayoutParams item_img_params = new LinearLayout.LayoutParams(ctx.getResources().getDimensionPixelOffset(R.dimen.pop_menu_img), ctx.getResources().getDimensionPixelOffset(R.dimen.pop_menu_img));
		item_img_params.gravity = Gravity.CENTER;
		//item分割线 params
		LinearLayout.LayoutParams item_view_params = new LinearLayout.LayoutParams(1, DisplayUtils.dip2px(ctx, 20));
		item_view_params.gravity = Gravity.CENTER_VERTICAL;
		item_view_params.setMargins(5, 5, 5, 5);
		//item描述文字 params
		LinearLayout.LayoutParams item_txt_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		item_txt_params.gravity = Gravity.CENTER;
		//填充数据
		int padding = DisplayUtils.dip2px(ctx, 10);
		for (int i = 0; i < imgIds.length; i++) {
			//add item
			LinearLayout item_layout = new LinearLayout(ctx);
			item_layout.setBackgroundResource(R.drawable.setting_sel_item_bg_null);
			item_layout.setOrientation(LinearLayout.VERTICAL);
			item_layout.setPadding(padding, padding / 4, padding, padding / 4);
			item_layout.setLayoutParams(item_params);
			ImageView img_view = new ImageView(ctx);
			img_view.setImageResource(imgIds[i]);
			item_layout.addView(img_view, item_img_params);

			TextView text_view = new TextView(ctx);
			text_view.setText(menuIds[i]);
			text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt_size);
			text_view.setTextColor(ctx.getResources().getColor(R.color.comm_text_color_black));
			item_layout.addView(text_view, item_txt_params);

			layout.addView(item_layout);
			//add view
			if (i != imgIds.length - 1) {
				ImageView view = new ImageView(ctx);
				view.setBackgroundColor(ctx.getResources().getColor(R.color.comm_view_divider_color));
				layout.addView(view, item_view_params);
			}

			item_layout.setTag(i);
			item_layout.setOnClickListener(onClickListener);
		}

		return layout;
	}

	private View getXmlView(Context context) {
		// The background view and the cancel button both dismiss through the window field, which
		// showPopWindow assigns right after this layout is built.
		View view = View.inflate(context, R.layout.gridview_share_layout, null);
		View viewBg = view.findViewById(R.id.viewBg);
		viewBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		GridView gridView = (GridView) view.findViewById(R.id.share_gridView);
		ImageView cancelBtn = (ImageView) view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		MyAdapter mAdapter = new MyAdapter(context);
		gridView.setAdapter(mAdapter);
		// Grid taps go straight to the caller's listener with the adapter position, and getItemId
		// returns that same index as the id.
		gridView.setOnItemClickListener(itemListener);

		return view;
	}

	/**
	 * Non-static, so it reads imgIds and menuIds from the enclosing instance each time a cell is
	 * bound; the count follows imgIds, so menuIds must be at least as long.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imgIds.length;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;

			// On first use a cell is inflated and its two child views are cached in a ViewHolder;
			// recycled cells reuse them and only rebind the icon and label.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.gridview_share_item, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.share_iv);
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.share_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			viewHolder.icon.setImageResource(imgIds[i]);
			viewHolder.text.setText(menuIds[i]);

			return convertView;
		}
	}

	static class ViewHolder {
		ImageView icon;
		TextView text;
	}

	/**
	 * 设置背景透明度
	 *
	 * @param bg
	 */
	public void backgroundAlpha(Context context, float bg) {
		// A non-Activity context throws ClassCastException; the alpha applies to the whole
		// activity window behind the popup.
		Activity activityWindow = (Activity) context;
		WindowManager.LayoutParams lp = activityWindow.getWindow()
				.getAttributes();
		lp.alpha = bg; // 0.0-1.0
		activityWindow.getWindow().setAttributes(lp);
	}

	public void dismissPopwindow() {
		// Does nothing when no popup exists or it is already hidden.
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}

	/**
	 * 通过加载XML布局显示弹窗
	 */
	public void showPopWindow(Context context, View anchorView, int[] menuIds, int[] imgIds, AdapterView.OnItemClickListener itemListener, boolean isShare) {
		this.menuIds = menuIds;
		this.imgIds = imgIds;
		this.itemListener = itemListener;
		// The fields are set before getXmlView because its adapter and grid listener read them.
		showPopWindow(context, anchorView, getXmlView(context), isShare);
	}

	private void showPopWindow(final Context context, View parentView, View contentView, final boolean isShare) {
		final int height = DisplayUtils.getScreenHeight(context);
		// Screen height plus status bar height plus the bottom height, e.g. 2000 + 80 + 120 = 2200
		// px, which is taller than the screen height alone.
		int contentHeight = height + DisplayUtils.getStatusBarHeight(context) +
				DisplayUtils.getBottomKeyboardHeight((Activity) context);
		window = new PopupWindow(
				contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				contentHeight);


		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Dimming happens only for share popups, and the dismiss listener undoes it under the same
		// flag.
		if (isShare)
			backgroundAlpha(context, 0.5f);
		// 设置PopWindow可获取焦点
		window.setFocusable(true);
		// 设置popWindow的显示和消失动画
		window.setAnimationStyle(R.style.CustomePopWindow_anim_style);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (isShare)
					backgroundAlpha(context, 1f);
				// After this, dismissPopwindow does nothing until a new popup is shown.
				window = null;
			}
		});
		// With clipping off, the window is not forced inside the screen bounds, which the
		// oversized height needs.
		window.setClippingEnabled(false);
		// With zero offsets, the window sits against the bottom of the anchor's window.
		window.showAtLocation(parentView, Gravity.BOTTOM, 0, 0); // 左，上
	}
}
