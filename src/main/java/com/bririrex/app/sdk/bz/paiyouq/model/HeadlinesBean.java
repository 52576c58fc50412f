/*
 * Holds one square headline with id, title and link, readable only through getters. Unknown JSON
 * fields are ignored, and the class is Serializable so it can be passed whole.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 广场头条
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HeadlinesBean implements Serializable {
    private long id;
    private String title;
    private String adLink;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAdLink() {
        return adLink;
    }
}
