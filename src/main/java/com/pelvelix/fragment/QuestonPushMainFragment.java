/*
 * Builds the publish tab: one equal-width text tab per category from AppConfig.getCategoryList,
 * each mapped to an editor fragment tag, and swaps the matching editor child fragment in and out
 * of push_content. The root view is inflated once and kept, so tabs and contentTags are built only
 * the first time, and onDestroyView detaches it so a later onCreateView can return it again.
 * Editors are added on first use and after that only hidden and shown, so each keeps its state. An
 * editor shown again, and the shown editor after a publish broadcast, both get init() to reload
 * the draft.
 */
package com.pelvelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.util.AppConfig;
import com.mivevan.pelvelix.api.infos.CatalogInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The publish tab: one switcher entry per question category (AppConfig.getCategoryList), each
 * showing its question editor fragment.
 */
public class QuestonPushMainFragment extends BaseFragment implements View.OnClickListener {

	public static String FRAGMENT_TAG = QuestonPushMainFragment.class.getSimpleName();

	private View rootView;

	/**
	 * Holds one TextView per category; each view's tag is its editor fragment tag, which onClick
	 * and showContent compare against.
	 */
	private LinearLayout tabBar;

	/** editor fragment tags, in switcher order */
	private List<String> contentTags;

	/**
	 * Null until the first showContent, which is how onActivityCreated knows whether a tab still
	 * has to be picked.
	 */
	private String currentTag;

	/**
	 * A new receiver is registered in each onCreateView and unregistered in onDestroyView, so each
	 * one lives for one view lifetime.
	 */
	private PushQuestionReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 布局只加载一次，之后复用
		if (rootView == null) {
			// Inflated without a parent, so the same view object can be returned from later
			// onCreateView calls.
			rootView = inflater.inflate(R.layout.fragment_tab_push, null);
			tabBar = (LinearLayout) rootView.findViewById(R.id.push_tab_bar);
			contentTags = new ArrayList<String>();
			List<CatalogInfo> categoryList = AppConfig.getCategoryList(getActivity());
			for (CatalogInfo info : categoryList) {
				// Any id other than the encrypt and reward ids maps to the public editor tag, so
				// such categories share one editor fragment.
				String tag = contentTag(info.getId().intValue());
				contentTags.add(tag);
				TextView tabView = new TextView(getActivity());
				tabView.setText(info.getTitle());
				tabView.setGravity(Gravity.CENTER);
				tabView.setPadding(0, 20, 0, 20);
				tabView.setTag(tag);
				tabView.setOnClickListener(this);
				// Width 0 with weight 1 gives each tab an equal share of the bar.
				tabBar.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConfig.BroadCastAction.PUSH_QUESTION_OK_RECEIVER);
		receiver = new PushQuestionReceiver();
		localBroadcastManager.registerReceiver(receiver, intentFilter);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the first activity creation picks a tab; on a reused view the editor already shown
		// stays. contentTags.get(0) needs at least one category, or it throws
		// IndexOutOfBoundsException.
		if (currentTag == null) {
			showContent(contentTags.get(0));
		}
	}

	/**
	 * Editor fragment tag for a category id.
	 */
	private String contentTag(int categoryId) {
		if (categoryId == AppConfig.CATEGORY_ENCRYPT) {
			return ContentForEncryptFragment.FRAGMENT_TAG;
		} else if (categoryId == AppConfig.CATEGORY_REWARD) {
			return ContentForRewardFragment.FRAGMENT_TAG;
		} else {
			return ContentForPublicFragment.FRAGMENT_TAG;
		}
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		// Tapping the tab already selected does nothing, so its editor is not reloaded.
		if (tag != null && !tag.equals(currentTag)) {
			showContent(tag);
		}
	}

	/**
	 * Shows the editor for the tag and hides the others. An editor shown again re-reads the draft
	 * (init), as a new one does in its onCreateView.
	 */
	private void showContent(String tag) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Hides every other editor already added, so only one editor is visible in push_content.
		for (String t : contentTags) {
			Fragment f = fm.findFragmentByTag(t);
			if (!t.equals(tag) && f != null) {
				ft.hide(f);
			}
		}
		Fragment fragment = fm.findFragmentByTag(tag);
		boolean isNew = fragment == null;
		if (isNew) {
			// A new editor reads its draft in its own onCreateView, which is why init is called
			// below only for editors that already existed.
			fragment = FragmentFactory.getFragmentByTag(tag);
			ft.add(R.id.push_content, fragment, tag);
		} else {
			ft.show(fragment);
		}
		// commit only schedules the transaction; currentTag and the tab colours are updated at
		// once.
		ft.commit();
		currentTag = tag;

		// Marks the tab whose tag matches as selected and blue, and all others as unselected and
		// gray.
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			View tabView = tabBar.getChildAt(i);
			boolean selected = tag.equals(tabView.getTag());
			tabView.setSelected(selected);
			((TextView) tabView).setTextColor(getResources().getColor(selected ? R.color.font_blue : R.color.font_gray));
		}

		if (!isNew) {
			initContent(fragment);
		}
	}

	/**
	 * 切换tab初始化题目设置: reloads the editor from the stored draft ids.
	 */
	private void initContent(Fragment fragment) {
		// Each editor type is cast and its init called separately; a fragment of any other type is
		// left as it is.
		if (fragment instanceof ContentForEncryptFragment) {
			((ContentForEncryptFragment) fragment).init();
		} else if (fragment instanceof ContentForRewardFragment) {
			((ContentForRewardFragment) fragment).init();
		} else if (fragment instanceof ContentForPublicFragment) {
			((ContentForPublicFragment) fragment).init();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// receiver is null only if onCreateView has never run.
		if (receiver != null) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			localBroadcastManager.unregisterReceiver(receiver);
		}

		// The kept root view must leave its old parent before the next onCreateView returns it,
		// since a view can have only one parent.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	/**
	 * A publish succeeded and the draft ids were removed: the shown editor starts a new draft.
	 */
	class PushQuestionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Looks the editor up in this fragment's child manager, so only the editor currently
			// shown is reinitialised.
			if (currentTag != null) {
				Fragment fragment = getChildFragmentManager().findFragmentByTag(currentTag);
				if (fragment != null) {
					initContent(fragment);
				}
			}
		}
	}
}
