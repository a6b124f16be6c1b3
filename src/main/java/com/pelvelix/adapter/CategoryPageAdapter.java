/*
 * Supplies a ViewPager with one question page per QuestionInfo in the array, each page a new
 * AnswerForEncryptFragment. Each fragment reads its arguments from a Bundle holding the question
 * id, the width and height of the shared ImageSize, and the page position. getItemPosition reports
 * every page as gone, and clearCache empties the FragmentManager, so callers can clear and then
 * refresh to have getItem build every page again.
 */
package com.pelvelix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.pelvelix.fragment.AnswerForEncryptFragment;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mivevan.pelvelix.api.infos.QuestionInfo;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class CategoryPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter{

	/**
	 * The same manager handed to the superclass; clearCache uses it to remove the pages the
	 * superclass added.
	 */
	private FragmentManager fm;
	private QuestionInfo[] data;
	private ImageSize size;

	public CategoryPageAdapter(final FragmentManager fm, 
			final QuestionInfo[] data, final ImageSize size) {
		super(fm);
		this.data = data;
		this.size = size;
		this.fm = fm;
	}

	@Override
	public Fragment getItem(final int position) {
		Fragment fragment = null;
		// Null or empty data yields no fragment, but getCount is then 0, so the pager does not ask
		// for any page.
		if(this.data != null && this.data.length > 0){
			final QuestionInfo info = this.data[position];
			final Bundle bundle = new Bundle();
			bundle.putLong("question_id", info.getId());
			bundle.putInt("width", this.size.getWidth());
			bundle.putInt("height", this.size.getHeight());
			bundle.putInt("position", position);
			fragment = new AnswerForEncryptFragment();
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	/**
	 * 清除缓存
	 */
	public void clearCache(){
		List<Fragment> list = this.fm.getFragments();
		if(list != null){
			FragmentTransaction transaction = this.fm.beginTransaction();
			for(Fragment fragment : list){
				if(fragment != null) transaction.remove(fragment);
			}
			// commitAllowingStateLoss lets this commit even after the host saved its state.
			// executePendingTransactions applies the removals at once, so a later getItem lookup
			// finds no old fragment to reuse.
			transaction.commitAllowingStateLoss();
			this.fm.executePendingTransactions();
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild each page on notifyDataSetChanged
		// instead of keeping the old ones.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return (data == null) ? 0 : data.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}
	
	
}
