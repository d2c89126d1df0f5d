/*
 * Shows the battery level, the battery saver switch and a live CPU and RAM chart. On resume it
 * restores the chart history from Settings and starts a self-reposting sampling task at the
 * configured speed; on pause it stops the task and saves the history back. Switch changes run on
 * the fragment's JobRunner, which turns the saver profile on or off and then refreshes the status.
 * Preference changes made elsewhere redraw the battery or saver parts.
 */
package org.melmemex.battery;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.TimerTask;

import org.melmemex.battery.core.BatterySaverProfile;
import org.melmemex.battery.core.DeviceStats;
import org.melmemex.battery.ui.Switch;
import org.melmemex.battery.ui.UsageChart;
import org.calretro.common.BaseFragment;
import org.calretro.common.JobRunner;

public class DashboardFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Sampling interval in milliseconds, reset by refreshChartSpeed from the chart.query.speed
	 * setting.
	 */
	private int PROCESS_QUERY_TIME = 5000;
	private final Handler handler = new Handler();
	private UsageChart chart;
	private DeviceStats performance;
	private BatterySaverProfile profile;
	/**
	 * Used only as a Runnable on the Handler: each run adds one sample and posts itself again, so
	 * the loop continues until removeCallbacks stops it.
	 */
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			refreshProcessUsage();

			handler.postDelayed(task, PROCESS_QUERY_TIME);
		}
	};

	/**
	 * True while code sets the switch itself, so the change listener skips starting a saver job.
	 */
	private boolean ignoreCheck = false;

	public DashboardFragment() {

	}

	private void refreshProcessUsage() {

		performance.beginCPUQuery();

		chart.addValues(performance.getCpuUsage(), performance.getRamUsage());
	}

	private void refreshBatteryInformation() {
		View root = getView();
		int level = settings.getInt("runtime.battery.level");
		boolean charging = settings.getBoolean("runtime.battery.charging");

		String format = getString(R.string.widget_battery_percent);
		String text = String.format(format, level);

		ProgressBar progress = (ProgressBar) root.findViewById(R.id.batteryProgress);
		progress.setProgress(level);

		TextView percent = (TextView) root.findViewById(R.id.batteryLevel);
		percent.setText(text);

		ImageView status = (ImageView) root.findViewById(R.id.batteryStatus);
		status.setImageResource(charging ? R.drawable.oncharge : R.drawable.onbattery);

	}

	private void refreshSaverStatus() {
		boolean enabled = profile.isEnabledFast();

		setCtrlText(R.id.saverStatusText, enabled ? R.string.dashboard_battery_saver_enabled
				: R.string.dashboard_battery_saver_disabled);

		ignoreCheck = true;
		setCheck(R.id.saverStatus, enabled);
		ignoreCheck = false;
	}

	private void loadChartValues() {

		float[] fCPU = settings.getArray("chart.value.cpu", chart.getSize());
		chart.setCPU(fCPU);

		float[] fRAM = settings.getArray("chart.value.ram", chart.getSize());
		chart.setRAM(fRAM);

	}

	private void refreshChartSpeed() {
		// Removing pending runs first keeps only one sampling loop alive when this is called
		// again.
		handler.removeCallbacks(task);

		int querySpeed = settings.getInt("chart.query.speed");
		// Setting 0 gives 5000 ms, 1 gives 2000 ms and any other value gives 1000 ms.
		PROCESS_QUERY_TIME = (querySpeed == 0 ? 5000 : querySpeed == 1 ? 2000 : 1000);

		handler.postDelayed(task, 0);
	}

	private void saveChartValues() {
		float[] arrCPU = chart.getCPU();
		settings.setArray("chart.value.cpu", arrCPU);

		float[] arrRAM = chart.getRAM();
		settings.setArray("chart.value.ram", arrRAM);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dashboard, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Chart, stats and profile are rebuilt on each resume, so they exist before the listener
		// and refresh calls below use them.
		chart = (UsageChart) getView().findViewById(R.id.usageChart);

		performance = new DeviceStats(getActivity());

		profile = new BatterySaverProfile(getActivity());

		addClickListener(R.id.batterySubContainer, this);
		addClickListener(R.id.saverStatusContainer, this);

		Switch check = (Switch) getView().findViewById(R.id.saverStatus);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				if (!ignoreCheck) {
					getRunner().run(
							isChecked ? R.string.dashboard_entering_battery_saver_mode
									: R.string.dashboard_leaving_battery_saver_mode, new JobRunner.Job() {

								@Override
								public void doWork() {
									profile.setEnabled(isChecked);

									// Wait the service to complete the task
									int wait = 5;

									// Polls isEnabled once a second, up to five times, and stops
									// early once it matches the request, so the job waits at most
									// about five seconds; an interrupt ends it without retrying.
									do {
										try {
											Thread.sleep(1000);

											if (profile.isEnabled() == isChecked) {
												break;
											}

										} catch (InterruptedException ex) {
											System.err.println(ex);
											return;
										}

										wait--;
									} while (wait > 0);
								}

								@Override
								public void doUIAfter() {
									refreshSaverStatus();
								}
							});
				}
			}
		});

		refreshBatteryInformation();
		// History is restored before the loop starts, so the first new sample is added after the
		// saved values.
		loadChartValues();
		refreshChartSpeed();

		refreshSaverStatus();
	}

	@Override
	public void onPause() {
		// Stopping the loop first means no further samples are added once the arrays are saved.
		handler.removeCallbacks(task);
		saveChartValues();

		super.onPause();
	}

	@Override
	public void onPreferenceChanged(String preference) {
		// While its tab is out of the pager's reach the page has no view; onResume refreshes it.
		if (getView() == null) {
			return;
		}
		if (preference.equals("runtime.battery.charging") || preference.equals("runtime.battery.level")) {
			refreshBatteryInformation();
		} else if (preference.equals("battery.profile.enabled")) {
			refreshSaverStatus();
		}
	}

	private void onClickBattery() {
		Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		ResolveInfo resolveInfo = getActivity().getPackageManager().resolveActivity(powerUsageIntent, 0);

		// startActivity would throw on a device with no activity for the power usage intent, so it
		// is launched only when one resolves.
		if (resolveInfo != null) {
			startActivity(powerUsageIntent);
		}

		log("selected", "battery");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.batterySubContainer:
			onClickBattery();
			break;
		case R.id.saverStatusContainer:
			Switch check = (Switch) getView().findViewById(R.id.saverStatus);
			// Toggling fires the change listener with ignoreCheck false, so tapping the row starts
			// the same saver job as tapping the switch.
			check.toggle();

			log("selected", "toggle");
			break;
		}
	}

}
