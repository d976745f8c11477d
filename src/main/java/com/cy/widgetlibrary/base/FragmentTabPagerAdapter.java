package com.cy.widgetlibrary.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 *     desc   : fragmentPagerAdapter tab切换
 */
public class FragmentTabPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * fragment集合
	 */
	private ArrayList<Fragment> fragments = null;

	/**
	 * title集合
	 */
	private ArrayList<String> titles = new ArrayList<>();

	/**
	 * initial setting
	 * @param fm
	 * @param fragments
	 */
	public FragmentTabPagerAdapter(FragmentManager fm,
            ArrayList<Fragment> fragments) {
		super(fm);
		// The caller's fragment list is kept by reference, while titles are copied.
		this.fragments = fragments;
	}

	/**
	 * 多个参数构造方法
	 * @param fm
	 * @param fragments
	 * @param titles
	 */
	public FragmentTabPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments,
			ArrayList<String> titles) {
		this(fm, fragments);
		// With the two-argument constructor the list stays empty and pages have no title.
		this.titles.addAll(titles);
	}

	/**
	 * return items number
	 * @return
	 */
	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * return current item
	 * @param position
	 * @return
	 */
	@Override
	public Fragment getItem(int position) {
		// Returns the same instances from the list each time.
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position < titles.size() ? titles.get(position) : null;
	}
}
