/*
 * Base for fragments. Each fragment creates its own Settings in onCreate and stays registered as
 * an observer until onDestroy. onPreferenceChanged, refreshUI and filter are empty hooks for
 * subclasses. The JobRunner and Logger are not created here: they must be injected through
 * setRunner and setLogger. execute and executeWithMessage need the runner to be set first, while
 * log does nothing when no logger is set. On detach, reflection clears the support library's
 * private child fragment manager.
 */
package org.calretro.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment implements Settings.Observer {

	/**
	 * Looked up once per class load. It stays null if the field does not exist, and in that case
	 * onDetach skips the reset.
	 */
	private static final Field sChildFragmentManagerField;

	static {

		Field f = null;
		try {
			// Depends on the private field name inside the support Fragment class.
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		sChildFragmentManagerField = f;

	}

	protected Settings settings;

	private JobRunner runner;
	protected Logger logger;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = new Settings(getActivity());
		settings.addObserver(this);
	}

	@Override
	public void onDestroy() {
		settings.removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onPreferenceChanged(String preference) {

	}

	public void refreshUI() {

	}

	public String getCtrlText(int viewId) {
		// getView() is not null-checked here, so these accessors and setCheck may only be called
		// while the fragment's view exists. addClickListener is the only one that checks.
		TextView txt = (TextView) getView().findViewById(viewId);
		return txt != null ? txt.getText().toString() : null;
	}

	public void setCtrlText(int viewId, int textId) {
		TextView txt = (TextView) getView().findViewById(viewId);
		if (txt != null) {
			txt.setText(getString(textId));
		}
	}

	public void setCtrlText(int viewId, String text) {
		TextView txt = (TextView) getView().findViewById(viewId);
		if (txt != null) {
			txt.setText(text);
		}
	}

	/**
	 * Takes an explicit root, so it can be used in onCreateView before getView() returns that
	 * view.
	 */
	public void addCheckListener(View root, int checkId,
			CompoundButton.OnCheckedChangeListener listener) {
		CheckBox check = (CheckBox) root.findViewById(checkId);
		if (check != null) {
			check.setOnCheckedChangeListener(listener);
		}
	}

	public void addClickListener(int viewId, View.OnClickListener listener) {
		if (getView() == null) {
			return;
		}
		View v = getView().findViewById(viewId);
		if (v != null) {
			v.setOnClickListener(listener);
		}
	}

	public void setCheck(int checkId, boolean checked) {
		CheckBox chk = (CheckBox) getView().findViewById(checkId);
		if (chk != null) {
			chk.setChecked(checked);
		}
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	protected void log(String event, String data) {
		if (this.logger != null) {
			this.logger.log(event, data);
		}
	}

	public void setRunner(JobRunner runner) {
		this.runner = runner;
	}

	protected JobRunner getRunner() {
		return this.runner;
	}

	/**
	 * Uses the runner injected by setRunner, which must be called before either execute method.
	 */
	protected void execute(JobRunner.Job job) {
		runner.runBackground(job);
	}

	protected void executeWithMessage(int messageStringId, JobRunner.Job job) {
		runner.run(messageStringId, job);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the child fragment manager so a detached fragment does not keep a stale one.
		if (sChildFragmentManagerField != null) {
			try {
				// Failures are printed and ignored, so detaching continues even if the field
				// cannot be written.
				sChildFragmentManagerField.set(this, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void filter(String filter) {

	}

}
