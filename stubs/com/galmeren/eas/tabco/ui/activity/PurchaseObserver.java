// A stand-in for the in-app billing library's observer: the app's screens extend it to hear the store's answers.
package com.galmeren.eas.tabco.ui.activity;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	/** Answers reach the observer on its handler's thread, as the store's did. */
	void post(Runnable answer) {
		mHandler.post(answer);
	}
}
