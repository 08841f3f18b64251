package com.minodex.lektz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minodex.lektz.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import minodex.lektzlite.R;
import server.LektzServer;

/**
 * Runs the app under Robolectric as a user would: starts the server stand-in, taps the launcher
 * icon, brings up each activity that the app starts, allows the permissions it asks for, and
 * reads what a screen shows.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts the server stand-in (which points the app at it) on a copy of its data in which the
     * users and redeem codes are those of src/test/resources/server/data (users who own paid
     * books, unused codes for them), and runs AsyncTasks in line.
     */
    public static void prepare() throws Exception {
        if (System.getProperty("lektz.server.data") == null) {
            Path shipped = Paths.get("stubs/server/data").toAbsolutePath();
            Path copy = Files.createTempDirectory("lektz-test-data");
            try (Stream<Path> files = Files.walk(shipped)) {
                for (Path from : (Iterable<Path>) files::iterator) {
                    Files.copy(from, copy.resolve(shipped.relativize(from).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            for (String name : new String[] {"users.json", "redeem.json"}) {
                try (InputStream in = AppHost.class.getResourceAsStream("/server/data/" + name)) {
                    Files.copy(in, copy.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            System.setProperty("lektz.server.data", copy.toString());
        }
        startServer();
    }

    /** Starts the server stand-in, on its data as shipped unless prepare() came first, and runs AsyncTasks in line. */
    public static void startServer() throws Exception {
        LektzServer.start();
        LektzServer.reset();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Taps the launcher icon: SplashActivity, its 2-second hand-over, and what it starts. */
    public static Activity launch() throws Exception {
        Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return open(icon);
    }

    /** Starts the activity of this intent and follows what it starts in turn. */
    public static Activity open(Intent intent) throws Exception {
        Activity shown = start(intent);
        idle(2000);
        return follow(shown);
    }

    /**
     * Brings up, in the order they were asked for, the activities the app has asked to start
     * since the last call; returns the one on top.
     */
    public static Activity follow(Activity current) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, next); // Robolectric hands the newest first
        }
        for (Intent intent : started) {
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                current = start(intent);
                idle(2000);
            }
        }
        return started.isEmpty() ? current : follow(current);
    }

    private static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // The permission dialog covers the screen; the user taps Allow.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            controller.pause();
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            controller.resume();
        }
        idle(100);
        return activity;
    }

    /** Taps the store button in the library screen's action bar; returns the store that shows. */
    public static Activity openStore(Activity library) throws Exception {
        library.getActionBar().getCustomView().findViewById(R.id.ivStore).performClick();
        return follow(library);
    }

    /** Types the e-mail and password on the login screen and taps Login; returns what shows next. */
    public static Activity logIn(Activity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.etLektzId)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.bLogin).performClick();
        idle(2000);
        return follow(login);
    }

    /** Lets the main thread run what is due in the next given milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the shown text views on the activity's screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
