package com.bririrex.app.ui.bean;

/**
 * A piece of music for a video: a built-in track (imgSrcId, remotePath until downloaded) or a
 * file on the phone (path), with the part of it chosen (start to end, in ms).
 */
public class LocalMusicBean implements Cloneable {
    public String name;
    /** Local file; empty until a remote track is downloaded. */
    public String path;
    public String remotePath;
    public String coverPath;
    public int imgSrcId;
    public boolean isDownload;
    public long duration;
    public long start;
    public long end;
    /** The last track of its group in a list, followed by a divider. */
    public boolean isEnd;

    @Override
    public LocalMusicBean clone() {
        try {
            return (LocalMusicBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
