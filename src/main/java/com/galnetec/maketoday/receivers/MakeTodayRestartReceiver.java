/*
 * Schedules a one-off run of MakeTodayJobService through JobScheduler each time a broadcast
 * arrives, with a run window of one to three seconds and no charging or idle requirement.
 */
package com.galnetec.maketoday.receivers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galnetec.maketoday.service.MakeTodayJobService;

import java.util.concurrent.TimeUnit;

public class MakeTodayRestartReceiver extends BroadcastReceiver {
    private static final String TAG = "MyTAG";
    public static final String ACTION_DO_WORK = "ACTION_DO_WORK";
    /**
     * The job id never changes, so scheduling again while a job with this id is pending replaces
     * that job instead of adding a second one.
     */
    private static int sJobId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: СТАРТОВАЛ РЕСИВЕР РЕСТАРТЕР!!");
        scheduleJob(context);
    }

    private void scheduleJob(Context context) {
        ComponentName componentName = new ComponentName(context, MakeTodayJobService.class);
        JobInfo.Builder jobBuilder = new JobInfo.Builder(sJobId, componentName);
        jobBuilder.setMinimumLatency(TimeUnit.SECONDS.toMillis(1));
        // The three-second override deadline lets the job run by then even if the network
        // requirement below is not yet met.
        jobBuilder.setOverrideDeadline(TimeUnit.SECONDS.toMillis(3));
        jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobBuilder.setRequiresDeviceIdle(false);
        jobBuilder.setRequiresCharging(false);
        Log.d(TAG, "scheduleJob: adding job to scheduler");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // If the scheduler service is unavailable, nothing is scheduled and the broadcast ends
        // without error.
        if (jobScheduler != null) {
            jobScheduler.schedule(jobBuilder.build());
            Log.d(TAG, "scheduleJob: jobScheduler.schedule(jobBuilder.build())");
        }

    }
}
