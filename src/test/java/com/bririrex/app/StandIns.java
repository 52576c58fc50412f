package com.bririrex.app;

import standin.camera.CameraStandIn;
import standin.cloud.CloudStandIn;
import standin.mqtt.MqttBroker;
import standin.mqtt.MqttCamera;

/**
 * Starts the stand-ins on 127.0.0.1 (cloud, WiFi camera, MQTT broker and 4G camera) once per JVM
 * and points the app's settings at them, before the app's server and device classes load.
 */
public final class StandIns {
    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        // a JVM-wide mark: each Robolectric sandbox loads this class anew, the stand-ins run once
        if (System.getProperty("standin.started") != null) {
            return;
        }
        System.setProperty("standin.started", "true");
        CloudStandIn cloud = new CloudStandIn(0, null, null);
        cloud.start();
        String url = cloud.baseUrl();
        for (String key : new String[]{"server_api_pre_release_http", "server_api_pre_release_https",
                "server_micor_api_pre_release_http", "server_micor_api_pre_release_https",
                "server_api_share_release_http", "server_api_shopping_release_http"}) {
            System.setProperty("vsdk." + key, url);
        }
        System.setProperty("vsdk.server_update_pre_release", url + "/update/");
        System.setProperty("vsdk.qiniu_colud_down_pre_other", url + "/storage/");
        System.setProperty("vsdk.qiniu_colud_down_pre_video", url + "/storage/");
        System.setProperty("app.ip_region_url", url + "/staticData/api/v1/region/searchIp");
        System.setProperty("app.help_address_url", url + "/help");
        System.setProperty("app.online_service_url", url + "/service");
        System.setProperty("app.treaty_address_url", url + "/policy/terms.html");
        System.setProperty("app.main_website_url", url + "/website");
        // the internet probe: a page of the cloud that answers 200
        System.setProperty("app.net_probe_url", url + "/update/fw_version.xml");

        // the camera's URLs carry no port but the command port: it listens where a camera does
        CameraStandIn camera = new CameraStandIn(Integer.getInteger("standin.camera.port", 80),
                Integer.getInteger("standin.camera.ctrlport", 6000));
        camera.start();
        System.setProperty("app.camera_ip", "127.0.0.1");
        System.setProperty("app.camera_http_port", String.valueOf(camera.getPort()));
        System.setProperty("app.camera_ctrl_port", String.valueOf(camera.getCtrlPort()));

        MqttBroker broker = new MqttBroker(0);
        broker.start();
        System.setProperty("mqtt.broker", broker.getUrl());
        System.setProperty("standin.cloud.mqtt", broker.getUrl());
        new MqttCamera(broker.getUrl()).start();
    }
}
