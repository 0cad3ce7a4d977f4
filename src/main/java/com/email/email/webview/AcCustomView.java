/*
 * Supplies a Calldorado custom view holding a WebView that shows a bundled local page. When that
 * page navigates to an https address, the address goes to MainActivity as the AC_EMAIL_SELECTED
 * extra and the WebView reloads the local page.
 */
package com.email.email.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.email.email.MainActivity;
import com.email.email.R;

public class AcCustomView extends CalldoradoCustomView {


    public AcCustomView(Context context) {
        super(context);
    }

    @Override
    public View getRootView() {
        // Inflates into the group from getLinearViewGroup; with a non-null parent, inflate returns
        // that parent, so the cast and the returned root refer to it.
        LinearLayout root = (LinearLayout) View.inflate(getContext(),R.layout.new_ac_custom_view, getLinearViewGroup());

        WebView webView = root.findViewById(R.id.ac_webView);



        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("OnPage1","onPageFinished: "+url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                Log.d("OnPage2","onPageStarted: "+url);
                // Other addresses, including the local file page itself, stay in the WebView.
                if(url.startsWith("https://")){
                    // NEW_TASK is required because the start comes from a view's context, which
                    // need not be an activity.
                    getContext().startActivity(new Intent(getContext(), MainActivity.class)
                            .putExtra("AC_EMAIL_SELECTED",url)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    webView.loadUrl("file:///android_asset/www/index.htm");
                }
            }
        });
        webView.loadUrl("file:///android_asset/www/index.htm");

        return root;
    }

}
