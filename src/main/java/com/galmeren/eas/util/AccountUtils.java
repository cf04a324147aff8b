/*
 * Holds the selected account id and a shared account-keyed boolean map, and turns account ids into
 * int codes taken from their hash codes.
 */
package com.galmeren.eas.util;

import java.util.concurrent.ConcurrentHashMap;

public class AccountUtils {
	public static String selectedAccount = "";
	public static ConcurrentHashMap<String,Boolean> Manualsyncruning = new ConcurrentHashMap<String,Boolean>();
	public static int ihashCode() {
		return Math.abs(selectedAccount.hashCode());
	}
	/**
	 * Returns -1 for a null id, but Math.abs leaves Integer.MIN_VALUE negative, so a negative
	 * result does not prove the id was null.
	 */
	public static synchronized int ihashCode(String accountid) {
		return (accountid == null)?-1:Math.abs(accountid.hashCode());
	}

}
