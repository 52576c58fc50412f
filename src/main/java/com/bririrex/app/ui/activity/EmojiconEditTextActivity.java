package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cam.ddpai_overseas.R;

/**
 * A full editor for a message: it opens with extra_spannable as text, extra_hit as hint and
 * at most extra_max_length characters. Sending returns the text with extra_submit true;
 * leaving returns it as a draft with extra_submit false.
 */
public class EmojiconEditTextActivity extends AbsActionbarActivity {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(this);
        editText.setHint(getIntent().getStringExtra("extra_hit"));
        long maxLength = getIntent().getLongExtra("extra_max_length", 0);
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter((int) maxLength)});
        }
        String text = getIntent().getStringExtra("extra_spannable");
        if (text != null) {
            editText.setText(text);
            editText.setSelection(editText.length());
        }
        root.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button sendButton = new Button(this);
        sendButton.setText(R.string.emojicon_edit_send);
        sendButton.setOnClickListener(v -> finishWith(true));
        root.addView(sendButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
        editText.requestFocus();
    }

    private void finishWith(boolean submit) {
        Intent data = new Intent();
        data.putExtra("extra_submit", submit);
        data.putExtra("extra_spannable", editText.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
