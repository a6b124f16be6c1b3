/*
 * Shows the user's points total above two tabs that list points earned and points spent, and opens
 * the transfer screen or the gift store. The total starts from the "integral" extra. After a
 * successful transfer or store visit, integralTask fetches it again from the server and sends the
 * local broadcast "give_integral_receiver". tabList holds one map per tab with "title" and
 * "type_id", and MyPageAdapter turns each map into a MyIntegralListFragment. status records
 * whether a transfer succeeded, and finish reports it to the caller.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.fragment.MyIntegralListFragment;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.gift.QueryIntegralRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.UserIntegralInfo;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyIntegralActivity extends AbstractFragmentActivity implements
		View.OnClickListener {

	private final String TAG = MyIntegralActivity.class.getSimpleName();
	private ViewPager pager;
	private TabPageIndicator indicator;
	private MyPageAdapter adapter;
	/**
	 * The two request codes let onActivityResult tell a returning transfer screen from a returning
	 * gift store.
	 */
	private final int GIVE_RQUEST = 12;
	private final int GIFT_REQUEST = 13;
	private List<Map<String, Object>> tabList = new ArrayList<Map<String, Object>>();
	private ProgressDialogCustom myProgressDialog;
	private Button giveBtn;
	private Button shopBtn;
	private TextView integralView;
	private int totalIntegral = 0;
	/**
	 * Starts as RESULT_CANCELED and becomes RESULT_OK only after a transfer succeeds; finish hands
	 * it to setResult on every exit route.
	 */
	private int status = Activity.RESULT_CANCELED;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral);
		findViewById();
	}

	public void findViewById() {
		ImageView btnView =(ImageView) findViewById(R.id.btn_back);
		btnView.setVisibility(View.VISIBLE);
		btnView.setOnClickListener(this);
		if (getIntent() != null) {
			// If the extra is missing the total shows as 0.
			this.totalIntegral = getIntent().getIntExtra("integral", 0);
			String titleStr = getIntent().getStringExtra("title");
			 TextView title = (TextView) findViewById(R.id.title);
			 title.setText(titleStr == null ? "" : titleStr);
		}

		giveBtn = (Button) findViewById(R.id.giveBtn);
		giveBtn.setOnClickListener(this);
		shopBtn = (Button) findViewById(R.id.shopBtn);
		shopBtn.setOnClickListener(this);

		integralView = (TextView) findViewById(R.id.integral);
		// The format string takes the total as its argument, so it is re-run after every change to
		// totalIntegral.
		integralView.setText(getString(R.string.my_integral_total,
				totalIntegral));
		integralView.setOnClickListener(this);

		// The tabs must be added before the adapter is set, because getCount and getPageTitle read
		// tabList.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.tab_integral_get));
		// type_id is passed unchanged to the tab's list fragment in its arguments bundle.
		map.put("type_id", 1);
		tabList.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", getString(R.string.tab_integral_consume));
		map1.put("type_id", 2);
		tabList.add(map1);

		adapter = new MyPageAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.tab_pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		// The indicator takes its tab labels from MyPageAdapter.getPageTitle.
		indicator.setViewPager(pager); // 关联tab_indicator

		// With two tabs, a limit of 1 keeps both pages alive while either is showing.
		pager.setOffscreenPageLimit(1);
		pager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		// Tapping the total switches to the first tab, the earned list.
		case R.id.integral:
			pager.setCurrentItem(0);
			break;
		case R.id.giveBtn:
			Intent intent = new Intent(MyIntegralActivity.this,
					MyIntegralGiveActivity.class);
			// The current total is passed so the transfer screen can reject amounts above it.
			intent.putExtra("integral", this.totalIntegral);
			startActivityForResult(intent, GIVE_RQUEST);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.shopBtn:
			Intent intent1 = new Intent(MyIntegralActivity.this,
					GiftStoreActivity.class);
			startActivityForResult(intent1, GIFT_REQUEST);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results act. A transfer returns the locally reduced total, which is shown
		// at once (100 minus 30 shows 70) and then replaced by the server figure from
		// integralTask. The gift store returns no value, so only the server query runs.
		if (resultCode == RESULT_OK) {
			if (requestCode == GIVE_RQUEST) {
				status = RESULT_OK;
				// data is set by MyIntegralGiveActivity whenever it returns RESULT_OK.
				totalIntegral = data.getIntExtra("integral", 0);
				integralView.setText(getString(R.string.my_integral_total,
						totalIntegral));
				integralTask();
			} else if (requestCode == GIFT_REQUEST) {
				integralTask();
			}
		}
	}

	/**
	 * 查询用户积分
	 */
	private void integralTask() {

		// The earliest hook is empty, so nothing runs before the query.
		doAsync(null, this,
				new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {
					}
				}, new Callable<ServiceResponse<UserIntegralInfo>, String>() {
					@Override
					public ServiceResponse<UserIntegralInfo> call(
							String... Params) throws Exception {
						// The request is sent with no fields set here.
						ServiceResponse<UserIntegralInfo> serviceResponse = DefaultApiService
								.getDefaultApiService().queryUserIntegral(
										new QueryIntegralRequest());
						return serviceResponse;
					}
				}, new com.pelvelix.http.Callback<ServiceResponse<UserIntegralInfo>>() {
					@Override
					public void onCallback(
							ServiceResponse<UserIntegralInfo> result) {
						// A null response or null data leaves the shown total unchanged and sends
						// no broadcast.
						if (result != null && result.getData() != null
								&& integralView != null) {
							totalIntegral = result.getData().getIntegral();
							integralView.setText(getString(
									R.string.my_integral_total, totalIntegral));
							LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
									.getInstance(MyIntegralActivity.this);
							Intent intent = new Intent();
							// Local listeners registered for this action receive "tag" = 1 after
							// each refresh.
							intent.setAction("give_integral_receiver");
							intent.putExtra("tag", 1);
							localBroadcastManager.sendBroadcast(intent);
						}
					}
				});
	}

	@Override
	public void startProgressDialog(int pageIndex) {
		if (this.myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(MyIntegralActivity.this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	public void finish() {
		// The result is set before super.finish so the caller receives it.
		setResult(status);
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Builds one list fragment per tabList entry and passes it "type_id" and its position as
	 * "tag".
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
			// Returns null for an empty list, though getCount is then 0 and the pager does not
			// request pages.
			if (tabList == null || tabList.size() <= 0) {
				return f;
			}
			Map<String, Object> map = tabList.get(position);
			Bundle bundle = new Bundle();
			bundle.putInt("type_id", (Integer) map.get("type_id"));
			bundle.putInt("tag", position);
			f = new MyIntegralListFragment();
			f.setArguments(bundle);
			return f;
		}

		/**
		 * Removes every non-null fragment held by the manager in one transaction and runs it at
		 * once; commitAllowingStateLoss lets this happen even after state has been saved.
		 */
		public void clearCache() {
			List<Fragment> fragments = fm.getFragments();
			if (fragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : fragments) {
					if (f != null) {
						ft.remove(f);
					}
				}
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged.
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
