/*
 * Shows the two album entries under a scaled title bar, and the camera entry appears only when the
 * starting intent carries extra_uuid. A click on the title goes back. A click on the camera entry
 * opens the album list for that camera, and any other click opens the phone's album list.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.cam.ddpai_overseas.R;

/**
 * The car display's album entry: the camera album of the camera named by extra_uuid / extra_bssid (shown when
 * the main screen handed one in) and the phone album.
 */
public class HicarAlbumIntoActivity extends HicarAbsActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_album_into_layout);
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        View deviceAlbum = findViewById(R.id.device_album_entry);
        deviceAlbum.setVisibility(getIntent().hasExtra("extra_uuid") ? View.VISIBLE : View.GONE);
        deviceAlbum.setOnClickListener(this);
        findViewById(R.id.local_album_entry).setOnClickListener(this);
        findViewById(R.id.title_back_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_layout) {
            finish();
        } else if (v.getId() == R.id.device_album_entry) {
            // putExtras copies the whole starting intent, so extra_uuid and extra_bssid reach the
            // list, with ISFROM_LIVE set to true.
            startActivity(new Intent(this, HicarAlbumListActivity.class).putExtras(getIntent())
                    .putExtra(HicarAlbumListActivity.ISFROM_LIVE, true));
        } else {
            // Only the local entry reaches here, so the list starts with no extras.
            startActivity(new Intent(this, HicarAlbumListActivity.class));
        }
    }
}
