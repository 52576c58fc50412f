/*
 * Loads the per-model feature table from assets on the first query and keeps it for later calls. A
 * lookup yields 1, 0, or -1 when the model or the feature is missing, so the two public checks are
 * not opposites: both return false for an unlisted entry.
 */
package com.bririrex.app.sdk.utils.function;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 按型号的功能开关表, 来自 assets/function_config.json: {"<型号键>": {"<功能名>": 1 支持 | 0 不支持}}.
 * 表中没有的项既不算支持也不算不支持.
 */
public class FunctionUtils {
    private static final String ASSET = "function_config.json";
    private static JSONObject table;

    private static synchronized JSONObject table() {
        // Synchronized, so concurrent first calls load the asset only once.
        if (table == null) {
            // The empty object is set before reading, so a missing or unparsable asset leaves an
            // empty table and later calls do not try again.
            table = new JSONObject();
            try (InputStream in = VApplication.getApplication().getAssets().open(ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                table = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                VLog.i("FunctionUtils", "no " + ASSET);
            }
        }
        return table;
    }

    private static int flag(String model, String function) {
        JSONObject m = table().optJSONObject(model);
        // Both a missing model object and a missing feature key give -1.
        return m == null ? -1 : m.optInt(function, -1);
    }

    public static boolean isSupprotFunction(String model, String function) {
        return flag(model, function) == 1;
    }

    public static boolean isNotSupprotFunction(String model, String function) {
        return flag(model, function) == 0;
    }
}
