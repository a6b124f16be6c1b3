/*
 * Pages a tabbed view with one MyAskStatPeopleFragment per list entry, titled by the entry's
 * "name" value. Titles are copied into an array once in the constructor, and the page count is
 * that array's length. Each fragment's arguments are read from the list only when its page is
 * created.
 */
package com.pelvelix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvelix.fragment.MyAskStatPeopleFragment;

import java.util.List;
import java.util.Map;

public class MyAskStatPeoplePageAdapter extends FragmentPagerAdapter {
	private String arrTabs[];
	private List<Map<String, Object>> data;
	private FragmentManager fragmentManager;
	private long topicId;
	private long questionId;
	private boolean isOption;
	 
	public MyAskStatPeoplePageAdapter(FragmentManager fm, List<Map<String, Object>> list, long topicId, long questionId, boolean isOption) {
		super(fm);
		this.fragmentManager = fm;
		this.data = list;
		this.topicId = topicId;
		this.questionId = questionId;
		this.isOption = isOption;
		arrTabs = new String[list.size()];
		for(int i=0; i < list.size(); i++){
			// Each entry's "name" must be a String or the cast throws; a null list fails on
			// size().
			arrTabs[i] = (String) list.get(i).get("name");
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if (arrTabs == null || 0 >= arrTabs.length) {
			return fragment;
		}
		
		Map<String, Object> map = data.get(position);
		Bundle bundle = new Bundle();
		bundle.putLong("topic_id", topicId);
		bundle.putLong("question_id", questionId);
		// For option pages "result" must be a String; otherwise it must be a non-null Integer,
		// since the cast and the unboxing throw on anything else.
		if(isOption){
			bundle.putString("option", (String) map.get("result"));
		} else {
			bundle.putInt("result", (Integer) map.get("result"));
		}
		// The page index is passed to the fragment as "tag".
		bundle.putInt("tag", position);
		fragment = new MyAskStatPeopleFragment();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return arrTabs[position];
	}

	@Override
	public int getCount() {
	    return arrTabs.length;
	}

}
