package briterix.tuan.cosplaywallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class StartUpTest extends AppTestBase {
    @Test
    public void firstStartLoadsTheGrid() throws Exception {
        MainActivity activity = launchLoaded();
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(8, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            GridItem item = (GridItem) grid.getAdapter().getItem(i);
            System.out.println(item.getTitle() + " " + item.getImage() + " " + item.getImage_high());
        }
        System.out.println(grid.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}
