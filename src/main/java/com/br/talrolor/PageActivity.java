/*
 * Shows a page of HTML built by the server. It fetches the page by type, id and date from
 * AppUtils.pageUrl with a GET request and renders the returned text in a WebView, or shows a retry
 * message on failure.
 */
package com.br.talrolor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import utils.AppUtils;

public class PageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        final WebView webView = (WebView) findViewById(R.id.pageView);
        RequestParams params = new RequestParams();
        // The intent extras Type, ID and date become the query parameters type, id and dt.
        params.put("type", getIntent().getStringExtra("Type"));
        params.put("id", getIntent().getStringExtra("ID"));
        params.put("dt", getIntent().getStringExtra("date"));
        new AsyncHttpClient().get(AppUtils.pageUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String page) {
                // The base URL lets relative links and images in the page resolve against
                // AppUtils.baseUrl.
                webView.loadDataWithBaseURL(AppUtils.baseUrl, page, "text/html", "UTF-8", null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String page, Throwable throwable) {
                AppUtils.showMessage(PageActivity.this, "Please try again");
            }
        });
    }
}
