/*
 * Deletes media files, using the media store's consent flow where possible. deleletPathsByMedia
 * looks each path up in the video table, then the image table. On Android 11 and later with at
 * least one match, unmatched paths are removed directly through the album service or the file
 * system, and the matched content URIs go to a system delete request whose answer returns to the
 * activity under requestCode. Otherwise every path is removed directly and onActivityResult is
 * invoked by reflection with RESULT_OK, so callers get their result through the same callback
 * either way.
 */
package com.bririrex.app.sdk.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体库中的文件操作. Android 11起删除他人创建的媒体要经用户确认, 结果回到 onActivityResult(requestCode)
 */
public class FileOptUtils {
    private static final String TAG = "FileOptUtils";

    /** 备份/临时文件不列入相册 */
    public static boolean isBackupFile(String name) {
        // Matches by suffix or a leading dot, e.g. "clip.mp4.tmp" or ".nomedia"; null is never a
        // backup file.
        return name != null && (name.endsWith(".bak") || name.endsWith(".tmp") || name.startsWith("."));
    }

    public static void deleletFilesByMedia(Activity activity, int requestCode, ArrayList<VBaseFile> files) {
        ArrayList<String> paths = new ArrayList<>();
        for (VBaseFile f : files) {
            paths.add(f.localUrl);
        }
        deleletPathsByMedia(activity, requestCode, paths);
    }

    public static void deleletPathsByMedia(Activity activity, int requestCode, ArrayList<String> paths) {
        List<Uri> uris = new ArrayList<>();
        ArrayList<String> rest = new ArrayList<>();
        ContentResolver cr = activity.getContentResolver();
        Uri[] tables = {MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
        for (String path : paths) {
            // Size before the lookup; if it has not grown after both tables, the path has no media
            // row.
            int n = uris.size();
            for (Uri table : tables) {
                try (Cursor c = cr.query(table, new String[]{MediaStore.MediaColumns._ID},
                        MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
                    if (c != null && c.moveToFirst()) {
                        uris.add(Uri.withAppendedPath(table, String.valueOf(c.getLong(0))));
                        // The first table holding the path wins, so a video row is found before an
                        // image row.
                        break;
                    }
                }
            }
            if (uris.size() == n) {
                rest.add(path);
            }
        }
        // createDeleteRequest exists only from Android 11 (R), so earlier versions and runs with
        // no matched rows all take the direct route.
        if (uris.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Files the media store doesn't hold need no consent: deleted here with their album
            // rows, and the caller gets the result it waits for, as after the request.
            LocalResService res = AppLib.getInstance().localResMgr;
            for (String path : paths) {
                // Each path is tried as an album video, then as an album image, and is deleted as
                // a plain file only when neither call returns true.
                if (!res.delteVideoFileByPath(path) && !res.delteImageFileByPath(path)) {
                    FileUtils.deleteFile(path);
                }
            }
            try {
                // onActivityResult is protected on Activity, so it is looked up and made
                // accessible; invoke still dispatches to the activity's override, with null data.
                Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                result.setAccessible(true);
                result.invoke(activity, requestCode, Activity.RESULT_OK, null);
            } catch (Exception e) {
                VLog.e(TAG, "deleletPathsByMedia", e);
            }
            return;
        }
        LocalResService res = AppLib.getInstance().localResMgr;
        // Only unmatched paths are deleted now; matched ones wait for the user's consent.
        for (String path : rest) {
            if (!res.delteVideoFileByPath(path) && !res.delteImageFileByPath(path)) {
                FileUtils.deleteFile(path);
            }
        }
        try {
            PendingIntent pi = MediaStore.createDeleteRequest(cr, uris);
            activity.startIntentSenderForResult(pi.getIntentSender(), requestCode, null, 0, 0, 0);
        } catch (Exception e) {
            VLog.e(TAG, "deleletPathsByMedia", e);
        }
    }
}
