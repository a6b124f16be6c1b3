/*
 * Shows, in a grid, the users who answered one question of a topic, filtered by an optional result
 * and answer option taken from the fragment arguments. onCreateView reads those arguments once and
 * builds an adapter that holds dataList and avaterMap by reference. onActivityCreated starts
 * loadQues, which fetches the answering users and then their avatars by uid. The callback merges
 * the avatars into avaterMap, replaces the list and notifies the adapter. The progress dialog
 * follows the visibility flag kept by setUserVisibleHint.
 */
package com.pelvelix.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.pelvelix.adapter.MyAskStatPeopleAdapter;
import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.pelvelix.view.ProgressDialogCustom;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.GetAnswerUserRequest;
import com.mivevan.pelvelix.api.client.model.user.GetAvatarsRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;
import com.mivevan.pelvelix.api.infos.AnswerUserInfo;
import com.mivevan.pelvelix.api.infos.UserAvatersInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的提问
 * 支持人,反对人页面
 */
public class MyAskStatPeopleFragment extends BaseFragment {

	public static String FRAGMENT_TAG = MyAskStatPeopleFragment.class.getSimpleName();
	private List<AnswerUserInfo> dataList = new ArrayList<AnswerUserInfo>();
	private GridView gridView;
	private MyAskStatPeopleAdapter adapter;
	private long topicId, questionId;
	private String option;
	/**
	 * Avatar info keyed by user id; the adapter holds this same map, so entries merged here show
	 * up after notifyDataSetChanged.
	 */
	private Map<Long, UserAvatersInfo> avaterMap = new HashMap<Long, UserAvatersInfo>();
	/**
	 * -1 means no result filter; loadQues then sends a null result.
	 */
	private int result = -1;
	private View rootView;
	/**
	 * -1 means the arguments are not read yet; getInt("tag") returns 0 when absent, so the
	 * arguments are read only on the first view creation unless the tag itself is -1.
	 */
	private int iTag = -1;
	private boolean isVisible = true;

	private ProgressDialogCustom myProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations; onDestroyView detaches it from its
		// old parent so it can be returned again here.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.my_ask_stat_people, null);
		}
		if(iTag == -1){
			// Requires an arguments bundle; missing ids default to 0 and a missing result to -1.
			Bundle args = getArguments();
			iTag = args.getInt("tag");
			topicId = args.getLong("topic_id", 0);
			questionId = args.getLong("question_id", 0);
			result = args.getInt("result", -1);
			option = args.getString("option");
		}
		// The adapter is built once and keeps references to dataList and avaterMap, so later
		// changes only need a notify.
		if(gridView ==  null){
			gridView = (GridView) rootView.findViewById(R.id.gridview);
			adapter = new MyAskStatPeopleAdapter(getActivity(), dataList, avaterMap, gridView);
			gridView.setAdapter(adapter);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadQues();
	}

	private void loadQues() {
		// Avatars are gathered in this local map during the request and merged into avaterMap only
		// in the callback, so the map the adapter reads is written in one place.
		final Map<Long, UserAvatersInfo> fetchedAvaters = new HashMap<Long, UserAvatersInfo>();
		doAsync(
				null,
				getActivity(),
				new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {
						startProgressDialog(0);
					}
				},
				new Callable<ServiceResponse<AnswerUserInfo[]>, String>() {
					@Override
					public ServiceResponse<AnswerUserInfo[]> call(String... params) throws Exception {
						GetAnswerUserRequest statRequest = new GetAnswerUserRequest();
						statRequest.setTopicId(topicId);
						statRequest.setQid(questionId);
						// A -1 result or an empty option becomes null, so that filter is left out
						// of the request.
						if(result == -1){
							statRequest.setResult(null);
						}else{
							statRequest.setResult(result);
						}
						if(TextUtils.isEmpty(option)){
							statRequest.setAnswer(null);
						}else{
							statRequest.setAnswer(option);
						}
						logcat.d("==request==", statRequest.toString());
						ServiceResponse<AnswerUserInfo[]> response = DefaultApiService
								.getDefaultApiService().getAnswerUser(statRequest);

						// Code 0 marks success; only then are avatars fetched for the returned
						// users.
						if(response != null  && response.getCode().intValue() == 0
								&& response.getData() != null){
							AnswerUserInfo[] list = response.getData();
							// One uid per answer row, in the same order, duplicates included.
							Long[] ids = new Long[list.length];
							for(int i = 0; i < list.length; i++){
								ids[i] = list[i].getUid();
							}
							GetAvatarsRequest requestBase = new GetAvatarsRequest();
							requestBase.setUids(ids);

							ServiceResponse<UserAvatersInfo[]> res = DefaultApiService.getDefaultApiService().getAvatars(requestBase);
							// Users missing from a successful avatar reply, or all users when that
							// reply fails, simply get no avatar entry.
							if(res.getCode() == 0 && res.getData() != null){
								for(UserAvatersInfo info : res.getData()){
									fetchedAvaters.put(info.getUid(), info);
								}
							}
						}

						// The answer list is returned even when the avatar lookup failed.
						return response;
					}
				},
				new Callback<ServiceResponse<AnswerUserInfo[]>>() {
					@Override
					public void onCallback(ServiceResponse<AnswerUserInfo[]> pCallbackValue) {
						stopProgressDialog(0);
						avaterMap.putAll(fetchedAvaters);
						// On a failed or empty reply the old rows stay and a toast is shown;
						// otherwise the rows are replaced, not appended.
						if (pCallbackValue == null || pCallbackValue.getData() == null || pCallbackValue.getData().length == 0) {
							Toast.makeText(getActivity(), getResources().getString(R.string.err_stat_people_answer), Toast.LENGTH_SHORT).show();
						} else {
							dataList.clear();
							dataList.addAll(Arrays.asList(pCallbackValue.getData()));
						}
						adapter.notifyDataSetChanged();
					}
				}
		);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(rootView != null && rootView.getParent() != null){
			((ViewGroup)rootView.getParent()).removeView(rootView);
		}
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Tracks visibility so startProgressDialog shows nothing while the page is hidden.
		if(isVisibleToUser){
			isVisible = true;
		}else{
			isVisible = false;
		}
	}

	/**
	 * The dialog is created lazily, reused, and shown only while visible and not already showing.
	 */
	public void startProgressDialog(int pageIndex) {
		if(isVisible){
			if (myProgressDialog == null) {
				myProgressDialog = new ProgressDialogCustom(
						getActivity());
				myProgressDialog.setMessage("");
			}
			if (!myProgressDialog.isShowing()) {
				myProgressDialog.show();
			}
		}
	}

	/**
	 * Dismisses whenever a dialog exists, even if the page is hidden.
	 */
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
}
