/*
 * Shows an ad page in a WebView with forward, back, refresh and close buttons. Downloads whose URL
 * starts with a fixed ad prefix go to downloadApk. It parses the URL query into an ApkInfoModel,
 * launches the app if it is already installed, refuses a second download of the same package,
 * picks a notification id, then either queues an AdDownloadFileThread or installs the existing
 * file, recording an AdApkModel through adService. The base onCreate runs initData before
 * initViews, which matters because initViews loads the url read from the intent.
 */
package com.brasanix.ad.android.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.ApkInfoModel;
import com.brasanix.ad.android.os.service.MCDownloadApkOSService;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdDownloadFileThread;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.util.ApkUtil;
import com.brasanix.ad.android.util.DateUtil;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.ad.android.util.NotificationUtil;
import com.brasanix.ad.android.util.PackageUtil;

import java.net.URL;

public class MCAdDownloadActivity extends BaseActivity implements MCAdConstant {

	/**
	 * Read from the GO_TO_URL extra. It stays null when there is no intent. adId and adPosition
	 * default to -1 when their extras are absent.
	 */
	private String url;
	private int adId;
	private String appKey;
	private int adPosition;
	private NotificationManager nm;
	private AdService adService;
	private WebView webView;
	private ImageButton forwardBtn, backBtn, refreshBtn, closeBtn;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra(GO_TO_URL);
			adId = intent.getIntExtra(INTENT_AD_ID, -1);
			adPosition = intent.getIntExtra(INTENT_AD_POSITION, -1);
			appKey = intent.getStringExtra(INTENT_APP_KEY);
		}
		// nm is used only to cancel an old notification when its id is reused for a new download.
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		adService = new AdServiceImpl(MCAdDownloadActivity.this);
	}

	@Override
	protected void initViews() {
		setContentView(adResource.getLayoutId("mc_ad_widget_web_view"));
		webView = (WebView) findViewById(adResource.getViewId("mc_ad_web_view"));
		forwardBtn = (ImageButton) findViewById(adResource
				.getViewId("mc_ad_forward_btn"));
		backBtn = (ImageButton) findViewById(adResource
				.getViewId("mc_ad_back_btn"));
		refreshBtn = (ImageButton) findViewById(adResource
				.getViewId("mc_ad_refresh_btn"));
		closeBtn = (ImageButton) findViewById(adResource
				.getViewId("mc_ad_close_btn"));
		progressBar = (ProgressBar) this.findViewById(adResource
				.getViewId("mc_ad_webview_progress_bar"));
		// Depends on url already being set by initData.
		initWebView(url);
	}

	@Override
	protected void initWidgetActions() {
		forwardBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView != null && webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		refreshBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before finishing, the client is swapped for one that returns false and does
				// nothing on page start. Any navigation still arriving is then no longer reloaded
				// through view.loadUrl by the client from initWebView.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						return false;
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {

					}

				});
				MCAdDownloadActivity.this.finish();
			}
		});
	}

	private void initWebView(String url) {

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		// 设置浏览器的动作
		webView.setWebViewClient(new WebViewClient() {
			// 点击链接时调用
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this WebView, and returning true stops it from being
				// handed elsewhere.
				view.loadUrl(url);
				return true;
			}

			// 页面开始显示的时候
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// 页面加载完毕的时候调用
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// Set the progress bar status
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Progress arrives as 0 to 100 and is copied straight to the bar.
				MCAdDownloadActivity.this.progressBar.setProgress(progress);
			}
		});
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(final String url,
					final String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				MCLogUtil.e("", "click url=" + url);
				// Ad apk downloads are handled in-app, other links go to the system
				if (url.startsWith("http://adapi.adsdk.example/img/ads")) {
					downloadApk(url, adId, adPosition);
				} else {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press moves back through the page history. With no history left, the
		// default handling runs, which ends the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds a download record stamped with the current time. The status is APK_STATUS_ING before
	 * a download thread is queued, or APK_STATUS_OVER before an existing file is installed.
	 */
	private void saveAdDLApkModel(int status, int adID, int adPositionID,
			int appSize, String appName, String packName, String appKey) {
		AdApkModel adApkModel = new AdApkModel();
		adApkModel.setAdId(adID);
		adApkModel.setAdPosition(adPositionID);
		adApkModel.setApkDLStatus(status);
		adApkModel.setApkSize(appSize);
		adApkModel.setAppAppName(appName);
		adApkModel.setAppPackName(packName);
		adApkModel.setDownloadTime(DateUtil.getGenericCurrentTime());
		adApkModel.setAppKey(appKey);
		adService.saveAdDLApkModel(adApkModel);
	}

	private void downloadApk(String url, int adID, int adPositionID) {
		ApkInfoModel apkInfoModel = null;
		try {
			// Without storage nothing else is attempted, though the finally block still runs.
			if (!DownloadUtil.isExistSD(MCAdDownloadActivity.this)) {
				warnMessageById("mc_ad_download_no_sd");
				return;
			}
			// For a query such as appName=X&packageName=a.b&appSize=100&unclose=0, adService
			// returns the parsed model. A null result skips everything below.
			String query = new URL(url).getQuery();
			apkInfoModel = adService.getApkInfoModel(query);
			if (apkInfoModel != null) {
				String packageName = apkInfoModel.getPackageName();
				String appName = apkInfoModel.getAppName();
				int appSize = apkInfoModel.getAppSize();
				// 判断apk是否已经安装
				if (PackageUtil.isInstallApk(packageName,
						MCAdDownloadActivity.this)) {
					ApkUtil.launchApk(MCAdDownloadActivity.this, packageName);
					return;
				}

				AdApkModel adApkModel = adService.getAdDLApkModel(packageName);

				// 状态1: 正在下载
				if (adApkModel != null
						&& adApkModel.getApkDLStatus() == APK_STATUS_ING) {
					warnMessageById("mc_ad_download_ing");
					return;
				}

				// 判断apk是否已经下载
				int result = DownloadUtil.isExistFile(
						MCAdDownloadActivity.this, url, appSize);
				int notificationId = 0;
				// For a finished earlier download, the notification id registered for this url is
				// reused and its old notification cancelled. get returns -1 when there is none,
				// and a fresh id is added.
				if (adApkModel != null
						&& adApkModel.getApkDLStatus() == APK_STATUS_OVER) {
					// 之前有下载记录时复用原来的通知
					int id = NotificationUtil.getNotification().get(url);

					if (id != -1) {
						notificationId = id;
						nm.cancel(notificationId);
					} else {
						notificationId = NotificationUtil.getNotification()
								.add(url);
					}
				} else {
					notificationId = NotificationUtil.getNotification()
							.add(url);
				}
				// NO_EXIST and PATH_CREATE_SUCC both record ING and queue a download thread. EXIST
				// records OVER and installs. PATH_CREATE_FAIL only warns, and any other result
				// does nothing, although a notification id was already taken.
				switch (result) {
				case DOWNLOAD_APK_PATH_CREATE_FAIL:
					warnMessageById("mc_ad_download_sd_fail");
					break;
				case DOWNLOAD_APK_NO_EXIST:
					saveAdDLApkModel(APK_STATUS_ING, adID,
							adPositionID, appSize, appName, packageName, appKey);
					MCDownloadApkOSService
							.addThread(new AdDownloadFileThread(
									MCAdDownloadActivity.this, url,
									notificationId, appName, packageName));
					break;
				case DOWNLOAD_APK_PATH_CREATE_SUCC:
					saveAdDLApkModel(APK_STATUS_ING, adID,
							adPositionID, appSize, appName, packageName, appKey);
					MCDownloadApkOSService
							.addThread(new AdDownloadFileThread(
									MCAdDownloadActivity.this, url,
									notificationId, appName, packageName));
					break;
				case DOWNLOAD_APK_EXIST:
					// 已下载好，直接安装
					saveAdDLApkModel(APK_STATUS_OVER, adID,
							adPositionID, appSize, appName, packageName, appKey);
					ApkUtil.installApk(MCAdDownloadActivity.this, url);
					break;
				}
			}
		} catch (Exception e) {
			// Any failure here, such as a malformed URL or a null package name, ends in the
			// generic download-failed toast.
			e.printStackTrace();
			warnMessageById("mc_ad_download_fail");
		} finally{
			// Runs on every path where the model was parsed, including the early returns. When its
			// isClosed value is 0, the close button's handler runs and finishes the activity.
			if (apkInfoModel != null && apkInfoModel.getIsClosed() == 0) {
				closeBtn.performClick();
			}
		}
		
	}
}
