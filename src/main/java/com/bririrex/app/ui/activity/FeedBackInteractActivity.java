/*
 * Shows one feedback thread as a chat-style list and lets the signed-in user read, copy and post
 * replies. onCreate loads the user and avatar, builds the list view and adapter, wires the compose
 * box, then seeds the shared fbIntractsList with a synthetic theme message plus any cached
 * replies. Pulling the list fetches pages from FeedBackService in background tasks and merges them
 * in without duplicates, while sending goes through a separate editor activity or the send button.
 * The adapter reads fbIntractsList directly, so every change to it is followed by a notify call on
 * the UI side.
 */
package com.bririrex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.feedback.model.Feedback;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackMsg;
import com.bririrex.app.sdk.bz.feedback.service.FeedBackService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.contast.DateFormateConstant;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshAndSwipeMenu;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 反馈互动Activity
 */
public class FeedBackInteractActivity extends InternetNeedActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	public static final String EXTRA_FEEDBACK_THEME_ID = "extra_feedback_theme_id";
	public static final String EXTRA_FEEDBACK_PSUHMSG_ID = "extra_feedback_pushmsg_id";

	/**
	 * Backing list for the adapter; it starts with the synthetic theme message, and each merge
	 * sorts it by FeedbackMsg's natural order and then reverses it.
	 */
	List<FeedbackMsg> fbIntractsList;
	/**
	 * 当前的反馈互动主题信息
	 */
	private Feedback feedback;
	FeedBackService fbMgr;
	private FeedbackMsg thememsg;
	public static final int REQ_CODE_EMOJI = 1;
	/**
	 * Page size for remote queries, also used to derive the page offset from the current list
	 * size.
	 */
	private static final int HOT_PAGE_SIZE = 10;
	PullToRefreshAndSwipeMenu fbIteractListView;
	FeedBackIteractBaseAdaper interactAdaper;
	long feedbackId;
	private ActionBar actionBar = null;
	private AccountService userMgr;
	private User user;
	private EmojiconEditText newFeedbackMsgEt;
	static String TAG = "FeedBackInteractActivity";
	private TextWatcher tw;
	/**
	 * Passed to the editor activity as a long extra named extra_max_length.
	 */
	private static final long FEEDBACK_MAX_LEGTH = 110;
	/** 消息日期间隔不超过时 则不显示日期 */
	private static final long TIME = 60 * 1000;
	/**
	 * Formats commitDate millis for the time headers in the default locale and time zone.
	 */
	private SimpleDateFormat dateformat;
	private String userNickName;
	private boolean isOnline;
	/**
	 * Local avatar loaded once in onCreate; when it is set, it replaces the remote cover for the
	 * user's own messages.
	 */
	private Drawable headDrawble;
	/**
	 * Stays true until the first remote page is merged, so each onResume before that starts a
	 * refresh again.
	 */
	boolean isFirstInit = true;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_interact_activity);
		setGestureEnable(true);
		userMgr = AppLib.getInstance().userMgr;
		fbMgr = AppLib.getInstance().fbserver;
		user = userMgr.getUser();
		fbIntractsList = new ArrayList<FeedbackMsg>();
		if (userMgr.isLogon()){
			isOnline = true;
		}
		if (user != null) {
			userNickName = user.nickName;
			if(!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
				headDrawble = Drawable.createFromPath(user.localCoverPath);
			}
		}
		dateformat = new SimpleDateFormat(DateFormateConstant.getLessSecond(), Locale.getDefault());
		dateformat.setTimeZone(TimeZone.getDefault());
		// The order matters: initData calls notifyDataSetChanged and scrollToEnd on the adapter
		// and list view that initView creates, and the send path uses the edit text that
		// initEmojViews sets up.
		initView();
		initEmojViews();
		initData();
	}

	@Override
	protected boolean isAutoRestoreAPDeviceWifi() {
		return false;
	}

	/**
	 * Adds each message whose id is not already in fbIntractsList, checking by a linear scan. A
	 * message is inserted at index 1 when the list is non-empty, but the final sort decides the
	 * real order. Each new message is mirrored into the cached Feedback, whose msgCount grows only
	 * for bottom loads. For example, with [theme, id 5] and an incoming [id 5, id 7], only id 7 is
	 * added.
	 */
	final void add2MsgList(List<FeedbackMsg> list, boolean bottommore) {
		for (FeedbackMsg fb : list) {
			boolean isExit = false;
			for (FeedbackMsg ffb : fbIntractsList) {
				if (ffb.id == fb.id) {
					isExit = true;
					break;
				}
			}
			if (!isExit) {
				if(fbIntractsList.size() > 0) {
					fbIntractsList.add(1, fb);
				} else {
					fbIntractsList.add(fb);
				}
				if (feedback!=null){
					feedback.msgList.add(fb);
					if(bottommore){
						feedback.msgCount += 1;
					}
					Collections.sort(feedback.msgList);
				}
			}
		}
		Collections.sort(fbIntractsList);
		Collections.reverse(fbIntractsList);
	}

	/**
	 * Makes sure the user is logged on, then opens the full emoji editor with the current draft,
	 * the length limit and the hint. The result comes back to onActivityResult under
	 * REQ_CODE_EMOJI, and the optional bundle adds extra extras.
	 */
	private void comment(final boolean openFace, final Bundle bundle) {
		ServerUiUtils.checkLogonAndDoSomething(FeedBackInteractActivity.this, new ServerUiUtils.OnLogonCallback() {
			@Override
			public void onLogon(boolean isSkipLogin) {
				Intent intent = new Intent(FeedBackInteractActivity.this, EmojiconEditTextActivity.class);
				String msgcontentString = newFeedbackMsgEt.getText().toString();
				intent.putExtra("extra_open_face", openFace);
				intent.putExtra("extra_spannable", msgcontentString);
				intent.putExtra("extra_max_length", FEEDBACK_MAX_LEGTH);
				intent.putExtra("extra_hit", getString(R.string.feedback_say_something));
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if(bundle!=null){
					intent.putExtras(bundle);
				}
				startActivityForResult(intent, REQ_CODE_EMOJI);
			}
		});
	}
	
	/**
	 * 复制字符串
	 * 
	 */
	private void copyString(String string){
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Blank or empty text is ignored, so no toast appears and the clipboard keeps its
		// contents.
		if (!TextUtils.isEmpty(string)) {
			VToast.makeShort(R.string.string_cpoy);
			ClipData clip = ClipData.newPlainText(TAG, string);
			clipboardManager.setPrimaryClip(clip);
		}
	}
	
	private void initData() {
		// When both ids are present, the push-message id is read second and wins. The cached
		// thread is looked up only when extras exist, so without them feedback stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(EXTRA_FEEDBACK_THEME_ID)) {
				feedbackId = bundle.getLong(EXTRA_FEEDBACK_THEME_ID);
			}
			if (bundle.containsKey(EXTRA_FEEDBACK_PSUHMSG_ID)) {
				feedbackId = bundle.getLong(EXTRA_FEEDBACK_PSUHMSG_ID);
			}
			feedback = fbMgr.queryFromRecentlyList(feedbackId);
		}
		// Builds the first row from the locally stored theme, giving it the description and date.
		// If nothing is stored, the row has only the user, the id and the read flag.
		Feedback query = fbMgr.localDao.queryFeedbackById(feedbackId);
		thememsg = new FeedbackMsg();
		thememsg.user = user;
		if (query != null) {
			thememsg.msg = query.feedbackDes;
			thememsg.commitDate = query.feedbackDate.getTime();
		}
		thememsg.unread = false;
		thememsg.feedbackId = feedbackId;
		fbIntractsList.add(thememsg);
		if (feedback!=null){
			fbIntractsList.addAll(feedback.msgList);

		}
		// A size of 1 means no cached replies were found, so the first page is requested from the
		// server right away.
		if (fbIntractsList.size() == 1) {
			updateRemoteData(false);
		}
		VLog.v(TAG, "feedbackId=" + feedbackId + ",fbIntractsList count=" + fbIntractsList.size());
		Collections.sort(fbIntractsList);
		Collections.reverse(fbIntractsList);
		interactAdaper.notifyDataSetChanged();
		fbIteractListView.scrollToEnd();
	}

	private void initEmojViews() {
		((ImageView) findViewById(R.id.btn_to_show_emojs)).setOnClickListener(this);
		final Button sendButton = (Button) findViewById(R.id.btn_send_emoj_content);
		newFeedbackMsgEt = (EmojiconEditText) findViewById(R.id.edit_emoj_content);
		// The edit box cannot take focus, so a tap reaches onClick and opens the full editor
		// instead of the soft keyboard here.
		newFeedbackMsgEt.clearFocus();
		newFeedbackMsgEt.setFocusable(false);
		newFeedbackMsgEt.setFocusableInTouchMode(false);
		newFeedbackMsgEt.setOnKeyListener(null);
		newFeedbackMsgEt.setMovementMethod(ScrollingMovementMethod.getInstance());
		newFeedbackMsgEt.setHint(R.string.feedback_say_something);
		tw = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the send button disabled while the box is empty.
				if(s.length() > 0){
					sendButton.setEnabled(true);
				}else{
					sendButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		newFeedbackMsgEt.addTextChangedListener(tw);
		newFeedbackMsgEt.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	private void initView() {
		fbIteractListView = (PullToRefreshAndSwipeMenu) findViewById(R.id.listView);
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getString(R.string.sliderbar_lab_feedback));
		actionBar.setDisplayHomeAsUpEnabled(true);
		userMgr = AppLib.getInstance().userMgr;
		interactAdaper = new FeedBackIteractBaseAdaper();
		fbIteractListView.setAdapter(interactAdaper);
		// BOTH enables both pull directions: pulling down calls updateRemoteData(false) and
		// pulling up calls updateRemoteData(true).
		fbIteractListView.setMode(PullToRefreshBase.Mode.BOTH);
		fbIteractListView.setOnRefreshListener(this);
		interactAdaper.notifyDataSetChanged();
		fbIteractListView.scrollToEnd();
	}

	private void sendContent(final FeedbackMsg msg) {
		netMgr.startInternetConnectTask(null);
		// Posts the message after the logon check. In doPost, a result of 0 counts as success. The
		// message is then appended to the end of fbIntractsList without re-sorting, and it is put
		// at the front of the cached thread's list with the count raised by one. Any other value
		// shows a failure toast and leaves the draft in place.
		ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
			@Override
			public void onLogon(boolean isSkipLogin) {
				new VTask<Void, Integer>() {
					@Override
					protected Integer doBackground(Void param) {
						return fbMgr.insertFeedbackMsg(msg);
					}

					@Override
					protected void doPost(Integer v) {
						if (v == 0) {
							VToast.makeShort(R.string.user_feedback_ok);
							newFeedbackMsgEt.setText("");
							fbIntractsList.add(msg);
							interactAdaper.notifyDataSetChanged();
							fbIteractListView.scrollToEnd();
							if (feedback!=null){
								feedback.msgList.add(0, msg);
								feedback.msgCount += 1;
							}
						}else{
							VToast.makeShort(R.string.user_feedback_failed);
						}
					}
				};
			}
		});
	}

	/**
	 * Marks the message read at once so the next bind does not call again, then sets it back to
	 * unread if the server call returns non-zero.
	 */
	private void setMsgStatu(final FeedbackMsg msg) {
		msg.unread = false;
		new VTask<Void, Integer>() {
			@Override
			protected Integer doBackground(Void param) {
				return fbMgr.setFbMsgStatu(msg);
			}

			@Override
			protected void doPost(Integer v) {
				if (v != 0) {
					msg.unread = true;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && (null != data)) {
			switch (requestCode) {
			case REQ_CODE_EMOJI:
				boolean isSendMsg = data.getBooleanExtra("extra_submit", false);
				String tmp = data.getStringExtra("extra_spannable");
				VLog.v(TAG, "before resvered:" + tmp);
				// extra_submit false means the editor was closed without sending, so the draft
				// comes back with blanks replaced. On submit, text that is blank after
				// replaceBlank only shows a toast. Otherwise the raw text is sent without the
				// replacement.
				if (!isSendMsg) {
					newFeedbackMsgEt.setString(StringUtils.replaceBlank(tmp));
				} else if (isSendMsg && StringUtils.isEmpty(StringUtils.replaceBlank(tmp))) {
					VToast.makeShort(R.string.comm_msg_input_cannot_blank);
				} else if (isSendMsg && !StringUtils.isEmpty(tmp)) {
					FeedbackMsg msg = new FeedbackMsg();
					msg.commitDate = System.currentTimeMillis();
					msg.user = user;
					msg.feedbackId = feedbackId;
					msg.msg = tmp;
					sendContent(msg);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		String tmp;
		switch (v.getId()) {
		case R.id.btn_send_emoj_content:
			tmp = newFeedbackMsgEt.getText().toString();
			// Only an empty box is rejected here; whitespace-only text is sent as it is, unlike in
			// the editor path.
			if (tmp.length() > 0) {
				FeedbackMsg msg = new FeedbackMsg();
				msg.commitDate = System.currentTimeMillis();
				msg.user = user;
				msg.feedbackId = feedbackId;
				msg.msg = tmp;
				sendContent(msg);
			}
			break;
		case R.id.btn_to_show_emojs:
			comment(true, null);
			break;
		case R.id.edit_emoj_content:
			comment(false, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		updateRemoteData(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		updateRemoteData(true);
	}

	private void updateRemoteData(final boolean bottomMore) {
		if (!ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
			@Override
			public void onLogon(boolean isSkipLogin) {
				new VTask<Void, List<FeedbackMsg>>() {
					@Override
					protected List<FeedbackMsg> doBackground(Void param) {
						try {
							// A pull-up always asks for offset 1. A pull-down derives the next
							// page from the list size: with 23 rows, 23 / 10 + 1 = 3.
							int offset = bottomMore ? 1 : (fbIntractsList.size() / HOT_PAGE_SIZE) + 1;
							return fbMgr.queryInteractionsByTheme(feedbackId, offset, HOT_PAGE_SIZE);
						} catch (Exception e) {
							VLog.e(TAG, e);
							// Returning the live list itself marks a failure, which doPost detects
							// by reference rather than by contents.
							return fbIntractsList;
						}
					}

					@Override
					protected void doPost(List<FeedbackMsg> resultMsgs) {
						fbIteractListView.onRefreshComplete();
						// The refresh spinner is stopped before the result is checked, so it also
						// ends on a null result or an error.
						if (null == resultMsgs) {
							return;
						}
						// 查询失败时返回的是当前列表本身
						if (fbIntractsList == resultMsgs) {
							VToast.makeLong(R.string.svr_network_err);
						} else {
							// The adapter is invalidated before the merge and notified after it,
							// because add2MsgList changes the list the adapter reads.
							interactAdaper.notifyDataSetInvalidated();
							add2MsgList(resultMsgs, bottomMore);
							interactAdaper.notifyDataSetChanged();
							if (isFirstInit) {
								isFirstInit = false;
								fbIteractListView.scrollToEnd();
							}
						}
					}

				};
			}
		})) {
			// When the logon check returns false, no task runs, so the pull indicator is closed
			// here on the UI thread to keep it from spinning.
			runOnUiThread(()->fbIteractListView.onRefreshComplete());
		}
	}

	class FeedBackIteractBaseAdaper extends BaseAdapter {

		@Override
		public int getCount() {
			return fbIntractsList.size();
		}

		@Override
		public Object getItem(int position) {
			return fbIntractsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id, so ids are not stable across merges or sorts.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FeedbackMsg msg = fbIntractsList.get(position);
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(FeedBackInteractActivity.this, R.layout.feedback_interact_list_item, null);
				holder.timeLayout = (ViewGroup) convertView.findViewById(R.id.msg_time_ly);
				holder.timeText = (TextView) convertView.findViewById(R.id.msg_time_tv);
				holder.leftLayout = (ViewGroup) convertView.findViewById(R.id.msg_left_ly);
				holder.rightLayout = (ViewGroup) convertView.findViewById(R.id.msg_right_ly);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// A row counts as the user's own only when both the nickname and the id match. Own
			// rows use the right-hand layout, and all other rows use the left-hand layout with the
			// official portrait as the fallback.
			if (msg.user != null && user != null && user.nickName != null && user.nickName.equals(msg.user.nickName) && user.id == msg.user.id) {
				// contentText and headImage are looked up again on every bind because a recycled
				// row may switch sides.
				holder.contentText = (EmojiconTextView) convertView.findViewById(R.id.msg_content_right);
				holder.contentText.setOnLongClickListener(longClickListener);

				holder.headImage = (CircleNetworkImageView) convertView.findViewById(R.id.msg_head_sculpture_right);
				holder.rightLayout.setVisibility(View.VISIBLE);
				holder.leftLayout.setVisibility(View.GONE);
				
				if(headDrawble == null) {
					if (!StringUtils.isEmpty(user.coverPath)) {
						holder.headImage.setDefaultImageResId(R.drawable.user_img_unknown_user);
						holder.headImage.setImageUrl(RemoteUtils.getImgDownUrls(user.coverPath));
					} else {
						holder.headImage.setImageResource(R.drawable.user_img_unknown_user);
					}
				} else {
					holder.headImage.setImageDrawable(headDrawble);
				}

			} else {
				holder.contentText = (EmojiconTextView) convertView.findViewById(R.id.msg_content_left);
				holder.contentText.setOnLongClickListener(longClickListener);
				holder.headImage = (CircleNetworkImageView) convertView.findViewById(R.id.msg_head_sculpture_left);
				holder.rightLayout.setVisibility(View.GONE);
				holder.leftLayout.setVisibility(View.VISIBLE);
				if (msg.user != null && !StringUtils.isEmpty(msg.user.coverPath)) {
					holder.headImage.setDefaultImageResId(R.drawable.official_portrait);
					holder.headImage.setImageUrl(RemoteUtils.getImgDownUrls(msg.user.coverPath));
				} else {
					holder.headImage.setImageResource(R.drawable.official_portrait);
				}
			}
			// The time header is hidden when this message is at most 60000 ms after the one above
			// it. A gap of 45000 ms hides it, and so does any negative gap. Row 0 always shows its
			// time.
			if (position != 0 && msg.commitDate - fbIntractsList.get(position - 1).commitDate <= TIME) {
				holder.timeLayout.setVisibility(View.GONE);
			} else {
				holder.timeLayout.setVisibility(View.VISIBLE);
				holder.timeText.setText(dateformat.format(msg.commitDate));
			}
			holder.contentText.setString(msg.msg);
			// Displaying an unread message is what marks it read on the server.
			if (msg.unread) {
				setMsgStatu(msg);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		final class Holder {
			ViewGroup rightLayout;
			ViewGroup leftLayout;
			EmojiconTextView contentText;
			CircleNetworkImageView headImage;
			ViewGroup timeLayout;
			TextView timeText;
		}
	}

	
	/**
	 * Copies the trimmed text of a long-pressed message. It returns false, so the long press is
	 * not consumed.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			if(v instanceof TextView){
				copyString(((TextView)v).getText().toString().trim());	
			}
			return false;
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared list and detaches the watcher that refers to the send button.
		fbIntractsList.clear();
		if (null != newFeedbackMsgEt && null != tw) {
			newFeedbackMsgEt.removeTextChangedListener(tw);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a refresh on each resume until the first remote page has been merged.
		if(isFirstInit) {
			fbIteractListView.setRefreshing();
		}
	}

	@Override
	protected void onInternetResult(boolean isOnline) {

	}
	
}
