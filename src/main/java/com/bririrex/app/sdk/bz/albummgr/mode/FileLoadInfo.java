package com.bririrex.app.sdk.bz.albummgr.mode;

/**
 * Progress of one file transfer. Lock files are the event videos fetched in the background.
 */
public class FileLoadInfo {
    public String remotePath;
    public String localPath;
    public long fileSize;
    public long loadSize;
    public VBaseFile file;
    private boolean lockFile;

    public FileLoadInfo() {
    }

    public FileLoadInfo(VBaseFile file, boolean lockFile) {
        this.file = file;
        this.lockFile = lockFile;
        remotePath = file.name;
        localPath = file.localUrl;
    }

    /** Percent done, 0 to 100. */
    public int getProgress() {
        return fileSize <= 0 ? 0 : (int) Math.min(100, loadSize * 100 / fileSize);
    }

    public boolean isLockFile() {
        return lockFile;
    }

    public boolean isVideoFile() {
        return file != null && file.isVideoFile();
    }

    public boolean isImageFile() {
        return file != null && !file.isVideoFile();
    }
}
