/*
 * A JUnit rule that gives each test fresh SDK state and a live local server. before() resets the
 * singletons and download progress and writes the setting file, and after() stops the server.
 * Tests drive the SDK through fetch(), which runs PushManager.initialize and then waits for the
 * prefetch service it starts. install and editStored shape the device and the stored data. await
 * is the shared polling helper: the server and the SDK work on real threads, while Robolectric's
 * main looper only moves when it is idled.
 */
package com.pribenia.commsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.service.DownloadService;
import com.pribenia.commsdk.service.ImageLoader;
import com.pribenia.commsdk.service.OnRunDownloadService;
import com.pribenia.commsdk.ui.PushManager;
import com.pribenia.pushserver.PushServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the push server stand-in on a free port, points the analytics setting file at it, mounts
 * external storage and clears the SDK's singletons, so that each test starts as a fresh install.
 */
public class PushServerRule extends ExternalResource {
    /**
     * Common prefix of the promoted package names. Tests append suffixes such as racer or puzzle.
     */
    public static final String PKG = "com.pribenia.promo.";
    public PushServer server;
    public Application app;

    @Override
    protected void before() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each class keeps a static field named instance. Nulling it by reflection makes the next
        // getInstance build anew, so no state carries over between tests. A singleton added to the
        // SDK must be listed here too.
        for (Class<?> c : new Class<?>[] {PushManager.class, CommonPre.class, ImageLoader.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // progressMap is static, so without this, entries from a download still running in an
        // earlier test would show up in size checks.
        DownloadService.progressMap.clear();
        // Port 0 lets the system pick a free port, and getBaseUrl reports the one chosen.
        server = new PushServer(0, new File("stubs/pushserver"));
        pointAt(server.getBaseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Writes the analytics stand-in's setting file. */
    public void pointAt(String baseUrl) throws IOException {
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "online_config.properties"))) {
            // Both path keys get the same base URL, so the fetch reaches the local server
            // whichever key the SDK reads.
            w.write("getenpath=" + baseUrl + "\ngetcnpath=" + baseUrl + "\nOpenDownOnServer=yes\n");
        }
    }

    /** Rewrites the stored push message, as if the server had sent it so. */
    public void editStored(String from, String to) {
        SharedPreferences prefs = app.getSharedPreferences("commsdk", 0);
        // A plain text replace on the stored JSON. If from does not occur, the value is unchanged.
        // If pushMsg is absent, an empty string is stored.
        prefs.edit().putString("pushMsg", prefs.getString("pushMsg", "").replace(from, to)).commit();
    }

    /** Installs a (non-system) package on the device. */
    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // applicationInfo is set so that the package manager lists the package as an installed
        // application. Its flags stay zero.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Runs the SDK's start-up fetch as an app start does, and the picture prefetch service it
     * starts once the list is in.
     */
    public void fetch() {
        // initialize does not wait for the list, so runPrefetch polls for the service start that
        // follows the stored list.
        PushManager.getInstance(app).initialize();
        runPrefetch();
    }

    /** Waits for PushManager's fetch to start OnRunDownloadService, then runs that service. */
    public void runPrefetch() {
        final Intent[] started = new Intent[1];
        await(() -> {
            Intent i = shadowOf(app).getNextStartedService();
            // getNextStartedService pops the queue, so other services started meanwhile are
            // consumed and skipped.
            while (i != null && !i.getComponent().getClassName().equals(OnRunDownloadService.class.getName())) {
                i = shadowOf(app).getNextStartedService();
            }
            // The assignment keeps the found intent for use outside the lambda. A null result
            // means polling goes on.
            return (started[0] = i) != null;
        });
        // Robolectric does not run started services by itself, so the service is built and given
        // one start command, with start id 1.
        OnRunDownloadService service = Robolectric.buildService(OnRunDownloadService.class, started[0]).create()
                .startCommand(0, 1).get();
        // Returns only after the service has stopped itself, which the tests take as the end of
        // its work.
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Polls until the condition holds, running the main looper meanwhile (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // Robolectric fakes the clock and Thread.sleep in test code; a latch waits in real time.
        for (int i = 0; i < 500; i++) {
            // Idling first lets posted callbacks run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // 500 rounds of 20 ms make up the ten-second limit.
                new CountDownLatch(1).await(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
