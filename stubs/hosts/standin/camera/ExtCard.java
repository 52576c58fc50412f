// Stand-in for the WiFi dash camera's second card (a device, not rebuilt): a TF card beside its main storage, in while standin.camera.extcard is true.
package standin.camera;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The second card: its files (a recording, as the camera names them) and its size. The setting is read at each
 * answer, so a test can put the card in and take it out; its files stay on it meanwhile.
 */
class ExtCard {
    /** the card's size in KB (a 64 GB card) */
    static final long CAPACITY_KB = 62500000L;
    private final File dir;

    ExtCard(File recording) throws IOException {
        dir = Files.createTempDirectory("standin-camera-ext").toFile();
        Files.copy(recording.toPath(), new File(dir, recording.getName()).toPath());
    }

    /** Adds the card's size and free space, in KB as the camera gives its first card's, while it is in. */
    void report(JsonObject out) {
        if (Boolean.getBoolean("standin.camera.extcard")) {
            long used = 0;
            for (File f : dir.listFiles()) {
                used += f.length();
            }
            out.addProperty("ext_sdcapacity", CAPACITY_KB);
            out.addProperty("ext_sdspare", CAPACITY_KB - (used + 1023) / 1024);
        }
    }
}
