/*
 * Each test gets a fresh copy of stubs/content in a temporary folder, served by ContentServer,
 * plus a new AppManager instance. This lets tests edit the served files and start without the
 * previous test's singleton state. Tests launch MainActivity through Robolectric and drive its
 * main looper with runUntil. After each test the activity's timer is cancelled and the server is
 * stopped.
 */
package briterix.tuan.cosplaywallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Launches MainActivity as the launcher does, against the content server on a copy of the sample data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File content;
    protected HttpsServer server;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        content = tmp.newFolder("content");
        Path from = Paths.get("stubs/content");
        // The stream from Files.walk is closed by the try. Only regular files are copied, and
        // their parent folders are created first because Files.copy does not create them.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator)
                if (Files.isRegularFile(p)) {
                    // Keeps the relative layout, so stubs/content/s/X lands at content/s/X.
                    Path to = content.toPath().resolve(from.relativize(p).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(p, to);
                }
        }
        server = ContentServer.start(content);
        newProcess();
        // Granted up front so launches skip the permission request.
        // storagePermissionIsAskedAtStart denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() throws Exception {
        // java.util.Timer runs on its own thread, so it is cancelled before the server goes away.
        if (controller != null)
            timer(controller.get()).cancel();
        server.stop(0);
    }

    /** A new process: AppManager is created anew, as its class would load again. */
    protected static void newProcess() throws Exception {
        // Reflection reaches the private constructor and the static ourInstance field. Replacing
        // the instance drops every value the old AppManager held.
        Constructor<AppManager> c = AppManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field f = AppManager.class.getDeclaredField("ourInstance");
        f.setAccessible(true);
        f.set(null, c.newInstance());
    }

    protected static Timer timer(MainActivity activity) throws Exception {
        Field f = MainActivity.class.getDeclaredField("myTimer");
        f.setAccessible(true);
        return (Timer) f.get(activity);
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    protected static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // Twenty seconds unless the caller passes its own limit.
        return runUntil(done, 20000);
    }

    /** Advances the main looper in 10 ms steps, as the app's timer ticks, until done or the time passes. */
    protected static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // The limit is wall-clock time. idleFor advances Robolectric's clock, while the 2 ms sleep
        // gives real time to work on other threads, such as the content server.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean())
                return true;
            Thread.sleep(2);
        }
        return false;
    }

    protected static AppManager app() {
        return AppManager.getInstance();
    }

    protected MainActivity launchLoaded() throws Exception {
        MainActivity activity = launch();
        // State 11 is the loaded state the tests check for. The result of runUntil is ignored
        // here, so each test's own assertions catch a launch that never loads.
        runUntil(() -> app().current_state == 11);
        return activity;
    }
}
