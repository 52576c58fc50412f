// Stand-in for the WiFi dash camera (a device, not rebuilt): its privacy mode, which lets in only the phones that gave its password.
package standin.camera;

import java.util.HashSet;
import java.util.Set;

/**
 * Privacy mode is on while the setting standin.camera.privacypwd (read at each answer) holds its password; the phones
 * (by the androidId the app sends) that gave that password are kept and let in until the password changes.
 */
class CameraPrivacy {
    private String password = "";
    private final Set<String> phones = new HashSet<>();

    /** 1 when the phone is let in (privacy mode off, or it gave the password now or before), else 0. */
    int pass(String androidId, String given) {
        String now = System.getProperty("standin.camera.privacypwd", "");
        if (!now.equals(password)) {
            password = now;
            phones.clear();
        }
        if (now.equals(given)) {
            phones.add(androidId);
        }
        return now.isEmpty() || phones.contains(androidId) ? 1 : 0;
    }
}
