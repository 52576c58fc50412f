/*
 * Plays a media path with an Android MediaPlayer drawn onto a TextureView, and reports playback
 * events through the libvlc EventHandler singleton. init builds a fresh player, hooks its
 * prepared, error and info listeners, and attaches the view's surface either at once or later from
 * the surface listener. setMediaPath runs init when no player exists, then prepares
 * asynchronously. When preparation finishes, playback starts and the view is fitted to the video
 * inside the parent size given by the two setters.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.bririrex.app.sdk.utils.VLog;

import org.videolan.libvlc.EventHandler;

/**
 * 画到 TextureView 上的实时预览播放器(系统 MediaPlayer)
 */
public abstract class AbsTexTrueMediaPlayerLib {
    protected final String TAG = getClass().getSimpleName();
    protected final TextureView textureView;
    protected final Context context;
    /**
     * Null before init and after stop; every listener and helper checks it before use.
     */
    private MediaPlayer player;
    /**
     * Surface currently handed to the player; it is owned here and released whenever it is
     * replaced.
     */
    private Surface videoSurface;
    /**
     * Parent size in pixels; it stays zero until set, and updateZoomMode does nothing while either
     * side is zero.
     */
    private int parentWidth;
    private int parentHeight;
    protected int avDataPort;
    protected int streamEncType;

    public AbsTexTrueMediaPlayerLib(TextureView textureView, Context context) {
        this.textureView = textureView;
        this.context = context;
    }

    public void init() {
        // Releases any earlier player first, so a second init does not keep two players; the
        // stopped event fires only if one existed.
        stop();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            mp.start();
            // The video size is known only after preparation, so the view is fitted here.
            updateZoomMode();
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, null);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call a
            // completion listener.
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // This event fires when the first video frame is drawn, which can be later than
                // the playing event.
                EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, null);
            }
            return false;
        });
        // The texture already exists if the view was laid out before init; otherwise the listener
        // below supplies it.
        SurfaceTexture st = textureView.getSurfaceTexture();
        if (st != null) {
            setVideoSurface(new Surface(st));
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // A surface that arrives after stop is ignored because there is no player to take
                // it.
                if (player != null) {
                    setVideoSurface(new Surface(surface));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (player != null) {
                    setVideoSurface(null);
                }
                // Returning true lets the TextureView release the SurfaceTexture; the Surface
                // wrapping it was already released by setVideoSurface(null).
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private void setVideoSurface(Surface s) {
        if (player != null) {
            // The new surface is set before the old one is released, so the player never holds a
            // released surface; passing null detaches it.
            player.setSurface(s);
        }
        if (videoSurface != null) {
            videoSurface.release();
        }
        videoSurface = s;
    }

    public void setMediaPath(String path) {
        if (player == null) {
            init();
        }
        try {
            // reset returns the player to the idle state, so setDataSource is allowed even after
            // an earlier path.
            player.reset();
            player.setDataSource(path);
            // Returns at once; the prepared or error listener reports the outcome.
            player.prepareAsync();
        } catch (Exception e) {
            VLog.e(TAG, "setMediaPath " + path, e);
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, null);
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
            EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped, null);
        }
    }

    public void setAvDataPort(int port) {
        avDataPort = port;
    }

    public void setStreamEncType(int type) {
        streamEncType = type;
    }

    /** 解码缓存参数, 系统播放器自行管理 */
    public void setCachaBtimapFrame(int frames, int seconds) {
    }

    public void setSurfaceParentWidth(int w) {
        parentWidth = w;
    }

    public void setSurfaceParentHeight(int h) {
        parentHeight = h;
    }

    /** 按视频比例在父布局内居中缩放 */
    public void updateZoomMode() {
        if (parentWidth <= 0 || parentHeight <= 0) {
            return;
        }
        int w = parentWidth;
        int h = parentHeight;
        int vw = player == null ? 0 : player.getVideoWidth();
        int vh = player == null ? 0 : player.getVideoHeight();
        if (vw > 0 && vh > 0) {
            // The long casts keep the cross products from overflowing int. For a 1920x1080 parent
            // and a 640x480 video, 1920*480=921600 is greater than 1080*640=691200, so w becomes
            // 1080*640/480=1440, giving 1440x1080. With no known video size, the view takes the
            // full parent size.
            if ((long) w * vh > (long) h * vw) {
                w = h * vw / vh;
            } else {
                h = w * vh / vw;
            }
        }
        final int fw = w;
        final int fh = h;
        // The layout params are changed in a posted task, so this method can run from a player
        // callback as well as from the UI thread.
        textureView.post(() -> {
            ViewGroup.LayoutParams lp = textureView.getLayoutParams();
            if (lp != null) {
                lp.width = fw;
                lp.height = fh;
                textureView.setLayoutParams(lp);
            }
        });
    }
}
