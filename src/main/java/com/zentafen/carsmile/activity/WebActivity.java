/*
 * Shows a web page in a WebView with a loading panel, a reload panel and a sixty-second load
 * timeout. When started with the goods-detail action, it also adds favourite, share and buy
 * controls for one product whose data comes from the intent extras. initView reads the extras,
 * configures the WebView and its two clients, then loads curUrl. onPageStarted arms a one-shot
 * timer whose task posts message 1 to mHandler, and onPageFinished, the handler or onDestroy
 * cancel it through distoryTask, so the tt and mTimer fields are shared across these callbacks.
 * The favourite request and the share callbacks report their outcome through AppConfig.alert.
 */
package com.zentafen.carsmile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zentafen.carsmile.R;
import com.zentafen.carsmile.common.BaseActivity;
import com.zentafen.carsmile.config.AppConfig;
import com.zentafen.carsmile.config.Constant;
import com.zentafen.carsmile.config.LocSession;
import com.zentafen.carsmile.entity.JavaScriptEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yobn.baselib.entity.HttpRequest;
import com.yobn.baselib.entity.HttpResponse;
import com.yobn.baselib.service.HttpCache;
import com.yobn.baselib.util.DensityUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, share-content customizer and share result listener, so
 * each of those callbacks ends up in a method of this class.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener,
		ShareContentCustomizeCallback, PlatformActionListener {
	/**
	 * Value of the "action" extra that turns on the product controls in initView; any other value,
	 * or none, shows only the page.
	 */
	public static final String ACTION_GOODS_DETAIL = "goods_detail"; // 商品详情
	public static final String ACTION_AD_PAGE = "ad_page"; // 广告页

	private LinearLayout layReLoad, layLoading;// 重新加载界面，加载中界面
	private Button btnResfrsh;//刷新按钮
	private TextView tvLoaded;//加载进度
	private TextView tvNavBack;//返回按钮、标题
	private TextView tvNavFinish;//收藏按钮
	
	private WebView wvBrowse;
	
	/**
	 * In this class curUrl is set only in initView, so the reload button returns to the first page
	 * loaded, not to a page reached by following links.
	 */
	protected String curUrl;
	/**
	 * Its host decides which links stay inside the WebView.
	 */
	protected String domainUrl;
	/**
	 * Starts empty, so onShare sends an empty image URL when no product image was passed.
	 */
	private String goodsImgUrl = "";
	private String goodsID, goodsName, goodsTitle, goodsSellPrice, goodsMarketPrice;
	/**
	 * Compared case-insensitively with "true" to choose the filled or outline favourite icon.
	 */
	private String isFaved;
	private HttpCache httpCache = new HttpCache(AppConfig.context);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.activity_web);
		initView();		
	}

	@SuppressLint("NewApi")
	private void initView() {
		findViewById(R.id.ilayNav).setBackgroundResource(R.color.white);
		tvNavBack = (TextView) findViewById(R.id.tvNavBack);
		tvNavBack.setOnClickListener(this);
		tvNavBack.setTextColor(getResources().getColor(R.color.titleFont4White));
		Drawable drawable = getResources().getDrawable(R.drawable.iv_back_black);
		if(drawable!=null){
			// A drawable given to setCompoundDrawables needs explicit bounds; here they are its
			// minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvNavBack.setCompoundDrawables(drawable, null, null, null);
		}
		findViewById(R.id.vNavDivider).setVisibility(View.VISIBLE);
		
		String mainUrl = getIntent().getStringExtra("domainUrl");
		// Without a domainUrl extra, the page falls back to a fixed rules page.
		if (TextUtils.isEmpty(mainUrl)) {
			domainUrl = "http://api.app-host.example/pages/rules.html";
		} else {
			domainUrl = mainUrl;
		}
		curUrl = domainUrl;
		String action = getIntent().getStringExtra("action");
		if (!TextUtils.isEmpty(action)&&action.equals(ACTION_GOODS_DETAIL)) {
			tvNavFinish = (TextView) findViewById(R.id.tvNavFinish);
			isFaved = getIntent().getStringExtra("isFaved");
			Drawable drawableNavFinish;
			if(isFaved.equalsIgnoreCase("true"))
				drawableNavFinish = getResources().getDrawable(R.drawable.iconfont_favioed_black);
			else
				drawableNavFinish = getResources().getDrawable(R.drawable.iconfont_favio_black);
			if(drawableNavFinish!=null){
				// Both product icons are sized to 28 dp square, converted to pixels for this
				// screen.
				drawableNavFinish.setBounds(0, 0, DensityUtil.dip2px(this, 28f), DensityUtil.dip2px(this, 28f));
				tvNavFinish.setCompoundDrawables(null, null, drawableNavFinish, null);
			}
			tvNavFinish.setVisibility(View.VISIBLE);
			tvNavFinish.setOnClickListener(this);
			TextView tvNavShare = (TextView) findViewById(R.id.tvNavShare);
			Drawable drawableNavShare = getResources().getDrawable(R.drawable.iconfont_share_black);
			if(drawableNavShare!=null){
				drawableNavShare.setBounds(0, 0, DensityUtil.dip2px(this, 28f), DensityUtil.dip2px(this, 28f));
				tvNavShare.setCompoundDrawables(null, null, drawableNavShare, null);
			}
			tvNavShare.setVisibility(View.VISIBLE);
			tvNavShare.setOnClickListener(this);
			findViewById(R.id.layBottom).setVisibility(View.VISIBLE);
			TextView tvPriceMain = (TextView) findViewById(R.id.tvPriceMain);
			TextView tvPrePriceMain = (TextView) findViewById(R.id.tvPrePriceMain);
			goodsID = getIntent().getStringExtra("goodsID");
			goodsName = getIntent().getStringExtra("goodsName");
			goodsSellPrice = getIntent().getStringExtra("sellPrice");
			goodsMarketPrice = getIntent().getStringExtra("marketPrice");
			tvPriceMain.setText("￥"+goodsSellPrice);
			// The marketPrice string resource is formatted with the extra, or with 0 when the
			// extra is empty.
			tvPrePriceMain.setText(getStringNumFormat(R.string.marketPrice, goodsMarketPrice));
			Button btnBuyNow = (Button) findViewById(R.id.btnBuyNow);
			String isLimit = getIntent().getStringExtra("goodsLimited");
			// The buy button is only enabled and given a listener when goodsLimited is absent,
			// empty or "False" in any letter case; any other value leaves it as the layout defines
			// it.
			if(TextUtils.isEmpty(isLimit)||isLimit.equalsIgnoreCase("False")){
				btnBuyNow.setEnabled(true);
				btnBuyNow.setOnClickListener(this);
			}
			goodsTitle = getIntent().getStringExtra("goodsTitle");
			goodsImgUrl = getIntent().getStringExtra("goodsImgUrl");
		}
		
		layReLoad = (LinearLayout) findViewById(R.id.layReLoad);
		layLoading = (LinearLayout) findViewById(R.id.layLoading);
		btnResfrsh = (Button) findViewById(R.id.btnResfrsh);
		btnResfrsh.setOnClickListener(this);
		tvLoaded = (TextView) findViewById(R.id.tvLoaded);
		wvBrowse = (WebView) findViewById(R.id.wvBrowse);
		wvBrowse.setHorizontalScrollBarEnabled(false);
        wvBrowse.setHorizontalScrollbarOverlay(false);
        wvBrowse.setVerticalScrollBarEnabled(false);
        wvBrowse.setVerticalScrollbarOverlay(false);
        wvBrowse.setScrollbarFadingEnabled(false);
        WebSettings setting = wvBrowse.getSettings();
        setting.setSavePassword(false);//设置WebView是否保存密码
        setting.setSupportZoom(true);//支持缩放
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        // Pages are fetched from the network instead of from the HTTP cache.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        setting.setAllowFileAccess(true);//设置是否允许访问文件
        setting.setAppCacheEnabled(true);//是否使用缓存
        // Script in file URLs may reach neither other origins nor other files, although plain file
        // access stays on.
        setting.setAllowUniversalAccessFromFileURLs(false);
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setJavaScriptEnabled(true);//允许调用JS脚本
        // JavaScriptEntity is exposed to page script under the name dbmall, which is why same-host
        // links are loaded in this same WebView.
        wvBrowse.addJavascriptInterface(new JavaScriptEntity(this), "dbmall");
        setting.setDomStorageEnabled(true);//设置是否开启DOM方式存储
        setting.setDatabaseEnabled(true);
        // An app-private directory is used as the geolocation database path.
        String datapath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        setting.setGeolocationEnabled(true);//启用地理定位
        //设置地理定位数据存储路径
        setting.setGeolocationDatabasePath(datapath);
        wvBrowse.setWebViewClient(new WebViewClient() {
        	// onReceivedError sets this to false, and onPageFinished sets it back to true after it
        	// has shown the reload panel.
        	private boolean success = true;//加载是否成功
        	
        	@Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url){  
		        // Only hosts are compared: a link to another path on domainUrl's host loads here,
		        // while a link to any other host is sent out as an ACTION_VIEW intent.
		        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(domainUrl).getHost()))
		        	view.loadUrl(url);//本站页面留在带dbmall接口的WebView里
		        else
		        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));//站外链接交给系统浏览器
		        // Returning true tells the WebView the URL was handled here, so it does not load
		        // it a second time.
		        return true;  
		    }  
			@Override
			public void onReceivedError(final WebView view, final int errorCode,
					final String description, final String failingUrl) {
					success = false;
					// Stops the load and blanks the view, so the failed page is not left behind
					// the reload panel.
					wvBrowse.stopLoading();
					wvBrowse.clearView();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A task is created only when none is pending, so a chain of page starts shares
				// one timeout.
				if(tt==null){
					layLoading.setVisibility(View.VISIBLE);
					layReLoad.setVisibility(View.GONE);
					tt = new TimerTask() {
						// The overridden cancel clears this flag, so a run the timer has already
						// dispatched does nothing.
						protected boolean isGoOn = true;

						@Override
						public void run() {
							if (isGoOn) {
								Message m = new Message();
								m.what = 1;
								mHandler.sendMessage(m);
								// After posting message 1, the task cancels its own timer, which
								// makes the timeout one-shot.
								mTimer.cancel();
								mTimer.purge();
							}
						}

						@Override
						public boolean cancel() {
							this.isGoOn = false;
							return super.cancel();
						}
					};
				}
				if (mTimer == null) {
					mTimer = new Timer();
					// With the default timeout of 60000 ms, message 1 arrives one minute after the
					// first page start unless distoryTask runs first.
					mTimer.schedule(tt, timeout);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A finished page cancels the pending timeout before the panels change.
				distoryTask();
				layLoading.setVisibility(View.GONE);
				if(!success){//加载出错时显示重新加载界面
					layReLoad.setVisibility(View.VISIBLE);
					success = true;//重新赋值
				}
			}
		});
        wvBrowse.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Shows progress, from 0 to 100, as a percentage in the loading panel.
				tvLoaded.setText(newProgress + "%");
				super.onProgressChanged(view, newProgress);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The back button doubles as the title, so a non-empty page title replaces its
				// text.
				if(tvNavBack!=null&&!TextUtils.isEmpty(title))
					tvNavBack.setText(title.trim());
			}
		});
        wvBrowse.loadUrl(curUrl);
	}
	private TimerTask tt;
	private Timer mTimer;
	/**
	 * Timeout in milliseconds.
	 */
	private long timeout = 60000L;
	/**
	 * Built during field initialisation without a Looper argument, so it handles the timer's
	 * message on the thread that created the activity, not on the timer thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				// At timeout, the reload panel is shown when progress is below 100 or the content
				// height is zero or less; for example, a page stuck at 80 percent.
				if(wvBrowse!=null&&wvBrowse.getProgress()<100||wvBrowse.getContentHeight()<=0){
					layLoading.setVisibility(View.GONE);
					layReLoad.setVisibility(View.VISIBLE);
					wvBrowse.stopLoading();
					wvBrowse.clearView();
					distoryTask();
				}
			default:
				break;
			}
		}
	};
	/**
	 * Cancels the task first, so its flag blocks a late run, then cancels and purges the timer and
	 * clears both fields so the next onPageStarted arms a fresh one; if mTimer is already null, tt
	 * is cancelled but kept.
	 */
	protected void distoryTask(){
		if (tt != null)
			tt.cancel();
		if(mTimer != null){
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			tt = null;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNavBack:
			// The title tap goes through onBackPressed, so it steps back through web history
			// first.
			onBackPressed();
			break;
		case R.id.btnBuyNow:
			Intent intentOrderConfirm = new Intent(this, OrderConfirmActivity.class);
			intentOrderConfirm.putExtra("goodsID", goodsID);//添加商品ID
			// The goodsName extra sent to the order screen holds goodsTitle.
			intentOrderConfirm.putExtra("goodsName", goodsTitle);//添加商品名
			intentOrderConfirm.putExtra("sellPrice", goodsSellPrice);//添加商品折后价格（实际销售价格）
			startActivity(intentOrderConfirm);
			break;
		case R.id.btnResfrsh:
			if (!TextUtils.isEmpty(curUrl)) {
				wvBrowse.loadUrl(curUrl);
			} else {
				wvBrowse.loadUrl(domainUrl);
			}
			break;
		case R.id.tvNavFinish:
			// Without a user token, the favourite tap opens login with request code 1 instead of
			// calling favoriteGoods.
			if (TextUtils.isEmpty(LocSession.userToken)) {
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivityForResult(intentLogin, 1);
			} else {
			favoriteGoods();
			}
			break;
		case R.id.tvNavShare:
			showShare();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (wvBrowse != null) {
			// Web history is walked back before the activity itself is left.
			if (wvBrowse.canGoBack())
				wvBrowse.goBack();
			else
				super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending timeout, so no timeout message is handled after the activity is
		// gone.
		distoryTask();
		super.onDestroy();
	}
	/**
	 * Formats the resource id with str, or with the integer 0 when str is null or empty.
	 */
	private String getStringNumFormat(int id, String str){
		return TextUtils.isEmpty(str)?getString(id, 0):getString(id, str);
	}
	@SuppressWarnings("unused")
	private String getStringNumFormat(String str){
		return TextUtils.isEmpty(str)?"0":str;
	}
	private void favoriteGoods() {
		// 收藏商品
		Map<String, String> paraMap = new HashMap<String, String>();
		// Sends the user token, the product id and a fixed type of "2" to the favourite endpoint.
		paraMap.put("token", LocSession.userToken);
		paraMap.put("target_id", goodsID);
		paraMap.put("type", "2");

		HttpRequest httpRequest = new HttpRequest("http://api.app-host.example/user/v1_1/service.asmx/favorite", paraMap);
		httpCache.httpPost(httpRequest, new HttpCache.HttpCacheListener() {

			@Override
			protected void onPreGet() {
			}

			@SuppressLint("UseSparseArrays")
			@Override
			protected void onPostGet(HttpResponse httpResponse,
					boolean isInCache) {
				// A null response, an unparsable body or a missing key all end in the generic
				// loading-failure alert.
				if (httpResponse != null) {
					String content = httpResponse.getResponseBody();
					try {
						JSONObject jsonObject = new JSONObject(content);
						boolean isSuccess = jsonObject.getBoolean("success");
						if (isSuccess) {
							Drawable drawable;
							// In a successful reply, code "1021" selects the filled icon; any
							// other code shows the outline icon.
							if(jsonObject.getString("code").equals("1021"))
								drawable = getResources().getDrawable(R.drawable.iconfont_favioed_black);
							else
								drawable = getResources().getDrawable(R.drawable.iconfont_favio_black);
							if(drawable!=null){
								drawable.setBounds(0, 0, DensityUtil.dip2px(WebActivity.this, 28f), DensityUtil.dip2px(WebActivity.this, 28f));
								tvNavFinish.setCompoundDrawables(null, null, drawable, null);
							}
							// The server's message is shown whether success is true or false.
							AppConfig.alert(jsonObject.getString("msg"));
						} else {
							AppConfig.alert(jsonObject.getString("msg"));
						}

					} catch (JSONException e) {
						AppConfig.alert(R.string.app_loading_fail);
					}
				} else {
					AppConfig.alert(R.string.app_loading_fail);
				}

			}
		});
	}

	/** 分享 */
	private void showShare() {
		// ShareSDK is initialised each time sharing starts, before the OnekeyShare dialog is
		// built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 自定义各平台的分享内容
		oks.setShareContentCustomizeCallback(this);
		// onShare customises each platform's content, and onComplete, onCancel and onError report
		// the result.
		oks.setCallback(this);
		oks.show(this);
	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// WeChat Moments gets name and title joined by a newline as its title, Sina Weibo gets
		// them in its text followed by the download link, and any other platform gets the name as
		// title and goodsTitle as text.
		if (WechatMoments.NAME.equals(platform.getName())) {
			paramsToShare.setTitle(goodsName + "\n" + goodsTitle);
		} else if (SinaWeibo.NAME.equals(platform.getName())) {
			paramsToShare.setText(goodsName + "! " + goodsTitle
				+ Constant.APP_DOWNLOAD_URL + " ");
		} else {
			paramsToShare.setTitle(goodsName);
			paramsToShare.setText(goodsTitle);
		}
		// Every platform links to the app download page, not to this product page.
		String shareUrl = Constant.APP_DOWNLOAD_URL;//分享的链接
		paramsToShare.setTitleUrl(shareUrl); // 标题的超链接
		paramsToShare.setUrl(shareUrl);
		paramsToShare.setSite(getString(R.string.app_name));
		paramsToShare.setSiteUrl(shareUrl);
		if (TextUtils.isEmpty(goodsImgUrl))
			paramsToShare.setImageUrl("");
		else
			paramsToShare.setImageUrl(goodsImgUrl);	
		// Weibo is given the image loader's disk-cached file for goodsImgUrl, or an empty path
		// when it is not cached, and its image URL is cleared so only the path is used.
		if(SinaWeibo.NAME.equals(platform.getName())){
			File localImage = ImageLoader.getInstance().getDiskCache()  
	                .get(goodsImgUrl);  
	        if(localImage!=null){
	        	paramsToShare.setImagePath(localImage.getAbsolutePath());  
	        }else
	        	paramsToShare.setImagePath("");
	        paramsToShare.setImageUrl("");
		}	
		// All platforms share as a web page.
		paramsToShare.setShareType(Platform.SHARE_WEBPAGE);//图文分享
	}
	@Override
	public void onCancel(Platform platform, int action) {
		AppConfig.alert("你取消的分享");
	}
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		AppConfig.alert("恭喜你成功分享了");
		
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		AppConfig.alert("抱歉,分享出错,请重试");
		
	}

}
