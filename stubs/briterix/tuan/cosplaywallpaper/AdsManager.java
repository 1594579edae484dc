package briterix.tuan.cosplaywallpaper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad service, which is not rebuilt here: it serves no ads and only logs what
 * MainActivity asks of it.
 */
public class AdsManager {
    private static AdsManager ourInstance = new AdsManager();

    public static AdsManager getInstance() {
        return ourInstance;
    }

    public void GetActivity_Context(Activity activity, Context context) {
    }

    public void showAdsBanner(Activity activity) {
        Log.d("AdsManager", "banner asked for; no ads are served");
    }

    public void CreateInterstitialAd() {
        Log.d("AdsManager", "interstitial asked for; no ads are served");
    }
}
