package io.github.veltavik.wikimediagallery.zoomed;

import static io.github.veltavik.wikimediagallery.landing.GalleryStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;

import io.github.veltavik.wikimediagallery.CommonsRule;
import io.github.veltavik.wikimediagallery.R;
import io.github.veltavik.wikimediagallery.landing.GalleryMainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DetailedImageActivityTest {

    @Rule
    public CommonsRule commons = new CommonsRule();

    private Intent detailIntent;

    @Before
    public void tapTheSecondThumbnail() throws Exception {
        commons.image("Alpha", "First.png", 400, 300);
        commons.image("Alpha", "Second.png", 300, 400);
        commons.image("Alpha", "Third.png", 400, 400);
        GalleryMainActivity main = Robolectric.buildActivity(GalleryMainActivity.class).setup().get();
        RecyclerView thumbs = main.findViewById(R.id.thumb_recylcler_view);
        idleUntil(() -> main.getData() != null && thumbs.getChildCount() >= 2);

        thumbs.getChildAt(1).findViewById(R.id.thumb_image).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        detailIntent = started.intent;
    }

    @Test
    public void tappedImageOpensPagesThroughTheCategoryAndBackFinishesWithOk() throws Exception {
        ActivityController<DetailedImageActivity> controller = Robolectric.buildActivity(DetailedImageActivity.class, detailIntent).create();
        DetailedImageActivity detail = controller.get();
        Object transitionState = ReflectionHelpers.getField(detail, "mActivityTransitionState");
        assertTrue(ReflectionHelpers.<Boolean>getField(transitionState, "mIsEnterPostponed"));
        controller.start().postCreate(null).resume().visible();

        assertEquals("File:Second.png", shown(detail, 1).titleBar.getTitle());
        assertFalse(ReflectionHelpers.<Boolean>getField(transitionState, "mIsEnterPostponed"));

        detail.viewPager.setCurrentItem(2);
        assertEquals("File:Third.png", shown(detail, 2).titleBar.getTitle());
        detail.viewPager.setCurrentItem(1);

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertSame(detail.getIntent(), shadowOf(detail).getResultIntent());
    }

    @Test
    public void infoOpensTheDescriptionPageInACustomTab() throws Exception {
        DetailedImageActivity detail = Robolectric.buildActivity(DetailedImageActivity.class, detailIntent).setup().get();
        shown(detail, 1).titleBar.getMenu().performIdentifierAction(R.id.info_item, 0);

        Intent customTab = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, customTab.getAction());
        assertEquals(Uri.parse(commons.server.getUrl() + "wiki/File:Second.png"), customTab.getData());
        assertEquals(ContextCompat.getColor(detail, R.color.colorPrimary),
                customTab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
    }

    @Test
    public void shareSendsTheShownImagesTitleAndUrl() throws Exception {
        DetailedImageActivity detail = Robolectric.buildActivity(DetailedImageActivity.class, detailIntent).setup().get();
        shown(detail, 1);
        detail.viewPager.setCurrentItem(2);
        shown(detail, 2);

        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Object shareModel = ReflectionHelpers.callStaticMethod(model, "get",
                ReflectionHelpers.ClassParameter.from(Context.class, detail),
                ReflectionHelpers.ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        Intent share = ReflectionHelpers.callInstanceMethod(shareModel, "getIntent");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("File:Third.png", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(commons.server.getUrl() + "files/Alpha/Third.png", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Waits until the page at the position shows its thumbnail, with the progress view hidden. The
     * window is drawn meanwhile, as the image view gets ready in onDraw.
     */
    static DetailedImageViewHolder shown(DetailedImageActivity detail, int position) throws InterruptedException {
        DetailImageViewPagerAdapter adapter = (DetailImageViewPagerAdapter) detail.viewPager.getAdapter();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        idleUntil(() -> {
            detail.getWindow().getDecorView().draw(canvas);
            return adapter.getItem(position) != null && adapter.getItem(position).fullPageImage.isReady()
                    && adapter.getItem(position).progressBar.getVisibility() == View.GONE;
        });
        return adapter.getItem(position);
    }
}
