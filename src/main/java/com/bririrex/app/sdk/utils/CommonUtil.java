/*
 * Device checks, a dial-screen launcher, a numeric version comparator and archive helpers. unTar
 * and doUnTarGz open the file, the latter through a gzip stream, and hand it to extractTar, which
 * walks 512-byte ustar headers using readFully, copy and skip. unZip and zipFiles use the JDK zip
 * streams, and zipFiles reuses copy. The archive methods log an IOException and return false, and
 * those taking deleteSrc delete the source only after a successful run.
 */
package com.bririrex.app.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CommonUtil {
    private static final String TAG = "CommonUtil";

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean sdCardIsAvailable() {
        // Being mounted is not enough; the storage root must also be writable.
        return isExternalStorageAvailable() && Environment.getExternalStorageDirectory().canWrite();
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** 打开拨号界面 */
    public static void navigationSystemCallPhone(Activity activity, String phone) {
        // ACTION_DIAL only fills the number into the dialer; no call is placed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** "v7.0.0.30" 形式的版本号比较, 返回负数/0/正数 */
    public static int versionCompare(String a, String b) {
        String[] x = (a == null ? "" : a.replaceAll("^[^0-9]+", "")).split("\\.");
        String[] y = (b == null ? "" : b.replaceAll("^[^0-9]+", "")).split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0"; parts compare as numbers, so "1.10"
        // is greater than "1.9".
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long part(String[] p, int i) {
        if (i >= p.length) {
            return 0;
        }
        // Everything from the first non-digit on is dropped: "30beta" gives 30, "rc1" gives 0.
        String d = p[i].replaceAll("[^0-9].*$", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    public static boolean unTar(String tarPath, String destDir, boolean deleteSrc) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(tarPath))) {
            extractTar(in, destDir);
        } catch (IOException e) {
            VLog.e(TAG, "unTar " + tarPath, e);
            return false;
        }
        if (deleteSrc) {
            new File(tarPath).delete();
        }
        return true;
    }

    public static boolean doUnTarGz(String tarGzPath, String destDir, boolean deleteSrc) {
        try (InputStream in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(tarGzPath)))) {
            extractTar(in, destDir);
        } catch (IOException e) {
            VLog.e(TAG, "doUnTarGz " + tarGzPath, e);
            return false;
        }
        if (deleteSrc) {
            new File(tarGzPath).delete();
        }
        return true;
    }

    /** ustar格式: 512字节的头, 之后是按512对齐的内容 */
    private static void extractTar(InputStream in, String destDir) throws IOException {
        // Entries are written under destDir; the loop ends at end of stream or at a header whose
        // name is empty, as the zero blocks ending a tar archive are.
        File dest = new File(destDir);
        dest.mkdirs();
        byte[] header = new byte[512];
        while (readFully(in, header)) {
            String name = cString(header, 0, 100);
            if (name.isEmpty()) {
                break;
            }
            // ustar splits long paths: a prefix field at offset 345 is joined to the name with
            // "/".
            String prefix = cString(header, 345, 155);
            if (!prefix.isEmpty()) {
                name = prefix + "/" + name;
            }
            // The size field is octal text and blank means 0; for example "00000001750" is 1000
            // bytes.
            long size = Long.parseLong(cString(header, 124, 12).trim().isEmpty() ? "0" : cString(header, 124, 12).trim(), 8);
            byte type = header[156];
            File out = new File(dest, name);
            // The canonical target must be destDir itself or lie inside it, so a name such as
            // "../x" aborts the whole extraction.
            if (!out.getCanonicalPath().equals(dest.getCanonicalPath())
                    && !out.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
                throw new IOException("bad entry " + name);
            }
            // Data is padded to whole 512-byte blocks: size 1000 gives 1024, so 24 bytes are
            // skipped after a file's data.
            long padded = (size + 511) / 512 * 512;
            // Type '5' is a directory, '0' or NUL a regular file; any other type is passed over
            // together with its data.
            if (type == '5') {
                out.mkdirs();
            } else if (type == '0' || type == 0) {
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os, size);
                }
                skip(in, padded - size);
                // Skips the second skip below, which serves directories and other entry types.
                continue;
            }
            skip(in, padded);
        }
    }

    /**
     * Reads a NUL-terminated field of at most len bytes as UTF-8; a field with no NUL uses all len
     * bytes.
     */
    private static String cString(byte[] b, int off, int len) {
        int end = off;
        while (end < off + len && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Fills buf completely or returns false at end of stream, so a partial header at the end is
     * treated as the end.
     */
    private static boolean readFully(InputStream in, byte[] buf) throws IOException {
        int got = 0;
        while (got < buf.length) {
            int n = in.read(buf, got, buf.length - got);
            if (n < 0) {
                return false;
            }
            got += n;
        }
        return true;
    }

    /**
     * Copies exactly size bytes and never reads past them, which keeps a tar stream aligned for
     * the next header; a stream ending early throws "truncated".
     */
    private static void copy(InputStream in, OutputStream out, long size) throws IOException {
        byte[] buf = new byte[8192];
        while (size > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, size));
            if (n < 0) {
                throw new IOException("truncated");
            }
            out.write(buf, 0, n);
            size -= n;
        }
    }

    /**
     * skip may return 0 before the end, so one byte is read to tell a stall from end of stream; at
     * the end it returns quietly.
     */
    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0) {
                    return;
                }
                s = 1;
            }
            n -= s;
        }
    }

    public static boolean unZip(String zipPath, String destDir, boolean deleteSrc) {
        File dest = new File(destDir);
        dest.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                File out = new File(dest, e.getName());
                // Same containment check as extractTar: an entry resolving outside destDir ends
                // the run with false.
                if (!out.getCanonicalPath().equals(dest.getCanonicalPath())
                        && !out.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
                    throw new IOException("bad entry " + e.getName());
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((n = zin.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            VLog.e(TAG, "unZip " + zipPath, e);
            return false;
        }
        if (deleteSrc) {
            new File(zipPath).delete();
        }
        return true;
    }

    /** 把文件打进zip, 条目名为 dirInZip + 文件名 */
    public static boolean zipFiles(List<File> files, File zipFile, String dirInZip) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File f : files) {
                // Names are plain concatenation, so dirInZip needs its own trailing "/": "logs/"
                // and "a.txt" give "logs/a.txt". Two files with the same name make a duplicate
                // entry, which ZipOutputStream rejects, and the method returns false.
                out.putNextEntry(new ZipEntry((dirInZip == null ? "" : dirInZip) + f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    copy(in, out, f.length());
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            VLog.e(TAG, "zipFiles " + zipFile, e);
            return false;
        }
    }
}
