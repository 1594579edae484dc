/*
 * Shows a swipeable pager over AppManager's shared grid list. Each page selection records the
 * position, picks the link by quality level and posts loadImage. That runnable polls every 50 ms:
 * it waits until AppManager has no download running, starts DownloadFile for the link, waits for
 * that download to end, then decodes the stored file and puts it on the page's view. The decoded
 * bitmap is what Set Wallpaper uses, and Download copies the stored file. Favorite acts on the
 * item at the current position.
 */
package briterix.tuan.cosplaywallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pages over the first length_page items of the grid, starting at the tapped position, and shows
 * each page's image with the Set Wallpaper, Download and Favorite buttons.
 */
public class Main3Activity extends AppCompatActivity {
    private ViewPager mViewPager;
    /**
     * Maps pager positions to the views the adapter has created, so a finished load can find the
     * view for its position. destroyItem removes entries, so a page that is gone is never drawn
     * to.
     */
    private SparseArray<ImageView> pages = new SparseArray<ImageView>();
    private Handler hand = new Handler();
    private int position;
    private String link;
    private boolean started;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count is capped by both values, so a shorter list never gives a page
                // past its end. For example, length_page 8 with 6 items gives 6 pages.
                return Math.min(AppManager.getInstance().length_page, AppManager.getInstance().mGridData.size());
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(Main3Activity.this);
                container.addView(imageView);
                pages.put(position, imageView);
                // A view created for the current position after its image has already been decoded
                // would otherwise stay blank. The runnable only fills the view that exists when it
                // finishes.
                if (position == Main3Activity.this.position && bitmap != null)
                    imageView.setImageBitmap(bitmap);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                pages.remove(position);
            }
        });
        // The tapped position arrives as a string extra. parseInt throws if the extra is missing
        // or is not a number.
        int start = Integer.parseInt(getIntent().getStringExtra("position"));
        // The jump happens before the listener is added, so it does not count toward cout_show_ad.
        // That is why loadPage is called directly here.
        mViewPager.setCurrentItem(start, false);
        loadPage(start);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each swipe counts one view toward the ad counter.
                AppManager.getInstance().cout_show_ad++;
                loadPage(position);
            }
        });

        findViewById(R.id.button_set_wallpaper).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Until the current page's image has been decoded, bitmap is null and the tap does
                // nothing.
                if (bitmap != null) {
                    AppManager.getInstance().setInputWallpaper(Main3Activity.this, bitmap);
                    AppManager.getInstance().setWallpaper();
                    AppManager.getInstance().isClickSetwallpaper = true;
                }
            }
        });
        findViewById(R.id.button_download).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveToDownload();
                AppManager.getInstance().isClickDownload = true;
            }
        });
        findViewById(R.id.button_favorite).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When add_photo_to_favorite returns false, the item is removed instead and the
                // other toast is shown.
                GridItem item = AppManager.getInstance().mGridData.get(position);
                if (AppManager.getInstance().add_photo_to_favorite(item)) {
                    Toast.makeText(getApplicationContext(), "Added to favorite", Toast.LENGTH_SHORT).show();
                } else {
                    AppManager.getInstance().remove_photo_fromfavorite(item);
                    Toast.makeText(getApplicationContext(), "Removed from favorite", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * chooseQuality 1 shows the thumbnail, any other level the high-resolution image.
     */
    private void loadPage(int position) {
        GridItem item = AppManager.getInstance().mGridData.get(position);
        this.position = position;
        link = AppManager.getInstance().chooseQuality == 1 ? item.getImage() : item.getImage_high();
        // Resetting started makes the runnable start a new download for this link. Clearing bitmap
        // keeps the buttons from using the previous page's image.
        started = false;
        bitmap = null;
        // Held from now on, so MainActivity's queue starts no new file until this image is shown.
        AppManager.getInstance().isloadingIMG = true;
        // Pending runs are removed first, so after a quick run of swipes only one loop is left,
        // for the newest position.
        hand.removeCallbacks(loadImage);
        hand.post(loadImage);
    }

    /**
     * Starts the download once no other runs, since DownloadFile writes to filename_download_curr,
     * then waits for it to finish and shows the stored file.
     */
    private Runnable loadImage = new Runnable() {
        public void run() {
            if (AppManager.getInstance().isDownloading) {
                hand.postDelayed(this, 50);
            } else if (!started) {
                started = true;
                AppManager.getInstance().DownloadFile(link);
                hand.postDelayed(this, 50);
            } else {
                // The file is stored in internal storage under ReplaceURL(link). decodeFile
                // returns null if the file is missing or not an image, and the view is then
                // cleared.
                bitmap = BitmapFactory.decodeFile(getFileStreamPath(AppManager.getInstance().ReplaceURL(link)).getPath());
                // The entry is null if the page was destroyed while its image loaded. The bitmap
                // is kept anyway for the buttons.
                ImageView imageView = pages.get(position);
                if (imageView != null)
                    imageView.setImageBitmap(bitmap);
                AppManager.getInstance().isloadingIMG = false;
            }
        }
    };

    private void saveToDownload() {
        // A remaining count of zero or less stops the save before any file is opened.
        if (AppManager.getInstance().get_count_download() <= 0) {
            Toast.makeText(getApplicationContext(), "No downloads left", Toast.LENGTH_SHORT).show();
            return;
        }
        // The target name is the link's last path segment: ".../101/4001_a1_z.jpg" gives
        // "4001_a1_z.jpg" in the Download folder of external storage.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/",
                link.substring(link.lastIndexOf('/') + 1));
        // Copies the file already stored internally rather than fetching it again. If that file is
        // not there yet, openFileInput throws and the failure toast shows.
        try (InputStream in = openFileInput(AppManager.getInstance().ReplaceURL(link));
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[2048];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            // The remaining count drops only after the whole copy has succeeded.
            AppManager.getInstance().derease_download();
            Toast.makeText(getApplicationContext(), "Saved to Download", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the poll loop and releases isloadingIMG. Without this, closing the screen mid-load
        // would leave MainActivity's queue held.
        hand.removeCallbacks(loadImage);
        AppManager.getInstance().isloadingIMG = false;
        super.onDestroy();
    }
}
