/*
 * A FrameLayout that shows a story's poll: title, number of voters, deadline and a vertical list
 * of options with percentages and progress bars. updateVoteView reads the poll from a Resfrag and
 * works out whether it has ended by server time, whether the current user published it or is an
 * admin, and whether a local vote record matches one of its options. The inner adapter reads these
 * flags when it binds rows. Tapping a row, if no vote is selected and the poll is open, checks
 * logon, then either restores a locally recorded vote or posts the vote; on success it counts it
 * locally, stores a record, refreshes the view and reports an event. updateVoteView must run
 * before any row can be tapped, because the click handler reads resfrag.
 */
package com.bririrex.app.ui.widget.story.vote;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.collection.service.CollectionFactory;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.StoryVoteBean;
import com.bririrex.app.sdk.bz.paiyouq.model.StoryVoteRecord;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.net.HttpHelper;
import com.bririrex.app.sdk.net.callback.JsonCallback;
import com.bririrex.app.sdk.net.params.PostRequestParams;
import com.bririrex.app.sdk.net.utils.NetRequestUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.VViewInflate;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票
 */
public class StoryVoteView extends FrameLayout {

    /**
     * Also used as the request tag for the vote POST.
     */
    private static final String TAG = "StoryVoteView";

    private RecyclerView rvVotes;
    StoryVoteAdapter adapter;
    private TextView tvTitle;
    private TextView tvNum;
    private TextView tvDeadline;
    /**
     * Set to true when a bound row matches the selected id or a vote is found; nothing shown here
     * sets it back, and while true, clicks are ignored.
     */
    boolean isSelectVote;
    boolean isHasSelectedItem;
    private boolean isAdminOrMyselfOrTimeout; //判断是否是发布者本人或者是管理员或者是时间到了
    Resfrag resfrag;
    boolean isEndTime;
    /**
     * Millisecond timestamp; after a successful vote it is subtracted from the current time to get
     * the viewing duration that is reported.
     */
    long startViewingTime;
    //从哪里进入
    int interFrom = ENTER_FROM_LIST;
    /**
     * Cast to Activity in the click handler, so voting needs the view to be built with an Activity
     * context.
     */
    final Context mContext;

    /**
     * Chains through the three-argument constructor, so init runs before startViewingTime and
     * interFrom are set.
     */
    public StoryVoteView(Context context, long startViewingTime, @InterFrom int interFrom) {
        this(context, null);
        this.startViewingTime = startViewingTime;
        this.interFrom = interFrom;
    }

    public StoryVoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryVoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * The adapter is created once here and reused by every later updateVoteView call.
     */
    private void init() {
        VViewInflate.inflate(R.layout.story_vote_view, this);
        rvVotes = findViewById(R.id.rv_vote);
        tvTitle = findViewById(R.id.tv_vote_title);
        tvNum = findViewById(R.id.tv_vote_num_of_people);
        tvDeadline = findViewById(R.id.tv_vote_deadline);
        adapter = new StoryVoteAdapter();
        rvVotes.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rvVotes.setAdapter(adapter);
    }

    public @interface InterFrom{}
    /**
     * The default, ENTER_FROM_LIST, reports elapsed time as in-time; ENTER_FROM_DETAIL reports it
     * as out-time.
     */
    public static final int ENTER_FROM_LIST = 1;
    public static final int ENTER_FROM_DETAIL = 2;

    /**
     * 判断用户是否已投票
     * @param storyId
     * @return
     */
    private boolean isHasSelectedItems(long storyId, List<StoryVoteBean.StoryVoteItemBean> items){
        // The stored id for this story is compared with each option id; the click handler treats
        // -1 as "no record". Example: record 42, options 41 and 42 gives true.
        long voteId = LocalStoryService.instance().getStoryVoteRecordId(storyId);
        for (StoryVoteBean.StoryVoteItemBean item : items) {
            if (voteId == item.id){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns early, leaving the previous display, when context, resfrag or its vote is null.
     */
    public void updateVoteView(final Resfrag resfrag) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (resfrag == null) return;
        if (resfrag.vote == null) {
            return;
        }
        this.resfrag = resfrag;
        // Called before the count and percentages are read below.
        resfrag.vote.iniData();
        // Example: endTime 1000 and server time 1000 give 0 <= 0, so the poll counts as ended.
        isEndTime = resfrag.vote.endTime - AppLib.getInstance().userMgr.getServerTime() <= 0;
        this.tvTitle.setText(resfrag.vote.title);
        this.tvNum.setText(context.getString(R.string.vote_people_num, resfrag.vote.getNum()));
        User user = AppLib.getInstance().userMgr.getUser();
        this.isAdminOrMyselfOrTimeout = (user != null && user.isLogon) && (resfrag.user.id == user.id || AppLib.getInstance().userMgr.isAdmin(user));
        // Once the poll has ended, every user sees the results.
        this.isAdminOrMyselfOrTimeout = this.isAdminOrMyselfOrTimeout || isEndTime;
        if(isEndTime){
            tvDeadline.setText(context.getString(R.string.vote_deadline_time_out));
        }else {
            tvDeadline.setText(context.getString(R.string.vote_deadline_time, TimeUtils.getDeadlineStr(context,resfrag.vote.endTime)));
        }

        isHasSelectedItem = isHasSelectedItems(resfrag.id, resfrag.vote.items);

        //只有登录且投票了才显示选中的item
        if (isHasSelectedItem && (AppLib.getInstance().userMgr != null&&AppLib.getInstance().userMgr.isLogon())){
            // Without a local record the adapter keeps its previous selectVoteId, initially -10.
            adapter.setSelectVoteId(resfrag.vote.selectVoteId);
        }
        // A null list is ignored and the old rows stay.
        adapter.updateVotes(resfrag.vote.items);
    }

    class StoryVoteAdapter extends RecyclerView.Adapter<StoryVoteAdapter.ViewHolder> {

        /**
         * The adapter keeps its own list, but the option objects are the same ones held by
         * resfrag.vote, so changing bean.num also changes the poll's data.
         */
        private final List<StoryVoteBean.StoryVoteItemBean> voteItemBeans = new ArrayList<>();
        /**
         * -10 matches no option unless an option id is -10, so at first no row is marked.
         */
        private long selectVoteId = -10L;  //记录选择的item

        public StoryVoteAdapter() {
        }

        @Override
        public int getItemCount() {
            return voteItemBeans.size();
        }

        public void setSelectVoteId(long selectVoteId) {
            this.selectVoteId = selectVoteId;
        }

        public void updateVotes(List<StoryVoteBean.StoryVoteItemBean> items) {
            if(items != null) {
                voteItemBeans.clear();
                voteItemBeans.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder,int position) {
            final StoryVoteBean.StoryVoteItemBean bean = voteItemBeans.get(position);
            holder.tvContent.setText(bean.tag + "." + bean.name);
            // Percentages and the secondary bar are filled only for the publisher, admins, ended
            // polls or users with a recorded vote.
            if (isAdminOrMyselfOrTimeout||isHasSelectedItem) {        // 更新数据
                // The percentage is cut to an int: 33.7 shows as "33%" and a secondary progress of
                // 33.
                holder.tvPercentage.setText((int)bean.getpercentage()+"%");
                holder.progressBar.setSecondaryProgress((int)bean.getpercentage());
            }
            boolean isSelect = bean.id == selectVoteId;
            if(isSelect) {
                isSelectVote = true;
            }
            // Only the chosen row gets the primary progress, which is drawn over the secondary
            // bar.
            if(isSelect) {
                holder.progressBar.setProgress((int)bean.getpercentage());
            }
            //画选中图标
            DrawableUtils.updateRightDrawable(mContext,holder.tvContent,isSelect ? R.drawable.ic_vote_selected : 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectVote|| isEndTime) return;       // 判断用户是否已经投票或者截止时间已过
                    ServerUiUtils.checkLogonAndDoSomething((Activity) mContext, new ServerUiUtils.OnLogonCallback() {
                        @Override
                        public void onLogon(boolean logon) {
                            // 判断用户是否已经投票，如果是重新刷新本地数据
                            long voteId = LocalStoryService.instance().getStoryVoteRecordId(resfrag.id);
                            if (voteId != -1){
                                isSelectVote = true;
                                isHasSelectedItem=true;
                                resfrag.vote.selectVoteId = voteId;
                                adapter.setSelectVoteId(voteId);
                                updateVoteView(resfrag);
                                VToast.makeShort(R.string.already_vote);
                                return;
                            }
                            String uri = ServerApiV1.ON_ROAD_STORY_VOTE_ITEM;
                            // Sends only the option id under "itemId".
                            PostRequestParams entity = NetRequestUtils.getPostParams(true).setParams("itemId", bean.id);
                            HttpHelper.getInstance().post(TAG, uri, entity, new JsonCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    int errorCode = response.optInt("error_code");
                                    // Only error_code 0 changes anything; any other response
                                    // leaves the view as it was.
                                    if (errorCode == 0) {
                                        // Because bean is shared with resfrag.vote.items, the
                                        // refresh below uses the new count without fetching again.
                                        bean.num = bean.num + 1; // 不需要请求 直接更新
                                        resfrag.vote.selectVoteId = bean.id;

                                        //保存数据库
                                        StoryVoteRecord record = new StoryVoteRecord();
                                        record.voteId = bean.id;
                                        record.stroyId = resfrag.id;
                                        LocalStoryService.instance().saveStoryVoteFromCache(record);

                                        // 更新本地数据
                                        updateVoteView(resfrag);
                                        VToast.makeShort(R.string.vote_success);

                                        // Example: a vote 10,000 ms after startViewingTime,
                                        // entered from the list, gives inTime 10000 and outTime 0,
                                        // so 10 and 0 seconds are reported.
                                        long inTime = 0;
                                        long outTime = 0;
                                        if (interFrom == ENTER_FROM_DETAIL) {
                                            outTime = System.currentTimeMillis() - startViewingTime;
                                        } else {
                                            inTime = System.currentTimeMillis() - startViewingTime;
                                        }
                                        AppLib.getInstance().reportService.addEvent(CollectionFactory.createStoryActiveEvent(resfrag, (int) inTime / 1000, (int) outTime / 1000, 8, 1));//投票
                                    }
                                }
                            });
                        }
                    });

                }
            });
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            int layoutId = R.layout.item_story_vote;
            // Inflated against the parent but not attached; the RecyclerView attaches the row
            // itself.
            View inflate = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            return new ViewHolder(inflate);
        }

        /**
         * Looks up the row's text, percentage and progress views once, so each bind reuses them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvContent;
            private final TextView tvPercentage;
            private final ProgressBar progressBar;

            public ViewHolder(View itemView) {
                super(itemView);
                tvContent = (TextView) itemView.findViewById(R.id.tv_story_vote_content);
                tvPercentage = (TextView) itemView.findViewById(R.id.tv_story_vote_percentage);
                progressBar = (ProgressBar) itemView.findViewById(R.id.my_progress);
            }
        }
    }
}
