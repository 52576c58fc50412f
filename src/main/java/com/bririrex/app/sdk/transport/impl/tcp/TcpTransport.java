/*
 * Runs one socket per start on a dedicated reader thread and passes each chunk read to the data
 * handler. Chunks go to the handler on that thread, or are posted to the main looper when uio is
 * on. The reader field marks the current session: start sets it, stop clears it and closes the
 * socket, and the loop reports only while it is still the current reader. A read error or a close
 * by the peer reports -1, and stop(true) reports 0.
 */
package com.bririrex.app.sdk.transport.impl.tcp;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.transport.LongConnTransport;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.utils.VLog;

import java.io.EOFException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * TCP长连接: 读到的数据交给IDataHandler; uio打开时在主线程回调
 */
public class TcpTransport extends LongConnTransport {
    private static final String TAG = "TcpTransport";
    private volatile Socket socket;
    private volatile Thread reader;
    /**
     * Read on each delivery, so a change affects later chunks.
     */
    private boolean uio;

    public void enblaeUio(boolean enable) {
        uio = enable;
    }

    @Override
    public synchronized void start() {
        if (conInfo == null) {
            throw new TransportUnInitiallizedException("TcpTransport not initialized");
        }
        // A second start while a reader is alive is ignored.
        if (isRunning()) {
            return;
        }
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "TcpTransport-" + conInfo.ipAddr);
        reader.start();
    }

    private void readLoop() {
        Thread self = Thread.currentThread();
        try (Socket s = new Socket()) {
            // Published so that stop can close the socket from another thread and unblock read.
            socket = s;
            // The connect timeout is 5 s. No read timeout is set, so read blocks until data
            // arrives, the socket closes or an error occurs.
            s.connect(new InetSocketAddress(conInfo.ipAddr, conInfo.port), 5000);
            InputStream in = s.getInputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            // reader is checked before each read, so after stop the loop ends without reading
            // again.
            while (reader == self && (n = in.read(buf)) > 0) {
                // The bytes are copied because buf is reused and a main-thread post may run after
                // the next read. For example, a 300-byte read gives a 300-byte array with len 300.
                deliver(Arrays.copyOf(buf, n), n);
            }
            // Reached on end of stream or after stop. The throw sends both through the catch,
            // where only a current reader reports.
            throw new EOFException("connection closed by peer");
        } catch (Exception e) {
            // After stop, reader is null or a newer thread, so a stopped session stays silent.
            if (reader == self) {
                VLog.e(TAG, "readLoop", e);
                if (dataHandler != null) {
                    dataHandler.handleDataException(-1);
                }
            }
        } finally {
            // Clears only its own mark, so a session started in the meantime keeps running.
            if (reader == self) {
                reader = null;
            }
        }
    }

    private void deliver(final byte[] data, final int len) {
        if (dataHandler == null) {
            return;
        }
        if (uio) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dataHandler.handleData(data, len);
                }
            });
        } else {
            dataHandler.handleData(data, len);
        }
    }

    @Override
    public synchronized void stop(boolean notify) {
        // Cleared first, so the reader sees it is no longer current when close makes read fail.
        reader = null;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
        if (notify && dataHandler != null) {
            dataHandler.handleDataException(0);
        }
    }

    @Override
    public boolean isRunning() {
        // True from start until the loop ends or stop is called.
        return reader != null;
    }
}
