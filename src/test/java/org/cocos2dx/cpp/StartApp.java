/*
 * Asserts nothing, so it fails only if a lifecycle step throws. Its output is the application
 * class and, for each pending job, the id and the minimum latency truncated to whole seconds.
 */
package org.cocos2dx.cpp;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, as the README says: Robolectric creates the application from the
 * manifest, the game's screen is created, started and stopped, and the jobs the app left with the
 * system are printed. Kept out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Robolectric.buildActivity(AppActivity.class).create().start().resume().pause().stop();
        JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            // Integer division truncates, so a latency of 86,399,999 ms prints as 86399 s.
            System.out.println("pending job id " + job.getId() + ", delay " + job.getMinLatencyMillis() / 1000 + " s");
        }
    }
}
