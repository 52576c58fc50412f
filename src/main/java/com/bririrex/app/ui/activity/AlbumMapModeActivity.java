/*
 * Hosts a map-based album view as the whole screen: onCreate builds AlbumMapModeView from the
 * saved state and sets it as content, then each lifecycle callback (resume, pause, destroy, low
 * memory, state saving) is passed on to it after the activity's own handling, with its UI
 * refreshed on every resume.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.ui.handlerview.AlbumMapModeView;

public class AlbumMapModeActivity extends InternetNeedActivity {
    private ActionBar actionBar;
    private AlbumMapModeView mapHanlerView;

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.album_btn_custom_map));
    }
    
    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }

    @Override
    protected void onInternetResult(boolean isSuccess) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapHanlerView = new AlbumMapModeView(this, savedInstanceState);
        setContentView(mapHanlerView);
        // A transparent window background leaves all drawing to the map view.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapHanlerView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapHanlerView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button closes the activity; the base handler still runs for every item.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapHanlerView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapHanlerView.onResume();
        // refreshUI runs after the view's own onResume each time the screen returns.
        mapHanlerView.refreshUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapHanlerView.onSaveInstanceState(outState);
    }

}
