// Stand-in for the 4G cameras' MQTT server (not to be had): a Moquette broker on 127.0.0.1 that also delivers "0/<clientId>" to that client, as the real server's point-to-point topics do.
package standin.mqtt;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.subscriptions.ISubscriptionsDirectory;
import io.moquette.broker.subscriptions.Subscription;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Properties;

/**
 * Anonymous connections are allowed (the account the app gets from the cloud is not checked).
 * The app subscribes only to "0" and handles only topics holding "0/": a message published to
 * "0/<clientId>" reaches that client without its subscribing. Setting: standin.mqtt.port
 * (0 = any free port).
 */
public class MqttBroker {
    private final int wantPort;
    private Server server;
    private ISubscriptionsDirectory subscriptions;
    private int port;

    public MqttBroker() {
        this(Integer.getInteger("standin.mqtt.port", 0));
    }

    public MqttBroker(int port) {
        wantPort = port;
    }

    public synchronized void start() throws IOException {
        port = wantPort;
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = s.getLocalPort();
            }
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("intercept.thread_pool.size", "1");
        server = new Server();
        server.startServer(new MemoryConfig(p), Collections.singletonList(new PointToPoint()));
        try {
            subscriptions = (ISubscriptionsDirectory) field(field(server, "dispatcher"), "subscriptions");
        } catch (ReflectiveOperationException e) {
            server.stopServer();
            throw new IOException("no subscription directory in this broker", e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    public int getPort() {
        return port;
    }

    /** The address for the app's "mqtt.broker" property and for the camera. */
    public String getUrl() {
        return "tcp://127.0.0.1:" + port;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }

    private class PointToPoint extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "p2p";
        }

        /** Kept after the client leaves (adding again is a no-op); a gone client gets nothing. */
        @Override
        public void onConnect(InterceptConnectMessage msg) {
            String id = msg.getClientID();
            subscriptions.add(new Subscription(id, new Topic("0/" + id), MqttQoS.EXACTLY_ONCE));
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }
    }
}
