/*
 * Waits until every grid cell on screen shows an image. It then prints each adapter item's title
 * and thumbnail link, the count of cells showing images, and the drawer menu as an indented tree.
 * It asserts nothing; the output is for reading.
 */
package briterix.tuan.cosplaywallpaper;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;

/**
 * The README's start: runs the content server on the sample data, launches MainActivity, lets it
 * load and prints what the screen shows. Left out of the test run.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = launchLoaded();
        GridView grid = activity.findViewById(R.id.gridView);
        // A false return after twenty seconds is not checked, so the printing still runs if some
        // images never arrive.
        runUntil(() -> grid.getChildCount() > 0 && imagesShown(activity) == grid.getChildCount());
        System.out.println("Grid, " + grid.getAdapter().getCount() + " cells:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            GridItem item = (GridItem) grid.getAdapter().getItem(i);
            System.out.println("  " + item.getTitle() + "  " + item.getImage());
        }
        System.out.println("Cells on screen showing their image: " + imagesShown(activity) + " of " + grid.getChildCount());
        System.out.println("Drawer:");
        print(activity.navigationView.getMenu(), "  ");
    }

    /**
     * A cell counts as shown once its ImageView has a drawable, which Picasso sets when the load
     * completes.
     */
    private static int imagesShown(MainActivity activity) {
        GridView grid = activity.findViewById(R.id.gridView);
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.grid_item_image)).getDrawable() != null)
                shown++;
        return shown;
    }

    /**
     * Recurses into submenus, adding two spaces of indent per level.
     */
    private static void print(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println(indent + item.getTitle());
            if (item.hasSubMenu())
                print(item.getSubMenu(), indent + "  ");
        }
    }
}
