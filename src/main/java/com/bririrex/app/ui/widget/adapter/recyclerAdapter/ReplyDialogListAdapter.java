/*
 * Shows the replies under one comment in a dialog list and turns taps on each row into callbacks.
 * Each row is bound from one SubComment in replyList. Taps on the avatar, the names, the star and
 * the reply text reach OnItemClickListener as either a mode with a Bundle describing the reply
 * target, or a delete or like request. Long presses go to OnItemLongClickListener. The author of
 * resFrag decides the author badges, and resComment is the parent comment that goes with every
 * delete, like and long-press callback. updateList either replaces the list or merges new replies
 * into it.
 */
package com.bririrex.app.ui.widget.adapter.recyclerAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.onroad.adapter.OnroadDetailCommentAdapter;
import com.bririrex.app.ui.util.VViewInflate;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ReplyDialogListAdapter extends BaseAdapter {

	public interface OnItemClickListener
	{
		/**
		 * model is 2 for a tap on a user's avatar or name and 0 for a tap on a reply the user may
		 * not delete; data comes from holderReplyComment.
		 */
		void onItemClick(Holder holder, int model, Bundle data);
		void onDelClick(Object holder, ResComment resComment, boolean isCommentTop, boolean model);//评论或回复
		void onFavClick(ImageView fav, TextView praiseTextView, ResComment resComment, ResComment.SubComment holder, @Nullable List<ResComment.SubComment> hashMap, boolean isCommentTop);
	}

	public interface OnItemLongClickListener
	{
		void onItemLongClick(ResComment resComment, ResComment.SubComment holder, long SubCommentId, long copyUserId, String copyUserName, String copyComment);
	}

	private List<ResComment.SubComment> replyList = new ArrayList<>();
	private Context context;
	private OnItemClickListener listener;
	private OnItemLongClickListener longClickListener;
	private Resfrag resFrag; // 引用内容
	private ResComment resComment; //引用自己的 评论内容

	public ReplyDialogListAdapter(Context context, Resfrag frag, ResComment resComment) {
		this.context = context;
		this.resFrag = frag;
		this.resComment = resComment;
	}

	public List<ResComment.SubComment> getCommentList() {
		return replyList;
	}

	@Override
	public int getCount() {
		return replyList.size();
	}

	/**
	 * The id always goes under extra_commentId. extra_parentId is set only when commentFromId is
	 * positive, so avatar and name taps, which pass 0, never set it. The hint, built from the
	 * reply_hint format and the anonymised name, is skipped when userName is null.
	 */
	private Bundle holderReplyComment(long commentId, long commentFromId, String userName) {
		Bundle bundle = new Bundle();
		bundle.putLong("extra_commentId", commentId);
		if(commentFromId > 0) {
			bundle.putLong("extra_parentId", commentFromId);
		}
		if (userName != null) {
			String hit = MessageFormat.format(context.getString(R.string.reply_hint), StringUtils.getAnonymousName(userName, commentId));
			bundle.putString("extra_hit", hit);
		}
		return bundle;
	}

	@Override
	public Object getItem(int position) {
		// An empty list gives null; any other out-of-range position throws from List.get.
		if(replyList.isEmpty()) {
			return null;
		}
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, not reply ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder viewHolder;
		if (view == null) {
			// The Holder is kept in the view's tag, so recycled rows skip the findViewById
			// lookups.
			view = VViewInflate.inflate(R.layout.paiu_dialog_more_reply_list_item, null);
			viewHolder = new Holder(view);
			view.setTag(viewHolder);
		}else{
			viewHolder = (Holder) view.getTag();
		}

		onBindViewHolder(viewHolder, position);
		return view;
	}

	/**
	 * Every listener is set again on each bind because rows are recycled. Each set replaces the
	 * previous listener, so the lambdas always capture the current row's subComment and position.
	 */
	public void onBindViewHolder(Holder holder, int position) {
		ResComment.SubComment subComment = replyList.get(position);
		if (StringUtils.isEmpty(subComment.user.coverPath)) {
			holder.avatarImage.setImageResource(R.drawable.user_img_unknown_user);
		} else {
			holder.avatarImage.setImageUrl(RemoteUtils.getImgDownUrls(subComment.user.coverPath));
		}

		// listener is called without a null check, so setOnItemClickListener must come before any
		// row can be tapped.
		holder.avatarImage.setOnClickListener(v -> {
			ResComment.User copyUser = subComment.user;
			Bundle bundle = holderReplyComment(copyUser.id, 0, copyUser.name);
			listener.onItemClick(holder, 2, bundle);
		});

		holder.userNameTv.setOnClickListener(v -> {
			ResComment.User copyUser = subComment.user;
			Bundle bundle = holderReplyComment(copyUser.id, 0, copyUser.name);
			listener.onItemClick(holder, 2, bundle);
		});

		holder.toUserNameTv.setOnClickListener(v -> {
			ResComment.ReplyUser copyUser = subComment.replyUser;
			Bundle bundle = holderReplyComment(copyUser.id, 0, copyUser.name);
			listener.onItemClick(holder, 2, bundle);
		});

		holder.starImage.setOnClickListener(v -> {
			// The last argument is true only for rows whose position is below
			// OnroadDetailCommentAdapter.maxShowReplay; with a limit of 3, rows 0 to 2 pass true
			// and row 3 passes false.
			listener.onFavClick(holder.starImage, holder.starNum, resComment, subComment, resComment.subComment, position < OnroadDetailCommentAdapter.maxShowReplay);
		});

		holder.replyContentTv.setOnClickListener(v -> {
			// A reply the current user may delete goes to onDelClick. Any other reply goes to
			// onItemClick with mode 0 and a bundle holding the reply id, the parent comment id as
			// extra_parentId when it is positive, and a hint naming the reply's author.
			int model = ResComment.isCanDeleteComment(subComment.user, false) ? 1 : 0;
			if (model == 1) {
				listener.onDelClick(subComment, resComment, true, false);
			}else {
				Bundle bundle = holderReplyComment(subComment.id, resComment.id, subComment.user.name);
				listener.onItemClick(holder, model, bundle);
			}
		});

		holder.replyContentTv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null) {
					// A missing user or a non-positive user id is passed as -1. Returning true
					// consumes the press, so no click follows it.
					longClickListener.onItemLongClick(resComment, subComment, subComment.id, subComment.user == null || subComment.user.id <= 0 ? -1 : subComment.user.id, subComment.user.name, subComment.comment);
				}
				return true;
			}
		});

		// Taps and long presses anywhere on the content area are sent on to the reply text, so
		// they take the same delete, reply or copy path.
		holder.contentView.setOnClickListener(v -> {
			holder.replyContentTv.performClick();
		});
		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				holder.replyContentTv.performLongClick();
				return true;
			}
		});

		// The left author badge shows only when the replier is the author of resFrag.
		holder.ivFloorHostLeft.setVisibility(subComment.user.id == resFrag.user.id ? View.VISIBLE : View.GONE);

		holder.userNameTv.setString(StringUtils.getAnonymousName(subComment.user.name, subComment.user.id));

		// Without a reply target the target name is cleared and the reply marker hidden, so a
		// recycled row does not keep the previous row's target.
		if (subComment.replyUser != null) {

			holder.ivFloorHostRight.setVisibility(subComment.replyUser.id == resFrag.user.id ? View.VISIBLE : View.GONE);

			holder.toUserNameTv.setString(StringUtils.getAnonymousName(subComment.replyUser.name, subComment.replyUser.id));
			holder.replayFlag.setVisibility(View.VISIBLE);
		}else {
			holder.toUserNameTv.setString("");
			holder.replayFlag.setVisibility(View.GONE);
			holder.ivFloorHostRight.setVisibility(View.GONE);
		}
		String time = TimeUtils.formatSocailDateTime(context, subComment.commitDate);
		holder.timeTv.setText(time);
		holder.replyContentTv.setString(subComment.comment);
		holder.starNum.setText(subComment.likeNum+"");
		holder.starImage.setImageResource(subComment.favByMe ? R.drawable.ic_comment_star : R.drawable.ic_comment_star_off);

		upDateCommentUserDesignation(holder, subComment.user);
	}

	/**
	 * Only designation type 5 gets the icon and the red name; any other user, including null, gets
	 * the black name and a hidden icon. iconId starts at -1, so the iconId > 0 test picks the
	 * branch. Both branches set visibility and colour, which resets recycled rows.
	 */
	private void upDateCommentUserDesignation(Holder holder, ResComment.User user) {
		int iconId = -1;
		int textColor = R.color.comm_text_color_black;
		if(user != null && user.getShowDesignationType() == 5) {
			iconId = R.drawable.icon_neice_user;
			textColor = R.color.comm_text_color_red;
		}

		if(iconId > 0) {
			holder.designation.setVisibility(View.VISIBLE);
			holder.designation.setImageResource(iconId);
		} else {
			holder.designation.setVisibility(View.GONE);
		}
		holder.userNameTv.setTextColor(context.getResources().getColor(textColor));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		this.longClickListener = listener;
	}

	/**
	 * With isLoadMore true, list replaces the contents. With false, new replies are appended and
	 * any already present by equals are skipped, so existing [a, b] merged with [b, c] gives [a,
	 * b, c]. list must not be null in either branch.
	 */
	public void updateList(List<ResComment.SubComment> list, boolean isLoadMore) {
		if(isLoadMore) {
			replyList.clear();
			replyList.addAll(list);
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
			if(replyList.isEmpty()){
				replyList.addAll(list);
			}else {
				for (ResComment.SubComment subComment : list) {
					if (!replyList.contains(subComment)) {
						replyList.add(subComment);
					}
				}
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's child views. The avatar's default image is set once here, when the row is
	 * inflated.
	 */
	public static class Holder {
		public CircleNetworkImageView avatarImage;

		public EmojiconTextView userNameTv;
		public TextView ivFloorHostLeft; //作者标签
		public EmojiconTextView toUserNameTv;
		public TextView ivFloorHostRight; //作者标签
		public TextView replayFlag;

		public TextView timeTv;
		public TextView starNum;
		public ImageView starImage;

		public EmojiconTextView replyContentTv;
		public ImageView designation;
		public View contentView; // contentView 内容和点赞布局


		public Holder(View view) {
			avatarImage = view.findViewById(R.id.image_avatar);
			avatarImage.setDefaultImageResId(R.drawable.user_img_unknown_user);
			userNameTv = view.findViewById(R.id.text_view_reply_user_name);
			ivFloorHostLeft = view.findViewById(R.id.iv_floorhost_left_tag);
			toUserNameTv = view.findViewById(R.id.text_view_reply_to_user_name);
			ivFloorHostRight = view.findViewById(R.id.iv_floorhost_right_tag);
			replayFlag = view.findViewById(R.id.replay_flag);
			timeTv = view.findViewById(R.id.text_reply_time);
			starNum = view.findViewById(R.id.text_reply_star_num);
			starImage = view.findViewById(R.id.image_reply_star);
			replyContentTv = view.findViewById(R.id.text_reply_content);
			designation = view.findViewById(R.id.designation);
			contentView = view.findViewById(R.id.content_layout);
		}
	}
}
