package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Cocos2d-x engine's helper: only the members this project calls. The engine's
 * values are kept in the preference file "Cocos2dxPrefsFile", as the engine keeps them.
 */
public class Cocos2dxHelper {

    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static Context sContext;

    /**
     * The engine's init also starts sound, music and sensor helpers; here only the application
     * context is kept.
     */
    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    private static SharedPreferences getPreferences() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
