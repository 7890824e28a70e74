/*
 * Holds one APN row in public string fields that callers fill directly. isValid is its only logic:
 * it accepts a proxy only when the host is non-blank and the port is an integer.
 */
package com.lorraro.net;

/** One row of the telephony APN table, as ApnReader reads it. */
public class ApnInfo {
    public String id;
    public String name;
    public String apn;
    public String type;
    public String proxy;
    public String port;
    public String mcc;
    public String mnc;
    public String numeric;
    public String current;

    /** True when the APN names a proxy that can be used: a host and a numeric port. */
    public boolean isValid() {
        if (proxy == null || proxy.trim().length() == 0 || port == null || port.trim().length() == 0) {
            return false;
        }
        try {
            // The port is parsed only to check it. " 8080 " passes once trimmed, while "80a" or
            // "99999999999" throw NumberFormatException.
            Integer.parseInt(port.trim());
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
