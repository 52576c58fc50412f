// Stand-in for the Baidu location SDK (host not rebuilt): reports the fix set in a system property.
package com.baidu.location;

/** One fix. A new BDLocation has no fix: both coordinates are Double.MIN_VALUE. */
public class BDLocation {
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType = TypeNone;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;
    private float direction;
    private String coorType;
    private String time;
    private String country;
    private String province;
    private String city;
    /**
     * The address is kept only as four strings set together by setAddress, whereas the Baidu SDK's
     * BDLocation also gives district, street and other address parts, which this stub does not
     * hold.
     */
    private String addrStr;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddress(String country, String province, String city, String addrStr) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.addrStr = addrStr;
    }
}
