/*
 * Holds the full name string of the package's USE_UTILITY permission as a compile-time constant.
 */
package com.skt.tservice.utility_pt;

public final class Manifest { 
    public static final class permission {
        public static final String USE_UTILITY="com.skt.tservice.utility_pt.permission.USE_UTILITY";
    }
}
