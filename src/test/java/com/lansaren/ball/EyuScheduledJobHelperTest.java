/*
 * Exercises EyuScheduledJobHelper against Robolectric's job scheduler and notification manager.
 * Starting the game screen clears everything, and stopping it books the 24-hour job at the
 * configured time. The job service posts or skips reminders by job id and local hour, the receiver
 * maps an intent to a job type, and an integer reader accepts other stored types. Tests that
 * change the JVM-wide default zone rely on restoreZone.
 */
package com.lansaren.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ballz.brick.breaker.game.R;

import java.util.Calendar;
import java.util.TimeZone;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EyuScheduledJobHelperTest {

    private static final long HOUR_MS = 3600 * 1000L;

    private final TimeZone originalZone = TimeZone.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void restoreZone() {
        TimeZone.setDefault(originalZone);
    }

    /** Makes the local hour of the real clock equal to the given one. */
    private static void setLocalHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is the target hour minus the current UTC hour: for UTC hour 20 and target 12
        // the ID is "GMT-08:00", because %+03d gives a sign and two digits. Minutes stay those of
        // UTC.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hour - utcHour)));
    }

    private void runJob(int jobId) {
        // Only getJobId is answered on the mock; the job id is what selects the reminder in these
        // tests.
        JobParameters params = mock(JobParameters.class);
        when(params.getJobId()).thenReturn(jobId);
        // setupService creates the service and runs its onCreate, then onStartJob is called
        // directly with no scheduler involved.
        Robolectric.setupService(EyuScheduledJobHelper.EyuJobService.class).onStartJob(params);
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void gameStartClearsRemindersAndGameStopBooksOne() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        notificationManager.notify(7, new Notification());
        jobScheduler.schedule(new JobInfo.Builder(EyuScheduledJobHelper.TYPE_LOTTERY_NOTIFICATION,
                new ComponentName(app, EyuScheduledJobHelper.EyuJobService.class)).setMinimumLatency(1000).build());

        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).create().start();
        // Both counts reach zero, so the start also cancels the lottery job, not only the 24-hour
        // one.
        assertEquals(0, shadowOf(notificationManager).size());
        assertEquals(0, jobScheduler.getAllPendingJobs().size());

        // This is read before stopping, so the helper's own clock reading is no earlier, and now +
        // delay can fall just short of the target.
        long now = System.currentTimeMillis();
        game.resume().pause().stop();
        // A second stop still leaves one pending job, because scheduling the same job id replaces
        // the earlier booking.
        EyuScheduledJobHelper.onGameStop(app);
        assertEquals(1, jobScheduler.getAllPendingJobs().size());
        long delay = jobScheduler.getPendingJob(EyuScheduledJobHelper.TYPE_24_HORS_NOTIFICATION).getMinLatencyMillis();

        long gap = RemoteConfigHelper.getLong(RemoteConfigHelper.KEY_PUSH_GAP_IN_HOUR);
        // The booking comes at least gap hours ahead and less than a day beyond that.
        assertTrue(delay >= gap * HOUR_MS && delay < (gap + 24) * HOUR_MS);
        // The job falls on push_hour:push_minute, within the second the delay is counted in.
        Calendar due = Calendar.getInstance();
        // Adding 30 seconds and then dropping the seconds rounds to the nearest minute: 08:59:59.7
        // becomes 09:00:29.7, then 09:00:00.
        due.setTimeInMillis(now + delay + 30000);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        assertTrue(Math.abs(due.getTimeInMillis() - now - delay) < 2000);
        assertEquals(RemoteConfigHelper.getLong(RemoteConfigHelper.KEY_PUSH_HOUR), due.get(Calendar.HOUR_OF_DAY));
        assertEquals(RemoteConfigHelper.getLong(RemoteConfigHelper.KEY_PUSH_MINUTE), due.get(Calendar.MINUTE));
    }

    @Test
    public void twentyFourHourJobPostsReminderThatOpensTheGameAndBooksTheNext() {
        setLocalHour(12);
        runJob(EyuScheduledJobHelper.TYPE_24_HORS_NOTIFICATION);

        Notification notification = shadowOf(notificationManager).getNotification(EyuScheduledJobHelper.NOTIFICATION_ID_24_HOURS);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.app_name), text(notification, Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.lottery_tips_2), text(notification, Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries 2 under KEY_NOTIFICATION_ID; the default of -1 makes a missing
        // extra fail.
        assertEquals(2, tap.getIntExtra(EyuScheduledJobHelper.KEY_NOTIFICATION_ID, -1));
        // The 24-hour job books its own next run after posting.
        assertNotNull(jobScheduler.getPendingJob(EyuScheduledJobHelper.TYPE_24_HORS_NOTIFICATION));
    }

    @Test
    public void beforeNineNothingIsPostedButTheNextReminderIsBooked() {
        // At local hour 3 the job posts nothing but still books its next run, so a quiet hour does
        // not break the chain of reminders.
        setLocalHour(3);
        runJob(EyuScheduledJobHelper.TYPE_24_HORS_NOTIFICATION);

        assertEquals(0, shadowOf(notificationManager).size());
        assertNotNull(jobScheduler.getPendingJob(EyuScheduledJobHelper.TYPE_24_HORS_NOTIFICATION));
    }

    @Test
    public void lotteryJobPostsWithLargeIconAndUnknownJobPostsNothing() {
        setLocalHour(12);
        // 99 matches neither job type, so nothing is posted.
        runJob(99);
        assertEquals(0, shadowOf(notificationManager).size());

        runJob(EyuScheduledJobHelper.TYPE_LOTTERY_NOTIFICATION);
        Notification notification = shadowOf(notificationManager).getNotification(EyuScheduledJobHelper.NOTIFICATION_ID_LOTTERY);
        assertEquals(app.getString(R.string.lottery_tips_1), text(notification, Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        assertEquals(1, shadowOf(notificationManager).size());
        // Unlike the 24-hour job, the lottery job books no follow-up.
        assertEquals(0, jobScheduler.getAllPendingJobs().size());
    }

    @Test
    public void receiverRunsTheGivenTypeAndTheTwentyFourHourOneWithoutIt() {
        setLocalHour(12);
        EyuScheduledJobHelper.EyuJobReceiver receiver = new EyuScheduledJobHelper.EyuJobReceiver();
        receiver.onReceive(app, new Intent().putExtra("KEY_JOB_TYPE", EyuScheduledJobHelper.TYPE_LOTTERY_NOTIFICATION));
        assertNotNull(shadowOf(notificationManager).getNotification(EyuScheduledJobHelper.NOTIFICATION_ID_LOTTERY));
        assertNull(shadowOf(notificationManager).getNotification(EyuScheduledJobHelper.NOTIFICATION_ID_24_HOURS));

        // With no extra, the receiver falls back to the 24-hour type; hour 12 keeps that reminder
        // from being skipped.
        receiver.onReceive(app, new Intent());
        assertNotNull(shadowOf(notificationManager).getNotification(EyuScheduledJobHelper.NOTIFICATION_ID_24_HOURS));
    }

    @Test
    public void getIntegerForKeyReadsIntsAndOtherStoredTypes() {
        // commit writes synchronously, so the values are in place before the reader runs.
        SharedPreferences prefs = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        prefs.edit().putInt("i", 42).putString("s", "250").putFloat("f", 3.7f).putBoolean("b", true)
                .putBoolean("no", false).commit();
        assertEquals(42, EyuScheduledJobHelper.getIntegerForKey(app, "i", 0));
        assertEquals(250, EyuScheduledJobHelper.getIntegerForKey(app, "s", 0));
        // 3.7f is truncated to 3, not rounded, and true reads as 1.
        assertEquals(3, EyuScheduledJobHelper.getIntegerForKey(app, "f", 0));
        assertEquals(1, EyuScheduledJobHelper.getIntegerForKey(app, "b", 0));
        // A stored false gives the caller's default, 5, rather than 0.
        assertEquals(5, EyuScheduledJobHelper.getIntegerForKey(app, "no", 5));
    }
}
