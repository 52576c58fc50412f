package com.bririrex.app.ui.bean;

/**
 * A video on the phone to pick: file, thumbnail and duration (ms); isSelected marks the pick.
 */
public class LocalVideoBean {
    public String videoPath;
    public String thumbPath;
    public long duration;
    public boolean isSelected;
}
