/*
 * Stand-in for the support library's ActionBarDrawerToggle, which no registry serves.
 * EditEntrenoActivity only declares a field of this type and never calls it.
 */
package android.support.v4.app;

public class ActionBarDrawerToggle {
}
