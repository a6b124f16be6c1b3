/*
 * Shows the About screen: a title, the installed version name, and content fetched from the
 * server. The static scroll view appears first. about() then requests the page in the background,
 * sending the version name. The callback switches to the WebView only when the response has code 0
 * and non-empty data. A later WebView load error or SSL error switches back to the scroll view.
 */
package com.pelvelix.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvelix.dddd.R;
import com.pelvelix.http.CallEarliest;
import com.pelvelix.http.Callable;
import com.pelvelix.util.HtmlBuilder;
import com.mivevan.pelvelix.api.client.model.ServiceResponse;
import com.mivevan.pelvelix.api.client.model.common.GetAboutRequest;
import com.mivevan.pelvelix.api.client.support.DefaultApiService;

/**
 * @ClassName AboutActivity
 * @Description 关于页面
 */
public class AboutActivity extends AbstractFragmentActivity implements View.OnClickListener {
    private final String TAG = AboutActivity.class.getSimpleName();
    /** webview */
    private WebView webView;
    private ScrollView scrollView;

    /**
     * findViewById() has to run before the visibility calls, because it is what assigns the
     * webView and scrollView fields.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        findViewById();
        webView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        about();
    }

    /**
     * No-argument helper that wires the back button and title, fills in the version and stores the
     * two content views. If the package lookup fails, the exception is printed and the version
     * label keeps its layout text.
     */
    public void findViewById() {
        ImageView btnView = (ImageView) findViewById(R.id.btn_back);
        btnView.setVisibility(View.VISIBLE);
        btnView.setOnClickListener(this);
        TextView topTitleView = (TextView) findViewById(R.id.title);
        topTitleView.setText(getString(R.string.about));

        TextView versionView = (TextView) findViewById(R.id.version);
        try {  
            PackageManager pm = getPackageManager();  
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String version = pi.versionName;
            versionView.setText("版本号："+version);
        } catch (Exception e) {  
            e.printStackTrace();
        } 

        webView = (WebView) findViewById(R.id.webview);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.btn_back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Passes three steps to doAsync: an empty preparation step, the request built in call(), and
     * onCallback, which receives the response.
     */
    private void about() {
        doAsync(null, this, new CallEarliest<String>() {
            @Override
            public void onCallEarliest() throws Exception {
            }
        }, new Callable<ServiceResponse<String>, String>() {

			@Override
			public ServiceResponse<String> call(String... params) throws Exception {
				PackageManager pm = getPackageManager();  
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				GetAboutRequest getAboutRequest = new GetAboutRequest();
                // The platform code here is the literal "ANDROID", and the version sent is the
                // installed versionName.
                getAboutRequest.setPlatCode("ANDROID");
                getAboutRequest.setVersionCode(pi.versionName);
				return DefaultApiService.getDefaultApiService().getAbout(getAboutRequest);
			}
        }, new com.pelvelix.http.Callback<ServiceResponse<String>>() {

            @Override
            public void onCallback(ServiceResponse<String> obj) {
                // The null check on getCode has to come first: comparing it with 0 unboxes the
                // value, which would throw on null.
                if(obj != null && obj.getCode() != null && obj.getCode() == 0 && !TextUtils.isEmpty(obj.getData())){
                    webView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                	webViewSetting(webView, obj.getData());
                }else{
                    webView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Wraps the HTML fragment with HtmlBuilder.createQuestionHtml and loads it with no base URL.
     * Background color 0 is fully transparent, so the layout behind the page shows through.
     */
    private void webViewSetting(WebView questionView, String questionContent) {
        WebSettings webSetting = questionView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(false);//不支持缩放
        webSetting.setBuiltInZoomControls(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        questionView.setScrollContainer(false);
        questionView.setWebViewClient(new ExpWebViewClient());
        questionView.setBackgroundColor(0);
        questionView.loadDataWithBaseURL(null, HtmlBuilder.createQuestionHtml(questionContent), "text/html", "UTF-8", "");
    }

    class ExpWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * On a load error the WebView is hidden again and the static scroll view returns.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            webView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load on an SSL error, and the
            // fallback scroll view is then shown.
            super.onReceivedSslError(view, handler, error);
            webView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Empty bodies satisfy the abstract methods of the base class; this screen shows no progress
	 * dialog.
	 */
	public void startProgressDialog(int pageIndex){}
	
	public void stopProgressDialog(int pageIndex){}
	
    /**
     * The back button and the back key both close the screen through this method, so both play the
     * back_left_in/back_right_out transition.
     */
    public void finish() {
    	super.finish();
    	overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }
    /**
     * The back key closes the screen with RESULT_CANCELED. The method still returns false for
     * every key, which reports the key as not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		setResult(Activity.RESULT_CANCELED);
    		 finish();
    	}
    	return false;
    }
}
