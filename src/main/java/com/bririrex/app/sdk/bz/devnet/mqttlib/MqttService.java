/*
 * Wraps one Paho MQTT client so commands can be sent and, when a reply is expected, waited for,
 * while inbound point-to-point messages are either matched to a waiting command or handed to a
 * mail handler. The client, its connect options and the table of pending replies are static, so
 * every instance shares them. start builds and connects the client, and sendCmd publishes a
 * request and polls for its reply. Incoming messages flow from messageArrived into onP2P. A
 * checker timer started with the callback retries the connection every 500 ms while isNeedConnect
 * is set, and stop clears that flag.
 */
package com.bririrex.app.sdk.bz.devnet.mqttlib;

import com.bririrex.app.sdk.bz.devnet.api.MqttMail;
import com.bririrex.app.sdk.bz.devnet.handler.MqttApiHandlerMgr;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * mqtt 服务
 */
public class MqttService {
    private static final String TAG = "MqttService";

    /**
     * Topic filters and QoS levels are paired by index for subscribe, so both arrays must keep the
     * same length.
     */
    private static final String[] MQTT_TOPICS_FLAGS = {"0"};// 订阅的主题
    private static final int[] MQTT_TOPICS_QOS = {2};// 订阅主题的QoS
    /**
     * Passed to setKeepAliveInterval, which Paho reads in seconds.
     */
    private static final int CLIENT_KEEP_ALIVE = 30;// 客户端存活心跳应答时间

    /**
     * Static, so calling start on any instance replaces the client that every instance uses.
     */
    private static MqttClient client;
    private static MqttConnectOptions options;
    /**
     * Pending replies keyed by msgid. sendCmd writes them and the Paho callback thread reads them
     * in onP2P, so every access locks on the map itself.
     */
    private static HashMap<String, MqttResponse> responseMap = new HashMap<String, MqttResponse>();

    /**
     * The timer task reads this flag every 500 ms. start sets it only after the first connect
     * attempt, and stop clears it before disconnecting.
     */
    private boolean isNeedConnect = false;// MQTT是否需要重联，在调用stop方法前均需连接
    private String clientId;
    /** mqtt服务回调 */
    private MqttCallback myMqttCallback = new MqttCallback() {
        {
            // Each MqttService constructed creates this callback and so starts its own checker
            // timer, even before start is called. The timer does nothing until isNeedConnect
            // becomes true.
            new MyCheckTimer();
        }

        @Override
        public void connectionLost(Throwable cause) {
            VLog.i(TAG, "connectionLost.");
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            try {
                VLog.v(TAG, "MQTT Send Result:" + token.isComplete() + " |topics:" + token.getTopics()[0]
                        + "  |payload:" + token.getMessage());
            } catch (Exception e) {
                // Reached when building the full log line throws; the message itself is not
                // affected.
                VLog.e(TAG, "MQTT Send Result:" + token.isComplete() + " |topics:" + token.getTopics()[0], e);
            }
        }

        @Override
        public void messageArrived(final String topic, final MqttMessage message) throws Exception {
            String txt = new String(message.getPayload());
            VLog.v(TAG, "MQTT Received topic:" + topic + "|payload:" + txt);

            // Only topics containing "0/" are handled. The payload must be JSON whose "msg" field
            // is a JSON string, which is parsed a second time. A parse error propagates out of
            // messageArrived to the Paho client.
            if (topic.contains("0/")) {
                JSONObject obj = new JSONObject(txt);
                if (obj.has("msg")) {
                    onP2P(topic, txt, new JSONObject(obj.optString("msg")));
                }
            }
        }
    };

    public MqttService(String clientId) {
        this.clientId = clientId;
    }

    private void clean() {
        try {
            if (client != null) {
                // Detaching the callback first stops the old client from delivering into this
                // service while it is torn down. The finally block runs close even when the forced
                // disconnect throws.
                client.setCallback(null);
                try {
                    client.disconnectForcibly();
                } finally {
                    client.close();
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, "clean mqtt client old environment", e);
        }
    }

    /***
     * 接收云端指令(点对点且同型号)
     *
     * @param topic
     * @param payload
     * @param msg
     */
    private void onP2P(final String topic, final String payload, final JSONObject msg) {
        // Messages without a msgid are dropped silently.
        if (msg.has("msgid") == false) {
            return;
        }

        final String id = msg.optString("msgid");
        final String mailKey = msg.optString("action");
        // A msgid with a pending entry is a reply to sendCmd. Its fields are filled under the same
        // lock the poller uses, and its code is set to -188000, the code sendCmd also gives
        // commands that need no reply. The message is not dispatched as a mail.
        synchronized (responseMap) {
            MqttResponse r = responseMap.get(id);
            if (r != null) {
                r.topic = topic;
                r.payload = payload;
                r.msg = msg;
                r.code = -188000;
                return;
            }
        }

        // Otherwise it is an unsolicited command. Unknown actions are dropped, and known ones run
        // on a new VRunnable thread so the handler does not block the Paho callback thread.
        final MqttMail matchedMail = MqttMail.getByAction(mailKey);
        if (matchedMail == null) {
            return;
        }

        new VRunnable("MQTT_MAIL") {
            @Override
            public void vrun() {
                MqttResponse response = new MqttResponse(null, -188000);
                response.mail = matchedMail;
                response.topic = topic;
                response.payload = payload;
                response.msg = msg;
                MqttApiHandlerMgr.getHandler(response.mail.model).handleMail(matchedMail, response);
            }
        }.start();
    }

    /**
     * 【核心方法】重联
     */
    private void reConnect() {
        try {
            // The early return lets the 500 ms timer call this repeatedly at little cost. It
            // resubscribes after each connect because a clean session drops subscriptions.
            // Failures are only logged and retried on the next tick.
            if (client.isConnected()) {
                return;
            }
            client.connect(options);
            client.subscribe(MQTT_TOPICS_FLAGS, MQTT_TOPICS_QOS);
        } catch (MqttException e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 获取mqtt connectId
     * 
     * @return
     **/
    public String getClientId() {
        return this.clientId;
    }

    /**
     * mqtt service是否连接
     *
     * @return
     */
    public boolean isRunning() {
        return (client != null && client.isConnected());
    }

    /**
     * 【核心方法】发指令
     *
     * @param request
     * @return
     */
    public MqttResponse sendCmd(MqttRequest request) {
        MqttResponse result = null;
        try {
            VLog.v(TAG, "MQTT sendCmd:" + "|topic:" + request.topic + " |payload:" + request.getPayload());
            // The entry is registered before publishing, so a reply that arrives immediately after
            // publish still finds it.
            if (request.cmd.hasResult() == true) {
                // 有响应指令，默认超时，等待响应
                result = new MqttResponse(request, -188001);
                synchronized (responseMap) {
                    responseMap.put(request.msgid, result);
                }
            }
            client.publish(request.topic, request.getPayload().getBytes(), request.cmd.qos, false);
            if (request.cmd.hasResult() == false) {
                // 无响应指令，不阻塞，直接成功
                result = new MqttResponse(request, -188000);
            } else {
                long stime = System.currentTimeMillis();// 指定时限内阻塞
                long timeout = request.cmd.timeout;// 指定时间内阻塞
                // Polls every 100 ms until a reply marks success or the timeout passes. For
                // example, a 3000 ms timeout gives about 30 checks, after which result keeps
                // -188001.
                do {
                    // 阻塞
                    TimeUtils.sleep(100);
                    synchronized (responseMap) {
                        // isSuccess is read under the map lock so the fields written by onP2P on
                        // the callback thread are seen here.
                        if (result.isSuccess() == true) {
                            break;
                        }
                    }

                    if ((System.currentTimeMillis() - stime) < timeout) {
                        continue;
                    } else {
                        break;
                    }
                } while (true);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);

            // A Paho failure reports its own reason code, and any other exception reports -188002.
            if (e instanceof MqttException) {
                result = new MqttResponse(request, ((MqttException) e).getReasonCode());
            } else {
                result = new MqttResponse(request, -188002);
            }
        } finally {
            // The entry is always removed, so a reply arriving after timeout finds no pending
            // response and goes down the mail path in onP2P instead.
            synchronized (responseMap) {
                responseMap.remove(request.msgid);
            }
        }
        return result;
    }

    /**
     * 开启mqtt service
     * 
     * @param config mqtt连接配置
     * @throws Exception
     */
    public void start(MqttConfig config) throws Exception {
        // Discards the previous shared client first. config.password must be non-null.
        clean();
        client = new MqttClient(config.tcp(), clientId, new MemoryPersistence());

        options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setKeepAliveInterval(CLIENT_KEEP_ALIVE);
        options.setUserName(config.username);
        options.setPassword(config.password.toCharArray());

        client.setCallback(myMqttCallback);
        // 连接服务端
        reConnect();
        // Set after the first attempt so that, if that attempt failed, the checker timer keeps
        // retrying.
        isNeedConnect = true;
    }

    /**
     * 关闭mqtt service
     */
    public void stop() {
        // Cleared first so the checker timer does not reconnect right after the disconnect below.
        isNeedConnect = false;
        if (client != null && client.isConnected()) {
            try {
                client.disconnect();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
    }

    /***
     * mqtt连接检测定时器
     *
     */
    private class MyCheckTimer extends Timer {
        TimerTask reconnectTask = new TimerTask() {
            @Override
            public void run() {
                if (!isNeedConnect) {
                    return;
                }
                reConnect();
            }
        };

        MyCheckTimer() {
            new VRunnable("MQTT_CONN_CHECKER") {
                @Override
                public void vrun() {
                    // Scheduling happens on a VRunnable thread, but the task itself runs on this
                    // Timer's own thread: first at once, then every 500 ms.
                    schedule(reconnectTask, 0, 500);
                }
            }.start();
        }
    }
}
