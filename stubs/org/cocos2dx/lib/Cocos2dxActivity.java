package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Cocos2d-x engine's activity, which is not part of this repository. It runs no
 * engine and draws nothing; it only hands itself to Cocos2dxHelper, as the engine does.
 */
public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's activity also loads native code and sets up a GL view here.
        Cocos2dxHelper.init(this);
    }
}
