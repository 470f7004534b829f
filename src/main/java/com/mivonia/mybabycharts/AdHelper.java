/*
 * Creates banner and interstitial ads, but only when Google Play Services is available and a
 * network is connected; otherwise each creator returns null, so callers must handle a missing ad.
 * Both creators load the same cached request, which isOnline gates and buildAdRequest supplies.
 * The interstitial forwards its close event to the caller's AdClosedListener.
 */
package com.mivonia.mybabycharts;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class AdHelper {

    /**
     * Shared by every ad created in the process and stays null until the first online ad is
     * created.
     */
    private static AdRequest adRequest;

    /**
     * Built once and then cached for the whole process. The test device hashes are read only on
     * the first call, so later changes to them are ignored.
     */
    private static AdRequest buildAdRequest() {
        if (adRequest == null) {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            for (String device : MyBabyChartsApp.testDeviceHashes) {
                adBuilder.addTestDevice(device);
            }
            adRequest = adBuilder.build();
        }
        return adRequest;
    }

    /**
     * Returns null when isOnline fails. Otherwise the view is attached to the container before the
     * load starts, so it is already in the layout when the ad arrives.
     */
    public static final AdView createBannerAd(Activity activity, LinearLayout container, String adUnitId){
        AdView bannerAd = null;
        if(isOnline(activity)) {
            bannerAd = new AdView(activity);
            bannerAd.setAdUnitId(adUnitId);
            bannerAd.setAdSize(AdSize.BANNER);
            container.addView(bannerAd);
            bannerAd.loadAd(buildAdRequest());
        }
        return bannerAd;
    }

    /**
     * Returns null when offline. The listener is attached after loadAd is called, and it only
     * relays the close event.
     */
    public static final InterstitialAd createInterstitialAd(final Activity activity, final AdClosedListener listener, String adUnitId) {
        InterstitialAd interstitialAd = null;
        if (isOnline(activity)) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.loadAd(buildAdRequest());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    listener.onAdClosed();
                }
            });
        }
        return interstitialAd;
    }

    /**
     * Play Services is checked first. If that check fails, the method returns false without
     * looking at the network. A null active network also counts as offline.
     */
    private static boolean isOnline(Activity context) {
        boolean isOnline = false;
        int playServicesCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (playServicesCode == ConnectionResult.SUCCESS) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                isOnline = true;
            }
        }
        return isOnline;
    }

    /**
     * Implemented by callers that need to continue once the user dismisses an interstitial.
     */
    public interface AdClosedListener {
        public void onAdClosed();
    }
}
