/*
 * Shows a pager's tabs as icons, with a caption under the icon on every tab except the centre one,
 * and restyles them whenever the selected page changes. addIconTab builds each tab: a bare
 * ImageView, or a vertical LinearLayout holding the icon at IMG_POS and the page title at
 * TEXT_POS. onPagePostSelected later finds each tab by its child index in tabsContainer and tells
 * the two kinds apart with an instanceof check, so the two methods must keep the same layout.
 * Icons are swapped between the adapter's normal and selected drawables. Caption colours, bold
 * text and backgrounds differ between the car version and the other build.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 
 * 首页顶部viewpager指示器<br/>
 * 1，居中位置的指示器显示的图片。其他位置的指示器显示图片文字结合
 */
public class HomePagerSlidingTabStrip extends PagerSlidingTabStrip{
	/**
	 * Loaded on the first page selection; a null textSelectColors means the colours have not been
	 * read yet.
	 */
	private int    textUnSelectColor;
	private int[]  textSelectColors;
	/**
	 * Child indices inside a captioned tab; onPagePostSelected casts the children found at these
	 * indices, so the build order in addIconTab must match.
	 */
	private static final int IMG_POS = 0;
	private static final int TEXT_POS = 1;

	public HomePagerSlidingTabStrip(Context context){
		super(context);
	}

	public HomePagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomePagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * A tab is wrapped only when captions are on and the position is not the centre one; in every
	 * other case the bare ImageView becomes the tab.
	 */
	@Override
    protected void addIconTab(final int position, final Drawable res) {
        ImageView imageview = new ImageView(getContext());
        View parent = imageview;
        imageview.setImageDrawable(res);
		imageview.setAdjustViewBounds(true);
        if(isIconShowText && !isCenterPosion(position)) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            // The icon is a square of tabIconSize on each side, so the caption below sets the rest
            // of the tab's height.
            FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(tabIconSize, tabIconSize);
            linearLayout.addView(imageview, IMG_POS, imgLayoutParams);
            TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            textView.setGravity(Gravity.CENTER);
            // This starting colour lasts only until onPagePostSelected runs, which sets caption
            // colours again.
            textView.setTextColor(getContext().getResources().getColor(R.color.widget_home_pager_tab_text_unselect_color));
            // Wrapped tabs need the adapter to return a non-null title for this position.
            String text = pager.getAdapter().getPageTitle(position).toString();
            textView.setText(text);
            FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Gap between icon and caption: 5 dp on the car version, 2 dp otherwise.
            textLayoutParams.topMargin = DisplayUtils.dip2px(getContext(), GlobalConfig.isCarVersion() ? 5.0f : 2.0f);
            linearLayout.addView(textView, TEXT_POS, textLayoutParams);
            parent = linearLayout;
        }
        this.addTab(position, parent);
    }
	
	/**
	 *
	 * 页面选择发生在变化,更新指示区域当前视图显示;当前位置图片更换为选择图片，
	 */
	@Override
    public void onPagePostSelected(int position) {
        // Returning here also skips the colour loading, which then waits for the next call that
        // has a pager.
        if(pager == null) {
            return;
        }
        if(textSelectColors == null){
			textSelectColors = new int[4];
			Resources resources = getContext().getResources();
			textSelectColors[0] = resources.getColor(R.color.black_full);
			textSelectColors[1] = resources.getColor(R.color.black_full);
			textSelectColors[2] = resources.getColor(R.color.black_full);
			textSelectColors[3] = resources.getColor(R.color.black_full);
			textUnSelectColor = resources.getColor(R.color.color_2b2f33);
		}
		// With an adapter that is not an IconTabProvider, selection changes nothing in the tabs.
		if(pager.getAdapter() instanceof IconTabProvider){
            for (int i = 0; i < tabCount; i++) { // 将之前选中view还原成unselect,除当前选择位置
				if (i != position) {
					// A LinearLayout child is a captioned tab from addIconTab; anything else is
					// taken to be a bare ImageView.
					View view = tabsContainer.getChildAt(i);
					if(view instanceof LinearLayout){
						ViewGroup viewGroup = (ViewGroup)view;
						((ImageView)viewGroup.getChildAt(IMG_POS)).setImageDrawable(((IconTabProvider) pager.getAdapter()).getPageIconRes(i));
						((ImageView)viewGroup.getChildAt(IMG_POS)).setAdjustViewBounds(true);
						// On the car version, unselected tabs get the divider background and a
						// gray caption, and their bold flag is not cleared in this branch.
						if(GlobalConfig.isCarVersion()){
							view.setBackgroundResource(R.drawable.car_divide);
							((TextView) ((ViewGroup) view).getChildAt(TEXT_POS)).setTextColor(getResources().getColor(R.color.gray_8d959d));
						}else{
							((TextView)viewGroup.getChildAt(TEXT_POS)).setTextColor(textUnSelectColor);
							((TextView)viewGroup.getChildAt(TEXT_POS)).getPaint().setFakeBoldText(false);
						}

					}else{
						ImageView imageView = (ImageView)view;
						imageView.setImageDrawable(((IconTabProvider) pager.getAdapter()).getPageIconRes(i));
						imageView.setAdjustViewBounds(true);
					}
				}
			}
			// The selected tab is styled after the loop, which skipped it.
			View view = tabsContainer.getChildAt(position);
			if(view instanceof LinearLayout){
				ViewGroup viewGroup = (ViewGroup)view;
				((ImageView)viewGroup.getChildAt(IMG_POS)).setImageDrawable(((IconTabProvider) pager.getAdapter()).getPageSelectedIconRes(position));
				((ImageView)viewGroup.getChildAt(IMG_POS)).setAdjustViewBounds(true);
				if(GlobalConfig.isCarVersion()) {
					// This colour replaces the divider background that the tab gets again once it
					// is no longer selected.
					view.setBackgroundColor(getResources().getColor(R.color.blue_2271f2));
					((TextView) ((ViewGroup) view).getChildAt(TEXT_POS)).setTextColor(getResources().getColor(R.color.white_efecf2));
				}else{
					// Positions past the colour table fall back to entry 0. For example, position
					// 2 uses entry 2, while position 5 with four entries uses entry 0.
					int index = textSelectColors.length <= position ? 0 : position;
					((TextView)viewGroup.getChildAt(TEXT_POS)).setTextColor(textSelectColors[index]);
					((TextView)viewGroup.getChildAt(TEXT_POS)).getPaint().setFakeBoldText(true);
				}
			}else{
				ImageView imageView = (ImageView)view;
				imageView.setImageDrawable(((IconTabProvider) pager.getAdapter()).getPageSelectedIconRes(position));
				imageView.setAdjustViewBounds(true);
			}
		}
	}
}
