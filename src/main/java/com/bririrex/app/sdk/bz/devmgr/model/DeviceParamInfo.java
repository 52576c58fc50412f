/*
 * Holds the settings and state values a camera reports as public fields grouped by area, with -1,
 * "" or an empty list standing for a setting not reported. The methods only read these fields. Two
 * test whether the parking lists have entries, one scans the parking modes, and three test single
 * bits of carBindType. PairInfo tells by deviceType which kind of device is paired.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

import com.bririrex.app.sdk.bz.devnet.model.ApnConfig;
import com.bririrex.app.sdk.bz.devnet.model.ApnTestStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and state values the camera reports. -1 (or an empty string) marks a setting the
 * camera does not have.
 */
public class DeviceParamInfo {
    /**
     * Both are 0 and serve as the starting values of displayMode and graphicQC.
     */
    public static final int DEFUALT_MODE = 0;
    public static final int DEFUALT_QC = 0;

    // base info
    public int sdCapacity;
    public int sdSpare;
    public int ext_sdCapacity;
    public int ext_sdSpare;
    public int sensorCnt;
    /**
     * Unlike btnBattery, the capacities, bitrates and times above default to 0, so they read 0
     * until set rather than -1.
     */
    public int btnBattery = -1;
    public int hbBitrate;
    public int hsBitrate;
    public int mbBitrate;
    public int msBitrate;
    public int lbBitrate;
    public int lsBitrate;
    public int previewEncType;
    public int devRunTime;
    public long devBootTime;
    public int relationShip;

    // record and picture
    public int video_codec;
    public int video_download_mode;
    public int graphicQC = DEFUALT_QC;
    public int displayMode = DEFUALT_MODE;
    public boolean support_query_quality;
    /**
     * Each resolution array has two slots, both null until filled.
     */
    public String[] P_2160 = new String[2];
    public String[] P_1944 = new String[2];
    public String[] P_1660 = new String[2];
    public String[] P_1620 = new String[2];
    public String[] P_1600 = new String[2];
    public String[] P_1440 = new String[2];
    public String[] P_1296 = new String[2];
    public String[] P_1080 = new String[2];
    public String[] P_720 = new String[2];
    public String[] P_480 = new String[2];
    public int horizontalMirrorMode;
    public int verticalMirrorMode;
    public int realHorizontalMirrorMode;
    public int realVerticalMirrorMode;
    public int timelapseRecMode = -1;
    public int videoOsd;
    public int eventBefore;
    public int eventAfter;
    public int format_periodically = -1;
    public int[] format_periodically_opt;

    // sound, screen, power
    public boolean isOpenMIC;
    public int sound = -1;
    public boolean speakerSwitch;
    public int bootSound;
    public int bootTone;
    public int screenBrightnessLevel;
    public int automaticScreenTime;
    public int powerTime;
    public float powerGuardValue = -1;
    public int autoStaticShutdown = -1;

    // g-sensor, parking, adas
    public int gSensor = -1;
    public int gSensor100Level = -1;
    public int gSensorParking100Level = -1;
    public int parkingMode = -1;
    public int parkingModeS601;
    public int parkingPower = -1;
    public String parkingModeACC = "";
    public boolean supportNewParking;
    /**
     * Both lists are final, so they are filled in place and never replaced; the parking checks
     * below read them directly.
     */
    public final List<String> supportParkingMode = new ArrayList<>();
    public final List<String> supportParkingDuration = new ArrayList<>();
    public int aiAlgorithmSwitch = -1;
    public int aiAlgorithmSensitivity = -1;

    // fm transmitter
    public float fmChannel = -1;
    public boolean fmEnable;
    /**
     * A preset of four values; fmChannel starts at -1, which is none of them.
     */
    public float[] fmChannelArray = {88.5f, 96.8f, 101.5f, 106.7f};

    // pairing with car systems
    public int carBindType = -1;
    public int iovBind = -1;
    public boolean iovIsBind;
    public boolean isWifiP2PSwitch;
    public int mapARNavigationState;
    public PairInfo pairInfo = new PairInfo();

    // 4g
    public ApnConfig apnConfig = new ApnConfig();
    public ApnTestStatus apnTestStatus = new ApnTestStatus();
    public boolean isApnModeAuto = true;
    public long dataDirectVolume;
    public long dataUnDirectVolume;
    public long dataDirectUsed;
    public long dataUnDirectUsed;

    /** The camera reports its parking modes. */
    public boolean isSupportParkingOpt() {
        // Empty means the camera sent no parking modes; isSupportParkingDurationOpt below does the
        // same for durations.
        return !supportParkingMode.isEmpty();
    }

    /** The camera reports its parking record durations. */
    public boolean isSupportParkingDurationOpt() {
        return !supportParkingDuration.isEmpty();
    }

    /** The camera records while parked (it offers a parking mode other than hibernation). */
    public boolean isSupportParkingRecode() {
        // Holds the list's monitor while scanning, which keeps out only writers that lock the same
        // list. It returns at the first entry other than "hibernate": ["hibernate", "timelapse"]
        // gives true, while ["hibernate"] or an empty list gives false. The text matches
        // DeviceParkMode.hibernate.getKey().
        synchronized (supportParkingMode) {
            for (String mode : supportParkingMode) {
                if (!"hibernate".equals(mode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** carBindType bit 0: car system pairing. */
    public boolean banMaCarType() {
        // The -1 check is needed because -1 has every bit set and would pass all three tests.
        // Example: carBindType 5 (binary 101) makes this and gaoDePhoneARCarType true and
        // gaoDeAutoARCarType false; bit 1 (value 2) is tested by none of them.
        return carBindType != -1 && (carBindType & 1) != 0;
    }

    /** carBindType bit 2: map AR navigation on the phone. */
    public boolean gaoDePhoneARCarType() {
        return carBindType != -1 && (carBindType & 4) != 0;
    }

    /** carBindType bit 3: map AR navigation on the car box. */
    public boolean gaoDeAutoARCarType() {
        return carBindType != -1 && (carBindType & 8) != 0;
    }

    public static class PairInfo {
        /** 1 car system, 2 map box. */
        public int deviceType;
        public String deviceSsid;

        public boolean isBanMaBind() {
            return deviceType == 1;
        }

        public boolean isAMapBind() {
            return deviceType == 2;
        }
    }
}
