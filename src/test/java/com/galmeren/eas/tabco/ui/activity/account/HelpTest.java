/*
 * Opens Help and checks that the topic list has one row per entry of the help_list array. It then
 * clicks topics 0 and 5 and checks that each shows a dialog whose title and message come from the
 * expected string resources.
 */
package com.galmeren.eas.tabco.ui.activity.account;

import static com.galmeren.eas.tabco.ui.activity.StartScreens.ctx;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.dialog;
import static com.galmeren.eas.tabco.ui.activity.StartScreens.message;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tabco.ui.activity.StartScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help of the menu: its topics, each opening its text. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Before
	public void setUp() {
		StartScreens.reset();
	}

	@Test
	public void topicsOpenTheirTexts() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		ListView topics = help.findViewById(R.id.listViewHelpList);
		assertEquals(ctx().getResources().getStringArray(R.array.help_list).length, topics.getCount());
		// Each row holds the position, the title resource and the message resource; the first and
		// sixth topics are checked.
		int[][] shown = { { 0, R.string.title_account_setup, R.string.acc_setup_help },
				{ 5, R.string.about_label, R.string.about_details } };
		for (int[] s : shown) {
			// performItemClick needs a row view, so one is built from the adapter at that
			// position, with the position also used as the id.
			topics.performItemClick(topics.getAdapter().getView(s[0], null, topics), s[0], s[0]);
			AlertDialog d = dialog();
			assertEquals(ctx().getString(s[1]), String.valueOf(shadowOf(d).getTitle()));
			assertEquals(ctx().getString(s[2]), message(d));
			// Dismissed before the next topic is clicked.
			d.dismiss();
		}
	}
}
