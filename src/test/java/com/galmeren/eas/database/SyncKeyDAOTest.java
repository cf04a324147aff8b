/*
 * Two accounts each get a sync-key table; only account a's Inbox key is updated, and selectKey
 * loads a row into the shared SyncKey singleton, which is checked right after each select.
 */
package com.galmeren.eas.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galmeren.eas.sync.SyncKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncKeyDAOTest {

	@Test
	public void eachAccountKeepsItsOwnSyncKeys() {
		Context ctx = RuntimeEnvironment.getApplication();
		SyncKeyDAO dao = new SyncKeyDAO(ctx);
		String[] cols = { "COLLECTION_ID", "COLLECTION_NAME", "COLLECTION_KEY" };
		dao.createSyncKey(ctx, "a@example.com");
		dao.createSyncKey(ctx, "b@example.com");
		dao.insertSyncKey(ctx, cols, new String[] { "5", "Inbox", "11" }, "a@example.com");
		dao.insertSyncKey(ctx, cols, new String[] { "7", "Inbox", "22" }, "b@example.com");
		// Changes a's Inbox row only; b's key must stay "22".
		dao.updateSyncKey(ctx, "Inbox", new String[] { "COLLECTION_KEY" }, new String[] { "12" }, "a@example.com");

		// Results land in SyncKey.instance(), so each check must come before the next select
		// overwrites it.
		dao.selectKey(ctx, "Inbox", "a@example.com");
		assertEquals("5", SyncKey.instance().getCollectionID());
		assertEquals("12", SyncKey.instance().getCollectionSyncKey());
		dao.selectKey(ctx, "Inbox", "b@example.com");
		assertEquals("22", SyncKey.instance().getCollectionSyncKey());
		// A collection never inserted counts 0.
		assertEquals(0, dao.count(ctx, "Contacts", "a@example.com"));
	}
}
