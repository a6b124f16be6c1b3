/*
 * Uploads a local file through AsyncTaskWrap. The path travels as the single task parameter. The
 * Callable converts the file with StringUtil.phtotBase64 and sends it through the shared
 * DefaultApiService. The ServiceResponse<String> it gets back is forwarded to the caller's
 * callback. Images go to uploadImg tagged jpg, and voice recordings go to uploadFile tagged amr.
 */
package com.pelvelix.util;

import android.content.Context;

import com.pelvelix.http.AsyncTaskWrap;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.http.Callback;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.common.UploadFileRequest;
import com.mivevan.pelvelix.api.client.model.common.UploadImgRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;

public class UploadUtil {
	
	public static void upLoadImage(final Context context, String path, final CallEarliest<String> callBefore,
			final Callback<ServiceResponse<String>> callBack) {
		// The path is wrapped in a one-element array and read back as params[0]. callBefore and
		// callBack are called without null checks, so the caller must supply both.
		AsyncTaskWrap.doAsync(new String[] {path}, context, 
				new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {
						callBefore.onCallEarliest();
					}}, 
				new Callable<ServiceResponse<String>, String>() {
					@Override
					public ServiceResponse<String> call(String... params) throws Exception {
						UploadImgRequest request=new UploadImgRequest();
						request.setData(StringUtil.phtotBase64(params[0]));
						// The extension is fixed at jpg, whatever the file at path actually
						// contains.
						request.setExtName("jpg");
						ServiceResponse<String> response=DefaultApiService.getDefaultApiService().uploadImg(request);
						return response;
					}
				}, new Callback<ServiceResponse<String>>() {
					@Override
					public void onCallback(ServiceResponse<String> pCallbackValue) {
						callBack.onCallback(pCallbackValue);
					}
				});
	}
	
	public static void upLoadAmrVoice(final Context context, String path, final CallEarliest<String> callBefore,
			final Callback<ServiceResponse<String>> callBack) {
		AsyncTaskWrap.doAsync(new String[] {path}, context, 
				new CallEarliest<String>() {
					@Override
					public void onCallEarliest() throws Exception {
						callBefore.onCallEarliest();
					}}, 
				new Callable<ServiceResponse<String>, String>() {
					@Override
					public ServiceResponse<String> call(String... params) throws Exception {
						UploadFileRequest request=new UploadFileRequest();
						request.setData(StringUtil.phtotBase64(params[0]));
						// Follows the same flow as upLoadImage, but uses the generic file endpoint
						// with a fixed amr extension.
						request.setExtName("amr");
						ServiceResponse<String> response=DefaultApiService.getDefaultApiService().uploadFile(request);
						return response;
					}
				}, new Callback<ServiceResponse<String>>() {
					@Override
					public void onCallback(ServiceResponse<String> pCallbackValue) {
						callBack.onCallback(pCallbackValue);
					}
				});
	}

}
