/*
 * Screen that blocks back navigation and closes itself once a network is available. It learns of
 * the network either from a check in onStart or from a broadcast with the close action. Theme and
 * layout come from the shared InternetConnectionManager: the library layout, or a custom theme and
 * layout when their ids are above zero.
 */
package nl.melbetra.support.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import nl.melbetra.support.MangroveSupport;
import nl.melbetra.support.R;
import nl.melbetra.support.networking.InternetConnectionManager;

public class InternetConnectionActivity extends AppCompatActivity {

  protected BroadcastReceiver receiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    InternetConnectionManager noInternetManager = MangroveSupport.shared()
        .getInternetConnectionManager();
    boolean shouldUseDefaultUI = noInternetManager.shouldUseDefaultUi();
    // The theme has to be set before super.onCreate for Android to apply it.
    if (!shouldUseDefaultUI && noInternetManager.getActivityTheme() > 0) {
      setTheme(noInternetManager.getActivityTheme());
    }
    super.onCreate(savedInstanceState);

    // With the default UI off and no custom layout id, no content view is set at all.
    if (!shouldUseDefaultUI && noInternetManager.getActivityLayout() > 0) {
      setContentView(noInternetManager.getActivityLayout());
    } else if (shouldUseDefaultUI) {
      setContentView(R.layout.activity_internet_connection);
    }

    createReceiver();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The receiver listens only between onStart and onStop. The availability check after
    // registering catches a connection that returned while no receiver was listening.
    registerReceiver(receiver,
        new IntentFilter(MangroveSupport.INTENT_ACTION_CLOSE_NO_INTERNET_VIEW));
    final InternetConnectionManager networkManager = MangroveSupport.shared().getInternetConnectionManager();
    if (networkManager.isNetworkAvailable()) {
      onNetworkAvailable();
    }
  }

  @Override
  protected void onStop() {
    unregisterReceiver(receiver);
    super.onStop();
  }

  @Override
  public void onBackPressed() {
    // Disable user to go back until a network connection is available again
  }

  protected void createReceiver() {
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        onNetworkAvailable();
      }
    };
  }

  /**
   * Subclasses can override this to react in another way than closing the screen.
   */
  protected void onNetworkAvailable() {
    finish();
  }
}
