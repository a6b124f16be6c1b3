/*
 * Maps a fragment tag string to a new instance of the matching fragment class by comparing it with
 * each class's FRAGMENT_TAG. Every call creates a new object, and a tag that matches none of the
 * checks returns null.
 */
package com.pelvelix.fragment;

import android.util.Log;

public class FragmentFactory {
	
	public static BaseFragment getFragmentByTag(String tag) {
		
		BaseFragment fragment = null;

		Log.d("FragmentFactory", "new " + tag);
		// The tag must not be null, because equals is called on it; the checks run in order and
		// the first match wins.
		if (tag.equals(QuestionMainFragment.FRAGMENT_TAG))
			fragment = new QuestionMainFragment();
		else if (tag.equals(QuestonPushMainFragment.FRAGMENT_TAG))
			fragment = new QuestonPushMainFragment();
		else if (tag.equals(MessageMainFragment.FRAGMENT_TAG))
			fragment = new MessageMainFragment();
		else if (tag.equals(MeMainFragment.FRAGMENT_TAG))
			fragment = new MeMainFragment();
		
		else if (tag.equals(ContentForEncryptFragment.FRAGMENT_TAG))
			fragment = new ContentForEncryptFragment();
		else if (tag.equals(ContentForPublicFragment.FRAGMENT_TAG))
			fragment = new ContentForPublicFragment();
		else if (tag.equals(ContentForRewardFragment.FRAGMENT_TAG))
			fragment = new ContentForRewardFragment();
		else if (tag.equals(EncryptEnterFragment.FRAGMENT_TAG))
			fragment = new EncryptEnterFragment();
		else if (tag.equals(PublicListFragment.FRAGMENT_TAG))
			fragment = new PublicListFragment();
		else if (tag.equals(RewardListFragment.FRAGMENT_TAG))
			fragment = new RewardListFragment();
		
		return fragment;
	}
}
