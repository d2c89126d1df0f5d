/*
 * Lets the user pick a battery percentage on a SmartProgress bar and reports it to a Handler. The
 * bar works in steps, while the field progress holds the percentage, so getProgress and getLevel
 * convert between the two. Moving the bar updates the label, OK sends the current percentage and
 * Cancel reports cancellation.
 */
package org.melmemex.battery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.melmemex.battery.ui.SmartProgress;

public class BatteryLevelDialog extends Dialog implements View.OnClickListener, SmartProgress.Handler {
	public interface Handler {
		void onLevelSet(int level);

		void onLevelCancel();
	}

	private int progress;
	private Handler handler;

	public BatteryLevelDialog(Context context, int defaultProgress) {
		super(context, R.style.AppDialog);
		progress = defaultProgress;
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	/**
	 * Maps levels onto steps of ten that start at 10%. For example, level 30 gives (30 - 10) / 10
	 * = 2, and getLevel(2) gives (2 + 1) * 10 = 30; a level such as 35 also maps to step 2.
	 */
	private int getProgress(int batteryLevel) {
		return (batteryLevel - 10) / 10;
	}

	private int getLevel(int progress) {
		return (progress + 1) * 10;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.saver_settings_batterylevel_title);
		setContentView(R.layout.dialog_level);

		SmartProgress bar = (SmartProgress) findViewById(R.id.autoSaverLevelSeek);

		bar.setProgress(getProgress(progress));
		bar.setHandler(this);
		updateLevelText(progress);

		findViewById(R.id.levelCancel).setOnClickListener(this);
		findViewById(R.id.levelOK).setOnClickListener(this);

		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onBackPressed() {

	}

	public void onClickCancel(View view) {
		handler.onLevelCancel();
		dismiss();
	}

	public void onClickOK(View view) {
		// If the bar was never moved, this is the constructor's value unchanged, even one that
		// falls between steps, such as 35.
		handler.onLevelSet(progress);
		dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.levelCancel:
			onClickCancel(v);
			break;

		case R.id.levelOK:
			onClickOK(v);
			break;
		}
	}

	private void updateLevelText(int batteryLevel) {
		TextView txt = (TextView) findViewById(R.id.selectedValue);
		txt.setText(String.format(getContext().getString(R.string.saver_settings_batterylevel), batteryLevel));
	}

	@Override
	public void onProgressChanged(int progress) {
		this.progress = getLevel(progress);

		updateLevelText(this.progress);
	}
}
