/*
 * Checks MainActivity's start-up. A first launch fills the grid, the time line and the cache
 * files. A second launch in a new process refetches only the triples whose update time changed.
 * Short fetches are retried until the full file arrives. LoadAllLink's queueing is also driven
 * directly with LINKS, whose six "time link" lines form an April triple followed by a March
 * triple.
 */
package briterix.tuan.cosplaywallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartUpTest extends AppTestBase {
    /**
     * Files are numbered by line position, with the third file of each triple being an author
     * file. From the tests below, the links at positions 4, 5 and 6 go to LinkIMG4.txt,
     * LinkIMG5.txt and LinkAth6.txt.
     */
    private static final String LINKS = "4/2017 https://h/1\n4/2017 https://h/2\n4/2017 https://h/3\n"
            + "3/2017 https://h/4\n3/2017 https://h/5\n3/2017 https://h/6";

    @Test
    public void firstStartLoadsTheGridTimeLineAndCache() throws Exception {
        MainActivity activity = launchLoaded();
        assertEquals(11, app().current_state);
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(8, grid.getAdapter().getCount());
        assertTrue(runUntil(() -> grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.grid_item_image)).getDrawable() != null));
        assertEquals("by:Aiko", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_item_title)).getText().toString());
        assertEquals("https://c1.staticflickr.com/101/4001_a1_z.jpg", ((GridItem) grid.getAdapter().getItem(0)).getImage());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(activity.canGo18);

        Menu timeLine = activity.navigationView.getMenu().getItem(2).getSubMenu();
        // Three months, newest first: 4/2017, 3/2017 and 2/2017.
        assertEquals(3, timeLine.size());
        assertEquals("4/2017", timeLine.getItem(0).getTitle().toString());
        assertEquals("2/2017", timeLine.getItem(2).getTitle().toString());

        assertTrue(new File(activity.getFilesDir(), "LinkAth12.txt").exists());
        // The external config file is written after loading, so it is polled for rather than
        // checked once.
        assertTrue(runUntil(() -> app().isFileExist_external("configVer00.txt")));
    }

    @Test
    public void laterStartRefetchesOnlyTheChangedTriple() throws Exception {
        launchLoaded();
        // Stops the first activity's timer so it fetches nothing while the server files are
        // edited.
        timer(controller.get()).cancel();
        // On the server: March's update time and thumbnails change; April's thumbnails change too,
        // but its update time does not, so its cached files stay.
        List<String> times = new ArrayList<>(Files.readAllLines(new File(content, "s/UpdateTime.txt").toPath()));
        // Index 1 is March's update time. April's time stays the same, so its cached thumbnails
        // are reused: 4009_new never appears, while March's 3009_new does.
        times.set(1, "2017-03-30 12:00");
        Files.write(new File(content, "s/UpdateTime.txt").toPath(), times);
        Files.write(new File(content, "s/mar_thumb.txt").toPath(), Arrays.asList("1*102/3009_new_z", "1*102/3002_m2_z"));
        Files.write(new File(content, "s/apr_thumb.txt").toPath(), Arrays.asList("1*101/4009_new_z", "1*101/4002_a2_z"));

        // Only AppManager is dropped; internal storage keeps the cached files, as after a real
        // restart.
        newProcess();
        launchLoaded();
        assertEquals(11, app().current_state);
        List<String> images = new ArrayList<>();
        for (GridItem item : app().mGridData)
            images.add(item.getImage());
        assertEquals(8, images.size());
        assertTrue(images.contains("https://c1.staticflickr.com/102/3009_new_z.jpg"));
        assertTrue(images.contains("https://c1.staticflickr.com/101/4001_a1_z.jpg"));
        assertFalse(images.contains("https://c1.staticflickr.com/101/4009_new_z.jpg"));
    }

    @Test
    public void shortFetchIsRetriedUntilTheFileArrives() throws Exception {
        File main = new File(content, "s/MainCosplay.txt");
        byte[] full = Files.readAllBytes(main.toPath());
        // With this one-line main file the app stays in state 1 or 2, asking again. Once the full
        // file is restored, it goes on to state 11.
        Files.write(main.toPath(), "short\n".getBytes());
        launch();
        runUntil(() -> false, 1500);
        assertTrue(app().current_state == 1 || app().current_state == 2);
        Files.write(main.toPath(), full);
        assertTrue(runUntil(() -> app().current_state == 11));
        assertEquals(8, app().mGridData.size());
    }

    @Test
    public void tripleWithAMissingFileIsQueuedWhole() throws Exception {
        // No TimeUpdate.txt is stored. The April triple (files 1, 2, 3) is complete and is not
        // queued. The March triple lacks LinkIMG5.txt, so all three of its names and links are
        // queued, not only the missing one.
        app().context_main = RuntimeEnvironment.getApplication();
        app().list_time_update = "a\nb";
        app().writeToFile("LinkIMG1.txt", "1*1/1_z");
        app().writeToFile("LinkIMG2.txt", "1*1/1_b");
        app().writeToFile("LinkAth3.txt", "0");
        app().writeToFile("LinkIMG4.txt", "1*1/2_z");
        app().writeToFile("LinkAth6.txt", "0");
        app().LoadAllLink(LINKS);
        assertEquals(Arrays.asList("LinkIMG4.txt", "LinkIMG5.txt", "LinkAth6.txt"), new ArrayList<>(app().qe_lisFileNameDown));
        assertEquals(Arrays.asList("https://h/4", "https://h/5", "https://h/6"), new ArrayList<>(app().qe_lisFileDown));
    }

    @Test
    public void shorterNewTimeListComparesTheLinesBothHave() throws Exception {
        app().context_main = RuntimeEnvironment.getApplication();
        // The stored list has three lines and the new one has two, so only the first two are
        // compared. "a" equals "a", which keeps April; "b" differs from "x", which queues March.
        app().writeToFile("TimeUpdate.txt", "a\nb\nc");
        app().list_time_update = "a\nx";
        for (String name : Arrays.asList("LinkIMG1.txt", "LinkIMG2.txt", "LinkAth3.txt", "LinkIMG4.txt", "LinkIMG5.txt", "LinkAth6.txt"))
            app().writeToFile(name, "0");
        app().LoadAllLink(LINKS);
        assertEquals(Arrays.asList("LinkIMG4.txt", "LinkIMG5.txt", "LinkAth6.txt"), new ArrayList<>(app().qe_lisFileNameDown));
    }

    @Test
    public void tripleWhoseFilesDisagreeIsSkipped() throws Exception {
        // The server has three March thumbnails but two high-resolution links.
        Files.write(new File(content, "s/mar_thumb.txt").toPath(), Arrays.asList("1*102/3001_m1_z", "1*102/3002_m2_z", "1*102/3003_m3_z"));
        launchLoaded();
        assertEquals(11, app().current_state);
        // March's counts disagree, so its 2 items are left out: 8 minus 2 gives 6.
        assertEquals(6, app().mGridData.size());
    }

    @Test
    public void turningTheScreenKeepsTheGridAndClosingItStopsTheTimer() throws Exception {
        MainActivity activity = launchLoaded();
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The rotation recreates the activity, and the new one still shows 8 items.
        controller.configurationChange(turned);
        assertEquals(8, ((GridView) controller.get().findViewById(R.id.gridView)).getAdapter().getCount());

        controller.destroy();
        runUntil(() -> false, 50); // ticks posted before the close
        // The flag is set after the close and is still true 200 ms later, so no timer tick has
        // acted on it.
        app().isClickDownload = true;
        runUntil(() -> false, 200);
        assertTrue(app().isClickDownload);
    }
}
