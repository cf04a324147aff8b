// A stand-in for the in-app billing library's response handler: it holds the one observer that hears the store's answers.
package com.galmeren.eas.tabco.ui.activity;

public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer)
			sPurchaseObserver = null;
	}

	static synchronized PurchaseObserver observer() {
		return sPurchaseObserver;
	}
}
