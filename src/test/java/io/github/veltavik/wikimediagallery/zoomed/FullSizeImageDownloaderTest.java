package io.github.veltavik.wikimediagallery.zoomed;

import static io.github.veltavik.wikimediagallery.landing.GalleryStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.github.veltavik.wikimediagallery.CommonsRule;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullSizeImageDownloaderTest {

    @Rule
    public CommonsRule commons = new CommonsRule();

    private FullSizeImageDownloader downloader;

    @Before
    public void writeImages() throws Exception {
        downloader = new FullSizeImageDownloader(RuntimeEnvironment.getApplication(), new OkHttpClient());
        for (String name : new String[] {"A.png", "B.png", "C.png"}) {
            commons.image("Alpha", name, 10, 10);
        }
    }

    @Test
    public void aCachedImageIsServedWithoutARequest() throws Exception {
        String path = download("A.png");
        commons.server.stop();
        assertEquals(path, download("A.png"));
    }

    @Test
    public void aDownloadRemovesUnlockedFilesAndKeepsLockedOnes() throws Exception {
        File a = new File(download("A.png"));
        File b = new File(download("B.png"));
        downloader.unlock(a.getPath());

        File c = new File(download("C.png"));
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertTrue(c.exists());
    }

    @Test
    public void anErrorStatusFailsAndIsNotCached() throws Exception {
        Object[] result = new Object[1];
        downloader.downloadImageObservable(commons.server.getUrl() + "files/Alpha/Missing.png")
                .subscribe(cached -> result[0] = cached, error -> result[0] = error);
        idleUntil(() -> result[0] != null);
        assertTrue(result[0] instanceof IOException);
        assertEquals(0, new File(RuntimeEnvironment.getApplication().getCacheDir(), "fullSize").list().length);
    }

    private String download(String name) throws InterruptedException {
        String[] path = new String[1];
        downloader.downloadImageObservable(commons.server.getUrl() + "files/Alpha/" + name).subscribe(cached -> path[0] = cached);
        idleUntil(() -> path[0] != null);
        return path[0];
    }
}
