// Stand-in for the ViewServer debugging helper (not served by any registry): only the members this app calls.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the app's activity windows and answers a local debug socket (127.0.0.1:4939), one command
 * per connection: LIST gives "hash title" per window and DONE., GET_FOCUS the focused window.
 */
public class ViewServer implements Runnable {
    private static final int PORT = 4939;
    private static ViewServer server;
    private final Map<View, String> windows = new LinkedHashMap<>();
    private View focusedWindow;

    /**
     * The context is not read in this stub, and a server thread always starts. The public helper
     * uses the context to choose between a working server and one that does nothing.
     */
    public static synchronized ViewServer get(Context context) {
        if (server == null) {
            server = new ViewServer();
            Thread thread = new Thread(server, "ViewServer");
            thread.setDaemon(true);
            thread.start();
        }
        return server;
    }

    public synchronized void addWindow(Activity activity) {
        windows.put(activity.getWindow().getDecorView(), activity.getTitle() + "/" + activity.getClass().getName());
    }

    public synchronized void removeWindow(Activity activity) {
        View view = activity.getWindow().getDecorView();
        windows.remove(view);
        if (focusedWindow == view) {
            focusedWindow = null;
        }
    }

    public synchronized void setFocusedWindow(Activity activity) {
        focusedWindow = activity.getWindow().getDecorView();
    }

    private synchronized String answer(String command) {
        StringBuilder out = new StringBuilder();
        if ("LIST".equalsIgnoreCase(command)) {
            for (Map.Entry<View, String> e : windows.entrySet()) {
                out.append(Integer.toHexString(System.identityHashCode(e.getKey()))).append(' ').append(e.getValue()).append('\n');
            }
            out.append("DONE.\n");
        } else if ("GET_FOCUS".equalsIgnoreCase(command)) {
            if (focusedWindow != null) {
                out.append(Integer.toHexString(System.identityHashCode(focusedWindow))).append(' ').append(windows.get(focusedWindow));
            }
            out.append('\n');
        }
        return out.toString();
    }

    @Override
    public void run() {
        try (ServerSocket socket = new ServerSocket(PORT, 10, InetAddress.getByName("127.0.0.1"))) {
            while (true) {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    String command = in.readLine();
                    Writer out = new OutputStreamWriter(client.getOutputStream());
                    out.write(answer(command == null ? "" : command.trim()));
                    out.flush();
                }
            }
        } catch (Exception e) {
            Log.w("ViewServer", "view server stopped: " + e);
        }
    }
}
