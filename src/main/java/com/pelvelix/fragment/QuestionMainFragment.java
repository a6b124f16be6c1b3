/*
 * Hosts a tabbed ViewPager of question categories and keeps a course list cached as JSON in the
 * default shared preferences under "course_info". The course request runs through doAsync and is
 * started when the activity is created, each time the fragment becomes visible, and on each local
 * "update_course_receiver" broadcast. The root view and pager are built once and reused across
 * view recreation. Child pages call startProgressDialog and stopProgressDialog with their index,
 * and only the page the pager currently shows gets the shared dialog.
 */
package com.pelvelix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvelix.adapter.QuCateoryPageAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.view.ProgressDialogCustom;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.TuestServiceRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.CourseInfo;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class QuestionMainFragment extends BaseFragment {

	public static String FRAGMENT_TAG = QuestionMainFragment.class.getSimpleName();

	/**
	 * Kept across onCreateView calls; onDestroyView detaches it from its old parent so it can be
	 * returned again.
	 */
	private View rootView = null;

	private FragmentPagerAdapter adapter;

	private ViewPager pager;

	private TabPageIndicator indicator;

	private ProgressDialogCustom myProgressDialog;

	private CourseUpateReceiver receiver;

	public QuestionMainFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 布局只加载一次，之后复用
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tab_answer, null);
		}

		// A new receiver is registered on every view creation and unregistered in onDestroyView,
		// so the two calls must stay paired.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update_course_receiver");
		receiver = new CourseUpateReceiver();
		localBroadcastManager.registerReceiver(receiver, intentFilter);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();

		// Created only once because rootView is reused, so later calls find the same views already
		// wired.
		if (pager == null) {
			adapter = new QuCateoryPageAdapter(getChildFragmentManager());

			pager = (ViewPager) view.findViewById(R.id.tab_pager);
			pager.setAdapter(adapter);
		}

		if (indicator == null) {
			indicator = (TabPageIndicator) view.findViewById(R.id.tab_indicator);
			indicator.setViewPager(pager);
			// The limit equals the page count, so every category page stays alive instead of being
			// destroyed when off screen.
			pager.setOffscreenPageLimit(adapter.getCount());
			pager.setCurrentItem(0);
		}

		loadCourseTask();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// No check for a request already running, so this and onActivityCreated can both start
			// one.
			loadCourseTask();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiver != null) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			localBroadcastManager.unregisterReceiver(receiver);
		}

		// A view that still has a parent cannot be added to a new container, so the reused root
		// must be removed here.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	/**
	 * Calls from pages other than the current one are ignored; for example, with page 2 showing,
	 * startProgressDialog(1) returns at once.
	 */
	public void startProgressDialog(int index) {
		int currentIndex = pager.getCurrentItem();
		if (index != currentIndex) {
			return;
		}
		// Created lazily with an empty message and reused for all later shows.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(getActivity());
			myProgressDialog.setMessage("");
		}

		myProgressDialog.show();
	}

	public void stopProgressDialog(int index) {
		int currentIndex = pager.getCurrentItem();
		if (index != currentIndex) {
			return;
		}
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	private void loadCourseTask() {
		doAsync(null, getActivity(), new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {

			}
		}, new Callable<ServiceResponse<CourseInfo[]>, String>() {

			@Override
			public ServiceResponse<CourseInfo[]> call(String... params) throws Exception {
				TuestServiceRequest req = new TuestServiceRequest();
				ServiceResponse<CourseInfo[]> courseServiceResp = DefaultApiService.getDefaultApiService().queryDefCourse(req);
				return courseServiceResp;
			}
		}, new Callback<ServiceResponse<CourseInfo[]>>() {

			@Override
			public void onCallback(ServiceResponse<CourseInfo[]> courseServiceResp) {
				// Copied into a list so Gson writes a JSON array; an empty array still overwrites
				// the cache with "[]".
				List<CourseInfo> courses = new ArrayList<CourseInfo>();
				// A failed call, a nonzero code or null data keeps the cached courses.
				if (courseServiceResp != null && courseServiceResp.getCode() == 0 && courseServiceResp.getData() != null) {
					for (int i = 0; i < courseServiceResp.getData().length; i++) {
						courses.add(courseServiceResp.getData()[i]);
					}
				} else {
					return;
				}

				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				try {
					GsonBuilder gsonBuilder = new GsonBuilder();
					Gson gson = gsonBuilder.create();
					// commit writes synchronously, and a serialization or write failure is only
					// logged, leaving the old value.
					sharedPreferences.edit().putString("course_info", gson.toJson(courses)).commit();
				} catch (Exception e) {
					logcat.e(e, "缓存科目类别失败:");
				}
			}
		});
	}

	/**
	 * A non-static inner class so it can call loadCourseTask on the owning fragment.
	 */
	class CourseUpateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadCourseTask();
		}

	}

}
