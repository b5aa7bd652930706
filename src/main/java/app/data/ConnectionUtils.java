/*
 * Reports whether an active network is connected, using the static context that MainActivity sets
 * before the fragment is added.
 */
package app.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {
    // Handed in by MainActivity at start.
    public static Context context;

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network at all counts as offline.
        return network != null && network.isConnected();
    }
}
