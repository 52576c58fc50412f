package com.bririrex.app.sdk.bz.devnet.model;

/**
 * A server reply kept for use without network, under a key.
 */
public class OfflineData {
    public String key;
    public String value;

    public OfflineData(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
