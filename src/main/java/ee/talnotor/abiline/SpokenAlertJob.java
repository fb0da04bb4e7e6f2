package ee.talnotor.abiline;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;

/** Refreshes spoken alerts in the background and reschedules the jobs. */
public final class SpokenAlertJob extends JobService {
	/**
	 * Refresh runs on a separate thread. Returning true keeps the job open until jobFinished is
	 * called.
	 */
	@Override public boolean onStartJob(JobParameters parameters) {
		new Thread(() -> {
			try {
				SpokenAlerts.refresh(this);
			} catch (Exception e) {
				SpokenAlerts.prefs(this).edit().putString("error",
					e.getMessage() == null ? I18n.es("Refresh failed") : e.getMessage()).apply();
			} finally {
				jobFinished(parameters, false);
				// The calendar-change job is cancelled after it runs, and jobs() then schedules the jobs
				// again.
				if (parameters.getJobId() == SpokenAlerts.CHANGES) {
					JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
					scheduler.cancel(SpokenAlerts.CHANGES);
				}
				SpokenAlerts.jobs(this);
			}
		}, "spoken-refresh").start();
		return true;
	}

	/**
	 * A stopped job is rescheduled only while spoken alerts are enabled.
	 */
	@Override public boolean onStopJob(JobParameters parameters) {
		return SpokenAlerts.enabled(this);
	}
}
