/*
 * Holds static settings read across the app: the test-ad switch, the splash delay in milliseconds,
 * the navigation bar color and its switch, and the font asset file names.
 */
package renlabex.statusdownloader.helper;

public class AppConstants {

  public static boolean useTestAds;
  public static int versionCode;
  public static int splashDelayMillis = 1500;

  public static String navigationBarColor = "#2bc5ad";

  public static boolean colorNavigationBar = true;

  public static String regularFont = "font_regular.otf";
  public static String semiboldFont = "font_semibold.otf";
}
