/*
 * Binds a list of comments, each with up to three inline replies, into ListView rows, and routes
 * taps, long-presses and like taps to a single OnViewItemClickListener that the host screen must
 * set before any row is touched. getView builds or reuses a Holder and fills it through
 * initHolderView and holdeReplayItme. A long-press opens a copy/report/delete chooser built from
 * the shared mSparseArray. Tapping "more" loads a page of second-level replies through
 * refreshReplayDlgComments, which opens a bottom dialog backed by ReplyDialogListAdapter. The
 * dialog, its list and its parent comment stay in fields so later pages and reply-count changes
 * can update it.
 */
package com.bririrex.app.ui.onroad.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.common.bean.CustomChooseBean;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.onroad.activity.OnroadDetailActivity;
import com.bririrex.app.ui.onroad.activity.ReportCommentActivity;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.CustomChooseView;
import com.bririrex.app.ui.widget.adapter.recyclerAdapter.ReplyDialogListAdapter;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class OnroadDetailCommentAdapter extends BaseAdapter {
    /**
     * Used as the key passed to TimeUtils.checkMoreRun, so repeated "more" taps from any instance
     * share one throttle key.
     */
    private String TAG                                = "OndetailCommentListAdapter";
    /**
     * Shown instead of the number when a like count is above STAR_MAX_NUM; for example 1001 shows
     * "999+", while 1000 is still shown as "1000".
     */
    private static final String STAR_MAX_TEXT         = "999+";
    private static final int STAR_MAX_NUM             = 1000;
    /**
     * Backing list for getCount and getView; it is changed in place by updateCommentData and also
     * handed out by getCommentList.
     */
    private List<ResComment> commentList              = new ArrayList<>();
    OnViewItemClickListener mOnItemClickListener;
    /**
     * Public and static, so changing it affects the inline reply limit of every instance of this
     * adapter.
     */
    public static int maxShowReplay                   = 3;
    Context mContext;
    /** 当前点击的类型：1: 删除，0: 回复，2: 查看用户 */
    private int onItemClickType                       = 0;
    /**
     * Post that owns the comments; its user id decides where the author tag appears, so
     * resFrag.user must be non-null when rows are bound.
     */
    private Resfrag resFrag;
    /**
     * Adapter of the reply dialog that is currently open or was last opened;
     * refreshReplayDlgComments pushes new pages into it.
     */
    public ReplyDialogListAdapter replyDialogListAdapter;
    /**
     * Title of the open reply dialog, kept so updateCommentTowTitle can rewrite the total without
     * rebuilding the dialog.
     */
    private TextView titleCommetTowTv;
    public BottomDialog bottomSheetDialog;
    /**
     * Pull-to-load list inside the reply dialog; refreshReplayDlgComments calls onRefreshComplete
     * on it after each non-null result.
     */
    private PullToRefreshListView replyRecyclerView;
    //回复第二层的全部回复
    private ResComment resCommentTow;

    /**
     * The three action keys are the SparseArray keys of the chooser and are also the values the
     * chooser callback switches on.
     */
    public static final int COPY_COMMENT              = 8005;
    public static final int REPORT_COMMENT            = 8006;
    public static final int DELETE_COMMENT            = 8007;
    /**
     * Shared chooser model that each long-press dialog mutates; entries added for one comment stay
     * in place until a later call removes them.
     */
    private SparseArray<CustomChooseBean> mSparseArray = new SparseArray<>();

    public OnroadDetailCommentAdapter(Context context, Resfrag resFrag) {
        mContext = context;
        this.resFrag = resFrag;

        // Copy and report are added here. Report and delete are added or removed each time a
        // long-press dialog is built.
        mSparseArray.put(COPY_COMMENT, new CustomChooseBean(false, new CustomChooseBean.Content(context.getString(R.string.wechat_btn_copy_code), "")));
        // Delete is not added here; it is only put in when a long-pressed comment passes the
        // delete check.
        mSparseArray.put(REPORT_COMMENT, new CustomChooseBean(false, new CustomChooseBean.Content(context.getString(R.string.comm_btn_report), "")));
    }

    /**
     * Per-row view cache kept in the row's tag; the same type is reused for the header of the
     * reply dialog.
     */
    public static class Holder {
        /** 视图 */
        public View contentView;
        /** 头像 */
        public CircleNetworkImageView userAvatarImg;
        /** 用户名 */
        public EmojiconTextView nickName;
        /** 楼主标志 */
        public TextView authorTagTv;
        /** 评论日期 */
        public TextView commentDate;
        /** 评论详情 */
        public EmojiconTextView commentDetail;

        /** 回复 */
        public LinearLayout replyListLayout;

        /**
         * Badge shown only for users whose designation type is 5, see
         * upDateCommentUserDesignation.
         */
        public ImageView designation;
        /**
         * 显示更多回复
         */
        public LinearLayout layoutReply;
        public LinearLayout showMoreLayout;
        public TextView showMoreReply;

        public ImageView starCommentIv;
        public TextView starNum;
        /**
         * Row index written by getView and sent to the listener on reply taps; holders built for
         * the reply dialog keep the default 0.
         */
        public int position;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is empty; any other out-of-range index throws from List.get.
        return commentList.isEmpty() ? null : commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated only when the ListView has no recycled view; otherwise the Holder
        // stored in the tag is reused, so every bind below must reset all fields it sets.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.paiu_comment_list_item, null);
            holder = getNewHolderFromView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Guard for an empty list: the content area is hidden instead of reading
        // commentList.get(position).
        if (commentList.isEmpty()) {
            holder.contentView.setVisibility(View.GONE);
            return convertView;
        }
        holder.contentView.setVisibility(View.VISIBLE);
        holder.position = position;
        ResComment comment = commentList.get(position);
        initHolderView(holder, comment, false);
        holdeReplayItme(holder, comment);
        // Runs after initHolderView so the badge and name color from the user's designation
        // override the default name style.
        upDateCommentUserDesignation(holder.nickName, holder.designation, comment.user);
        return convertView;
    }

    private Holder getNewHolderFromView(View convertView) {
        Holder holder = new Holder();
        holder.userAvatarImg = (CircleNetworkImageView) convertView.findViewById(R.id.user_avatar);
        holder.nickName = (EmojiconTextView) convertView.findViewById(R.id.user_nickname);
        holder.authorTagTv = (TextView) convertView.findViewById(R.id.iv_floorhost_tag);
        holder.commentDate = (TextView) convertView.findViewById(R.id.comment_date);
        holder.commentDetail = (EmojiconTextView) convertView.findViewById(R.id.comment_datail);
        holder.designation = (ImageView) convertView.findViewById(R.id.designation);
        holder.starCommentIv = (ImageView) convertView.findViewById(R.id.star_comment);
        holder.starNum = (TextView) convertView.findViewById(R.id.text_reply_star_num);
        // The default avatar covers the time before a network image loads or when loading fails.
        holder.userAvatarImg.setDefaultImageResId(R.drawable.user_img_unknown_user);
        // The holder is also attached to the clickable child views so a handler given only the
        // view can find its row.
        holder.userAvatarImg.setTag(holder);
        holder.commentDetail.setTag(holder);
        holder.starCommentIv.setTag(holder);
        holder.contentView = convertView.findViewById(R.id.content_layout);
        holder.showMoreLayout = (LinearLayout) convertView.findViewById(R.id.layout_show_more);
        holder.replyListLayout = (LinearLayout) convertView.findViewById(R.id.layout_reply_list);
        holder.layoutReply = (LinearLayout) convertView.findViewById(R.id.layout_reply);
        holder.showMoreReply = (TextView) convertView.findViewById(R.id.show_more_reply);
        return holder;
    }

    public List<ResComment> getCommentList() {
        return commentList;
    }

    /**
     * Invalidates the list first, then either replaces all items or merges them, and finishes with
     * one notifyDataSetChanged.
     */
    public void updateCommentData(List<ResComment> commentList, boolean isAllReplace) {
        notifyDataSetInvalidated();
        // Full replace: the old items are dropped and the new list is copied in order, for example
        // on a fresh first page.
        if (isAllReplace) {
            this.commentList.clear();
            this.commentList.addAll(commentList);
            notifyDataSetChanged();
            return;
        }
        // If nothing is loaded yet, the batch is appended as given, with no duplicate check even
        // inside the batch itself.
        if(this.commentList.isEmpty()){
            this.commentList.addAll(commentList);
        }else {
            // Otherwise each incoming comment is appended only if contains reports it absent,
            // which relies on ResComment's equals; with [A, B] loaded and [B, C] arriving, the
            // result is [A, B, C].
            for (ResComment resComment : commentList) {
                if (!this.commentList.contains(resComment)) {
                    this.commentList.add(resComment);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Fills the avatar, name, author tag, text, date and like state for one top-level comment and
     * wires its click handlers. isReplyDialog is true when this is the header of the reply dialog
     * and is only passed on to onDelClick.
     */
    private void initHolderView(Holder holder, ResComment comment, boolean isReplyDialog) {
        // Only a user with a positive id gets a real avatar, author tag and name; a missing user
        // or one with id 0 or below is shown as the anonymous user.
        if (comment.user != null && comment.user.id > 0) {
            if(StringUtils.isEmpty(comment.user.coverPath)) {
                holder.userAvatarImg.setImageResource(R.drawable.user_img_unknown_user);
            }else{
                holder.userAvatarImg.setImageUrl(RemoteUtils.getImgDownUrls(comment.user.coverPath));
            }
            // The author tag marks comments written by the post's own author, found by comparing
            // user ids with resFrag.user.
            holder.authorTagTv.setVisibility(comment.user.id == resFrag.user.id ? View.VISIBLE : View.GONE);
            holder.nickName.setString(StringUtils.getAnonymousName(comment.user.name, comment.user.id));
        } else {
            holder.userAvatarImg.setImageResource(R.drawable.user_img_unknown_user);
            holder.nickName.setText(R.string.comment_anonymous_user);
        }
        holder.commentDetail.setString(comment.comment);
        holder.commentDate.setText(TimeUtils.formatSocailDateTime(mContext, comment.commitDate));
        // Zero or negative counts show an empty label; positive counts show as a number, capped at
        // "999+" above 1000.
        long star = comment.likeNum;
        if (star > 0) {
            holder.starNum.setText(star > STAR_MAX_NUM ? STAR_MAX_TEXT : String.valueOf(star));
        } else {
            holder.starNum.setText("");
        }
        holder.starCommentIv.setImageResource(comment.favByMe ? R.drawable.ic_comment_star : R.drawable.ic_comment_star_off);

        // Avatar taps open the user's info only for a real user; anonymous comments ignore the
        // tap.
        holder.userAvatarImg.setOnClickListener(v -> {
            if (comment.user!=null && comment.user.id > 0) {
                toShowUserInfo(comment.user.id, comment.user.name);
            }
        });
        //长按提示是否删除或举报
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The adapter's Context must be an OnroadDetailActivity, or this cast throws when
                // a row is long-pressed.
                OnroadDetailActivity activity = (OnroadDetailActivity) mContext;
                long commentId = comment.id;
                // A missing user is passed on as id 0, so the report-hiding check cannot match the
                // logged-in user.
                long commentUserId = comment.user==null ? 0 : comment.user.id;
                String userName = comment.user!=null && comment.user.id>0 ? StringUtils.getAnonymousName(comment.user.name, comment.user.id) : mContext.getString(R.string.comment_anonymous_user);
                showCopyAndReportCommentDialog(activity, comment, null, commentId, commentUserId, userName, comment.comment);
                return true;
            }
        });
        // Long-pressing the text forwards to the content view so both areas show the same chooser.
        holder.commentDetail.setOnLongClickListener(v -> holder.contentView.performLongClick());
        holder.commentDetail.setOnClickListener(v -> {
            //点击回复评论内容
            ServerUiUtils.checkLogonAndDoSomething((OnroadDetailActivity) mContext, new ServerUiUtils.OnLogonCallback() {
                @Override
                public void onLogon(boolean isLogon) {
                    //是否是删除
                    onItemClickType = ResComment.isCanDeleteComment(comment.user, false)? 1 : 0;

                    //是否是删除、回复
                    if(onItemClickType == 1){
                        mOnItemClickListener.onDelClick(comment, null, false, isReplyDialog);
                    }else{
                        //点击回复
                        Bundle bundle = holderReplyComment(comment.id, 0, comment.user == null ? null : comment.user.name);
                        mOnItemClickListener.onItemClick(holder.commentDetail, bundle, holder.position, onItemClickType);
                    }
                }
            });
        });
        // Tapping anywhere on the row's content area behaves like tapping the comment text.
        holder.contentView.setOnClickListener(v -> {
            //点击回复评论内容
            holder.commentDetail.performClick();
        });

        holder.starCommentIv.setOnClickListener(v -> {
            //点赞
            mOnItemClickListener.onLikeClick(holder.starCommentIv, holder.starNum, comment, null, null, false);
        });
    }

    /**
     * 初始化回复子项
     *
     */
    private View initReplyItemView(Holder holder, ResComment comment, ResComment.SubComment item) {
        // Each reply row is inflated fresh on every bind and is never recycled; holdeReplayItme
        // removes the old rows before adding new ones.
        View replyView = LayoutInflater.from(mContext).inflate(R.layout.paiu_comment_reply_list_item, null);
        EmojiconTextView replyUserName = (EmojiconTextView) replyView.findViewById(R.id.text_view_reply_user_name);
        TextView replyUserNameLefttag = (TextView) replyView.findViewById(R.id.iv_floorhost_left_tag);
        EmojiconTextView replyToUserName = (EmojiconTextView) replyView.findViewById(R.id.text_view_reply_to_user_name);
        TextView replyToUserTag = (TextView) replyView.findViewById(R.id.iv_floorhost_right_tag);
        TextView replayFlag = (TextView) replyView.findViewById(R.id.replay_flag);

        TextView textReplyTime = (TextView) replyView.findViewById(R.id.text_reply_time);
        TextView textReplyStar = (TextView) replyView.findViewById(R.id.text_reply_star_num);
        ImageView imageReplyStar = (ImageView) replyView.findViewById(R.id.image_reply_star);
        EmojiconTextView textReplyContent = (EmojiconTextView) replyView.findViewById(R.id.text_reply_content);

        // item.user must be non-null here, because its id and name are read with no null check.
        replyUserNameLefttag.setVisibility(item.user.id == resFrag.user.id ? View.VISIBLE : View.GONE);
        replyUserName.setString(StringUtils.getAnonymousName(item.user.name, item.user.id));
        //回复
        if (item.replyUser != null) {
            replyToUserTag.setVisibility(item.replyUser.id == resFrag.user.id ? View.VISIBLE : View.GONE);
            replyToUserName.setString(StringUtils.getAnonymousName(item.replyUser.name, item.replyUser.id));
            replayFlag.setVisibility(View.VISIBLE);
        } else {
            replyToUserName.setString("");
            replayFlag.setVisibility(View.GONE);
        }
        textReplyTime.setText(TimeUtils.formatSocailDateTime(mContext, item.commitDate));
        // Unlike the top-level row, the number is always set; zero or negative counts are hidden
        // with INVISIBLE, which keeps the layout space.
        textReplyStar.setText(item.likeNum > STAR_MAX_NUM ? STAR_MAX_TEXT : String.valueOf(item.likeNum));
        textReplyStar.setVisibility(item.likeNum <= 0 ? View.INVISIBLE : View.VISIBLE);
        textReplyContent.setString(item.comment);
        int resourceId = item.favByMe ? R.drawable.ic_comment_star : R.drawable.ic_comment_star_off;
        imageReplyStar.setImageResource(resourceId);
        imageReplyStar.setOnClickListener(v -> {
            //点赞
            mOnItemClickListener.onLikeClick(imageReplyStar, textReplyStar, comment, item, null, false);
        });
        //长按提示是否删除或举报
        replyView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OnroadDetailActivity activity = (OnroadDetailActivity) mContext;
                long commentId = item.id;
                long commentUserId = item.user==null ? 0 : item.user.id;
                String userName = item.user!=null && item.user.id>0 ? StringUtils.getAnonymousName(item.user.name, item.user.id) : mContext.getString(R.string.comment_anonymous_user);
                // The reply is the target and its parent comment is passed along, so the delete
                // check and a later delete can use either one.
                showCopyAndReportCommentDialog(activity, item, comment, commentId, commentUserId, userName, item.comment);
                return true;
            }
        });

        replyView.setOnClickListener(v -> {
            //回复评论
            ServerUiUtils.checkLogonAndDoSomething((OnroadDetailActivity) mContext, new ServerUiUtils.OnLogonCallback() {
                @Override
                public void onLogon(boolean isLogon) {
                    //是否是删除
                    onItemClickType = ResComment.isCanDeleteComment(item.user, false)? 1 : 0;
                    if(onItemClickType == 1){
                        mOnItemClickListener.onDelClick(item, comment, false, false);
                    }else {
                        // The reply keeps the thread's parentId, so a new answer goes under the
                        // same top-level comment.
                        Bundle bundle = holderReplyComment(item.id, item.parentId, item.user.name);
                        mOnItemClickListener.onItemClick(textReplyContent, bundle, holder.position, onItemClickType);
                    }
                }
            });
        });
        //回复用户
        replyUserName.setOnClickListener(v -> {
            //点击回复成员
            toShowUserInfo(item.user.id, item.user.name);
        });
        //被回复的用户
        replyToUserName.setOnClickListener(v -> {
            //点击回复成员
            toShowUserInfo(item.replyUser.id, item.replyUser.name);
        });
        return replyView;
    }

    /**
     * Builds the extras the listener uses to open the reply input: extra_commentId always,
     * extra_parentId only when parentId is above 0, and extra_hit only when a name is given.
     */
    private Bundle holderReplyComment(long commentId, long parentId, String replyUserName) {
        Bundle bundle = new Bundle();
        bundle.putLong("extra_commentId", commentId);
        // A top-level reply passes 0, so the key is left out rather than stored as 0.
        if (parentId > 0) {
            bundle.putLong("extra_parentId", parentId);
        }
        if (replyUserName != null) {
            bundle.putString("extra_hit",
                    MessageFormat.format(mContext.getString(R.string.reply_hint), StringUtils.getAnonymousName(replyUserName, commentId)));
        }
        return bundle;
    }

    /**
     * Shows at most maxShowReplay inline replies; the "more" row depends on the server's replyNum,
     * not on how many replies were loaded.
     */
    private void holdeReplayItme(Holder holder, ResComment comment) {
        holder.replyListLayout.removeAllViews();
        if (comment.subComment != null && !comment.subComment.isEmpty()) {
            // For example, 5 loaded replies with a limit of 3 show 3 rows, and 2 loaded replies
            // show 2.
            int showStarNum = comment.subComment.size() > maxShowReplay ? maxShowReplay : comment.subComment.size();
            for (int i = 0; i < showStarNum; i++) {
                View replyView = initReplyItemView(holder, comment, comment.subComment.get(i));
                holder.replyListLayout.addView(replyView);
            }
            holder.layoutReply.setVisibility(showStarNum <= 0? View.GONE : View.VISIBLE);
            // With replyNum 7 the more row shows the more_reply text filled with 7; with replyNum
            // 3 it stays hidden even if more than 3 replies were loaded.
            if (comment.replyNum <= maxShowReplay) {
                holder.showMoreLayout.setVisibility(View.GONE);
            } else {
                //显示更多
                String moreText = MessageFormat.format(mContext.getString(R.string.more_reply), comment.replyNum);
                holder.showMoreReply.setText(moreText);
                holder.showMoreLayout.setVisibility(View.VISIBLE);
                holder.showMoreLayout.setOnClickListener(v -> {
                    //点击查看更多
                    if (TimeUtils.checkMoreRun(TAG, 500)) {
                        return;
                    }
                    // Loads the first page (lastId 0) of this comment's replies and asks for the
                    // dialog to be opened with the result.
                    refreshReplayDlgComments(comment, 0, comment.id, true, true);
                });
            }
        } else {
            holder.layoutReply.setVisibility(View.GONE);
            holder.showMoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 长按评论弹框：复制、举报、删除
     *
     * @param activity
     * @param commentId
     * @param commentUserId
     * @param userName
     * @param commentText
     */
    private void showCopyAndReportCommentDialog(Activity activity, final Object target ,final ResComment parent, long commentId, long commentUserId, String userName, String commentText) {
        //自己的评论不显示举报
        mSparseArray.put(REPORT_COMMENT, new CustomChooseBean(false, new CustomChooseBean.Content(activity.getString(R.string.comm_btn_report), "")));
        if (AppLib.getInstance().userMgr != null && AppLib.getInstance().userMgr.getUser() != null) {
            long anonymousUserId = AppLib.getInstance().userMgr.getUser().id;
            // The user may not report their own comment, so report is removed when the logged-in
            // id equals the comment's user id.
            if (anonymousUserId == commentUserId) {
                mSparseArray.remove(REPORT_COMMENT);
            }
        }
        //!isShowDeletBtn 则不显示删除按钮
        if(target != null || parent != null) {
            boolean isShowDeletBtn = false;
            // The target's own user decides first; the parent's user is checked only when the
            // target is null or of another type.
            if (target != null && target instanceof ResComment) {
                isShowDeletBtn = ResComment.isCanDeleteComment(((ResComment) target).user, true);
            }else if (target != null && target instanceof ResComment.SubComment) {
                isShowDeletBtn = ResComment.isCanDeleteComment(((ResComment.SubComment) target).user, true);
            }else if (parent != null) {
                isShowDeletBtn = ResComment.isCanDeleteComment(parent.user, true);
            }

            if (isShowDeletBtn) {
                mSparseArray.put(DELETE_COMMENT, new CustomChooseBean(
                        false,
                        new CustomChooseBean.Content(activity.getString(R.string.comm_btn_delete), "")));
            } else {
                mSparseArray.remove(DELETE_COMMENT);
            }
        }
        CustomChooseView.showStringArrayDialog(activity, true, userName+":"+commentText, mSparseArray, new CustomChooseView.StringArrayDialogCallback() {
            @Override
            public void onItemClick(String dialogTag, int which) {
                ServerUiUtils.checkLogonAndDoSomething(activity, new ServerUiUtils.OnLogonCallback() {
                    @Override
                    public void onLogon(boolean isLogon) {
                        // The switch assumes the chooser returns the chosen entry's key, so the
                        // keys of mSparseArray must stay equal to these constants.
                        switch (which) {
                            case REPORT_COMMENT: {
                                //举报评论
                                ReportCommentActivity.goReportCommentActivity(mContext, commentId);
                                break;
                            }

                            case COPY_COMMENT: {
                                //复制评论
                                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies the plain comment text without the "name:" prefix used in
                                // the dialog title.
                                cmb.setPrimaryClip(ClipData.newPlainText("Label", commentText));
                                break;
                            }

                            case DELETE_COMMENT: {
                                //删除评论
                                mOnItemClickListener.onDelClick(target, parent, false, false);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    public void setOnViewItemClickListener(OnViewItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Callback set used by both the list rows and the reply dialog; replyType carries
     * onItemClickType values 0, 1 or 2.
     */
    public interface OnViewItemClickListener {
        void onItemClick(View view, Bundle bundle, int position, int replyType);
        void onDelClick(Object target, ResComment parentComment,
                        boolean isFromReplyDlg, boolean isChildList);
        void onLikeClick(ImageView starView, TextView starNumView, ResComment parent,
                         @Nullable ResComment.SubComment sub, @Nullable List<ResComment.SubComment> commentList, boolean isReplyDialog);
    }

    /***************************************** 回复第一层 ************************************************/

    /**
     * 显示回复列表
     */
    private void showReplyListDialog(final ResComment resComment, List<ResComment.SubComment> subComment) {
        // Only one reply dialog exists at a time; an open one is dismissed before the new one
        // replaces the bottomSheetDialog field.
        if(bottomSheetDialog != null && bottomSheetDialog.isShowing()){
            bottomSheetDialog.dismiss();
        }
        // Kept so updateCommentTowTitle can change this comment's reply count while the dialog is
        // open.
        resCommentTow = resComment;
        View layout = LayoutInflater.from(mContext).inflate(R.layout.paiu_dialog_more_reply, null);
        bottomSheetDialog = new BottomDialog((Activity) mContext, layout);
        bottomSheetDialog.setOutsideTouchDismiss(true);
        //取消
        layout.findViewById(R.id.image_reply_dialog_cancel).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
        });
        LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.dlg_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // The dialog body is set to 80% of the screen height; for example, 2000 px becomes 1600
        // px.
        layoutParams.height = DisplayUtils.getScreenHeight(mContext) * 8 / 10;
        titleCommetTowTv = (TextView) layout.findViewById(R.id.text_reply_dialog_title);
        titleCommetTowTv.setText(MessageFormat.format(mContext.getString(R.string.total_reply), resComment.replyNum));
        TextView textReplyStar = (TextView) layout.findViewById(R.id.text_reply_star_num);
        textReplyStar.setText(resComment.likeNum > STAR_MAX_NUM ? STAR_MAX_TEXT : String.valueOf(resComment.likeNum));
        textReplyStar.setVisibility(resComment.likeNum > 0 ? View.VISIBLE : View.INVISIBLE);
        // Reuses the row holder logic on the dialog layout, so the dialog header must contain the
        // same view ids as a list row.
        Holder holder = getNewHolderFromView(layout);
        initHolderView(holder, resComment, true);

        //加载更多
        replyRecyclerView = (PullToRefreshListView) layout.findViewById(R.id.reply_dialog_recyclerview);
        //显示回复评论列表
        replyDialogListAdapter = new ReplyDialogListAdapter(mContext, resFrag, resComment);
        // The first page is passed straight to updateList with isAppend false.
        replyDialogListAdapter.updateList(subComment, false);
        replyDialogListAdapter.setOnItemClickListener(onItemClickListener);
        replyDialogListAdapter.setOnItemLongClickListener(new ReplyDialogListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(ResComment parent, ResComment.SubComment sub, long commentId, long commentUserId, String userName, String commentText) {
                OnroadDetailActivity activity = (OnroadDetailActivity) mContext;
                // Names from the reply dialog are anonymised here, or replaced with the anonymous
                // label when the user id is 0 or below.
                userName = commentUserId<=0 ? mContext.getString(R.string.comment_anonymous_user) : StringUtils.getAnonymousName(userName, commentUserId);
                showCopyAndReportCommentDialog(activity, sub, parent, commentId, commentUserId, userName, commentText);
            }
        });
        replyRecyclerView.setAdapter(replyDialogListAdapter);
        // Loading happens only by pulling at the end of the list, to fetch the next page.
        replyRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        replyRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The id of the last loaded reply is the paging cursor; an empty list sends -1.
                long lastId = replyDialogListAdapter.getCommentList().size()>0 ? replyDialogListAdapter.getCommentList().get(replyDialogListAdapter.getCommentList().size()-1).id : -1;
                // No comment is passed and isShowDlg is false, so the result goes into the open
                // dialog's list instead of opening a new dialog.
                refreshReplayDlgComments(null, lastId, resComment.id, false, false);
            }
        });
        // 加载更多(结束)
        EmojiconTextView textReplayBottomName = (EmojiconTextView) layout.findViewById(R.id.text_reply_dialog_bottom_name);
        textReplayBottomName.setString(resComment.user == null ? mContext.getString(R.string.comment_anonymous_user) : StringUtils.getAnonymousName(resComment.user.name, resComment.user.id));
        upDateCommentUserDesignation(holder.nickName, holder.designation, resComment.user);
        LinearLayout addReplayLayout = (LinearLayout) layout.findViewById(R.id.reply_dialog_add_reply_layout);
        //当前登录用户是评论作者时隐藏回复入口
        User userData = AppLib.getInstance().userMgr.getUser();
        boolean isReplyComment = (userData !=null && resComment.user != null && resComment.user.id == userData.id);
        // When the logged-in user wrote the comment, the bottom "add reply" entry is hidden, and
        // the shared onItemClickType is left at 1.
        onItemClickType = isReplyComment !=false ? 1 : 0;
        if(onItemClickType == 1) {
            addReplayLayout.setVisibility(View.GONE);
        }
        addReplayLayout.setOnClickListener(v -> {
            Bundle bundle = holderReplyComment(resComment.id, 0, resComment.user == null ? null : resComment.user.name);
            // Always sends replyType 0, and the position is that of the dialog's holder, which is
            // 0.
            mOnItemClickListener.onItemClick(addReplayLayout, bundle, holder.position, 0);
        });

        bottomSheetDialog.show();
    }

    /**
     * Designation type 5 gets the badge and a red name; every other user, or a missing user, gets
     * no badge and the black name color.
     */
    private void upDateCommentUserDesignation(TextView replayBottomName, ImageView designation, ResComment.User user) {
        int designationType = -1;
        int nameColor = R.color.comm_text_color_black;
        if (user !=null && user.getShowDesignationType()==5) {
            designationType = R.drawable.icon_neice_user;
            nameColor = R.color.comm_text_color_red;
        }
        // The -1 start value is never a valid resource id, so any value above 0 means a badge was
        // chosen.
        if (designationType > 0) {
            designation.setVisibility(View.VISIBLE);
            designation.setImageResource(designationType);
        } else {
            designation.setVisibility(View.GONE);
        }
        replayBottomName.setTextColor(mContext.getResources().getColor(nameColor));
    }

    /***************************************** 回复第一层 ************************************************/

    /**回复列表弹框的点击回调*/
    private ReplyDialogListAdapter.OnItemClickListener onItemClickListener = new ReplyDialogListAdapter.OnItemClickListener() {
        @Override
        public void onDelClick(Object target, ResComment parentComment, boolean isFromReplyDlg, boolean isChildList) {
            mOnItemClickListener.onDelClick(target, parentComment, isFromReplyDlg, isChildList);
        }
        @Override
        public void onFavClick(ImageView starView, TextView starNumView, ResComment parent, @Nullable ResComment.SubComment sub, @Nullable List<ResComment.SubComment> commentList, boolean isReplyDialog) {
            mOnItemClickListener.onLikeClick(starView, starNumView, parent, sub, commentList, isReplyDialog);
        }
        @Override
        public void onItemClick(ReplyDialogListAdapter.Holder holder, int position, Bundle bundle) {
            // The dialog's position is passed in the replyType argument and the row position is
            // always 0.
            mOnItemClickListener.onItemClick(null, bundle, 0, position);
        }
    };

    /**
     * Sets onItemClickType to 2 and reuses the reply extras, so extra_commentId holds the user id
     * and extra_hit the name.
     */
    private void toShowUserInfo(long userId, String userName) {
        onItemClickType = 2;
        Bundle bundle = holderReplyComment(userId, 0, userName);
        mOnItemClickListener.onItemClick(null, bundle, 0, onItemClickType);
    }

    /**
     * @param isLike  true回复数加一，false回复数减一
     */
    public void updateCommentTowTitle(boolean isLike) {
        // Applies only while the dialog for resCommentTow is open; otherwise the stored count is
        // not changed.
        if(resCommentTow != null && bottomSheetDialog!=null && bottomSheetDialog.isShowing()) {
            // Changes the shared ResComment object in place: true adds one and false takes one
            // away, so a count of 4 becomes 5 or 3.
            resCommentTow.replyNum = isLike? ++resCommentTow.replyNum : --resCommentTow.replyNum;
            titleCommetTowTv.setText(MessageFormat.format(mContext.getString(R.string.total_reply), resCommentTow.replyNum));
        }
    }

    /**
     * 刷新回复第二层
     */
    public void refreshReplayDlgComments(final ResComment resComment, final long lastId, final long commentId, final boolean isShowDlg, final boolean isAppend) {
        // Skips the query unless a dialog is open or the caller asks for one; a stale "load more"
        // after the dialog closes is dropped.
        if((bottomSheetDialog != null && bottomSheetDialog.isShowing()) || isShowDlg) {
            new VTask<Void, List<ResComment.SubComment>>() {
                @Override
                protected List<ResComment.SubComment> doBackground(Void param) {
                    // Fetches second-level replies of commentId after lastId through the storage
                    // manager.
                    return AppLib.getInstance().userMgr.storageMgr.querySecondResComments(lastId, commentId, 1, 10);
                }

                @Override
                protected void doPost(List<ResComment.SubComment> result) {
                    // A null result ends the work without touching the dialog or the refresh
                    // state.
                    if(result==null){
                        return;
                    }
                    // A first load with a comment opens the dialog with this page.
                    if(isShowDlg && resComment != null){
                        //显示回复列表
                        showReplyListDialog(resComment, result);
                    }else if(bottomSheetDialog != null && bottomSheetDialog.isShowing() && replyDialogListAdapter != null){
                        replyDialogListAdapter.updateList(result, isAppend);
                        // A non-append load that returns nothing shows the no_more_data toast.
                        if(!isAppend && result.isEmpty()){
                            VToast.makeLong(R.string.no_more_data);
                        }
                    }

                    if (replyRecyclerView != null) {
                        replyRecyclerView.onRefreshComplete();
                    }
                }
            };
        }
    }

}
