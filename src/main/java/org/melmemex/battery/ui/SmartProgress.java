/*
 * A stepped bar: its progress is a step number from 0 to the layout's max. The Handler hears
 * every step the bar moves to.
 */
package org.melmemex.battery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SmartProgress extends SeekBar implements SeekBar.OnSeekBarChangeListener {

	public interface Handler {
		void onProgressChanged(int progress);
	}

	private Handler handler;

	public SmartProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnSeekBarChangeListener(this);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (handler != null) {
			handler.onProgressChanged(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
