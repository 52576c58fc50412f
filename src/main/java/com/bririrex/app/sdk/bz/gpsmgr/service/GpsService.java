package com.bririrex.app.sdk.bz.gpsmgr.service;

import android.content.Context;
import android.location.LocationManager;

import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.framework.AbsService;

/**
 * The phone's own location (bdLocMgr).
 */
public class GpsService extends AbsService {
    public BdLocationMgr bdLocMgr;

    public GpsService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        bdLocMgr = new BdLocationMgr(mContext);
    }

    @Override
    public void init() {
        bdLocMgr.init();
    }

    /** The location, waiting up to second seconds for a fix. */
    public VLocationInfo getLocation(int second) {
        return bdLocMgr.getLocation(second);
    }

    /** GPS or network location is switched on. */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
