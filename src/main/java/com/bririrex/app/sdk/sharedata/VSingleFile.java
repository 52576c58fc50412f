/*
 * Keeps at most one current cache file per SFKey in a "single/" folder under the temp cache path.
 * A file belongs to a key when its name starts with the key name plus "---". getSingle lists that
 * key's existing files and names the target to write. delHistorys then deletes stale copies, and
 * cleanFolder prunes the folder. checkFolder must run first to set folderPath.
 */
package com.bririrex.app.sdk.sharedata;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VSingleFile {
    private static String folderPath;
    private static final String FOLDER_NAME = "single/";
    /**
     * Ends each key prefix, so one key's prefix cannot match another key whose name merely begins
     * with it.
     */
    private static final String KEY_SPLIT = "---";

    public enum SFKey{
        // 驾驶评分分享分享快照
        snapshot_drive_score,
        // 轨迹详情快照
        snapshot_drive_track,
        // 测速
        snapshot_measure_speed,
        // 视频缩略图临时文件
        thumb_temp_video;

        /**
         * Filled lazily on first getName call; the result is always name() + "---".
         */
        private String mKey;
        public String getName(){
            if(mKey == null){
                mKey = name()+KEY_SPLIT;
            }
            return mKey;
        }
    }

    public static void checkFolder(){
        folderPath = (StorageMgr.CACHE_TEMP_CACHE+FOLDER_NAME);
        FileUtils.createIfNoExists(folderPath);
    }

    /**
     * With whole false, it keeps only the newest file per key, deletes files matching no key, and
     * removes subdirectories.
     */
    public static void cleanFolder(boolean whole){
        if(whole){
            FileUtils.DeleteFolder(folderPath, null);
            FileUtils.createIfNoExists(folderPath);
        }else{
            File[] files = new File(folderPath).listFiles();
            if(files == null || files.length == 0){
                return;
            }
            Map<String, File> whiteFiles = new HashMap<>();
            Set<String> keys = new HashSet<>();
            for(SFKey key : SFKey.values()){
                keys.add(key.getName());
            }
            for(File file : files){
                if(!file.isDirectory()){
                    String fileName = file.getName();
                    boolean delete = true;
                    for(String key : keys){
                        if(fileName.startsWith(key)){
                            File before = whiteFiles.get(key);
                            if(before != null){
                                // On equal modification times the earlier-listed file is deleted
                                // and the current one kept.
                                if(before.lastModified() > file.lastModified()){
                                    file.delete();
                                }else{
                                    before.delete();
                                    whiteFiles.put(key, file);
                                }
                            }else{
                                whiteFiles.put(key, file);
                            }
                            delete = false;
                            break;
                        }
                    }
                    if(delete){
                        file.delete();
                    }
                }else{
                    FileUtils.DeleteFolder(file.getAbsolutePath(), null);
                }
            }
        }
    }

    /**
     * The target name is the key prefix plus suffix; for example, ".jpg" gives
     * "snapshot_measure_speed---.jpg". historys is null when the folder cannot be listed.
     */
    public static SFResult getSingle(final SFKey key, String suffix){
        String[] files = new File(folderPath).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(key.getName());
            }
        });
        return new SFResult(folderPath, files, key.getName()+suffix);
    }

    public static boolean isMine(File file){
        try {
            if(file != null && file.exists()){
                // The name is URL-decoded before the prefix test. A malformed escape throws, is
                // logged below, and the method returns false.
                String fileName = URLDecoder.decode(file.getName(), "UTF-8");
                boolean match = false;
                for(SFKey key : SFKey.values()){
                    if(fileName.startsWith(key.getName())){
                        match = true;
                        break;
                    }
                }
                if(!match){
                    return false;
                }
                // Compares paths as written, not canonicalized, so the file must sit directly in
                // folderPath.
                return new File(folderPath).equals(file.getParentFile());
            }
        }catch (Exception e){
            VLog.e("VSingleFile.isMine", e);
        }
        return false;
    }

    public static boolean isMine(String filePath){
        return isMine(new File(filePath));
    }

    public static class SFResult {
        public final String   parentPath, target, targetPath;
        public final String[] historys;

        private SFResult(String parentPath, String[] historys, String target) {
            this.parentPath = parentPath;
            this.historys = historys;
            this.target = target;
            this.targetPath = parentPath+target;
        }

        /**
         * With all false, the file named exactly as target is kept. The list was captured at
         * getSingle time, so files created later are untouched.
         */
        public void delHistorys(boolean all){
            if(historys == null || historys.length == 0){
                return;
            }
            for(String hist : historys){
                if(all || !target.equals(hist)){
                    new File(parentPath+hist).delete();
                }
            }
        }

        public boolean isTargetExist(){
            return new File(targetPath).exists();
        }
    }
}
