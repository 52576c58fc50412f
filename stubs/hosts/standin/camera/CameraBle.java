// Stand-in for the WiFi dash camera (a device, not rebuilt): its Bluetooth module's commands, which switch its WiFi on and tell its WiFi name and password.
package standin.camera;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * What the camera answers to a JSON command written to its Bluetooth module (the phone writes it to
 * characteristic 2a00 of service fd01, the camera indicates the answer on 2a01):
 * {"API_SetWifiSwitch":{"key":"switch","value":"on"}} switches its WiFi (setting standin.camera.wifi,
 * "off": the camera answers nothing over WiFi) and answers {"API_SetWifiSwitch":{"error_code":0}};
 * {"API_QueryWifiSsidPwd":""} answers {"API_QueryWifiSsidPwd":{"ssid","pwd"}} in Base64. Reached by
 * the phone's Bluetooth stand-in (CameraBluetooth) at POST /ble of the camera stand-in.
 */
final class CameraBle {
    private CameraBle() {
    }

    static String answer(String written, String ssid, String pwd) {
        JsonObject in = JsonParser.parseString(written).getAsJsonObject();
        JsonObject out = new JsonObject();
        JsonObject data = new JsonObject();
        if (in.has("API_SetWifiSwitch")) {
            System.setProperty("standin.camera.wifi", in.getAsJsonObject("API_SetWifiSwitch").get("value").getAsString());
            data.addProperty("error_code", 0);
            out.add("API_SetWifiSwitch", data);
            return out.toString();
        }
        if (!in.has("API_QueryWifiSsidPwd")) {
            return "";
        }
        data.addProperty("ssid", ssid);
        data.addProperty("pwd", pwd);
        out.add("API_QueryWifiSsidPwd", data);
        return Base64.getEncoder().encodeToString(out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
