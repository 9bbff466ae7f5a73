package com.vallaria.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallaria.R;
import com.vallaria.activity.fragment.popup.PopUpDetailsParser;
import com.vallaria.activity.fragment.popup.VallaRiaToast;
import com.vallaria.api.base.VallaRiaApiListener;
import com.vallaria.api.base.VallaRiaApiObserver;
import com.vallaria.api.base.VallaRiaApiService;
import com.vallaria.api.responses.VallaRiaApiResponse;
import com.vallaria.application.VallaRia;
import com.vallaria.auth.VallaRiaAccount;
import com.vallaria.iab.helper.ScreenOrientationLocker;
import com.vallaria.iab.topupnotify.PurchaseConsumer;
import com.vallaria.iab.util.IabHelper;
import com.vallaria.iab.util.IabResult;
import com.vallaria.iab.util.Inventory;
import com.vallaria.iab.util.OnIabPurchaseFinishedListener;
import com.vallaria.iab.util.OnIabSetupFinishedListener;
import com.vallaria.iab.util.Purchase;
import com.vallaria.iab.util.QueryInventoryFinishedListener;
import com.vallaria.iab.util.SignatureGenerator;

import org.codehaus.jackson.JsonNode;

/**
 * Buys jukebox credits or redeems a voucher. The offer is asked for with the intent's top-up
 * context; a purchase is told to the server, then consumed. Purchases that an earlier visit left
 * unconsumed are finished once billing is set up.
 */
public class CreditsTopUpActivity extends VallaRiaFragmentActivity implements VallaRiaApiListener,
		OnIabSetupFinishedListener, QueryInventoryFinishedListener, OnIabPurchaseFinishedListener,
		PurchaseConsumer.OnTopUpNotifiedListener {

	private static final String TOP_UP_CONTEXT = "com.vallaria.TopUpContext";

	private IabHelper iabHelper;
	private PurchaseConsumer purchaseConsumer;
	private TextView credits;
	private LinearLayout offers;
	private EditText voucherCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VallaRiaAccount account = new VallaRiaAccount(this);
		// Credits belong to a user, so a visitor logs in first and comes back here.
		if (!account.isLoggedIn()) {
			startActivity(VallaRia.getIntentFactory().getLogin(getIntent()));
			finish();
			return;
		}
		setContentView(R.layout.act_credits_topup);
		credits = (TextView) findViewById(R.id.topup_credits);
		offers = (LinearLayout) findViewById(R.id.topup_offers);
		voucherCode = (EditText) findViewById(R.id.topup_voucher_code);
		findViewById(R.id.topup_voucher_redeem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefreshAnimation();
				disposable.add(VallaRiaApiService.getInstanceOf().redeemJukeboxVoucher(voucherCode.getText().toString().trim(), getApplicationContext(), CreditsTopUpActivity.this));
			}
		});
		iabHelper = new IabHelper(this);
		purchaseConsumer = new PurchaseConsumer(this, iabHelper, account.getUserId(),
				PreferenceManager.getDefaultSharedPreferences(this), disposable);
		requestOffer();
		iabHelper.startSetup(this);
	}

	private void requestOffer() {
		startRefreshAnimation();
		disposable.add(VallaRiaApiService.getInstanceOf().topupDetails(getIntent().getIntExtra(TOP_UP_CONTEXT, 0), getApplicationContext(), this));
	}

	private void showOffer(JsonNode json) {
		credits.setText(getString(R.string.topup_credits, json.path("Credits").asInt()));
		offers.removeAllViews();
		for (final JsonNode sku : json.path("Skus")) {
			Button button = new Button(this);
			button.setText(sku.path("Text").asText());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buy(sku.path("Sku").asText());
				}
			});
			offers.addView(button);
		}
	}

	private void buy(String sku) {
		// The screen keeps its orientation until the server has been told, so the flow is not
		// restarted half way.
		new ScreenOrientationLocker(this, getWindowManager().getDefaultDisplay()).lock();
		iabHelper.launchPurchaseFlow(sku, new SignatureGenerator().nextSignature(), this);
	}

	private void endPurchaseFlow() {
		stopRefreshAnimation();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			iabHelper.queryInventoryAsync(this);
		} else {
			dialogManager.showAlertDialog(this, result.getMessage());
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		if (result.isSuccess()) {
			for (Purchase purchase : inventory.getAllPurchases()) {
				purchaseConsumer.notifyIfNeededAndConsumeAfterFailure(purchase);
			}
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isSuccess()) {
			startRefreshAnimation();
			purchaseConsumer.notifyAndConsumeFirstTimePurchase(purchase, this);
		} else {
			endPurchaseFlow();
			dialogManager.showAlertDialog(this, result.getMessage());
		}
	}

	@Override
	public void onTopUpNotifiedFinished(String toastMessage) {
		endPurchaseFlow();
		new VallaRiaToast(toastMessage).show(getSupportFragmentManager());
		requestOffer();
	}

	@Override
	public void onVallaRiaApiSuccess(int requestCode, VallaRiaApiResponse response) {
		stopRefreshAnimation();
		JsonNode json = response.getJsonNode();
		if (json == null) {
			return;
		}
		if (requestCode == VallaRiaApiObserver.SAO_TOPUPDETAILS) {
			showOffer(json);
		} else if (requestCode == VallaRiaApiObserver.SAO_REDEEMJUKEBOXVOUCHER) {
			credits.setText(getString(R.string.topup_credits, json.path("Credits").asInt()));
			voucherCode.setText("");
			new VallaRiaToast(new PopUpDetailsParser(json).toastMessage).show(getSupportFragmentManager());
		}
	}

	@Override
	public void onVallaRiaApiFailure(int requestCode, VallaRiaApiResponse response) {
		if (requestCode == VallaRiaApiObserver.SAO_REDEEMJUKEBOXVOUCHER) {
			stopRefreshAnimation();
			dialogManager.showAlertDialog(this, response.getMessage());
		} else {
			super.onVallaRiaApiFailure(requestCode, response);
		}
	}
}
