/*
 * Models the JSON that WikimediaApi returns: a query holding a list of pages, each with a list of
 * imageinfo entries. Gson fills the private fields by name. The accessors flatten the nesting, so
 * callers see a page count and per-page URL and size values. Serializable allows the whole result
 * to be written with Java serialization.
 */
package io.github.veltavik.wikimediagallery.api;

import java.io.Serializable;
import java.util.List;

/**
 * The MediaWiki answer as Gson reads it. A category with no files has no query object.
 */
public class ImageListResult implements Serializable {

    private Query query;

    public int numPages() {
        // A missing query counts as zero pages, so callers can loop up to numPages() without
        // checking for null.
        return query == null ? 0 : query.pages.size();
    }

    public Page getPage(int position) {
        // Precondition: 0 <= position < numPages(); for a result without a query, that range is
        // empty.
        return query.pages.get(position);
    }

    private static class Query implements Serializable {
        private List<Page> pages;
    }

    public static class Page implements Serializable {
        public String pageid;
        private String title;
        private List<ImageInfo> imageinfo;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            // Every accessor reads the first imageinfo entry, so a page must carry at least one.
            return imageinfo.get(0).url;
        }

        public String getDescriptionUrl() {
            return imageinfo.get(0).descriptionurl;
        }

        public int getWidth() {
            return imageinfo.get(0).width;
        }

        public int getHeight() {
            return imageinfo.get(0).height;
        }

        public String getThumbUrl() {
            return imageinfo.get(0).thumburl;
        }

        public int getThumbWidth() {
            return imageinfo.get(0).thumbwidth;
        }

        public int getThumbHeight() {
            return imageinfo.get(0).thumbheight;
        }
    }

    private static class ImageInfo implements Serializable {
        private String url;
        private String descriptionurl;
        private int width;
        private int height;
        private String thumburl;
        private int thumbwidth;
        private int thumbheight;
    }
}
