package com.calldorado.android.ui.debugDialogItems;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.view.ViewGroup;

import com.calldorado.android.CalldoradoApplication;

/**
 * Stand-in for the Calldorado SDK's debug helpers. Sending and getting the config talk to the
 * SDK's servers, which are not rebuilt: the config is saved, and the listener is told that the
 * work started and, on the next turn of the main thread, that it is done.
 */
public class DebugUtil {

    /** Told when a debug action starts and when it is done. */
    public interface ProgressListener {
        void onStart();

        void onDone();
    }

    public static ViewGroup createRootLayout(Context context) {
        ScrollView root = new ScrollView(context);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    public static void sendConfig(Context context, ProgressListener listener) {
        run(context, listener);
    }

    public static void updateConfig(Context context, ProgressListener listener) {
        run(context, listener);
    }

    private static void run(Context context, ProgressListener listener) {
        listener.onStart();
        CalldoradoApplication application = CalldoradoApplication.getInstance(context);
        application.getConfigStorage().save(application.getClientConfig());
        new Handler(Looper.getMainLooper()).post(listener::onDone);
    }
}
