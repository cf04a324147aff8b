/*
 * Supplies the tiles of a grid menu whose entries depend on an account type given at construction.
 * The type is kept in an Account object and read back by getCount and getView. Both switch on it
 * to pick one of five pairs of drawable and caption-string arrays: types 14 and 16, 15, 17 and 18
 * each have their own pair, and any other value falls back to the full set. getView builds an
 * IconTextMenuView, or refreshes a recycled one, from the pair at the same position, so both
 * arrays of a pair must keep the same length and order.
 */
package com.galmeren.eas.tabco.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galmeren.eas.account.Account;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Holds -1 until the constructor stores the given type.
	 */
	short accountType = -1;
	Account account = new Account();

	/**
	 * Full menu of eleven entries, used for any type not matched in the switches; image i goes
	 * with caption i of mMenuCaptionIds.
	 */
	private Integer[] mMenuImageIds = { R.drawable.ic_launcher_email_generic,
			R.drawable.ic_launcher_contacts, R.drawable.ic_launcher_calendar,
			R.drawable.tasks, R.drawable.ic_launcher_synchronize,
			R.drawable.ic_launcher_corporatedirectory,
			R.drawable.ic_launcher_quickmessages,
			R.drawable.ic_launcher_synconoff, R.drawable.ic_launcher_settings,
			R.drawable.acc, R.drawable.ic_launcher_help

	};

	private Integer[] mMenuCaptionIds = { R.string.email_title,
			R.string.fullsync_contacts, R.string.menu_calendar_label,
			R.string.menu_tasks_label, R.string.menu_sync_label,
			R.string.menu_corporate_label, R.string.menu_quickmsgs_label,
			R.string.menu_onoff_label, R.string.settings_string,
			R.string.accounts_grid, R.string.menu_help_label };

	/**
	 * Set for types 14 and 16: the full menu without tasks, ten entries.
	 */
	private Integer[] mMenuImageIds1 = {
	R.drawable.ic_launcher_email_generic, R.drawable.ic_launcher_contacts,
			R.drawable.ic_launcher_calendar, R.drawable.ic_launcher_synchronize, // Sync
			R.drawable.ic_launcher_corporatedirectory,
			R.drawable.ic_launcher_quickmessages,
			R.drawable.ic_launcher_synconoff, R.drawable.ic_launcher_settings,
			R.drawable.acc, R.drawable.ic_launcher_help

	};

	private Integer[] mMenuCaptionIds1 = {
	R.string.email_title, R.string.fullsync_contacts,
			R.string.menu_calendar_label, R.string.menu_sync_label,
			R.string.menu_corporate_label, R.string.menu_quickmsgs_label,
			R.string.menu_onoff_label, R.string.settings_string,
			R.string.accounts_grid, R.string.menu_help_label };

	/**
	 * Set for type 17: the full menu without the corporate directory, ten entries.
	 */
	private Integer[] mMenuImageIds2 = {
	R.drawable.ic_launcher_email_generic, R.drawable.ic_launcher_contacts,
			R.drawable.ic_launcher_calendar, R.drawable.tasks,
			R.drawable.ic_launcher_synchronize, // Sync
			R.drawable.ic_launcher_quickmessages, // no corporate directory
			R.drawable.ic_launcher_synconoff, R.drawable.ic_launcher_settings,
			R.drawable.acc, R.drawable.ic_launcher_help

	};

	private Integer[] mMenuCaptionIds2 = {
	R.string.email_title, R.string.fullsync_contacts,
			R.string.menu_calendar_label, R.string.menu_tasks_label,
			R.string.menu_sync_label, R.string.menu_quickmsgs_label,
			R.string.menu_onoff_label, R.string.settings_string,
			R.string.accounts_grid, R.string.menu_help_label };

	/**
	 * Set for type 15: without tasks or the corporate directory, nine entries.
	 */
	private Integer[] mMenuImageIds3 = {

	R.drawable.ic_launcher_email_generic, R.drawable.ic_launcher_contacts,
			R.drawable.ic_launcher_calendar,
			R.drawable.ic_launcher_synchronize, // Sync
			R.drawable.ic_launcher_quickmessages, // no corporate directory
			R.drawable.ic_launcher_synconoff, R.drawable.ic_launcher_settings,
			R.drawable.acc, R.drawable.ic_launcher_help

	};

	private Integer[] mMenuCaptionIds3 = {
			R.string.email_title, R.string.fullsync_contacts,
			R.string.menu_calendar_label, R.string.menu_sync_label,
			R.string.menu_quickmsgs_label, R.string.menu_onoff_label,
			R.string.settings_string, R.string.accounts_grid,
			R.string.menu_help_label };

	/**
	 * Set for type 18: only email, settings, accounts and help, four entries.
	 */
	private Integer[] mMenuImageIds4 = {
			R.drawable.ic_launcher_email_generic,
			R.drawable.ic_launcher_settings, R.drawable.acc,
			R.drawable.ic_launcher_help

	};

	private Integer[] mMenuCaptionIds4 = {
			R.string.email_title, R.string.settings_string,
			R.string.accounts_grid, R.string.menu_help_label };

	public ImageAdapter(Context c, short accounttype) {
		this.accountType = accounttype;
		account.setAccount_Type(accountType);
		mContext = c;
		
	}

	@Override
	public int getCount() {

		// The count is the length of the chosen image array, for example 4 for type 18, so
		// positions given to getView stay inside that set's arrays.
		switch (account.getAccount_Type()) {

		case 14:
		case 16:
			return mMenuImageIds1.length;

		case 15:
			return mMenuImageIds3.length;

		case 17:
			return mMenuImageIds2.length;

		case 18:
			return mMenuImageIds4.length;
		}

		return mMenuImageIds.length;

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, so the adapter exposes no menu data
		// through its items.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// create a new menu view for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconTextMenuView imageView;
		if (convertView == null) { // if it's not recycled, create a new one
			
			switch (account.getAccount_Type()) {
			
			case 14:
			case 16:
				// The position doubles as the tile's view id, so the tile at position 3 gets id 3
				// and its icon id 1003.
				imageView = new IconTextMenuView(mContext,mContext.getResources().getString(mMenuCaptionIds1[position]),
						position, mMenuImageIds1[position]);
				break;
				
			case 15:
				imageView = new IconTextMenuView(mContext, mContext.getResources().getString(mMenuCaptionIds3[position]),
						position, mMenuImageIds3[position]);
				break;

			case 17:
				imageView = new IconTextMenuView(mContext,mContext.getResources().getString(mMenuCaptionIds2[position]),
						position, mMenuImageIds2[position]);
				break;

			case 18:
				imageView = new IconTextMenuView(mContext,mContext.getResources().getString(mMenuCaptionIds4[position]),
						position, mMenuImageIds4[position]);
				break;

			default:
				
				imageView = new IconTextMenuView(mContext,mContext.getResources().getString(mMenuCaptionIds[position]),
						position, mMenuImageIds[position]);
				
			}
		} else {

			// A recycled tile keeps its children, so only its image and caption are replaced from
			// the same set.
			imageView = (IconTextMenuView) convertView;
			
			switch (account.getAccount_Type()) {
			case 14:
			case 16:
				imageView.setIcon(mMenuImageIds1[position]);
				imageView.setTitile(mContext.getResources().getString(mMenuCaptionIds1[position]));
				break;
			case 15:
				imageView.setIcon(mMenuImageIds3[position]);
				imageView.setTitile(mContext.getResources().getString(mMenuCaptionIds3[position]));
				break;
			case 17:
				imageView.setIcon(mMenuImageIds2[position]);
				imageView.setTitile(mContext.getResources().getString(mMenuCaptionIds2[position]));
				break;
			case 18:
				imageView.setIcon(mMenuImageIds4[position]);
				imageView.setTitile(mContext.getResources().getString(mMenuCaptionIds4[position]));
				break;

			default:
				imageView.setIcon(mMenuImageIds[position]);
				imageView.setTitile(mContext.getResources().getString(mMenuCaptionIds[position]));
				break;
			}
			
		}
		return imageView;
	}
}
