// A stand-in for the in-app billing library's constants (the market's billing service can't be had).
package com.galmeren.eas.tabco.ui.activity;

public class Consts {
	/** The answers the store gives to a request; this stand-in refuses every purchase with RESULT_ERROR. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_ERROR
	}

	/** The state of a purchased item. */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}
}
