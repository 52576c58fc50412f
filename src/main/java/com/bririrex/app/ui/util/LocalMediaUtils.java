package com.bririrex.app.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.bean.LocalMusicBean;
import com.cam.ddpai_overseas.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 视频配乐：内置曲目目录、手机本地音乐、常用音乐列表（存于SharedPreferences）及文件名处理
 */
public class LocalMediaUtils {
    private static final String TAG = "LocalMediaUtils";
    private static final String PREF_NAME = "video_music_pref";
    private static final String OFTEN_LIST = "often_use_music_list";
    private static final String OFTEN_TEMP_LIST = "often_use_music_temp_list";

    /**
     * 某一分类（1 动感，2 欢快，3 休闲）的内置曲目；目录项格式为“分类|名称|下载地址”
     */
    public static ArrayList<LocalMusicBean> getLocalMusicBeans(Context context, int type) {
        ArrayList<LocalMusicBean> list = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.video_music_catalog)) {
            String[] parts = entry.split("\\|");
            if (parts.length < 3 || (type > 0 && !parts[0].equals(String.valueOf(type)))) continue;
            LocalMusicBean bean = new LocalMusicBean();
            bean.name = parts[1];
            bean.remotePath = RemoteUtils.getQiniuRemoteUrl(parts[2]);
            bean.imgSrcId = R.drawable.ic_media_cover_default;
            bean.path = StorageMgr.CACHE_PATH_MUSIC + new File(parts[2]).getName();
            bean.isDownload = isMusicDownload(bean.path);
            if (bean.isDownload) {
                bean.duration = getMusicDuration(bean.path);
            }
            list.add(bean);
        }
        return list;
    }

    /** 全部分类的内置曲目 */
    public static ArrayList<LocalMusicBean> getLocalDefaultMusic(Context context) {
        return getLocalMusicBeans(context, 0);
    }

    /** 常用曲目在前，再接动感、欢快、休闲各最多limit首内置曲目；每组最后一首isEnd */
    public static ArrayList<LocalMusicBean> getLocalDefaultMusicWithOften(Context context, int limit) {
        ArrayList<LocalMusicBean> list = getPrefMusicList(context, OFTEN_LIST);
        if (!list.isEmpty()) list.get(list.size() - 1).isEnd = true;
        for (int type = 1; type <= 3; type++) {
            ArrayList<LocalMusicBean> group = getLocalMusicBeans(context, type);
            list.addAll(group.subList(0, Math.min(limit, group.size())));
            if (!list.isEmpty()) list.get(list.size() - 1).isEnd = true;
        }
        return list;
    }

    /**
     * 手机中的音乐，时长在[minDuration, maxDuration]毫秒之间
     */
    public static ArrayList<LocalMusicBean> getMusicList(Context context, String selection, long minDuration, long maxDuration) {
        ArrayList<LocalMusicBean> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        String where = MediaStore.Audio.Media.DURATION + ">=? AND " + MediaStore.Audio.Media.DURATION + "<=?"
                + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where,
                new String[]{String.valueOf(minDuration), String.valueOf(maxDuration)}, MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                LocalMusicBean bean = new LocalMusicBean();
                bean.name = c.getString(0);
                bean.path = c.getString(1);
                bean.duration = c.getLong(2);
                bean.isDownload = true;
                list.add(bean);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return list;
    }

    public static boolean isMusicDownload(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static long getMusicDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    public static ArrayList<LocalMusicBean> getPrefMusicList(Context context, String key) {
        ArrayList<LocalMusicBean> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                LocalMusicBean bean = new LocalMusicBean();
                bean.name = o.optString("name");
                bean.path = o.optString("path");
                bean.remotePath = o.optString("remotePath");
                bean.coverPath = o.optString("coverPath");
                bean.imgSrcId = o.optInt("imgSrcId");
                bean.duration = o.optLong("duration");
                bean.start = o.optLong("start");
                bean.end = o.optLong("end");
                bean.isDownload = isMusicDownload(bean.path);
                list.add(bean);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return list;
    }

    /** 加到列表最前（已有同一曲目时先移除） */
    public static void saveToPref(Context context, String key, LocalMusicBean bean) {
        if (bean == null) return;
        ArrayList<LocalMusicBean> list = getPrefMusicList(context, key);
        int index = indexOf(list, bean);
        if (index >= 0) list.remove(index);
        list.add(0, bean);
        savePrefList(context, key, list);
    }

    public static void removeFromPref(Context context, String key, LocalMusicBean bean) {
        ArrayList<LocalMusicBean> list = getPrefMusicList(context, key);
        int index = indexOf(list, bean);
        if (index >= 0) {
            list.remove(index);
            savePrefList(context, key, list);
        }
    }

    public static void copyOftenToTemp(Context context) {
        prefs(context).edit().putString(OFTEN_TEMP_LIST, prefs(context).getString(OFTEN_LIST, "[]")).apply();
    }

    public static void copyTempToOften(Context context) {
        prefs(context).edit().putString(OFTEN_LIST, prefs(context).getString(OFTEN_TEMP_LIST, "[]")).apply();
    }

    public static int getOftenUseMusicCount(Context context) {
        return getPrefMusicList(context, OFTEN_LIST).size();
    }

    /** 扩展名（小写，不含点） */
    public static String getMediaFormat(String path) {
        if (path == null) return "";
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** 不带扩展名的文件名 */
    public static String getMediaPureName(String path) {
        if (path == null) return "";
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** 重命名为newPureName，保留扩展名 */
    public static boolean changeNameFromFile(File file, String newPureName) {
        if (file == null || !file.exists() || TextUtils.isEmpty(newPureName)) return false;
        String format = getMediaFormat(file.getPath());
        File target = new File(file.getParentFile(), format.isEmpty() ? newPureName : newPureName + "." + format);
        return file.renameTo(target);
    }

    /** 通知媒体库扫描文件 */
    public static void refreshMedia(Context context, String path) {
        if (context == null || path == null) return;
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /** 毫秒转为 mm:ss */
    public static String transVideoDurationToStr(long durationMs) {
        long seconds = (durationMs + 500) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static int indexOf(ArrayList<LocalMusicBean> list, LocalMusicBean bean) {
        for (int i = 0; i < list.size(); i++) {
            LocalMusicBean b = list.get(i);
            if (TextUtils.equals(b.name, bean.name) && TextUtils.equals(b.remotePath, bean.remotePath)
                    && (TextUtils.isEmpty(bean.remotePath) ? TextUtils.equals(b.path, bean.path) : true)) {
                return i;
            }
        }
        return -1;
    }

    private static void savePrefList(Context context, String key, ArrayList<LocalMusicBean> list) {
        JSONArray array = new JSONArray();
        try {
            for (LocalMusicBean bean : list) {
                JSONObject o = new JSONObject();
                o.put("name", bean.name);
                o.put("path", bean.path);
                o.put("remotePath", bean.remotePath);
                o.put("coverPath", bean.coverPath);
                o.put("imgSrcId", bean.imgSrcId);
                o.put("duration", bean.duration);
                o.put("start", bean.start);
                o.put("end", bean.end);
                array.put(o);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        prefs(context).edit().putString(key, array.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
