package com.evrino.robot.listen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the listen tabs, in the order of the list: mine, online, recommended. The titles are
 * what TabPageIndicator shows.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
	private static final String[] TITLES = { "我的", "在线", "推荐" };
	private List<Fragment> fragmentList;

	public TabPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
