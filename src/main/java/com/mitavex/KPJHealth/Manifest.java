/*
 * Holds, as constants, the full names of the app's own permissions for cloud-to-device messages
 * and for map receiving.
 */
package com.mitavex.KPJHealth;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mitavex.KPJHealth.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.mitavex.KPJHealth.permission.MAPS_RECEIVE";
    }
}
