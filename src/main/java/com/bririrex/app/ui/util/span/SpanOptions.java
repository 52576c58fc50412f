/*
 * Styling choices filled through Builder and read directly from these package-private fields by
 * SpanUtils.handleNativeSpan.
 */
package com.bririrex.app.ui.util.span;

import android.graphics.Typeface;
import android.view.View;

/**
 * 文字样式选项：颜色、字号（像素）、字体、下划线、点击
 */
public class SpanOptions {
    int foregroundSpanColor;
    /**
     * Needed because every int, 0 included, is a valid color, so the color alone cannot show
     * whether one was set.
     */
    boolean hasForegroundColor;
    /**
     * Pixels; 0 or less means no size span.
     */
    int spanSize;
    Typeface typeface;
    boolean hasUnderline;
    View.OnClickListener clickListener;

    public static class Builder {
        /**
         * build returns this same instance, so setter calls after build still change the built
         * options.
         */
        private final SpanOptions options = new SpanOptions();

        public Builder setForegroundSpanColor(int color) {
            options.foregroundSpanColor = color;
            options.hasForegroundColor = true;
            return this;
        }

        public Builder setSpanSize(int px) {
            options.spanSize = px;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            options.typeface = typeface;
            return this;
        }

        public Builder setHasUnderline(boolean hasUnderline) {
            options.hasUnderline = hasUnderline;
            return this;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            options.clickListener = listener;
            return this;
        }

        public SpanOptions build() {
            return options;
        }
    }
}
