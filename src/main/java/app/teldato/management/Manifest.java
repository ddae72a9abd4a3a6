/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package app.teldato.management;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="app.teldato.management.permission.C2D_MESSAGE";
  }
}
