/*
 * Shows a full-screen popup with a three-column grid of share options. When an option is tapped,
 * the popup closes, ShareUtils decides whether sharing may go ahead, and then the matching share
 * screen opens, or a toast appears if the user is banned from posting. Callers first pick a
 * prepare method, which replaces the option list and may record topic and same-city state, and
 * then call show(). show() builds a fresh adapter over a copy of that list and runs a staggered
 * slide-up animation. topicId is captured when show() runs, while isFromSameCity and isFromTopic
 * are read only when an option is tapped.
 */
package com.bririrex.app.ui.widget.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.common.bean.IntentBean;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.activity.MyJourneyActivity;
import com.bririrex.app.ui.activity.SharingVedioSelectActivity;
import com.bririrex.app.ui.router.onroad.OnRoadIntents;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.popwindow.KickBackAnimator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CommonShareDialog extends PopupWindow {
    private final Activity activity;
    private final Context context;
    private final LayoutInflater inflater;
    private final RecyclerView rvShareList;
    /**
     * Set only by prepareShareFromTopic and read when an option is tapped, so it keeps its last
     * value if another prepare method is called later.
     */
    private boolean isFromSameCity;
    private final List<ShareBean> shareBeans = new ArrayList<>();
    /**
     * Stays 0 unless prepareShareFromTopic sets it; the other prepare methods leave it unchanged,
     * and show() copies the current value into the adapter.
     */
    private long topicId = 0;
    private boolean isFromTopic = false;

    public CommonShareDialog(Activity context) {
        this.context = context;
        this.activity = context;
        this.inflater = LayoutInflater.from(context);
        View contentView = View.inflate(context, R.layout.dialog_common_share, null);
        rvShareList = contentView.findViewById(R.id.rv_share_list);
        ImageView ivCancel = contentView.findViewById(R.id.iv_share_dialog_cancel);
        // The cancel icon and the root background both dismiss, so a tap on any empty area closes
        // the popup.
        ivCancel.setOnClickListener(view -> dismiss());
        View rootView = contentView.findViewById(R.id.ll_share_dialog_root);
        rootView.setOnClickListener(view -> dismiss());
        setContentView(contentView);

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        setWidth(dm.widthPixels);
        // Adds the status bar and bottom key bar to the screen height so the popup and its blurred
        // background also cover the system bar areas.
        int height = DisplayUtils.getScreenHeight(context) + DisplayUtils.getStatusBarHeight(context) + DisplayUtils.getBottomKeyboardHeight((Activity) context);
        setHeight(height);
        // Without disabling clipping, the window would be clamped to the screen, and the extra
        // height added above would be cut off.
        setClippingEnabled(false);
        setOutsideTouchDismiss(true);
    }

    /**
     * Opens the popup at the bottom of the activity's decor view, then animates each child of the
     * given container from 600px below into place over 300ms with the KickBackAnimator evaluator.
     */
    private void showAnimation(ViewGroup content) {
        View parent = activity.getWindow().getDecorView();
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // items slide up one after another, each delayed by 50ms
        content.post(() -> {
            for (int i = 0; i < content.getChildCount(); i++) {
                View itemView = content.getChildAt(i);
                // Children with the cancel icon's id are skipped, but they still advance i, so
                // later items keep their original delay slot.
                if (itemView.getId() == R.id.iv_share_dialog_cancel) {
                    continue;
                }
                // Hidden first so an item does not flash in its final place before its delayed
                // animation starts.
                itemView.setVisibility(View.INVISIBLE);
                // The delay grows with the child index: the fourth child, with i = 3, starts after
                // 150ms.
                int delay = i * 50;
                AsyncUtils.runOnUiThread(() -> {
                    itemView.setVisibility(View.VISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(itemView, "translationY", new float[]{600f, 0f});
                    anim.setDuration(300);
                    KickBackAnimator kickBackAnimator = new KickBackAnimator();
                    kickBackAnimator.setDuration(150f);
                    anim.setEvaluator(kickBackAnimator);
                    anim.start();
                }, delay);
            }
        });
    }

    /**
     * Each prepare method clears the list first, so calling several in a row keeps only the last
     * set. This set adds the admin entry, id 5, which opens the video selection screen with role
     * 1.
     */
    public CommonShareDialog prepareShareAdmin() {
        shareBeans.clear();
        shareBeans.add(new ShareBean(0, R.string.share_picture_title, R.drawable.onroad_share_pic));
        shareBeans.add(new ShareBean(1, R.string.share_video_title, R.drawable.onroad_share_video));
        shareBeans.add(new ShareBean(2, R.string.share_trace_title, R.drawable.onroad_share_track));
        shareBeans.add(new ShareBean(3, R.string.share_exposure_title, R.drawable.onroad_share_report));
        shareBeans.add(new ShareBean(5, R.string.share_admin_title, R.drawable.onroad_share_video));
        return this;
    }

    /**
     * Limits the options to picture, video and trace, and stores the topic and same-city flag that
     * those flows receive when an option is tapped.
     */
    public CommonShareDialog prepareShareFromTopic(long topicId, boolean isSameCity) {
        shareBeans.clear();
        shareBeans.add(new ShareBean(0, R.string.share_picture_title, R.drawable.onroad_share_pic));
        shareBeans.add(new ShareBean(1, R.string.share_video_title, R.drawable.onroad_share_video));
        shareBeans.add(new ShareBean(2, R.string.share_trace_title, R.drawable.onroad_share_track));
        this.topicId = topicId;
        this.isFromSameCity = isSameCity;
        return this;
    }

    /**
     * Offers picture, video, trace and exposure, plus the create_active entry with id 4.
     */
    public CommonShareDialog prepareShareFull() {
        shareBeans.clear();
        shareBeans.add(new ShareBean(0, R.string.share_picture_title, R.drawable.onroad_share_pic));
        shareBeans.add(new ShareBean(1, R.string.share_video_title, R.drawable.onroad_share_video));
        shareBeans.add(new ShareBean(2, R.string.share_trace_title, R.drawable.onroad_share_track));
        shareBeans.add(new ShareBean(3, R.string.share_exposure_title, R.drawable.onroad_share_report));
        shareBeans.add(new ShareBean(4, R.string.create_active, R.drawable.onroad_share_active));
        return this;
    }

    public CommonShareDialog prepareShareNormal() {
        shareBeans.clear();
        shareBeans.add(new ShareBean(0, R.string.share_picture_title, R.drawable.onroad_share_pic));
        shareBeans.add(new ShareBean(1, R.string.share_video_title, R.drawable.onroad_share_video));
        shareBeans.add(new ShareBean(2, R.string.share_trace_title, R.drawable.onroad_share_track));
        return this;
    }

    /**
     * Read at click time and passed only to the video selection flow.
     */
    public CommonShareDialog setIsFromTopic(boolean isFromTopic) {
        this.isFromTopic = isFromTopic;
        return this;
    }

    /**
     * Outside-touch dismissal and the blurred background drawable are switched together; passing
     * false removes the background as well.
     */
    public void setOutsideTouchDismiss(boolean outsideTouchDismiss) {
        setOutsideTouchable(outsideTouchDismiss);
        setBackgroundDrawable(outsideTouchDismiss ? context.getResources().getDrawable(R.drawable.bg_blur_cover) : null);
    }

    public void show() {
        // Builds a new adapter on every call, so a prepare call made after show() only takes
        // effect on the next show(). The dismiss method stands in as the adapter's callback.
        ShareAdapter shareAdapter = new ShareAdapter(shareBeans, topicId, this::dismiss);
        rvShareList.setLayoutManager(new GridLayoutManager(context, 3));
        rvShareList.setAdapter(shareAdapter);
        showAnimation(rvShareList);
    }

    /**
     * id picks the branch in handleClick; the two other fields are resource ids for the title and
     * the icon.
     */
    private static class ShareBean {
        public int id;
        public int titleStrSrcId;
        public int iconImgSrcId;

        ShareBean(int id, int titleStrSrcId, int iconImgSrcId) {
            this.id = id;
            this.titleStrSrcId = titleStrSrcId;
            this.iconImgSrcId = iconImgSrcId;
        }
    }

    /**
     * Copies the list it is given, so later changes to the dialog's list do not alter a grid that
     * is already shown.
     */
    private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {
        private final long topicId;
        private final List<ShareBean> shareBeans = new ArrayList<>();
        private final PopupWindow.OnDismissListener dismissListener;

        public ShareAdapter(List<ShareBean> shareBeans, long topicId, PopupWindow.OnDismissListener dismissListener) {
            this.shareBeans.clear();
            this.shareBeans.addAll(shareBeans);
            this.topicId = topicId;
            this.dismissListener = dismissListener;
        }

        @Override
        @NonNull
        public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_common_share_dialog, parent, false);
            return new ShareViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
            ShareBean shareBean = shareBeans.get(position);
            holder.tvTitle.setText(shareBean.titleStrSrcId);
            holder.ivIcon.setImageResource(shareBean.iconImgSrcId);
            // The click captures this bean's id and the adapter's topicId snapshot.
            holder.itemView.setOnClickListener(view -> holder.handleClick(shareBean.id, topicId));
        }

        @Override
        public int getItemCount() {
            return shareBeans.size();
        }

        private class ShareViewHolder extends RecyclerView.ViewHolder {
            public TextView tvTitle;
            public ImageView ivIcon;

            public ShareViewHolder(@NonNull View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.txt_type_item);
                ivIcon = itemView.findViewById(R.id.img_type_item);
            }

            /**
             * Dismisses the popup before any check runs, so the grid is gone even when sharing is
             * then refused.
             */
            public void handleClick(int type, long topicId) {
                dismissListener.onDismiss();

                ServerUiUtils.OnLogonCallback shareCallStats = new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean logon) {
                        // A banned user gets a toast and nothing opens. If a lock time is known,
                        // it is shown in the message; otherwise a generic limit message is shown.
                        if (AppLib.getInstance().userMgr.isBannedToPost()) {
                            String limitTime = AppLib.getInstance().userMgr.getLockTime();
                            if (!StringUtils.isEmpty(limitTime)) {
                                VToast.makeLong(MessageFormat.format(context.getResources().getString(R.string.limt_error_tip), limitTime));
                            } else {
                                VToast.makeLong(R.string.account_share_commit_limt_error);
                            }
                            return;
                        }
                        Intent intent;
                        switch (type) {
                            case 0:
                                // Every branch passes or sets the same source value 102.
                                OnRoadIntents.toSharingImageSelect(context, topicId, isFromSameCity, true, 102);
                                break;
                            case 1:
                                OnRoadIntents.toSharingVideoSelect(context, topicId, isFromSameCity, isFromTopic, true, 102);
                                break;
                            case 2:
                                // Starts an internet connect task before the journey screen opens.
                                AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
                                intent = new Intent(context, MyJourneyActivity.class);
                                intent.putExtra("IS_JUMP_FROM_SHARE", true);
                                intent.putExtra("topic_id", topicId);
                                IntentBean intentBean = new IntentBean();
                                intentBean.intentFrom = 102;
                                // Stamps the time of the tap into the intent.
                                intentBean.intentStoryShareOptDuration = System.currentTimeMillis();
                                intentBean.initIntentBean(intent);
                                context.startActivity(intent);
                                break;
                            case 3:
                                OnRoadIntents.toSharingExposureSelect(context, 102);
                                break;
                            case 5:
                                intentBean = new IntentBean();
                                intentBean.intentFrom = 102;
                                intentBean.intentRole = 1;
                                intentBean.intentStoryShareOptDuration = System.currentTimeMillis();
                                intent = new Intent(context, SharingVedioSelectActivity.class);
                                intentBean.initIntentBean(intent);
                                // CLEAR_TOP makes an existing instance of the selection activity
                                // in the task come to the front, and the activities above it are
                                // cleared.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                                break;
                        }
                    }
                };

                // The branches above run only through this callback, so whether and when a screen
                // opens depends on checkShareEnable.
                ShareUtils.checkShareEnable(activity, shareCallStats);
            }
        }
    }
}
