package com.driver.funnflydriver.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.driver.funnflydriver.R;

public class Utils {

    // The web service's host: the server_name setting when one is stored, else the built-in one
    public static String getServerName(Context context) {
        String serverName = new Preferences(context).get("server_name");
        if (serverName.isEmpty()) {
            serverName = context.getString(R.string.server_name);
        }
        return serverName;
    }

    public static String getIntermediatoryName(Context context) {
        return context.getString(R.string.intermediatory_name);
    }

    public static boolean isNetworkConnectedMainThred(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // Apps may no longer read the IMEI; the Android id names this device instead
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
