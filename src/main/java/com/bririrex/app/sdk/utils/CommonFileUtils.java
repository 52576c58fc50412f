/*
 * File helpers: a name-stripping alias of FileUtils.getUrlFileName and a UTF-8 text writer.
 */
package com.bririrex.app.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class CommonFileUtils {
    /** 文件名去掉目录与扩展名 */
    public static String getPureName(String path) {
        return FileUtils.getUrlFileName(path);
    }

    /** 覆盖写入文本 */
    public static boolean writeToTxt(String content, String path) {
        // Parent directories are created first; write failures are logged and give false rather
        // than an exception.
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8")) {
            w.write(content);
            return true;
        } catch (Exception e) {
            VLog.e("CommonFileUtils", "writeToTxt " + path, e);
            return false;
        }
    }
}
