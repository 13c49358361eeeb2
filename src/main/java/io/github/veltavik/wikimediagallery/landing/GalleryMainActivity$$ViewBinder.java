/*
 * Looks up six views of a GalleryMainActivity by resource id and stores them in its
 * package-visible fields, and later clears those fields again. bind has to run after the layout is
 * set, because findRequiredView fails with the quoted field description when an id is absent.
 * castView converts each found View to the type of the field it fills. unbind sets every field
 * back to null so the target no longer holds the view hierarchy.
 */
package io.github.veltavik.wikimediagallery.landing;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.github.veltavik.wikimediagallery.R;

public class GalleryMainActivity$$ViewBinder<T extends GalleryMainActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted string only names the field in the failure message when the id is missing.
        view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
        target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
        view = finder.findRequiredView(source, R.id.thumb_recylcler_view, "field 'galleryThumbsRecycler'");
        target.galleryThumbsRecycler = finder.castView(view, R.id.thumb_recylcler_view, "field 'galleryThumbsRecycler'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.app_bar_layout, "field 'toolbarContainer'");
        target.toolbarContainer = finder.castView(view, R.id.app_bar_layout, "field 'toolbarContainer'");
        view = finder.findRequiredView(source, R.id.nav_view, "field 'navigationView'");
        target.navigationView = finder.castView(view, R.id.nav_view, "field 'navigationView'");
        view = finder.findRequiredView(source, R.id.image_credit, "field 'imageCredit'");
        target.imageCredit = finder.castView(view, R.id.image_credit, "field 'imageCredit'");
    }

    /**
     * Nulls the same six fields that bind filled, so any later use of them in the activity throws
     * NullPointerException.
     */
    @Override public void unbind(T target) {
        target.drawerLayout = null;
        target.galleryThumbsRecycler = null;
        target.toolbar = null;
        target.toolbarContainer = null;
        target.navigationView = null;
        target.imageCredit = null;
    }
}
