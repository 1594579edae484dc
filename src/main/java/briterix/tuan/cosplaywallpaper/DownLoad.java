package briterix.tuan.cosplaywallpaper;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the start-up text files off the main thread and stores each under the name that the
 * next state of MainActivity reads. isDownloading stays raised until the file is stored; a failed
 * fetch stores nothing, so the waiting state asks again.
 */
public class DownLoad {
    public boolean isDownloading = false;

    public void download_Main(String url) {
        download(url, "MainLinkBeautyGirl.txt");
    }

    public void download_Author(String url) {
        download(url, "Author.txt");
    }

    public void download_UpdateTime(String url) {
        download(url, "UpdateDataTime_v44.txt");
    }

    public void download_ListLink(String url) {
        download(url, "AllLinksDataIMG_v44.txt");
    }

    private void download(String url, final String filename) {
        isDownloading = true;
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... theParams) {
                try (InputStream is = new URL(theParams[0]).openStream()) {
                    return AppManager.getInstance().readIt(is);
                } catch (IOException e) {
                    return "failLoadFromWeb";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // The old entry goes first, so the new content is the one the next state reads.
                AppManager.getInstance().DeleteFile(filename);
                AppManager.getInstance().writeToFile(filename, result);
                isDownloading = false;
            }
        }.execute(url);
    }
}
