package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.repairmgr.model.Repair;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;

/**
 * A repair form for the camera given under extraKey: text fields and a confirm button. Once the
 * server accepts the request the list gets back extraKey + "Position" and the camera's uuid, so
 * it reloads that card.
 */
public abstract class AbsRepairFormActivity<T> extends AbsActionbarActivity {
    private final String extraKey;
    protected Repair repair;
    private LinearLayout root;

    protected AbsRepairFormActivity(String extraKey) {
        this.extraKey = extraKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repair = (Repair) getIntent().getSerializableExtra(extraKey);
        if (repair == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(R.string.apply_repair);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addFields();
        Button confirm = new Button(this);
        confirm.setText(R.string.comm_btn_confirm);
        confirm.setOnClickListener(v -> submit());
        root.addView(confirm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }

    /** Adds the form's fields with addField. */
    protected abstract void addFields();

    /** The request built from the fields, or null when one is blank. */
    protected abstract T readForm();

    /** Sends the request (in the background); 0 when it is saved. */
    protected abstract Integer save(T request);

    protected EditText addField(String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        root.addView(field, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return field;
    }

    private void submit() {
        final T request = readForm();
        if (request == null) {
            VToast.makeShort(R.string.comm_msg_input_cannot_blank);
            return;
        }
        new VTask<Object, Integer>() {
            @Override
            protected Integer doBackground(Object param) {
                return save(request);
            }

            @Override
            protected void doPost(Integer faultNo) {
                if (faultNo == null || faultNo != 0) {
                    VToast.makeShort(R.string.comm_msg_save_failed);
                    return;
                }
                Intent data = new Intent();
                data.putExtra(extraKey + "Position", getIntent().getIntExtra(extraKey + "Position", 0));
                data.putExtra("uuid", repair.uuid);
                setResult(RESULT_OK, data);
                finish();
            }
        };
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
