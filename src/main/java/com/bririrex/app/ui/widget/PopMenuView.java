/*
 * Builds a horizontal popup menu from two parallel arrays, one image resource and one string
 * resource per entry, and hands it to the inherited showActionWindow. showMenuPop stores the
 * arrays and the listener in fields first, because getImgView reads them while building. Each
 * tapped entry reports its array index to the listener.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.util.DisplayUtils;

public class PopMenuView extends PopupView{

	private AdapterView.OnItemClickListener itemListener;

	private int[] menuIds;
	private int[] imgIds;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Passes a null parent, the tapped entry view, its index from the tag, and the view
			// id; entry layouts are given no id, so that id is View.NO_ID.
			itemListener.onItemClick(null, view, (Integer)view.getTag(),view.getId());
		}
	};

	private View getImgView(Context ctx) {
		int txt_size = ctx.getResources().getDimensionPixelSize(R.dimen.font_size_12);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundResource(R.drawable.pop_menu);

        //横向item params
        LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        item_params.gravity = Gravity.CENTER;
        // Weight 1 on every entry lets the entries share any spare width equally.
        item_params.weight = 1;
        //图片 params
        LinearLayout.LayoutParams item_img_params = new LinearLayout.LayoutParams(ctx.getResources().getDimensionPixelOffset(R.dimen.pop_menu_img),ctx.getResources().getDimensionPixelOffset(R.dimen.pop_menu_img));
        item_img_params.gravity = Gravity.CENTER;
        //item分割线 params
		LinearLayout.LayoutParams item_view_params = new LinearLayout.LayoutParams(1,DisplayUtils.dip2px(ctx,20));
		item_view_params.gravity = Gravity.CENTER_VERTICAL;
		item_view_params.setMargins(5,5,5,5);
		//item描述文字 params
		LinearLayout.LayoutParams item_txt_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		item_txt_params.gravity = Gravity.CENTER;
		//填充数据
		int padding = DisplayUtils.dip2px(ctx, 10);
		// Loops over imgIds, so menuIds must be at least as long; an empty imgIds yields an empty
		// bar.
		for (int i = 0; i < imgIds.length; i++) {
			//add item
			LinearLayout item_layout = new LinearLayout(ctx);
			item_layout.setBackgroundResource(R.drawable.setting_sel_item_bg_null);
			item_layout.setOrientation(LinearLayout.VERTICAL);
			// Vertical padding is a quarter of the horizontal padding by integer division: if 10
			// dp is 30 px, the top and bottom get 7 px.
			item_layout.setPadding(padding, padding/4, padding, padding/4);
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
			if (i != imgIds.length-1) {
				ImageView view = new ImageView(ctx);
				view.setBackgroundColor(ctx.getResources().getColor(R.color.comm_view_divider_color));
				layout.addView(view, item_view_params);
			}

			// The tag holds the entry index, not the child index, and the two differ once dividers
			// are added.
			item_layout.setTag(i);
			item_layout.setOnClickListener(onClickListener);
		}

		return layout;
	}

	public  void showMenuPop(Context ctx, View anchorView, int[]menuIds, int[]imgIds, AdapterView.OnItemClickListener itemListener, int xoffset) {
		this.menuIds = menuIds;
		this.imgIds = imgIds;
		this.itemListener = itemListener;
		showActionWindow(ctx, anchorView, getImgView(ctx), xoffset);
	}

}
