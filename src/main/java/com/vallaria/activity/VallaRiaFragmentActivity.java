/*
 * Gives each screen that extends it a shared menu, a refresh spinner, error dialogs and a
 * CompositeDisposable that onDestroy disposes. The refresh state is kept in a flag, so
 * startRefreshAnimation may run before the menu exists; onCreateOptionsMenu reapplies it once the
 * item is found. API failures and errors both stop the spinner and map to a dialog. Only the first
 * dialog on a screen is shown unless a subclass overrides showErrorDialogsMoreThanOnce. The
 * resumed flag, set in onResume and cleared in onPause, tells canAddFragment whether a fragment
 * can be added.
 */
package com.vallaria.activity;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.vallaria.R;
import com.vallaria.actions.ActionMask;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.dialogs.DialogManager;
import com.vallaria.iab.helper.TopUpActionAllower;
import com.vallaria.widget.RotatingRefreshItem;
import com.zendetra.loader.CompletedTask;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's activities: the action bar's refresh, top-up and settings items, error dialogs
 * and the subscriptions that end with the activity.
 */
public class VallaRiaFragmentActivity extends FragmentActivity implements Refreshable {

	/**
	 * Subclasses add their API subscriptions here; disposing it in onDestroy drops all of them
	 * together.
	 */
	protected final CompositeDisposable disposable = new CompositeDisposable();

	protected final DialogManager dialogManager = new DialogManager();

	private MenuItem refreshItem;
	/**
	 * Kept apart from the menu item so that a refresh started before onCreateOptionsMenu still
	 * shows once the menu is built.
	 */
	private boolean refreshing = false;
	/**
	 * Set by the first showErrorDialog call and never cleared, which is how later errors are
	 * silenced.
	 */
	private boolean errorDialogShown = false;
	private boolean resumed = false;

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		disposable.dispose();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.vallaria, menu);
		refreshItem = menu.findItem(R.id.action_refresh);
		showRefreshState();
		Bundle extras = getIntent().getExtras();
		// a screen of a venue also needs the venue's leave to top up, which its action mask carries
		Uri data = getIntent().getData();
		// With no data URI or no actionmask parameter, the top-up item depends only on
		// TopUpActionAllower.
		String actionMask = data == null ? null : data.getQueryParameter("actionmask");
		// An intent without extras is checked against an empty Bundle rather than null.
		setTopUpActionNewState(menu, new TopUpActionAllower(getClass(), extras == null ? new Bundle() : extras).isAllowed()
				&& (actionMask == null || new ActionMask(actionMask).allowTopup()));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_search) {
			search();
			return true;
		}
		if (id == R.id.action_topup) {
			startActivity(VallaRia.getIntentFactory().getInAppPurchase(0));
			return true;
		}
		if (id == R.id.action_settings) {
			startActivity(VallaRia.getIntentFactory().getSettings());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the search of the screen's venue; screens that have one override it.
	 */
	public void search() {
	}

	/**
	 * A menu without the top-up item is left as it is.
	 */
	public void setTopUpActionNewState(Menu menu, boolean allowed) {
		MenuItem topUp = menu.findItem(R.id.action_topup);
		if (topUp != null) {
			topUp.setVisible(allowed);
		}
	}

	public boolean hasRefreshMenu() {
		return refreshItem != null;
	}

	@Override
	public void startRefreshAnimation() {
		refreshing = true;
		showRefreshState();
	}

	@Override
	public void stopRefreshAnimation() {
		refreshing = false;
		showRefreshState();
	}

	/**
	 * While refreshing, the item is shown with a fresh RotatingRefreshItem; otherwise it is hidden
	 * with no action view. Before the menu is inflated this does nothing, and the flag alone keeps
	 * the state.
	 */
	private void showRefreshState() {
		if (refreshItem != null) {
			// the spinner turns for ever: stop it, or it is still drawn once it is taken away
			if (refreshItem.getActionView() != null) {
				refreshItem.getActionView().clearAnimation();
			}
			refreshItem.setVisible(refreshing);
			refreshItem.setActionView(refreshing ? new RotatingRefreshItem(this) : null);
		}
	}

	/**
	 * Unless showErrorDialogsMoreThanOnce says otherwise, only the first error of the screen is
	 * shown.
	 */
	public void showErrorDialog(CompletedTask.Result result) {
		// For example, an OFFLINE result followed by a SERVER_FAILURE: the first shows the
		// no-internet dialog and sets the flag, and the second returns here.
		if (errorDialogShown && !showErrorDialogsMoreThanOnce()) {
			return;
		}
		errorDialogShown = true;
		switch (result) {
		case OFFLINE:
			dialogManager.showNoInternet(this);
			break;
		case SERVER_FAILURE:
			dialogManager.showServerFailure(this);
			break;
		// Every other result falls back to the general error dialog.
		default:
			dialogManager.showGeneralErrorDialog(this);
			break;
		}
	}

	protected boolean showErrorDialogsMoreThanOnce() {
		return false;
	}

	public boolean canAddFragment() {
		// False between onPause and the next onResume, and while the activity is finishing.
		return resumed && !isFinishing();
	}

	protected boolean shouldShowSplitLayout() {
		// True only in landscape, and only where the landscape_split_layout resource is true.
		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		return isLandscape && getResources().getBoolean(R.bool.landscape_split_layout);
	}

	/**
	 * A failure answer from the server counts as a server failure.
	 */
	public void onVallaRiaApiFailure(int requestId, VallaRiaApiResponse apiResponse) {
		stopRefreshAnimation();
		showErrorDialog(CompletedTask.Result.SERVER_FAILURE);
	}

	/**
	 * An error thrown on the call counts as being offline.
	 */
	public void onVallaRiaApiError(int requestId, Throwable error) {
		stopRefreshAnimation();
		showErrorDialog(CompletedTask.Result.OFFLINE);
	}
}
