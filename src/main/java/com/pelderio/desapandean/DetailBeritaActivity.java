/*
 * Activity that shows one news item from intent extras: a Picasso-loaded image, the title and
 * date, and an HTML body in a WebView. The body is wrapped in a minimal page with a viewport tag
 * so it fits the device width.
 */
package com.pelderio.desapandean;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class DetailBeritaActivity extends AppCompatActivity {
    ImageView btBack,news_image;
    TextView news_title,news_date, news_des;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_berita);

        btBack=findViewById(R.id.btBack);
        news_image=findViewById(R.id.news_image);
        news_title=findViewById(R.id.news_title);
        news_date=findViewById(R.id.news_date);

        // The image URL comes straight from the "newsImage" extra and is loaded asynchronously
        // into the view.
        Picasso.get().load(getIntent().getStringExtra("newsImage")).into(news_image);
        news_title.setText(getIntent().getStringExtra("newsTitle"));
        news_date.setText(getIntent().getStringExtra("newsDate"));
        WebView newsWebView = findViewById(R.id.news_webview);

        WebSettings webSettings = newsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); // Aktifkan JavaScript jika diperlukan
        webSettings.setLoadWithOverviewMode(true); // Muat konten dalam mode overview
        webSettings.setUseWideViewPort(true); // Sesuaikan lebar viewport untuk gambar besar

        // If the extra is absent, Java string concatenation puts the text "null" into the page
        // body.
        String htmlContent = getIntent().getStringExtra("newsDes");
        // The viewport meta tag makes the page width match the screen, so the body is not laid out
        // at desktop width.
        String htmlData = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>" + htmlContent + "</body></html>";

        // A null base URL means relative links or images inside the HTML have no base to resolve
        // against.
        newsWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes this screen and returns to the one below it on the back stack.
                finish();
            }
        });
    }
}
