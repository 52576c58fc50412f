package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Entry to the camera album on the car display: opens the album list of the camera named by
 * extra_uuid / extra_bssid and steps out of the way.
 */
public class HicarAlbumIntoActivity extends HicarAbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, HicarAlbumListActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
