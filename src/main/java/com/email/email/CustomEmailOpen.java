/*
 * Shows one saved email service in a WebView, with a title bar, a progress bar and navigation
 * buttons. The launching intent must carry the title under "baslik" and the address under "url",
 * which CustomEmails supplies. The address is also kept in a static field so the home button can
 * reload it. Leaving the screen starts the list or the main activity and finishes this one.
 */
package com.email.email;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomEmailOpen extends Activity {
    TextView titleView;
    ProgressBar progressBar = null;
    /**
     * Shared across instances. It holds the address of the most recently opened screen and is set
     * in onCreate.
     */
    public static String emailUrl;
    private WebView webView;

    public void anaSayfa(View v){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }
    public void emailAnasayfa(View v){

        webView.loadUrl(emailUrl);
    }

    public void geriDon(View v){
        Intent intent = new Intent(this,CustomEmails.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if(webView.canGoBack()){
            webView.goBack();
        }
        else{
            Intent intent = new Intent(this,CustomEmails.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_email_open);
        titleView = findViewById(R.id.tvTitle);
        // Extras must be present, since both values are read from this bundle.
        Bundle extras = getIntent().getExtras();
        String title = extras.getString("baslik");
        String url = extras.getString("url");
        emailUrl= url;
        titleView.setText(title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }

        webView = findViewById(R.id.webView2);
        final WebSettings webSettings = webView.getSettings();

        webView.loadUrl(url);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        progressBar =  findViewById(R.id.web_view_progress_bar2);
        registerForContextMenu(webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view,int newProgress) {
                // The bar reappears whenever a load reports under 100 after being hidden, and
                // hides again at exactly 100. For example, 30 shows it at 30 percent, and 100
                // hides it.
                if(newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE){
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }

                progressBar.setProgress(newProgress);
                if(newProgress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }

            }
        });
    }
}
