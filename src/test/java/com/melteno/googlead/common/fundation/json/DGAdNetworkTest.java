/*
 * Checks that DGAdNetwork returns one instance per process and, once monitoring, passes registered
 * listeners the active NetworkInfo only when connectivity actually changes, so two identical
 * broadcasts yield one callback.
 */
package com.melteno.googlead.common.fundation.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DGAdNetworkTest {
    @Test
    public void reportsConnectivityChangesOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        DGAdNetwork network = DGAdNetwork.Companion.getInstance(activity);
        assertSame(network, DGAdNetwork.Companion.getInstance(activity));
        List<NetworkInfo> got = new ArrayList<>();
        // The listener is registered before monitoring starts so the first broadcast is not
        // missed.
        network.registerListener(got::add);
        network.startMonitoring();

        // A Wi-Fi network that is disconnected but available, with subtype 0.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(down);
        // The first broadcast reports the new disconnected state; the second carries no change and
        // must produce no callback.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, so it is idled before counting callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertFalse(got.get(0).isConnected());
    }
}
