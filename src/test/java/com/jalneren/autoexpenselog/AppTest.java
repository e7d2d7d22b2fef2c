package com.jalneren.autoexpenselog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The host's part of every test: the app's fixed paths (its database under /data/data and its
 * exports under /sdcard/carlogger) lie on this machine's disk under Robolectric, so each test
 * starts from a freshly installed app, as a device would. The app is then started from the
 * manifest's launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final File APP_DIR = new File("/data/data/com.jalneren.autoexpenselog");
    static final File SDCARD_DIR = new File("/sdcard/carlogger");

    @Before
    public void installApp() {
        deleteAll(APP_DIR);
        deleteAll(SDCARD_DIR);
        APP_DIR.mkdirs();
    }

    static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainMenu the way the launcher does: through the manifest's launcher intent. */
    static ActivityController<MainMenu> startApp() {
        Context context = context();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainMenu.class, intent).setup();
    }

    /**
     * Lets the app's worker threads (unnamed, "Thread-n") finish and runs what they post to the
     * main thread, until none is left.
     */
    static void finishWork() {
        for (int round = 0; round < 50; round++) {
            boolean waited = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("Thread-") && thread != Thread.currentThread()) {
                    try {
                        thread.join(10000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    waited = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!waited) {
                return;
            }
        }
    }
}
