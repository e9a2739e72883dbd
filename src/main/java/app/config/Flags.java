package app.config;

/**
 * Every field is public, static and not final, so any class can reassign it at runtime. The values
 * here only hold until that happens.
 */
public class Flags {
    public static boolean firstFlag = true;
    public static boolean secondFlag = false;
    public static boolean thirdFlag = true;
    public static boolean fourthFlag = false;
    public static boolean fifthFlag = false;
    public static boolean sixthFlag = false;
    public static boolean seventhFlag = false;

}
