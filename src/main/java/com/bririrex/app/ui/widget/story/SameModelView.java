/*
 * Shows a card for a story's product model that links to where the model can be bought and to an
 * explanation page. updateView looks the model up through the app's product service. It then
 * checks which of the buy URL, explanation name and mini logo are non-empty to choose visibility,
 * label text and picture. Finally it wires click handlers that open a web page or an external
 * intent and record a report event. init must bind the inflated children first, and every handler
 * reads the ProductInfo captured by the latest updateView call.
 */
package com.bririrex.app.ui.widget.story;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.resmgr.model.ProductInfo;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.router.RouterHelper;
import com.bririrex.app.ui.util.GlideUtils;
import com.bririrex.app.ui.util.TextUtils;
import com.bririrex.app.ui.util.VViewInflate;
import com.bririrex.app.ui.util.span.SpanUtils;

public class SameModelView extends FrameLayout{
	private final Context mContext;
	public RelativeLayout rlContainer;
	public ImageView ivBuySamePic;
	public ImageView ivBuySameJump;
	public ImageView ivGoto;
	public View blank;
    public TextView tvBuySameFrom;
    public LinearLayout llNormalBg;
    public ImageView ivBuyBg;

    public SameModelView(Context context) {
        this(context, null);
    }

    public SameModelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SameModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }
    /**
     * Inflates the layout into this view and binds the children that updateView toggles.
     * findViewById returns null for an id that is absent from the layout.
     */
    private void init() {
    	VViewInflate.inflate(R.layout.story_same_model_layout, this);
    	rlContainer = findViewById(R.id.rl_story_buy_same_container);
    	ivBuySamePic = findViewById(R.id.iv_story_buy_same_devices_pic);
    	ivGoto = findViewById(R.id.iv_story_buy_same_goto);
    	blank = findViewById(R.id.view_story_buy_same_blank);
    	ivBuySameJump = findViewById(R.id.iv_story_buy_same_jump);
    	tvBuySameFrom = findViewById(R.id.tv_story_buy_same_from);
    	llNormalBg = findViewById(R.id.ll_story_buy_same_normal_bg);
    	ivBuyBg = findViewById(R.id.iv_story_buy_same_buy_bg);
    }

    public void updateView(Resfrag story) {
        // A null story or an empty model leaves the view exactly as an earlier call left it,
        // including its click handlers.
        if (story != null && !TextUtils.isEmpty(story.getModel())) {
            ProductInfo productInfo = AppLib.getInstance().productService.getProductInfo(story.getModel());
            if (productInfo != null) {
                boolean showBuy = !StringUtils.isEmpty(productInfo.buyUrl);
                boolean showSourceInfo = !StringUtils.isEmpty(productInfo.explainName);
                boolean isShowDevicesPic = !StringUtils.isEmpty(productInfo.miniLogo);
                // The card shows if at least one of the buy URL or the explanation name exists. A
                // missing mini logo alone never hides it; it only swaps in the default picture.
                boolean showDevicesInfo = showBuy || showSourceInfo;
                ViewUtils.fillVisibleOrGone(showDevicesInfo,rlContainer);
                // When the card is hidden, this return also skips the text, picture and
                // click-handler updates below.
                if (!showDevicesInfo) {
                    return;
                }
                ViewUtils.fillVisibleOrGone(showSourceInfo,ivGoto);
                // The buy background and jump icon appear together only with a buy URL, and the
                // normal background takes their place otherwise, so exactly one of the two
                // backgrounds is visible.
                ViewUtils.fillVisibleOrGone(showBuy,ivBuyBg,ivBuySameJump);
                ViewUtils.fillVisibleOrGone(!showBuy,llNormalBg);
                // With an explanation name, the label shows that name in a fixed highlight color.
                // Without one, it shows the came_from string formatted with marketName.
                if (showSourceInfo) {
                    tvBuySameFrom.setText(SpanUtils.getForeColorSpanStr(productInfo.explainName, Color.parseColor("#7D8EBB"), productInfo.explainName));
                } else {
                    tvBuySameFrom.setText(mContext.getString(R.string.came_from, productInfo.marketName));
                }
                if (isShowDevicesPic) {
                    // The logo loads from its cache path with full disk caching. ic_device_default
                    // is the placeholder here and is also used directly when no mini logo is set.
                    String modelPicPath = productInfo.getMiniLogoCachePath(mContext);
                    GlideUtils.loadImageWithDiskCacheAll(mContext, modelPicPath, R.drawable.ic_device_default, ivBuySamePic);
                } else {
                    ivBuySamePic.setImageResource(R.drawable.ic_device_default);
                }
            } else {
                // For an unknown model the card is hidden, but the handlers below are still
                // installed and do nothing, because each one checks productInfo for null.
                ViewUtils.fillVisibleOrGone(false,rlContainer);
            }

            ivBuySameJump.setOnClickListener(v -> {
                if (productInfo != null) {
                    // buyOpenas 0 opens buyUrl in the in-app web activity, and 1 to 3 hand it to
                    // another app through ACTION_VIEW. Any other value opens nothing, though the
                    // event below is still reported.
                    switch (productInfo.buyOpenas) {
                        case 0:
                            RouterHelper.routeToWebActivity(mContext, productInfo.buyUrl);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(productInfo.buyUrl)));
                            break;
                    }
                    AppLib.getInstance().reportService.addEvent(CollectionFactory.createStoryActiveEvent(story, 0, 0, 10, 1));
                }
            });
            // The arrow and the blank area forward to the label's click, so all three share the
            // handler set just below. performClick runs whichever handler is current at tap time.
            ivGoto.setOnClickListener(v -> tvBuySameFrom.performClick());
            blank.setOnClickListener(v -> tvBuySameFrom.performClick());
            tvBuySameFrom.setOnClickListener(v -> {
                if (productInfo != null) {
                    RouterHelper.routeToWebActivity(mContext, productInfo.explainUrl, productInfo.explainName);
                    AppLib.getInstance().reportService.addEvent(CollectionFactory.createStoryActiveEvent(story, 0, 0, 9, 1));
                }
            });
        }
    }
}
