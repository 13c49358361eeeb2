/*
 * Shows an ImageListResult in a RecyclerView as thumbnails. Each row inflates thumb_item, sizes
 * its AspectRatioImageView to the page's thumbnail ratio and loads the thumbnail URL with Picasso.
 * Picasso and the inflating context arrive by field injection. The presenter must be set before
 * any thumbnail is tapped, because a click forwards the adapter position and the image view to it.
 */
package io.github.veltavik.wikimediagallery.thumbs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import io.github.veltavik.wikimediagallery.R;
import io.github.veltavik.wikimediagallery.api.ImageListResult;
import io.github.veltavik.wikimediagallery.landing.GalleryThumbsPresenter;

import javax.inject.Inject;

public class ThumbsAdapter extends RecyclerView.Adapter<ThumbsAdapter.ThumbsViewHolder> {

    @Inject
    Picasso picasso;
    @Inject
    Context context;

    /**
     * Null until setImageListResult is called; getItemCount reports zero items until then, so
     * onBindViewHolder never runs without data.
     */
    private ImageListResult imageListResult;
    private GalleryThumbsPresenter presenter;

    @Inject
    ThumbsAdapter() {
    }

    public void setPresenter(GalleryThumbsPresenter presenter) {
        this.presenter = presenter;
    }

    public void setImageListResult(ImageListResult imageListResult) {
        this.imageListResult = imageListResult;
        // Rebinds every row instead of computing which pages changed.
        this.notifyDataSetChanged();
    }

    @Override
    public ThumbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the item itself; the
        // cast requires the root of thumb_item to be a ViewGroup.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.thumb_item, parent, false);

        return new ThumbsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbsViewHolder holder, int position) {
        ImageListResult.Page page = imageListResult.getPage(position);

        holder.loadImage(page.getThumbUrl(), page.getThumbWidth(), page.getThumbHeight());
        // The page id is kept on the holder, but clicks report the adapter position rather than
        // this id.
        holder.pageId = page.pageid;
    }

    @Override
    public int getItemCount() {
        return imageListResult == null ? 0 : imageListResult.numPages();
    }

    class ThumbsViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.thumb_image)
        AspectRatioImageView thumbImage;

        String pageId;

        public ThumbsViewHolder(@NonNull ViewGroup itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void loadImage(String imageUrl, int thumbWidth, int thumbHeight) {
            // The ratio comes from the page's thumbnail width and height and is set before Picasso
            // starts loading into the view.
            thumbImage.setAspectRatio(thumbWidth, thumbHeight);

            picasso.load(imageUrl)
                    .into(thumbImage);
        }

        @OnClick(R.id.thumb_image)
        public void onImageClick() {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the list is being
            // updated, and that value is passed to the presenter unchanged.
            presenter.onImageClick(getAdapterPosition(), thumbImage);
        }
    }
}
