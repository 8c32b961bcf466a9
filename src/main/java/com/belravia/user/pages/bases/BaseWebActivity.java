/*
 * Base screen for showing a web page. A subclass sets its layout and then calls createActivity,
 * which finds the WebView, applies setWebSetting and loads whatever getLoadUrl returns. Subclasses
 * override those two hooks, and onDestroy releases the WebView.
 */
package com.belravia.user.pages.bases;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belravia.baselibs.utils.TextUtils;

/**
 * 网页界面基类：子类setContentView后调用createActivity(网页控件id)，加载getLoadUrl()的地址
 */
public class BaseWebActivity extends UserBaseActivity {

    protected WebView webView;

    /**
     * 初始化网页控件并加载地址
     *
     * @param webViewId 布局中WebView的id
     */
    protected void createActivity(int webViewId) {
        webView = (WebView) findViewById(webViewId);
        setWebSetting();
        String url = getLoadUrl();
        // When TextUtils.isNull rejects the address, nothing is loaded. The base getLoadUrl
        // returns null.
        if (!TextUtils.isNull(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * 网页设置，子类可在此添加JS接口
     */
    protected void setWebSetting() {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for every page shown through this class.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的链接在本界面打开
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * 要加载的地址，默认无
     */
    protected String getLoadUrl() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // webView stays null if createActivity was never called. The check keeps onDestroy from
        // failing in that case.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
