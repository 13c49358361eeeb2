/*
 * Declares the one Retrofit call the app makes; it returns an RxJava Observable that emits the
 * parsed ImageListResult when the request completes.
 */
package io.github.veltavik.wikimediagallery.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * MediaWiki query for the files of one category, each with its size, URL and a thumbnail URL at
 * the given width.
 */
public interface WikimediaApi {

    /**
     * %7C is the URL encoding of '|', so iiprop asks for both url and size; gcmtype=file leaves
     * out subcategories and ordinary pages.
     */
    @GET("w/api.php?action=query&format=json&formatversion=2&generator=categorymembers&gcmtype=file&prop=imageinfo&iiprop=url%7Csize")
    Observable<ImageListResult> getImageList(@Query("gcmtitle") String categoryTitle,
                                             @Query("gcmlimit") int limit,
                                             @Query("iiurlwidth") int thumbWidth);
}
