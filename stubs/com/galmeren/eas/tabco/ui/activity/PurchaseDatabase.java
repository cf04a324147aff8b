// A stand-in for the in-app billing library's purchase database. It holds no purchase: only a test's own call to
// recordPurchaseForTest adds one (nothing in the app calls it).
package com.galmeren.eas.tabco.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.LinkedHashSet;
import java.util.Set;

public class PurchaseDatabase {
	private static final Set<String> sPurchased = new LinkedHashSet<String>();

	public PurchaseDatabase(Context context) {
	}

	/** One row per purchased product; its _id is the product id. */
	public Cursor queryAllPurchasedItems() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
		synchronized (sPurchased) {
			for (String productId : sPurchased)
				cursor.addRow(new Object[] { productId });
		}
		return cursor;
	}

	public void close() {
	}

	/** For tests only. */
	public static void recordPurchaseForTest(String productId) {
		synchronized (sPurchased) {
			sPurchased.add(productId);
		}
	}
}
