/*
 * Turns replies from interface-type-2 devices into updates on the Device object and on the app's
 * playback and album managers. Property replies go through MStarUtil.parseResult into a key map,
 * and each parse method reads its own keys from it. File-list replies go through parseFiles, which
 * takes path, size and time from each block. Playback pages become PlaybackFileInfo entries. Event
 * and photo pages are recorded as not-downloaded album items, and how full the page is decides
 * whether the same api is resent or the rear-camera api is sent next.
 */
package com.bririrex.app.sdk.third.npd.module;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.handler.ResMsgHandler;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.third.npd.MStarUtil;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 第三方方案(接口类型2)设备回复的解析. 属性查询回复为 "key=value" 行;
 * 文件列表回复为 &lt;file&gt;&lt;name&gt;路径&lt;/name&gt;&lt;size&gt;字节&lt;/size&gt;&lt;time&gt;yyyy-MM-dd HH:mm:ss&lt;/time&gt;&lt;/file&gt; 块, 每页16个.
 */
public class NPDDeviceMsgHelper {
    private static final String TAG = "NPDDeviceMsgHelper";
    /**
     * A page with at least this many files counts as full.
     */
    private static final int PAGE = 16;
    /**
     * Assumed clip length in seconds. It sets the end time when the next file does not start
     * later.
     */
    private static final int FILE_DURATION_SEC = 60;
    /**
     * Non-greedy and DOTALL, so each file block is matched on its own even across line breaks.
     */
    private static final Pattern FILE = Pattern.compile("<file>(.*?)</file>", Pattern.DOTALL);

    /**
     * Returns the trimmed text of the first element with this name in block, or null if there is
     * none. The pattern is compiled on every call.
     */
    private static String tag(String block, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(block);
        return m.find() ? m.group(1).trim() : null;
    }

    private static final class RemoteFile {
        String path;
        long size;
        long time;
    }

    private static List<RemoteFile> parseFiles(String body) {
        List<RemoteFile> out = new ArrayList<>();
        if (body == null) {
            return out;
        }
        // SimpleDateFormat is not thread-safe, so each call builds its own. Locale.US keeps digit
        // parsing fixed.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Matcher m = FILE.matcher(body);
        while (m.find()) {
            RemoteFile f = new RemoteFile();
            f.path = tag(m.group(1), "name");
            try {
                // A non-numeric size is caught and leaves size at 0.
                f.size = Long.parseLong(StringUtils.removeNull(tag(m.group(1), "size")).trim());
            } catch (NumberFormatException ignored) {
                // 无大小
            }
            try {
                // Any failure is caught, including parse(null) for a missing time tag, and it
                // leaves time at 0.
                f.time = fmt.parse(tag(m.group(1), "time")).getTime();
            } catch (Exception ignored) {
                // 无时间
            }
            // Blocks without a name are dropped, so out can hold fewer entries than there were
            // blocks.
            if (!StringUtils.isEmpty(f.path)) {
                out.add(f);
            }
        }
        return out;
    }

    /**
     * Uuid is used first and MacAddr as the fallback id. With neither, faultNo becomes -2 and no
     * device field changes. sn is always overwritten, possibly with null, while model is
     * overwritten only when non-empty.
     */
    public void parseBaseInfo(RspMsg rsp) {
        Device dev = (Device) rsp.device;
        Map<String, String> map = MStarUtil.parseResult(rsp.dataStr);
        String uuid = map.get("Camera.Menu.Uuid");
        if (StringUtils.isEmpty(uuid)) {
            uuid = map.get("Camera.Menu.MacAddr");
        }
        if (StringUtils.isEmpty(uuid)) {
            rsp.faultNo = -2;
            return;
        }
        dev.devUuid = uuid;
        dev.sn = map.get("Camera.Menu.Sn");
        if (!StringUtils.isEmpty(map.get("Camera.Menu.Model"))) {
            dev.model = map.get("Camera.Menu.Model");
        }
        dev.version = StringUtils.removeNull(map.get("Camera.Menu.FWversion"));
    }

    /**
     * isConnectACC is set by MStarUtil.getBoolean from the AccStatus key, compared against ON.
     */
    public void parseAccStatus(RspMsg rsp) {
        ((Device) rsp.device).isConnectACC = MStarUtil.getBoolean(MStarUtil.parseResult(rsp.dataStr),
                "Camera.Menu.AccStatus", "ON");
    }

    public void parseAuthStatus(RspMsg rsp) {
        ((Device) rsp.device).isAuthorityByUser = MStarUtil.getBoolean(MStarUtil.parseResult(rsp.dataStr),
                "Camera.Menu.AuthStatus", "1");
    }

    /**
     * Only logs the value; nothing on the device changes.
     */
    public void parseRearStatus(RspMsg rsp) {
        VLog.v(TAG, "rear status: " + MStarUtil.parseResult(rsp.dataStr).get("Camera.Preview.RearStatus"));
    }

    /** 存储卡容量与剩余(MB) */
    public void parseStorageStatus(RspMsg rsp) {
        Map<String, String> map = MStarUtil.parseResult(rsp.dataStr);
        Device dev = (Device) rsp.device;
        // Both values share one try block. If capacity parses but spare fails, capacity is already
        // updated and the raw reply is logged.
        try {
            dev.params.sdCapacity = Integer.parseInt(StringUtils.removeNull(map.get("Camera.Menu.SDCapacity")).trim());
            dev.params.sdSpare = Integer.parseInt(StringUtils.removeNull(map.get("Camera.Menu.SDSpare")).trim());
        } catch (NumberFormatException e) {
            VLog.e(TAG, "parseStorageStatus " + rsp.dataStr);
        }
    }

    /** 格式化成功: 卡上录像已无, 清回放列表与缩略图 (同 DeviceMsgHandlerHepler.doAfterFormat) */
    public void parseFormat(RspMsg rsp) {
        // Runs only on faultNo 0. A failed format leaves the playback list and thumbnails as they
        // are.
        if (rsp.faultNo == 0) {
            AppLib.getInstance().liveMgr.cleanPlaybackList((Device) rsp.device);
            AppLib.getInstance().liveMgr.getDevPlaybackMgr((Device) rsp.device).clearThumb(true);
        }
    }

    /** 回放时设备要求的心跳, 回复无内容 */
    public void parseHeartbeatA1430(RspMsg rsp) {
        VLog.v(TAG, "playback heartbeat " + rsp.faultNo);
    }

    /** 录像列表(一页) -> 回放列表; 分页由 NPDDeviceRouterImpl.page 接着取 */
    public void parsePlaybackList(RspMsg rsp, boolean rear) {
        Device dev = (Device) rsp.device;
        List<RemoteFile> files = parseFiles(rsp.dataStr);
        List<PlaybackFileInfo> list = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            RemoteFile f = files.get(i);
            PlaybackFileInfo info = new PlaybackFileInfo();
            info.name = f.path;
            // Rear files get Device.REAR as camid, and front files get an empty string.
            info.camid = rear ? Device.REAR : "";
            // fileSize is in KB by integer division, while size keeps the bytes. For example,
            // 5000000 bytes gives fileSize 4882.
            info.fileSize = f.size / 1024;
            info.size = f.size;
            // Millisecond times become seconds.
            info.startTime = f.time / 1000;
            // The end time is the next file's start when that is later; otherwise it is start plus
            // 60. For example, starts of 1000 and 1070 s end the first entry at 1070, and the last
            // entry always ends at its start plus 60.
            info.endTime = i + 1 < files.size() && files.get(i + 1).time > f.time
                    ? files.get(i + 1).time / 1000 : info.startTime + FILE_DURATION_SEC;
            list.add(info);
        }
        AppLib.getInstance().liveMgr.updatePlaybackList(dev, list);
    }

    /** 事件录像列表: 本地没有的文件记入设备相册(未下载, 实时页的事件标签列出), 一页满时取下一页, 完后查询后摄像头的列表 */
    public void parseGesonerAndDownload(RspMsg rsp, boolean rear, AbsApi api, AbsApi rearApi) {
        saveAll(rsp, api, rearApi);
    }

    /** 照片列表, 同上 */
    public void parsePhotoAndDownload(RspMsg rsp, boolean rear, AbsApi api, AbsApi rearApi, boolean unused) {
        saveAll(rsp, api, rearApi);
    }

    /**
     * Records each listed file as not downloaded, then pages. A full page calls concatApi(api,
     * false) and resends api synchronously. A shorter page calls concatApi(api, true) and, when
     * rearApi is set, calls concatApi(rearApi, true) and sends rearApi.
     */
    private void saveAll(RspMsg rsp, AbsApi api, AbsApi rearApi) {
        Device dev = (Device) rsp.device;
        List<RemoteFile> files = parseFiles(rsp.dataStr);
        for (RemoteFile f : files) {
            // getName keeps only the last path segment, so /sd/EVENT/a.mp4 gives a.mp4.
            ResMsgHandler.saveNotDownloaded(dev, ResMsgHandler.albumFile(dev, new File(f.path).getName()), f.path);
        }
        // An empty page counts as short, and so does a page whose blocks were dropped for missing
        // names.
        if (files.size() >= PAGE) {
            MStarUtil.concatApi(api, false);
            RemoteOptor.synSendCtrlCmd(dev, api, null);
        } else {
            MStarUtil.concatApi(api, true);
            if (rearApi != null) {
                MStarUtil.concatApi(rearApi, true);
                RemoteOptor.synSendCtrlCmd(dev, rearApi, null);
            }
        }
    }
}
