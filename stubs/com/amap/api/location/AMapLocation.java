// Stand-in for the AMap location SDK: the served one (com.amap.api:location) gives no fix here, since
// it needs AMap's servers. The fix comes from Android's location service instead.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix, or with a non-zero error code the reason there is none (12: no location permission,
 * 4: no provider gave a fix).
 */
public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private String cityCode = "";

    public AMapLocation(Location fix) {
        super(fix);
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * Always empty in this stub, unlike the AMap SDK, which gives the city's code with the fix.
     */
    public String getCityCode() {
        return cityCode;
    }

    public String toStr() {
        return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#accuracy=" + getAccuracy()
                + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo;
    }
}
