// Stand-in for the PLDroid player (host not rebuilt): plays through android.media.MediaPlayer.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    int MEDIA_ERROR_UNKNOWN = -1;
    int ERROR_CODE_TIMEOUT = -2;
    int ERROR_CODE_IO_ERROR = -3;
    int ERROR_CODE_UNSUPPORTED = -4;
    int ERROR_CODE_PLAYER_DIED = -5;

    /** Returns true when the error was handled. */
    boolean onError(int errorCode, Object extra);
}
