/*
 * Shows a short guide for the overlay step of the opt-in flow in a dimmed window pinned to the
 * bottom of the screen, then closes on any touch, a back press, or, on the older layout, after
 * three seconds. onCreate reads the stored Android 11 strategy number from PreferencesManager and
 * uses it to choose the layout. When that number is above zero on API 30 and up,
 * selectRightAnimation sets up the matching views. On API 30 and up, each display is also reported
 * to Firebase Analytics and as a Calldorado stat.
 */
package com.calldorado.optin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.transition.Explode;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.Calldorado;
import com.google.firebase.analytics.FirebaseAnalytics;

public class OverlayGuideActivity extends AppCompatActivity {

    private ConstraintLayout rootLayout;
    private WindowManager.LayoutParams layoutParams;
    private Window window;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch that reaches this window ends the activity, including the outside-touch
        // notice enabled by FLAG_WATCH_OUTSIDE_TOUCH. The event is still passed on afterwards.
        OverlayGuideActivity.this.finish();

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        window = getWindow();

        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        // SHOW_WHEN_LOCKED, TURN_SCREEN_ON and DISMISS_KEYGUARD let the guide appear even when the
        // device is locked or the screen is off.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setFinishOnTouchOutside(true);
        // The slide-up entry animation is requested both before and after super.onCreate; both
        // calls ask for the same transition.
        overridePendingTransition(R.anim.optin_slide_up, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setEnterTransition(new Explode());
            window.setExitTransition(new Explode
                    ());
        }

        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.optin_slide_up, 0);

        // SDK_INT above Q means API 30 or later. The stat name embeds the strategy number, so
        // strategy 2 sends "optin2_a11_displayed". The analytics bundle carries the strategy name,
        // here "animated".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) { // Android 11+
            Bundle bundle = new Bundle();
            bundle.putString("strategy", PreferencesManager.getInstance(this).getOverlayA11StrategyName());

            FirebaseAnalytics.getInstance(this).logEvent("optin_a11_displayed", bundle);

            Calldorado.sendStat(this.getApplicationContext(), "optin" +
                    PreferencesManager.getInstance(this).getOptinOverlayA11Strategy() + "_a11_displayed");
        }

        long strategy = PreferencesManager.getInstance(this).getOptinOverlayA11Strategy();

        // A strategy of 0, the default, or any device below API 30 falls back to the older layout.
        // A strategy above 3 still gets the Android 11 layout, but selectRightAnimation matches no
        // case for it and leaves the views as the layout defines them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && strategy > 0) { // Android 11+ with a guide strategy set
            setContentView(R.layout.activity_overlay_guide_11);

            selectRightAnimation();

        } else {
            setContentView(R.layout.activity_overlay_guide);

            // The Handler is created on the main thread in onCreate, so the delayed finish runs on
            // the UI thread 3000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        OverlayGuideActivity.this.finish();

                    } catch (Exception e) {
                    }
                }
            }, 3000);
        }

        // The window attributes are read, changed and written back with setAttributes so the new
        // values take effect. The result is a full-width, content-high panel at the bottom, over a
        // light dim of 0.2.
        layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.x = 1;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.2f;

        window.setAttributes(layoutParams);

        // Both layouts must contain overlay_root, because the click listener is set on it without
        // a null check.
        rootLayout = findViewById(R.id.overlay_root);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayGuideActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks for the slide-down exit animation as the activity goes away.
        overridePendingTransition(0, R.anim.optin_slide_down);
    }

    /**
     * Only the search strategy (case 3) calls this; it puts the app name on the clipboard as plain
     * text. If the clipboard service is unavailable, the copy is skipped.
     */
    private void copyAppNameToClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipboardData = ClipData.newPlainText("App name", Utils.getAppName(this));

        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipboardData);
        }
    }

    private void selectRightAnimation() { // Android 11+
        TextView topAppName = findViewById(R.id.overlay_guide_activity_top_tv);
        TextView bottomAppName = findViewById(R.id.overlay_guide_app_name_bottom);
        AppCompatImageView topAppIconAst = findViewById(R.id.overlay_guide_app_icon_top);
        AppCompatImageView bottomAppIconAst = findViewById(R.id.overlay_guide_app_icon_bottom);
        AppCompatImageView constantAst = findViewById(R.id.overlay_guide_constant_asset_iv);
        long strategy = PreferencesManager.getInstance(this).getOptinOverlayA11Strategy();

        Log.d("OverlayGuideActivity", "selectRightAnimation: " + strategy);

        // The number comes from remote config; 1, 2 and 3 match the names returned by
        // getOverlayA11StrategyName.
        switch ((int) strategy) {
            case 1: // finger_constant
                setAppIconView(bottomAppIconAst);
                setAppNameText(bottomAppName);
                setStyledAppName(topAppName);

                break;
            case 2: // animated
                // The animated variant hides the bottom name, the bottom icon and the static
                // image. It shows the top icon and the animation view, and left-aligns the styled
                // text.
                bottomAppName.setVisibility(View.GONE);
                bottomAppIconAst.setVisibility(View.GONE);
                constantAst.setVisibility(View.GONE);
                topAppIconAst.setVisibility(View.VISIBLE);

                setAppIconView(topAppIconAst);

                topAppName.setGravity(Gravity.START);

                setStyledAppName(topAppName);

                findViewById(R.id.overlay_guide_activity_animation).setVisibility(View.VISIBLE);

                break;
            case 3: // search_constant
                setAppIconView(bottomAppIconAst);
                setAppNameText(bottomAppName);

                // The search variant replaces the top text with a fixed string instead of the
                // styled app name, and swaps the static image for the search drawable.
                topAppName.setText(getString(R.string.overlay_guide_static_2));

                constantAst.setImageResource(R.drawable.ic_optin_overlay_static_search);

                copyAppNameToClipboard();

                break;
        }
    }

    private void setAppIconView(AppCompatImageView imageView) {
        Drawable appIcon;

        try {
            // Uses the icon of this app's own package. If the package lookup fails, the exception
            // is only logged and the image keeps its layout default.
            appIcon = getPackageManager().getApplicationIcon(getPackageName());
            imageView.setImageDrawable(appIcon);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setAppNameText(TextView textView) {
        textView.setText(Utils.getAppName(this));
    }

    /**
     * Fills the "app-name" placeholder in the guide string and bolds the first occurrence of the
     * name. With the text "Find app-name below" and the name "Dialer", the result is "Find Dialer
     * below" and the bold span covers 5 to 11. The finished text must contain the name, because
     * indexOf returning -1 would give setSpan an invalid range.
     */
    private void setStyledAppName(TextView textView) {
        String appName = Utils.getAppName(this);
        String overlayGuideText = getString(R.string.overlay_guide_static_1);
        String text = overlayGuideText.replace("app-name", appName);
        int indexOfAppName = text.indexOf(appName);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), indexOfAppName,
                indexOfAppName + appName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableStringBuilder);
    }
}
