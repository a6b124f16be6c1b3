/*
 * Lists the user's favorites under category tabs, and each tab is filtered by a course picked from
 * a sliding drawer of radio items. tabList holds one map per tab with its title, its category_id
 * and the chosen course_id, where -1 stands for all courses. loadCourseTask fills one course list
 * per category, and its callback puts an "all" entry at the front of each. Opening the drawer
 * fills the radio group from the current tab's list. Checking an item stores that course's id in
 * the tab's map and rebuilds the pages, so each MyFavoritesListFragment gets the new filter.
 */
package com.pelvelix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.fragment.MyFavoritesListFragment;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.view.ProgressDialogCustom;
import com.pelvelix.widget.MultiLineRadioGroup;
import com.pelvelix.widget.SlidingDrawer;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.TuestServiceRequest;
import com.mivevan.pelvelix.api.client.model.study.QueryCourseRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.CourseInfo;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavoritesActivity extends AbstractFragmentActivity implements
		View.OnClickListener, MultiLineRadioGroup.OnCheckedChangedListener, ViewPager.OnPageChangeListener {
	private final String TAG = MyFavoritesActivity.class.getSimpleName();
	private ProgressDialogCustom myProgressDialog;
	private SlidingDrawer slidingDrawer;
	private MultiLineRadioGroup radioGroup;
	private LinearLayout courseLy;
	private Button panLy;
	private ImageView arrowView;
	private TextView courseView;
	// 类别
	private List<Map<String, Object>> tabList = new ArrayList<Map<String, Object>>();

	/**
	 * category_id 1 maps to the encrypted list, 2 to the reward list, and any other value to the
	 * public list. The lists stay null until the course query runs, and every reader skips a null
	 * list.
	 */
	private List<CourseInfo> courseEncryptList,coursePublicList,courseRewardList;// 所有课程
	private ViewPager pager;
	private TabPageIndicator indicator;
	private MyPageAdapter adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_favorites);

		findViewById();
		// The views and tabs are set up first. The course lists are read only later, when the
		// drawer opens, an item is checked or the page changes.
		loadCourseTask();
	}

	public void findViewById() {
		ImageView btnView = (ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);

		if (getIntent() != null) {
			String title = getIntent().getStringExtra("title");
			TextView t = (TextView) findViewById(R.id.title);
			t.setText(title == null ? "" : title);
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.tab_encryption));
		map.put("category_id", 1);
		map.put("course_id", -1L);

		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.tab_reward));
		map.put("category_id", 2);
		map.put("course_id", -1L);
		// Tabs are added in page order: page 0 is reward (category 2) and page 1 is public
		// (category 0). category_id is stored as an Integer and course_id as a Long, matching the
		// casts that read them.
		tabList.add(map);

		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.tab_public));
		map.put("category_id", 0);
		map.put("course_id", -1L);
		tabList.add(map);

		// sliding
		this.slidingDrawer = (SlidingDrawer) findViewById(R.id.drawer);
		this.panLy = (Button) findViewById(R.id.outsid);
		this.panLy.setOnClickListener(this);
		this.arrowView = (ImageView) findViewById(R.id.course_arrow);
		this.courseView = (TextView) findViewById(R.id.course);
		this.courseLy = (LinearLayout) findViewById(R.id.courseLy);
		this.courseLy.setOnClickListener(this);

		this.radioGroup = (MultiLineRadioGroup) findViewById(R.id.radiogroup);
		this.radioGroup.setOnCheckChangedListener(this);
		this.radioGroup.setItemChecked(0);

		this.adapter = new MyPageAdapter(getSupportFragmentManager());
		this.pager = (ViewPager) findViewById(R.id.tab_pager);
		this.pager.setAdapter(this.adapter);
		this.indicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		this.indicator.setViewPager(this.pager);
		this.pager.setOffscreenPageLimit(1);
		this.pager.setOnPageChangeListener(this);
		this.pager.setCurrentItem(0);
	}

	/**
	 * When the drawer is closed, the radio items are refilled first and the arrow turns from 0 to
	 * 180 degrees. When it is open, the arrow turns back from 180 to 0. fillAfter keeps the end
	 * angle after the 100 ms turn.
	 */
	private void slidingToggle() {
		RotateAnimation rotateAnimation = null;
		if (this.slidingDrawer.isOpened()) {
			rotateAnimation = new RotateAnimation(180, 0,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		} else {
			courseOnPan();
			rotateAnimation = new RotateAnimation(0, 180,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}
		rotateAnimation.setDuration(100);
		rotateAnimation.setFillAfter(true);
		this.arrowView.startAnimation(rotateAnimation);
		this.slidingDrawer.animateToggle();
	}

	/**
	 * Fills the radio group with the titles of the current tab's courses and checks the one whose
	 * id equals the tab's course_id. Example: course_id 42 found at index 2 checks item 2. With no
	 * match, item 0 is checked, which after loading is the "all" entry. A null list leaves the
	 * group empty.
	 */
	private void courseOnPan() {
		Map<String, Object> m = this.tabList.get(this.pager.getCurrentItem());
		int categoryId = (Integer) m.get("category_id");
		long courseId = (Long)m.get("course_id");
		List<String> items = new ArrayList<String>();
		int position = 0;
		List<CourseInfo> list;
		if(categoryId == 1){
			list = this.courseEncryptList;
		}else if(categoryId == 2){
			list = this.courseRewardList;
		}else{
			list = this.coursePublicList;
		}
		// The loop never stops early, so if ids repeat the last match wins.
		for (int i = 0; list != null && i < list.size(); i++) {
			if (courseId == list.get(i)
					.getId()) {
				position = i;
			}
			items.add(list.get(i).getTitle());
		}
		this.radioGroup.removeAll();
		this.radioGroup.addAll(items);
		this.radioGroup.setItemChecked(position);;
	}

	@Override
	public void onItemChecked(MultiLineRadioGroup group, int position,
			boolean checked) {
		// position indexes the same list that courseOnPan filled the group from, so it maps back
		// to that course; a position out of range changes nothing.
		if (checked) {
			Map<String, Object> m = this.tabList.get(this.pager
					.getCurrentItem());
			int categoryId = (Integer) m.get("category_id");
			List<CourseInfo> list;
			if(categoryId == 1){
				list = this.courseEncryptList;
			}else if(categoryId == 2){
				list = this.courseRewardList;
			}else{
				list = this.coursePublicList;
			}
			CourseInfo course = null;
			if (list != null && position < list.size()) {
				course = list.get(position);
			}
			if (course != null) {
				m.put("course_id", course.getId());
				this.courseView.setText(course.getTitle());
				// Storing course_id in the tab map lets getItem pass it on and lets courseOnPan
				// check it again. clearCache removes the old fragments; without that, the adapter
				// would reattach them with their old course_id after notifyDataSetChanged.
				this.adapter.clearCache();
				this.adapter.notifyDataSetChanged();
			}
		}

		slidingToggle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.courseLy:
			slidingToggle();
			break;
		case R.id.outsid:
			slidingToggle();
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int currItem) {
		this.indicator.setCurrentItem(currItem);
		// Restores the label from the selected tab's stored course; with no match the label keeps
		// its previous text.
		Map<String, Object> m = this.tabList.get(currItem);
		int categoryId = (Integer) m.get("category_id");
		long courseId = (Long)m.get("course_id");
		List<CourseInfo> list;
		if(categoryId == 1){
			list = this.courseEncryptList;
		}else if(categoryId == 2){
			list = this.courseRewardList;
		}else{
			list = this.coursePublicList;
		}
		for (int i = 0; list != null && i < list.size(); i++) {
			if (courseId == list.get(i).getId()) {
				this.courseView.setText(list.get(i).getTitle());
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	private void loadCourseTask() {
		// Hands doAsync three stages: one shows the progress dialog, one queries the courses and
		// one dismisses the dialog and adds the "all" entries.
		doAsync(null, this, new CallEarliest<String>() {

			@Override
			public void onCallEarliest() throws Exception {
				MyFavoritesActivity.this.startProgressDialog(0);
			}

		}, new Callable<ServiceResponse<CourseInfo[]>, String>() {

			@Override
			public ServiceResponse<CourseInfo[]> call(String... args)
					throws Exception {
				// One request is reused, first with type 1 for the encrypted list and then with
				// type 0 for the public list; the reward list comes from queryDefCourse.
				QueryCourseRequest request = new QueryCourseRequest();
				request.setType(1);
				ServiceResponse<CourseInfo[]> response = DefaultApiService
						.getDefaultApiService().queryCourse(request);
				// Each list is created before its response is checked. A null response, a non-zero
				// code or null data therefore leaves an empty list rather than null.
				courseEncryptList = new ArrayList<CourseInfo>();
				if (response != null && response.getCode() != null
						&& response.getCode() == 0 && response.getData() != null) {
					for (int i = 0; i < response.getData().length; i++) {
						courseEncryptList.add(response.getData()[i]);
					}
				}
				request.setType(0);
				response = DefaultApiService
						.getDefaultApiService().queryCourse(request);
				coursePublicList = new ArrayList<CourseInfo>();
				if (response != null && response.getCode() != null
						&& response.getCode() == 0 && response.getData() != null) {
					for (int i = 0; i < response.getData().length; i++) {
						coursePublicList.add(response.getData()[i]);
					}
				}
				TuestServiceRequest clientRequest = new TuestServiceRequest();
		        response = DefaultApiService.getDefaultApiService().queryDefCourse(clientRequest);
		        courseRewardList = new ArrayList<CourseInfo>();
		        if(response != null && response.getCode() != null && response.getCode() == 0 && response.getData() != null){
		        	for (int i = 0; i < response.getData().length; i++) {
		        		courseRewardList.add(response.getData()[i]);
		        	}
		        }
				// Only the reward response is returned, because all three lists are already stored
				// in fields.
				return response;
			}
		}, new Callback<ServiceResponse<CourseInfo[]>>() {

			@Override
			public void onCallback(ServiceResponse<CourseInfo[]> response) {
				
				MyFavoritesActivity.this.stopProgressDialog(0);
				// Each list gets its own "all" entry with id -1 at index 0. It matches the -1L
				// default course_id, so a tab with no chosen course shows and checks it.
				CourseInfo courseFullInfo = new CourseInfo();
				courseFullInfo.setTitle("全部");
				courseFullInfo.setId(-1l);
				MyFavoritesActivity.this.courseEncryptList.add(0,
						courseFullInfo);
				courseFullInfo = new CourseInfo();
				courseFullInfo.setTitle("全部");
				courseFullInfo.setId(-1l);
				MyFavoritesActivity.this.coursePublicList.add(0,
						courseFullInfo);
				courseFullInfo = new CourseInfo();
				courseFullInfo.setTitle("全部");
				courseFullInfo.setId(-1l);
				MyFavoritesActivity.this.courseRewardList.add(0,
						courseFullInfo);

			}
		});

	}
	@Override
	public void startProgressDialog(int resId) {
		// Built once and reused, and shown only when not already showing; resId is ignored.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}

	}

	@Override
	public void stopProgressDialog(int resId) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Builds one MyFavoritesListFragment per tabList entry, passing the tab's course_id, its
	 * category_id and the page index as "tag".
	 */
	class MyPageAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			if (tabList != null && tabList.size() > 0) {
				Map<String, Object> tab = tabList.get(position);
				Bundle extras = new Bundle();
				extras.putLong("course_id", (Long)tab.get("course_id"));//id
				extras.putInt("category_id", (Integer) tab.get("category_id"));// 分类
				extras.putInt("tag", position);
				f = new MyFavoritesListFragment();
				f.setArguments(extras);
			}
			return f;
		}

		/**
		 * Removes every fragment this manager lists in one transaction and runs it at once, so the
		 * rebuilt pages start fresh. commitAllowingStateLoss lets this run even after state has
		 * been saved.
		 */
		public void clearCache() {
			final List<Fragment> fragments = fm.getFragments();
			if (fragments == null)
				return;
			final FragmentTransaction ft = fm.beginTransaction();
			for (final Fragment f : fragments) {
				if (f != null) {
					ft.remove(f);
				}
			}
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged re-create all pages.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return tabList == null ? 0 : tabList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (String) tabList.get(position).get("title");
		}
	}
}
