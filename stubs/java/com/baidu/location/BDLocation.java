// Stand-in for the Baidu location SDK BDLocation: one position fix with its city and address.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final String city;
    private final String addrStr;

    /**
     * @param locType TypeGpsLocation or TypeNetWorkLocation
     */
    public BDLocation(double latitude, double longitude, int locType, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.city = city;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
