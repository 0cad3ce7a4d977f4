/*
 * Shows a strip along the bottom of the screen with the app's icon and an animated vector
 * drawable, even over the lock screen. onCreate sets up the window, starts the animation, and
 * starts a background thread that restarts it on the UI thread every two seconds. That thread only
 * stops when onDestroy interrupts it. A click on the root layout, a touch outside the window or
 * the back key all finish the activity.
 */
package com.email.email;

import android.os.Build;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.transition.Explode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class OverlayOverlay extends AppCompatActivity {
    public static final String TAG = "OverlayOverlay";
    private ConstraintLayout rootLayout;
    private ImageView animationView;
    private WindowManager.LayoutParams layoutParams;
    private Window window;
    private ImageView appIconView;
    private Thread animationThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        window = getWindow();
        // These flags let the window show over the lock screen and wake the display.
        // NOT_TOUCH_MODAL lets touches outside pass to the windows behind. WATCH_OUTSIDE_TOUCH
        // still delivers those touches as ACTION_OUTSIDE, which dispatchTouchEvent uses to close
        // the overlay.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.setFinishOnTouchOutside(true);

        overridePendingTransition(R.anim.slide_in, 0);

        // Explode and window transitions only exist from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setEnterTransition(new Explode());
            window.setExitTransition(new Explode());
        }

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, 0);
        setContentView(R.layout.activity_overlay_overlay);

        // Bottom gravity with full width and wrap-content height sizes the window to the layout's
        // height along the bottom edge. A dimAmount of 0.2 is the dim level used behind the window
        // when dimming is enabled.
        layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.x = 1;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.2f;
        window.setAttributes(layoutParams);

        appIconView = findViewById(R.id.overlay_app_icon);
        animationView = findViewById(R.id.cb_animation);

        // reference the animated vector drawable resource
        final AnimatedVectorDrawableCompat animation =
                AnimatedVectorDrawableCompat.create(this, R.drawable.avd_anim);

        // tie the animation to the ImageView
        animationView.setImageDrawable(animation);
        // start the animation!
        animation.start();

        //Make animation run again on a timer, until onDestroy interrupts it;
        animationThread = new Thread(new Runnable() {
            // The loop's only exit is the InterruptedException thrown by sleep. Other exceptions
            // are printed and the loop goes on. Each restart is posted to the view so that start()
            // runs on the UI thread. The first pass restarts the animation straight after the
            // start() call above.
            public void run() {
                while (true) {
                    try {
                        animationView.post(new Runnable() {
                            public void run() {
                                animation.start();
                            }
                        });
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        // Returning ends the thread; onDestroy sends the interrupt.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        animationThread.start();

        // Shows this application's own launcher icon.
        appIconView.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        rootLayout = findViewById(R.id.overlay_root);
        rootLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both finish() and the default back handling close the activity.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this interrupt the thread would keep posting restarts to a view whose activity
        // is gone.
        animationThread.interrupt();
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE only arrives because of WATCH_OUTSIDE_TOUCH. Returning false leaves the
        // event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finish();
            return false;
        }
        return super.dispatchTouchEvent(event);
    }
}
