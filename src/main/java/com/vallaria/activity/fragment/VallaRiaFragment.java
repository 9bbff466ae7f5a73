package com.vallaria.activity.fragment;

import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.vallaria.activity.Refreshable;
import com.vallaria.activity.VallaRiaFragmentActivity;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.activity.fragment.popup.VallaRiaToaster;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.dialogs.DialogManager;
import com.zendetra.loader.CompletedTask;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base Fragment providing dialog, toast and refresh animation helpers.
 * <p>
 * This class extends {@link Fragment}.
 */
public class VallaRiaFragment extends Fragment implements
        Refreshable,
        VallaRiaToaster {

    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment. dismissLoadingDialog posts to this handler.
     */
    protected final Handler handler = new Handler();

    protected final DialogManager dialogManager = new DialogManager();

    protected final CompositeDisposable disposable = new CompositeDisposable();

    public final boolean isActivityNull() {
        return getActivity() == null;
    }

    @Override
    public final void startRefreshAnimation() {
        // The fragment may be detached, or hosted by some other activity. In either case this is a
        // no-op rather than a ClassCastException.
        if (isActivityNull() == true || !(getActivity() instanceof VallaRiaFragmentActivity)) {
            return;
        }

        VallaRiaFragmentActivity vallaRiaFragActivity
                = (VallaRiaFragmentActivity)getActivity();

        vallaRiaFragActivity.startRefreshAnimation();
    }

    @Override
    public final void stopRefreshAnimation() {
        if (isActivityNull() == true || !(getActivity() instanceof VallaRiaFragmentActivity)) {
            return;
        }

        VallaRiaFragmentActivity vallaRiaFragActivity
                = (VallaRiaFragmentActivity)getActivity();

        vallaRiaFragActivity.stopRefreshAnimation();

    }


    /**
     * Gets a VallaRia application object from this activity.
     *
     * @return A VallaRia object.
     */
    protected VallaRia getVallaRia() {
        return VallaRia.getContext();
    }

    /**
     * Gets a VallaRiaFragmentActivity object to which this fragment is attached.
     *
     * @return A {@link VallaRiaFragmentActivity} object.
     */
    protected VallaRiaFragmentActivity getVallaRiaFragActivity() {
        // Unlike the refresh helpers, this throws instead of returning, so callers never receive
        // null.
        if (!(getActivity() instanceof VallaRiaFragmentActivity)) {
            String className = VallaRiaFragmentActivity.class.getSimpleName();
            String errorText = "The activity which this fragment is attached too must be a "
                    + className;

            throw new RuntimeException(errorText);
        }

        return (VallaRiaFragmentActivity)getActivity();
    }

    /**
     * Dismisses the loading dialog that appears during a data load.
     *
     * @see com.vallaria.dialogs.DialogManager
     */
    protected void dismissLoadingDialog() {
        // The dismiss runs later, on the handler's queue. The activity is looked up only when it
        // runs, and that lookup throws if the fragment is no longer attached to a
        // VallaRiaFragmentActivity.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialogManager.dismissLoadingDialog(getVallaRiaFragActivity());
            }
        });
    }

    /**
     * Shows a toast message.
     *
     * @param message The message to show on the toast.
     */
    @Override
    public void showVallaRiaToast(String message) {
        VallaRiaToast toast = new VallaRiaToast(message);
        toast.show(getFragmentManager());
    }

    public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
        // override if needing to handle onVallaRiaApiSuccess()
    }

    /**
     * Default failure handling shows the SERVER_FAILURE dialog. The response must be non-null
     * here.
     */
    public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {
        showErrorDialog(CompletedTask.Result.SERVER_FAILURE);
        Log.d("SAPI", response.getMessage());
    }

    /**
     * Both e and its message may be null, and each case gets its own log line.
     */
    public void onVallaRiaApiError(int requestCode, Throwable e) {
        showErrorDialog(CompletedTask.Result.OFFLINE);
        if ( e != null && e.getMessage() != null) {
            Log.d("SAPI", e.getMessage());
        } else {
            Log.d("SAPI", "onVallaRiaApiError called no exception or message");
        }
    }

    protected void showErrorDialog(CompletedTask.Result result) {
        // override to show an error dialog
    }

}
