/*
 * Shows score, mileage and time ranks from an AllTrackRank passed as a Parcelable argument under
 * "All_Rank". onCreateView reads the argument, makes the dialog window transparent and untitled,
 * inflates the layout and fills the three text views. onStart then stretches the window to full
 * width. Each value is the rank of the first entry in its list, shown as a styled number followed
 * by a unit. When the list is null or empty, or the rank is 0, the no-rank text is shown instead.
 * The button only dismisses.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.trackRank.model.AllTrackRank;

public class RankDialogFragment extends DialogFragment {

    private AllTrackRank allTrackRank;

    private TextView tvScore;
    private TextView tvMileage;
    private TextView tvTime;
    private Button btKnow;

    /**
     * Records the length before appending so each span covers only the new text. For example,
     * appending "12" to an empty builder styles 0 to 2, and the unit appended next starts at 2.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends from inheriting the style.
     */
    private void appendDivied(SpannableStringBuilder spanBuilder, CharSequence text, Object[] spans, int flag) {
        int start = spanBuilder.length();
        spanBuilder.append(text);
        for (Object span : spans) {
            spanBuilder.setSpan(span, start, spanBuilder.length(), flag);
        }
    }

    private void fillDataToTextView(TextView view, int rank, int unitId) {
        // Rank 0 means no rank, which also covers the null or empty list cases that fillDataToView
        // passes as 0.
        if (rank == 0) {
            view.setText(R.string.track_rank_dialog_no_rank);
        } else {
            // For rank 5 this yields "5" in color_ff5d64 at 18, followed by the unit string in
            // black_2f at 12; the true flag makes both sizes dip.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            appendDivied(ssb, String.valueOf(rank), new Object[]{
                    new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_ff5d64)),
                    new AbsoluteSizeSpan(18, true),
            }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            appendDivied(ssb, getString(unitId), new Object[]{
                    new ForegroundColorSpan(getContext().getResources().getColor(R.color.black_2f)),
                    new AbsoluteSizeSpan(12, true),
            }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(ssb);
        }

    }

    private void fillDataToView() {
        //分数
        if (allTrackRank.scoreRank != null && allTrackRank.scoreRank.size() > 0) {
            fillDataToTextView(tvScore, allTrackRank.scoreRank.get(0).rank, R.string.track_rank_dialog_rank_unit);
        } else {
            fillDataToTextView(tvScore, 0, R.string.track_rank_dialog_rank_unit);
        }

        //里程
        if (allTrackRank.mileageRank != null && allTrackRank.mileageRank.size() > 0) {
            fillDataToTextView(tvMileage, allTrackRank.mileageRank.get(0).rank, R.string.track_rank_dialog_rank_unit);
        } else {
            fillDataToTextView(tvMileage, 0, R.string.track_rank_dialog_rank_unit);
        }
        //时间
        if (allTrackRank.timeRank != null && allTrackRank.timeRank.size() > 0) {
            fillDataToTextView(tvTime, allTrackRank.timeRank.get(0).rank, R.string.track_rank_dialog_rank_unit);
        } else {
            fillDataToTextView(tvTime, 0, R.string.track_rank_dialog_rank_unit);
        }
    }

    private void initView(View view) {
        tvScore = view.findViewById(R.id.tv_score);
        tvMileage = view.findViewById(R.id.tv_mileage);
        tvTime = view.findViewById(R.id.tv_time);
        btKnow = view.findViewById(R.id.bt_i_know);
        btKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires arguments carrying the rank under this key; without any arguments this line
        // throws.
        allTrackRank = getArguments().getParcelable("All_Rank");
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_track_rank, container);
        initView(view);
        fillDataToView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog. Otherwise the window
        // becomes full width with wrap-content height, set here because the window exists by
        // onStart.
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
}
