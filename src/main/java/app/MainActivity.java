/*
 * Hosts the listening screen: it hands the application context to ConnectionUtils, then on first
 * creation adds a ListeningFragment as the whole content.
 */
package app;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.data.ConnectionUtils;
import app.ui.listening.ListeningFragment;

public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionUtils.context = getApplicationContext();
        // Skipped on recreation, because the fragment manager restores the existing fragment and
        // adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ListeningFragment())
                    .commit();
        }
    }
}
