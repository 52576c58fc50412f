/*
 * Lists the phone's videos from MediaStore, newest first. A tapped video has its first audio track
 * copied as-is into an m4a file under the cache directory, inside a VTask. The result becomes a
 * LocalMusicBean, which is saved to the often-used music list, and the host activity then finishes
 * with RESULT_OK. The videos list and the adapter are filled in the same loop, so a tapped
 * position indexes both the same way. If reading media is refused, the list stays empty.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.bean.LocalMusicBean;
import com.bririrex.app.ui.util.LocalMediaUtils;
import com.bririrex.app.ui.util.StartActivityHelper;
import com.bririrex.app.ui.util.VToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes the sound of a video on the phone as music: the videos are listed, and the one tapped
 * has its audio track copied into an m4a file, which becomes the picked music.
 */
public class ExtractMusicFragment extends AbsFragment {
    /**
     * Each entry is {display name, file path}, in the same order as the adapter rows.
     */
    private final List<String[]> videos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ListView listView = new ListView(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        String[] columns = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA};
        // Sorted by DATE_ADDED descending. try-with-resources closes the cursor, and a null cursor
        // just leaves the list empty.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                videos.add(new String[]{cursor.getString(0), cursor.getString(1)});
                adapter.add(cursor.getString(0));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> extract(videos.get(position)));
        return listView;
    }

    private void extract(final String[] video) {
        final Context context = getContext();
        // Without a context there is no cache directory to write to, so the tap is ignored.
        if (context == null) {
            return;
        }
        // The file name is the display name plus .m4a: a video named trip.mp4 is written to
        // cache/music/trip.mp4.m4a. Picking the same video again targets the same path.
        final File out = new File(context.getCacheDir(), "music" + File.separator + video[0] + ".m4a");
        new VTask<Object, LocalMusicBean>() {
            @Override
            protected LocalMusicBean doBackground(Object param) {
                long duration = copyAudioTrack(video[1], out);
                // copyAudioTrack returns 0 when the video has no audio or anything fails. That
                // becomes a null bean, which doPost turns into the error toast.
                if (duration <= 0) {
                    return null;
                }
                LocalMusicBean bean = new LocalMusicBean();
                bean.name = video[0];
                bean.path = out.getAbsolutePath();
                bean.isDownload = true;
                bean.duration = duration;
                // VIDEO_DURATION caps where the music ends. A 90000 ms track for a 30000 ms video
                // gets end 30000. With no argument, or a track shorter than the video, end is the
                // full track length.
                long videoDuration = getArguments() == null ? 0 : getArguments().getLong(StartActivityHelper.VIDEO_DURATION, 0L);
                bean.end = videoDuration > 0 && duration > videoDuration ? videoDuration : duration;
                return bean;
            }

            @Override
            protected void doPost(LocalMusicBean bean) {
                // The activity may be gone by the time the copy finishes; the result is then
                // dropped.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (bean == null) {
                    VToast.makeShort(R.string.video_unusual_text);
                    return;
                }
                // The bean is stored under often_use_music_list. The result Intent carries no
                // bean, only the USE_OFTEN_FIRST flag.
                LocalMediaUtils.saveToPref(activity, "often_use_music_list", bean);
                Intent data = new Intent();
                data.putExtra(StartActivityHelper.USE_OFTEN_FIRST, true);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        };
    }

    /** Copies the first audio track of src into dst; returns its length in ms, or 0. */
    private static long copyAudioTrack(String src, File dst) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            int track = -1;
            MediaFormat format = null;
            // Takes the first track whose MIME type starts with audio/ and skips every other
            // track.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    format = f;
                    break;
                }
            }
            if (track < 0) {
                return 0;
            }
            // Creates the music folder if needed, since the muxer cannot open a file in a folder
            // that does not exist.
            dst.getParentFile().mkdirs();
            extractor.selectTrack(track);
            muxer = new MediaMuxer(dst.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The source track's format is passed through unchanged, so the samples are copied as
            // encoded, with no decoding or re-encoding.
            int outTrack = muxer.addTrack(format);
            muxer.start();
            // One reusable 256 KiB buffer holds a single encoded sample at a time.
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long lastTimeUs = 0;
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                // A negative size means the extractor has no samples left.
                if (info.size < 0) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = extractor.getSampleFlags();
                // The last sample's timestamp stands for the length: a final sample at 183500000
                // µs gives 183500 ms. This is the sample's start time, so the last sample's own
                // length is not counted.
                lastTimeUs = info.presentationTimeUs;
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            muxer.stop();
            // Converts microseconds to milliseconds.
            return lastTimeUs / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // Runs on every path, including the early return for a video without audio, where no
            // muxer was created.
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected boolean isAutoRestoreAPDeviceWifi() {
        return false;
    }
}
