/*
 * Wraps one fault image reference from repair JSON; unknown fields are skipped.
 */
package com.bririrex.app.sdk.bz.repairmgr.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 维修单故障图片
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Img {
    public String img;
}
