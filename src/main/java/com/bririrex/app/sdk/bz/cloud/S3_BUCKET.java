package com.bririrex.app.sdk.bz.cloud;

/**
 * S3 buckets by kind of resource.
 */
public enum S3_BUCKET {
    IMG, VIDEO, GPS, GIMG, DRIVE, AVATAR;

    public String name;

    /** names: the bucket names, comma separated, in the order above. */
    public static void init(String names) {
        String[] parts = names.split(",");
        for (S3_BUCKET b : values()) {
            b.name = b.ordinal() < parts.length ? parts[b.ordinal()].trim() : null;
        }
    }
}
