/*
 * Shared base for activities. onCreate enables the indeterminate progress window feature and
 * creates a JobRunner and a Settings tied to the activity, which subclasses use to run jobs in the
 * background or behind a message. The text and check box helpers find views by id and quietly do
 * nothing when the view is missing. An ad view found by id is shown only after an ad loads and is
 * destroyed with the activity. The progress spinner is cleared on each resume.
 */
package org.calretro.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BaseActivity extends FragmentActivity {

	protected AdView adView;

	protected JobRunner runner;
	protected Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android only accepts window features before content is set, so this runs here, before a
		// subclass can call setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		this.runner = new JobRunner(this);
		this.settings = new Settings(this);
	}

	@SuppressLint("NewApi")
	protected void setUpTask(int title, int icon, int color) {
		// TaskDescription only exists from Lollipop. Any failure, such as an unknown string,
		// drawable or color id, is swallowed, so the task keeps its default title, icon and color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				setTaskDescription(new ActivityManager.TaskDescription(getString(title),
						BitmapFactory.decodeResource(getResources(), icon),
						getResources().getColor(color)));
			} catch (Exception ex) {

			}
		}
	}

	protected void loadAds(int adsView) {
		this.adView = (AdView) findViewById(adsView);

		// If the layout has no view with this id, no ad is requested and adView stays null, which
		// onDestroy checks for.
		if (adView != null) {

			// Visibility is only switched on once an ad has actually loaded, so a view that starts
			// hidden never appears empty.
			AdListener listener = new AdListener() {
				@Override
				public void onAdLoaded() {

					adView.setVisibility(View.VISIBLE);

					super.onAdLoaded();
				}
			};

			adView.setAdListener(listener);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

		}
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears a spinner that a job may have left running before the activity was paused.
		hideProgress();
	}

	protected void execute(JobRunner.Job job) {
		runner.runBackground(job);
	}

	protected void executeWithMessage(int messageId, JobRunner.Job job) {
		runner.run(messageId, job);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The Up button acts like Back, but the item is still passed to super and its result is
		// returned.
		if (id == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Exceptions are swallowed, so calling this without the progress window feature never crashes.
	 */
	public void showProgress() {
		try {
			setProgressBarIndeterminateVisibility(true);
		} catch (Exception ex) {
			// Just in case to avoid crash.
		}
	}

	public void hideProgress() {
		try {
			setProgressBarIndeterminateVisibility(false);
		} catch (Exception ex) {
			// Just in case to avoid crash.
		}
	}

	protected void setCtrlText(int ctrlId, String text) {
		TextView txt = (TextView) findViewById(ctrlId);
		if (txt != null) {
			txt.setText(text);
		}
	}

	protected void setCtrlText(View view, int ctrlId, String text) {
		TextView txt = (TextView) view.findViewById(ctrlId);
		if (txt != null) {
			txt.setText(text);
		}
	}

	/**
	 * Returns null when no view has this id. getCheck returns false in the same case.
	 */
	protected String getCtrlText(int ctrlId) {
		TextView txt = (TextView) findViewById(ctrlId);
		return txt != null ? txt.getText().toString() : null;
	}

	protected void setCheck(int ctrlId, boolean checked) {
		CheckBox check = (CheckBox) findViewById(ctrlId);

		if (check != null) {
			check.setChecked(checked);
		}
	}

	protected void setCheck(View view, int ctrlId, boolean checked) {
		CheckBox check = (CheckBox) view.findViewById(ctrlId);

		if (check != null) {
			check.setChecked(checked);
		}
	}

	protected boolean getCheck(int ctrlId) {
		CheckBox check = (CheckBox) findViewById(ctrlId);
		return check != null ? check.isChecked() : false;
	}
}
