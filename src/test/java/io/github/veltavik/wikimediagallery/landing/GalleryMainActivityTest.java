/*
 * Robolectric tests that drive GalleryMainActivity end to end against the CommonsServer from
 * CommonsRule. Each test writes image files into category folders, builds the activity and waits
 * with idleUntil until the wanted category is loaded. They cover the first load and thumbnail
 * sizing, and the drawer's category list both with and without a remote config answer. They also
 * cover choosing categories and going back through them, the error view, and a landscape grid
 * across recreation. The helpers loaded and choose are the usual way a test waits for a category
 * and switches to another.
 */
package io.github.veltavik.wikimediagallery.landing;

import static io.github.veltavik.wikimediagallery.landing.GalleryStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.veltavik.wikimediagallery.CommonsRule;
import io.github.veltavik.wikimediagallery.R;
import io.github.veltavik.wikimediagallery.api.ImageListResult;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class GalleryMainActivityTest {

    @Rule
    public CommonsRule commons = new CommonsRule();

    @Test
    public void startShowsFirstCategoryThumbnails() throws Exception {
        commons.image("Bridges", "Arch.png", 200, 100);
        commons.image("Bridges", "Tower.png", 100, 200);

        ActivityController<GalleryMainActivity> controller = Robolectric.buildActivity(GalleryMainActivity.class).create();
        GalleryMainActivity activity = controller.get();
        // Checked right after create() and before start, to show that the loading view comes up
        // before any data.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        controller.start().postCreate(null).resume().visible();

        idleUntil(() -> activity.galleryThumbsRecycler.getChildCount() == 2
                && thumb(activity, 0).getDrawable() != null && thumb(activity, 1).getDrawable() != null);
        assertEquals("Bridges", activity.toolbar.getTitle());
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) activity.galleryThumbsRecycler.getLayoutManager()).getOrientation());
        ImageView arch = thumb(activity, 0);
        // Arch is 200 by 100, so its height is half its width; Tower, at 100 by 200, is twice as
        // tall as it is wide.
        assertEquals(arch.getWidth() / 2, arch.getHeight());
        assertEquals(thumb(activity, 1).getWidth() * 2, thumb(activity, 1).getHeight());

        Spanned credit = (Spanned) activity.imageCredit.getText();
        // The credit text must carry a link and a LinkMovementMethod, without which the link would
        // not respond to taps.
        assertNotNull(credit.getSpans(0, credit.length(), URLSpan.class)[0].getURL());
        assertTrue(activity.imageCredit.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void drawerListsFetchedCategoriesAndKeepsTheChoiceOnNextStart() throws Exception {
        commons.image("Alpha", "A.png", 10, 10);
        commons.image("Beta", "B.png", 10, 10);
        ActivityController<GalleryMainActivity> controller = Robolectric.buildActivity(GalleryMainActivity.class).setup();
        GalleryMainActivity activity = loaded(controller.get(), "Alpha");
        // The drawer lists the two category folders written above, in that order.
        assertEquals(Arrays.asList("Alpha", "Beta"), drawer(activity));

        choose(activity, "Beta");
        // The same activity instance goes through stop and restart, and must come back on Beta
        // rather than on the first category.
        controller.pause().stop().restart().start().resume();
        idleUntil(() -> drawer(activity).size() == 2);
        assertEquals("Beta", activity.toolbar.getTitle());
    }

    @Test
    public void drawerKeepsTheDefaultsWhenTheFetchAnswersLate() throws Exception {
        // A listening socket that never accepts or answers, so the remote config fetch sent to it
        // stays pending; try-with-resources closes it at the end.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Overrides, for this test, the address that CommonsRule set.
            System.setProperty("remoteconfig.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            commons.image("Lighthouses", "L.png", 10, 10);
            GalleryMainActivity activity = Robolectric.buildActivity(GalleryMainActivity.class).setup().get();
            loaded(activity, "Lighthouses");
            // With no fetched config, the drawer shows the three default categories, and of those
            // only Lighthouses has files here.
            assertEquals(Arrays.asList("Lighthouses", "Sunsets", "Waterfalls"), drawer(activity));
        }
    }

    @Test
    public void choosingACategoryClosesTheDrawerAndLoadsItFromTheTop() throws Exception {
        // These tests clear the remote config address and then use the three default category
        // names as drawer entries.
        System.clearProperty("remoteconfig.url");
        for (int i = 0; i < 12; i++) {
            commons.image("Lighthouses", "L" + i + ".png", 10, 10);
        }
        commons.image("Sunsets", "A wide sunset.png", 1000, 500);
        for (int i = 0; i < 50; i++) {
            commons.image("Sunsets", "S" + i + ".png", 10, 10);
        }
        GalleryMainActivity activity = loaded(Robolectric.buildActivity(GalleryMainActivity.class).setup().get(), "Lighthouses");
        // Scrolls away from the top, so the later check can show that choosing a category resets
        // the position to 0.
        activity.galleryThumbsRecycler.scrollToPosition(8);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idleUntil(() -> drawerOpen(activity));
        assertNotEquals(0, ((LinearLayoutManager) activity.galleryThumbsRecycler.getLayoutManager()).findFirstVisibleItemPosition());

        choose(activity, "Sunsets");
        idleUntil(() -> !drawerOpen(activity));
        ImageListResult sunsets = activity.getData();
        // 51 Sunsets files are written but 50 are expected, so the load stops at 50 pages.
        assertEquals(50, sunsets.numPages());
        // This is the thumbnail width the portrait layout asks for; the landscape test expects
        // 500.
        assertEquals(320, sunsets.getPage(0).getThumbWidth());
        assertEquals(0, ((LinearLayoutManager) activity.galleryThumbsRecycler.getLayoutManager()).findFirstVisibleItemPosition());

        // Choosing the category already shown must not reload: there is no loading view, and the
        // result is the very same object.
        choose(activity, "Sunsets");
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        assertSame(sunsets, activity.getData());
        activity.onBackPressed();
        loaded(activity, "Lighthouses");
    }

    @Test
    public void backWalksTheCategoryHistoryThenLeaves() throws Exception {
        System.clearProperty("remoteconfig.url");
        for (String category : new String[] {"Lighthouses", "Sunsets", "Waterfalls"}) {
            commons.image(category, "Image.png", 10, 10);
        }
        GalleryMainActivity activity = loaded(Robolectric.buildActivity(GalleryMainActivity.class).setup().get(), "Lighthouses");
        choose(activity, "Sunsets");
        choose(activity, "Waterfalls");

        activity.onBackPressed();
        loaded(activity, "Sunsets");
        activity.onBackPressed();
        loaded(activity, "Lighthouses");
        // A back press with no earlier category finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadShowsTheErrorView() throws Exception {
        commons.image("Alpha", "A.png", 10, 10);
        commons.image("Beta", "B.png", 10, 10);
        GalleryMainActivity activity = loaded(Robolectric.buildActivity(GalleryMainActivity.class).setup().get(), "Alpha");
        commons.server.stop();

        // With the server stopped, asking the presenter directly for Beta must end in the error
        // view, with the content hidden.
        activity.galleryThumbsPresenter.setCategory("Beta");
        TextView errorView = activity.findViewById(R.id.errorView);
        idleUntil(() -> errorView.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error_loading_category), errorView.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.contentView).getVisibility());
    }

    @Test
    @Config(qualifiers = "w1000dp-h300dp-land")
    public void landscapeGridSurvivesRecreation() throws Exception {
        commons.image("Alpha", "A wide one.png", 1000, 100);
        for (int i = 0; i < 30; i++) {
            commons.image("Alpha", "A" + i + ".png", 10, 10);
        }
        commons.image("Beta", "B.png", 10, 10);
        ActivityController<GalleryMainActivity> controller = Robolectric.buildActivity(GalleryMainActivity.class).setup();
        GalleryMainActivity activity = loaded(controller.get(), "Alpha");
        assertEquals(500, activity.getData().getPage(0).getThumbWidth());
        StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) activity.galleryThumbsRecycler.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        // firstVisible takes the smaller of the two spans' first items, so the wait accepts
        // anything from 7 rather than exactly 9.
        grid.scrollToPosition(9);
        idleUntil(() -> firstVisible(activity) >= 7);
        int scrolledTo = firstVisible(activity);

        // Recreation must restore the title, the drawer, all 31 pages and the scroll position
        // measured before it.
        GalleryMainActivity recreated = controller.recreate().get();
        idleUntil(() -> recreated.galleryThumbsRecycler.getChildCount() > 0);
        assertEquals("Alpha", recreated.toolbar.getTitle());
        assertEquals(Arrays.asList("Alpha", "Beta"), drawer(recreated));
        assertEquals(31, recreated.getData().numPages());
        assertEquals(scrolledTo, firstVisible(recreated));
    }

    /**
     * Draws the window so that the drawer's slide animation, which runs in computeScroll, moves on.
     */
    private static boolean drawerOpen(GalleryMainActivity activity) {
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return activity.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    private static int firstVisible(GalleryMainActivity activity) {
        int[] positions = ((StaggeredGridLayoutManager) activity.galleryThumbsRecycler.getLayoutManager()).findFirstVisibleItemPositions(null);
        // Takes the smaller first position over both spans, e.g. [9, 8] gives 8; this reads
        // exactly two spans.
        return Math.min(positions[0], positions[1]);
    }

    private static GalleryMainActivity loaded(GalleryMainActivity activity, String category) throws InterruptedException {
        // A category counts as loaded when the title shows it, the content view is visible and at
        // least one row is bound; all three must hold together.
        idleUntil(() -> category.equals(String.valueOf(activity.toolbar.getTitle()))
                && activity.findViewById(R.id.contentView).getVisibility() == View.VISIBLE
                && activity.galleryThumbsRecycler.getChildCount() > 0);
        return activity;
    }

    private static void choose(GalleryMainActivity activity, String category) throws InterruptedException {
        Menu menu = activity.navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Invoking the matching item runs its click handling as a tap in the drawer would, and
            // loaded then waits for that category.
            if (category.equals(menu.getItem(i).getTitle().toString())) {
                ((MenuItemImpl) menu.getItem(i)).invoke();
            }
        }
        loaded(activity, category);
    }

    private static List<String> drawer(GalleryMainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.navigationView.getMenu().size(); i++) {
            titles.add(activity.navigationView.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    private static ImageView thumb(GalleryMainActivity activity, int position) {
        // The child index equals the adapter position only while the list shows its first rows,
        // which holds in the test that uses this.
        return activity.galleryThumbsRecycler.getChildAt(position).findViewById(R.id.thumb_image);
    }
}
