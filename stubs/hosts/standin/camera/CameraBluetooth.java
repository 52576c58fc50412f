// Stand-in for the WiFi dash camera (a device, not rebuilt): its Bluetooth LE side as the phone's Bluetooth (Robolectric's shadows) meets it; tests only.
package standin.camera;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

/**
 * The camera at the Bluetooth address standin.camera.btmac, in reach of the phone once play() has
 * run (else a connect to it times out): it takes the phone's GATT link and serves service fd01,
 * whose characteristic 2a00 takes the phone's JSON commands and 2a01 indicates the camera's answers
 * (CameraBle, asked at POST /ble of the camera stand-in on app.camera_ip:app.camera_http_port),
 * each before the write is reported done.
 */
public final class CameraBluetooth {
    private static final UUID SERVICE = UUID.fromString("0000fd01-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    private static final UUID READ = UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");

    private CameraBluetooth() {
    }

    public static void play() {
        String mac = System.getProperty("standin.camera.btmac");
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
            read.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
            service.addCharacteristic(read);
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(read);
            BluetoothGattCallback phone = shadow.getGattCallback();
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    phone.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    phone.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    phone.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                    phone.onMtuChanged(g, mtu, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    String answer = ask(new String(c.getValue(), StandardCharsets.UTF_8));
                    if (!answer.isEmpty()) {
                        read.setValue(answer.getBytes(StandardCharsets.UTF_8));
                        phone.onCharacteristicChanged(g, read);
                    }
                    phone.onCharacteristicWrite(g, c, status);
                }
            });
            shadow.notifyConnection(mac);
        });
    }

    private static String ask(String written) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("app.camera_ip") + ":"
                    + System.getProperty("app.camera_http_port") + "/ble").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(written.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
