// Stand-in for the ddplib network proxy library (not served by any registry): only the members this app calls.
package com.ddplib.network.proxy;

import java.io.File;
import java.util.ArrayList;

/** The local cache file of one source file and the byte ranges it already holds. */
public class ProxyFile {
    private final File file;
    private final FileInfo fileinfo = new FileInfo();
    private final ArrayList<ProxyPart> parts = new ArrayList<>();

    public static class FileInfo {
        private long total = -1;
        private String contentType = "video/mp4";

        /** The source file's length in bytes, -1 until known. */
        public long getTotal() {
            return total;
        }

        public String getContentType() {
            return contentType;
        }
    }

    ProxyFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public FileInfo getFileinfo() {
        return fileinfo;
    }

    synchronized void setFileinfo(long total, String contentType) {
        fileinfo.total = total;
        if (contentType != null) {
            fileinfo.contentType = contentType;
        }
    }

    public synchronized ArrayList<ProxyPart> getParts() {
        return new ArrayList<>(parts);
    }

    /** Records [start, end) as cached, merging it with touching ranges; returns the merged range. */
    synchronized ProxyPart addPart(long start, long end) {
        ProxyPart merged = new ProxyPart(start, end);
        for (int i = parts.size() - 1; i >= 0; i--) {
            ProxyPart p = parts.get(i);
            if (p.end >= merged.start && p.start <= merged.end) {
                merged = new ProxyPart(Math.min(p.start, merged.start), Math.max(p.end, merged.end));
                parts.remove(i);
            }
        }
        int at = 0;
        while (at < parts.size() && parts.get(at).start < merged.start) {
            at++;
        }
        parts.add(at, merged);
        return merged;
    }

    /** End of the cached range holding pos, or -1 when pos is not cached. */
    synchronized long cachedEnd(long pos) {
        for (ProxyPart p : parts) {
            if (p.start <= pos && pos < p.end) {
                return p.end;
            }
        }
        return -1;
    }

    /** Start of the first cached range after pos, or the file length. */
    synchronized long nextCachedStart(long pos) {
        for (ProxyPart p : parts) {
            if (p.start > pos) {
                return p.start;
            }
        }
        return fileinfo.total;
    }

    synchronized boolean isComplete() {
        return fileinfo.total >= 0 && parts.size() == 1 && parts.get(0).start == 0 && parts.get(0).end >= fileinfo.total;
    }
}
