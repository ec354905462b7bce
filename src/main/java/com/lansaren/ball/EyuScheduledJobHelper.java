/*
 * Schedules and shows two local reminder notifications: a recurring one tied to a remotely
 * configured time of day, and a lottery one. Scheduling uses JobScheduler on Lollipop and later
 * and an exact RTC_WAKEUP alarm on older versions. The notification type doubles as the job id and
 * as the PendingIntent request code. When a job or alarm fires, onJob dispatches by type, and the
 * recurring handler posts its notification and then schedules itself again. onGameStart clears
 * posted notifications and both pending types; onGameStop schedules the recurring one.
 */
package com.lansaren.ball;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ballz.brick.breaker.game.R;

import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.cpp.AppActivity;

public class EyuScheduledJobHelper {

    private static final String TAG = "EyuScheduledJobHelper";

    /**
     * Intent extra that carries the type to the receiver on the alarm path.
     */
    private static final String KEY_JOB_TYPE = "KEY_JOB_TYPE";
    /**
     * These values are used directly as JobScheduler job ids and as alarm PendingIntent request
     * codes.
     */
    public static final int TYPE_LOTTERY_NOTIFICATION = 1;
    public static final int TYPE_24_HORS_NOTIFICATION = 2;

    public static final String EVENT_CLICK_LOTTERY_NOTIFICATION = "EVENT_CLICK_LOTTERY_NOTIFICATION";
    public static final String EVENT_CLICK_24_HOURS_NOTIFICATION = "EVENT_CLICK_24_HOURS_NOTIFICATION";
    /**
     * Put on the launch intent so the activity can tell which notification opened it. The ids
     * below are also the notify ids and the content-intent request codes.
     */
    public static final String KEY_NOTIFICATION_ID="KEY_NOTIFICATION_ID";
    public static final int NOTIFICATION_ID_LOTTERY=1;
    public static final int NOTIFICATION_ID_24_HOURS=2;
    /**
     * JobService
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static class EyuJobService extends JobService {

        /**
         * The job id is the notification type. The job is marked finished before the work runs,
         * and false is returned, so the system keeps no work running after this method.
         */
        @Override
        public boolean onStartJob(JobParameters params) {
            Log.i(TAG, "onStartJob type = " + params.getJobId());
            jobFinished(params, false);
            onJob(this, params.getJobId());
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            Log.i(TAG, "onStopJob type = " + params.getJobId());
            jobFinished(params, false);
            return false;
        }

        /**
         * Cancelling the id first leaves only the new job for this type pending.
         */
        private static void scheduleJob(Context context, int delayS, int type) {
            Log.i(TAG, "scheduleJob type = " + type +" time = "+delayS);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobScheduler != null){
                jobScheduler.cancel(type);
                jobScheduler.schedule(getJobInfo(context, delayS, type));
            }
        }

        private static JobInfo getJobInfo(Context context, int delayS, int type) {
            Log.i(TAG, "getJobInfo type = " + type + " time = " + delayS+" type = " + type);
            JobInfo.Builder builder = new JobInfo.Builder(type, new ComponentName(context, EyuJobService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // A persisted job survives reboots; the platform accepts this only when the app holds
            // RECEIVE_BOOT_COMPLETED.
            builder.setPersisted(true);
            builder.setRequiresCharging(false);
            builder.setRequiresDeviceIdle(false);
            // Equal minimum latency and override deadline make the job due at delayS seconds. At
            // the deadline it runs even if the network constraint is unmet. delayS must stay below
            // 2,147,484 so the int product in milliseconds does not overflow.
            builder.setMinimumLatency(delayS * 1000);
            builder.setOverrideDeadline(delayS * 1000);
            return builder.build();
        }

        private static void cancelJob(Context context, int type) {
            Log.i(TAG, "cancelJob type = " + type);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobScheduler != null){
                jobScheduler.cancel(type);
            }
        }
    }

    /**
     * BroadcastReceiver
     */
    public static class EyuJobReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An alarm without the extra is treated as the recurring type.
            int type = intent.getIntExtra(KEY_JOB_TYPE, TYPE_24_HORS_NOTIFICATION);
            Log.i(TAG, "EyuJobReceiver onReceive type = " + type);
            onJob(context, type);
        }

        private static void scheduleAlarm(Context context, int delayS, int type) {
            Log.i(TAG, "start EyuJobReceiver alarm service, time = "+delayS+" type = " + type);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                Log.e(TAG, "failed to get alarm service");
                return;
            }
            Intent notiIntent = new Intent(context, EyuJobReceiver.class);
            notiIntent.putExtra(KEY_JOB_TYPE, type);
            // With the type as request code, each type gets its own PendingIntent.
            // FLAG_CANCEL_CURRENT drops any earlier one for that type, so the new extra is the one
            // delivered.
            PendingIntent pi = PendingIntent.getBroadcast(context, type, notiIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // setExact is used on KitKat and later because plain set may be deferred or batched
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayS * 1000, pi);
                Log.i(TAG, "send alarm again in exact, trigger = " + (System.currentTimeMillis() + delayS * 1000));
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayS * 1000, pi);
            }
        }

        private static void cancelAlarm(Context context, int type) {
            Log.i(TAG, "stop EyuJobReceiver alarm service type = "+type);
            if (context == null)
                return;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                Log.i(TAG, "failed to get alarm service");
                return;
            }
            Intent notiIntent = new Intent(context, EyuJobReceiver.class);
            // Intent matching ignores extras, so this finds the PendingIntent created by
            // scheduleAlarm for the same type. FLAG_NO_CREATE returns null when none exists, and
            // then there is nothing to cancel.
            PendingIntent pi = PendingIntent.getBroadcast(context, type, notiIntent, PendingIntent.FLAG_NO_CREATE);
            if (pi != null) {
                alarmManager.cancel(pi);
                pi.cancel();
            }
        }
    }

    /**
     * Unknown types are ignored.
     */
    private static void onJob(Context context, int type) {
        if(type == TYPE_24_HORS_NOTIFICATION){
            on24HoursNotificationJob(context);
        }else if(type == TYPE_LOTTERY_NOTIFICATION){
            onLotteryNotificationJob(context);
        }
    }

    /**
     * 24 Hours Notification
     */
    private static void on24HoursNotificationJob(Context context){
        String msg = context.getString(R.string.lottery_tips_2);
        // The best score is read from the Cocos2d-x preferences file through getIntegerForKey.
        int bestScore = getIntegerForKey(context, "BEST_SCORE", 0);
        if(bestScore >= 250){
            // nextInt(100) yields 0–99, so a score of 250 or more gets the alternate text about
            // one time in ten (values 90–99).
            int rand = new Random(System.currentTimeMillis()).nextInt(100);
            if(rand >= 90){
                msg = context.getString(R.string.lottery_tips_3);
            }
        }
        sendNotification(context, NOTIFICATION_ID_24_HOURS, msg);
        // Rescheduling follows the send even when sendNotification posts nothing, so the reminder
        // keeps recurring until onGameStart cancels it.
        schedule24HoursNotificationJob(context);
    }


    /**
     * Lottery Notification
     */
    private static void onLotteryNotificationJob(Context context){
        String msg = context.getString(R.string.lottery_tips_1);
        sendNotification(context, NOTIFICATION_ID_LOTTERY, msg);
    }

    private static void sendNotification(Context context, int notificationId, String msg) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Before 09:00 local time nothing is posted.
        if (hour < 9) return;

        Intent intent = new Intent(context, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(KEY_NOTIFICATION_ID, notificationId);
        // FLAG_ONE_SHOT lets the intent fire once. The notification id as request code keeps the
        // two notifications' intents distinct.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        String channel_id = context.getString(R.string.app_name);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel_id)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(contentIntent);
        // Only the lottery notification gets a large icon.
        if(notificationId == NOTIFICATION_ID_LOTTERY) {
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.zhuanpantubiao);
            builder.setLargeIcon(drawable.getBitmap());
        }
        Notification notification = builder.build();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(mNotificationManager != null) {
            mNotificationManager.notify(notificationId, notification);
        }
    }

    private static void scheduleJob(Context context, int delayS, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EyuJobService.scheduleJob(context, delayS, type);
        } else {
            EyuJobReceiver.scheduleAlarm(context, delayS, type);
        }
    }

    private static void cancelJob(Context context, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EyuJobService.cancelJob(context, type);
        } else {
            EyuJobReceiver.cancelAlarm(context, type);
        }
    }

    /**
     * Computes the delay by starting from now, adding the gap in hours, then setting that day's
     * clock to the configured hour:minute:00. Example: now 20:00, gap 12, push 19:30 → adding 12 h
     * gives 08:00 tomorrow → set to 19:30 tomorrow → 23.5 h, which is not below 12 h, so it is
     * kept. With gap 24: 20:00 tomorrow → 19:30 tomorrow → 23.5 h is below 24 h, so a day is added
     * → 47.5 h.
     */
    private static void schedule24HoursNotificationJob(Context context){
        Calendar nextNotifyTime = Calendar.getInstance();
        int nHour = (int)RemoteConfigHelper.getLong(RemoteConfigHelper.KEY_PUSH_HOUR);
        int nMin =  (int)RemoteConfigHelper.getLong(RemoteConfigHelper.KEY_PUSH_MINUTE);
        int nGap = (int)RemoteConfigHelper.getLong(RemoteConfigHelper.KEY_PUSH_GAP_IN_HOUR);
        long nowTime = nextNotifyTime.getTimeInMillis();
        nextNotifyTime.add(Calendar.HOUR_OF_DAY, nGap);
        nextNotifyTime.set(Calendar.HOUR_OF_DAY, nHour);
        nextNotifyTime.set(Calendar.MINUTE, nMin);
        nextNotifyTime.set(Calendar.SECOND, 0);
        // The millisecond difference is cast to int before the division, so it must fit in an int
        // (about 24.8 days). Milliseconds are not zeroed, so the delay may be a fraction of a
        // second short.
        int delayS = (int)(nextNotifyTime.getTimeInMillis()-nowTime)/1000;
        if(delayS < (nGap*60*60)){//shorter than the gap: push one day later
            delayS = delayS + 24*60*60;
        }
        scheduleJob(context, delayS, TYPE_24_HORS_NOTIFICATION);
    }

    private static void scheduleLotteryNotificationJob(Context context, int delayS) {
        Log.d(TAG, "scheduleLotteryNotificationJob time = "+delayS);
        scheduleJob(context, delayS, TYPE_LOTTERY_NOTIFICATION);
    }

    public static void onGameStop(Context context){
        schedule24HoursNotificationJob(context);
    }

    /**
     * cancelAll removes every notification this app has posted, not only these two types. Any
     * exception is logged and swallowed, so game start never fails here.
     */
    public static void onGameStart(Context context) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.cancelAll();
            }
            cancelJob(context, TYPE_24_HORS_NOTIFICATION);
            cancelJob(context, TYPE_LOTTERY_NOTIFICATION);
        } catch (Exception e) {
            Log.e(TAG, "onGameStart error ", e);
        }
    }

    /**
     * getInt throws ClassCastException when the stored value has another type. The fallback then
     * converts: a String through parseInt, a Float by truncation (12.7 → 12), and true → 1.
     * Anything else keeps the default. A non-numeric string makes parseInt throw out of this
     * method.
     */
    public static int getIntegerForKey(Context context, String key, int defaultValue) {
        int ret = defaultValue;
        String SHARED_PREF_NAME  = "Cocos2dxPrefsFile";

        SharedPreferences gameSettings = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        try {
            ret = gameSettings.getInt(key, defaultValue);
        }catch (Exception e){
            e.printStackTrace();
            Map<String, ?> map = gameSettings.getAll();
            Object obj = map.get(key);
            if(obj instanceof String) {
                ret = Integer.parseInt(obj.toString());
            }else if(obj instanceof Float) {
                ret = ((Float) obj).intValue();
            }else if(obj instanceof Boolean && (Boolean)obj){
                ret = 1;
            }
        }
        return ret;
    }
}
