/*
 * Runs a Job's doWork off the main thread, then its doUIAfter on the main thread. run shows a
 * progress dialog with the given message meanwhile; runBackground shows the activity's own
 * progress indicator instead.
 */
package org.calretro.common;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

public class JobRunner {

	public interface Job {
		void doWork();

		void doUIAfter();
	}

	private BaseActivity activity;

	public JobRunner(BaseActivity activity) {
		this.activity = activity;
	}

	public void run(int messageId, Job job) {
		final ProgressDialog dialog = ProgressDialog.show(activity, null,
				activity.getString(messageId), true, false);
		start(job, new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}

	public void runBackground(Job job) {
		activity.showProgress();
		start(job, new Runnable() {
			@Override
			public void run() {
				activity.hideProgress();
			}
		});
	}

	private void start(final Job job, final Runnable done) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				job.doWork();
				handler.post(new Runnable() {
					@Override
					public void run() {
						done.run();
						job.doUIAfter();
					}
				});
			}
		}).start();
	}
}
