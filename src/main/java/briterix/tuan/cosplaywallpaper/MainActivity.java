/*
 * Runs the main screen of a wallpaper gallery whose image lists and loading state live in the
 * AppManager singleton. onCreate requests storage permission, checks the network, picks an image
 * quality from the screen height and binds a grid to AppManager.mGridData. A Timer ticks every 10
 * ms and hops onto the UI thread, where Timer_Tick_test steps a numbered state machine in
 * AppManager.current_state. In turn it downloads and parses a main file, an author list, an
 * update-time file and a link list, then loads images and finally posts ads periodically. Drawer
 * and menu choices refill mGridData in place from AppManager.listLink, while grid clicks open
 * Main3Activity only after canGo18 is set.
 */
package briterix.tuan.cosplaywallpaper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the drawer's item listener, so timeline items added at run time arrive in
 * onNavigationItemSelected alongside the ones declared in the menu resource.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private ViewPager mViewPager;
    /**
     * Shown while the first images load; state 9 hides it, and its visibility then doubles as a
     * one-shot guard so canGo18 is only switched on at that moment.
     */
    private ProgressBar mProgressBar;
    /**
     * Fires the 10 ms tick on a background thread; onDestroy cancels it.
     */
    private Timer myTimer;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created during construction on the main thread, so every Runnable posted through it (data
     * read, banner, interstitial, write_all) runs on the UI thread about 100 ms later.
     */
    Handler hand = new Handler();

    private static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private ProgressDialog pDialog;
    /**
     * Gates both grid clicks and the action_18cong menu item; only the first completed image batch
     * in state 9 sets it, and nothing here resets it.
     */
    public boolean canGo18 = false;

    /**
     * Public so timeline entries can be appended to its menu by addItemsRunTime.
     */
    public NavigationView navigationView;

    ProgressDialog mProgressDialog;
    ProgressDialog mProgressDialog_loadimg;
    ActionBar ab;

    /**
     * Its isDownloading flag is polled by states 2, 4, 6 and 8 before they read the file the
     * previous state asked it to fetch.
     */
    private DownLoad downLoad_manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The permission prompt is asynchronous, so onCreate carries on setting up the screen; a
        // denial arrives later in onRequestPermissionsResult and ends the process.
        RequestPermission();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ab = getSupportActionBar();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // The ads helper gets both the activity and the application context before the banner
        // Runnable is posted at the end of onCreate.
        AdsManager.getInstance().GetActivity_Context(this, getApplicationContext());
        downLoad_manager = new DownLoad();

        // The singleton keeps the application context, which outlives this activity, rather than
        // the activity itself.
        AppManager.getInstance().context_main = getApplicationContext();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the layout; syncState makes the icon match
        // whether the drawer starts open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Posting instead of calling directly makes the stored data read run after onCreate has
        // returned, still on the UI thread.
        hand.postDelayed(read_all, 100);

        // With a connection this sets current_state to 0, which the first tick turns into the
        // start of the download sequence; without one the state is left as it was and a retry
        // dialog appears.
        checkConnection();

        mProgressBar = findViewById(R.id.progressBar);


        pDialog = new ProgressDialog(this);

        pDialog.setMessage("Loading. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(10);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);

        // Old image files are removed before the timer starts, so the load sequence begins from an
        // empty image store.
        AppManager.getInstance().DeleteAllFileImg();

        myTimer = new Timer();
        // A zero delay starts ticking at once, but each tick is queued onto the main thread, which
        // is busy in onCreate, so the first tick runs only after the grid and its lists below
        // exist.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 0, 10);

        mProgressBar.setVisibility(View.VISIBLE);

        mProgressDialog_loadimg = new ProgressDialog(this);
        mProgressDialog_loadimg.setTitle("Download Image");
        mProgressDialog_loadimg.setMessage("Loading...");
        mProgressDialog_loadimg.setIndeterminate(false);
        mProgressDialog_loadimg.setCancelable(false);

        // getWidth and getHeight report the default display's size in pixels; they are stored in
        // the singleton for other screens to use.
        Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        AppManager.getInstance().screenWith = display.getWidth();
        AppManager.getInstance().screenHeight = display.getHeight();

        // A height under 640 pixels selects quality 1 and anything taller selects 2; for example
        // 480 gives 1 and 1920 gives 2.
        if (AppManager.getInstance().screenHeight < 640) {
            AppManager.getInstance().chooseQuality = 1;
        } else {
            AppManager.getInstance().chooseQuality = 2;
        }

        AppManager.getInstance().mGridView = findViewById(R.id.gridView);
        // Three fresh lists: mGridData is what the grid shows, while mGridData_tmp is what "All"
        // and Back restore it from.
        AppManager.getInstance().mGridData = new ArrayList<>();
        AppManager.getInstance().mGridData_18 = new ArrayList<>();
        AppManager.getInstance().mGridData_tmp = new ArrayList<>();

        // The adapter holds mGridData itself, so every handler below clears and refills that same
        // list instead of replacing it, then calls setGridData and reattaches the adapter.
        AppManager.getInstance().mGridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, AppManager.getInstance().mGridData);
        AppManager.getInstance().mGridView.setAdapter(AppManager.getInstance().mGridAdapter);

        AppManager.getInstance().mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until the first image batch has loaded and canGo18 is true.
                if (canGo18) {
                    // The Explode exit transition and the scene-transition bundle exist only from
                    // Lollipop on; older devices fall back to a plain startActivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        getWindow().setExitTransition(new Explode());
                    // The current list size is stored in the singleton, and the tapped index
                    // travels as a string extra, before the detail screen is started.
                    AppManager.getInstance().length_page = AppManager.getInstance().mGridData.size();
                    Intent intent = new Intent(MainActivity.this, Main3Activity.class);
                    intent.putExtra("position", Integer.toString(position));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(MainActivity.this).toBundle());
                    else
                        startActivity(intent);
                }
            }
        });

        // The banner is requested 100 ms later through the handler, after AdsManager received its
        // contexts above.
        hand.postDelayed(showAdsBanner, 100);
    }


    Runnable read_all = new Runnable() {
        public void run() {
            AppManager.getInstance().Read_all_internal();
        }
    };

    Runnable showAdsBanner = new Runnable() {
        public void run() {
            AdsManager.getInstance().showAdsBanner(MainActivity.this);
        }
    };

    /**
     * Below API 23 storage permission is granted at install, so only newer versions are checked
     * and, when it is missing, asked for with REQUEST_CODE_ASK_PERMISSIONS.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void RequestPermission() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                return;
            }
        }
    }

    /**
     * Used when asking and when matching the answer; as an instance field it is already set before
     * onCreate runs.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Only one permission is requested, so only the first grant result is examined.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Denying storage access ends the app: the task is sent back and the process is
                // killed. An interrupted request delivers no result.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Neu cap quyen bi tu choi
                    moveTaskToBack(true);
                    // Killing the process and then calling System.exit leaves no part of the app
                    // running once the user refuses.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
                break;
            default:
                // Any other request code goes to the superclass untouched.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // The timer posts its ticks to this activity, so it ends with it.
        myTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * getActiveNetworkInfo returns null when no network exists, which counts as offline here just
     * like a present but unconnected network.
     */
    public void checkConnection() {
        ConnectivityManager cmanager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cmanager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            AppManager.getInstance().current_state = 0;

        else {
            // The dialog cannot be dismissed by Back; Yes calls this method again, showing a new
            // dialog if still offline, and No ends the process.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("No network connection available.");
            builder.setMessage("Click yes to retry, No to exit!").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    checkConnection();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    MainActivity.this.moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            });


            AlertDialog alert = builder.create();

            alert.show();
        }
    }


    /**
     * Appends a "Time line" submenu counting the month down to 2 for the given year; for month 4
     * and year 7 it adds "4/7", "3/7" and "2/7", and a month of 1 or less adds only the empty
     * heading.
     */
    private void addItemsRunTime(int year, int month) {
        Menu menuNav = navigationView.getMenu();
        //add sub menu
        SubMenu tmp = menuNav.addSubMenu("Time line");
        MenuItem menu_tmp;
        // The titles built here are later passed through onNavigationItemSelected into
        // GetGridData, where compareTime matches them against each link's time, so their
        // "month/year" form must match what compareTime expects.
        for (int i = month; i > 1; i--) {
            tmp.add(Integer.toString(i) + "/" + Integer.toString(year));

            // The new item is always the last one in the submenu, so it is fetched by size minus
            // one to make it checkable and give it an icon.
            menu_tmp = tmp.getItem(tmp.size() - 1);
            menu_tmp.setCheckable(true);
            menu_tmp.setIcon(R.drawable.ic_menu_gallery);
        }


        //refresh main_menu_list display
        for (int index = 0; index < navigationView.getChildCount(); index++) {

            // Menu items added at run time are not shown until the drawer's list adapter is told;
            // this scans the NavigationView's children for a ListView and notifies the adapter
            // wrapped inside its header adapter.
            View nav_view = navigationView.getChildAt(index);

            if (nav_view != null && nav_view instanceof ListView) {

                HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((ListView) nav_view).getAdapter();

                ((BaseAdapter) adapter.getWrappedAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then leaves a filtered view, and only from the full
        // list offers to exit.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // isNude marks the view chosen from the action_18cong menu; Back restores the full
            // list saved in mGridData_tmp and clears the flag.
            if (AppManager.getInstance().isNude) {
                AppManager.getInstance().mGridData.clear();
                AppManager.getInstance().mGridData.addAll(AppManager.getInstance().mGridData_tmp);

                AppManager.getInstance().mGridAdapter.setGridData(AppManager.getInstance().mGridData);
                AppManager.getInstance().mGridView.setAdapter(AppManager.getInstance().mGridAdapter);
                AppManager.getInstance().isNude = false;
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Exit Application?");
                builder.setMessage("Click Yes to Exit!").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Downloaded images are deleted before the process is ended, since nothing
                        // runs after killProcess.
                        AppManager.getInstance().DeleteAllFileImgDownloaded();
                        MainActivity.this.moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (AppManager.getInstance().isShow18)
            getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_18cong) {
            // Before the first batch has loaded the item is consumed silently with no toast.
            if (canGo18) {
                Log.e("select item", "21/21");

                // Collects the grid items of every link whose time compareTime matches "21/21",
                // appending each entry's list in listLink order.
                ArrayList<GridItem> mGridData_18cong = new ArrayList<GridItem>();
                boolean stop = true;
                for (int i = 0; i < AppManager.getInstance().listLink.size(); i++) {
                    ListItemLink tmp = AppManager.getInstance().listLink.get(i);
                    if (AppManager.getInstance().compareTime("21/21", tmp.getTime())) {

                        if (tmp.isLoad()) {
                            Log.e("title contain", tmp.getTime());
                            mGridData_18cong.addAll(mGridData_18cong.size(), tmp.getmGridData());
                        } else {
                            // One matching link whose data is not loaded yet aborts the whole
                            // collection, so a partial list is never shown.
                            stop = false;
                            break;
                        }
                    }
                }
                // When nothing matched, the list stays empty and the same toast is shown.
                if (stop && mGridData_18cong.size() > 0) {
                    // On success the shared list is refilled in place and isNude is set so Back
                    // can return to the full list.
                    AppManager.getInstance().mGridData.clear();
                    AppManager.getInstance().mGridData.addAll(mGridData_18cong);

                    AppManager.getInstance().mGridAdapter.setGridData(AppManager.getInstance().mGridData);
                    AppManager.getInstance().mGridView.setAdapter(AppManager.getInstance().mGridAdapter);
                    AppManager.getInstance().isNude = true;
                } else {
                    Toast.makeText(getApplicationContext(), "Loading! Please wait!", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // "All" restores the saved full list and clears both the filtered flag and the selection
        // flag.
        if (id == R.id.nav_all) {
            AppManager.getInstance().mGridData.clear();
            AppManager.getInstance().mGridData.addAll(AppManager.getInstance().mGridData_tmp);

            AppManager.getInstance().mGridAdapter.setGridData(AppManager.getInstance().mGridData);
            AppManager.getInstance().mGridView.setAdapter(AppManager.getInstance().mGridAdapter);
            AppManager.getInstance().isNude = false;
            AppManager.getInstance().isSelect = false;
        } else if (id == R.id.nav_favorite) {
            // load_favorite reports whether any favorites exist; only then is the grid replaced
            // with mGridData_favorite, otherwise a dismissable notice appears and the grid stays
            // as it was.
            if (AppManager.getInstance().load_favorite()) {
                AppManager.getInstance().mGridData.clear();
                AppManager.getInstance().mGridData.addAll(AppManager.getInstance().mGridData_favorite);

                AppManager.getInstance().mGridAdapter.setGridData(AppManager.getInstance().mGridData);
                AppManager.getInstance().mGridView.setAdapter(AppManager.getInstance().mGridAdapter);
                AppManager.getInstance().isSelect = true;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Notification");
                builder.setMessage("No photo in your favorite!").setCancelable(true).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            // Every other item, including the timeline entries built by addItemsRunTime, is looked
            // up by its title.
            GetGridData(item.getTitle().toString(), true, item);
        }

        // The drawer closes after every choice, including the ones that only show a toast or a
        // notice.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the grid for one timeline title: for two matching links already loaded with 5 and 4
     * items the grid shows 9 items in listLink order, but if a third matching link is still
     * unloaded the loop stops, a toast appears and the grid is left unchanged.
     */
    private void GetGridData(String name, boolean isSelect, MenuItem item) {
        Log.e("select item", name);

        ArrayList<GridItem> mGridData_tmpMain = new ArrayList<GridItem>();

        boolean stop = true;
        for (int i = 0; i < AppManager.getInstance().listLink.size(); i++) {
            ListItemLink tmp = AppManager.getInstance().listLink.get(i);
            if (AppManager.getInstance().compareTime(name, tmp.getTime())) {
                if (tmp.isLoad()) {
                    Log.e("title contain", tmp.getTime());
                    mGridData_tmpMain.addAll(mGridData_tmpMain.size(), tmp.getmGridData());
                } else {
                    stop = false;
                    break;
                }
            }
        }

        // An empty result is treated like unfinished loading, so a title that matches nothing also
        // only shows the toast; isSelect is recorded only when the grid actually changes.
        if (stop && mGridData_tmpMain.size() > 0) {
            AppManager.getInstance().mGridData.clear();
            AppManager.getInstance().mGridData.addAll(mGridData_tmpMain);

            AppManager.getInstance().mGridAdapter.setGridData(AppManager.getInstance().mGridData);
            AppManager.getInstance().mGridView.setAdapter(AppManager.getInstance().mGridAdapter);
            AppManager.getInstance().isSelect = isSelect;
        } else {
            Toast.makeText(getApplicationContext(), "Loading! Please wait!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posted once by state 10, after stop_write is set, to store the loaded data.
     */
    Runnable write_all = new Runnable() {
        public void run() {
            AppManager.getInstance().write_all_file_internal();
        }
    };

    /**
     * Posted after each set-wallpaper click and whenever state 11 finds the ad counter above 40.
     */
    Runnable showInterstitialAd = new Runnable() {
        public void run() {
            AdsManager.getInstance().CreateInterstitialAd();
        }
    };

    Runnable write_file_loading = new Runnable() {
        public void run() {
            while (!AppManager.getInstance().stop_write) {
                if (AppManager.getInstance().list_file_willDown.size() > 0) {
                    AppManager.getInstance().write_file_internal(AppManager.getInstance().list_file_willDown.peek().Name, AppManager.getInstance().list_file_willDown.peek().Content);
                    AppManager.getInstance().list_file_willDown.remove();
                }
            }
        }
    };

    /**
     * Runs on the Timer's background thread, which must not touch views, so the tick body is
     * queued onto the UI thread instead of being called here.
     */
    private void TimerMethod() {
        this.runOnUiThread(Timer_Tick_test);
    }

    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            if (AppManager.getInstance().isClickDownload) {
                Bundle bundle = new Bundle();
                bundle.putString("DownloadStatus", "click");
                mFirebaseAnalytics.logEvent("DownloadImg", bundle);
                AppManager.getInstance().isClickDownload = false;
            }
            if (AppManager.getInstance().isClickSetwallpaper) {
                Bundle bundle = new Bundle();
                bundle.putString("WallpaperStatus", "click");
                mFirebaseAnalytics.logEvent("SetWallpaer", bundle);
                AppManager.getInstance().isClickSetwallpaper = false;
            }


            //add time line
            if (AppManager.getInstance().isLoadTime) {
                addItemsRunTime(AppManager.getInstance().year, AppManager.getInstance().month);
                AppManager.getInstance().isLoadTime = false;
            }


            if (AppManager.getInstance().qe_lisFileDown.size() > 0 && !AppManager.getInstance().isDownloading && !AppManager.getInstance().isloadingIMG) {
                AppManager.getInstance().DownloadFile(AppManager.getInstance().qe_lisFileDown.peek(), AppManager.getInstance().qe_lisFileNameDown.peek());
                Log.e("Download File", AppManager.getInstance().filename_download_curr);
                AppManager.getInstance().qe_lisFileNameDown.remove();
                AppManager.getInstance().qe_lisFileDown.remove();
            }

            switch (AppManager.getInstance().current_state) {
                case -1:

                    break;
                case 0: {
                    if (!AppManager.getInstance().fist_load) {

                        mProgressBar.setVisibility(View.VISIBLE);
                        AppManager.getInstance().fist_load = true;
                        AppManager.getInstance().current_state = 1;
                    } else {
                        AppManager.getInstance().current_state = -1;
                    }
                    break;
                }
                case 1: {
                    Log.d("download", "file main");
                    AppManager.getInstance().current_state = 2;
                    break;
                }
                case 2: {
                    Log.d("load", "file main");
                    break;
                }
                case 3: {
                    Log.d("dowload file", " author");
                    break;
                }
                case 4: {
                    Log.d("load", "file author");
                    break;
                }
                case 5: {
                    Log.d("dowload file", " update time");
                    break;
                }
                case 6: {
                    Log.d("load", "file time update");
                    break;
                }
                case 7: {
                    Log.d("download", "file list link");
                    break;
                }
                case 8: {
                    Log.d("load", "file list");
                    break;
                }
                case 9: {
                    //load img
                    Log.d("load list img", "loading...");

                    if (AppManager.getInstance().nameFile1.isEmpty() && AppManager.getInstance().nameFile2.isEmpty() && AppManager.getInstance().nameFile3.isEmpty()) {
                        AppManager.getInstance().current_state = 10;
                    } else {

                        if (AppManager.getInstance().isFileExist(AppManager.getInstance().nameFile1.peek()) &&
                                AppManager.getInstance().isFileExist(AppManager.getInstance().nameFile2.peek()) &&
                                AppManager.getInstance().isFileExist(AppManager.getInstance().nameFile3.peek())) {
                            AppManager.getInstance().LoadFileDown(AppManager.getInstance().nameFile1.peek(), AppManager.getInstance().nameFile2.peek(), AppManager.getInstance().nameFile3.peek());
                            AppManager.getInstance().nameFile1.remove();
                            AppManager.getInstance().nameFile2.remove();
                            AppManager.getInstance().nameFile3.remove();


                            if (mProgressBar.getVisibility() == View.VISIBLE && AppManager.getInstance().loadFistfile == true) {
                                mProgressBar.setVisibility(View.GONE);
                                canGo18 = true;
                            }

                        }
                    }
                    break;
                }
                case 10: {
                    Log.d("Down image", Integer.toString(AppManager.getInstance().countIMGDownloaded));
                    AppManager.getInstance().current_state = 11;
                    AppManager.getInstance().fist_load_main = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("LoadingStatus", "complete");
                    mFirebaseAnalytics.logEvent("Loading", bundle);
                    break;
                }
                case 11: {


                    if (AppManager.getInstance().cout_show_ad > 40) {
                        hand.postDelayed(showInterstitialAd, 100);
                        if (!AppManager.getInstance().isSaveConfig) {
                            if (AppManager.getInstance().isFileExist("configVer00.txt")) {
                                AppManager.getInstance().writeToFile_external("configVer01.txt", "sasasasd1254sdfdfaf");
                                AppManager.getInstance().DeleteFile_external("configVer00.txt");
                            } else if (AppManager.getInstance().isFileExist("configVer01.txt")) {
                                AppManager.getInstance().writeToFile_external("configVer02.txt", "sasasasd1254sdfdfaf");
                                AppManager.getInstance().DeleteFile_external("configVer01.txt");
                            } else if (AppManager.getInstance().isFileExist("configVer02.txt")) {
                                AppManager.getInstance().writeToFile_external("configVer03.txt", "sasasasd1254sdfdfaf");
                                AppManager.getInstance().DeleteFile_external("configVer02.txt");
                            } else if (AppManager.getInstance().isFileExist("configVer03.txt")) {
                                AppManager.getInstance().writeToFile_external("configVer04.txt", "sasasasd1254sdfdfaf");
                                AppManager.getInstance().DeleteFile_external("configVer03.txt");
                            } else if (AppManager.getInstance().isFileExist("configVer04.txt")) {
                                AppManager.getInstance().writeToFile_external("configVer05.txt", "sasasasd1254sdfdfaf");
                                AppManager.getInstance().DeleteFile_external("configVer04.txt");
                            } else if (!AppManager.getInstance().isFileExist_external("configVer05.txt")) {
                                AppManager.getInstance().writeToFile_external("configVer00.txt", "sasasasd1254sdfdfaf");
                            }
                            AppManager.getInstance().isSaveConfig = true;
                        }
                        AppManager.getInstance().cout_show_ad = 0;
                    }
                    break;
                }

            }
        }
    };


    /**
     * Tick body run every 10 ms on the UI thread: it turns one-shot flags set elsewhere into
     * actions, starts at most one queued download, then advances the loading state machine by at
     * most one step.
     */
    private Runnable Timer_Tick_test = new Runnable() {
        public void run() {
            // Each click flag is cleared right after its analytics event, so a click is logged
            // once even though the check runs every tick.
            if (AppManager.getInstance().isClickDownload) {
                Bundle bundle = new Bundle();
                bundle.putString("DownloadStatus", "click");
                mFirebaseAnalytics.logEvent("DownloadImg", bundle);
                AppManager.getInstance().isClickDownload = false;
            }
            if (AppManager.getInstance().isClickSetwallpaper) {
                Bundle bundle = new Bundle();
                bundle.putString("WallpaperStatus", "click");
                mFirebaseAnalytics.logEvent("SetWallpaer", bundle);
                AppManager.getInstance().isClickSetwallpaper = false;
                hand.postDelayed(showInterstitialAd, 100);
            }
            //add time line
            if (AppManager.getInstance().isLoadTime) {
                addItemsRunTime(AppManager.getInstance().year, AppManager.getInstance().month);
                AppManager.getInstance().isLoadTime = false;
            }
            // A download starts only when none is running and no image is being loaded; the URL
            // queue and the name queue are peeked and removed together, so entries are paired by
            // position and the two queues must stay the same length.
            if (AppManager.getInstance().qe_lisFileDown.size() > 0 && !AppManager.getInstance().isDownloading && !AppManager.getInstance().isloadingIMG) {
                AppManager.getInstance().DownloadFile(AppManager.getInstance().qe_lisFileDown.peek(), AppManager.getInstance().qe_lisFileNameDown.peek());
                Log.e("Download File", AppManager.getInstance().filename_download_curr);
                AppManager.getInstance().qe_lisFileNameDown.remove();
                AppManager.getInstance().qe_lisFileDown.remove();
            }

            switch (AppManager.getInstance().current_state) {
                // Idle state: nothing further happens until current_state is changed elsewhere.
                case -1:

                    break;
                // The first time state 0 is seen it shows the progress bar and starts the
                // sequence; any later return to 0 sends the machine to idle instead of loading
                // again.
                case 0: {
                    if (!AppManager.getInstance().fist_load) {

                        mProgressBar.setVisibility(View.VISIBLE);
                        AppManager.getInstance().fist_load = true;
                        AppManager.getInstance().current_state = 1;
                    } else {
                        AppManager.getInstance().current_state = -1;
                    }
                    break;
                }
                case 1: {
                    //dowload file main
                    Log.d("download", "file main");
                    // The state moves on before the download is started, so the next ticks wait in
                    // state 2 until the download manager reports it is no longer downloading.
                    AppManager.getInstance().current_state = 2;
                    downLoad_manager.download_Main("https://files.example/s/MainCosplay.txt");
                    break;
                }
                case 2: {
                    //load file main
                    Log.d("load", "file main");
                    if (downLoad_manager.isDownloading == false) {
                        {
                            String content = AppManager.getInstance().ReadTextFromFile("MainLinkBeautyGirl.txt", true);
                            // A file of 10 characters or fewer, including an empty one, is deleted
                            // and the machine returns to state 1 to fetch it again; this retry
                            // pattern repeats in states 4, 6 and 8.
                            if (content.length() > 10) {
                                AppManager.getInstance().GetContainInmain(content);
                                AppManager.getInstance().current_state = 3;

                            } else {
                                AppManager.getInstance().DeleteFile("MainLinkBeautyGirl.txt");
                                AppManager.getInstance().current_state = 1;
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    //dowload file author
                    Log.d("dowload file", " author");
                    AppManager.getInstance().current_state = 4;
                    // The author file is fetched from list_author_link, which the singleton holds
                    // after the main file was parsed in state 2.
                    downLoad_manager.download_Author(AppManager.getInstance().list_author_link);
                    break;
                }
                case 4: {
                    //load file author
                    Log.d("load", "file author");
                    if (downLoad_manager.isDownloading == false) {
                        String content = AppManager.getInstance().ReadTextFromFile("Author.txt", true);
                        if (content.length() > 10) {

                            // Trimming first keeps blank leading or trailing lines out of the
                            // split, so "\nA\nB\n" yields exactly ["A", "B"].
                            content = content.trim();
                            AppManager.getInstance().list_author = content.split("\n");
                            AppManager.getInstance().current_state = 5;
                        } else {
                            AppManager.getInstance().DeleteFile("Author.txt");
                            AppManager.getInstance().current_state = 3;
                        }
                    }
                    break;
                }
                case 5: {
                    //dowload file update time
                    Log.d("dowload file", " update time");
                    AppManager.getInstance().current_state = 6;
                    downLoad_manager.download_UpdateTime(AppManager.getInstance().time_update_filedata);
                    break;
                }
                case 6: {
                    //load file update time
                    Log.d("load", "file time update");
                    if (downLoad_manager.isDownloading == false) {
                        String content = AppManager.getInstance().ReadTextFromFile("UpdateDataTime_v44.txt", true);
                        if (content.length() > 10) {
                            // The update-time file is kept as one trimmed string rather than split
                            // into lines.
                            AppManager.getInstance().list_time_update = content.trim();
                            AppManager.getInstance().current_state = 7;
                        } else {
                            AppManager.getInstance().DeleteFile("UpdateDataTime_v44.txt");
                            AppManager.getInstance().current_state = 5;
                        }
                    }
                    break;
                }
                case 7: {
                    //dowload file update imgList
                    Log.d("download", "file list link");
                    AppManager.getInstance().current_state = 8;
                    downLoad_manager.download_ListLink(AppManager.getInstance().list_file_linkIMG);
                    break;
                }
                case 8: {
                    //load file imglink
                    Log.d("load", "file list");
                    if (downLoad_manager.isDownloading == false) {
                        String content = AppManager.getInstance().ReadTextFromFile("AllLinksDataIMG_v44.txt", true);
                        if (content.length() > 10) {
                            content = content.trim();

                            // LoadAllLink fills the link data that state 9 and the menu handlers
                            // draw on, then image loading begins.
                            AppManager.getInstance().LoadAllLink(content);
                            AppManager.getInstance().current_state = 9;
                        } else {
                            AppManager.getInstance().DeleteFile("AllLinksDataIMG_v44.txt");
                            AppManager.getInstance().current_state = 7;
                        }
                    }
                    break;
                }
                case 9: {
                    //load img
                    Log.d("load list img", "loading...");
                    // Images are named in three parallel queues; when all three are empty loading
                    // is finished, otherwise the tick waits until the head file of each queue
                    // exists on storage.
                    if (AppManager.getInstance().nameFile1.isEmpty() && AppManager.getInstance().nameFile2.isEmpty() && AppManager.getInstance().nameFile3.isEmpty()) {
                        AppManager.getInstance().current_state = 10;
                    } else {
                        if (AppManager.getInstance().isFileExist(AppManager.getInstance().nameFile1.peek()) &&
                                AppManager.getInstance().isFileExist(AppManager.getInstance().nameFile2.peek()) &&
                                AppManager.getInstance().isFileExist(AppManager.getInstance().nameFile3.peek())) {
                            // The three head files are loaded together and one name is then
                            // removed from each queue, keeping the queues in step.
                            AppManager.getInstance().LoadFileDown(AppManager.getInstance().nameFile1.peek(), AppManager.getInstance().nameFile2.peek(), AppManager.getInstance().nameFile3.peek());
                            AppManager.getInstance().nameFile1.remove();
                            AppManager.getInstance().nameFile2.remove();
                            AppManager.getInstance().nameFile3.remove();
                            // Only the first loaded batch finds the progress bar still visible, so
                            // hiding it and enabling canGo18 happens once.
                            if (mProgressBar.getVisibility() == View.VISIBLE && AppManager.getInstance().loadFistfile == true) {
                                mProgressBar.setVisibility(View.GONE);
                                canGo18 = true;
                            }
                        }
                    }
                    break;
                }
                // Completion runs once, because the state moves straight to 11: it logs the load,
                // sets stop_write and posts write_all.
                case 10: {
                    Log.d("Down image", Integer.toString(AppManager.getInstance().countIMGDownloaded));
                    AppManager.getInstance().current_state = 11;
                    AppManager.getInstance().fist_load_main = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("LoadingStatus", "complete");
                    mFirebaseAnalytics.logEvent("Loading", bundle);
                    AppManager.getInstance().stop_write = true;
                    hand.postDelayed(write_all, 100);

                    // Steps a marker file on external storage one stage per completed load:
                    // configVer00 becomes 01, 01 becomes 02 and 02 becomes 05, no marker creates
                    // 00, and once 05 exists nothing changes; isSaveConfig limits this to one step
                    // per process.
                    if (!AppManager.getInstance().isSaveConfig) {
                        if (AppManager.getInstance().isFileExist_external("configVer00.txt")) {
                            AppManager.getInstance().writeToFile_external("configVer01.txt", "sasasasd1254sdfdfaf");
                            AppManager.getInstance().DeleteFile_external("configVer00.txt");
                        } else if (AppManager.getInstance().isFileExist_external("configVer01.txt")) {
                            AppManager.getInstance().writeToFile_external("configVer02.txt", "sasasasd1254sdfdfaf");
                            AppManager.getInstance().DeleteFile_external("configVer01.txt");
                        } else if (AppManager.getInstance().isFileExist_external("configVer02.txt")) {
                            AppManager.getInstance().writeToFile_external("configVer05.txt", "sasasasd1254sdfdfaf");
                            AppManager.getInstance().DeleteFile_external("configVer02.txt");
                        } else if (!AppManager.getInstance().isFileExist_external("configVer05.txt")) {
                            AppManager.getInstance().writeToFile_external("configVer00.txt", "sasasasd1254sdfdfaf");
                        }
                        AppManager.getInstance().isSaveConfig = true;
                    }
                    break;
                }
                case 11: {
                    // cout_show_ad is raised elsewhere; once it exceeds 40, meaning at 41 or more,
                    // an interstitial is posted and the counter is reset to 0.
                    if (AppManager.getInstance().cout_show_ad > 40) {
                        hand.postDelayed(showInterstitialAd, 100);
                        AppManager.getInstance().cout_show_ad = 0;
                    }
                    break;
                }
            }
        }
    };


}
