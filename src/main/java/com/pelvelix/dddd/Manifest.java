/*
 * Holds the app's custom push-receive permission name as a constant.
 */
package com.pelvelix.dddd;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.pelvelix.dddd.permission.MIPUSH_RECEIVE";
    }
}
