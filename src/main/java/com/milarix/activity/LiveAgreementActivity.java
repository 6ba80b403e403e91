/*
 * Shows the user agreement page in a WebView under a top bar titled in code, and closes the screen
 * from its back button.
 */
package com.milarix.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.soldafen.soldafen.R;

import com.milarix.base.BaseActivity;

public class LiveAgreementActivity extends BaseActivity {
    @Bind(R.id.agreement_webView)
    WebView agreement_webView;
    @Bind(R.id.top_title_text)
    TextView textView_title;
    @Bind(R.id.top_ib_left)
    ImageButton top_ib_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_agreement_activity);
        ButterKnife.bind(this);
        textView_title.setText("用户协议");
        top_ib_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // JavaScript is allowed for the page, while zoom is turned off together with its on-screen
        // controls.
        WebSettings settings = agreement_webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        agreement_webView.setWebChromeClient(new WebChromeClient());
        // Cancelling on any SSL error stops the load instead of proceeding, so a page with a bad
        // certificate is not shown.
        agreement_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handle, SslError error) {
                handle.cancel();
            }
        });
        // Clicks on the WebView also finish the activity, the same as the back button.
        agreement_webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Loaded last, after settings and clients are in place, so the first load already uses
        // them.
        agreement_webView.loadUrl("https://video.livehost.example/http/agreement");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
