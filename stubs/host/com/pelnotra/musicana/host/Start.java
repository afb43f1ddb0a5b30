/*
 * The start: the host's part of launching the app under Robolectric as a phone launches it after
 * a fresh install. It puts the seed songs in the media store (MediaStoreProvider), runs the
 * online services' stand-in (OnlineServer) for the app's requests, starts the package's launcher
 * activity, drags the language picker to a language and presses the
 * button, answers the storage permission request with "allow", follows each activity the app
 * starts until none follows, then saves the screen as target/start.png and prints its visible
 * texts, one a line, on standard output. Everything on screen comes from the app's classes.
 *
 *   mvn -B -q test-compile exec:java -Dexec.classpathScope=test \
 *       -Dexec.mainClass=com.pelnotra.musicana.host.Start -Drobolectric.usePreinstrumentedJars=false \
 *       [-Dexec.arguments=Español]
 */
package com.pelnotra.musicana.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelnotra.musicana.OnlineHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private static final String LANGUAGE = "start.language";

    public static void main(String[] args) {
        System.setProperty(LANGUAGE, args.length > 0 ? args[0] : "English");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // standard output carries the screen's texts only; what else is printed goes to stderr
        PrintStream texts = System.out;
        System.setOut(System.err);
        // the online stand-in, with image loads sent there too, so nothing leaves the machine
        OnlineHost online = new OnlineHost();
        try {
            printTexts(texts, mainScreen());
        } finally {
            online.stop();
            System.setOut(texts);
        }
    }

    /** Starts the app and follows it to the screen it settles on; saves that as target/start.png. */
    private static View mainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.seed(app);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new AssertionError("The manifest declares no launcher activity");
        }
        ActivityController<? extends Activity> controller = launch(intent);
        pickLanguage(controller.get(), System.getProperty(LANGUAGE, "English"));

        // each screen may ask for permissions or start the next one, now or after a delay
        for (int hop = 0; hop < 5; hop++) {
            Activity current = controller.get();
            allowRequestedPermissions(app, current);
            settle();
            Intent next = nextOwnActivity(app);
            if (next == null) {
                break;
            }
            controller.pause().stop();
            if (current.isFinishing()) {
                controller.destroy();
            }
            controller = launch(next);
        }
        settle();

        View root = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.err.println(controller.get().getClass().getName() + " -> " + png.getAbsolutePath());
        return root;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The latest started intent that opens one of the app's activities, with its component set;
     * the others (the permission dialog) are dropped.
     */
    private static Intent nextOwnActivity(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.resolveActivity(app.getPackageManager());
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                shadowOf(app).clearNextStartedActivities();
                return new Intent(intent).setComponent(component);
            }
        }
        return null;
    }

    /** On a screen with a picker, moves it down to the language and presses the screen's button. */
    private static void pickLanguage(Activity activity, String language) {
        View root = activity.getWindow().getDecorView();
        NumberPicker picker = find(root, NumberPicker.class);
        if (picker == null) {
            return;
        }
        settle();
        String[] shown = picker.getDisplayedValues();
        int index = -1;
        for (int i = 0; i < shown.length; i++) {
            if (shown[i].equalsIgnoreCase(language)) {
                index = i;
            }
        }
        if (index < 0) {
            throw new AssertionError("No language " + language + " in " + Arrays.toString(shown));
        }
        for (int i = 0; i < shown.length && picker.getValue() < index; i++) {
            dragOneRowUp(picker);
        }
        if (picker.getValue() != index) {
            throw new AssertionError("The picker stopped at " + shown[picker.getValue()]);
        }
        View button = findButton(root, picker);
        if (button == null) {
            throw new AssertionError("No button beside the language picker");
        }
        button.performClick();
    }

    /** Drags the picker's wheel up by one row, slowly, as a finger does. */
    private static void dragOneRowUp(NumberPicker picker) {
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        // the wheel shows three rows; the first touch-slop pixels only start the drag
        float distance = picker.getHeight() / 3f + ViewConfiguration.get(picker.getContext()).getScaledTouchSlop();
        long down = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            idle(50);
            picker.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y - distance * step / 10, 0));
        }
        idle(500);
        picker.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x, y - distance, 0));
        settle();
    }

    /** Grants what the activity asked for and hands it the result, as the system dialog's "allow". */
    private static void allowRequestedPermissions(Application app, Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread for two seconds of clock time while background work finishes. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findButton(View view, View skip) {
        if (view == skip || !view.isShown()) {
            return null;
        }
        if (view.isClickable() && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i), skip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the text of every TextView that shows on screen, in view-tree order. */
    private static void printTexts(PrintStream out, View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && !text.toString().replaceAll("[\\s\\u00A0]", "").isEmpty()) {
                out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(out, group.getChildAt(i));
            }
        }
    }
}
