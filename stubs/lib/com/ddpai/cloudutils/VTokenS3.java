// Stand-in for the ddpai cloud upload utilities (not served by any registry): only the members this app calls.
package com.ddpai.cloudutils;

/** Where one file goes in S3: bucket, and key = prePath + relativePath. */
public class VTokenS3 {
    private final String bucket;
    private final String prePath;
    private final String relativePath;

    public VTokenS3(String bucket, String prePath, String relativePath) {
        this.bucket = bucket;
        this.prePath = prePath == null ? "" : prePath;
        this.relativePath = relativePath;
    }

    /** typePath/md5, with a single slash between them. */
    public static String doCreateCommRelativePath(String typePath, String md5) {
        String dir = typePath == null ? "" : typePath;
        if (!dir.isEmpty() && !dir.endsWith("/")) {
            dir += "/";
        }
        return dir + md5;
    }

    public String getBucket() {
        return bucket;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getKey() {
        return prePath.isEmpty() || prePath.endsWith("/") ? prePath + relativePath : prePath + "/" + relativePath;
    }
}
