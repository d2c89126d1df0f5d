/*
 * Lets the user edit an hour interval in two text fields and reports it to a Handler. OK parses
 * and checks the pair, passing a valid one to onIntervalSet and dismissing, while invalid input
 * only shows a toast and keeps the dialog open; Cancel calls onIntervalCancel and dismisses.
 */
package org.melmemex.battery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class AirplaneIntervalDialog extends Dialog implements View.OnClickListener {

	public interface Handler {
		void onIntervalSet(int start, int end);

		void onIntervalCancel();
	}

	private EditText editStart;
	private EditText editEnd;
	private Handler handler;

	private int startHour;
	private int endHour;

	public AirplaneIntervalDialog(Context context, int s, int e) {
		super(context, R.style.AppDialog);
		startHour = s;
		endHour = e;
	}

	/**
	 * Must be called before either button is used, since both click paths call the handler without
	 * checking it.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_interval);
		setTitle(R.string.interval_title);

		findViewById(R.id.intervalOK).setOnClickListener(this);
		findViewById(R.id.intervalCancel).setOnClickListener(this);

		editStart = (EditText) findViewById(R.id.startHour);
		editEnd = (EditText) findViewById(R.id.endHour);

		editStart.setText("" + startHour);
		editEnd.setText("" + endHour);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.intervalCancel:
			onCancelClicked();
			break;

		case R.id.intervalOK:
			onSetClicked();
			break;
		}
	}

	@Override
	public void onBackPressed() {

	}

	private void onSetClicked() {
		boolean error = false;

		// Empty or non-numeric text makes parseInt throw, and the catch leads to the same toast as
		// a rejected pair.
		try {
			startHour = Integer.parseInt(editStart.getText().toString());
			endHour = Integer.parseInt(editEnd.getText().toString());

			// Accepts only 0 <= start < end <= 12: for example 0 and 6 pass, while 5 and 5 or 3
			// and 13 are rejected.
			if (startHour < 0 || (startHour >= endHour) || (endHour > 12)) {
				error = true;
			} else {
				handler.onIntervalSet(startHour, endHour);
				dismiss();
			}

		} catch (Exception ex) {
			error = true;
		}

		if (error) {
			Toast.makeText(getContext().getApplicationContext(),
					R.string.interval_time_invalid, Toast.LENGTH_LONG).show();
		}
	}

	private void onCancelClicked() {
		handler.onIntervalCancel();
		dismiss();
	}
}
