/*
 * Holds CDN host settings and rewrites old resource URLs onto the new CDN hosts. parseTypes must
 * run first: it turns oldHost entries of the form host=type&host=type into cdnMapping, then
 * replaces oldHost with the mapped hosts. replaceCdn walks those hosts and swaps the first one
 * found in a URL. For an image CDN URL with a given size, it also appends the imgClip template
 * with the width and height filled in.
 */
package com.bririrex.app.sdk.bz.cloud.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * cdn地址配置
 */
public class CdnModel {

    private static final String IMG_CLIP = "imgClip";
    private static final String CDN_IMG = "imgCdn";
    private static final String CDN_VIDEO = "videoCdn";
    private static final String CDN_DATA = "dataCdn";

    public String imgClip;
    public String imgCdn;
    public String videoCdn;
    public String dataCdn;

    public List<String> oldHost;

    /**
     * Filled only by parseTypes and left out of JSON binding.
     */
    @JsonIgnore
    public final HashMap<String, String> cdnMapping = new HashMap<>();

    public void parseTypes() {
        // 解析 "host=cdnType&host=cdnType" 形式的旧域名映射
        if(oldHost == null || oldHost.isEmpty()) return;
        for (String s : oldHost) {
            // An entry needs both = and &, so a lone pair such as a=imgCdn with no & is skipped.
            if (!s.contains("=") || !s.contains("&")) continue;
            String[] list = s.split("&");
            for (String value : list) {
                // A pair with no = or more than one = does not split into two parts; types other
                // than the three CDN names are dropped.
                String[] hostAndType = value.split("=");
                if (hostAndType.length == 2) {
                    if (CDN_IMG.equals(hostAndType[1]))
                        cdnMapping.put(hostAndType[0], imgCdn);
                    else if (CDN_VIDEO.equals(hostAndType[1]))
                        cdnMapping.put(hostAndType[0], videoCdn);
                    else if (CDN_DATA.equals(hostAndType[1]))
                        cdnMapping.put(hostAndType[0], dataCdn);
                }
            }
            // Only the first entry that passes the check is parsed; later entries are ignored.
            break;
        }
        // If oldHost then holds bare hosts with no =, a second call skips them all and rebuilds
        // the same list from cdnMapping.
        oldHost.clear();
        oldHost.addAll(cdnMapping.keySet());
    }

    public String replaceCdn(String oldUrl) {
        return replaceCdn(oldUrl, 0, 0);
    }

    @Override
    public String toString() {
        return "CdnModel{" +
                "imgClip='" + imgClip + '\'' +
                ", imgCdn='" + imgCdn + '\'' +
                ", videoCdn='" + videoCdn + '\'' +
                ", dataCdn='" + dataCdn + '\'' +
                ", oldHost=" + oldHost +
                '}';
    }

    public String replaceCdn(String oldUrl, int width, int height) {
        // 替换第一个匹配的旧域名；图片cdn且给定宽高时追加裁剪参数
        if(oldUrl == null || oldHost == null) return oldUrl;
        for (String host : oldHost) {
            String cdn = cdnMapping.get(host);
            if (cdn != null && oldUrl.contains(host)) {
                // String.replace swaps every occurrence of the host, not just the first.
                oldUrl = oldUrl.replace(host, cdn);
                if(width > 0 && height > 0) {
                    if(!StringUtils.isEmpty(imgClip) && cdnMapping.get(host).equals(imgCdn)) {
                        // Example: an imgClip of @p1x@p2 with width 200 and height 100 appends
                        // 200x100.
                        String clip = imgClip.replace("@p1", width + "");
                        clip = clip.replace("@p2", height + "");
                        oldUrl = oldUrl + clip;
                    }
                }
                // Stops at the first matching host, so a URL is rewritten at most once.
                break;
            }
        }
        return oldUrl;
    }

}
