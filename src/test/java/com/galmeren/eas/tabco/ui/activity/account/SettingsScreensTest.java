/*
 * Exercises each sub-screen on its own. Every test seeds a keyed account, builds the screen from
 * an explicit Intent, works its views and then checks the settings, account or time zone table,
 * the activity result, or the next started intent. Tone pickers are answered through
 * receiveResult, and list screens use Screens.row to find a laid-out row before performItemClick.
 * Managed dialogs are prepared by hand with onPrepareDialog. Full sync is followed onto its worker
 * thread with Screens.await.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import static com.galmeren.eas.tabco.ui.activity.account.Screens.EMAIL;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.click;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.ctx;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.dialog;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.message;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.next;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.row;
import static com.galmeren.eas.tabco.ui.activity.account.Screens.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.database.TimeZoneDAO;
import com.galmeren.eas.sync.SyncKey;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The screens the settings list opens: alerts, e-mail preferences and filters, full sync, time zone, advanced. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Before
	public void setUp() {
		// The keyed seed marks the collections as synced once, which the full sync test needs:
		// after only Contacts is reset, Inbox still reads key 1.
		Screens.account(true);
	}

	private static <T extends Activity> T open(Class<T> screen) {
		// setup() takes the screen through create, start, postCreate, resume and visible, so its
		// views already show the stored values when the test starts.
		return Robolectric.buildActivity(screen, new Intent(ctx(), screen)).setup().get();
	}

	/** Presses a tone button and answers the picker with the tone. */
	private static Intent pickTone(Activity screen, int button, Uri tone) {
		screen.findViewById(button).performClick();
		Intent picker = next(screen);
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// Robolectric matches the result to the picker intent's request code and calls the
		// screen's onActivityResult with RESULT_OK and the picked URI, as if the user had chosen
		// the tone.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		return picker;
	}

	@Test
	public void newMailAlertToneAndVibrationAreSaved() {
		NewMailAlerts alerts = open(NewMailAlerts.class);
		alerts.findViewById(R.id.ChckEmNmailVibrate).performClick();
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		pickTone(alerts, R.id.btnAlertstonechooser, tone);
		// Nothing about the mail tone or vibration is written until Set is pressed. Set saves
		// both, then finishes the screen.
		alerts.findViewById(R.id.btnEmMailAlertsSet).performClick();
		assertEquals("1", setting("MAIL_ALERT_VIBRATE"));
		assertEquals(tone.toString(), setting("MAIL_ALERT_TONE"));
		assertTrue(alerts.isFinishing());
	}

	@Test
	public void calendarAndTaskTonesAreKeptForTheAccount() {
		NewMailAlerts alerts = open(NewMailAlerts.class);
		Uri calendar = Uri.parse("content://media/internal/audio/media/11");
		Uri task = Uri.parse("content://media/internal/audio/media/12");
		// No Set button is pressed for these two tones: picking alone stores them, as the reopened
		// screen shows.
		pickTone(alerts, R.id.btnAlertstonechooser1, calendar);
		pickTone(alerts, R.id.btnAlertstonechooser2, task);

		NewMailAlerts again = open(NewMailAlerts.class); // offers the stored tones as the current ones
		again.findViewById(R.id.btnAlertstonechooser1).performClick();
		// The reopened picker is offered the stored tone as EXTRA_RINGTONE_EXISTING_URI; Uri
		// equality compares the string form, so it matches the parsed value.
		assertEquals(calendar, next(again).getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		again.findViewById(R.id.btnAlertstonechooser2).performClick();
		assertEquals(task, next(again).getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
	}

	@Test
	public void emailPreferencesSaveTheSentItemsChoice() {
		EmailPreferences prefs = open(EmailPreferences.class);
		CheckBox sent = prefs.findViewById(R.id.CheckBoxSentMails);
		// These are the seeded defaults: sent mail is saved and the one-week period is selected.
		assertTrue(sent.isChecked());
		assertTrue(((RadioButton) prefs.findViewById(R.id.RadiobtnEmPrefWeek)).isChecked());
		sent.performClick();
		prefs.findViewById(R.id.btnEmPrefSet).performClick();
		assertEquals("0", setting("SAVE_SENT_MESSAGES"));
		// Unticking and saving stores 0 and hands RESULT_OK back to whoever started the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
		assertTrue(prefs.isFinishing());
	}

	@Test
	public void emailPreferencesNeedMailSyncedAndAskBeforeANewPeriod() {
		EmailPreferences prefs = open(EmailPreferences.class);
		// Two weeks differs from the stored period, so Set first asks about syncing again.
		// Answering no leaves EMAIL_FILTERS at its seeded 3.
		prefs.findViewById(R.id.RadiobtnEmPref2Weeks).performClick();
		prefs.findViewById(R.id.btnEmPrefSet).performClick();
		AlertDialog resync = dialog(); // a new period means syncing the mail again
		assertEquals(prefs.getString(R.string.alert_pref_modified_resync), message(resync));
		click(resync, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("3", setting("EMAIL_FILTERS"));

		AccountDAO acd = new AccountDAO(ctx());
		// With EMAIL removed from COLLECTION, Set refuses with its own message, EMAIL_FILTERS
		// stays at 3 and the screen stays open.
		acd.update(ctx(), "DB_EAS_SETTINGS" + AccountUtils.ihashCode(), new String[] { "COLLECTION" }, new String[] { "CONTACT,CALENDAR" });
		acd.close();
		prefs.findViewById(R.id.btnEmPrefSet).performClick();
		assertEquals("Email is not selected for sync. Select Email under What to Sync first.", message(dialog()));
		assertEquals("3", setting("EMAIL_FILTERS"));
		assertFalse(prefs.isFinishing());
	}

	@Test
	public void emailFiltersKeepTheBareAddresses() {
		// Any query the screen makes on the contacts authority gets an empty cursor from
		// NoContacts.
		Robolectric.setupContentProvider(Screens.NoContacts.class, "contacts");
		EmailFilters filters = open(EmailFilters.class);
		((EditText) filters.findViewById(R.id.txtEmFilterMid)).setText("\"Boss\" <boss@example.com>, ann@example.com");
		filters.findViewById(R.id.btnEmfilterSet).performClick();
		assertEquals("boss@example.com, ann@example.com", setting("EMAIL_ALERT_FILTERS"));
		assertTrue(filters.isFinishing());
	}

	@Test
	public void fullSyncNeedsACollectionAndResetsTheChosenOnes() {
		FullSync full = open(FullSync.class);
		ListView lv = full.findViewById(R.id.listViewFullSync);
		// With every collection seeded, row 0 (All) starts ticked. Clicking it unticks every row,
		// and Proceed then refuses with the none-selected message.
		assertTrue(lv.isItemChecked(0));
		lv.performItemClick(row(lv, "All"), 0, 0); // clears every collection
		full.findViewById(R.id.btnProceedFullSync).performClick();
		AlertDialog none = dialog();
		assertEquals("Select at least one collection", message(none));
		click(none, DialogInterface.BUTTON_POSITIVE);

		// Only Contacts, position 2, is ticked before proceeding. ProgressView is built from the
		// started intent so that its work actually runs.
		lv.performItemClick(row(lv, "Contacts"), 2, 2);
		full.findViewById(R.id.btnProceedFullSync).performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent progress = next(full);
		assertEquals(ProgressView.class.getName(), progress.getComponent().getClassName());
		Robolectric.buildActivity(ProgressView.class, progress).setup();
		// The sync request of the first commit stops in xml2wbxml (see NOTES); the progress shows until then.
		assertTrue(Screens.await(() -> Screens.requestStopsInEncoder("SyncManager.process")));
		// Only the chosen collection has its sync key reset to 0; Inbox was not chosen and keeps
		// its seeded key 1.
		SyncKeyDAO syd = new SyncKeyDAO(ctx());
		syd.selectKey(ctx(), "Contacts", EMAIL);
		assertEquals("0", SyncKey.instance().getCollectionSyncKey());
		syd.selectKey(ctx(), "Inbox", EMAIL);
		assertEquals("1", SyncKey.instance().getCollectionSyncKey());
		syd.close();
	}

	/** Enter on the selected row of the full sync list works as a tap on it. */
	@Test
	public void fullSyncEnterTogglesTheSelectedCollection() {
		FullSync full = open(FullSync.class);
		ListView lv = full.findViewById(R.id.listViewFullSync);
		// Focus and selection put row 2 (Contacts) under the cursor, so that onKeyUp treats Enter
		// as a tap on that row.
		lv.requestFocus();
		lv.setSelection(2);
		full.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertFalse(lv.isItemChecked(2)); // Contacts
		// Unticking one collection also unticks All, while the other rows, such as row 1, stay
		// ticked.
		assertFalse(lv.isItemChecked(0)); // All
		assertTrue(lv.isItemChecked(1));
	}

	/** With no settings row the full sync list starts unchecked and still takes a choice. */
	@Test
	public void fullSyncWorksWithoutASettingsRow() {
		AccountDAO acd = new AccountDAO(ctx());
		// With the settings row deleted there is no stored COLLECTION, so no row starts ticked. A
		// single tap on Contacts must still lead to the proceed dialog rather than the
		// none-selected warning.
		acd.deleteAll(ctx(), "DB_EAS_SETTINGS" + AccountUtils.ihashCode());
		acd.close();
		FullSync full = open(FullSync.class);
		ListView lv = full.findViewById(R.id.listViewFullSync);
		assertFalse(lv.isItemChecked(0));
		lv.performItemClick(row(lv, "Contacts"), 2, 2);
		full.findViewById(R.id.btnProceedFullSync).performClick();
		AlertDialog proceed = dialog();
		assertTrue(proceed != null && message(proceed).startsWith("Full Sync may take several minutes."));
	}

	@Test
	public void workWeekDaysGoBackToTheCaller() {
		General general = open(General.class);
		// One step down on the start day and one step up on the end day both land on Sun from the
		// screen's initial days. The days go back to the caller only through the result intent,
		// under General's keys.
		general.findViewById(R.id.btnStartDayDecrement).performClick();
		general.findViewById(R.id.btnEndDayIncrement).performClick();
		general.findViewById(R.id.btnSetGeneral).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(general).getResultCode());
		Intent result = shadowOf(general).getResultIntent();
		assertEquals("Sun", result.getStringExtra(General.KEY_WEEK_START_DAY));
		assertEquals("Sun", result.getStringExtra(General.KEY_WEEK_END_DAY));
	}

	@Test
	public void securitySslChoiceIsStored() {
		Security security = open(Security.class);
		CheckBox ssl = security.findViewById(R.id.checkBxSecSsl);
		// SSL lives in the account table, not in the settings table. It starts unticked for the
		// seeded account, and a fresh Security screen reads it back ticked.
		assertFalse(ssl.isChecked());
		ssl.performClick();
		security.findViewById(R.id.btnSecSet).performClick();
		assertTrue(security.isFinishing());
		assertEquals("1", Screens.value("DB_EAS_ACCOUNT", "SSL"));
		assertTrue(((CheckBox) open(Security.class).findViewById(R.id.checkBxSecSsl)).isChecked());
	}

	@Test
	public void meetingTimeZoneIsSavedAndShownChecked() throws Exception {
		RTimeZone zones = open(RTimeZone.class);
		ListView lv = zones.getListView();
		// Alaska is list position 2, yet the id that is stored and read back through getSelectedId
		// is 1, so the stored id is not the row position.
		lv.performItemClick(row(lv, "(GMT-09:00) Alaska"), 2, 2);
		// The device time zone warning shows on the tap itself; the zone is written only when the
		// save_timezone menu item is chosen.
		assertEquals("Please make sure that device time zone and application both should be same.", message(dialog()));
		shadowOf(zones).clickMenuItem(R.id.save_timezone);
		assertTrue(zones.isFinishing());
		TimeZoneDAO tzd = new TimeZoneDAO(ctx());
		assertEquals(1, tzd.getSelectedId(ctx(), "DB_TIMEZONE"));

		// A new screen maps the stored id back to list position 2 and ticks that row.
		assertTrue(open(RTimeZone.class).getListView().isItemChecked(2));
	}

	/** Reopening the meeting time zone screen and pressing Save without a tap keeps the saved zone. */
	@Test
	public void meetingTimeZoneSavedAgainWithoutATapStaysTheSame() throws Exception {
		RTimeZone zones = open(RTimeZone.class);
		ListView lv = zones.getListView();
		lv.performItemClick(row(lv, "(GMT-09:00) Alaska"), 2, 2);
		dialog().dismiss();
		shadowOf(zones).clickMenuItem(R.id.save_timezone);

		RTimeZone again = open(RTimeZone.class);
		// Saving again with no tap must not overwrite the stored id with some default; it stays 1.
		shadowOf(again).clickMenuItem(R.id.save_timezone);
		assertTrue(again.isFinishing());
		TimeZoneDAO tzd = new TimeZoneDAO(ctx());
		assertEquals(1, tzd.getSelectedId(ctx(), "DB_TIMEZONE"));
	}

	@Test
	public void advancedOptionsReturnTheChoiceAndRefuseNoCollection() {
		Advanced adv = open(Advanced.class);
		adv.findViewById(R.id.btnAdvWhatToSync).performClick();
		AlertDialog choose = dialog();
		// Dialog id 0 is What to Sync. Preparing it ticks rows from the seeded collections, so All
		// is ticked, and unticking All leaves nothing to confirm.
		adv.onPrepareDialog(0, choose);
		assertTrue(choose.getListView().isItemChecked(0));
		shadowOf(choose).clickOnItem(0);
		click(choose, DialogInterface.BUTTON_POSITIVE);
		AlertDialog warning = dialog();
		assertEquals("Please select at least one item to sync.", message(warning));
		click(warning, DialogInterface.BUTTON_NEUTRAL); // reopens the choice with every collection ticked
		choose = dialog();
		adv.onPrepareDialog(0, choose);
		assertTrue(choose.getListView().isItemChecked(4));
		shadowOf(choose).clickOnItem(0);
		shadowOf(choose).clickOnItem(1);
		shadowOf(choose).clickOnItem(2);
		// After All ticks every row, rows 1 and 2 are unticked, and the result intent reports the
		// remaining collections as EMAIL,CONTACT.
		click(choose, DialogInterface.BUTTON_POSITIVE);

		adv.findViewById(R.id.btnAdvAutoSync).performClick();
		AlertDialog auto = dialog();
		// Dialog id 1 is the auto sync choice. Picking item 0 relabels the button to Direct Push
		// and is reported as DIRECT_PUSH 1 with PERIODIC_SYNC 0.
		adv.onPrepareDialog(1, auto);
		shadowOf(auto).clickOnItem(0); // direct push
		click(auto, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Direct Push", ((TextView) adv.findViewById(R.id.btnAdvAutoSync)).getText().toString());
		((Spinner) adv.findViewById(R.id.spnrAdvShowMail)).setSelection(3);
		adv.findViewById(R.id.btnAdvSave).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(adv).getResultCode());
		Intent result = shadowOf(adv).getResultIntent();
		assertEquals("EMAIL,CONTACT", result.getStringExtra(Advanced.KEY_SYNC_COLLECTION));
		assertEquals("1", result.getStringExtra(Advanced.KEY_DIRECT_PUSH));
		assertEquals("0", result.getStringExtra(Advanced.KEY_PERIODIC_SYNC));
		assertEquals("4", result.getStringExtra(Advanced.KEY_MAIL_SETTINGS));
		// The screen hands its choices back only in the result intent and starts no other screen.
		assertNull(next(adv));
	}

	/** Reopened after a save, the advanced options still ask for the PIN when the user comes back to them. */
	@Test
	public void advancedOptionsReopenedAfterASaveAskForThePinOnReturn() {
		open(Advanced.class).findViewById(R.id.btnAdvSave).performClick();
		ActivityController<Advanced> again = Robolectric.buildActivity(Advanced.class, new Intent(ctx(), Advanced.class)).setup();
		again.pause().stop().restart().start().resume(); // left and back; REMEMBER_PIN 0 asks every time
		// Returning through restart and resume starts PausePinEntry. The null check turns a
		// missing intent into a failed comparison rather than a NullPointerException.
		Intent pin = next(again.get());
		assertEquals(PausePinEntry.class.getName(), pin == null ? null : pin.getComponent().getClassName());
	}
}
