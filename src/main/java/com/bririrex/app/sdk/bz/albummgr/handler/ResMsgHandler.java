package com.bririrex.app.sdk.bz.albummgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.IMsgHandler;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.router.DeviceRouterService;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Album commands of the camera: the event file list ({"event":[{"name":...}]}) becomes rows of
 * the camera's album waiting for download, with the camera's thumbnails as their covers, and files
 * are copied to the second storage.
 */
public class ResMsgHandler implements IMsgHandler {
    private static final String TAG = "ResMsgHandler";
    /** The time stamp in a camera file's name, e.g. G_20231105120000_B_30.mp4 */
    private static final Pattern STAMP = Pattern.compile("[0-9]{14}");

    @Override
    public String getRealCmd(AbsApi api) {
        return api.cmdName;
    }

    @Override
    public String getSendCmdDetail(AbsApi api, SendMsg sendMsg) {
        if (api == AbsApi.COPYFILE_TO_SECOND_STORAGE && sendMsg.paramObj instanceof List) {
            JSONArray files = new JSONArray();
            for (Object o : (List<?>) sendMsg.paramObj) {
                files.put(((VBaseFile) o).name);
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("files", files);
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
            return obj.toString();
        }
        return "";
    }

    @Override
    public void handleSynMsg(AbsApi api, RspMsg rst) {
        if (rst.faultNo != 0 || !(rst instanceof JsonRspMsg)) {
            return;
        }
        if (api == AbsApi.RES_EVENT_QUERY || api == AbsApi.RES_EVENT_QUERY_REAR) {
            saveEventList((Device) rst.device, ((JsonRspMsg) rst).jsonRstData);
        }
    }

    @Override
    public void handleMailMsg(Device device, Object api, JSONObject msg) {
    }

    private void saveEventList(Device dev, JSONObject json) {
        JSONArray events = json.optJSONArray("event");
        if (events == null) {
            return;
        }
        // the files of the camera's album, which the album's download asks for
        dev.remoteFileNum = events.length();
        LocalResService res = AppLib.getInstance().localResMgr;
        boolean changed = false;
        for (int i = 0; i < events.length(); i++) {
            String name = events.optJSONObject(i) == null ? events.optString(i) : events.optJSONObject(i).optString("name");
            if (name.isEmpty()) {
                continue;
            }
            VBaseFile file = albumFile(dev, name);
            changed |= fetchThumb(dev, file);
            changed |= saveNotDownloaded(dev, file, name);
        }
        if (changed) {
            res.notifyMessage(197892, null);
            res.downMgr.update(dev);
        }
    }

    /** A file of the camera's album by its name: a picture (.jpg) or a video. */
    public static VBaseFile albumFile(Device dev, String name) {
        return name.toUpperCase(Locale.US).endsWith(VImage.SUFFIX_1) ? new VImage(name, dev) : new VVideo(name, dev);
    }

    /** Enters a camera's file not yet on the phone as a row to download from remoteUrl; true when it was new. */
    public static boolean saveNotDownloaded(Device dev, VBaseFile file, String remoteUrl) {
        LocalResService res = AppLib.getInstance().localResMgr;
        boolean isImage = file instanceof VImage;
        if ((isImage ? res.imageDao.queryByFilePath(file.localUrl) : res.videoDao.queryByFilePath(file.localUrl)) != null) {
            return false;
        }
        file.remoteUrl = remoteUrl;
        file.setModel(dev);
        if (isImage) {
            res.imageDao.insert((VImage) file);
        } else {
            res.videoDao.insert((VVideo) file);
        }
        return true;
    }

    /**
     * The camera's thumbnail of a file not yet on the phone ("STAMP_T.jpg", the router's remote name of
     * the file's time stamp), kept where the album looks for the file's cover; true when one came.
     */
    private static boolean fetchThumb(Device dev, VBaseFile file) {
        Matcher stamp = STAMP.matcher(file.name);
        File thumb = new File(file.createThumbPath(true));
        if (!dev.capacity.isSupportThumb || !stamp.find() || thumb.exists() || new File(file.localUrl).exists()) {
            return false;
        }
        try {
            FileUtils.createIfNoExists(thumb.getParent());
            String remote = DeviceRouterService.getInstance().deviceRouter.getRemoteName(stamp.group(), java.util.Collections.<VBaseFile>emptyList());
            dev.getTransportLayer(Device.FILE_TP).download(remote, thumb, null, dev.isUnLimitBrandWidth());
        } catch (Exception e) {
            VLog.e(TAG, "thumb of " + file.name + ": " + e);
        }
        return thumb.exists();
    }
}
