package com.pelrara.cobiporc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.pelrara.cobiporc.app.Prefs;
import com.pelrara.cobiporc.app.SecureHTTPRequete;
import com.pelrara.cobiporc.app.StoreManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.CooperativeServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts on an empty StoreManager.PATH, with the server stand-in serving a copy of
 * stubs/data through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected static final String LOGIN = "demo";
    protected static final String PASSWORD = "cochon22";

    protected File data;
    protected CooperativeServer server;

    @Before
    public void startStandIn() throws Exception {
        delete(new File(StoreManager.PATH).toPath());
        new File(StoreManager.PATH).mkdirs();
        data = Files.createTempDirectory("stand-in").toFile();
        copy(new File("stubs/data").toPath(), data.toPath());
        SecureHTTPRequete.encryptedPassword = null;
        online();
    }

    @After
    public void stopStandIn() throws Exception {
        server.stop();
        delete(data.toPath());
    }

    /** Starts the stand-in again on the data it was given, or for the first time. */
    protected void online() throws Exception {
        server = new CooperativeServer(data, data);
    }

    /** The server can no longer be reached. */
    protected void offline() {
        server.stop();
    }

    /** One of the stand-in's files. */
    protected JSONObject standIn(String file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(data, file).toPath()), StandardCharsets.UTF_8));
    }

    /** Sets (or, given null, removes) the value at path in one of the stand-in's files, then restarts it. */
    protected void editStandIn(String file, String path, Object value) throws Exception {
        File f = new File(data, file);
        JSONObject json = standIn(file);
        String[] keys = path.split("/");
        JSONObject parent = json;
        for (int i = 0; i < keys.length - 1; i++)
            parent = parent.getJSONObject(keys[i]);
        if (value == null)
            parent.remove(keys[keys.length - 1]);
        else
            parent.put(keys[keys.length - 1], value);
        Files.write(f.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        offline();
        online();
    }

    /** The state that a first launch and a login leave, reached through the app's own code. */
    protected void loggedIn() {
        SecureHTTPRequete.downloadAppDependencies();
        assertTrue(new SecureHTTPRequete(LOGIN, PASSWORD).checkLoginForClient());
        new Prefs().setFirstLaunch(false);
        SecureHTTPRequete.encryptedPassword = null;
    }

    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper until no progress dialog shows. */
    protected static void idleWhileProgress() throws InterruptedException {
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Starts the activity that from has started, as the system would. */
    protected static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> activity = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, next).setup().get();
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) ? (AlertDialog) dialog : null;
    }

    /** Clicks a button of the dialog; the dialog hands the click on through the main looper. */
    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static String read(String file) {
        return StoreManager.readJsonFromFileName(file);
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator)
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void delete(Path path) throws IOException {
        if (!Files.exists(path))
            return;
        try (Stream<Path> paths = Files.walk(path)) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(p);
        }
    }
}
