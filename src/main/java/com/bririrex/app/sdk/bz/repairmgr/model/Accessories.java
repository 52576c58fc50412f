/*
 * Jackson-bound repair part with a name and a price; unknown JSON fields are ignored when it is
 * read.
 */
package com.bririrex.app.sdk.bz.repairmgr.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 维修配件
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Accessories {
    public String name;
    public double price;
}
