/*
 * Shows thumbnails of one image category in a RecyclerView with a navigation drawer of categories,
 * and opens a tapped image in DetailedImageActivity with a shared-element transition. The activity
 * is the view of an injected GalleryThumbsPresenter. Drawer taps, back presses and onStart go to
 * the presenter, which calls back setCategories, setTitle and, through the mosby LCE base,
 * setData. Scroll position, title and category list go into the saved-instance Bundle, while the
 * loaded ImageListResult is kept by the serializable LCE view state through getData. Injection
 * must come before super.onCreate, and views must be bound before any setup method touches them.
 */
package io.github.veltavik.wikimediagallery.landing;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hannesdorfmann.mosby.mvp.viewstate.lce.LceViewState;
import com.hannesdorfmann.mosby.mvp.viewstate.lce.MvpLceViewStateActivity;
import com.hannesdorfmann.mosby.mvp.viewstate.lce.data.SerializeableLceViewState;

import io.github.veltavik.wikimediagallery.GalleryApplication;
import io.github.veltavik.wikimediagallery.R;
import io.github.veltavik.wikimediagallery.api.ImageListResult;
import io.github.veltavik.wikimediagallery.thumbs.ThumbsAdapter;
import io.github.veltavik.wikimediagallery.thumbs.ThumbsLinearLayoutManager;
import io.github.veltavik.wikimediagallery.zoomed.DetailedImageActivity;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class GalleryMainActivity extends MvpLceViewStateActivity<ViewGroup, ImageListResult, GalleryThumbsView, GalleryThumbsPresenter>
        implements GalleryThumbsView {

    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @Bind(R.id.thumb_recylcler_view)
    RecyclerView galleryThumbsRecycler;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.app_bar_layout)
    AppBarLayout toolbarContainer;
    @Bind(R.id.nav_view)
    NavigationView navigationView;
    @Bind(R.id.image_credit)
    TextView imageCredit;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set when the detail screen returns; TransitionCallbacks then drops the toolbar container
     * from the returning shared elements.
     */
    private boolean isReentering;
    @Inject
    GalleryThumbsPresenter galleryThumbsPresenter;
    @Inject
    ThumbsAdapter thumbsAdapter;

    /**
     * Chosen by orientation in setupThumbsRecycler; onSaveInstanceState expects either a
     * LinearLayoutManager or a two-column StaggeredGridLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Last data passed to setData; getData returns it for the view state, and showZoomedImage
     * sends it whole to the detail screen.
     */
    private ImageListResult imageListResultData;
    /**
     * Last list given to setCategories, saved so the drawer menu can be rebuilt after recreation;
     * null until the first list arrives.
     */
    private String[] categories;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ((GalleryApplication) getApplication()).getGalleryComponent().inject(this);
        // Injection happens just above so createPresenter can return the injected presenter when
        // the base onCreate asks for it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_main);
        // Binding must follow setContentView, since the ids are looked up in the inflated layout,
        // and every setup call below uses the bound fields.
        ButterKnife.bind(this);

        setupToolbar(savedInstanceState);

        // setupThumbsRecycler hands presenter to the adapter; the base onCreate has set it by this
        // point.
        setupThumbsRecycler();
        setupNavigationListener();

        if (savedInstanceState != null) {
            // Reads the position written by onSaveInstanceState, falling back to 0 when the key is
            // missing.
            int scrollablePosition = savedInstanceState.getInt("scroll_position", 0);
            layoutManager.scrollToPosition(scrollablePosition);

            // Categories may not have been loaded yet when the state was saved
            String[] savedCategories = savedInstanceState.getStringArray("bundle_categories");
            if (savedCategories != null) {
                setCategories(savedCategories);
            }
        }

        // Shared-element callbacks and the system bar backgrounds they add exist only from
        // Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setExitSharedElementCallback(new TransitionCallbacks());
        }

        String imageCreditString = getString(R.string.image_credit);
        // The credit string is parsed as HTML, and LinkMovementMethod makes its links respond to
        // taps.
        imageCredit.setText(Html.fromHtml(imageCreditString));
        imageCredit.setMovementMethod(new LinkMovementMethod());
    }

    private void setupToolbar(@Nullable Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        if (savedInstanceState != null) {
            // Restores the category title stored by onSaveInstanceState; on a fresh start the
            // title stays until the presenter sets one.
            setTitle(savedInstanceState.getCharSequence("bundle_title"));
        }
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toolbar's drawer indicator to the drawer's current open or closed
        // state.
        drawerToggle.syncState();
    }

    private void setupThumbsRecycler() {
        // Landscape gets two staggered columns and portrait a single list; onSaveInstanceState
        // handles only these two shapes.
        if (isLandscape()) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new ThumbsLinearLayoutManager(this);
        }
        galleryThumbsRecycler.setLayoutManager(layoutManager);
        thumbsAdapter.setPresenter(presenter);
        galleryThumbsRecycler.setAdapter(this.thumbsAdapter);
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void setupNavigationListener() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The item title is the category name itself, because setCategories adds each
                // category as a plain item titled with its name.
                presenter.setCategory(menuItem.getTitle().toString());
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    @Override
    public void onActivityReenter(int requestCode, Intent data) {
        super.onActivityReenter(requestCode, data);

        isReentering = true;

        if (isLandscape()) {
            // Collapses the app bar at once, without animation, before the return transition plays
            // in landscape.
            toolbarContainer.setExpanded(false, false);
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // The drawer indicator is synced again once restored state has been applied, as in the
        // other onPostCreate overload.
        drawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // The presenter returns false when no earlier category is left, and only then does the
        // default back handling finish the activity.
        if (!presenter.popBackStack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so each return to the foreground triggers a new remote-config fetch
        // and category list.
        presenter.refreshMenus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle needs the new configuration to redraw its indicator.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                consumed = true;
                // The home button opens the drawer instead of navigating up.
                drawerLayout.openDrawer(Gravity.START);
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @NonNull
    @Override
    public GalleryThumbsPresenter createPresenter() {
        // Returns the instance injected in onCreate; the presenter class is @Singleton scoped.
        return galleryThumbsPresenter;
    }

    @Override
    protected String getErrorMessage(Throwable e, boolean pullToRefresh) {
        // Every failure shows the same message; the exception and pullToRefresh are not used.
        return getString(R.string.error_loading_category);
    }

    @Override
    public void setData(ImageListResult data) {
        // Kept so getData and showZoomedImage can reach the current list.
        imageListResultData = data;
        thumbsAdapter.setImageListResult(data);
        // A newly loaded category always starts from the top. Content that mosby restores after
        // recreation keeps the position that onCreate restored.
        if (!isRestoringViewState()) {
            galleryThumbsRecycler.scrollToPosition(0);
        }
    }

    @Override
    public void loadData(boolean pullToRefresh) {

    }

    @Override
    public void showZoomedImage(int position, View tappedThumbView) {
        // The name ends in the position, so each thumbnail gets its own shared-element name;
        // position 7 gives "transition_image_view7".
        String transitionName = "transition_image_view" + position;
        ViewCompat.setTransitionName(tappedThumbView, transitionName);

        Intent detailedImageIntent = new Intent(this, DetailedImageActivity.class);
        detailedImageIntent.putExtra("image_position", position);
        // The whole result is sent, not just the tapped image, together with the position within
        // it.
        detailedImageIntent.putExtra("item_list", imageListResultData);

        Bundle optionsBundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this, tappedThumbView, transitionName).toBundle();

        galleryThumbsRecycler.scrollToPosition(position);

        // 101 is the request code; the return itself is detected in onActivityReenter.
        startActivityForResult(detailedImageIntent, 101, optionsBundle);
    }

    @Override
    public void setCategories(String[] categories) {
        this.categories = categories;
        // Clearing first makes each call replace the menu items instead of adding duplicates on
        // every refresh.
        navigationView.getMenu().clear();
        for (String category : categories) {
            navigationView.getMenu().add(category);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int visiblePosition;
        // A linear list has one first visible position; otherwise the manager is taken as the
        // staggered grid, which reports one per column.
        if (layoutManager instanceof LinearLayoutManager) {
            visiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            if (positions.length != 2) {
                throw new IllegalStateException("Unsupported number of columns in StaggeredGridLayoutManager " + positions.length);
            } else {
                // Keeps the smaller column position, so columns at 4 and 5 save 4 and restoring
                // scrolls to the earliest visible item.
                visiblePosition = Math.min(positions[0], positions[1]);
            }
        }
        outState.putInt("scroll_position", visiblePosition);
        outState.putCharSequence("bundle_title", getTitle());
        // categories can still be null here; onCreate checks for null before restoring it.
        outState.putStringArray("bundle_categories", categories);
    }

    @NonNull
    @Override
    public LceViewState<ImageListResult, GalleryThumbsView> createViewState() {
        // The serializable view state stores the ImageListResult and LCE state so mosby can
        // restore them after recreation and call setData again.
        return new SerializeableLceViewState<>();
    }

    @Override
    public ImageListResult getData() {
        return imageListResultData;
    }

    /**
     * Registered as this activity's exit callback, so it maps shared elements both when the detail
     * screen opens and when it returns.
     */
    private class TransitionCallbacks extends SharedElementCallback {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            // On return the toolbar container is removed from both the name list and the element
            // map under the same key.
            if (isReentering) {
                names.remove("toolbarContainer");
                sharedElements.remove("toolbarContainer");
            }

            // The navigation and status bar backgrounds join the shared elements under their own
            // transition names; when findViewById finds no such view, that bar is left out.
            View navigationBar = findViewById(android.R.id.navigationBarBackground);
            View statusBar = findViewById(android.R.id.statusBarBackground);

            if (navigationBar != null) {
                names.add(navigationBar.getTransitionName());
                sharedElements.put(navigationBar.getTransitionName(), navigationBar);
            }
            if (statusBar != null) {
                names.add(statusBar.getTransitionName());
                sharedElements.put(statusBar.getTransitionName(), statusBar);
            }
        }
    }

}
