// Stand-in for the Baidu location SDK (a device): one location fix, as LocationClient builds it.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    int locType;
    double latitude, longitude;
    String province, city, district, addrStr, time;

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getAddrStr() { return addrStr; }
    public String getTime() { return time; }
    /**
     * Fixed null in this stub, and the four getters below fixed 0, where Baidu's SDK reports these
     * from the fix.
     */
    public String getCityCode() { return null; }
    public String getCountry() { return null; }
    public String getCountryCode() { return null; }
    public String getStreet() { return null; }
    public float getSpeed() { return 0f; }
    public int getSatelliteNumber() { return 0; }
    public float getDirection() { return 0f; }
    public int getOperators() { return 0; }
}
