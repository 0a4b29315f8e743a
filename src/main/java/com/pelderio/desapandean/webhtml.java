/*
 * Opens a WebView with JavaScript enabled and loads the address from the "link" extra, with a back
 * button that closes the screen. The layout comes from layout(), so a subclass can swap the
 * screen. Its layout must still contain the webView and btBack ids, or the lookups here fail.
 */
package com.pelderio.desapandean;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the letter whose address comes in the "link" extra.
 */
public class webhtml extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("link"));
        ImageView btBack = findViewById(R.id.btBack);
        btBack.setOnClickListener(v -> finish());
    }

    int layout() {
        return R.layout.webhtml;
    }
}
