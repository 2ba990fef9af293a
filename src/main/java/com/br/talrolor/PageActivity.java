package com.br.talrolor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import utils.AppUtils;

public class PageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        WebView webView = (WebView) findViewById(R.id.pageView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppUtils.pageUrl + "?type=" + getIntent().getStringExtra("Type")
                + "&id=" + getIntent().getStringExtra("ID") + "&dt=" + getIntent().getStringExtra("date"));
    }
}
