/*
 * Runs the update check on a new thread for each job start. It reports completion to the scheduler
 * when that thread ends, whether the check returns or throws.
 */
package ee.talnotor.abiline;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** The daily background update check that AutomaticUpdates.schedule sets up. */
public final class UpdateCheckJob extends JobService {
	/**
	 * Holds the Operation from the most recent start so onStopJob can cancel it.
	 */
	private volatile Operation operation;

	@Override public boolean onStartJob(JobParameters parameters) {
		Operation current = new Operation();
		operation = current;
		new Thread(() -> {
			try {
				current.enter();
				AutomaticUpdates.run(this, AutomaticUpdates.SOURCE, false);
			} catch (Exception ignored) {
			} finally {
				current.leave();
				jobFinished(parameters, false);
			}
		}, "update-check").start();
		// True tells the scheduler the work goes on until jobFinished is called.
		return true;
	}

	@Override public boolean onStopJob(JobParameters parameters) {
		Operation current = operation;
		if (current != null) current.cancel();
		// True asks the scheduler to retry the stopped job.
		return true;
	}
}
