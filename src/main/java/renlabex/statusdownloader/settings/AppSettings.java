/*
 * Mutable static defaults for media visibility, grid columns, auto-refresh and list type.
 */
package renlabex.statusdownloader.settings;

public class AppSettings {

    public static boolean showImages = true;
    public static boolean showVideos = true;

    public static int gridColumns = 1;
    public static boolean autoRefresh = true;

    public static int listType;

}
