/*
 * Launches the app against a local CommonsServer and prints the title, drawer entries and
 * thumbnail URLs it ends up showing. start() needs the system properties set before the activity
 * is built. idleUntil, which GalleryMainActivityTest also uses, lets background network work
 * finish while it steps the main looper.
 */
package io.github.veltavik.wikimediagallery.landing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;

import commons.CommonsServer;

import io.github.veltavik.wikimediagallery.api.ImageListResult;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here: serves stubs/commons from the Commons stand-in on a free loopback port,
 * points wikimedia.url and remoteconfig.url at it, launches GalleryMainActivity under Robolectric
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryStart {

    @Test
    public void start() throws Exception {
        CommonsServer server = new CommonsServer(new File("stubs/commons"), 0);
        // GalleryModule reads this property when the WikimediaApi is first provided, so it has to
        // be set before anything asks for the API.
        System.setProperty("wikimedia.url", server.getUrl());
        System.setProperty("remoteconfig.url", server.getRemoteConfigUrl());
        try {
            GalleryMainActivity activity = Robolectric.buildActivity(GalleryMainActivity.class).setup().get();
            // Waits for both the loaded data and at least one bound thumbnail row, so the printed
            // output matches what is on screen.
            idleUntil(() -> activity.getData() != null && activity.galleryThumbsRecycler.getChildCount() > 0);

            System.out.println("Title: " + activity.getTitle());
            Menu drawer = activity.navigationView.getMenu();
            for (int i = 0; i < drawer.size(); i++) {
                System.out.println("Drawer: " + drawer.getItem(i).getTitle());
            }
            ImageListResult shown = activity.getData();
            for (int i = 0; i < shown.numPages(); i++) {
                System.out.println("Thumbnail: " + shown.getPage(i).getThumbUrl());
            }
        } finally {
            // Runs even on a timeout, so the port is released.
            server.stop();
        }
    }

    /**
     * Runs the main looper, with its clock following real time, until the condition holds or ten
     * seconds pass.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out at uptime " + SystemClock.uptimeMillis());
            }
            // The real sleep lets background threads make progress, and advancing the looper by
            // the same 10 ms keeps its clock in step and runs whatever those threads posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }
}
