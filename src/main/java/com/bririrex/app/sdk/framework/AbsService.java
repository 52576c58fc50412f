/*
 * Base for app services. Subclasses override the empty lifecycle hooks, share one observer list
 * tagged by message id and priority, and can post JSON to the server. The list stays sorted by
 * priority, highest first, and every access locks on it. notifyMessage snapshots matching
 * observers under the lock, then calls them outside it, stopping at the first that returns true.
 */
package com.bririrex.app.sdk.framework;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devnet.api.ServerRst;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 业务服务基类: 分阶段初始化(preInit, init, initData), 按消息号登记观察者并通知.
 * 通知按优先级从高到低, 观察者返回true表示已处理, 不再往下传.
 */
public abstract class AbsService {
    public String TAG = getClass().getSimpleName();
    protected Context mContext;
    /**
     * Entries for all message ids share this one list, ordered by descending priority. Entries of
     * equal priority keep registration order.
     */
    private final List<Entry> observers = new ArrayList<>();

    private static final class Entry {
        final int msgId;
        final int priority;
        final IMsgObserver observer;

        Entry(int msgId, int priority, IMsgObserver observer) {
            this.msgId = msgId;
            this.priority = priority;
            this.observer = observer;
        }
    }

    public AbsService(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void preInit() {
    }

    public void init() {
    }

    public void initData() {
    }

    public void destroy() {
        synchronized (observers) {
            observers.clear();
        }
    }

    public void register(int msgId, IMsgObserver observer) {
        register(msgId, 0, observer);
    }

    public void register(int msgId, int priority, IMsgObserver observer) {
        synchronized (observers) {
            for (Entry e : observers) {
                // A repeat registration of the same observer for the same id is ignored, even with
                // a new priority, so the first priority stays. Observers are compared by identity,
                // not equals.
                if (e.msgId == msgId && e.observer == observer) {
                    return;
                }
            }
            int i = 0;
            // Skips every entry with priority greater than or equal to the new one, so it lands
            // after existing entries of its level. Example: for priorities [5,0,0], adding 0
            // inserts at index 3 and adding 3 inserts at index 1.
            while (i < observers.size() && observers.get(i).priority >= priority) {
                i++;
            }
            observers.add(i, new Entry(msgId, priority, observer));
        }
    }

    public void unRegister(int msgId, IMsgObserver observer) {
        synchronized (observers) {
            // Walks backward so removing index i does not shift entries still to be visited. Every
            // matching entry is removed, not only the first.
            for (int i = observers.size() - 1; i >= 0; i--) {
                Entry e = observers.get(i);
                if (e.msgId == msgId && e.observer == observer) {
                    observers.remove(i);
                }
            }
        }
    }

    public void unRegister(IMsgObserver observer) {
        synchronized (observers) {
            for (int i = observers.size() - 1; i >= 0; i--) {
                if (observers.get(i).observer == observer) {
                    observers.remove(i);
                }
            }
        }
    }

    public void notifyMessage(int msgId, Object obj) {
        // Copying targets first lets observers register or unregister during delivery without
        // ConcurrentModificationException. It also keeps the lock free while they run.
        List<IMsgObserver> targets = new ArrayList<>();
        synchronized (observers) {
            for (Entry e : observers) {
                if (e.msgId == msgId) {
                    targets.add(e.observer);
                }
            }
        }
        for (IMsgObserver o : targets) {
            try {
                // A true return consumes the message, so lower-priority observers never see it. An
                // exception is logged, and delivery moves on to the next observer.
                if (o.msgArrival(msgId, obj)) {
                    break;
                }
            } catch (Exception ex) {
                VLog.e(TAG, "msgArrival " + msgId, ex);
            }
        }
    }

    /** async为true时在线程池中通知 */
    public void notifyMessage(final int msgId, final Object obj, boolean async) {
        if (!async) {
            notifyMessage(msgId, obj);
            return;
        }
        // Delivery runs on a pool thread, so this returns before observers are called, and they
        // run off the caller's thread.
        VThreadPool.start(new Runnable() {
            @Override
            public void run() {
                notifyMessage(msgId, obj);
            }
        });
    }

    /** 以json提交(带会话cookie)并按{error_code,error_info}解析；连接失败时返回null */
    protected ServerRst<JSONObject> postJson(String url, JSONObject body) {
        // Any exception from building, sending or reading the request is logged and becomes null.
        // Callers must check for null before reading the result.
        try {
            HttpRequest request = HttpRequest.post(url);
            request.contentType("application/json");
            // The cookie is read from userMgr on every call, so each request uses the current
            // value.
            request.header("Cookie", AppLib.getInstance().userMgr.cookie);
            request.send(body.toString());
            int code = request.code();
            String rbody = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, body, code, rbody));
            return ServerRst.makeJson(code, rbody);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return null;
        }
    }
}
