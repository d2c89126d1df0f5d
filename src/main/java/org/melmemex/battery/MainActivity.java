/*
 * Main screen: starts the usage logger and BatteryService, then builds a tabbed pager of the
 * dashboard, saver profile, device settings and running apps fragments, each given the
 * activity's runner and logger. It also adds a share action to the options menu. The logger is
 * started in onCreate and stopped in onDestroy, and every tab change and share is logged through
 * it.
 */
package org.melmemex.battery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;

import org.melmemex.battery.core.BatteryService;
import org.calretro.common.BaseActivity;
import org.calretro.common.BaseFragment;
import org.calretro.common.GenericPageAdapter;
import org.calretro.common.Logger;

public class MainActivity extends BaseActivity {
	private final static int MENU_SHARE = 1;

	private GenericPageAdapter adapter;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private Logger logger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before initSideMenu, which hands it to each fragment and logs page selections.
		logger = new Logger("bls", settings);
		logger.start();

		BatteryService.start(this);

		setContentView(R.layout.activity_main);

		initSideMenu();
		loadAds(R.id.adView);
		setUpTask(R.string.app_name, R.drawable.battery_icon, R.color.AppTitleBackground);
	}

	@Override
	protected void onDestroy() {
		logger.stop();

		super.onDestroy();
	}

	private void initSideMenu() {
		adapter = new GenericPageAdapter(getSupportFragmentManager(), this);

		// Fragments are added before the adapter is set on the pager, so the first layout already
		// has all the pages.
		initSideMenuItems();

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				logger.log("selected", "" + position);
			}
		});

		// The first page is logged by hand because it is shown without a page change, so
		// onPageSelected does not report it.
		logger.log("selected", "0");
	}

	private void addFragment(BaseFragment fragment, int resTitleId) {
		// Runner and logger are set before the fragment is handed to the adapter, so they are in
		// place before its lifecycle callbacks run.
		fragment.setRunner(runner);
		fragment.setLogger(logger);
		adapter.addFragment(fragment, resTitleId);

	}

	private void initSideMenuItems() {
		addFragment(new DashboardFragment(), R.string.dashboard_title);
		addFragment(new ProfileFragment(), R.string.dashboard_configure_saver);
		addFragment(new DeviceFragment(), R.string.dashboard_configure_device);
		addFragment(new AppsFragment(), R.string.dashboard_apps);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.app_name);
		item.setIcon(R.drawable.icon_share);

		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SHARE:
			onMenuShare();
			break;
		}

		// Every item, including share, still goes to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	private void onMenuShare() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.app_share));
		startActivity(Intent.createChooser(sharingIntent, "Share via"));

		logger.log("share", null);
	}
}
