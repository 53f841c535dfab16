// Stand-in for the old AMap location SDK: the error of a fix (0 = none).
package com.amap.api.location;

public class AMapLocException extends Exception {

    public int getErrorCode() {
        return 0;
    }
}
