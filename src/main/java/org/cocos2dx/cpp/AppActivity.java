/*
 * Forwards each start and stop of the game screen to EyuScheduledJobHelper, after the engine's own
 * handling, and passes this activity as the context it works with.
 */
package org.cocos2dx.cpp;

import com.lansaren.ball.EyuScheduledJobHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's screen. Coming to the front clears the reminders; leaving books the 24-hour one.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onStart() {
        super.onStart();
        EyuScheduledJobHelper.onGameStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EyuScheduledJobHelper.onGameStop(this);
    }
}
