// Stand-in for the old AMap location SDK, a device service: it reports the position that the system property
// "mall.location" gives as "latitude,longitude,adCode,place name", once per request, on the main thread, and
// nothing when the property is unset.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void setGpsEnable(boolean enable) {
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        final String setting = System.getProperty("mall.location");
        if (setting == null || setting.isEmpty()) {
            return;
        }
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    String[] parts = setting.split(",", 4);
                    listener.onLocationChanged(new AMapLocation(Double.parseDouble(parts[0]),
                            Double.parseDouble(parts[1]), parts[2], parts[3]));
                }
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destroy() {
        listeners.clear();
    }
}
