package com.edmodo.cropper;

/**
 * Permission names declared by the application.
 */
public final class Manifest {
    /**
     * Custom permissions.
     */
    public static final class permission {
        /**
         * Value is the full permission name, so its package prefix must stay exact.
         */
        public static final String MIPUSH_RECEIVE = "com.pelvelix.dddd.permission.MIPUSH_RECEIVE";
    }

}
