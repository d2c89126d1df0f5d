/*
 * List rows of running apps: each shows the app's label and an End button that hands its Task
 * to the Handler.
 */
package org.melmemex.battery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.melmemex.battery.core.Task;

/**
 * The End button on each row calls onEndTask with that row's Task; the adapter itself changes
 * nothing, so the Handler must end the app and pass a new list to setTasks for the row to go away.
 */
public class AppsListAdapter extends BaseAdapter {

	public interface Handler {
		void onEndTask(Task task);
	}

	private Context context;
	private Handler handler;
	/**
	 * Starts empty, so getCount is 0 until setTasks. setTasks keeps the caller's list rather than
	 * copying it, so later edits to that list reach the rows only after another
	 * notifyDataSetChanged.
	 */
	private List<Task> tasks = new ArrayList<Task>();

	public AppsListAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setTasks(List<Task> tasks) {
		this.tasks = tasks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Task getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it names a slot rather than a task and shifts when a new list
		// moves tasks up or down.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, which is why both the label and the click listener
		// are set again below for the current position.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
		final Task task = getItem(position);

		((TextView) row.findViewById(R.id.appName)).setText(task.getName());
		// Each bind replaces the button's listener, so a recycled row's End reports the task it
		// now shows, not the one it showed before.
		row.findViewById(R.id.appEnd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.onEndTask(task);
			}
		});
		return row;
	}
}
