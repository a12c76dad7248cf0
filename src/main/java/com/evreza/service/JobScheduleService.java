/*
 * Provides a JobService whose start and stop callbacks do no work, plus static helpers that build
 * and schedule a job for a given component, cancel one job or all jobs, and cancel every pending
 * job except one. schedule calls RestoreGlobalVariable on a fresh GlobalVariable_UploadInfo before
 * building the JobInfo. The helpers share no state; each one looks up the system JobScheduler
 * itself.
 */
package com.evreza.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.evreza.trace.GlobalVariable_UploadInfo;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobScheduleService extends JobService{

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning false tells the system the work is already finished, so no jobFinished call is
        // expected for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job that was stopped early.
        return false;
    }

    protected static void schedule(Context context, int jobID, ComponentName serviceComponent)
    {
        GlobalVariable_UploadInfo mGVUploadInfo = new GlobalVariable_UploadInfo(context);
        mGVUploadInfo.RestoreGlobalVariable();

        JobInfo.Builder builder = new JobInfo.Builder(jobID, serviceComponent);
        // With this constraint, the job only runs once some network connection is available.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        JobInfo jobInfo = builder.build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling with an ID that is already in use replaces the earlier job with that ID.
        jobScheduler.schedule(jobInfo);
    }

    public static void cancel(Context context, int jobID)
    {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // -1 cancels every scheduled job
        if(jobID == -1)
        {
            jobScheduler.cancelAll();
        }
        else
        {
            jobScheduler.cancel(jobID);
        }
    }

    /**
     * Keeps only the job with jobID. For example, with pending IDs 1, 2 and 3 and jobID 2, jobs 1
     * and 3 are cancelled; with jobID -1, every pending job is cancelled.
     */
    public static void cancelPendingJobBefore(Context context, int jobID)
    {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobListInfo = jobScheduler.getAllPendingJobs();

        if(jobListInfo != null)
        {
            for(JobInfo jobInfo : jobListInfo)
            {
                int id = jobInfo.getId();

                if(id != jobID)
                {
                    jobScheduler.cancel(id);
                }
            }
        }
    }
}
