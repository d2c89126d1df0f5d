/*
 * Pager adapter whose pages are the fragments given to addFragment, in order, each titled with
 * the string given with it.
 */
package org.calretro.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GenericPageAdapter extends FragmentPagerAdapter {

	private Context context;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<Integer> titles = new ArrayList<Integer>();

	public GenericPageAdapter(FragmentManager manager, Context context) {
		super(manager);
		this.context = context;
	}

	public void addFragment(Fragment fragment, int titleId) {
		fragments.add(fragment);
		titles.add(titleId);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(titles.get(position));
	}
}
