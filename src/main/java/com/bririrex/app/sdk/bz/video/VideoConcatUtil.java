/*
 * Joins the files in list order into dst through VideoOperateService.concatVideo, turning its
 * nonzero result into an IOException that names dst.
 */
package com.bririrex.app.sdk.bz.video;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Joins sound files one after another.
 */
public class VideoConcatUtil {

    public static void concatMusic(ArrayList<String> files, String dst) throws IOException {
        if (VideoOperateService.concatVideo(files, dst) != 0) {
            throw new IOException("concat failed: " + dst);
        }
    }
}
