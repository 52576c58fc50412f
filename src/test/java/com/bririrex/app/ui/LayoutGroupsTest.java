package com.bririrex.app.ui;

import static com.bririrex.app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bririrex.app.StandIns;
import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarServiceMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.ui.activity.DeviceSettingNewActivity;
import com.bririrex.app.ui.activity.SaveAndShareActivity;
import com.bririrex.app.ui.activity.SimManage4UcpaasActivity;
import com.bririrex.app.ui.activity.VideoFilterActivity;
import com.bririrex.app.ui.privatemsg.PrivateMsgActivity;
import com.bririrex.app.ui.widget.StoryVoteEditView;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.cam.ddpai_overseas.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** Screens whose groups the code shows and hides: what a tap shows depends on the layout's nesting. */
@RunWith(RobolectricTestRunner.class)
public class LayoutGroupsTest {
    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @After
    public void leave() {
        AppLib.getInstance().destroy();
    }

    /** A tap on the camera settings' resolution row shows its page in place of the list; back shows the list again. */
    @Test
    public void settingsPageReplacesTheList() throws Exception {
        AppLib lib = TestApp.init();
        Device dev = new Device();
        dev.ssid = System.getProperty("standin.camera.ssid", "standin_cam_0001");
        dev.bssid = "02:00:00:00:00:01";
        assertEquals(0, lib.devMgr.connectToDev(dev, dev.loginLevel, false));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingNewActivity.class);
        it.putExtra("extra_uuid", dev.devUuid);
        it.putExtra("extra_bssid", dev.bssid);
        DeviceSettingNewActivity a = Robolectric.buildActivity(DeviceSettingNewActivity.class, it).setup().get();
        View list = a.findViewById(R.id.device_setting_scroll_view);
        View page = a.findViewById(R.id.fl_device_setting_fragment_container);
        assertTrue(list.isShown());

        View row = a.findViewById(R.id.tv_setting_record_resolution);
        TestApp.tap(row);
        until(() -> page.isShown() && ((android.view.ViewGroup) page).getChildCount() > 0);
        assertEquals(View.GONE, list.getVisibility());

        a.onBackPressed();
        until(list::isShown);
        assertFalse(a.isFinishing());
    }

    /** Once a letter to the staff is listed, the letters' "no messages" picture and words are gone. */
    @Test
    public void lettersHideTheEmptyHint() throws Exception {
        TestApp.logInNewUser(TestApp.init(), "letters");
        PrivateMsgActivity a = Robolectric.buildActivity(PrivateMsgActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_input)).setText("Is my camera covered?");
        TestApp.tap(a.findViewById(R.id.tv_send_msg));
        RecyclerView list = a.findViewById(R.id.rv_official);
        until(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(a.findViewById(R.id.empty_view).isShown());
        assertFalse(a.findViewById(R.id.iv_empty).isShown());
    }

    /** A vote option chosen in the story editor's vote panel shows once among the options, after the add button. */
    @Test
    public void aChosenVoteOptionShowsOnce() throws Exception {
        TestApp.init();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StoryVoteEditView panel = new StoryVoteEditView(a);
        a.setContentView(panel);
        panel.initView(a, a.getSupportFragmentManager());
        ViewGroup options = (ViewGroup) a.findViewById(R.id.tv_add_vote_btn).getParent();
        until(() -> options.getChildCount() > 1);
        int count = options.getChildCount();
        TextView first = (TextView) options.getChildAt(1);
        String option = first.getText().toString();
        TestApp.tap(first);
        until(() -> ((TextView) options.getChildAt(1)).getText().length() > option.length());
        assertEquals(count, options.getChildCount());
        int shown = 0;
        for (int i = 0; i < count; i++) {
            shown += ((TextView) options.getChildAt(i)).getText().toString().endsWith(option) ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    /** The 4G camera's SIM card screen: a finger tap on the new card's enable button enables it, and the button leaves with the new-card block (the card stays enabled for later tests). */
    @Test
    public void theSimCardsEnableButtonLeavesOnceTheCardIsEnabled() throws Exception {
        AppLib lib = TestApp.init();
        TestApp.logInNewUser(lib, "sim");
        Device dev = new Device();
        dev.devUuid = System.getProperty("standin.mqtt.uuid", System.getProperty("standin.camera.uuid", "SBCM20231105A0000001"));
        dev.deviceName = dev.ssid = "car";
        dev.macAddr = dev.bssid = "02:00:00:00:00:02";
        dev.model = "standin";
        dev.simCardParamInfo.simCcid = System.getProperty("standin.mqtt.iccid", "89860000000000000001");
        lib.devnetMgr.clouddevDao.pushDevices(java.util.Collections.singletonList(dev));
        lib.devMgr.addDevsFromServer(new java.util.ArrayList<>(lib.devnetMgr.clouddevDao.pullDevices()));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SimManage4UcpaasActivity.class)
                .putExtra("extra_uuid", dev.devUuid).putExtra("extra_bssid", dev.bssid);
        SimManage4UcpaasActivity a = Robolectric.buildActivity(SimManage4UcpaasActivity.class, it).setup().get();
        View enable = a.findViewById(R.id.sim_enable_btn);
        View gift = a.findViewById(R.id.tv_flow_activate_give);
        until(() -> ((android.widget.TextView) a.findViewById(R.id.tv_sim_card_number)).getText().toString().contains(dev.simCardParamInfo.simCcid));
        if (enable.isShown()) {
            TestApp.tap(enable);
            until(gift::isShown);
        }
        assertFalse(enable.isShown());
    }

    /** The editor opened on a minute's recording of the camera in the app's folder (as a download leaves it). */
    private static Intent videoEditor() throws Exception {
        File dir = new File(StorageMgr.getTrunkPathByName("020000000001", 1));
        dir.mkdirs();
        File video = new File(dir, "N_20240306120000_B_60.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        }
        return new Intent(RuntimeEnvironment.getApplication(), VideoFilterActivity.class)
                .putExtra("key_src_video_path", video.getPath()).putExtra("key_video_duration", 60000L);
    }

    /** The video editor opens on its clip panel alone; a finger tap on the Music tab shows the music list in its place. */
    @Test
    public void theVideoEditorShowsOnePanelAtATime() throws Exception {
        TestApp.init();
        Activity a = Robolectric.buildActivity(VideoFilterActivity.class, videoEditor()).setup().get();
        View clip = a.findViewById(R.id.range_seek_parent_layout);
        View music = a.findViewById(R.id.music_recycler_view);
        assertTrue(clip.isShown());
        assertFalse(music.isShown() || a.findViewById(R.id.rv_sr_style).isShown());

        TestApp.tap(a.findViewById(R.id.btn_video_filter_music));
        until(music::isShown);
        assertFalse(clip.isShown());
    }

    /**
     * A finger picks the first track of the editor's Cheerful list, which the cloud serves; Confirm takes it
     * with the edited video to save-and-share.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TestApp.PhoneWavExtractor.class)
    public void aCheerfulTrackFromTheCloudGoesWithTheEditedVideo() throws Exception {
        AppLib lib = TestApp.init();
        Intent it = videoEditor();
        // the phone's part: its media framework reads the recording's track and the files' lengths, its player
        // goes to its error state on a call in the wrong state, and animations are off
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(it.getStringExtra("key_src_video_path")),
                MediaFormat.createVideoFormat("video/avc", 1920, 1080), new byte[16]);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ValueAnimator.setDurationScale(0);
        lib.localResMgr.scanLocalFile();
        Activity a = Robolectric.buildActivity(VideoFilterActivity.class, it).setup().get();
        TestApp.tap(a.findViewById(R.id.btn_video_filter_music));
        TestApp.tap(a.findViewById(R.id.tv_rejoice_music));
        RecyclerView list = a.findViewById(R.id.music_recycler_view);
        until(() -> list.getChildCount() > 0);
        TestApp.tap(list.getChildAt(0));
        until(a.findViewById(R.id.iv_music_tailor)::isShown);
        assertTrue(new File(StorageMgr.CACHE_PATH_MUSIC, "sunny-road.wav").exists());
        TestApp.tap(a.findViewById(R.id.btn_confirm));
        Intent save = TestApp.await(() -> shadowOf(a).getNextStartedActivity());
        assertEquals(SaveAndShareActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(new File(save.getStringExtra("key_mix_audio_path")).exists());
    }

    /** On a car display the progress dialog (its SD card format, its downloads) opens, and a tap on its Cancel closes it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCarDisplaysProgressDialogCancels() throws Exception {
        TestApp.init();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        HicarServiceMgr.isHiCarMode = true;
        try {
            FileOperateProgressDialog dialog = new FileOperateProgressDialog(a);
            dialog.show();
            until(() -> dialog.findViewById(R.id.btn_dialog_cancel).getHeight() > 0);
            TestApp.tap(dialog.findViewById(R.id.btn_dialog_cancel));
            assertFalse(dialog.isShowing());
        } finally {
            HicarServiceMgr.isHiCarMode = false;
        }
    }
}
