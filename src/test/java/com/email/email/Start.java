/*
 * Robolectric runs the app with native graphics. launch() builds each activity and drains the main
 * looper, so any activity it starts is recorded on the application shadow. start() then takes
 * those recorded intents one by one until none are left. The last launched activity that is not
 * finishing becomes the screen that print() lists and save() draws.
 */
package com.email.email;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start of the app (README): starts the launcher activity, or the activity named by
 * -Dactivity, follows each activity of the app that it starts, then prints the screen it ends on
 * and saves it as target/screen.png. Run with: mvn -q test -Dtest=Start [-Dactivity=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty or missing property means the app's launcher intent; otherwise the property is
        // used as a fully qualified class name in this app's package.
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        Activity shown = launch(intent);
        Intent next;
        // getNextStartedActivity removes one recorded intent per call. Activities started by an
        // activity launched inside the loop are queued too, so the loop follows a whole chain of
        // starts.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // launch() needs a class name to load. Intents with no explicit component, or naming a
            // class the package manager does not know, are only reported.
            if (next.getComponent() == null || !isAppActivity(context, next)) {
                System.out.println("started outside the app: " + next);
                continue;
            }
            Activity started = launch(next);
            // An activity that finishes in setup, such as one that forwards to another and closes,
            // does not replace the screen. The first activity is kept even if finishing, which the
            // next line reports.
            if (!started.isFinishing()) shown = started;
        }
        System.out.println("screen: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
        View root = shown.getWindow().getDecorView();
        print(shown, root, "  ");
        save(root, new File("target/screen.png"));
    }

    private static boolean isAppActivity(Context context, Intent intent) {
        try {
            // The lookup throws NameNotFoundException for a component that is not declared; that
            // case counts as outside the app.
            ActivityInfo info = context.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the test classpath by name. The cast is unchecked, so a
        // non-activity class only fails inside buildActivity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start: " + type.getName());
        // Passing the intent makes it the activity's getIntent(). setup() drives create, start,
        // resume and visibility.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs tasks posted during setup, so their startActivity calls are recorded before the
        // caller reads the queue.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void print(Activity activity, View view, String indent) {
        // Invisible and gone views are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids made at runtime have no resource entry, and the lookup throws; the numeric
                // id is printed instead.
                line.append(" #").append(activity.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        // A TextView with text prints as, for example, `    TextView #title "Inbox"`. Empty text
        // adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds two spaces of indent.
                print(activity, ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(View root, File file) throws IOException {
        // A view that was never measured has zero size. A zero width or height falls back to
        // 480×800 so createBitmap gets positive dimensions.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ is created there if missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getPath());
    }
}
