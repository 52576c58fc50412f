/*
 * Shows a compact preview of a story's comments: a vertical RecyclerView with one "name: text" row
 * per comment given, plus a "more" label that shows only when the total count exceeds two.
 * updateCommentView feeds the adapter a new list and a click listener, and onBindViewHolder reads
 * both for each row. The label and every row open the story detail screen with the same resfrag
 * and type.
 */
package com.bririrex.app.ui.widget.commentview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.paiyouq.model.CommentBean;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.ViewUtils;
import com.bririrex.app.ui.onroad.constants.OnRoadRequest;
import com.bririrex.app.ui.router.onroad.OnRoadIntents;
import com.bririrex.app.ui.util.VViewInflate;
import com.bririrex.app.ui.util.span.SpanOptions;
import com.bririrex.app.ui.util.span.SpanUtils;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class CommentView extends FrameLayout {
    private RecyclerView rvComments;
    private TextView tvMore;
    private CommentAdapter adapter;
    /**
     * Color for the user name, parsed once in init and reused by every bind.
     */
    private int spanColor;
    private final Context mContext;

    public CommentView(@NonNull Context context) {
        this(context, null);
    }

    public CommentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        VViewInflate.inflate(R.layout.comment_view, this);
        rvComments = findViewById(R.id.rv_story_comment);
        tvMore = findViewById(R.id.tv_story_comment_more);
        adapter = new CommentAdapter();
        rvComments.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rvComments.setAdapter(adapter);
        spanColor = Color.parseColor("#383838");
    }


    public void updateCommentView(Resfrag resfrag, @OnRoadRequest.Type int type) {
        // When resfrag is null or has no comments, nothing changes, so the old rows and label
        // visibility stay.
        if (resfrag != null && resfrag.comments != null && !resfrag.comments.isEmpty()) {
            // The label depends on commentCount, not on the size of the list shown, e.g. a count
            // of 5 makes it visible and 2 hides it.
            boolean more = resfrag.commentCount > 2;
            ViewUtils.fillVisibleOrGone(more, tvMore);
            tvMore.setOnClickListener(v -> OnRoadIntents.toStoryDetail(mContext, resfrag, type, true));
            adapter.updateComments(resfrag.comments, v -> OnRoadIntents.toStoryDetail(mContext, resfrag, type, true));
        }
    }

    class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
        private final List<CommentBean> commentBeans = new ArrayList<>();
        private View.OnClickListener parentClickListener;

        @Override
        public int getItemCount() {
            return commentBeans.size();
        }

        /**
         * A null list is ignored, keeping the previous rows and listener.
         */
        public void updateComments(List<CommentBean> comments, View.OnClickListener clickListener) {
            if (comments != null) {
                commentBeans.clear();
                commentBeans.addAll(comments);
                this.parentClickListener = clickListener;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CommentBean commentBean = commentBeans.get(position);
            // Holders are reused, so text and click listener are cleared first. A row that returns
            // early below stays blank and unclickable.
            holder.tvContent.setText("");
            holder.itemView.setOnClickListener(null);
            if (commentBean == null) return;

            String content = commentBean.comment;
            if (content == null || content.isEmpty()) return;

            String userName = commentBean.user.name;
            if (userName == null || userName.isEmpty()) return;

            // The shown name comes from StringUtils.getAnonymousName, using both the name and the
            // user id.
            String lastCommentUserName = StringUtils.getAnonymousName(userName, commentBean.user.id);

            SpanOptions options = new SpanOptions.Builder()
                    .setForegroundSpanColor(spanColor)
                    .build();
            // Builds "name: content", e.g. name "Ann" and content "hi" give "Ann: hi", with
            // options coloring the name.
            SpannableString spannableString = SpanUtils.getSpanStr(lastCommentUserName+":"+" "+content,
                    options, lastCommentUserName);

            ForegroundColorSpan blackSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.black_full));
            // The spannable is flattened with toString, so the view gets the plain name-plus-text
            // string along with the name, a black foreground span and 0.
            holder.tvContent.setString(spannableString.toString(), lastCommentUserName, blackSpan, 0);

            // A row becomes clickable only after every check above passes.
            holder.itemView.setOnClickListener(parentClickListener);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false, because the RecyclerView attaches the item view itself.
            View content = LayoutInflater.from(mContext).inflate(R.layout.item_story_comment, parent, false);
            return new ViewHolder(content);
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private final EmojiconTextView tvContent;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvContent = itemView.findViewById(R.id.tv_story_comment_content);
            }
        }
    }
}
