package io.github.veltavik.wikimediagallery.landing;

import static io.github.veltavik.wikimediagallery.landing.GalleryStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;

import io.github.veltavik.wikimediagallery.CommonsRule;
import io.github.veltavik.wikimediagallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        controller.start().postCreate(null).resume().visible();

        idleUntil(() -> activity.galleryThumbsRecycler.getChildCount() == 2
                && thumb(activity, 0).getDrawable() != null && thumb(activity, 1).getDrawable() != null);
        assertEquals("Bridges", activity.toolbar.getTitle());
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) activity.galleryThumbsRecycler.getLayoutManager()).getOrientation());
        ImageView arch = thumb(activity, 0);
        assertEquals(arch.getWidth() / 2, arch.getHeight());
        assertEquals(thumb(activity, 1).getWidth() * 2, thumb(activity, 1).getHeight());

        Spanned credit = (Spanned) activity.imageCredit.getText();
        assertNotNull(credit.getSpans(0, credit.length(), URLSpan.class)[0].getURL());
        assertTrue(activity.imageCredit.getMovementMethod() instanceof LinkMovementMethod);
    }

    private static ImageView thumb(GalleryMainActivity activity, int position) {
        return activity.galleryThumbsRecycler.getChildAt(position).findViewById(R.id.thumb_image);
    }
}
