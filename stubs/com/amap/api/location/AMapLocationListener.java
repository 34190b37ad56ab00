// Stand-in for the AMap location SDK: the served one (com.amap.api:location) gives no fix here, since
// it needs AMap's servers. The fix comes from Android's location service instead.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
