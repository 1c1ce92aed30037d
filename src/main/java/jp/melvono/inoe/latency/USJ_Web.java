package jp.melvono.inoe.latency;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import jp.melvono.inoe.ad.AdBaseActivity;

/**
 * Web画面
 */
public class USJ_Web extends AdBaseActivity {
	
	/**
	 * The url extra is read with getExtras() in onCreate, so this builder is the expected way to
	 * start the screen.
	 */
	public static Intent GenerateIntent(Context packageContext, String url) {
		Intent intent = new Intent(packageContext, USJ_Web.class);
		intent.putExtra("url", url);
		return intent;
	}
	
	private USJ_Web OUTER = this;
	private String _url;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usj_webview);
        
        findViewById(R.id.openBrowserButton).setOnClickListener(browserButton_OnClick);
        findViewById(R.id.closeButton).setOnClickListener(closeButton_OnClick);
        
        // Loading starts only after the buttons are wired.
        this._url = this.getIntent().getExtras().getString("url");
        reload();
        
    	AddAd(new int[] {R.id.ad1});
    }
    
    private View.OnClickListener browserButton_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	//現在開いているURLを取得(遷移操作などを反映)
        	WebView webView = (WebView)findViewById(R.id.web);
        	// getUrl reflects the navigation done inside the view, so the browser opens the
        	// current page, not the starting one; it can be null before any load.
        	String currentUrl = webView.getUrl();
        	if(currentUrl != null){
        		Uri uri = Uri.parse(currentUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
        	}
        }
    };
    
    private View.OnClickListener closeButton_OnClick = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		finish();
    	}
    };
    
    /**
     * 更新処理
     */
    private void reload(){
    	//WebViewを利用してURIのデータを表示する
    	WebView webView = (WebView)findViewById(R.id.web);
    	webView.getSettings().setBuiltInZoomControls(true);	//ズームを可能に
    	webView.getSettings().setUseWideViewPort(true);		//大画面機能の実装
    	// Scale 1 with the wide viewport starts the page zoomed fully out.
    	webView.setInitialScale(1);
        //JavaScriptを許可しておく
        webView.getSettings().setJavaScriptEnabled(true);
        
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	 public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        	    // Returning true cancels the load of the custom-scheme link. Other URLs take the
        	    // default answer, which lets the WebView load them itself.
        	    boolean overrideUrl = true;
        	    if (url.startsWith("usjguideapp://")) {
        	       //usjguideapp用のスキーマの場合、読み込まずにメッセージを表示する
        	        Toast.makeText(OUTER,
        	        		"すみません。「USJの待ち時間」アプリは地図表示には対応しておりません。",
        	        		Toast.LENGTH_SHORT).show();
        	    } else {
        	        overrideUrl = super.shouldOverrideUrlLoading(webview, url); //通常通り実行
        	    }
        	    return overrideUrl ;
        	 }
        });
        //Webサイトを開く
        webView.loadUrl(_url);
    }
    
    /**
     * Back is consumed while there is history to go back to; after that, super handles it as usual
     * and leaves the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //戻るボタンが押された場合, 履歴を戻る.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            WebView webView = (WebView)findViewById(R.id.web);
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
