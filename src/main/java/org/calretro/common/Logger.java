/*
 * Sends event records as form-encoded HTTP POSTs from a background HandlerThread. The constructor
 * builds one endpoint URL from the app name, the device's secure Android ID, the SDK level and the
 * model. It also reads the "aur.accepted" setting once, as the enabled flag. start must be called
 * before log, because log posts to the handler. stop discards pending posts and joins the thread,
 * and start can create a new one afterwards. When disabled, queued events do nothing, and network
 * errors are swallowed.
 */
package org.calretro.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class Logger {

	private boolean enabled;
	private String url;

	private HandlerThread thread;
	private Handler handler;

	public Logger(String app, Settings settings) {
		Context context = settings.getContext();

		String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// Read only here, so a later change to this setting takes effect only in a new Logger.
		this.enabled = settings.getBoolean("aur.accepted");
		this.url = buildURL(app, id);
	}

	private String buildURL(String app, String id) {
		// Locale.US keeps the %d digits in ASCII. Spaces in the model become hyphens, so "A B"
		// becomes "A-B". app and id are inserted as given.
		return String.format(Locale.US,
				"https://stats.example/%s/aur/?i=%s&o=%d&n=%s", app, id,
				Build.VERSION.SDK_INT, Build.MODEL.replace(" ", "-"));
	}

	public void start() {
		// Does nothing while already running, so repeated calls reuse the same thread.
		if (thread == null || handler == null) {
			thread = new HandlerThread("aur");
			thread.start();

			handler = new Handler(thread.getLooper());
		}

	}

	public void stop() {
		if (thread != null && handler != null) {
			try {
				// Queued posts are dropped before quitting, so unsent events are lost. join then
				// waits for a post that is already running.
				handler.removeCallbacksAndMessages(null);

				thread.quit();
				thread.join();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			thread = null;
			handler = null;
		}
	}

	public void log(String event, String data) {
		// handler is null before start and after stop, so log only works between those calls.
		handler.post(new PostRunnable(event, data));
	}

	private class PostRunnable implements Runnable {

		private String event;
		private String data;

		public PostRunnable(String event, String data) {
			this.event = event;
			this.data = data;
		}

		@Override
		public void run() {

			if (enabled) {
				try {
					// t is the send time in epoch milliseconds. event and data go into the body as
					// given.
					doPost(url, String.format("e=%s&d=%s&t=%d", event, data,
							System.currentTimeMillis()));
				} catch (Exception ex) {

				}
			}
		}

		/**
		 * Reads the whole response into one string with line breaks removed. run ignores the
		 * result. The finally block disconnects on both success and failure.
		 */
		private String doPost(String url, String urlParameters) throws Exception {

			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();

			// add request header
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setInstanceFollowRedirects(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			con.setUseCaches(false);

			try {
				// Send post request

				BufferedOutputStream wr = new BufferedOutputStream(
						con.getOutputStream());

				// getBytes uses the platform default charset.
				wr.write(urlParameters.getBytes());

				wr.flush();
				wr.close();

				BufferedReader rd = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
				String line = "";
				String response = "";
				while ((line = rd.readLine()) != null) {
					response += line;
				}

				rd.close();

				return response;
			} finally {
				con.disconnect();
			}
		}

	}

}
