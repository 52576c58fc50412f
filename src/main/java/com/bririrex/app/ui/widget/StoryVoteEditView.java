/*
 * A form widget for building a story poll. It shows a row of candidate option tags, lets the user
 * pick up to three of them, and lists the picks in order in a RecyclerView. Candidates are loaded
 * from a per-user preference, falling back to five defaults. They are held in ldAllVoteStrList,
 * and picks are held in ldSelectedVoteStrList. initView must be called with a lifecycle owner and
 * fragment manager before anything renders or the add dialog can open. Any change to the picks
 * re-posts the candidate list, so the tags redraw with their highlighting.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.StoryVoteBean;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.AsyncUtils;
import com.bririrex.app.sdk.utils.CollectionUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.VViewInflate;
import com.bririrex.app.ui.widget.dialog.InputDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class StoryVoteEditView extends FrameLayout {
    /**
     * A click on an unselected tag is refused with a toast once this many tags are picked.
     */
    private final int MAX_SELECTED_NUM = 3;
    /**
     * Cap on the candidate list, kept when adding an item and when saving.
     */
    private final int MAX_VOTE_ITEM_NUM = 7;

    private final Context context;
    private RecyclerView rvVoteList;
    private StoryVoteAdapter adapter;
    private FlowLayout flVote;
    private TextView tvAddVote;
    private FragmentManager fragmentManager;
    private final List<String> defaultVoteStrList =
            Arrays.asList("视频车", "行人",
                    "货车", "白色车", "电动摩托车");
    /**
     * Both the tag observer in initView and the add dialog read and post this list. Mutations
     * change the same list instance in place and then re-post it.
     */
    private final MediatorLiveData<List<String>> ldAllVoteStrList = new MediatorLiveData<>();
    private final MutableLiveData<List<String>> ldSelectedVoteStrList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasSelectedVote = new MutableLiveData<>();

    public StoryVoteEditView(Context context) {
        this(context, null);
    }

    public StoryVoteEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryVoteEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private String getPrefKey() {
        // Keys the saved list by the current user's id, so each account keeps its own candidates.
        return "story_vote_list_" + AppLib.getInstance().userMgr.getUser().id;
    }

    private String getVoteStrFromPref() {
        return VParams.getParamString(getPrefKey(), "");
    }

    private void init() {
        VViewInflate.inflate(R.layout.layout_story_vote_edit_view, this);
        flVote = findViewById(R.id.fl_vote);
        tvAddVote = findViewById(R.id.tv_add_vote_btn);
        rvVoteList = findViewById(R.id.rv_story_vote_edit);
        adapter = new StoryVoteAdapter(context);

        rvVoteList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvVoteList.setAdapter(adapter);

        // The add-button listener is attached only after the saved list has loaded, so early taps
        // cannot edit a list that is still null. The saved text is a JSON array of strings written
        // by putVoteStrToPref.
        AsyncUtils.execute(() -> getVoteStrFromPref(), result -> {
            List<String> voteStrList;
            if (TextUtils.isEmpty(result)) {
                voteStrList = new ArrayList<>(defaultVoteStrList);
            } else {
                voteStrList = new Gson().fromJson(result, new TypeToken<ArrayList<String>>() {}.getType());
            }
            ldAllVoteStrList.postValue(voteStrList);
            tvAddVote.setOnClickListener(v -> showVoteItemInput());
        });
    }

    private void putVoteStrToPref(@Nullable List<String> voteStr) {
        if (voteStr == null) {
            return;
        }
        if (voteStr.size() > MAX_VOTE_ITEM_NUM) {
            // Drops from the front so the last seven remain: nine items clear sublist 0..2. This
            // mutates the list held by ldAllVoteStrList.
            voteStr.subList(0, voteStr.size()- MAX_VOTE_ITEM_NUM).clear();
        }
        VParams.putParamString(getPrefKey(), new JSONArray(voteStr).toString());
    }

    private void showVoteItemInput() {
        // Needs fragmentManager from initView. At the cap the last item is removed before the new
        // one goes to the front: seven items become seven, with the input first. A duplicate only
        // shows a toast, yet the list is still re-posted.
        InputDialog dialog = new InputDialog(context.getString(R.string.on_road_vote_add_item),
                context.getString(R.string.common_confirm), false, input -> {
            List<String> voteStrList = ldAllVoteStrList.getValue();
            if (voteStrList == null) {
                return;
            }
            if (voteStrList.contains(input)) {
                VToast.makeShort(R.string.on_road_vote_already_exist);
            } else {
                int voteStrCount = voteStrList.size();
                if (voteStrCount >= MAX_VOTE_ITEM_NUM) {
                    voteStrList.remove(voteStrCount - 1);
                }
                voteStrList.add(0, input);
            }
            ldAllVoteStrList.postValue(voteStrList);
        });
        dialog.show(fragmentManager, "input_dialog");
    }

    public MutableLiveData<Boolean> getHasSelectedVote() {
        return hasSelectedVote;
    }

    /**
     * Never returns null. It returns the live list itself, so changes by the caller affect the
     * selection state.
     */
    public @NonNull List<String> getSelectedVoteItems() {
        List<String> selectedVoteItems =  ldSelectedVoteStrList.getValue();
        return selectedVoteItems == null ? new ArrayList<>() : selectedVoteItems;
    }

    public void initView(LifecycleOwner owner, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;

        ldAllVoteStrList.observe(owner, voteStrList -> {
            final int itemCount = flVote.getChildCount();
            // The child at index 0 is kept; only the tags built by earlier passes are removed
            // before rebuilding.
            if (itemCount > 1) {
                flVote.removeViews(1, itemCount-1);
            }
            if (voteStrList != null) {
                final List<String> selectedList = ldSelectedVoteStrList.getValue();
                CollectionUtils.foreach(voteStrList, voteStr -> {
                    TextView tvVote = (TextView) View.inflate(context, R.layout.item_share_vote_tag, null);
                    if (selectedList != null && !selectedList.isEmpty()
                            && selectedList.contains(voteStr)) {
                        tvVote.setTextColor(context.getResources().getColor(R.color.blue_67a9e2));
                        tvVote.setBackground(context.getDrawable(R.drawable.share_onroad_vote_item_select_bg));
                        // A selected tag is prefixed with the letter StringUtils.getLetterByPos
                        // gives for its position in the selection, matching the tags in the list
                        // below.
                        String letter = StringUtils.getLetterByPos(selectedList.indexOf(voteStr));
                        tvVote.setText(letter + voteStr);
                    } else {
                        tvVote.setTextColor(context.getResources().getColor(R.color.color_858585));
                        tvVote.setBackground(context.getDrawable(R.drawable.share_onroad_vote_item_bg));
                        tvVote.setText(voteStr);
                    }

                    tvVote.setOnClickListener(v -> {
                        // The selection starts with no value, so the first tap creates the list.
                        // Later taps toggle membership in place. The list is posted even when the
                        // cap toast is shown.
                        List<String> list = ldSelectedVoteStrList.getValue();
                        if (list != null) {
                            if (list.contains(voteStr)) {
                                list.remove(voteStr);
                            } else if (list.size() >= MAX_SELECTED_NUM) {
                                VToast.makeShort(context.getString(R.string.on_road_vote_max_selected_format,
                                        String.valueOf(MAX_SELECTED_NUM)));
                            } else {
                                list.add(voteStr);
                            }
                        } else {
                            list = new ArrayList<>();
                            list.add(voteStr);
                        }
                        ldSelectedVoteStrList.postValue(list);
                    });
                    flVote.addView(tvVote);
                });
            }
        });

        // MediatorLiveData rejects the same source added again with a different observer, so
        // removing it first lets initView run more than once.
        ldAllVoteStrList.removeSource(ldSelectedVoteStrList);
        ldAllVoteStrList.addSource(ldSelectedVoteStrList, votes -> {
            // Re-posting the unchanged candidate list triggers the tag observer above, which
            // redraws the tags with the new selection.
            ldAllVoteStrList.postValue(ldAllVoteStrList.getValue());

            if (votes != null) {
                List<StoryVoteBean.StoryVoteItemBean> voteItemBeans = new ArrayList<>();
                // Each pick becomes an item tagged with its position letter, so the order of picks
                // sets the labels.
                CollectionUtils.foreachIndexed(votes, (item, i) -> {
                    String tag = StringUtils.getLetterByPos(i)+"";
                    voteItemBeans.add(new StoryVoteBean.StoryVoteItemBean(tag, item));
                });
                ViewUtils.fillVisibleOrGone(!voteItemBeans.isEmpty(), rvVoteList);
                adapter.updateVotes(voteItemBeans);
            } else {
                ViewUtils.fillVisibleOrGone(false, rvVoteList);
            }

            // Reports true only for two or more picks: one pick gives false, two give true.
            hasSelectedVote.postValue(!(votes == null || votes.isEmpty()) && votes.size() >= 2);
        });
    }

    public void saveVoteItemToPref() {
        // Persists the in-memory candidates, including items added through the dialog, trimmed to
        // seven.
        putVoteStrToPref(ldAllVoteStrList.getValue());
    }

    private static class StoryVoteAdapter extends RecyclerView.Adapter<StoryVoteAdapter.ViewHolder> {
        private final Context context;
        /**
         * Owned copy of the rows, replaced wholesale by updateVotes.
         */
        private final List<StoryVoteBean.StoryVoteItemBean> voteItemBeans = new ArrayList<>();

        public StoryVoteAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_story_vote, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            StoryVoteBean.StoryVoteItemBean voteItem = voteItemBeans.get(position);
            holder.tvContent.setText(voteItem.tag + "." + voteItem.name);
            // Rows are shown as tag, dot, name; the percentage view is hidden in this editor.
            ViewUtils.fillVisibleOrGone(false, holder.tvPercentage);
        }

        @Override
        public int getItemCount() {
            return voteItemBeans.size();
        }

        public void updateVotes(List<StoryVoteBean.StoryVoteItemBean> votes) {
            // A null argument leaves the current rows unchanged; an empty list clears them.
            if (votes == null) {
                return;
            }
            voteItemBeans.clear();
            voteItemBeans.addAll(votes);
            notifyDataSetChanged();
        }

        private static class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvContent;
            private final TextView tvPercentage;

            public ViewHolder(View itemView) {
                super(itemView);
                tvContent = itemView.findViewById(R.id.tv_story_vote_content);
                tvPercentage = itemView.findViewById(R.id.tv_story_vote_percentage);
            }
        }
    }
}
