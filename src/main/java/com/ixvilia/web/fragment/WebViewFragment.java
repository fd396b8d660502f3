/*
 * Hosts an H5 page in a WebView, with the page URL and title taken from the fragment arguments.
 * initData configures the WebView, exposes a JS bridge named "web", installs the client, and then
 * loads the page. It loads at once if AppConfig already holds a cookie string. Otherwise it first
 * calls the cookie endpoint with the token, copies the stored cookies into CookieManager and loads
 * afterwards. The WebViewClient hands dial, mqqwpa, payment and app-launch URLs to intents and
 * keeps atStartPage current. The back button reads that flag to choose between leaving the
 * fragment and stepping back in web history.
 */
package com.ixvilia.web.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.se7en.utils.SystemUtil;
import com.ixvilia.BaseFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.login.ResUtil;
import com.ixvilia.pay.PayHelper;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.NickHelper;
import com.ixvilia.widget.StringUtil;

import java.net.HttpCookie;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class WebViewFragment extends BaseFragment {
    private WebView webView;

    private String url;
    private String title = "";
    /**
     * True while the WebView shows the start url; written by onPageFinished and
     * shouldOverrideUrlLoading, read by the back button.
     */
    private Boolean atStartPage = true;
    private String authUrl;

    @Override
    protected void initViews(View view) {
        webView = view.findViewById(ResUtil.getResId("zz_wv_pop", "id", getActivity()));
    }

    @Override
    protected void initData() {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);// 可用JS
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);//设置适应Html5
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        
        // setMixedContentMode exists only from API 21, hence the guard; compatibility mode lets a
        // secure page load some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.requestFocus();
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        String userAgent = webView.getSettings().getUserAgentString();
        // The marker is appended to the stock user agent, not substituted for it, so pages still
        // see the normal browser identity plus this suffix.
        webView.getSettings().setUserAgentString(userAgent + "; 2217h5client");

        JavascriptBridge jsBridge = new JavascriptBridge(getActivity());
        // 将JS对象与H5页面绑定，以"web"为名提供给JS调用
        webView.addJavascriptInterface(jsBridge, "web");
        // The client must be installed before any loadUrl below, so that the first page reaches
        // onPageFinished and dismisses the loading indicator shown inside initWebViewClient.
        initWebViewClient();

        // Missing keys default to "", so the equals checks below never see a null url.
        title = getArguments().getString("title", "");
        url = getArguments().getString("url", "");

        // 更改背景色
        if (url.equals(AppConfig.darkPageUrl)) {
            webView.setBackgroundColor(Color.rgb(6, 6, 6));
        } else if (url.equals(AppConfig.darkPageUrlAlt)) {
            webView.setBackgroundColor(Color.rgb(6, 6, 6));
        } else if (url.equals(AppConfig.baseUrl + AppConfig.darkPagePath)) {
            webView.setBackgroundColor(Color.rgb(6, 6, 6));
        }

        String token = SystemUtil.getSharedString("token", "");
        authUrl = AppConfig.authUrlPrefix + token;
        // An empty title hides the title bar. The two special titles are set unchanged, and any
        // other title is also fitted to screenWidth - 100; for example, a width of 1080 gives 980.
        if (StringUtil.isEmpty(title)) {
            setTitleVisible(false);
        } else if (title.equals(AppConfig.specialTitle)) {
            setTitle(title);
        } else if (title.equals(AppConfig.specialTitleAlt)) {
            setTitle(title);
        } else {
            setTitle(title);
            StringUtil.setTextFitWidth(getTitleView(), AppConfig.screenWidth - 100, title);
        }

        // AppConfig.cookie acts as a process-wide cache: once it is filled, later instances skip
        // the request and load directly.
        if (TextUtils.isEmpty(AppConfig.cookie)) {
            RequestParams params = new RequestParams(AppConfig.cookieUrl);
            // The token for this request comes from ResUtil.getToken, not from the
            // shared-preference token read above.
            params.addQueryStringParameter("token", ResUtil.getToken());

            x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // CookieSyncManager must be created before syncing on older platforms;
                        // from API 21 CookieManager syncs by itself.
                        CookieSyncManager.createInstance(getActivity());
                        CookieManager cookieManager = CookieManager.getInstance();
                        CookieSyncManager.getInstance().startSync();

                        // xUtils keeps response cookies in DbCookieStore, so the cookies the
                        // endpoint just set are read back from there, together with any stored
                        // earlier.
                        List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();

                        for (HttpCookie httpCookie : cookies) {
                            // Each pass overwrites AppConfig.cookie, so after the loop it holds
                            // only the last cookie, although every cookie was set on CookieManager
                            // for url. With an empty list it stays empty, and the next visit
                            // requests again.
                            AppConfig.cookie = httpCookie.getName() + "=" + httpCookie.getValue() + "; path=" + httpCookie.getPath() + "; domain=" + httpCookie.getDomain();
                            cookieManager.setCookie(url, AppConfig.cookie);
                        }
                        SystemUtil.setSharedString("myCookie", AppConfig.cookie);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Loading in finally means the page opens even if copying the cookies
                        // throws.
                        webView.loadUrl(url);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Any request failure is treated as an expired token: the user is shown a
                    // toast and logged out, and the page is never loaded.
                    SdkManager.getInstance().showToast("token 已过期，请重新登录！");
                    SdkManager.getInstance().logout();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });

        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void bindListeners() {
        ImageView iBack = getBackView();
        iBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              // On the start page, back leaves the fragment; elsewhere it steps back through the
              // WebView history.
              if(atStartPage == true){
                      goBack();
              }else{
                      webView.goBack();
              }
            }
        });
    }

    @Override
    protected void onReady() {
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_webview_fragment", "layout", getActivity());
    }

    private void initWebViewClient() {
        // The loading indicator is shown before the client is attached and is dismissed in
        // onPageFinished.
        HttpUtil.showLoading(true, getActivity());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                HttpUtil.dismissLoading();
                // The qualified name is needed because the parameter url shadows the field; the
                // comparison is against the start url.
                if (url.equals(WebViewFragment.this.url)) {
                    atStartPage = true;
                } else {
                    atStartPage = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String requestUrl) {

                try {

                    // Returning true tells the WebView the URL was handled and must not be loaded.
                    if (requestUrl.startsWith("tel:")) {
                        Intent intent;
                        intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse(requestUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    } else if (requestUrl.startsWith("mqqwpa:")) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(requestUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    } else if (requestUrl.startsWith("weixin://wap/pay?") ||
                            requestUrl.startsWith("alipays://")) {
                        try {
                            if (requestUrl.startsWith("alipays://")) {
                                AppConfig.payType = PayHelper.PAY_ALIPAY;
                            } else {
                                AppConfig.payType = PayHelper.PAY_WECHAT;
                            }

                            Intent intent;
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(requestUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            if (requestUrl.startsWith("weixin://wap/pay?")) {
                                SdkManager.getInstance().showToast("无法打开微信");
                            }
                        }
                    } else if (StringUtil.isAppLaunchUrl(requestUrl)) {
                        // A missing packageName makes the equals call below throw, which lands in
                        // the catch and opens the URL with ACTION_VIEW instead.
                        String packageName = StringUtil.getUrlParam(requestUrl, "packageName");
                        try {
                            String gamePackageName = NickHelper.getPackageName(getActivity());
                            // A link to this app's own package only shows a toast and launches
                            // nothing.
                            if (packageName.equals(gamePackageName)) {
                                SdkManager.getInstance().showToast("您已在游戏中");
                                return true;
                            } else {
                                // Any exception from the lookup or the launch falls to the catch,
                                // which tries to view the raw URL.
                                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                                startActivity(launchIntent);
                                return true;
                            }
                        } catch (Exception e) {
                            Uri uri = Uri.parse(requestUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return true;
                        } finally {
                            // This return in finally overrides the others and swallows any
                            // exception from the fallback launch, so app-launch URLs are always
                            // reported as handled.
                            return true;
                        }
                    } else {
                        // For ordinary navigation the flag is updated here as well as when the
                        // page finishes.
                        if (requestUrl.equals(url)) {
                            atStartPage = true;
                        } else {
                            atStartPage = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for ordinary URLs and for payment launches that failed; the default
                // handling lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, requestUrl);
            }

        });
    }

    public class JavascriptBridge {
        JavascriptBridge(Context context) {

        }

        @JavascriptInterface //sdk17版本以上加上注解
        public void back() {
            goBack();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

    }
}
