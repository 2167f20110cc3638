// Stand-in for the AMap (Gaode) SDK: the AMap jars only talk to AMap's own hosts, which can't be reached here.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message, Throwable cause) {
        super(message, cause);
    }
}
