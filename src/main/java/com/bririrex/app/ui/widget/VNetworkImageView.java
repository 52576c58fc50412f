/*
 * Image view that loads a URL into itself through Glide and keeps a per-view key-value map for
 * callers' data. Setting the same key again replaces the earlier value, and an unknown key reads
 * back null.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络图片：按地址加载，可附带任意键值数据
 */
public class VNetworkImageView extends EffectiveShapeView {
    private final Map<String, Object> tagObjs = new HashMap<>();

    public VNetworkImageView(Context context) {
        super(context);
    }

    public VNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        Glide.with(getContext()).load(url).into(this);
    }

    public void setTagObj(String key, Object value) {
        tagObjs.put(key, value);
    }

    public Object getTagObj(String key) {
        return tagObjs.get(key);
    }
}
