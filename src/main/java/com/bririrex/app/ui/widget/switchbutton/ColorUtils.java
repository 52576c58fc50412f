/*
 * Packs four float channels in the range 0 to 1 into one ARGB int, one byte per channel.
 */
package com.bririrex.app.ui.widget.switchbutton;

public class ColorUtils {

    /**
     * 由0~1的分量组成颜色
     */
    public static int argb(float alpha, float red, float green, float blue) {
        // Adding 0.5 before truncating rounds to the nearest step: 0.5 becomes 127.5 + 0.5, which
        // gives 128.
        return ((int) (alpha * 255.0f + 0.5f) << 24)
                | ((int) (red * 255.0f + 0.5f) << 16)
                | ((int) (green * 255.0f + 0.5f) << 8)
                | (int) (blue * 255.0f + 0.5f);
    }
}
