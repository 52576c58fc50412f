/*
 * Lets the user pick up to a set number of local images and delivers their paths either back to
 * the caller or to ShareEditActivity. onCreate reads the maximum (default 9) and the finish mode
 * (default SKIP_PAGE_SHARE_EDIT) from the launching intent and configures an AlbumListDisplay with
 * them. Taps on the custom action bar reach onClick, which calls startEditPage and then finishes.
 * The title shows selected versus maximum count and is refreshed by the album's select listener.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.common.bean.IntentBean;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.util.VToast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享本地图片选择页面
 */
public class SharingImageSelectActivity extends AbsActionbarActivity implements View.OnClickListener {

    public static final String TAG                    = "SharingImageSelectActivity";
    public static final String SELECT_MAX_NUM_KEY     = "select_max_num";
    public static final String SELECT_RESULT_LIST_KEY = "select_result_list";
    /** 选择完成后跳转的页面，默认SKIP_PAGE_SHARE_EDIT  */
    public static final String SELECT_FINISH_SKIP_PAGE = "select_finish_skip_page";
    /**
     * Default finish mode; in practice any value other than SKIP_PAGE_CALL_BACK also opens
     * ShareEditActivity.
     */
    public static final int    SKIP_PAGE_SHARE_EDIT = 0;
    /** 选择完成后回调onActivityResult */
    public static final int    SKIP_PAGE_CALL_BACK = -1;

    public static final String EXTERNAL_SELECT_LIST_KEY = "external_select_list";

    public static final String SELECT_VIDEO_COVER_KEY  = "select_video_cover";
    public static final String VIDEO_COVER_PATH_KEY    = "video_cover_path";

    /**
     * Stays 0 until onCreate replaces it with SELECT_MAX_NUM_KEY from the intent, or 9 when that
     * extra is absent.
     */
    private int                max_select_count       = 0;
    private int                skipPageType           = SKIP_PAGE_SHARE_EDIT;
    private AlbumListDisplay   albumListDisplay;
    private TextView           selectComplete;
    private ActionBar          actionBar;

    /**
     * Collects each selected file's localUrl in the set's iteration order into a String array
     * under SELECT_RESULT_LIST_KEY. In callback mode it only sets RESULT_OK with that array, and
     * the caller's finish() delivers it. Otherwise it starts ShareEditActivity with the caller's
     * bean copied over.
     */
    private void startEditPage() {
        List<String> list = new ArrayList<String>();
        for (VBaseFile file : albumListDisplay.selectSet) {
            list.add(file.localUrl);
        }
        String[] resultList = list.toArray(new String[0]);

        // Only -1 selects callback mode; e.g. 0 or 5 both open the editor.
        if(skipPageType == SKIP_PAGE_CALL_BACK){
            Intent intent = new Intent();
            intent.putExtra(SELECT_RESULT_LIST_KEY, resultList);
            setResult(RESULT_OK, intent);
        }else{
            Intent intent = new Intent(SharingImageSelectActivity.this, ShareEditActivity.class);
            intent.putExtra(SELECT_RESULT_LIST_KEY, resultList);
            IntentBean.toNewIntent(intent, getIntent());
            SharingImageSelectActivity.this.startActivity(intent);
        }
    }


    private void updateSelectTitle(int num) {
        // Fills the format with the selected count and max_select_count, e.g. "2" and "9" with the
        // defaults.
        selectComplete.setText(MessageFormat.format(getString(R.string.share_select_complete), num, max_select_count));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_btn_cancel_ly:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.select_complete_text_ly:
                // With nothing selected the user gets a toast and the screen stays open.
                if (albumListDisplay.selectSet.size() <= 0) {
                    VToast.makeLong(R.string.share_select_some_image);
                } else {
                    // finish() must follow startEditPage so that a result set in callback mode
                    // reaches the caller.
                    startEditPage();
                    SharingImageSelectActivity.this.finish();
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumListDisplay = new AlbumListDisplay(this);

        Intent srcIt = getIntent();
        max_select_count = srcIt.getIntExtra(SELECT_MAX_NUM_KEY, 9);
        // Missing extra yields 0, which is SKIP_PAGE_SHARE_EDIT.
        skipPageType = srcIt.getIntExtra(SELECT_FINISH_SKIP_PAGE, 0);

        Intent intent = new Intent();
        // 配置选择模式
        intent.putExtra("is_selete_mode", true);
        // 从本地相册而非网络相册
        intent.putExtra("is_from_local_album", true);
        // 最多选择
        intent.putExtra("selete_max", max_select_count);
        // 配置数据源
        intent.putExtra("file_list_key", -10);
        // Init must come before setContentView and before the listener is attached below.
        albumListDisplay.init(intent);


        setContentView(albumListDisplay);

        // actionBar is needed by updateActionBarMenu, which assigns selectComplete, which
        // updateSelectTitle then uses.
        actionBar = getSupportActionBar();
        updateActionBarMenu();
        updateSelectTitle(0);
        albumListDisplay.setOnFileSelectListener((count, isSelect, isAll) -> updateSelectTitle(count));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toolbar home cancels exactly like the custom cancel button.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void updateActionBarMenu() {
        super.updateActionBarMenu();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View customView = getLayoutInflater().inflate(R.layout.share_image_select_custom_layout, null);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // create right text view
        selectComplete = (TextView) customView.findViewById(R.id.select_complete_text);

        View complete = customView.findViewById(R.id.select_complete_text_ly);
        complete.setOnClickListener(this);

        // create exit click view
        View back = customView.findViewById(R.id.comm_btn_cancel_ly);

        back.setOnClickListener(this);
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
