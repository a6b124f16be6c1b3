/*
 * Exposes one permission name string as a constant under Manifest.permission.
 */
package de.hdodenhof.circleimageview;

public final class Manifest {

    public static final class permission {
        /**
         * As a compile-time constant, Java inlines this literal into referencing classes.
         */
        public static final String MIPUSH_RECEIVE = "com.example.app.permission.MIPUSH_RECEIVE";
    }
}
