/*
 * Shows a page in a WebView with JavaScript and zoom enabled. Link clicks load inside the same
 * view, and a LoadingDialog covers each page load. The back button and the back key both step back
 * through WebView history first, and finish the activity only when no history is left.
 */
package com.bririvio.traffic.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lanbelia.network.LoadingDialog;
import com.bririvio.traffic.BaseActivity;
import com.bririvio.traffic.R;

public class MoreSearchActivity extends BaseActivity implements View.OnClickListener {
	private Button back ;
	/**
	 * Set to the newest instance before super.onCreate, so it always points to the last activity
	 * created.
	 */
	public static MoreSearchActivity moreSearchActivity;
	private WebView webView;
	private String url = null;
	private LoadingDialog ld;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		moreSearchActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_more_search);
        initView();
        setListener();
        initData();
    }
	
	private void initView(){
		back = (Button) findViewById(R.id.button_back);
		back.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.browser_webView);
		webView.setFocusable(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	webView.loadUrl(url);
		        return true;
		    }
		    @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	// Any dialog still open is closed first, so overlapping page starts, such as
		    	// redirects, leave only one dialog on screen.
		    	if (ld != null)
		    		ld.close();
		    	ld = new LoadingDialog(MoreSearchActivity.this);
		    	ld.setLoadingMessage("请稍候...");
		    	ld.show();
				super.onPageStarted(view, url, favicon);
			}
		    
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	ld.close();
		    	super.onPageFinished(view, url);
		    }
		});
		webView.loadUrl(url);
	}
	private void setListener() {
		
	}
	
	private void initData() {
		
	}
		
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);;
		}
		return result;
	}
	
	
}
