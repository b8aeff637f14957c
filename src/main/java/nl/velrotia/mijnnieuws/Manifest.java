/*
 * Declares one constant: the full name of the app's custom C2D_MESSAGE permission.
 */
package nl.velrotia.mijnnieuws;

public final class Manifest {
    public static final class permission {
        /**
         * permission for gcm support
         */
        public static final java.lang.String C2D_MESSAGE = "nl.velrotia.mijnnieuws.permission.C2D_MESSAGE";
    }
}
