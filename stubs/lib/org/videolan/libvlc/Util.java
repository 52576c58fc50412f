// Stand-in for LibVLC for Android (not served by any registry): only the members this app calls.
package org.videolan.libvlc;

import android.os.Build;

public class Util {
    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
