/*
 * Shows a splash layout for a fixed 1500 ms, timed by a background loader, while location updates
 * are begun. It then finishes itself and opens the dashboard, so Back from the dashboard does not
 * return here.
 */
package com.vallaria.activity;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.vallaria.R;
import com.vallaria.application.VallaRia;
import com.zendetra.loader.CompletedTask;

public class Splash extends VallaRiaLocationFragmentActivity implements
        LoaderManager.LoaderCallbacks<CompletedTask> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        // initLoader reuses a running loader with this id after a configuration change, so the
        // delay is not restarted.
        getSupportLoaderManager().initLoader(SPLASH_LOADER, null, this);
        beginLocationUpdates(true);
    }

    @Override
    protected void setCallUri() {
    }

    @Override
    public Loader<CompletedTask> onCreateLoader(int id, Bundle args) {
        return new SplashLoader((VallaRia) getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<CompletedTask> loader, CompletedTask completedTask) {
        finish();
        startActivity(VallaRia.getIntentFactory().getDashboard());
    }

    @Override
    public void onLoaderReset(Loader<CompletedTask> loader) {
    }

    /**
     * Static and given only the application context, so the background wait holds no reference to
     * the activity.
     */
    private static class SplashLoader extends AsyncTaskLoader<CompletedTask> {

        public SplashLoader(VallaRia application) {
            super(application);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // AsyncTaskLoader does not start work by itself; forceLoad triggers loadInBackground.
            forceLoad();
        }

        @Override
        public CompletedTask loadInBackground() {
            sleep();
            return new CompletedTask(CompletedTask.Result.SUCCESS);
        }

        private void sleep() {
            try {
                Thread.sleep(splashDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private final long splashDelay = 1500;
    }

    private static final int SPLASH_LOADER = 0;
}
