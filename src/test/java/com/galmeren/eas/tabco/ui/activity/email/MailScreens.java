package com.galmeren.eas.tabco.ui.activity.email;

import static com.galmeren.eas.tabco.ui.activity.PimScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.settle;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.idle;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.dialog;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.open;
import static com.galmeren.eas.tabco.ui.activity.PimScreens.texts;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galmeren.eas.Seed;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.notify.PingHandler;
import com.galmeren.eas.sync.CollectionSyncUtils;
import com.galmeren.eas.tabco.provider.AttachmentProvider;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the mail screen tests: an account with its mail tables, mails stored as the mail sync stores them. */
public class MailScreens {

	public static final String EMAIL = "mail@example.com";

	/** Clears the static state the mail screens share and seeds the selected account (server e.g. "127.0.0.1:1"). */
	public static void reset(String server) {
		PolicyHandler.flgWipe = false;
		EASSync.flgOnPause = false;
		EASSync.mIsProgressBarCancelled = false;
		EASSync.sOrder = "DATE";
		EASSync.iSortId = 0;
		StringUtil.flgInsideApp = true;
		PingService.cacheEmailList = null;
		PingHandler.isInbox = false;
		CollectionSyncUtils.mytimer = null;
		EmailExpList.mSelectedFolderName = "tab_inbox";
		EmailExpList.mSelectedFolder = null;
		EmailExpList.folderlist = null;
		EmailExpList.mChecked.clear();
		Seed.account(ctx(), EMAIL, server, true, true);
		EmailDAO emd = new EmailDAO(ctx());
		emd.createEmailDB(ctx(), EMAIL);
		emd.close();
		// a device starts the manifest's providers with the application; Robolectric only on first use
		Robolectric.setupContentProvider(AttachmentProvider.class, AttachmentProvider.AUTHORITY);
	}

	/** An Inbox mail as the mail parser fills it; date in milliseconds, read "0" or "1". */
	public static EmailBean mail(String id, String from, String subject, String body, long date, String read) {
		EmailBean b = new EmailBean();
		b.setMailID(id);
		b.setFrom(from);
		b.setTO(EMAIL);
		b.setCC("");
		b.setSubject(subject);
		b.setBody(body);
		b.setDate(date);
		b.setReadStatus(read);
		b.setMailClass("IPM.Note");
		b.setAttachmentDetails("");
		b.setTruncated("0");
		b.setFlag(0);
		return b;
	}

	/** Stores the mail in the Inbox the way EmailParser.ParseSyncResponse stores an Add (encrypted columns). */
	public static void store(EmailBean b) throws Exception {
		String table = "DB_EAS_EMAIL" + AccountUtils.ihashCode(EMAIL);
		EmailDAO emd = new EmailDAO(ctx());
		try {
			StringUtil.init();
			b.setFolderName("Inbox");
			b.setCollection("5");
			emd.deleteRow(table, "MAILID", b.getMailID(), "FOLDER_NAME", "Inbox");
			emd.insert(ctx(), table, b);
		} finally {
			emd.clearVariable();
			emd.close();
			StringUtil.kill();
		}
	}

	/** A folder row as the folder sync stores it. */
	public static void folder(String parent, String serverId, String name, String type) {
		EmailDAO emd = new EmailDAO(ctx());
		emd.insert("DB_EAS_FOLDERS" + AccountUtils.ihashCode(EMAIL), new String[] { "PARENTID", "SERVERID", "FOLDER_NAME", "TYPE" },
				new String[] { parent, serverId, name, type });
		emd.close();
	}

	/** The mail list as MenuGrid opens it, the Inbox loaded. */
	public static EmailExpList list() {
		return open(EmailExpList.class, new Intent(ctx(), EmailExpList.class));
	}

	/** What each mail row of a folder of the list shows, its texts joined by "|". */
	public static List<String> rows(EmailExpList a, int group) {
		ExpandableListAdapter ad = a.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ad.getChildrenCount(group); i++)
			out.add(texts(ad.getChildView(group, i, false, null, a.getExpandableListView())));
		return out;
	}

	public static String group(EmailExpList a, int group) {
		return texts(a.getExpandableListAdapter().getGroupView(group, false, null, a.getExpandableListView()));
	}

	/** Taps a folder or (child >= 0) a mail row of the list, and waits for the folder to be read. */
	public static void tap(EmailExpList a, int group, int child) {
		final ExpandableListView lv = a.getExpandableListView();
		final long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		settle(() -> {
			int flat = lv.getFlatListPosition(packed);
			lv.performItemClick(lv.getChildAt(flat - lv.getFirstVisiblePosition()), flat, lv.getItemIdAtPosition(flat));
		});
		layout(a);
	}

	/** Long-presses a mail row and picks the context menu item with the given text; waits for the folder to be read. */
	public static void pick(EmailExpList a, int group, int child, String item) {
		layout(a);
		final ExpandableListView lv = a.getExpandableListView();
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		View row = lv.getChildAt(flat - lv.getFirstVisiblePosition());
		assertNotNull("row " + group + "/" + child, row);
		row.performLongClick();
		AlertDialog menu = dialog();
		assertNotNull("context menu", menu);
		choose(menu, item);
		layout(a);
	}

	/** Clicks the item with the given text of a list dialog (context menu or choice dialog). */
	public static void choose(AlertDialog d, String item) {
		final ListView lv = d.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (item.equals(String.valueOf(lv.getAdapter().getItem(i)))) {
				final int pos = i;
				settle(() -> shadowOf(d).clickOnItem(pos));
				return;
			}
		throw new AssertionError("no item " + item + " in " + texts(d.getWindow().getDecorView()));
	}

	/** Picks the options menu item with the given text, as the menu key shows it. */
	public static void menu(Activity a, String item) {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onPrepareOptionsMenu(m);
		for (int i = 0; i < m.size(); i++)
			if (item.equals(String.valueOf(m.getItem(i).getTitle()))) {
				final android.view.MenuItem mi = m.getItem(i);
				settle(() -> a.onOptionsItemSelected(mi));
				return;
			}
		throw new AssertionError("no menu item " + item);
	}

	/** Lays the list out again, as the next frame does. */
	public static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 2000);
		idle();
	}

	/** One column of the rows of an account table that match col = value. */
	public static List<String> column(String table, String col, String where, String value) {
		List<String> out = new ArrayList<String>();
		EmailDAO emd = new EmailDAO(ctx());
		Cursor c = emd.select(table + AccountUtils.ihashCode(EMAIL), where, value);
		while (c.moveToNext())
			out.add(c.getString(c.getColumnIndexOrThrow(col)));
		c.close();
		emd.close();
		return out;
	}

	public static String decrypt(String s) {
		try {
			StringUtil.init();
			return StringUtil.AESDecription(s);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			StringUtil.kill();
		}
	}
}
