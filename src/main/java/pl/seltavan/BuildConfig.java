/* Written by hand in the form the Android build generates (this build has no BuildConfig step). */
package pl.seltavan;

public final class BuildConfig {
  public static final String APPLICATION_ID = "pl.seltavan";
}
