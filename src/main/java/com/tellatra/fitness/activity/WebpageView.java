/*
 * An activity that shows one web page in a WebView, with the page URL, header title and a menu
 * flag taken from intent extras; start() builds that intent. onCreate reads the extras and
 * initview sets up the WebView with JavaScript, DOM storage, two script bridges, a WebViewClient
 * that handles every link itself, and a WebChromeClient that drives the progress bar and the four
 * buttons. Shared fields link the callbacks: loadProgress is written by the chrome client and read
 * by onClick, fetchTitle is raised by the client and consumed by the title poll, and keepPolling
 * is cleared on back-key exit.
 */
package com.tellatra.fitness.activity;

import a.b.c.activity.BaseActivity;
import a.b.c.manager.LogManager;
import a.b.c.manager.OkHttpManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.elvitec.header.HeaderManager;
import com.tellatra.fitness.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("JavascriptInterface")
public class WebpageView extends BaseActivity {
	public final static String EXTRA_TITLE = "EXTRA_TITLE";
	public final static String EXTRA_URL = "EXTRA_URL";
	public final static String EXTRA_FLAG = "EXTRA_FLAG";
	/**
	 * URLs with this scheme carry a JSON object after the prefix instead of a page address.
	 */
	private final static String ANDROID_CALLBACK = "androidcallback://";
	final BaseActivity activity = this;
	private String strTitle;
	private String homeUrl ="";

	private WebView webview;
	private TextView title;
	/**
	 * Flag, 0 or 1: 1 means the next poll tick should ask the page for its title and then reset to
	 * 0.
	 */
	private int fetchTitle=0;
	/**
	 * The title poll reschedules itself only while this is 1; onKeyDown sets it to 0 before
	 * finishing.
	 */
	private int keepPolling=1;
	/**
	 * Created with the activity, so posted Runnables run on the thread that built it, the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

	private LinearLayout mMenu;
	private ImageButton ibBack;
	private ImageButton ibForward;
	private ImageButton ibRefresh;
	private ImageButton ibHome;
	private ProgressBar progressBar;
	private final static String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/miao/Portrait/";
	private boolean mFlag = false;//true 显示 前进 后退 刷新 和 首页 4个按钮
	/**
	 * Last value from onProgressChanged, 0 to 100; onClick treats anything below 100 as still
	 * loading.
	 */
	private int loadProgress;//页面加载进度

	public static void start(Context context, String url, String title) {
		context.startActivity(new Intent(context, WebpageView.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webpage_view);
		Intent intent = getIntent();
		strTitle = intent.getStringExtra(EXTRA_TITLE);
		homeUrl = intent.getStringExtra(EXTRA_URL);
		mFlag = intent.getBooleanExtra(EXTRA_FLAG, false);
		initview();
	}
	@SuppressWarnings("deprecation")
	private void initview() {
		// 自定义标题栏返回
		new HeaderManager().init(this).title(strTitle);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ibBack = (ImageButton) findViewById(R.id.web_ib_back);
		ibForward = (ImageButton) findViewById(R.id.web_ib_forward);
		ibHome = (ImageButton) findViewById(R.id.web_ib_home);
		ibRefresh = (ImageButton) findViewById(R.id.web_ib_refresh);
		mMenu = (LinearLayout) findViewById(R.id.ll_menu);
		// The menu bar is shown only when the caller passed EXTRA_FLAG as true.
		if (mFlag) {
			mMenu.setVisibility(View.VISIBLE);
		} else {
			mMenu.setVisibility(View.GONE);
		}
		// All buttons start disabled; onProgressChanged turns them on once a load begins.
		ibBack.setEnabled(false);
		ibRefresh.setEnabled(false);
		ibForward.setEnabled(false);
		ibHome.setEnabled(false);
		progressBar.setMax(100);

		webview = (WebView) findViewById(R.id.webview);
		OkHttpManager.webCookie(mActivity);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setDomStorageEnabled(true);
		// Points WebView database storage at an app-private directory named "database".
		String dir = webview.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webview.getSettings().setDatabasePath(dir);
		// Script on the page can call showSource through window.local_obj, which is how the title
		// is read back.
		webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		webview.setWebViewClient(new MyWebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				loadProgress = progress;
				System.out.println(" progress = [" + progress + "]");
				progressBar.setProgress(progress);
				// At 100 the load is done: back and forward follow the WebView history and the
				// forward button goes back to its forward icon; below 100 it shows a stop icon and
				// every button is enabled.
				if (progress == 100) {
					if (progressBar != null) {
						progressBar.setVisibility(View.INVISIBLE);
					}
					if (webview.canGoBack()) {
						ibBack.setEnabled(true);
					} else {
						ibBack.setEnabled(false);
					}
					if (webview.canGoForward()) {
						ibForward.setEnabled(true);
					} else {
						ibForward.setEnabled(false);
					}
					ibForward.setImageResource(R.drawable.web_forward_selector);
				} else {
					ibForward.setImageResource(R.drawable.web_stop_selector);
					ibBack.setEnabled(true);
					ibForward.setEnabled(true);
					ibHome.setEnabled(true);
					ibRefresh.setEnabled(true);
				}
			}
		});
		webview.addJavascriptInterface(
				new Object()
				{
					public void clickOnAndroid(final String act, final String tit)
					{
						// Bridge calls arrive off the UI thread, so the work is handed to mHandler
						// to run there.
						mHandler.post(new Runnable() {
							public void run() {
								if(act.equals("savecookies"))
								{

								}
								else if(act.equals("clearcookies"))
								{

								}

							}
						});
					}
				}, "demo");

		// Without a network the bundled err.html asset loads instead of the home URL.
		if(OkHttpManager.newInstance(mActivity).hasNetwork()){//是否网络连接可用
			webview.loadUrl(homeUrl);
		}else{
			webview.loadUrl("file:///android_asset/err.html");
		}
	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			strTitle=html;
		}
	}
	/**
	 * Each call starts a thread that sleeps about one second and then messages a Handler bound to
	 * the calling thread's looper; the handler injects the title script if fetchTitle is 1 and
	 * calls this method again while keepPolling is 1. msg.what is -1 when the sleep is
	 * interrupted, but the handler does not read it, so the chain continues either way.
	 */
	private void pollPageTitle(){ 
		final Handler handler = new Handler(){   
			public void handleMessage(Message msg){  
				if(fetchTitle==1){
					webview.loadUrl("javascript:window.local_obj.showSource(''+" +
							"document.getElementsByTagName('title')[0].innerHTML+'');");
					fetchTitle=0;
				}
				if(keepPolling==1){
					pollPageTitle(); 
				}
			}  
		};             
		/**    定义一个线程    */  
		Thread thread = new Thread(){   
			@Override   
			public void run() {     
				Message msg = new Message();     
				try {      
					sleep(1000);     
					msg.what = 1;    
				} catch (Exception e) {      
					e.printStackTrace();      
					msg.what = -1;     
				}      
				handler.sendMessage(msg);   
			}    
		};    
		/**    进入线程吧    */   
		thread.start();   
	}
	final class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The undecoded URL is kept for loading, because the decoded form is only used for
			// matching and logging.
			String given = url;
			try {
				url = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LogManager.d(TAG, url);
			if (url.startsWith(ANDROID_CALLBACK)) {
				url = url.substring(ANDROID_CALLBACK.length());
				JSONTokener jsonParser = new JSONTokener(url);
				JSONObject jo = null;
				try {
					jo = (JSONObject) jsonParser.nextValue();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Text that does not parse shows a "Service Error" toast and stops here without
				// setting fetchTitle.
				if (jo == null) {
					LogManager.tS(WebpageView.this, "Service Error");
					return true;
				}
			} else if (OkHttpManager.newInstance(mActivity).hasNetwork()) {//是否网络连接可用
				progressBar.setVisibility(View.VISIBLE);
				// Ordinary links are loaded by the view itself, and true is returned so the
				// WebView does not load them a second time.
				onLoadResource(view, given);
				view.loadUrl(given);
			} else {
				view.loadUrl("file:///android_asset/err.html");
			}
			fetchTitle=1;
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs the same title script that pollPageTitle injects, so showSource receives the
			// text of the first title element.
			fetchTitle=1;
			view.loadUrl("javascript:window.local_obj.showSource(''+" +
					"document.getElementsByTagName('title')[0].innerHTML+'');");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any error reported through this callback shows a toast and closes the activity.
			LogManager.tS(WebpageView.this, getString(R.string.http_unknown));
			finish();
		}
	}
	public void onClick(View v) {
		// The clicked button stays disabled until onProgressChanged enables it again during the
		// next load.
		v.setEnabled(false);//暂时禁用点击事件
		if (v.getId() == R.id.web_ib_back) {
			if (webview != null && webview.canGoBack()) {
				webview.goBack();
			}
		} else if (v.getId() == R.id.web_ib_forward) {
			if (webview != null) {
				// The forward button doubles as a stop button: while loadProgress is below 100 it
				// cancels the load and restores the forward icon.
				if (loadProgress != 100) {
					// 正在加载,点击执行取消加载动作
					webview.stopLoading();
					ibForward.setImageResource(R.drawable.web_forward_selector);
				} else {
					if (webview.canGoForward()) {
						webview.goForward();
					}
				}

			}
		} else if (v.getId() == R.id.web_ib_home) {
			// Home reloads homeUrl only if it is non-empty and a network is available; otherwise
			// the error asset is shown.
			if (webview != null && !TextUtils.isEmpty(homeUrl)
					&& OkHttpManager.newInstance(mActivity).hasNetwork()) {//是否网络连接可用
				webview.loadUrl(homeUrl);
			} else {
				webview.loadUrl("file:///android_asset/err.html");
			}
		} else if (v.getId() == R.id.web_ib_refresh) {
			if (webview != null) {
				webview.reload();
			}
		}
	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back first walks the WebView history; only when no earlier page remains does it stop
		 // the title poll and close the activity.
		 if (keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()) {
			 webview.goBack();
			 return true;
		 } else {
			 if (keyCode == KeyEvent.KEYCODE_BACK) {
				 keepPolling=0;
				 finish();
			 }
			 return super.onKeyDown(keyCode, event);
		 }
	} 
}
