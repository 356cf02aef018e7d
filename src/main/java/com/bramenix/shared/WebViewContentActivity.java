/*
 * Shows a local HTML page from the app's assets, with one button below it. The intent supplies the
 * asset name, and the class names of the screens to open from the button or from an in-page
 * continue link. It also says whether the button should simply go back. Links to the bramenix host
 * are intercepted to open a learn-more page, follow the continue page, or close the screen and
 * send the task to the background.
 */
package com.bramenix.shared;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bramenix.R;
import com.bramenix.WhiteTitlebarActivity;
import com.bramenix.components.RelativeLayoutButton;

public class WebViewContentActivity extends WhiteTitlebarActivity {
	private String pageName;
	private String continuePage;
	private String nextPage;
	private boolean backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.pageName = "";
		this.continuePage = "";
		this.nextPage = "";
        backButton = false;
		setContentView(R.layout.webview_container);
		// A missing string extra makes its field null, overriding the empty default set above.
		pageName = this.getIntent().getStringExtra("pageName");
		continuePage = this.getIntent().getStringExtra("continuePage");
		nextPage = this.getIntent().getStringExtra("nextPage");
        backButton = this.getIntent().getBooleanExtra("backButton",false);
		setupTitleBar();
		setupTermsWebView();
		setupWebViewButtonClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupWebViewButtonClick() {
		RelativeLayoutButton webViewButton = new RelativeLayoutButton(this,
				R.id.webview_button);
		if (webViewButton != null) {
            // The label follows the same flag that handleWebViewButtonClick uses to choose between
            // finishing and opening the next page.
            if(backButton){
                webViewButton.setText(R.id.circle_button_text, getString(R.string.go_back));
            }else{
                webViewButton.setText(R.id.circle_button_text, getString(R.string.tap_continue));
            }
			webViewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handleWebViewButtonClick(view);
				}
			});
		}
	}

	private void handleWebViewButtonClick(View view) {
		if(backButton){
			finish();
		}else{
            // With no next page, the click does nothing.
            if (nextPage != null && !"".equals(nextPage)){
                openNextPage(view);
            }
		}
	}

	private void openNextPage(View view) {
		openNextPage(view, this.nextPage);
	}

	/**
	 * page must be a fully qualified class name; if no such class exists, the screen finishes
	 * instead of opening anything.
	 */
	private void openNextPage(View view, String page) {
		Intent myIntent;
		try {
			myIntent = new Intent(view.getContext(), Class.forName(page));
		} catch (ClassNotFoundException e) {
			finish();
			return;
		}
		startActivityForResult(myIntent, 0);
	}

	private void setupTermsWebView() {
		View termsWebView = findViewById(R.id.webview_content);
		if (termsWebView != null) {
			WebView webView = (WebView)termsWebView;
			webView.setWebViewClient(new CustomWebViewClient());
			webView.getSettings().setBuiltInZoomControls(false);
			webView.loadUrl("file:///android_asset/" + pageName);
		}
	}

	private class CustomWebViewClient extends WebViewClient {
		// Handles in-app links on the "bramenix" host; all other links load normally
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if ("bramenix".equals(uri.getHost())) {
				// The learn-more page opens in a new instance of this activity with backButton
				// set, so its button just closes it and returns here.
				if ("learnMore".equals(uri.getLastPathSegment())){
					Intent myIntent = new Intent(view.getContext(),
							WebViewContentActivity.class);
					myIntent.putExtra("pageName",getString(R.string.html_learn_more_link));
                    myIntent.putExtra("backButton",true);
					startActivityForResult(myIntent, 0);
					return true;
				}
				if("continue".equals(uri.getLastPathSegment())){
					openNextPage(view,WebViewContentActivity.this.continuePage);
					return true;
				}
				// finish runs first, so this screen goes away, and moveTaskToBack then hides the
				// rest of the task without ending it.
				if("closeApp".equals(uri.getLastPathSegment())){
					finish();
					this.closeApp();
					return true;
				}
			}
			// Returning false lets the WebView load every other URL itself, including non-bramenix
			// links and unmatched bramenix paths.
			return false;
		}
		
		private void closeApp() {
			WebViewContentActivity.this.moveTaskToBack(true);
		}
	}
}
