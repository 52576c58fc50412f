/*
 * Shows a chat-style thread of private messages loaded page by page from the server, merges in
 * matching messages from a local store, and lets the user post replies. Every load goes through
 * loadPageIfConnected and then fetchPage, whose callback fills the shared msgList, sorts it and
 * redraws through the nested adapter. onResume and a successful reply both reload page 1 from
 * scratch. The adapter draws source 1 items on the left and source 2 items on the right. While
 * binding the last row it records that row's text and time, which finish stores as the most recent
 * private message.
 */
package com.bririrex.app.ui.privatemsg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.bz.push2.model.UserMsg;
import com.bririrex.app.sdk.bz.push2.service.UserMsgService;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.RawStringCallback;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.privatemsg.model.MsgModel;
import com.bririrex.app.ui.router.RouterHelper;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.SmartRefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.api.RefreshLayout;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.footer.DDPFooter;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.header.DDPHeader;
import com.bririrex.app.ui.widget.github.smartrefreshlayout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PrivateMsgActivity extends AbsActionbarActivity {
    /**
     * Also passed to HttpHelper as the request tag for both posts.
     */
    static final private String TAG = "PrivateMsgActivity";
    InputMethodManager inputMethodManager;
    SmartRefreshLayout refreshLayout;
    RecyclerView rvOfficial;
    EditText etInput;
    TextView tvSendMsg;
    LinearLayout emptyLayout;
    ImageView ivEmpty;
    TextView tvEmpty;

    OfficialAdapter officialAdapter;
    /**
     * Single backing list for the adapter. fetchPage and the local-message merge change it in
     * place, then call notifyDataSetChanged so the RecyclerView picks up the change.
     */
    final List<MsgModel.DataDTO> msgList = new ArrayList<>();
    LayoutInflater inflater;
    /**
     * Current server page, starting at 1. Pull-down increments it to fetch the next page; pull-up,
     * onResume and a successful send set it back to 1.
     */
    int pageNum = 1;
    /**
     * Text and time of the item last bound at the final list position, saved in finish. They stay
     * null and 0 if that row was never bound.
     */
    private  String lastConent;
    private long lastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official);
        initView();
        // initView must run first, because init dereferences every view it looks up.
        init();
    }


    void initView(){
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_official);
        rvOfficial = (RecyclerView) findViewById(R.id.rv_official);
        etInput = (EditText) findViewById(R.id.et_input);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        ivEmpty = (ImageView) findViewById(R.id.iv_empty);
        tvEmpty = (TextView) findViewById(R.id.empty_view);
        tvSendMsg = (TextView) findViewById(R.id.tv_send_msg);
        getSupportActionBar().setTitle(getString(R.string.user_msg_letter_title));
    }

    void init() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inflater = LayoutInflater.from(this);
        rvOfficial.setLayoutManager(new LinearLayoutManager(this));
        officialAdapter = new OfficialAdapter();
        rvOfficial.setAdapter(officialAdapter);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setRefreshHeader(new DDPHeader(getContext()));
        refreshLayout.setRefreshFooter(new DDPFooter(getContext()));
        // The two gestures work the other way round from their names. Pulling up reloads page 1
        // and replaces the list. Pulling down requests the next page, keeps what is already
        // loaded, and is followed by a scroll to the top.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNum = 1;
                loadPageIfConnected(pageNum, true);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Example: with page 2 loaded, a pull-down sets pageNum to 3 and requests page 3;
                // loadPageIfConnected writes the same value again.
                int i = pageNum+1;
                pageNum = i;
                loadPageIfConnected(i, false);
            }
        });
        ivEmpty.setImageResource(R.drawable.ic_msg_nodata);
        tvEmpty.setText(R.string.mine_setting_message_not_tip);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String content = etInput.getText().toString().trim();
                // Only the IME send action is handled. Returning false, for empty text or any
                // other action, lets the editor apply its default handling, while true consumes
                // the send.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (content.isEmpty()) {
                        VToast.makeShort(R.string.input_not_null);
                        return false;
                    }
                    // The field is cleared before the request goes out, so the text is not kept if
                    // the send later fails or is rejected.
                    etInput.setText(null);
                    sendMessageIfConnected(content);
                    return true;
                }
                return false;
            }
        });

        // Same checks as the IME send path, for the on-screen send button.
        tvSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etInput.getText().toString().trim();
                if (content.isEmpty()) {
                    VToast.makeShort(R.string.input_not_null);
                    return;
                }
                etInput.setText(null);
                sendMessageIfConnected(content);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the thread is rebuilt from page 1 and any
        // older pages loaded earlier are dropped.
        loadPageIfConnected(1, true);
    }

    void loadPageIfConnected(int pageNum, boolean refresh) {
        this.pageNum = pageNum;
        // When offline, both refresh indicators are stopped here because no network callback will
        // arrive to stop them.
        if (!netMgr.isInternetConnected()) {
            VToast.makeLong(R.string.svr_network_err);
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        fetchPage(pageNum, refresh);
    }

    void fetchPage(final int pageNum, final boolean refresh) {
        // Requests pages of 10 items. The response carries totalNum, the full server count, which
        // later decides the local query range.
        HttpHelper.getInstance().post(TAG, ServerApiV1.STO_FRAGMENT_PRIVATE_MSG,
                NetRequestUtils.getPostParams(true).setParams("pageNum", pageNum).setParams("pageSize", 10).setParams("pcode", "0x1002"), new RawStringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        // The raw body is wrapped as if it came with HTTP 200. An unsuccessful
                        // result or a missing payload only stops the indicators and leaves the
                        // list as it was.
                        ServerRst rst = ServerRst.makeJson(200, s);
                        if (!rst.isSuccess() || rst.result == null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            return;
                        }

                        long totalNum = ((JSONObject) rst.result).optLong("totalNum");
                        List msgModels = JsonUtils.toObjectList(JsonUtils.getObjectMapper(), ((JSONObject) rst.result).optJSONArray("data").toString(), ArrayList.class, MsgModel.DataDTO.class);
                        // Clearing happens only after a response has been parsed, so a page-1
                        // reload replaces the list once the new data is in hand.
                        if (refresh)
                            msgList.clear();
                        // An empty page still goes through the merge below; the toast only tells
                        // the user nothing new came from the server.
                        if (msgModels.size()<=0){
                            VToast.makeShort(R.string.no_more_data);
                        }
                        msgList.addAll(msgModels);
                        // Sorting relies on the DTO's own ordering. The list is sorted again after
                        // local items are appended so both sources interleave.
                        Collections.sort(msgList);
                        // Called after the server items are in place because it reads msgList both
                        // to pick its start time and to skip duplicates.
                        List<MsgModel.DataDTO> yunyingMsgList = getYunyingMsgList(totalNum);
                        if (!yunyingMsgList.isEmpty()){
                            msgList.addAll(yunyingMsgList);
                            Collections.sort(msgList);
                        }
                        officialAdapter.notifyDataSetChanged();
                        // Counted after the merge, so local messages alone are enough to hide the
                        // empty view.
                        if (officialAdapter.getItemCount() == 0)
                            emptyLayout.setVisibility(View.VISIBLE);
                        else
                            emptyLayout.setVisibility(View.GONE);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // A full reload scrolls toward the end of the list; a page from pull-down
                        // scrolls back to the first position.
                        if (refresh) {
                            rvOfficial.smoothScrollToPosition(msgList.size());
                        } else {
                            rvOfficial.smoothScrollToPosition(0);
                        }
                    }
                });

    }

    /**
     * Builds display items from stored messages whose time lies between a start time and the
     * current server time. Each one that is newly shown gets status 1, and that change is written
     * back to the store.
     */
    private List<MsgModel.DataDTO> getYunyingMsgList(long totalNum) {
        long startTimme = 0;
        long endTime = AppLib.getInstance().userMgr.getServerTime();
        List<MsgModel.DataDTO> list = new ArrayList<>();
        // While the server still has more items than are held (msgList.size() < totalNum), the
        // range starts from the first item's time. Once everything is loaded, or the list is
        // empty, it starts at 0 and takes all stored messages up to now. Example: totalNum 25 with
        // 10 held uses msgList.get(0).getTime(); with 25 held it uses 0.
        if (!msgList.isEmpty() && msgList.size()<totalNum){//消息已经在本地分页完成，支撑下一页加载
            startTimme = msgList.get(0).getTime();
        }
        List<UserMsg> userMsgs = UserMsgService.getInstance().userMsgDao.queryUserMsgByYunYing(startTimme, endTime);
        if (userMsgs==null || userMsgs.isEmpty())
            return list;
        for (UserMsg userMsg : userMsgs) {
            MsgModel.DataDTO dataDTO = new MsgModel.DataDTO();
            // Source 1 and type 4 make the adapter draw these on the left as link cards, parsing
            // their content as JSON.
            dataDTO.setSource(1);
            dataDTO.setTime(userMsg.getTime());
            dataDTO.setType(4);
            dataDTO.setContent(userMsg.getDetail());
            // contains uses the DTO's equals, so a stored message already in the list from an
            // earlier load is neither added twice nor updated again.
            if (!msgList.contains(dataDTO)) {
                list.add(dataDTO);
                userMsg.setStatus(1);
                UserMsgService.getInstance().userMsgDao.update(userMsg);
            }
        }
        return list;
    }

    /**
     * An offline send ends after the toast, and the text has already been cleared from the input.
     */
    void sendMessageIfConnected(String content) {
        if (!netMgr.isInternetConnected()) {
            VToast.makeLong(R.string.svr_network_err);
            return;
        }
        sendReply(content);
    }


    /**
     * Posts the text as type 1 and branches on error_code in the JSON reply.
     */
    void sendReply(final String content) {
        HttpHelper.getInstance().post(TAG, ServerApiV1.STO_FRAGMENT_REPLY_MSG,
                NetRequestUtils.getPostParams(true).setParams("content", content).setParams("type",1), new RawStringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // org.json's optInt returns 0 when the key is missing, so a reply
                            // without error_code takes the success branch. Codes not listed below
                            // do nothing.
                            int success = jsonObject.optInt("error_code");
                            switch (success){
                                case 0:
                                    hideKeyboard();
                                    // On success the thread is reloaded from page 1, so the sent
                                    // message comes back from the server instead of being inserted
                                    // locally.
                                    loadPageIfConnected(1,true);
                                    return;
                                case 208898:
                                    VToast.makeShort(R.string.title_send_content_forbidden);
                                    return;
                                case 629144:
                                    hideKeyboard();
                                    // After a successful sign-in the same content is sent again
                                    // through the connectivity check, since the input box was
                                    // already emptied.
                                    ServerUiUtils.checkLogonAndDoSomething(PrivateMsgActivity.this, new ServerUiUtils.OnLogonCallback() {
                                        @Override
                                        public void onLogon(boolean success) {
                                            if (success)
                                                sendMessageIfConnected(content);
                                            else
                                                VToast.makeShort(R.string.user_need_logon);
                                        }
                                    });
                                    return;
                                case 208897:
                                    VToast.makeShort(R.string.input_not_null);
                                    return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            VToast.makeShort(R.string.send_failed);
                            return;
                        }
                    }
                });
    }

    void hideKeyboard(){
        // Focus is cleared afterwards. Both the focused view and its window token are checked
        // because either can be null, and then there is no window to hide the keyboard from.
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        etInput.clearFocus();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish returns, so the last bound row's text and time are saved
        // whenever the activity is finished, including through the home button.
        AppLib.getInstance().userMgr.storageMgr.msgNao.saveRecentPrivateMsg(lastConent,lastTime);
    }

    /**
     * Uses one view type. Every row inflates the same layout holding both a left and a right
     * bubble, and binding hides the side not in use.
     */
    class OfficialAdapter extends RecyclerView.Adapter<OfficialAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return msgList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            MsgModel.DataDTO dataDTO = msgList.get(position);
            if (dataDTO.getSource() == 1) {
                holder.itemLeft.setVisibility(View.VISIBLE);
                holder.headLeft.setVisibility(View.VISIBLE);
                holder.timeLeft.setVisibility(View.VISIBLE);
                holder.itemRight.setVisibility(View.GONE);
                holder.headRight.setVisibility(View.GONE);
                holder.timeRight.setVisibility(View.GONE);
                String dateTime = TimeUtils.formatSocailDateTime(PrivateMsgActivity.this, dataDTO.getTime());
                holder.timeLeft.setText(dateTime);
                // Reset to multi-line with no ellipsis on each bind, because a recycled holder may
                // come from a type 4 row that switched it to a single ellipsized line.
                holder.contentLeft.setSingleLine(false);
                holder.contentLeft.setEllipsize(null);
                switch (dataDTO.getType()) {
                    case 1:
                        holder.activityLayout.setVisibility(View.GONE);
                        holder.activityName.setVisibility(View.GONE);
                        holder.contentLeft.setText(dataDTO.getContent());
                        break;
                    case 4:
                        holder.activityLayout.setVisibility(View.VISIBLE);
                        holder.activityName.setVisibility(View.VISIBLE);
                        try {
                            // Type 4 content is a JSON object. optString gives empty strings for
                            // missing keys, and a blank content falls back to an app-name string
                            // resource.
                            JSONObject jsonObject = new JSONObject(dataDTO.getContent());
                            String title = jsonObject.optString("linkTitle");
                            String url = jsonObject.optString("link");
                            String cover = jsonObject.optString("linkImage");
                            String content = jsonObject.optString("content");
                            if (TextUtils.isEmpty(content)) {
                                content = getString(cn.smssdk.R.string.app_name);
                            }

                            Glide.with(PrivateMsgActivity.this).load(cover).into(holder.activityCover);
                            holder.activityName.setText(title);
                            holder.contentLeft.setSingleLine(true);
                            holder.contentLeft.setEllipsize(TextUtils.TruncateAt.END);
                            holder.contentLeft.setText(content);
                            // Captures this bind's url, and a click does nothing when no link was
                            // given.
                            holder.activityLayout.setOnClickListener(v -> {
                                if (!TextUtils.isEmpty(url)){
                                    RouterHelper.routeToWebActivity(PrivateMsgActivity.this,url,"");
                                }
                            });
                        } catch (Exception e) {
                            // Content that fails to parse is only logged; the row stays visible.
                            VLog.v(TAG,"TYPE_JSON "+e);
                        }
                        break;
                }
                //记录收件箱最后一条
                if (position == msgList.size() - 1) {
                    // Read back from the view so a type 4 row stores the text actually shown, its
                    // JSON content field, not the raw JSON.
                    lastConent = holder.contentLeft.getText().toString().trim();
                    lastTime = dataDTO.getTime();
                }
            } else if (dataDTO.getSource() == 2) {
                holder.itemRight.setVisibility(View.VISIBLE);
                holder.headRight.setVisibility(View.VISIBLE);
                holder.timeRight.setVisibility(View.VISIBLE);
                holder.itemLeft.setVisibility(View.GONE);
                holder.headLeft.setVisibility(View.GONE);
                holder.timeLeft.setVisibility(View.GONE);
                String dateTime = TimeUtils.formatSocailDateTime(PrivateMsgActivity.this, dataDTO.getTime());
                holder.timeRight.setText(dateTime);
                User user = AppLib.getInstance().userMgr.getUser();
                // The avatar comes from a local file path. With no user, no path, or a missing
                // file, the placeholder image is used instead.
                if (user != null && !TextUtils.isEmpty(user.localCoverPath)) {
                    File file = new File(user.localCoverPath);
                    if (file.exists()) {
                        Drawable drawable = Drawable.createFromPath(user.localCoverPath);
                        holder.headRight.setImageDrawable(drawable);
                    } else {
                        holder.headRight.setImageResource(R.drawable.user_img_unknown_user);
                    }

                } else {
                    holder.headRight.setImageResource(R.drawable.user_img_unknown_user);
                }
                holder.contentRight.setText(dataDTO.getContent());
                //记录发件箱最后一条
                if (position == msgList.size() - 1) {
                    lastConent = holder.contentRight.getText().toString().trim();
                    lastTime = dataDTO.getTime();
                }
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            return new ViewHolder(inflater.inflate(R.layout.item_official, parent, false));
        }

        /**
         * Looks up every view once per holder so that binding doesn't search the view tree each
         * time.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView timeLeft;
            final ImageView headLeft;
            final ConstraintLayout itemLeft;
            final TextView contentLeft;
            final ConstraintLayout activityLayout;
            final ImageView activityCover;
            final TextView activityName;
            final CircleNetworkImageView headRight;
            final ConstraintLayout itemRight;
            final TextView contentRight;
            final TextView timeRight;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                timeLeft = (TextView) itemView.findViewById(R.id.tv_time_left);
                headLeft = (ImageView) itemView.findViewById(R.id.iv_head_left);
                itemLeft = (ConstraintLayout) itemView.findViewById(R.id.cl_item_left);
                contentLeft = (TextView) itemView.findViewById(R.id.tv_content_left);
                activityLayout = itemView.findViewById(R.id.cl_activityContent_left);
                CardView cardView = itemView.findViewById(R.id.cv_activityCover_left);
                activityCover = itemView.findViewById(R.id.iv_activityCover_left);
                activityName = itemView.findViewById(R.id.tv_activityName_left);
                headRight = (CircleNetworkImageView) itemView.findViewById(R.id.iv_head_right);
                itemRight = (ConstraintLayout) itemView.findViewById(R.id.cl_item_right);
                contentRight = (TextView) itemView.findViewById(R.id.tv_content_right);
                timeRight = (TextView) itemView.findViewById(R.id.tv_time_right);
            }
        }
    }
}
