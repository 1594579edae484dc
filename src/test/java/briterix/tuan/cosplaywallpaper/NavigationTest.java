/*
 * Exercises MainActivity's navigation: the no-network dialog and its retry, the start-up storage
 * permission request, the time-line submenu filtering the grid by month, the favorite and
 * action_18cong items, back handling for the drawer and the exit dialog, ad log counts, and
 * deleting downloaded images. Most tests wait for state 11 through launchLoaded. They then inspect
 * AppManager's mGridData through images().
 */
package briterix.tuan.cosplaywallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class NavigationTest extends AppTestBase {
    /**
     * Reduces each thumbnail link to its file name: ".../101/4001_a1_z.jpg" gives "4001_a1_z.jpg".
     */
    private static List<String> images() {
        List<String> images = new ArrayList<>();
        for (GridItem item : app().mGridData)
            images.add(item.getImage().substring(item.getImage().lastIndexOf('/') + 1));
        return images;
    }

    private static MenuItem timeLine(MainActivity activity, String title) {
        // Item 2 of the drawer menu holds the time-line submenu. Its entries are matched by their
        // "M/YYYY" title, and the AssertionError carries the title that was not found.
        android.view.Menu menu = activity.navigationView.getMenu().getItem(2).getSubMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(title))
                return menu.getItem(i);
        throw new AssertionError(title);
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void noNetworkAsksAndYesRetries() throws Exception {
        // The active network is kept so it can be restored before the retry.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals("No network connection available.", dialogTitle());
        // State -1 is where the start stops when there is no network.
        assertEquals(-1, app().current_state);

        shadowOf(cm).setActiveNetworkInfo(network);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button restarts loading. With the network back, it reaches state 11 with
        // the sample data's 8 items.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> app().current_state == 11));
        assertEquals(8, app().mGridData.size());
    }

    @Test
    public void storagePermissionIsAskedAtStart() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 123 is the request code the activity uses for the storage permission.
        assertEquals(123, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // An interrupted request delivers no result.
        activity.onRequestPermissionsResult(123, new String[0], new int[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void timeLineShowsItsMonthAndAllBringsBackTheList() throws Exception {
        // February's triple is dated March too, so March spans two triples.
        File links = new File(content, "s/AllLinks.txt");
        Files.write(links.toPath(), new String(Files.readAllBytes(links.toPath())).replace("2/2017", "3/2017").getBytes());
        MainActivity activity = launchLoaded();
        // After the date rewrite, selecting 3/2017 lists both triples' items in list order,
        // March's first, and sets isSelect.
        activity.onNavigationItemSelected(timeLine(activity, "3/2017"));
        assertEquals(List.of("3001_m1_z.jpg", "3002_m2_z.jpg", "2001_f1_z.jpg", "2002_f2_z.jpg"), images());
        assertTrue(app().isSelect);

        // nav_all brings back all 8 items and clears both isSelect and isNude.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_all, 0);
        assertEquals(8, images().size());
        assertFalse(app().isSelect);
        assertFalse(app().isNude);
    }

    @Test
    public void timeLineEntryNotLoadedYetAsksToWait() throws Exception {
        MainActivity activity = launchLoaded();
        // An entry with no items yet has isLoad false. Placed at index 0, ahead of the loaded
        // 2/2017 triple, its selection brings the wait toast and leaves the grid at 8 items.
        ListItemLink pending = new ListItemLink();
        pending.addTime("2/2017");
        app().listLink.add(0, pending);
        activity.onNavigationItemSelected(timeLine(activity, "2/2017"));
        assertEquals("Loading! Please wait!", ShadowToast.getTextOfLatestToast());
        assertEquals(8, images().size());
    }

    @Test
    public void favoriteWithNoneSaysSoAndKeepsTheGrid() throws Exception {
        MainActivity activity = launchLoaded();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_favorite, 0);
        // With no favorites, a message dialog appears and the grid keeps all 8 items.
        assertEquals("No photo in your favorite!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(8, images().size());
    }

    @Test
    public void actionBarItemShowsTheTwentyOneViewAndBackReturns() throws Exception {
        MainActivity activity = launchLoaded();
        // isShow18 is set after loading. The menu is then invalidated and given 100 ms of looper
        // time, so action_18cong can be clicked.
        app().isShow18 = true;
        activity.invalidateOptionsMenu();
        runUntil(() -> false, 100);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_18cong));
        assertEquals(List.of("2101_x1_z.jpg", "2102_x2_z.jpg"), images());
        assertTrue(app().isNude);

        // Back from that view restores the full list and clears isNude.
        activity.onBackPressed();
        assertEquals(8, images().size());
        assertFalse(app().isNude);
    }

    @Test
    public void backClosesTheDrawerThenAsksToExit() throws Exception {
        MainActivity activity = launchLoaded();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the first back only has to close it.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // computeScroll stands for the draw passes that move the drawer while it slides shut.
        assertTrue(runUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        }, 2000));
        // No dialog appears while the drawer was open: the first back only closes the drawer.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Application?", dialogTitle());
        // The negative button dismisses the dialog, and 50 ms of looper time lets the dismissal
        // run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runUntil(() -> false, 50);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    private static int adLogs(String what) {
        // Counts the AdsManager log lines that start with the given word.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsManager"))
            if (item.msg.startsWith(what))
                n++;
        return n;
    }

    @Test
    public void bannerAtStartAndInterstitialPastFortyViews() throws Exception {
        launchLoaded();
        assertEquals(1, adLogs("banner"));
        assertEquals(0, adLogs("interstitial"));
        // 41 is past forty views. The timer's next tick shows one interstitial and resets the
        // counter to 0.
        app().cout_show_ad = 41;
        assertTrue(runUntil(() -> adLogs("interstitial") == 1, 2000));
        assertEquals(0, app().cout_show_ad);
    }

    @Test
    public void deletingDownloadedImagesKeepsOtherFiles() throws Exception {
        // No activity is launched here, so context_main is set by hand for the file calls.
        app().context_main = RuntimeEnvironment.getApplication();
        // ReplaceURL gives the internal file name of the image link. The link text file next to it
        // is checked to remain after the delete.
        String image = app().ReplaceURL("https://c1.staticflickr.com/101/4001_a1_z.jpg");
        app().write_file_internal(image, "jpeg");
        app().write_file_internal("LinkIMG1.txt", "1*101/4001_a1_z");
        app().DeleteAllFileImgDownloaded();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        assertFalse(new File(dir, image).exists());
        assertTrue(new File(dir, "LinkIMG1.txt").exists());
    }
}
