/*
 * Holds the app-wide state of a wallpaper browser in one eagerly created singleton and moves data
 * from remote text lists into an image grid. GetContainInmain parses a main config text into the
 * URLs of an author list, an update-time list and a link-group list. The author result leads
 * through Load_update_time and load_all_linkIMG to LoadAllLink, which splits the link list into
 * groups of three files and queues the groups not yet cached; LoadFileDown turns a cached group
 * into GridItem objects for the adapter. Fetched text lives in ListFileDownloaded, an in-memory
 * list mirrored to internal storage, and current_state rising through 3, 4, 7 and 8 lets each
 * stage take the first result, cached or fetched. Favourites, the download allowance and
 * downloaded images are kept as separate internal files, and a wallpaper is set from a stored
 * activity and bitmap.
 */
package briterix.tuan.cosplaywallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.GridView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * All state here is shared through getInstance without synchronization; AsyncTask callbacks run on
 * the main thread, but DownloadFileFromURL.doInBackground reads filename_download_curr and
 * context_main from a worker thread.
 */
public class AppManager {

    /**
     * Created when the class is first loaded, so the constructor, folder scan included, runs on
     * whichever thread first touches AppManager.
     */
    private static AppManager ourInstance = new AppManager();
    public GridView mGridView;
    public ArrayList<GridItem> mGridData;
    public ArrayList<GridItem> mGridData_18;
    public GridViewAdapter mGridAdapter;
    public Context context_main;
    public int screenWith;
    public int screenHeight;
    /**
     * Collects every item LoadFileDown builds; nothing in this class clears it, and mGridData is
     * refilled from it as a whole.
     */
    public ArrayList<GridItem> mGridData_tmp;
    public String[] list_image;
    /**
     * One author entry per line of the author list; the LinkAth files hold indexes into this
     * array, so it must be filled before LoadFileDown runs.
     */
    public String[] list_author;
    public int current_page = 1;
    public int month;
    public int year;
    /**
     * Raised once GetContainInmain has read the month and year lines.
     */
    public boolean isLoadTime = false;
    /**
     * While this or isSelect is true, LoadFileDown collects items without touching the visible
     * grid.
     */
    public boolean isNude = false;
    public boolean isSelect = false;
    public String link_to_appStore;
     private AppManager() {
         // Creates the app folders and indexes the images already stored there
         new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CosplayWallpaper/").mkdirs();
         new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/").mkdirs();
         fist_load_main = false;
         fist_load_main2 = false;
         cout_show_ad = 0;
         index_to_showAd = 10;
         text_main = "";
         fist_load = false;
         fist_load_main2 =fist_load_main = false;
         current_length_download =0;
         qe_lisFileDown = new LinkedList<String>();
         qe_lisFileNameDown = new LinkedList<String>();
         qe_nextIndex_download = new LinkedList<Integer>();
         should_setWallpaper = false;
         nameFile1 = new LinkedList<String>();
         nameFile2 = new LinkedList<String>();
         nameFile3 = new LinkedList<String>();
         list_ads = new LinkedList<>();
         // rootDir already ends with a slash and the external helpers add another; java.io.File
         // collapses the doubled separator.
         rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CosplayWallpaper/";
         root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CosplayWallpaper/");
         // fileList is already an empty list here, because field initializers run before the
         // constructor body even though the field is declared further down.
         getfile(root);
    }
    public static AppManager getInstance() {
        return ourInstance;
    }

    public void SetcurrentPage(int n)
    {
        current_page = n;
    }

    public String text_main;
    /**
     * Only odd-indexed lines carry values; the lines between them are skipped. Indexes 1 to 17 are
     * read without a guard, so a shorter text, or a non-number at 7, 9, 13 or 15, throws
     * ArrayIndexOutOfBoundsException or NumberFormatException to the caller, leaving the fields
     * assigned before that point set.
     */
    public void GetContainInmain(String s)
    {
         text_main = s;

        // Trimming first keeps a leading blank line from shifting every index by one.
        String[] Content = s.trim().split("\n");
        list_file_linkIMG = Content[1];

        list_author_link = Content[3];
        time_update_filedata = Content[5];

        month = Integer.parseInt(Content[7]);
        year = Integer.parseInt(Content[9]);

        isLoadTime = true;

        versionApp = Content[11];
         randome_fist_index = Integer.parseInt(Content[13]);

         show_popupupdate = Integer.parseInt(Content[15]);

        link_to_appStore = Content[17];
        // Only the two ad flags are guarded: if index 19 is missing both keep their previous
        // values, and if only index 21 is missing the first is set while use_only_vungle keeps its
        // value. contains means any line with "true" inside it counts.
        try {
            if(Content[19].contains("true"))
            {
                use_InterstitialAd = true;
            }
            else
            {
                use_InterstitialAd = false;
            }

            if(Content[21].contains("true"))
            {
                use_only_vungle = true;
            }
            else
            {
                use_only_vungle = false;
            }
        }
        catch (Exception e)
        {
            Log.e("Fail load item list", "R  xxxxx");
        }


    }
    public boolean isShow18 = false;
    /**
     * Name under which the running download is saved. The tasks read it when they write, not when
     * they start, so it must not change until isDownloading turns false.
     */
    public String filename_download_curr;
    public String list_fileIMG;
    public String list_file_linkIMG;
    public String list_author_link;
    public String list_time_update;
    public String time_update_filedata;
    public String versionApp;
    public int randome_fist_index;
    public int show_popupupdate;
    public int countDownload = 0;
    public boolean isSaveConfig  = false;
    public boolean isShowADS = true;
    public Activity activity_wallpaper;
    public Bitmap bMap_wallpaper;

    /**
     * Index of folders and images under root built by getfile; shared by every call and never
     * cleared.
     */
    private ArrayList<File> fileList = new ArrayList<File>();
    public int countIMGDownloaded = 0;
    /**
     * Remaining download allowance, kept between 0 and 10 and mirrored in TimeDownLoadCount.txt.
     */
    private int allows_download = 0;

    /**
     * Only stores the inputs and raises should_setWallpaper; setWallpaper does the work and must
     * come after this, because it dereferences activity_wallpaper.
     */
    public void setInputWallpaper(Activity a, Bitmap Bm)
    {
        activity_wallpaper = a;
        bMap_wallpaper = Bm;
        should_setWallpaper = true ;
    }

    public void setWallpaper() {

        // The flag is cleared before the attempt, so it reads false even when setBitmap fails.
        should_setWallpaper = false ;
        DisplayMetrics metrics = new DisplayMetrics();
        activity_wallpaper.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.heightPixels;
        int height = metrics.widthPixels;

        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(activity_wallpaper.getApplicationContext());
        try {
            myWallpaperManager.setBitmap(bMap_wallpaper);
            // The two swapped names cancel out: on a 1080x1920 portrait display width holds 1920
            // and height 1080, so this call receives 1080 then 1920, the display's own width and
            // height.
            myWallpaperManager.suggestDesiredDimensions(height,width);
            Toast.makeText(activity_wallpaper.getApplicationContext(), "Wallpaper Set", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            Toast.makeText(activity_wallpaper.getApplicationContext(), "Error setting wallpaper", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Depth-first walk in which a folder is added before its contents. The suffix test is
     * case-sensitive, so A.JPG is left out. A null listing, for a missing or unreadable folder,
     * returns the list unchanged, and the shared list keeps growing when the same folder is
     * scanned again.
     */
    public ArrayList<File> getfile(File dir){
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    fileList.add(listFile[i]);
                    getfile(listFile[i]);
                    Log.e("File in folder if",listFile[i].getName());
                } else {
                    if (listFile[i].getName().endsWith(".png")
                            || listFile[i].getName().endsWith(".jpg")
                            || listFile[i].getName().endsWith(".jpeg")
                            || listFile[i].getName().endsWith(".gif")) {
                        fileList.add(listFile[i]);
                        Log.e("File in folder else",listFile[i].getName());
                    }
                }
            }
        }
        return fileList;
    }

    public boolean isDownloading = false;
    /**
     * Binary download into internal storage under the ReplaceURL form of the link; a finished
     * transfer increments countIMGDownloaded.
     */
    public void DownloadFile(String link)
    {
         filename_download_curr = ReplaceURL(link);
        new DownloadFileFromURL().execute(link);
    }
    /**
     * Text download whose result goes through writeToFile into the cache and internal storage
     * under filename. isDownloading is raised here because DownloadWebpageTask_file has no
     * onPreExecute.
     */
    public void DownloadFile(String link, String filename)
    {
        filename_download_curr = filename;
        isDownloading = true;
        new DownloadWebpageTask_file().execute(link);
    }
    /**
     * Returns "none" only when list_image is null; an index outside the array still throws
     * ArrayIndexOutOfBoundsException.
     */
    public String GetLink(int index)
    {
        if(list_image != null) {
            return list_image[index].trim();
        }else
        {
            return "none";
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and bracket the transfer with
     * isDownloading; doInBackground reads the target name from the shared field.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isDownloading = true;
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream is = null;
            FileOutputStream filetmp = null;
            try {
                URL url = new URL(f_url[0]);
                // This first connection serves only to learn the Content-Length; the bytes are
                // read from the second connection below.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // If the server stays silent for 10 s while reading or 15 s while connecting, the
                // call throws and the catch runs.
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                 conn.setDoInput(true);
                 conn.connect();

                // The status is not checked here; for an error status getInputStream throws
                // IOException, and the catch removes the partial file.
                conn.getResponseCode();
                is = conn.getInputStream();
                // MODE_PRIVATE replaces any existing file of that name.
                filetmp = context_main.openFileOutput(filename_download_curr,Context.MODE_PRIVATE);
                // Output stream
                byte buffer[] = new byte[2048];
                // A long keeps total*100 from overflowing: 30 MB times 100 would exceed int range.
                // With 8192 bytes announced, after 2048 bytes the progress is 2048*100/8192 = 25.
                long total = 0;
                while((count = is.read(buffer)) != -1) {
                    total += count;
                    // The length is unknown (-1) when the server sends no Content-Length
                    if (lenghtOfFile > 0) {
                        publishProgress(""+(int)((total*100)/lenghtOfFile));
                    }
                    filetmp.write(buffer, 0, count);

                }
                filetmp.flush();
                // closing streams
                filetmp.close();
                is.close();
                // Returning the link is how onPostExecute learns the transfer finished.
                return f_url[0];
                }
            catch (Exception e) {
                Log.e("Error: ", e.toString());
                // A transfer that broke off leaves no partial file behind.
                try {
                    if (filetmp != null) {
                        filetmp.close();
                        context_main.deleteFile(filename_download_curr);
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ignored) {
                }
            }
            return null;
        }
        protected void onProgressUpdate(String... progress) {
        }
        @Override
        protected void onPostExecute(String file_url) {
            isDownloading = false;
            // Only a finished transfer returns its link.
            if (file_url != null) {
                countIMGDownloaded++;
            }
        }
    }

    public int chooseQuality = 0;
    /**
     * Clamps to 0..10 before saving: 15 becomes 10, 3 stays 3, -2 becomes 0. The value goes
     * straight to internal storage through write_file_internal, bypassing the in-memory cache.
     */
    public void set_cout_download(int n)
    {
        if(n >= 10)
        {
            allows_download = 10;
        }else if(n > 0)
        {
            allows_download = n;
        }
        else
        {
            allows_download = 0;
        }
        write_file_internal("TimeDownLoadCount.txt", Integer.toString(allows_download));
    }

    /**
     * First use stores 10. Otherwise the stored text, whose trailing newline from
     * read_file_internal is trimmed, is parsed and clamped again; an empty or non-numeric file
     * makes parseInt throw NumberFormatException to the caller.
     */
    public int get_count_download()
    {
        if(isFileExist_internal("TimeDownLoadCount.txt") ==false) {
            set_cout_download(10);
        }
        else {
            String n = read_file_internal("TimeDownLoadCount.txt").trim();
            set_cout_download(Integer.parseInt(n));
         }
            return allows_download;
    }

    /**
     * Never goes below 0, and the file is rewritten even when the count was already 0.
     */
    public void derease_download()
    {
        if(allows_download >0) {
            allows_download--;
        }
        write_file_internal("TimeDownLoadCount.txt", Integer.toString(allows_download));
    }

    public String ReplaceURL(String url)
    {
        String Name = url.replace('/', '.');
        Name = Name.replace(':', '.');
        Name = Name.replace("staticflickr.com","btg");
        Name = Name.replace("https", "ADT");
        return Name;
    }

    /**
     * Each group of three lines, each a time followed by a link, maps to three cache names: the
     * group at i=0 to LinkIMG1, LinkIMG2 and LinkAth3, the group at i=3 to LinkIMG4, LinkIMG5 and
     * LinkAth6. When any of the three is missing from the cache, all three names and links are
     * queued in matching order, so qe_lisFileNameDown and qe_lisFileDown must be consumed
     * together.
     */
    public void LoadAllLink(String linklist)
    {
        Log.e("LoadAlllink","Start" );
        list_fileIMG = linklist;
        String Lines[]  = linklist.trim().split("\n");
        // Runs before the existence checks below: groups whose time changed are dropped from the
        // cache first, so they are found missing and queued again. It reads list_time_update,
        // which must already be set.
        checkUpdateLink();
        Log.e("LoadAllLink length",linklist );
        // When the line count is not a multiple of three, the last group reads past the end and
        // throws ArrayIndexOutOfBoundsException, but only when that group has to be queued.
        for(int i= 0 ; i<Lines.length ; i= i+3)
        {
            String LinkIMG1 = "LinkIMG" + Integer.toString(i + 1) + ".txt";
            String LinkIMG2 = "LinkIMG" + Integer.toString(i + 2) + ".txt";
            String Linkath =  "LinkAth" + Integer.toString(i + 3) + ".txt";

            // These queues and listLink are appended to on every call and never cleared here.
            nameFile1.add("LinkIMG" + Integer.toString(i + 1) + ".txt");
            nameFile2.add("LinkIMG" + Integer.toString(i + 2) + ".txt");
            nameFile3.add("LinkAth" + Integer.toString(i + 3) + ".txt");

            // The ListItemLink carries the group's first file name and the time from its first
            // line; LoadFileDown later finds it by that name.
            ListItemLink listfile = new ListItemLink();
            listfile.addFilename("LinkIMG" + Integer.toString(i + 1) + ".txt");
            listfile.addTime(GetTimeFromSource(Lines[i]));
            listLink.add(listfile);

            if (isFileExist(LinkIMG1) == false || isFileExist(LinkIMG2) == false || isFileExist(Linkath) == false) {
            qe_lisFileNameDown.add("LinkIMG" + Integer.toString(i + 1) + ".txt");
            qe_lisFileDown.add(GetLinkFromSource(Lines[i]));

            qe_lisFileNameDown.add("LinkIMG" + Integer.toString(i + 2) + ".txt");
            qe_lisFileDown.add(GetLinkFromSource(Lines[i+1]));

            qe_lisFileNameDown.add("LinkAth" + Integer.toString(i + 3) + ".txt");
            qe_lisFileDown.add(GetLinkFromSource(Lines[i+2]));
            }
        }

    }
    public String GetLinkFromSource(String s)
    {
        String[] link = s.split("https");
        String result = "https" + link[1].trim();
        return result;
    }

    /**
     * Returns the trimmed text before the first "https", "t" in the example above; a line with no
     * "https" comes back whole, trimmed.
     */
    public String GetTimeFromSource(String s)
    {
        String[] link = s.split("https");
        return link[0].trim();
    }

    /**
     * Line i of file1 and file2 holds compact thumbnail and full-size links that unZiplink
     * expands, and line i of file3 an index into list_author; only lines containing "_z" become
     * items. If any file is missing, all three texts stay empty, each split yields one empty line,
     * the counts match, no item is made, and the grid is still refilled from mGridData_tmp.
     */
    public void LoadFileDown(String file1, String file2, String file3)
    {
        Log.e("LoadFileDown", "File 1:" + file1 +" File 2: " + file2 +"File 3: "+ file3);
        String file1RS = "";
        String file3RS = "";
        String file2RS = "";
        if( isFileExist(file1) && isFileExist(file2) && isFileExist(file3) ) {
            file1RS = ReadTextFromFile(file1, false);
            file2RS = ReadTextFromFile(file2, false);
            file3RS = ReadTextFromFile(file3, false);
        }

        String[] linkIMGs = file1RS.trim().split("\n");
        String[] IMGs = file2RS.trim().split("\n");
        String[] linkAth = file3RS.trim().split("\n");
        if(IMGs.length == linkIMGs.length && linkIMGs.length == linkAth.length) {
            for (int i = 0; i < linkIMGs.length; ++i) {
                // The catch is per line: a bad index, a non-number in file3 or a null list_author
                // drops only that item.
                try {
                    if (linkIMGs[i].contains("_z")) {
                        GridItem mItem = new GridItem();
                        mItem.setImage_high(unZiplink(IMGs[i]));

                        mItem.setImage(unZiplink(linkIMGs[i]));
                        String auth = list_author[Integer.parseInt(linkAth[i])];
                        String[] title_full = auth.trim().split("https");
                        mItem.setTitle_full(auth);
                        mItem.setTitle("by:" + title_full[0].replace(":", " ").trim());
                        mGridData_tmp.add(mItem);
                        loadFistfile = true;

                        // The matching ListItemLink gets the item and is moved to the end of
                        // listLink, where the loop would meet it again.
                        for (int j = 0; j < listLink.size(); ++j) {
                            ListItemLink tmp1 = listLink.get(j);
                            if (file1.contains(tmp1.getFileName())) {
                                tmp1.addLink(mItem);
                                listLink.remove(j);
                                listLink.add(tmp1);
                                break;
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e("Fail load item list", "ReloadFile 1:" + file1 + " File 2: " + file2 + "File 3: " + file3);
                }
            }
            // Otherwise the grid shows every item gathered so far, not only this group's.
            // mGridData and mGridAdapter must be set before this point.
            if(isNude == false && isSelect == false) {
                Log.e("Show image", "File 1:" + file1 + " File 2: " + file2 + "File 3: " + file3);
                mGridData.clear();
                mGridData.addAll(mGridData_tmp);
                mGridAdapter.setGridData(mGridData);

            }

        }
        else
        {
            // The files come from the cache, so reading them again gives the same counts: the
            // group is skipped.
            Log.e("LoadFileDown", "Line counts differ 1:" + file1 +" File 2: " + file2 +"File 3: "+ file3);
        }
    }

    public boolean fist_load_main;
    public boolean fist_load_main2;
    public int cout_show_ad = 0;
    public int index_to_showAd = 10;
    public boolean fist_load;

    /**
     * Cache first: a stored update-time list moves to state 7 and the link-group step at once. The
     * list is fetched again either way; its callback continues only while the state is below 7 and
     * otherwise just replaces the cached copy for the next start.
     */
    public void Load_update_time()
    {
        if(isFileExist("UpdateDataTime_v44.txt") == true) {
            current_state = 7;
            String result = ReadTextFromFile("UpdateDataTime_v44.txt", false);
            list_time_update = result.trim();
            load_all_linkIMG();
        }
        new DownloadWebpageTask_update().execute(time_update_filedata);
    }

    /**
     * Same pattern as Load_update_time for state 8, fetching from list_file_linkIMG, which
     * GetContainInmain sets.
     */
    public void load_all_linkIMG()
    {
        if(isFileExist("AllLinksDataIMG_v44.txt") == true) {
            current_state = 8;
            Log.d("Download_AllLink", list_file_linkIMG);
            String result = ReadTextFromFile("AllLinksDataIMG_v44.txt", false);
            LoadAllLink(result.trim());
        }
        new DownloadWebpageTask_AllLink().execute(list_file_linkIMG);
    }

    public boolean loadFistfile = false;
    public boolean isClickSetwallpaper = false;
    public boolean isClickDownload = false;

    Random rn = new Random();

    public boolean isloadingIMG = false;
    /**
     * Loading progress: 3 after the main config, 4 after the author list, 7 after the update
     * times, 8 after the link list. Each stage runs only while the value is below its own number,
     * so a cached result and a fetched one never both drive it.
     */
    public int current_state = -1;
    public int current_length_download;
    /**
     * Filled by LoadAllLink together with qe_lisFileNameDown: the n-th link here belongs to the
     * n-th name there.
     */
    Queue<String> qe_lisFileDown;
    Queue<String> qe_lisFileNameDown;
    Queue<Integer> qe_nextIndex_download;
    public boolean should_setWallpaper;
    /**
     * Each group's three names in order; entry n of each queue belongs to the same group.
     */
    public Queue<String> nameFile1;
    public Queue<String> nameFile2;
    public Queue<String> nameFile3;
    public Queue<Integer> list_ads;

    /**
     * Compares the new update-time list with the one saved last time. Line k belongs to the files
     * of group i=3k, so k=1 means LinkIMG4, LinkIMG5 and LinkAth6. A changed line drops those
     * three from the cache, and LoadAllLink then queues them again. The comparison only happens
     * when the saved list has more than two lines, and covers the lines that both lists have.
     */
    public void checkUpdateLink()
    {
        Log.d("checkUpdateLink", list_time_update);
        String list_fileIMG_tmp = list_time_update;
        // The stored list exists only after an earlier run; without it the current list is just
        // saved.
        if(isFileExist("TimeUpdate.txt") == true) {
            String list_fileIMG_Download = ReadTextFromFile("TimeUpdate.txt", false);
            list_fileIMG.trim().split("\n");
            String[] listDownload = list_fileIMG_tmp.trim().split("\n");
            String[] listName1 = list_fileIMG_Download.trim().split("\n");

            if(listName1.length > 2) {
                Log.e("length 1111- ----", Integer.toString(listName1.length));
                 // k walks the lines while i = 3k tracks the group start: with 4 saved and 6 new
                 // lines, k runs 0 to 3 and i takes 0, 3, 6 and 9.
                 for (int i = 0, k = 0; i < Math.min(listName1.length, listDownload.length)*3; i = i + 3, k++) {
                    if (listDownload[k].compareToIgnoreCase(listName1[k]) != 0) {
                        String LinkIMG1 = "LinkIMG" + Integer.toString(i + 1) + ".txt";
                        String LinkIMG2 = "LinkIMG" + Integer.toString(i + 2) + ".txt";
                        String Linkath = "LinkAth" + Integer.toString(i + 3) + ".txt";
                        DeleteFile(LinkIMG1);
                        DeleteFile(LinkIMG2);
                        DeleteFile(Linkath);
                    }
                     Log.e("length - ----", Integer.toString(k));
                 }
            }
            // The old entry must go first, because writeToFile adds a new entry and lookups return
            // the first match, so the old list would otherwise still be read.
            DeleteFile("TimeUpdate.txt");
            writeToFile("TimeUpdate.txt", list_fileIMG_tmp);
        }
        else{
            DeleteFile("TimeUpdate.txt");
            writeToFile("TimeUpdate.txt", list_fileIMG_tmp);
        }
    }

    public String unZiplink(String n)
    {
        n = n.trim();
        n = "https://c"+n+".jpg";
        n = n.replace("*",".staticflickr.com/");
        return n;
    }

    public boolean stop_write = false;

    /**
     * Reads only the in-memory cache, never the disk. The first entry whose name the query
     * contains wins, and a name with no entry gives an empty string, the same as an empty file.
     */
    public String ReadTextFromFile(String filename, boolean isBmp) {
        Log.e("read File", filename);
        String Text = "";
        try {
            for (int i = 0; i < ListFileDownloaded.size(); ++i) {
                FileDownLoadManager item = ListFileDownloaded.get(i);
                if (filename.contains(item.Name) == true) {
                    Text = item.Content;
                    return Text;
                }
            }
        }
        catch(Exception e)
        {
            Log.e("read File", "Fail to read file");
            return null;
        }
        return Text;
    }

    /**
     * In-memory mirror of internal files, filled by Read_all_internal and writeToFile. Names may
     * repeat; every lookup takes the first match.
     */
    private ArrayList<FileDownLoadManager> ListFileDownloaded = new ArrayList<FileDownLoadManager>();

    public Queue<FileDownLoadManager> list_file_willDown = new LinkedList<FileDownLoadManager>();

    /**
     * Appends an entry and overwrites the disk file. Text containing the failure marker anywhere
     * is dropped, leaving both untouched. Callers replacing a file call DeleteFile first, or
     * lookups would keep finding the older entry.
     */
    public void writeToFile(String filename, String Content) {

        Log.d("writeToFile: ", filename);
        if (Content.contains("failLoadFromWeb") == false) {
            try {
                FileDownLoadManager mItem = new FileDownLoadManager(filename, Content);
                ListFileDownloaded.add(mItem);
                write_file_internal(mItem.Name, mItem.Content);
                Log.d("writeToFile: ", filename);

            } catch (Exception e) {
                Log.e("Wrire File", "Fail to write file");
            }
        }
    }

    /**
     * Removes only the first cache entry whose name the query contains. The file in internal
     * storage stays, and the next Read_all_internal loads it again unless writeToFile overwrote
     * it; in the fetch callbacks a failed fetch thus drops the entry from memory while the disk
     * keeps the older text.
     */
    public void DeleteFile(String filename)
    {
        try {

            for (int i = 0; i < ListFileDownloaded.size(); ++i) {
                FileDownLoadManager item = ListFileDownloaded.get(i);
                if (filename.contains(item.Name) == true) {
                    ListFileDownloaded.remove(i);
                    Log.e("DeleteFile: ", item.Name);
                    return;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Uses the same containment rule on memory only, so it reports false for everything until
     * Read_all_internal or writeToFile has filled the cache.
     */
    public boolean isFileExist(String filename)
    {
        try {
            for (int i = 0; i < ListFileDownloaded.size(); ++i) {
                FileDownLoadManager item = ListFileDownloaded.get(i);
                if (filename.contains(item.Name) == true) {
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            Log.e("isFile Exits", "fail check");
        }
        return false;
    }

    /**
     * Deletes from internal storage the image files that DownloadFile(link) stored, named by
     * ReplaceURL and so carrying its "ADT" marker.
     */
    public void DeleteAllFileImgDownloaded()
    {
        String[] files = context_main.fileList();
        for (int i = 0; i < files.length; i++)
        {
            if(files[i].contains("ADT") == true)
            {
                delete_file_internal(files[i]);
            }
        }
    }

    /**
     * Walks the external index built by getfile, but DeleteFile only drops matching names from the
     * in-memory cache; no file on external storage is removed.
     */
    public void DeleteAllFileImg()
    {
        for (int i = 0; i < fileList.size(); ++i)
        {
            if(fileList.get(i).getName().contains("ADT") == true)
            {
                DeleteFile(fileList.get(i).getName());
            }
        }
    }

    /**
     * createNewFile does nothing when the file exists, and the stream then replaces its content.
     * The failure-marker rule is the same as in writeToFile.
     */
    public void writeToFile_external(String filename, String Content) {
        if (Content.contains("failLoadFromWeb") == false) {
            try {
                File f = new File(rootDir + "/" + filename);
                f.createNewFile();
                FileOutputStream stream_save = new FileOutputStream(f);
                OutputStreamWriter outSW = new OutputStreamWriter(stream_save);
                outSW.append(Content);
                outSW.close();
                stream_save.close();
                Log.d("writeToFile: ", filename);
            } catch (Exception e) {
                Log.e("Wrire File", "Fail to write file");
            }
        }
    }
    public void DeleteFile_external(String filename)
    {
        String path = rootDir + "/"+filename;
        File file = new File(path);
        if(file.exists()){
            file.delete();
            Log.d("DeleteFile: ", filename);
        }
    }
    public boolean isFileExist_external(String filename)
    {
        String path = rootDir + "/"+filename;
        File file = new File(path);
        if(file.exists()==true){
            return true;
        }
        return false;
    }

    /**
     * One ListItemLink per group in LoadAllLink order; LoadFileDown moves a group to the end once
     * it has items.
     */
    public ArrayList<ListItemLink> listLink = new ArrayList<ListItemLink>();

    public File root;
    public String rootDir;
    /**
     * Each fetch task returns the page text or the failure marker; onPostExecute, on the main
     * thread, advances the chain and then replaces the cached copy.
     */
    private class DownloadWebpageTask_main extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... theParams) {
            try {
                return downloadUrl(theParams[0]);
            } catch (IOException e) {
                Log.e("Download_main", "Unable to retrieve web page. URL may be invalid.");
                return "failLoadFromWeb";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("File main", result);
            // A failed fetch is not parsed, here and in the tasks below; writeToFile skips it too.
            if(current_state <3 && !result.contains("failLoadFromWeb"))
            {
                current_state = 3;
                GetContainInmain(result);
            }
            // Runs after a failed fetch as well; see DeleteFile for what that does to the cached
            // copy.
            AppManager.getInstance().DeleteFile("MainLinkBeautyGirl.txt");
            AppManager.getInstance().writeToFile("MainLinkBeautyGirl.txt", result);
        }
    }

    private class DownloadWebpageTask_file extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... theParams) {
            try {
                return downloadUrl(theParams[0]);
            } catch (IOException e) {
                Log.e("Download_main", "Unable to retrieve web page. URL may be invalid.");
                return "failLoadFromWeb";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The name comes from the shared field at completion time, not from when the task
            // started.
            AppManager.getInstance().writeToFile(filename_download_curr, result);
            isDownloading = false;
        }
    }

    private class DownloadWebpageTask_author extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... theParams) {
            try {
                return downloadUrl(theParams[0]);
            } catch (IOException e) {
                return "failLoadFromWeb";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            // Splitting happens before the cache copy is saved trimmed, so the indexes
            // LoadFileDown uses match the lines of either text. Success starts the update-time
            // step.
            if(current_state <4 && !result.contains("failLoadFromWeb")) {
                current_state = 4;
                list_author = result.trim().split("\n");
                Load_update_time();
            }
            AppManager.getInstance().DeleteFile("Author.txt");
            AppManager.getInstance().writeToFile("Author.txt", result.trim());
        }
    }

    private class DownloadWebpageTask_update extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... theParams) {
            try {
                return downloadUrl(theParams[0]);
            } catch (IOException e) {
                return "failLoadFromWeb";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if(current_state < 7 && !result.contains("failLoadFromWeb")) {
                current_state = 7;
                // list_time_update keeps the untrimmed text while the cache copy is trimmed;
                // checkUpdateLink trims before splitting, so both give the same lines.
                list_time_update = result;
                load_all_linkIMG();
            }
            AppManager.getInstance().DeleteFile("UpdateDataTime_v44.txt");
            AppManager.getInstance().writeToFile("UpdateDataTime_v44.txt", result.trim());
        }
    }

    private class DownloadWebpageTask_AllLink extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... theParams) {
            try {
                return downloadUrl(theParams[0]);
            } catch (IOException e) {
                return "failLoadFromWeb";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Download_AllLink RS", result);
            if(current_state < 8 && !result.contains("failLoadFromWeb")) {
                current_state = 8;
                // LoadAllLink gets the untrimmed text and trims it before splitting.
                LoadAllLink(result);
            }
            AppManager.getInstance().DeleteFile("AllLinksDataIMG_v44.txt");
            AppManager.getInstance().writeToFile("AllLinksDataIMG_v44.txt", result);
        }
    }

    /**
     * Blocking, and called only from doInBackground. The stream is closed on every path, and an
     * IOException, including the one getInputStream throws for an error status, reaches the
     * caller, which turns it into the failure marker.
     */
    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;
        String contentAsString;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            conn.getResponseCode();
            is = conn.getInputStream();

            // Convert the InputStream into a string
            contentAsString = readIt(is);
            Log.e("down load", contentAsString);
            return contentAsString;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Uses the platform default charset and ends every line with a newline, so "a\r\nb" becomes
     * "a\nb\n" and an empty body gives "".
     */
    public String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
        BufferedReader in = new BufferedReader(new InputStreamReader(stream));
        StringBuilder out = new StringBuilder();
        String line;

        while ((line = in.readLine()) != null) {
            out.append(line);
            out.append("\n");
        }
        return  out.toString();
    }

    /**
     * Both ends are inclusive: randInt(1, 6) draws nextInt(6), 0 to 5, then adds 1. A max below
     * min makes nextInt throw IllegalArgumentException.
     */
    public static int randInt(int min, int max) {


        Random rand = new Random();


        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }

    /**
     * Compares only the first two slash-separated fields as numbers, ignoring spaces and leading
     * zeros: "3/ 7" equals "03/7". Fewer than two fields throws ArrayIndexOutOfBoundsException,
     * and a non-number throws NumberFormatException.
     */
    public boolean compareTime(String time1, String time2)
    {
        String[] part1 = time1.split("/");
        String[] part2 = time2.split("/");
        return Integer.parseInt(part1[0].trim()) == Integer.parseInt(part2[0].trim())
                && Integer.parseInt(part1[1].trim()) == Integer.parseInt(part2[1].trim());
    }

    public int length_page = 40000;
    public boolean use_InterstitialAd = false;
    public boolean use_only_vungle = false;
    public boolean is_favorite = false;

    public ArrayList<GridItem> mGridData_favorite = new ArrayList<GridItem>();

    /**
     * Favourites sit in three internal files kept line by line in step: thumbnail link, full-size
     * link, full author text. Unlike LoadFileDown, links are stored expanded and the author as
     * text. Returns true when the files exist and their counts match, even if no line passes the
     * "_z" test; blank lines left by removals fail it and are skipped.
     */
    public boolean load_favorite()
    {
        Log.e("LoadFileDown", "File 1:" + "favorite1.txt" + " File 2: " + "favorite2.txt" + "File 3: " + "favorite3.txt");
        mGridData_favorite.clear();
        if (isFileExist_internal("favorite1.txt") && isFileExist_internal("favorite2.txt")
                && isFileExist_internal("favorite3.txt")) {
            String file1RS = read_file_internal("favorite1.txt");
            String file2RS = read_file_internal("favorite2.txt");
            String file3RS = read_file_internal("favorite3.txt");

            String[] linkIMGs = file1RS.trim().split("\n");
            String[] IMGs = file2RS.trim().split("\n");
            String[] linkAth = file3RS.trim().split("\n");
            if (IMGs.length == linkIMGs.length && linkIMGs.length == linkAth.length) {
                for (int i = 0; i < linkIMGs.length; ++i) {
                    try {
                        if (linkIMGs[i].contains("_z")) {
                            GridItem mItem = new GridItem();
                            mItem.setImage_high(IMGs[i]);
                            mItem.setImage(linkIMGs[i]);
                            String auth = linkAth[i];
                            String[] title_full = auth.trim().split("https");
                            mItem.setTitle_full(auth);
                            mItem.setTitle("by:" + title_full[0].replace(":", " ").trim());
                            mGridData_favorite.add(mItem);
                        }
                    } catch (Exception e) {
                        Log.e("Fail load item list", "ReloadFile 1:" + "favorite1.txt" + " File 2: " + "favorite2.txt" + "File 3: " + "favorite3.txt");
                    }
                }
                return true;
            }
            Log.e("LoadFileDown", "ReloadFile 1:" + "favorite1.txt" + " File 2: " + "favorite2.txt" + "File 3: " + "favorite3.txt");
            return false;
        }
        return false;
    }

    /**
     * A substring test guards against duplicates, so an image whose link is part of a stored one
     * also counts as present, and nothing is written. New entries go on top of all three files so
     * that line i stays aligned; on first use each file is created with one line.
     */
    public boolean add_photo_to_favorite(GridItem item)
    {
        Log.e("LoadFileDown", "File 1:" + "favorite1.txt" + " File 2: " + "favorite2.txt" + "File 3: " + "favorite3.txt");
        if (isFileExist_internal("favorite1.txt") && isFileExist_internal("favorite2.txt")
                && isFileExist_internal("favorite3.txt")) {
            String file1RS = read_file_internal("favorite1.txt");
            String file2RS = read_file_internal("favorite2.txt");
            String file3RS = read_file_internal("favorite3.txt");
            if (file1RS.contains(item.getImage())) {
                return false;
            }
            // Newest favorite goes first
            write_file_internal("favorite1.txt", item.getImage() + "\n" + file1RS);
            write_file_internal("favorite2.txt", item.getImage_high() + "\n" + file2RS);
            write_file_internal("favorite3.txt", item.getTitle_full() + "\n" + file3RS);
            return true;
        }
        write_file_internal("favorite1.txt", item.getImage());
        write_file_internal("favorite2.txt", item.getImage_high());
        write_file_internal("favorite3.txt", item.getTitle_full());
        return true;
    }

    /**
     * Replacing with "" leaves blank lines, so line i still lines up across the three files. An
     * author can stand on several lines, so only the line of the removed image is blanked in the
     * third file.
     */
    public boolean remove_photo_fromfavorite(GridItem item)
    {
        Log.e("LoadFileDown", "File 1:" + "favorite1.txt" + " File 2: " + "favorite2.txt" + "File 3: " + "favorite3.txt");
        if (isFileExist_internal("favorite1.txt") && isFileExist_internal("favorite2.txt")
                && isFileExist_internal("favorite3.txt")) {
            String file1RS = read_file_internal("favorite1.txt");
            String file2RS = read_file_internal("favorite2.txt");
            String file3RS = read_file_internal("favorite3.txt");
            String[] lines1 = file1RS.split("\n", -1);
            String[] lines3 = file3RS.split("\n", -1);
            for (int i = 0; i < lines1.length && i < lines3.length; ++i) {
                if (lines1[i].equals(item.getImage())) {
                    lines3[i] = "";
                }
            }
            // replace removes every occurrence of the link, leaving its line empty.
            file1RS = file1RS.replace(item.getImage(), "");
            file2RS = file2RS.replace(item.getImage_high(), "");
            file3RS = TextUtils.join("\n", lines3);
            write_file_internal("favorite1.txt", file1RS);
            write_file_internal("favorite2.txt", file2RS);
            write_file_internal("favorite3.txt", file3RS);
            // Returns true whenever the files exist, whether or not the item was among them.
            return true;
        }
        return false;
    }

        /**
         * Reads internal storage directly, bypassing the cache. Each line gets a trailing newline,
         * and any failure, a missing file included, yields "".
         */
        public String read_file_internal(String internalpath) {
            String str = "";
            FileInputStream fis = null;
            try {
                fis = context_main.openFileInput(internalpath);
                InputStreamReader isr = new InputStreamReader(fis,"UTF-8");
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
            while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                    }
                bufferedReader.close();
                str = sb.toString();

            } catch (FileNotFoundException e) {
            } catch (UnsupportedEncodingException e) {
            } catch (IOException e) {
            }
            return str;
        }

        /**
         * MODE_PRIVATE truncates, so each call replaces the whole file. getBytes uses the default
         * charset, UTF-8 on Android, matching the reader above; errors are only logged.
         */
        public void write_file_internal(String str, String data) {
            try {
                FileOutputStream outputStream = context_main.openFileOutput(str,Context.MODE_PRIVATE);
                outputStream.write(data.getBytes());
                outputStream.close();
                Log.e("Wrire File internal","Sucess to write file: " + str);
            } catch (Exception e) {
                Log.e("Wrire File internal","Fail to write file: " + str);
            }
        }

    /**
     * Fills the cache from every file in internal storage, the counter, favourites and downloaded
     * images included, each read as text. It appends without clearing, so a second call duplicates
     * every entry.
     */
    public void Read_all_internal()
    {
        try {
            String[] files = context_main.fileList();
            for (int i = 0; i < files.length; i++)
            {
                FileDownLoadManager mItem = new FileDownLoadManager(files[i], read_file_internal(files[i]) );
                ListFileDownloaded.add(mItem);
                Log.e("read File",files[i]);
            }
        }
        catch(Exception e)
        {
            Log.e("read all File", "Fail to read file");
        }
    }

    /**
     * With duplicate names, the last entry ends up on disk while lookups return the first.
     */
    public void write_all_file_internal()
    {
        try {
            for (int i = 0; i < ListFileDownloaded.size(); ++i) {
                FileDownLoadManager item = ListFileDownloaded.get(i);
                write_file_internal(item.Name, item.Content);
            }
        }
        catch(Exception e)
        {
            Log.e("isFile Exits", "fail check");
        }
    }

    /**
     * Checks the disk listing, not the cache, and needs the whole name, ignoring case:
     * "favorite1.txt" matches "Favorite1.TXT" but not "favorite1.txt.bak".
     */
    public boolean isFileExist_internal(String file)
    {
        try {
            String[] files = context_main.fileList();
            for (int i = 0; i < files.length; i++)
            {
                if(file.equalsIgnoreCase(files[i]) == true)
                    return  true;
                Log.e("File exist internal","exist" );
            }
        }
        catch(Exception e)
        {
            Log.e("read all File", "Fail to read file");
        }
        return false;
    }

    /**
     * Removes the file from internal storage only; a cache entry of that name stays in
     * ListFileDownloaded.
     */
    public void delete_file_internal(String str) {
        try {
            context_main.deleteFile(str);
            Log.e("Delete file internal","success: " + str);
        } catch (Exception e) {
            Log.e("Delete file internal","fail delete: " + str);
        }

    }
}
