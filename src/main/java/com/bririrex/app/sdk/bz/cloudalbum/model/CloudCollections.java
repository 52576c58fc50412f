package com.bririrex.app.sdk.bz.cloudalbum.model;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;

/**
 * A collection of a camera's cloud pictures (one drive): cover, place, start time and the
 * pictures shown last.
 */
public class CloudCollections {
    public long storyId;
    public long startTime;
    public String coverUrl;
    public String addr;
    public ArrayList<String> lastImageShowList = new ArrayList<>();
    @JsonIgnore
    public Bitmap coverBitmap;
    @JsonIgnore
    public boolean isLastItem;
    @JsonIgnore
    public boolean isSelect;
}
