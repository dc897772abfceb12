/*
 * Shows a title and either a web page or plain text from the intent; the content decides which
 * view stays visible. ProtocolNewActivity reuses the extra keys.
 */
package com.valrovan.official.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the user agreement or a notice: a web page for a URL, else the text itself.
 */
public class ProtocolActivity extends BaseActivity {
    protected static final String EXTRA_TITLE = "title";
    protected static final String EXTRA_CONTENT = "content";

    public static void showProtocolDialog(Context context, String title, String urlOrText) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, urlOrText);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_ovs_protocol"));
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        ((TextView) findViewById(id("ln_ovs_protocol_title"))).setText(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = findViewById(id("ln_ovs_web_protocol"));
        TextView text = findViewById(id("ln_ovs_notice_content_txt"));
        if (content != null && content.matches("(?i)https?://.*")) {
            text.setVisibility(View.GONE);
            // A plain WebViewClient keeps followed links inside this view instead of handing them
            // to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(content);
        } else {
            webView.setVisibility(View.GONE);
            text.setText(content);
        }
        // The on-screen back button behaves exactly like the system Back.
        findViewById(id("ln_ovs_protocol_back_btn")).setOnClickListener(v -> onBackPressed());
    }
}
