/*
 * Holds process-wide mutable flags as public static booleans that any class reads and writes
 * directly. None is volatile or persisted, so threads share the fields without visibility
 * guarantees, and each flag returns to its initializer whenever the process starts again.
 */
package app.config;

public class Flags {
    /**
     * Of the seven numbered flags, firstFlag and thirdFlag start true and the other five start
     * false.
     */
    public static boolean firstFlag = true;
    public static boolean secondFlag = false;
    public static boolean thirdFlag = true;
    public static boolean fourthFlag = false;
    public static boolean fifthFlag = false;
    public static boolean sixthFlag = false;
    public static boolean seventhFlag = false;

    // Flags the code reads and writes. canShowOpenAd starts true, so the app-open ad can show at all.
    public static boolean adShowing = false;
    public static boolean calculatorActive = false;
    public static boolean canShowOpenAd = true;
    public static boolean changingTheme = false;
    public static boolean forceLoadOpenAd = false;
    public static boolean iapPurchased = false;
    public static boolean inBackground = false;
    public static boolean isActive = false;
    public static boolean isRateDialogShown = false;
    public static boolean ratesUpdated = false;
    public static boolean refreshDialogShown = false;
    public static boolean resumeAdsEnabled = false;
    public static boolean resumeInProgress = false;
    public static boolean showIapOnResume = false;
    public static boolean skipOpenAd = false;
    public static boolean splashAdsRequested = false;
    public static boolean splashCreated = false;
    public static boolean themeChanged = false;

}
