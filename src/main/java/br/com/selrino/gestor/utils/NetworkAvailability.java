/*
 * Reports whether the device has an active, connected network. One variant also shows a warning
 * dialog when it does not, and the other stays silent.
 */
package br.com.selrino.gestor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.selrino.gestor.R;

public class NetworkAvailability {

    /**
     * Overwritten by every call to either method; each method returns the value it has just
     * computed.
     */
    private static boolean available;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        available = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (!available) {
            // The dialog is shown before returning false, so callers need not warn again.
            GeneralMessages.warningDialog(context.getString(R.string.network_operation_not_available_error), context);
        }
        return available;
    }

    public static boolean isNetworkAvailableNoWarning(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        available = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        return available;
    }
}
