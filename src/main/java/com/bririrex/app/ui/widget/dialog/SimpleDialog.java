/*
 * Builds a reusable confirm/cancel dialog from one of two inflated layouts, picked by the HiCar
 * mode flag, and sizes it to the screen before it is shown. The constructor looks up every child
 * view, sends close, cancel and confirm clicks to this class's onClick, and computes width and
 * height. In HiCar mode those sizes are then replaced by initScreen and one aspect-ratio method,
 * and setViewLayoutParams installs the root view at the final size. Callers fill in the content
 * through setters, which make their target view visible as they fill it, and react to buttons
 * through one stored listener that both listener setters overwrite.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.adapter.update.UpdateInfoRecyclerAdapter;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.util.List;

public class SimpleDialog extends VDialog implements View.OnClickListener{
	private Context mContext;
	private ImageView mBtnSimpleClose;
	private EmojiconTextView mTvSimpleTitleBig;
	private EmojiconTextView mTvSimpleTitleSmall;
	/**
	 * Public as well as returned by getSimpleDes, so callers can change the description view
	 * directly.
	 */
	public EmojiconTextView mTvSimpleDes;
	private EmojiconTextView mTvSimpleHint;
	private ImageView mIvSimpleExplainImage;
	private TextView mBtnSimpleCancel;
	private TextView mBtnSimpleConfirm;
	/**
	 * Receives the three button callbacks; while it is null, clicks do nothing and the dialog
	 * stays open.
	 */
	private OnSimpleDialogClickListener mOnSimpleDialogClickListener;
	private RecyclerView mRvUpdateContain;
	private UpdateInfoRecyclerAdapter mUpdateInfoAdapter;
	private View mRootView;
	private LinearLayout btnLayout;
	/**
	 * Pixel size of the content view: set in the constructor, possibly replaced by initScreen,
	 * then passed to setViewLayoutParams.
	 */
	private int width;
	private int height;
	private View lineView;

	/**
	 * Each callback receives the dialog itself, so the handler decides whether to dismiss it;
	 * onClick never dismisses on its own.
	 */
	public static interface OnSimpleDialogClickListener {
		public void onCancel(SimpleDialog dialog);
		public void onConfirm(SimpleDialog dialog);
		public void onClose(SimpleDialog dialog);
	}
	
	/**
	 * Dismisses the dialog for every button, so subclasses only override the callbacks that need
	 * extra work.
	 */
	public static class OnSimpleDialogClickListenerAdapter implements OnSimpleDialogClickListener{
		@Override
		public void onCancel(SimpleDialog dialog) {
			dialog.dismiss();
		}
		
		@Override
		public void onConfirm(SimpleDialog dialog) {
			dialog.dismiss();
		}

		@Override
		public void onClose(SimpleDialog dialog) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Same dismiss-on-every-button behaviour, plus a back-key hook that the dialog's onBackPressed
	 * calls only when the stored listener is an instance of this class.
	 */
	public static class OnSimpleDialogWithBackClickListener implements OnSimpleDialogClickListener{
		@Override
		public void onCancel(SimpleDialog dialog) {
			dialog.dismiss();
		}
		
		@Override
		public void onConfirm(SimpleDialog dialog) {
			dialog.dismiss();
		}

		@Override
		public void onClose(SimpleDialog dialog) {
			dialog.dismiss();
		}

		public void onBackPressed(){}
	}
	
	public SimpleDialog(Context context) {
		super(context,"Simple_Dialog");
		mContext = context;
		LayoutInflater inflater = getLayoutInflater();
		// The layout is chosen once here; if the HiCar flag changes later, an existing dialog
		// keeps its layout. With no parent given, the size comes from setViewLayoutParams instead.
		mRootView = inflater.inflate(HicarServiceMgr.isHiCarMode?R.layout.hicar_dialog_simple_layout:R.layout.dialog_simple_layout, null);
        
        mBtnSimpleClose = (ImageView)mRootView.findViewById(R.id.btn_simple_dialog_close);
        mTvSimpleTitleBig = (EmojiconTextView) mRootView.findViewById(R.id.tv_simple_dialog_title_big);
        mTvSimpleTitleSmall = (EmojiconTextView) mRootView.findViewById(R.id.tv_simple_dialog_title_small);
        mTvSimpleDes = (EmojiconTextView) mRootView.findViewById(R.id.tv_simple_dialog_des);
        mTvSimpleHint = (EmojiconTextView)mRootView.findViewById(R.id.tv_simple_dialog_hint);
        mIvSimpleExplainImage = (ImageView)mRootView.findViewById(R.id.iv_simple_explain_image);
		mBtnSimpleCancel = (TextView)mRootView.findViewById(R.id.btn_simple_dialog_cancel);
        mBtnSimpleConfirm = (TextView)mRootView.findViewById(R.id.btn_simple_dialog_confirm);
        // Lets the hint text scroll when it is taller than its view.
        mTvSimpleHint.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The update list starts out with an empty adapter and stays hidden until
        // setUpdateInfoList fills it and shows it.
        mRvUpdateContain = mRootView.findViewById(R.id.rv_update_contain);
        RecyclerView.LayoutManager mRecyclerLayoutManager = new LinearLayoutManager(mContext);
        mUpdateInfoAdapter = new UpdateInfoRecyclerAdapter(mContext);
        mRvUpdateContain.setLayoutManager(mRecyclerLayoutManager);
        mRvUpdateContain.setAdapter(mUpdateInfoAdapter);
        lineView = mRootView.findViewById(R.id.divider_line);
        
        mBtnSimpleClose.setOnClickListener(this);
        mBtnSimpleCancel.setOnClickListener(this);
        mBtnSimpleConfirm.setOnClickListener(this);
        mTvSimpleDes.setMovementMethod(ScrollingMovementMethod.getInstance());
        // On a 1080x2340 portrait screen this gives 864x468. On 2340x1080 landscape the swap gives
        // 1080*0.8=864 and 2340*0.2=468, the same size, so the dialog keeps its size when the
        // screen rotates.
        DisplayMetrics metrics=mContext.getResources().getDisplayMetrics();
		int window_w = metrics.widthPixels;
		width = (int)(window_w * 0.8);
		int window_h = metrics.heightPixels;
		height = (int)(window_h * 0.2);
		if(window_w > window_h) {
			width = (int)(window_h * 0.8);
			height = (int)(window_w * 0.2);
		}
		// btnLayout is looked up only here, and the adapt methods use it, so initScreen and the
		// adapt methods need HiCar mode.
		if (HicarServiceMgr.isHiCarMode) {
			btnLayout = (LinearLayout) mRootView.findViewById(R.id.btn_layout);
			initScreen();
		}
		// Runs after every sizing step, so the content view gets the final width and height.
		setViewLayoutParams(width, height);
	}

	/**
	 * Converts design values to pixels through getScaleheigth: a 692x308 dialog, 40px text, 54
	 * side and 37 bottom padding on the buttons, 82-high buttons, a 26x82 divider and a 34x34
	 * close button. The other three adapt methods follow the same steps with different values.
	 */
	private void adapt4_3() {
		width = AdaptiveMgr.getInstance().getScaleheigth(692.0f);
		height = AdaptiveMgr.getInstance().getScaleheigth(308.0f);
		int textSize = AdaptiveMgr.getInstance().getScaleheigth(40f);
		mTvSimpleDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mBtnSimpleCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mBtnSimpleConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		int paddingLeft = AdaptiveMgr.getInstance().getScaleheigth(54);
		int paddingBottom = AdaptiveMgr.getInstance().getScaleheigth(37);
		btnLayout.setPadding(paddingLeft, 0, paddingLeft, paddingBottom);
		AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleCancel,AdaptiveMgr.WRAP_CONTENT,82.0f);
		AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleConfirm,AdaptiveMgr.WRAP_CONTENT,82.0f);
		AdaptiveMgr.setOldLinearParamsSite(lineView,26.0f,82.0f);
		// The params object is changed in place without setLayoutParams. That works because this
		// runs from the constructor before the root view is attached, so the first layout picks up
		// the values.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnSimpleClose.getLayoutParams();
		params.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(60.0f);
		params.topMargin = AdaptiveMgr.getInstance().getScaleheigth(40.0f);
		params.width = AdaptiveMgr.getInstance().getScaleheigth(34.0f);
		params.height = AdaptiveMgr.getInstance().getScaleheigth(34.0f);
	}

	/**
	 * Differs from adapt4_3 only in the height, 358 instead of 308, and the close button's top
	 * margin, 50 instead of 40.
	 */
	private void adapt3_4() {
		width = AdaptiveMgr.getInstance().getScaleheigth(692.0f);
		height = AdaptiveMgr.getInstance().getScaleheigth(358.0f);
		int textSize = AdaptiveMgr.getInstance().getScaleheigth(40f);
		mTvSimpleDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mBtnSimpleCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mBtnSimpleConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		int paddingLeft = AdaptiveMgr.getInstance().getScaleheigth(54);
		int paddingBottom = AdaptiveMgr.getInstance().getScaleheigth(37);
		btnLayout.setPadding(paddingLeft, 0, paddingLeft, paddingBottom);
		AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleCancel,AdaptiveMgr.WRAP_CONTENT,82.0f);
		AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleConfirm,AdaptiveMgr.WRAP_CONTENT,82.0f);
		AdaptiveMgr.setOldLinearParamsSite(lineView,26.0f,82.0f);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnSimpleClose.getLayoutParams();
		params.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(60.0f);
		params.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50.0f);
		params.width = AdaptiveMgr.getInstance().getScaleheigth(34.0f);
		params.height = AdaptiveMgr.getInstance().getScaleheigth(34.0f);
	}
	/**
	 * Bottom padding is half the side padding, using integer division: a scaled 72 gives 72 on the
	 * sides and 36 at the bottom.
	 */
	private void adapt24_9() {
		width = AdaptiveMgr.getInstance().getScaleheigth(1080.0f);
		height = AdaptiveMgr.getInstance().getScaleheigth(405.0f);
		int textSize = AdaptiveMgr.getInstance().getScaleheigth(48f);
		mTvSimpleDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mBtnSimpleCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mBtnSimpleConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		int paddingLe = AdaptiveMgr.getInstance().getScaleheigth(72);
		btnLayout.setPadding(paddingLe, 0, paddingLe, paddingLe/2);
		AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleCancel,AdaptiveMgr.WRAP_CONTENT,108.0f);
		AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleConfirm,AdaptiveMgr.WRAP_CONTENT,108.0f);
		AdaptiveMgr.setOldLinearParamsSite(lineView,48.0f,108.0f);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnSimpleClose.getLayoutParams();
		params.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(60.0f);
		params.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50.0f);
		params.width = AdaptiveMgr.getInstance().getScaleheigth(34.0f);
		params.height = AdaptiveMgr.getInstance().getScaleheigth(34.0f);
	}
	/**
	 * Uses the largest text (70) and button height (160) of the four, with equal side and bottom
	 * padding.
	 */
	private void adapt16_9() {
		width = AdaptiveMgr.getInstance().getScaleheigth(1080.0f);
		height = AdaptiveMgr.getInstance().getScaleheigth(620.0f);
		int textSize = AdaptiveMgr.getInstance().getScaleheigth(70f);
		mTvSimpleDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mBtnSimpleCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mBtnSimpleConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		int paddingLe = AdaptiveMgr.getInstance().getScaleheigth(72);
		btnLayout.setPadding(paddingLe, 0, paddingLe, paddingLe);
		AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleCancel,AdaptiveMgr.WRAP_CONTENT,160.0f);
		AdaptiveMgr.setOldLinearParamsSite(mBtnSimpleConfirm,AdaptiveMgr.WRAP_CONTENT,160.0f);
		AdaptiveMgr.setOldLinearParamsSite(lineView,52.0f,160.0f);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBtnSimpleClose.getLayoutParams();
		params.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(60.0f);
		params.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50.0f);
		params.width = AdaptiveMgr.getInstance().getScaleheigth(34.0f);
		params.height = AdaptiveMgr.getInstance().getScaleheigth(34.0f);
	}

	/**
	 * Baseline size from AdaptiveMgr's screen size: on a 1920x1080 landscape screen it is 960x320
	 * (half the width, a third of that for the height); on a 1080-wide portrait screen it is
	 * 756x378. A matching aspect-ratio method then replaces both values. If none matches, the
	 * baseline stays and text and padding keep their layout defaults.
	 */
	private void initScreen() {
		int windowH = AdaptiveMgr.getInstance().screen_h;
		int windowW = AdaptiveMgr.getInstance().screen_w;
		if(windowW > windowH) {
			width = AdaptiveMgr.getInstance().screen_w/2;
			height =  width/3;
		}else {
			width = (int)(AdaptiveMgr.getInstance().screen_w * 0.7);
			height = width/2;
		}
		// Checked in this order and only the first match runs, so a screen that passes more than
		// one check gets the earlier one.
		if (AdaptiveMgr.getInstance().isScreen3_4()) {
			adapt3_4();
		} else if (AdaptiveMgr.getInstance().isScreen4_3()) {
			adapt4_3();
		}else if(AdaptiveMgr.getInstance().isScreen16_9()){
			adapt16_9();
		}else if(AdaptiveMgr.getInstance().isScreen24_9()){
			adapt24_9();
		}
	}

	/**
	 * Returns the measured {width, height} of the update list as given by DisplayUtils, and logs
	 * it.
	 */
	public int[] getContentContainSize() {
		int[] xy = DisplayUtils.getViewdSize(mRvUpdateContain);
		VLog.v("VDialog","ContentContainSize width: "+xy[0]+"height: "+xy[1]);
		return xy;
	}

	public TextView getSimpleCancelButton() {
		return mBtnSimpleCancel;
	}
	
	public TextView getSimpleConfirmButton() {
		return mBtnSimpleConfirm;
	}
	
	public TextView getSimpleDes() {
		return mTvSimpleDes;
	}

	public ImageView getSimpleExplainImage() { return mIvSimpleExplainImage; }
	
	public TextView getSimpleHint() {
		return mTvSimpleHint;
	}
	
	public TextView getSimpleTitleBig() {
		return mTvSimpleTitleBig;
	}
	
	public TextView getSimpleTitleSmall() {
		return mTvSimpleTitleSmall;
	}

	/**
	 * The base back handling runs first. Only a listener of the back-aware type is told
	 * afterwards; a plain OnSimpleDialogClickListener gets no back notification.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (null != mOnSimpleDialogClickListener && mOnSimpleDialogClickListener instanceof OnSimpleDialogWithBackClickListener) {
			((OnSimpleDialogWithBackClickListener)mOnSimpleDialogClickListener).onBackPressed();
		}
	}

	/**
	 * Routes by view id to the matching callback; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_simple_dialog_cancel:
			if(mOnSimpleDialogClickListener!=null) {
				mOnSimpleDialogClickListener.onCancel(SimpleDialog.this);
			}
			break;
		case R.id.btn_simple_dialog_close:
			if(mOnSimpleDialogClickListener!=null) {
				mOnSimpleDialogClickListener.onClose(SimpleDialog.this);
			}
			break;
		case R.id.btn_simple_dialog_confirm:
			if(mOnSimpleDialogClickListener!=null) {
				mOnSimpleDialogClickListener.onConfirm(SimpleDialog.this);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * With scrollable false, the touch listener returns true, so it consumes every touch and the
	 * movement method never scrolls; with true it returns false and touches reach the scrolling.
	 * Each call replaces the previous touch listener.
	 */
	public void setDesScrollable(final boolean scrollable) {
		mTvSimpleDes.setScrollbarFadingEnabled(!scrollable);
		mTvSimpleDes.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !scrollable;
			}

		});
	}
	
	/**
	 * Writes the same field as setSimpleDialogClickListener, so whichever setter ran last decides
	 * which listener is used.
	 */
	public void setOnSimpleDialogWithBackClickListener(OnSimpleDialogWithBackClickListener l) {
		mOnSimpleDialogClickListener = l;
	}
	
	public void setSimpleCancelTxt(@StringRes int strRes) {
		setSimpleCancelTxt(mContext.getString(strRes));
	}
	
	public void setSimpleCancelTxt(@NonNull String str) {
		mBtnSimpleCancel.setText(str);
	}

	/**
	 * The divider is shown and hidden together with the cancel button.
	 */
	public void setSimpleCancelVisible(boolean b) {
		mBtnSimpleCancel.setVisibility(b?View.VISIBLE:View.GONE);
		lineView.setVisibility(b?View.VISIBLE:View.GONE);
	}

	public void setSimpleCloseVisible(boolean b) {
		mBtnSimpleClose.setVisibility(b?View.VISIBLE:View.GONE);
	}
	
	public void setSimpleConfirmColor(int color) {
		mBtnSimpleConfirm.setTextColor(color);
	}
	
	public void setSimpleConfirmTxt(@StringRes int strRes) {
		setSimpleConfirmTxt(mContext.getString(strRes));
	}
	
	public void setSimpleConfirmTxt(String str) {
		mBtnSimpleConfirm.setText(str);
	}

	/**
	 * Unlike the cancel setter, this leaves the divider untouched.
	 */
	public void setSimpleConfirmVisible(boolean b) {
		mBtnSimpleConfirm.setVisibility(b?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Looks the id up as a string resource, then goes through the String overload.
	 */
	public void setSimpleDes(int strRes) {
		setSimpleDes(mContext.getString(strRes));
	}
	
	public void setSimpleDes(String message) {
		mTvSimpleDes.setString(message);
	}

	/**
	 * Style 0 is Typeface.NORMAL, and 15sp replaces any pixel text size set by the adapt methods.
	 */
	public void setSimpleDesSmall(String message) {
		mTvSimpleDes.setString(message);
		mTvSimpleDes.setTypeface(Typeface.defaultFromStyle(0));
		mTvSimpleDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	}

	public void setSimpleDialogClickListener(OnSimpleDialogClickListener l) {
		mOnSimpleDialogClickListener = l;
	}

	/**
	 * Makes the image visible before setting it, so a single call both shows and fills it.
	 */
	public void setSimpleExplainImage(@DrawableRes int id) {
		mIvSimpleExplainImage.setVisibility(View.VISIBLE);
		mIvSimpleExplainImage.setImageResource(id);
	}

	public void setSimpleHint(int strRes) {
		setSimpleHint(mContext.getString(strRes));
	}
	
	/**
	 * Making the hint visible is part of setting it; there is no matching call here to hide it
	 * again.
	 */
	public void setSimpleHint(String hint) {
		mTvSimpleHint.setVisibility(View.VISIBLE);
		mTvSimpleHint.setString(hint);
	}
	
	public void setSimpleTitleBig(@StringRes int strRes) {
		setSimpleTitleBig(mContext.getString(strRes));
	}
	
	public void setSimpleTitleBig(@NonNull String title) {
		mTvSimpleTitleBig.setVisibility(View.VISIBLE);
		mTvSimpleTitleBig.setString(title);
	}
	
	public void setSimpleTitleSmall(@StringRes int strRes) {
		setSimpleTitleSmall(mContext.getString(strRes));
	}
	
	public void setSimpleTitleSmall(@NonNull String title) {
		mTvSimpleTitleSmall.setVisibility(View.VISIBLE);
		mTvSimpleTitleSmall.setString(title);
	}

	/**
	 * Swaps the description for the update list: the description is hidden, the list is shown and
	 * the entries go to the adapter.
	 */
	public void setUpdateInfoList(List<UpdateInfo> mList) {
		mTvSimpleDes.setVisibility(View.GONE);
		mRvUpdateContain.setVisibility(View.VISIBLE);
		mUpdateInfoAdapter.addListData(mList);
	}
	
	/**
	 * Reinstalls the root view as the content at the given pixel size, so callers can resize the
	 * dialog after construction.
	 */
	public void setViewLayoutParams(int width, int height) {
		setContentView(mRootView, new ViewGroup.LayoutParams(width, height));
	}
}
