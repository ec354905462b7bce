/*
 * Application class with multidex support that loads the remote configuration once at process
 * start, before any activity is created.
 */
package org.cocos2dx.cpp;

import android.support.multidex.MultiDexApplication;

import com.lansaren.ball.RemoteConfigHelper;

public class EyuApplication extends MultiDexApplication{
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化配置信息
        RemoteConfigHelper.initRemoteConfig(this);
    }
}
