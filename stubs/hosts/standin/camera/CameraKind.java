// Stand-in for the WiFi dash camera (a device, not rebuilt): the settings that make it a camera of another kind, read when it answers.
package standin.camera;

import com.bririrex.app.sdk.contast.VerConstant;

/**
 * The camera's kind, read from system properties each time the camera answers, so that a test in
 * the shared JVM can switch it and clear it after: standin.camera.model (its model),
 * standin.camera.ssid (its WiFi name) and standin.camera.reversing ("on" while the car reverses).
 */
final class CameraKind {
    private static final String DEFAULT_SSID = "standin_cam_0001";
    /** the WiFi name setting as last seen (none before the camera starts); the camera is renamed only when it changes */
    private static String ssidSetting = "(not read)";

    private CameraKind() {
    }

    static String model() {
        return System.getProperty("standin.camera.model", VerConstant.CAM_MODEL_DDPAI_X2P_OVERSEAS);
    }

    static String reversing() {
        return System.getProperty("standin.camera.reversing", "off");
    }

    /** The camera's WiFi name: the current one, or the setting once it has changed (its default once cleared). */
    static synchronized String ssid(String current) {
        String s = System.getProperty("standin.camera.ssid");
        if (s == null ? ssidSetting == null : s.equals(ssidSetting)) {
            return current;
        }
        ssidSetting = s;
        return s == null ? DEFAULT_SSID : s;
    }
}
