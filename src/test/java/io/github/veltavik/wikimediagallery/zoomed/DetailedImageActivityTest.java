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
import android.graphics.PointF;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import io.github.veltavik.wikimediagallery.CommonsRule;
import io.github.veltavik.wikimediagallery.R;
import io.github.veltavik.wikimediagallery.landing.GalleryMainActivity;

import java.io.File;

import okio.ByteString;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DetailedImageActivityTest {

    @Rule
    public CommonsRule commons = new CommonsRule();

    private Intent detailIntent;

    @Before
    public void tapTheSecondThumbnail() throws Exception {
        commons.image("Alpha", "First.png", 1600, 1200);
        commons.image("Alpha", "Second.png", 1200, 1600);
        commons.image("Alpha", "Third.png", 1600, 1600);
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

    @Test
    @Config(qualifiers = "xhdpi")
    public void zoomingInSwapsInTheFullSizeImageAndBackZoomsOut() throws Exception {
        DetailedImageActivity detail = Robolectric.buildActivity(DetailedImageActivity.class, detailIntent).setup().get();
        DetailedImageViewHolder page = shown(detail, 1);
        SubsamplingScaleImageView image = page.fullPageImage;
        PointF thumbCenter = release(detail, image, 2);
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        assertEquals(0, infoBarAlpha(page), 0);

        idleUntil(() -> draw(detail) && image.getSWidth() == 1200 && page.progressBar.getVisibility() == View.GONE);
        String url = commons.server.getUrl() + "files/Alpha/Second.png";
        assertTrue(new File(detail.getCacheDir(), "fullSize/" + ByteString.encodeUtf8(url).md5().hex()).isFile());
        float thumbToFull = 1200 / 640f;
        assertEquals(2 / thumbToFull, image.getScale(), 0.01);
        assertEquals(thumbCenter.x * thumbToFull, image.getCenter().x, 1);

        release(detail, image, image.getMinScale());
        assertEquals(1, infoBarAlpha(page), 0);

        image.setScaleAndCenter(1, image.getCenter());
        draw(detail);
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        idleUntil(() -> draw(detail) && image.getScale() == image.getMinScale());
    }

    @Test
    public void doubleTappingLoadsTheFullSizeImage() throws Exception {
        DetailedImageActivity detail = Robolectric.buildActivity(DetailedImageActivity.class, detailIntent).setup().get();
        DetailedImageViewHolder page = shown(detail, 1);
        for (int time : new int[] {0, 50, 150}) {
            int action = time == 50 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN;
            page.fullPageImage.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 10, 10, 0));
        }
        idleUntil(() -> draw(detail) && page.fullPageImage.getSWidth() == 1200);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aFailedFullSizeDownloadHidesTheProgress() throws Exception {
        DetailedImageActivity detail = Robolectric.buildActivity(DetailedImageActivity.class, detailIntent).setup().get();
        DetailedImageViewHolder page = shown(detail, 1);
        commons.server.stop();
        release(detail, page.fullPageImage, 2);
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        idleUntil(() -> page.progressBar.getVisibility() == View.GONE);
        assertEquals(640, page.fullPageImage.getSWidth());
    }

    /**
     * Zooms the image to the scale and lifts the finger; returns the centre at that scale.
     */
    private static PointF release(DetailedImageActivity detail, SubsamplingScaleImageView image, float scale) {
        image.setScaleAndCenter(scale, image.getCenter());
        draw(detail);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        return image.getCenter();
    }

    private static boolean draw(DetailedImageActivity detail) {
        detail.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return true;
    }

    /**
     * The alpha that the info bar's fade ends at.
     */
    private static float infoBarAlpha(DetailedImageViewHolder page) {
        Transformation transformation = new Transformation();
        page.titleBar.getAnimation().getTransformation(0, transformation);
        page.titleBar.getAnimation().getTransformation(Long.MAX_VALUE / 2, transformation);
        return transformation.getAlpha();
    }

    /**
     * Waits until the page at the position shows its thumbnail, with the progress view hidden. The
     * window is drawn meanwhile, as the image view gets ready in onDraw.
     */
    static DetailedImageViewHolder shown(DetailedImageActivity detail, int position) throws InterruptedException {
        DetailImageViewPagerAdapter adapter = (DetailImageViewPagerAdapter) detail.viewPager.getAdapter();
        idleUntil(() -> draw(detail) && adapter.getItem(position) != null && adapter.getItem(position).fullPageImage.isReady()
                && adapter.getItem(position).progressBar.getVisibility() == View.GONE);
        return adapter.getItem(position);
    }
}
