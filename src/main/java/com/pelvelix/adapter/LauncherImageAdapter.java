/*
 * Feeds a ViewPager one LauncherImageFragment per Integer in imgIdList, in list order. Each
 * fragment is told its image id, the shared ImageSize, its position and the total page count; with
 * a three-entry list, the second page gets position 1 and count 3. The rebuilding works as in the
 * question adapter: clearCache removes every fragment from the manager, and getItemPosition
 * returns POSITION_NONE, so a following data-set change recreates all pages through getItem.
 */
package com.pelvelix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.pelvelix.fragment.LauncherImageFragment;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class LauncherImageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private FragmentManager fm;
	private List<Integer> imgIdList;
	private ImageSize size;

	public LauncherImageAdapter(final FragmentManager fm,
			final List<Integer> imgIdList, final ImageSize size) {
		super(fm);
		this.imgIdList = imgIdList;
		this.size = size;
		this.fm = fm;
	}

	@Override
	public Fragment getItem(final int position) {
		Fragment fragment = null;
		// With a null or empty list no fragment is made; getCount is then 0, so this branch only
		// matters if called directly.
		if (this.imgIdList != null && this.imgIdList.size() > 0) {
			final int id = this.imgIdList.get(position);
			final Bundle bundle = new Bundle();
			bundle.putInt("imgId", id);
			bundle.putInt("width", this.size.getWidth());
			bundle.putInt("height",
					this.size.getHeight());
			bundle.putInt("position", position);
			// The list size is passed so a page can tell whether it is the last one.
			bundle.putInt("count", imgIdList.size());
			fragment = new LauncherImageFragment();
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		final List<Fragment> list = this.fm.getFragments();
		if (list != null) {
			final FragmentTransaction transaction = this.fm
					.beginTransaction();
			for (final Fragment fragment : list) {
				if (fragment != null)
					transaction.remove(fragment);
			}
			// Commit is allowed after state is saved, and the pending removals run immediately
			// rather than on a later frame.
			transaction.commitAllowingStateLoss();
			this.fm.executePendingTransactions();
		}
	}

	@Override
	public int getItemPosition(final Object object) {
		// Treats every page as removed, so notifyDataSetChanged rebuilds them all.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return (this.imgIdList == null) ? 0 : this.imgIdList.size();
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		return "";
	}

	@Override
	public int getIconResId(final int index) {
		return 0;
	}

}
