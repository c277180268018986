/*
 * Keeps the running Application in a static field for getApp(), restores the saved test/live
 * switch into Constants.ENV_DEV and creates the RequestManager instance.
 */
package cc.cloudist.yuchaioa;

import android.app.Application;
import android.preference.PreferenceManager;

import cc.cloudist.yuchaioa.network.RequestManager;

public class YuchaiApp extends Application {

    private static YuchaiApp sApp;

    /**
     * Returns null until onCreate has run.
     */
    public static YuchaiApp getApp() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        // the test/live switch of the settings screen survives a restart
        Constants.ENV_DEV = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("ENV_DEV", Constants.ENV_DEV);
        RequestManager.createInstance(this);
    }
}
