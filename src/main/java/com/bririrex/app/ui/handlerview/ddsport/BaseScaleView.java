package com.bririrex.app.ui.handlerview.ddsport;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.WeakHashMap;

/**
 * An overlay drawn at the size it was designed for (a full-screen landscape video) and scaled
 * to the width it gets: getLayoutId is inflated and initView binds it, then every size change
 * hands onSizeChangedAllView the width factor. The scale helpers always start from the sizes
 * the layout gave, so factors never add up.
 */
public abstract class BaseScaleView extends FrameLayout {
    /** Originals of scaled views: {width, height, margins l t r b, paddings l t r b}. */
    private final WeakHashMap<View, int[]> originalSizes = new WeakHashMap<>();
    private final WeakHashMap<TextView, Float> originalTextSizes = new WeakHashMap<>();
    protected Context context;

    public BaseScaleView(@NonNull Context context) {
        this(context, null);
    }

    public BaseScaleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseScaleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, getLayoutId(), this);
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    /** The children are sized for scale, the overlay's width over the designed width. */
    protected void onSizeChangedAllView(float scale) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int designWidth = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        if (w > 0 && w != oldw) {
            float scale = Math.min(1f, w / (float) designWidth);
            post(() -> onSizeChangedAllView(scale));
        }
    }

    private int[] original(View view) {
        int[] sizes = originalSizes.get(view);
        if (sizes == null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            sizes = new int[10];
            sizes[0] = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width;
            sizes[1] = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) params;
                sizes[2] = margins.leftMargin;
                sizes[3] = margins.topMargin;
                sizes[4] = margins.rightMargin;
                sizes[5] = margins.bottomMargin;
            }
            sizes[6] = view.getPaddingLeft();
            sizes[7] = view.getPaddingTop();
            sizes[8] = view.getPaddingRight();
            sizes[9] = view.getPaddingBottom();
            originalSizes.put(view, sizes);
        }
        return sizes;
    }

    private static int scaled(int size, float scale) {
        return size > 0 ? Math.round(size * scale) : size;
    }

    /** Width and height; match_parent and wrap_content stay as they are. */
    protected void scaleSize(float scale, View... views) {
        for (View view : views) {
            if (view == null || view.getLayoutParams() == null) {
                continue;
            }
            int[] sizes = original(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = scaled(sizes[0], scale);
            params.height = scaled(sizes[1], scale);
            view.setLayoutParams(params);
        }
    }

    protected void scaleMargin(float scale, View... views) {
        for (View view : views) {
            if (view == null || !(view.getLayoutParams() instanceof MarginLayoutParams)) {
                continue;
            }
            int[] sizes = original(view);
            MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
            params.setMargins(scaled(sizes[2], scale), scaled(sizes[3], scale), scaled(sizes[4], scale), scaled(sizes[5], scale));
            view.setLayoutParams(params);
        }
    }

    protected void scalePadding(float scale, View... views) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            int[] sizes = original(view);
            view.setPadding(scaled(sizes[6], scale), scaled(sizes[7], scale), scaled(sizes[8], scale), scaled(sizes[9], scale));
        }
    }

    protected void scaleTextSize(float scale, TextView... views) {
        for (TextView view : views) {
            if (view == null) {
                continue;
            }
            Float size = originalTextSizes.get(view);
            if (size == null) {
                size = view.getTextSize();
                originalTextSizes.put(view, size);
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale);
        }
    }

    /** A container: its size and its margins. */
    protected void scaleContainer(float scale, View container) {
        scaleSize(scale, container);
        scaleMargin(scale, container);
    }

    protected void scaleViews(float scale, View... views) {
        scaleSize(scale, views);
    }

    protected void scaleTextViews(float scale, TextView... views) {
        scaleTextSize(scale, views);
    }

    protected void scaleViewSize(float scale, View... views) {
        scaleSize(scale, views);
    }

    /** Event rows: their margins and paddings. */
    protected void scaleEventRows(float scale, View... rows) {
        scaleMargin(scale, rows);
        scalePadding(scale, rows);
    }

    /** Event rows and their icons: their sizes. */
    protected void scaleEventViews(float scale, View... views) {
        scaleSize(scale, views);
    }

    /** Header icons and texts: their sizes. */
    protected void c(float scale, View... views) {
        scaleSize(scale, views);
    }

    /** Header texts: their text sizes. */
    protected void d(float scale, TextView... views) {
        scaleTextSize(scale, views);
    }
}
