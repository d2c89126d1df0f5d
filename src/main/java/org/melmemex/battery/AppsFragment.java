/*
 * Shows the running tasks from TaskManager in a list, refreshed every three seconds while the
 * fragment is resumed. A self-reposting runnable on a main-thread Handler does the polling:
 * onResume starts it, onPause removes it, and ending a task restarts it at once.
 */
package org.melmemex.battery;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.melmemex.battery.core.Task;
import org.melmemex.battery.core.TaskManager;
import org.calretro.common.BaseFragment;

public class AppsFragment extends BaseFragment implements AppsListAdapter.Handler {
	private AppsListAdapter adapter;
	private TaskManager manager;

	/**
	 * Re-posts itself after each refresh, so one post keeps the 3000 ms loop going until
	 * removeCallbacks stops it.
	 */
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			adapter.setTasks(manager.getRunningTasks());

			handler.postDelayed(refreshRunnable, 3000);
		}
	};
	private android.os.Handler handler = new android.os.Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_apps, container, false);
		FragmentActivity context = getActivity();
		ListView list = (ListView) root.findViewById(R.id.listApps);

		adapter = new AppsListAdapter(context, this);
		list.setAdapter(adapter);
		list.setEmptyView(root.findViewById(R.id.emptyView));

		manager = new TaskManager((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE), context
				.getPackageManager());

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.postDelayed(refreshRunnable, 0);
	}

	@Override
	public void onPause() {
		handler.removeCallbacks(refreshRunnable);

		super.onPause();
	}

	@Override
	public void onEndTask(Task task) {
		manager.endApp(task.getPackageName());

		// Removing first keeps a single loop running, and the immediate post refreshes the list
		// straight away instead of waiting up to three seconds.
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, 0);
	}
}
