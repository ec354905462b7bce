/*
 * Checks that RemoteConfigHelper already holds its defaults once the application has started.
 * These are the push timing numbers from the raw defaults_setting JSON and the whole text of each
 * listed raw resource; an unknown key gives empty results. The second pass repeats every check
 * after the main looper idles.
 */
package com.lansaren.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ballz.brick.breaker.game.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigHelperTest {

    @Test
    public void applicationStartLoadsDefaultsAndKeepsThemAfterFetch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Expected values come from the same resource, so the test follows whatever numbers it
        // holds.
        JSONObject defaults = new JSONObject(RemoteConfigHelper.readRawString(app, R.raw.defaults_setting));
        // These are parallel arrays: raws[i] is a config key, and rawIds[i] is the resource whose
        // full text must be its value.
        String[] raws = {"android_ad_setting", "android_ad_cache_setting", "normal_lottery_setting",
                "vip_lottery_setting", "android_ad_key_setting"};
        int[] rawIds = {R.raw.ad_setting, R.raw.ad_cache_setting, R.raw.normal_lottery_setting,
                R.raw.vip_lottery_setting, R.raw.android_ad_key_setting};
        for (int pass = 0; pass < 2; pass++) {
            for (String key : new String[]{"push_hour", "push_minute", "push_gap_in_hour"}) {
                assertEquals(key, defaults.getLong(key), RemoteConfigHelper.getLong(key));
            }
            for (int i = 0; i < raws.length; i++) {
                String text = RemoteConfigHelper.readRawString(app, rawIds[i]);
                // This keeps an empty resource from passing, since an unknown key also reads as
                // "".
                assertFalse(text.isEmpty());
                assertEquals(raws[i], text, RemoteConfigHelper.getString(raws[i]));
            }
            assertEquals("", RemoteConfigHelper.getString("no_such_key"));
            assertEquals(0L, RemoteConfigHelper.getLong("no_such_key"));
            assertFalse(RemoteConfigHelper.getBoolean("no_such_key"));
            assertEquals(0.0, RemoteConfigHelper.getDouble("no_such_key"), 0.0);
            // The fetch's listener runs on the main looper and activates what was fetched.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
