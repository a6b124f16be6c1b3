package com.pelvelix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvelix.fragment.EncryptEnterFragment;
import com.pelvelix.fragment.PublicListFragment;
import com.pelvelix.fragment.RewardListFragment;
import com.pelvelix.util.AppConfig;

/**
 * Pages of the question tab, one per question category, in the order of
 * AppConfig.getCategoryList: encrypt, reward, public.
 */
public class QuCateoryPageAdapter extends FragmentPagerAdapter {

	private final int[] categories = {AppConfig.CATEGORY_ENCRYPT, AppConfig.CATEGORY_REWARD, AppConfig.CATEGORY_PUBLIC};
	// Same words as R.string.tab_encryption/tab_reward/tab_public (no Context here).
	private final String[] titles = {"密码", "悬赏", "公开"};

	public QuCateoryPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		int category = categories[position];
		if (category == AppConfig.CATEGORY_ENCRYPT) {
			fragment = new EncryptEnterFragment();
		} else {
			if (category == AppConfig.CATEGORY_REWARD) {
				fragment = new RewardListFragment();
			} else {
				fragment = new PublicListFragment();
			}
			// The list pages read "tag" and "course_id"; course 0 means all courses.
			Bundle bundle = new Bundle();
			bundle.putInt("tag", position);
			bundle.putLong("course_id", 0);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return categories.length;
	}
}
