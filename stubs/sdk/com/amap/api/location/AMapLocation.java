// Stand-in for the old AMap location SDK (a device service): a fix as the device stand-in reports it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final String adCode;
    private final String poiName;

    public AMapLocation(double latitude, double longitude, String adCode, String poiName) {
        super("lbs");
        setLatitude(latitude);
        setLongitude(longitude);
        this.adCode = adCode;
        this.poiName = poiName;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getPoiName() {
        return poiName;
    }

    /** A reported fix is always a good one: error code 0. */
    public AMapLocException getAMapException() {
        return new AMapLocException();
    }
}
