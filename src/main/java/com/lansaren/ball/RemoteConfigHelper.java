/*
 * Wraps one shared FirebaseRemoteConfig instance. initRemoteConfig builds in-app defaults from raw
 * resources and then starts a fetch; the static getters read from the instance. The defaults
 * combine every top-level key of one JSON resource with five whole raw files, each stored as a
 * string under a fixed key. initRemoteConfig must run before fetchRemoteConfig or any getter,
 * since those dereference the static field. A successful fetch is activated at once, so getters
 * can return different values before and after it completes.
 */
package com.lansaren.ball;

import android.content.Context;
import android.util.Log;

import com.ballz.brick.breaker.game.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigHelper {

    private static final String TAG = "RemoteConfigHelper";

    /**
     * Null until initRemoteConfig runs.
     */
    private static FirebaseRemoteConfig sFirebaseRemoteConfig;

    public static final String KEY_AD_SETTING = "android_ad_setting";
    public static final String KEY_BANNER_UPDATE_TIME = "android_banner_update_time";
    public static final String KEY_AD_CACHE_SETTING = "android_ad_cache_setting";
    public static final String KEY_MAX_TRY_LOAD_REWARD_AD = "android_max_try_load_reward_ad";
    public static final String KEY_FB_REWARD_AD_TIMEOUT_TIME = "android_fb_reward_ad_timeout_time";
    public static final String KEY_AD_KEY_SETTING = "android_ad_key_setting";
    public static final String KEY_NORMAL_LOTTERY_SETTING = "normal_lottery_setting";
    public static final String KEY_VIP_LOTTERY_SETTING = "vip_lottery_setting";

    public static final String KEY_UNITY_CLIENT_ID = "android_unity_game_id";
    public static final String KEY_VUNGLE_CLIENT_ID = "android_vungle_client_id";
    public static final String KEY_ADMOB_CLIENT_ID = "android_admob_client_id";
    /**
     * Read as longs by the notification scheduler to place the recurring reminder.
     */
    public static final String KEY_PUSH_HOUR = "push_hour";
    public static final String KEY_PUSH_MINUTE = "push_minute";
    public static final String KEY_PUSH_GAP_IN_HOUR = "push_gap_in_hour";

    public static void initRemoteConfig(Context context) {
        sFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        sFirebaseRemoteConfig.setConfigSettings(configSettings);

        Map<String, Object> defaultParameters = new HashMap<>();

        String defaultsSetting = readRawString(context, R.raw.defaults_setting);
        Log.d(TAG, "initRemoteConfig defaultsSetting = " + defaultsSetting);
        // If parsing fails, the error is only printed and keys added before the failure remain. An
        // empty JSON object makes names() return null, which also lands in the catch.
        try {
            JSONObject jsonSetting = new JSONObject(defaultsSetting);
            JSONArray keys = jsonSetting.names();
            for (int i = 0; i < keys.length(); ++i) {
                String key = keys.getString(i);
                Object obj = jsonSetting.get(key);
                defaultParameters.put(key, obj);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // These puts come after the JSON loop, so they overwrite any same-named keys from the JSON
        // defaults.
        String adSetting = readRawString(context, R.raw.ad_setting);
        defaultParameters.put(KEY_AD_SETTING, adSetting);
        Log.d(TAG, "initRemoteConfig AdSetting = " + adSetting);

        String adCacheSetting = readRawString(context, R.raw.ad_cache_setting);
        defaultParameters.put(KEY_AD_CACHE_SETTING, adCacheSetting);
        Log.d(TAG, "initRemoteConfig adCacheSetting = " + adCacheSetting);

        String lotterySetting = readRawString(context, R.raw.normal_lottery_setting);
        defaultParameters.put(KEY_NORMAL_LOTTERY_SETTING, lotterySetting);
        Log.d(TAG, "initRemoteConfig lotterySetting = " + lotterySetting);

        String vipLotterySetting = readRawString(context, R.raw.vip_lottery_setting);
        defaultParameters.put(KEY_VIP_LOTTERY_SETTING, vipLotterySetting);
        Log.d(TAG, "initRemoteConfig vipLotterySetting = " + vipLotterySetting);

        String androidAdKeySetting = readRawString(context, R.raw.android_ad_key_setting);
        defaultParameters.put(KEY_AD_KEY_SETTING, androidAdKeySetting);
        Log.d(TAG, "initRemoteConfig androidAdKeySetting = " + androidAdKeySetting);

        // These defaults answer the getters until a fetch is activated.
        sFirebaseRemoteConfig.setDefaults(defaultParameters);

        fetchRemoteConfig();
    }

    public static String readRawString(Context context, int resId) {
        String strResult = "";
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(resId);
            // available() is taken as the resource size and the bytes are read in one call. They
            // are decoded with the platform default charset. Any failure leaves the result as the
            // empty string.
            byte[] byteFile = new byte[is.available()];
            is.read(byteFile, 0, is.available());
            strResult = new String(byteFile);
        } catch (Exception e) {
            Log.e(TAG, "readString error", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e(TAG, "readString close in error", e);
                }
            }
        }
        return strResult;
    }

    public static void fetchRemoteConfig() {
        // An expiration of 0 asks for fresh values on every call instead of a cached copy. The
        // developer-mode check below only controls logging.
        long cacheExpiration = 0;
        if (sFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            Log.d(TAG, "fetchRemoteConfig cacheExpiration = " + cacheExpiration +";");
        }
        sFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation makes the fetched values visible to the getters immediately. On
                    // failure, the defaults or the values activated earlier stay in effect.
                    sFirebaseRemoteConfig.activateFetched();
                    Log.d(TAG, "fetchRemoteConfig success");
                    Log.d(TAG, "fetchRemoteConfig adCacheConfig = " + sFirebaseRemoteConfig.getString(KEY_AD_CACHE_SETTING));
                } else {
                    Log.e(TAG, "fetchRemoteConfig failed", task.getException());
                }
            }
        });
    }

    /**
     * For a key with neither a fetched nor a default value, Firebase returns its static default:
     * an empty string, false or 0.
     */
    public static String getString(String key) {
        return sFirebaseRemoteConfig.getString(key);
    }

    public static boolean getBoolean(String key) {
        return sFirebaseRemoteConfig.getBoolean(key);
    }

    public static long getLong(String key) {
        return sFirebaseRemoteConfig.getLong(key);
    }

    public static double getDouble(String key) {
        return sFirebaseRemoteConfig.getDouble(key);
    }
}
