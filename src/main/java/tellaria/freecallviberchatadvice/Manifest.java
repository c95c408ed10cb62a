/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package tellaria.freecallviberchatadvice;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "tellaria.freecallviberchatadvice.permission.C2D_MESSAGE";
    }
}
