// Stand-in for the crash-recovery library com.zxy.recovery (not served): keeps the settings and installs no handler.
package com.zxy.recovery.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Holds recovery settings on one shared instance through chainable setters that each return it;
 * unlike the library, which acts on them after a crash, only init reads them, to log.
 */
public final class Recovery {

    public enum SilentMode { RESTART, RECOVER_ACTIVITY_STACK, RECOVER_TOP_ACTIVITY, RESTART_AND_CLEAR }

    private static final Recovery INSTANCE = new Recovery();

    private boolean debug;
    private boolean recoverInBackground;
    private boolean recoverStack;
    private boolean recoverEnabled;
    private boolean silent;
    private SilentMode silentMode = SilentMode.RECOVER_ACTIVITY_STACK;
    private Class<? extends Activity> mainPage;

    private Recovery() {
    }

    public static Recovery getInstance() {
        return INSTANCE;
    }

    public Recovery debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public Recovery recoverInBackground(boolean recoverInBackground) {
        this.recoverInBackground = recoverInBackground;
        return this;
    }

    public Recovery recoverStack(boolean recoverStack) {
        this.recoverStack = recoverStack;
        return this;
    }

    public Recovery mainPage(Class<? extends Activity> mainPage) {
        this.mainPage = mainPage;
        return this;
    }

    public Recovery recoverEnabled(boolean recoverEnabled) {
        this.recoverEnabled = recoverEnabled;
        return this;
    }

    public Recovery silent(boolean silent, SilentMode mode) {
        this.silent = silent;
        this.silentMode = mode;
        return this;
    }

    /** Crashes are left to the system's own handler; this only logs the settings. */
    public void init(Context context) {
        Log.d("Recovery", "init debug=" + debug + " enabled=" + recoverEnabled + " stack=" + recoverStack
                + " background=" + recoverInBackground + " silent=" + silent + " " + silentMode
                + " mainPage=" + (mainPage == null ? null : mainPage.getName()));
    }
}
