/*
 * Drives the image viewer through Robolectric as a user would: most tests load the grid with
 * launchLoaded, tap a cell and build the viewer from the intent that the tap started. They then
 * check the pager, wallpaper, download and favorite behaviour against the shared app() state. The
 * main and viewer fields are set only by tap, so any test that reads them or calls shown must call
 * tap first. The last test skips the UI and feeds DownloadFile a response cut off midway by a
 * local HttpServer.
 */
package briterix.tuan.cosplaywallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class ViewerTest extends AppTestBase {
    private MainActivity main;
    private Main3Activity viewer;

    /** Taps the grid cell at position, as a user would, and opens the viewer it starts. */
    private void tap(int position) throws Exception {
        main = launchLoaded();
        GridView grid = main.findViewById(R.id.gridView);
        // Waits until the grid has laid out a child at position, because performItemClick needs
        // that child view.
        assertTrue(runUntil(() -> grid.getChildCount() > position));
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Main3Activity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume so that the pager exists,
        // and the next line waits for isloadingIMG to clear so the pages have bitmaps.
        viewer = Robolectric.buildActivity(Main3Activity.class, intent).setup().get();
        assertTrue(runUntil(() -> !app().isloadingIMG));
    }

    /** The files that the viewer's pages show, as decoded. */
    private List<String> shown() {
        ViewPager pager = viewer.findViewById(R.id.pager);
        List<String> files = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is an ImageView, and a page whose image is not decoded yet has a
            // null drawable and is skipped, so the list holds only decoded pages.
            BitmapDrawable d = (BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable();
            if (d != null)
                files.add(new File(shadowOf(d.getBitmap()).getCreatedFromPath()).getName());
        }
        return files;
    }

    private static String stored(int position) {
        // Maps a grid item's image URL through ReplaceURL to the file name that shown() and the
        // wallpaper check compare against.
        return app().ReplaceURL(app().mGridData.get(position).getImage());
    }

    @Test
    public void tapOpensTheViewerOnThatImageAndASwipeCountsAView() throws Exception {
        tap(1);
        assertEquals(8, app().length_page);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(8, pager.getAdapter().getCount());
        // Right after opening, only the tapped image, at page 1, is expected to be decoded.
        assertEquals(List.of(stored(1)), shown());

        pager.setCurrentItem(2);
        // One swipe, from page 1 to page 2, takes cout_show_ad to 1.
        assertEquals(1, app().cout_show_ad);
        assertTrue(runUntil(() -> !app().isloadingIMG));
        assertTrue(shown().contains(stored(2)));
    }

    @Test
    public void setWallpaperSetsTheShownImage() throws Exception {
        tap(1);
        viewer.findViewById(R.id.button_set_wallpaper).performClick();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(stored(1), new File(shadowOf(wallpaper).getCreatedFromPath()).getName());
        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
        assertTrue(app().isClickSetwallpaper);
        // MainActivity's timer logs the click and then asks for an interstitial.
        assertTrue(runUntil(() -> !app().isClickSetwallpaper));
        // Passes a limit of 2000 to runUntil for the interstitial message logged under the tag
        // AdsManager.
        assertTrue(runUntil(() -> ShadowLog.getLogsForTag("AdsManager").stream().anyMatch(l -> l.msg.startsWith("interstitial")), 2000));
    }

    @Test
    public void downloadSavesWhileTheCountLasts() throws Exception {
        tap(1);
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/4002_a2_z.jpg");
        viewer.findViewById(R.id.button_download).performClick();
        assertTrue(saved.exists());
        // After one download the count reads 9, and setting it to 0 below makes the next click
        // save nothing and only show a toast.
        assertEquals(9, app().get_count_download());
        assertTrue(app().isClickDownload);

        // Deleting the file first lets the assertFalse below prove that no second save took place.
        saved.delete();
        app().set_cout_download(0);
        viewer.findViewById(R.id.button_download).performClick();
        assertFalse(saved.exists());
        assertEquals("No downloads left", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoriteAddsThenRemoves() throws Exception {
        tap(1);
        String image = app().mGridData.get(1).getImage();
        viewer.findViewById(R.id.button_favorite).performClick();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_favorite, 0);
        // Choosing the favorite menu item replaces mGridData with the favorites, so position 0
        // holds the image just added.
        assertEquals(1, app().mGridData.size());
        assertEquals(image, app().mGridData.get(0).getImage());

        // The next image is by the same author: adding and removing it leaves the first whole.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_all, 0);
        ViewPager pager = viewer.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        viewer.findViewById(R.id.button_favorite).performClick();
        viewer.findViewById(R.id.button_favorite).performClick();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_favorite, 0);
        // The favorites still begin with the first image, whose title is by:Bea.
        assertEquals("by:Bea", app().mGridData.get(0).getTitle());

        main.navigationView.getMenu().performIdentifierAction(R.id.nav_all, 0);
        pager.setCurrentItem(1);
        viewer.findViewById(R.id.button_favorite).performClick();
        // A second tap on page 1, which is already a favorite, removes it, so the favorite list
        // ends up empty.
        assertEquals("Removed from favorite", ShadowToast.getTextOfLatestToast());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_favorite, 0);
        assertEquals(0, app().mGridData.size());
    }

    @Test
    public void anImageCutOffMidwayIsNotKept() throws Exception {
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", exchange -> {
            // A length of 0 sends the body chunked, so the client has no length to check, and
            // throwing after 10 bytes breaks the connection midway.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        host.start();
        // No MainActivity is launched in this test, so context_main is set here.
        app().context_main = RuntimeEnvironment.getApplication();
        String link = "http://127.0.0.1:" + host.getAddress().getPort() + "/1_z.jpg";
        app().DownloadFile(link);
        assertTrue(runUntil(() -> !app().isDownloading));
        host.stop(0);
        // Neither a partial file under getFilesDir nor a raised countIMGDownloaded may be left
        // behind.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), app().ReplaceURL(link)).exists());
        assertEquals(0, app().countIMGDownloaded);
    }
}
