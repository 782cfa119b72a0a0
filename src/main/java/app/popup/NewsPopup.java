package app.popup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.net.ApiUrls;
import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.activity.NovelDetailFromWebActivity;
import jp.co.draredex.novelchan.activity.NovelHomeActivity;
import jp.co.draredex.novelchan.activity.TopActivity;
import jp.co.draredex.novelchan.util.BitmapUtils;

public class NewsPopup extends BalloonPopup {
	private TopActivity topActivity;
	private WebView webView;
	public NewsPopup(final NovelHomeActivity activity) {
		super(activity);
		this.topActivity = (TopActivity) activity;
		this.view = topActivity.getLayoutInflater().inflate(R.layout.page_popup_info, null);
		this.view.setClickable(true);
		this.view.findViewById(R.id.what_frame).setClickable(true);
		bitmap = BitmapUtils.loadBitmap(topActivity.getApplicationContext(), "Top/info/btn_pw_close.png");
		((ImageView) this.view.findViewById(R.id.btn_close_iv)).setImageBitmap(bitmap);
		this.view.findViewById(R.id.btn_close_iv).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clearing the listener first keeps a second tap from calling close again.
				v.setOnClickListener(null);
				close();
			}

		});
		
		webView = (WebView) view.findViewById(R.id.webView);
		webView.setBackgroundColor(0);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Together with wide viewport and overview mode, an initial scale of 1 lets the page zoom
		// out to fit the popup width.
		webView.setInitialScale(1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// 外部ブラウザで開く
				if(url.contains("exe_type=safari")) {
					// Everything after the first "=" is taken as the target and the marker is
					// stripped; for "a?u=X&exe_type=safari" the opened URI is X.
					String paramString = url.split("=", 2)[1];
					Uri uri = Uri.parse(url.split("=", 2)[1].replaceAll("&exe_type=safari", ""));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					topActivity.startActivity(intent);
					return true;
				}else if(url.startsWith("intent://")){
					// アプリ内URLの場合
					Uri uri = Uri.parse(url);
					String novel_id = uri.getQueryParameter("novel_id");
					
					if(novel_id!=null){
						Intent intent = new Intent(topActivity, NovelDetailFromWebActivity.class);
						intent.setData(uri);
						topActivity.startActivity(intent);
					}
					return true;
				}
				else {
					// Returning false lets the WebView load every other link itself.
					return false;
				}
			}
		});
		webView.loadUrl(ApiUrls.newsUrl);
		((RelativeLayout)topActivity.findViewById(R.id.root)).addView(this.view);
		this.view.findViewById(R.id.what_frame).startAnimation(AnimationUtils.loadAnimation(topActivity, R.anim.popup));
		this.view.startAnimation(AnimationUtils.loadAnimation(topActivity, R.anim.fadein));
	}
	
	public void goBack() {
		// Any exception from the WebView is swallowed, so goBack then does nothing.
		try {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} catch (Exception ex) {
		}
	}
	
}
