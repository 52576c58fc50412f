// Stand-in for the Mob SMS verification SDK (host not rebuilt): the code is written to the log.
package cn.smssdk;

import android.util.Log;

import com.mob.MobSDK;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Phone verification: getVerificationCode makes a 4-digit code for the number and writes it to the
 * log (tag SMSSDK) instead of sending a text; submitVerificationCode checks it. Results go to the
 * registered handlers on a worker thread.
 */
public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    private static final int STATUS_NOT_INITIALISED = 400;
    private static final int STATUS_INVALID_PHONE = 457;
    private static final int STATUS_WRONG_CODE = 468;
    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> HANDLERS = new ArrayList<>();
    private static final Map<String, String> CODES = new HashMap<>();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        synchronized (HANDLERS) {
            if (!HANDLERS.contains(handler)) {
                HANDLERS.add(handler);
            }
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (HANDLERS) {
            HANDLERS.remove(handler);
        }
    }

    public static void getVerificationCode(String country, String phone) {
        WORKER.execute(() -> {
            String key = key(country, phone);
            if (MobSDK.getContext() == null || !MobSDK.isPolicyGranted()) {
                fail(EVENT_GET_VERIFICATION_CODE, STATUS_NOT_INITIALISED, "sdk not initialised or policy not granted");
            } else if (key == null) {
                fail(EVENT_GET_VERIFICATION_CODE, STATUS_INVALID_PHONE, "invalid country code or phone number");
            } else {
                String code = String.format("%04d", RANDOM.nextInt(10000));
                synchronized (CODES) {
                    // Nothing is sent to the service. The code stays in memory with no time limit,
                    // and a new request for the same number replaces the earlier code.
                    CODES.put(key, code);
                }
                Log.i(TAG, "verification code for " + key + ": " + code);
                dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
            }
        });
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        WORKER.execute(() -> {
            String key = key(country, phone);
            String expected;
            synchronized (CODES) {
                expected = key == null ? null : CODES.get(key);
                if (expected != null && expected.equals(code)) {
                    CODES.remove(key);
                }
            }
            if (expected == null || !expected.equals(code)) {
                fail(EVENT_SUBMIT_VERIFICATION_CODE, STATUS_WRONG_CODE, "wrong verification code");
                return;
            }
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        });
    }

    /** "+country phone" with digits only, or null when either part is not a plausible number. */
    private static String key(String country, String phone) {
        String c = country == null ? "" : country.replace("+", "").trim();
        String p = phone == null ? "" : phone.trim();
        if (!c.matches("\\d{1,4}") || !p.matches("\\d{5,15}")) {
            return null;
        }
        return "+" + c + " " + p;
    }

    private static void fail(int event, int status, String detail) {
        dispatch(event, RESULT_ERROR, new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}"));
    }

    private static void dispatch(int event, int result, Object data) {
        List<EventHandler> handlers;
        synchronized (HANDLERS) {
            handlers = new ArrayList<>(HANDLERS);
        }
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
