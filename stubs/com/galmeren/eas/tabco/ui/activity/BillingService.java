// A stand-in for the in-app billing service (the market's billing service can't be had). It answers unpaid:
// billing is supported, nothing has been bought, and every purchase request is refused.
package com.galmeren.eas.tabco.ui.activity;

import android.content.Context;

public class BillingService {

	/** The request passed back with a purchase answer. */
	public static class RequestPurchase {
	}

	/** The request passed back with a restore answer. */
	public static class RestoreTransactions {
	}

	public void setContext(Context context) {
	}

	/** The request is taken; the observer then hears that billing of this type is supported. */
	public boolean checkBillingSupported(final String type) {
		final PurchaseObserver observer = ResponseHandler.observer();
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(true, type);
				}
			});
		}
		return true;
	}

	/** The request is taken; the observer then hears that the store refused it. */
	public boolean requestPurchase(String productId, String type, String developerPayload) {
		final PurchaseObserver observer = ResponseHandler.observer();
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(new RequestPurchase(), Consts.ResponseCode.RESULT_ERROR);
				}
			});
		}
		return true;
	}

	/** Nothing was ever bought, so the restore succeeds with no purchase to report. */
	public void restoreTransactions() {
		final PurchaseObserver observer = ResponseHandler.observer();
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
				}
			});
		}
	}

	public void unbind() {
	}
}
