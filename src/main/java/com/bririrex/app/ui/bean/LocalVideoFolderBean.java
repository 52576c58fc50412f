package com.bririrex.app.ui.bean;

/**
 * A folder of videos on the phone: its name, the cover of one of its videos and how many it holds.
 */
public class LocalVideoFolderBean {
    public String name;
    public String coverPath;
    public int count;
}
