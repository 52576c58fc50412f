/*
 * Supplies the layout for the main screen and wires two icons in it to open the app settings
 * screen and the local album screen.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cam.ddpai_overseas.R;

public class MainYoumeraActivity extends BaseMainActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_content_youmera;
    }

    @Override
    protected void initContent(ViewGroup contentView) {
        View vewIntoSetting = contentView.findViewById(R.id.iv_into_device_setting);
        vewIntoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSetting();
            }
        });

        View vewIntoAlbum = contentView.findViewById(R.id.iv_into_device_album);
        vewIntoAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLocalAlbum();
            }
        });
    }

    private void gotoSetting() {
        Intent devSettingIntent = new Intent(this, AppSettingActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP keeps a repeated tap from stacking a second copy when that
        // activity is already on top.
        devSettingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(devSettingIntent);
    }

    private void gotoLocalAlbum() {
        // No extras are added, so LocalAlbumActivity opens on its video tab with
        // IS_FROM_APP_STORAGE false.
        Intent intent = new Intent(this, LocalAlbumActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
