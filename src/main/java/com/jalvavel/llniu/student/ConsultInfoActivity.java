/*
 * Shows a web page inside this screen's WebView. The title and page address come from the
 * launching intent's extras. Links clicked in the page keep loading in the same WebView, and the
 * title bar's left button closes the screen.
 */
package com.jalvavel.llniu.student;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvavel.llniu.base.BaseActivity;

/**
 * 资讯详情：在 WebView 中打开新闻/活动/课程介绍的页面
 */
public class ConsultInfoActivity extends BaseActivity {
    private WebView consult_webView;
    private String newsName;
    private String news_url;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_consult_info);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Runs before initView, so newsName is ready when the title is built; Bundle.getString
        // returns null for a key that is absent.
        Bundle bundle = getIntent().getExtras();
        //标题（课程介绍、新闻、活动）
        newsName = bundle.getString("newsName");
        //资讯页面的地址
        news_url = bundle.getString("news_url");
    }

    @Override
    protected void initView() {
        initTitles(newsName, 0, 0);
        consult_webView = (WebView) findViewById(R.id.consult_webView);
        title_left.setOnClickListener(this);
        consult_webView.getSettings().setJavaScriptEnabled(true);
        // Returning true after loadUrl marks the navigation as handled here, so followed links
        // stay in this view.
        consult_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        // With no address the WebView stays blank instead of being asked to load null.
        if (news_url != null) {
            consult_webView.loadUrl(news_url);
        }
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }
}
