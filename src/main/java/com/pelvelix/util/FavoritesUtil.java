/*
 * Sends follow and unfollow requests through AsyncTaskWrap. Each method passes three pieces: a
 * pre-call hook, a Callable that builds the request and calls the shared DefaultApiService, and a
 * callback that forwards the ServiceResponse to the caller. No values go through the wrapper's
 * parameter array; the Callable reads the captured method arguments instead, which is why they are
 * declared final.
 */
package com.pelvelix.util;

import android.content.Context;

import com.pelvelix.http.AsyncTaskWrap;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.study.RemoveMarkRequest;
import com.mivevan.pelvelix.api.client.model.study.SaveMarkRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;

public class FavoritesUtil {
	/**
	 * 添加关注
	 * @param context
	 * @param type
	 * @param tId
	 * @param callBefore
	 * @param callBack
	 */
	public static void addAttention(final Context context,final int type,final long tId,
			final CallEarliest<String> callBefore,
			final Callback<ServiceResponse> callBack){
		// The null first argument is the params array, so call receives no values. callBefore and
		// callBack are invoked without null checks, so the caller must supply both.
		AsyncTaskWrap.doAsync(null, context, 
				new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {
						callBefore.onCallEarliest();
					}}, 
				new Callable<ServiceResponse, String>() {
					@Override
					public ServiceResponse call(String... params) throws Exception {
						// type and tId are the captured method arguments, copied into the request
						// here.
						SaveMarkRequest request=new SaveMarkRequest();
						request.setType(type);
						request.setTopicId(tId);
						ServiceResponse response=DefaultApiService.getDefaultApiService().saveMark(request);
						return response;
					}
				}, new Callback<ServiceResponse>() {
					@Override
					public void onCallback(ServiceResponse pCallbackValue) {
						callBack.onCallback(pCallbackValue);
					}
				});
	}
	
	/**
	 * 移除关注
	 * @param context
	 * @param tIds
	 * @param callBefore
	 * @param callBack
	 */
	public static void removeAttention(final Context context,final Long[] tIds,final CallEarliest<String> callBefore,
			final Callback<ServiceResponse> callBack){
		AsyncTaskWrap.doAsync(null, context, 
				new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {
						callBefore.onCallEarliest();
					}}, 
				new Callable<ServiceResponse, String>() {
					@Override
					public ServiceResponse call(String... params) throws Exception {
						// The whole id array goes into a single request, so several topics can be
						// removed in one call.
						RemoveMarkRequest request=new RemoveMarkRequest();
						request.setTopicIds(tIds);
						ServiceResponse response=DefaultApiService.getDefaultApiService().removeMark(request);
						return response;
					}
				}, new Callback<ServiceResponse>() {
					@Override
					public void onCallback(ServiceResponse pCallbackValue) {
						callBack.onCallback(pCallbackValue);
					}
				});
	}
}
