package nl.melbetra.support.networking;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import nl.melbetra.support.MangroveSupport;
import nl.melbetra.support.ui.InternetConnectionActivity;

/**
 * This component contains some tools to observe the current network state of the device. It will provide the user an optional
 * {@link InternetConnectionActivity}, which can be used to let the user know the app is currently not in a good state and is currently
 * unusable. By default this blocking view will be opened when there is no internet connection available. If there ever comes a situation that the
 * optional view is already opened, this component takes care of preventing another view from opening.<br>
 */
public class InternetConnectionManager {
    /**
     * The Class which references the activity that will be opened when there is no internet connection.
     */
    private Class<? extends Activity> activityClass = InternetConnectionActivity.class;

    /**
     * Resource id for the theme that will be used for the activity that is opened
     */
    private int activityTheme = -1;

    /**
     * Resource id for the optional activity layout, which can replace the Layout in the {@link InternetConnectionActivity}.
     */
    private int activityLayout = -1;

    /**
     * This is the indicator that says whether to use the default {@link InternetConnectionActivity}, or another one, which can be found in
     * {@link #getActivityClass()}
     */
    private boolean defaultUi = true;

    /**
     * It's a toggle, for activities that are opened with {@link Intent#FLAG_ACTIVITY_NEW_TASK} flag. Setting this to true, will ensure that every
     * Activity that is already on top of the Activity stack will be cleared while adding your new Activity to the top of the stack. So if the
     * {@link InternetConnectionActivity} is opened, any other Activity will be removed from the stack.<br>
     * Be careful about using this flag, the user will lose it's previous Activity stack.<br>
     * Default this value is set to false.
     */
    private boolean clearTask;

    /**
     * A boolean which is used to keep track whether or not the {@link InternetConnectionActivity} is already opened.<br>
     * 
     * @TODO: perhaps this should be changed by some static variable or to a better method to check if the view is already open
     */
    private boolean hasViewOpen;

    /**
     * For reference to the Android system.
     */
    private Context context;

    /**
     * Reference to the listener for the network state, this listens to {@link ConnectivityManager#CONNECTIVITY_ACTION} broadcasts.
     */
    private BroadcastReceiver networkStateReceiver;

    /**
     * Default constructor.<br>
     * 
     * @param context
     *            - the context of the Application
     */
    public InternetConnectionManager(Context context) {
        // The context is kept for the life of this manager. It is used to register the receiver,
        // query system services, start the view and send the close broadcast, so an Application
        // context avoids holding on to one Activity.
        this.context = context;
        this.networkStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without extras is ignored completely, so it neither opens nor closes
                // the view.
                Bundle extras = intent.getExtras();

                if (extras != null) {
                    // The system's no-connectivity flag decides at once. When it is absent or
                    // false, the active network is queried instead.
                    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                        openNoInternetView();
                    } else {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // This uses isAvailable, while isNetworkAvailable requires isConnected. A
                        // network that is available but still connecting therefore closes the view
                        // here, yet isNetworkAvailable still returns false.
                        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isAvailable()) {
                            openNoInternetView();
                        } else {
                            // This runs on every broadcast that finds an available network,
                            // whether or not a view is open.
                            closeNoInternetView();
                        }
                    }
                }
            }
        };
    }

    /**
     * Gets the Class reference which is used to get the no internet View/Activity. <br>
     * If you did not set any custom class of the no internet view, the default one {@link InternetConnectionActivity} will be used.
     * 
     * @return - the Class reference to the Activity that will be opened when there is not internet connection.
     */
    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    /**
     * If you want to use an custom Activity for when there is no internet connection, you can use this method. <br>
     * This can come in handy when you want better control over the Activity that will be opened when there is no connection.
     * 
     * @param activityClass
     *            - the class reference of your own implementation of the no internet connection view/activity.
     */
    public void setActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    /**
     * Gets the resource id of the theme that will be used for the no internet Activity.
     * 
     * @see #setActivityTheme(int)
     * @return - The resource id of a theme that will be used for the InternetConnectionActivity to be opened.
     */
    public int getActivityTheme() {
        return activityTheme;
    }

    /**
     * If you want to use a different theme for the no internet activity, you can provide the theme resource id.<br>
     * This can come in handy when you want to personalize the no internet activity to your own needs, for example replace the icon etc.<br>
     * By default this value is set to -1, which means the applications theme will be used.
     * 
     * @param activityTheme
     *            - The resource id of the theme that can be used.
     */
    public void setActivityTheme(int activityTheme) {
        this.activityTheme = activityTheme;
    }

    /**
     * Return the layout that has been set to be used for the no internet Activity.<br>
     * If no layout has been set, -1 will be returned.
     * 
     * @return - The resource id of the custom layout to be used.
     */
    public int getActivityLayout() {
        return activityLayout;
    }

    /**
     * This can be used if you want to use your own layout, but still want to make use of the {@link InternetConnectionActivity} class, for example to
     * let the user retry loading later on.<br>
     * By default a layout is already provided and when set to default this value will be -1.
     * 
     * @param activityLayout
     *            - The resource id of the layout you want to replace the current no internet activity layout.
     */
    public void setActivityLayout(int activityLayout) {
        this.activityLayout = activityLayout;
    }

    /**
     * Checks the status of {@link #defaultUi}, see the setter method for more information.<br>
     * If you didn't change it manually, this will always be true.
     * 
     * @return - the boolean to indicate whether or not the default UI is used
     * @see #setDefaultUi(boolean)
     */
    public boolean shouldUseDefaultUi() {
        return defaultUi;
    }

    /**
     * You can set this manually. <br>
     * To be noted is that is will not and cannot check your settings. So if you turn off this toggle, you might end up with an Activity not being able
     * to display.
     * 
     * @param useDefaultUi
     *            - the boolean to indicate whether or not the default UI for the no internet view should be used.
     */
    public void setDefaultUi(boolean useDefaultUi) {
        this.defaultUi = useDefaultUi;
    }

    /**
     * Checks for the indicator in {@link #clearTask}, see the setter method for more information.
     * 
     * @return - The boolean to indicate whether or not to clear the task stack of the device
     * @see #setClearTask(boolean)
     */
    public boolean shouldClearTask() {
        return clearTask;
    }

    /**
     * Updates the indicator {@link #clearTask}
     * 
     * @param shouldClearTask
     *            - the boolean to indicate whether or not to clear the task stack of the device
     */
    public void setClearTask(boolean shouldClearTask) {
        clearTask = shouldClearTask;
    }

    /**
     * This method will perform a registration of the {@link #networkStateReceiver} state to listen on network state changes.<br>
     * When you registered it, don't forget to unregister.
     * 
     * @see #unregisterNetworkStateReceiver()
     */
    public void registerNetworkStateReceiver() {
        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive usually runs right after
        // registering, with the current state. Pair every call with one
        // unregisterNetworkStateReceiver.
        this.context.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * This will unregister the {@link #networkStateReceiver} to prevent memory leaks and to detach itself from listening connectivity state changes.
     * 
     * @see #registerNetworkStateReceiver()
     */
    public void unregisterNetworkStateReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so call
        // this once per registration.
        this.context.unregisterReceiver(networkStateReceiver);
    }

    /**
     * Check if there is any connectivity Returns a boolean to indicate whether or not there is network connectivity.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // if no network is available networkInfo will be null otherwise check if we are connected
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Method to call in order to open the no internet view/activity.<br>
     * There is a check to see if the view is already opened. {@link #hasViewOpen}
     */
    public void openNoInternetView() {
        // This flag is the only guard against opening a second view. Only closeNoInternetView
        // resets it, so a view that was closed any other way still blocks reopening until a
        // connected broadcast arrives.
        if (!hasViewOpen) {
            hasViewOpen = true;
            Intent intent = new Intent(context, activityClass);
            // NEW_TASK is required to start an Activity from a non-Activity context such as the
            // Application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // we make sure the activity is always presented, even if it's not from a Activity's
            // context.
            if (clearTask) {
                // CLEAR_TASK only takes effect together with NEW_TASK, which is always added
                // above.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // we add this flag because we do not want the user to navigate back after retry.
            }
            context.startActivity(intent);
        }
    }

    /**
     * Method to call in order to close the no internet view/activity when there is internet connectivity.<br>
     * It sends a broadcast asking the view to close.
     * <p>
     * Also it keeps track of the open state: {@link #hasViewOpen} is reset to false, so a later loss of connectivity can open the view again.
     */
    public void closeNoInternetView() {
        Intent i = new Intent();
        // The no-internet view listens for this action to close itself.
        i.setAction(MangroveSupport.INTENT_ACTION_CLOSE_NO_INTERNET_VIEW);
        context.sendBroadcast(i);
        // The flag is reset after the broadcast, so the next loss of connectivity can open a view
        // again.
        hasViewOpen = false;
    }

}
