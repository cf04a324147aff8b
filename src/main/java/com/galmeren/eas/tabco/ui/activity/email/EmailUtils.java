/*
 * Static helpers for the mail screens. They read and write per-account mail tables through
 * EmailDAO, and each table name is a fixed prefix plus AccountUtils.ihashCode(), called either
 * with no argument or with an accountID. Read and flag changes are stored in a READSTATUS table
 * and copied into the EMAIL table. A deletion records the mail ID in DELETEDITEMS and can copy the
 * bean into LOCAL_EMAIL under a FOLDER_NAME, and the undelete methods remove both records.
 * readMails turns cursor rows into EmailBean arrays, and every method that uses a DAO creates its
 * own and closes it in finally. The static progress dialog must be created by ProgressBarShow
 * before it is shown or hidden.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.email.EmailSubjectComparator;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.tabco.provider.AttachmentProvider;
import com.galmeren.eas.tabco.ui.activity.EASSync;
import com.galmeren.eas.tabco.ui.activity.ProgressView;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.Arrays;
import com.galmeren.eas.util.StringUtil;
import com.galmeren.tabcoemail.provider.AESEncryption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailUtils
{
	/**
	 * Shared by the three ProgressBar methods. ProgressBarShow assigns it and ProgressBarHide sets
	 * it back to null. Calling ProgressBarSetMessage or ProgressBarHide while it is null throws
	 * NullPointerException.
	 */
	public static ProgressDialog dialog = null;

	/**
	 * Flips the stored read status, writes the same values to READSTATUS and EMAIL, and only then
	 * updates the bean. Any exception is printed and swallowed, so on failure the bean keeps its
	 * old status. The table suffix comes from the no-argument AccountUtils.ihashCode(), not from
	 * an accountID.
	 */
	public static void markUnmark(Context ctxt, EmailBean eBean)
	{
		EmailDAO emd = new EmailDAO(ctxt);
		try
		{
			String sReadStatus = eBean.getReadStatus();
			log("sReadStatus: " + sReadStatus);
			// Only "0" (after trimming) becomes "1"; every other value, including "1" or an empty
			// string, becomes "0". A null status throws here, and the catch below absorbs it.
			sReadStatus = sReadStatus.trim().equals("0") ? "1" : "0";

			// An existing READSTATUS row is updated in place. Otherwise a row is inserted so the
			// toggle is remembered, and the EMAIL row is updated with the same three keys, which
			// rewrites MAILID with its own value.
			if (emd.count(ctxt, "DB_EAS_READSTATUS" + AccountUtils.ihashCode(), "MAILID", eBean.getMailID()) > 0)
			{
				String[] KEY =
				{ "READ_STATUS", "FLAG" };
				String[] VALUES =
				{ sReadStatus, String.valueOf(eBean.getFlag()) };
				emd.update("MAILID", eBean.getMailID(), "DB_EAS_READSTATUS" + AccountUtils.ihashCode(), KEY, VALUES);
				emd.update("MAILID", eBean.getMailID(), "DB_EAS_EMAIL" + AccountUtils.ihashCode(), KEY, VALUES);
			}
			else
			{
				String[] KEY =
				{ "MAILID", "READ_STATUS", "FLAG" };
				String[] VALUES =
				{ eBean.getMailID(), sReadStatus, String.valueOf(eBean.getFlag()) };
				emd.insert("DB_EAS_READSTATUS" + AccountUtils.ihashCode(), KEY, VALUES);
				emd.update("MAILID", eBean.getMailID(), "DB_EAS_EMAIL" + AccountUtils.ihashCode(), KEY, VALUES);
			}
			// Set last, so the caller's bean changes only after both table writes returned without
			// throwing.
			eBean.setReadStatus(sReadStatus);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
		}

	}

	/**
	 * id is an index into emailBean, cast to int. The mail ID is recorded in DELETEDITEMS, a copy
	 * of the bean is stored in LOCAL_EMAIL under sFolderName, and any READSTATUS row is removed.
	 * Exceptions reach the caller, but the finally still closes the DAO and calls
	 * StringUtil.kill().
	 */
	public static void deleteMail(Context ctxt, long id, EmailBean[] emailBean, String sFolderName) throws Exception
	{
		EmailDAO emd = new EmailDAO(ctxt);
		try
		{
			StringUtil.init();
			// An id outside the array throws here, after StringUtil.init() but before any table is
			// written.
			EmailBean eBean = emailBean[(int) id];
			String[] KEY =
			{ "MAILID" };
			String[] VALUES =
			{ eBean.getMailID() };
			emd.insert("DB_EAS_DELETEDITEMS" + AccountUtils.ihashCode(), KEY, VALUES);
			// Mutates the caller's bean so that the LOCAL_EMAIL row written next carries
			// sFolderName as its FOLDER_NAME.
			eBean.setFolderName(sFolderName);

			emd.insert(ctxt, "DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(), eBean);

			if (emd.count(ctxt, "DB_EAS_READSTATUS" + AccountUtils.ihashCode(), "MAILID", eBean.getMailID()) > 0)
				emd.deleteRow("DB_EAS_READSTATUS" + AccountUtils.ihashCode(), "MAILID", eBean.getMailID());
			EmailBean[] tempBean = new EmailBean[emailBean.length - 1];
			int y = 0;
			for (int j = 0, lenOld = emailBean.length, length = tempBean.length; j < lenOld; j++)
			{
				if (!(eBean.getMailID().equals(emailBean[j].getMailID())))
				{
					tempBean[y] = emailBean[j];
					y++;
				}
			}
			tempBean = null;

			eBean = null;
			KEY = null;
			KEY = null;
			VALUES = null;
			VALUES = null;

		}

		finally
		{
			if (emd != null)
				emd.close();
			StringUtil.kill();
		}
	}

	/**
	 * Synchronized on the class, so concurrent loads run one at a time. currentFolder picks the
	 * source: "tab_inbox" and "tab_server" read projected mail rows, and any other value reads
	 * LOCAL_EMAIL rows whose FOLDER_NAME matches. sOrder is passed as the ordering column, and
	 * "sSUBJECT" also triggers an in-memory sort.
	 */
	public static synchronized EmailBean[] readMails(Context ctxt, String sOrder, String currentFolder, String accountID)
	{
		EmailBean[] emailBean = null;
		EmailDAO emd = new EmailDAO(ctxt);

		try
		{
			// Failures of StringUtil.init() are only printed, so loading continues and decryption
			// relies on whatever state StringUtil is in.
			try
			{
				StringUtil.init();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Cursor mEmailCursor = null;

			// Before loading, the Inbox or server view is trimmed to at most 200 rows by deleting
			// rows from the EMAIL table for this account.
			if (currentFolder.equals("tab_inbox") || currentFolder.equals("tab_server"))
			{
				if (currentFolder.equals("tab_inbox"))
					mEmailCursor = emd.mailsSelectProjected("Inbox", "DATE", accountID);
				else if (currentFolder.equals("tab_server"))
					mEmailCursor = emd.mailsSelectProjected("SFolders", "DATE", accountID);

				// With 205 rows, x starts at 5. The loop deletes the row under the cursor, then
				// steps backwards, and stops once x reaches 0. That removes the last 5 rows of the
				// DATE-ordered cursor.
				int size = mEmailCursor.getCount();
				if (size > 200)
				{
					int x = size - 200;
					if (mEmailCursor.moveToLast())
					{
						do
						{
							x--;
							emd.deleteRow("DB_EAS_EMAIL" + AccountUtils.ihashCode(accountID),
									"MAILID",
									mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("MAILID")));
						}
						while (x != 0 && (mEmailCursor.moveToPrevious()));
					}
				}
				// Closes the trimming cursor before the variable is reused, so the query below
				// runs after the deletions and sees at most 200 rows.
				if (mEmailCursor != null)
				{
					mEmailCursor.deactivate();
					mEmailCursor.close();
				}
			}
			if (currentFolder.equals("tab_inbox"))
				mEmailCursor = emd.mailsSelectProjected("Inbox", sOrder, accountID);
			else if (currentFolder.equals("tab_server"))
				mEmailCursor = emd.mailsSelectProjected("SFolders", sOrder, accountID);
			else
			{
				String sFolder = currentFolder;
				// A "tab_personal" request shows the folder currently selected in EmailExpList
				// when that name is non-empty; otherwise the literal tab name is used as the
				// folder name.
				if (currentFolder.equals("tab_personal") && EmailExpList.mSelectedFolderName != null && EmailExpList.mSelectedFolderName.length() > 0)
				{
					sFolder = EmailExpList.mSelectedFolderName;
				}
				mEmailCursor = emd.select("DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(accountID), "FOLDER_NAME", sFolder);

			}
			log("Count " + mEmailCursor.getCount() + currentFolder);
			// Sized to the cursor count. i advances once per row, so each row fills exactly one
			// slot.
			emailBean = new EmailBean[mEmailCursor.getCount()];
			int i = 0;
			if (mEmailCursor.moveToFirst())
			{
				do
				{
					emailBean[i] = new EmailBean();
					// Calendar-related columns are read only for local-folder tables. For a cursor
					// without a column, getColumnIndexOrThrow throws IllegalArgumentException,
					// which the catch below reports.
					if (!currentFolder.equalsIgnoreCase("tab_inbox") && !currentFolder.equalsIgnoreCase("tab_server"))
						emailBean[i].setAllDayEvent(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("ALLDAY_EVENT")));
					emailBean[i].setTruncated(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("TRUNCATED")));

					emailBean[i].setMailSize((mEmailCursor.getInt(mEmailCursor.getColumnIndexOrThrow("MAIL_SIZE"))));
					emailBean[i].setAttachmentDetails(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("ATT_DETAILS")));

					// Columns with the s prefix go through StringUtil.AESDecription. These calls
					// must run between StringUtil.init() and the StringUtil.kill() in finally.
					emailBean[i].setBody(StringUtil.AESDecription(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("sBODY"))));
					emailBean[i].setCC(StringUtil.AESDecription(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("sCC"))));
					emailBean[i].setCollection(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("COLLECTIONID")));
					emailBean[i].setDate(mEmailCursor.getLong(mEmailCursor.getColumnIndexOrThrow("DATE")));
					emailBean[i].setDSKey(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("DSKEY")));
					emailBean[i].setEndTime(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("END_TIME")));
					emailBean[i].setFrom(StringUtil.AESDecription(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("sFROM"))));
					emailBean[i].setFromSearch(mEmailCursor.getInt(mEmailCursor.getColumnIndexOrThrow("FROM_SEARCH")));
					emailBean[i].setReadStatus(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("READ_STATUS")));

					if (!currentFolder.equalsIgnoreCase("tab_inbox") && !currentFolder.equalsIgnoreCase("tab_server"))
					{
						emailBean[i].setIntDBusyStatus(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("INTD_BUSY_STATUS")));
						emailBean[i].setLocation(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("LOCATION")));
						emailBean[i].setOrganizer(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("ORGANIZER")));
						emailBean[i].setPlainCheck(mEmailCursor.getInt(mEmailCursor.getColumnIndexOrThrow("PLAIN_CHECK")));
						emailBean[i].setPlainText(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("PLAIN_TEXT")));

						emailBean[i].setGlobalObjId(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("GLOBAL_OBJ_ID")));

						emailBean[i].setRecursiveDayMonth(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("RECURSIVE_DAYMONTH")));
						emailBean[i].setRecursiveDayWeek(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("RECURSIVE_DAYWEEK")));
						emailBean[i].setRecursiveInterval(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("RECURSIVE_INTERVAL")));
						emailBean[i].setRecursiveMonthYear(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("RECURSIVE_MONTHYEAR")));
						emailBean[i].setRecursiveOccur(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("RECURSIVE_OCCUR")));
						emailBean[i].setRecursiveType(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("RECURSIVE_TYPE")));
						emailBean[i].setRecursiveUntil(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("RECURSIVE_UNTIL")));
						emailBean[i].setRecursiveWeekMonth(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("RECURSIVE_WEEKMONTH")));
						emailBean[i].setReminder(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("REMINDER")));
						emailBean[i].setResponseRequested(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("RESPONSE_REQUESTED")));
						emailBean[i].setSensitvity(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("SENSITIVITY")));
						emailBean[i].setSignature(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("SIGNATURE")));
						emailBean[i].setTimeZone(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("TIMEZONE")));
						emailBean[i].setTypeOfSend(mEmailCursor.getShort(mEmailCursor.getColumnIndexOrThrow("TYPEOFSEND")));
						emailBean[i].setID(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("ID")));

					}

					emailBean[i].setMailClass(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("MAIL_CLASS")));
					emailBean[i].setMailID(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("MAILID")));
					emailBean[i].setMailPriority(mEmailCursor.getInt(mEmailCursor.getColumnIndexOrThrow("PRIORITY")));
					emailBean[i].setStartTime(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("START_TIME")));
					emailBean[i].setSubject(StringUtil.AESDecription(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("sSUBJECT"))));
					emailBean[i].setTO(StringUtil.AESDecription(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("sTO"))));
					emailBean[i].setBCC(StringUtil.AESDecription(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("sBCC"))));

					emailBean[i].setFolderName(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("FOLDER_NAME")));
					emailBean[i].setFlag(mEmailCursor.getInt(mEmailCursor.getColumnIndexOrThrow("FLAG")));

					// COMMAND is read only for the outbox folder.
					if (currentFolder.trim().equals("tab_personal_outbox"))
						emailBean[i].setCmd(mEmailCursor.getString(mEmailCursor.getColumnIndexOrThrow("COMMAND")));
					i++;
				}
				while ((mEmailCursor.moveToNext()));
			}
			if (mEmailCursor != null)
			{
				mEmailCursor.deactivate();
				mEmailCursor.close();
			}
			// Subject order is applied after loading by the project's own Arrays.shellSort with
			// EmailSubjectComparator, not by the query.
			if (sOrder.equalsIgnoreCase("sSUBJECT"))
			{
				EmailSubjectComparator fc = new EmailSubjectComparator();
				Arrays.shellSort(emailBean, fc);
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
			try
			{
				StringUtil.kill();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		log("reademails " + emailBean.length);
		return emailBean;
	}

	/**
	 * Records the mail ID in DELETEDITEMS and drops its READSTATUS row. Unlike the indexed
	 * overload, it copies nothing to LOCAL_EMAIL, does not call StringUtil.init, and swallows
	 * every exception.
	 */
	public static void deleteMail(Context ctxt, EmailBean eBean)
	{
		EmailDAO emd = new EmailDAO(ctxt);
		try
		{
			String[] KEY =
			{ "MAILID" };
			String[] VALUES =
			{ eBean.getMailID() };
			emd.insert("DB_EAS_DELETEDITEMS" + AccountUtils.ihashCode(), KEY, VALUES);
			if (emd.count(ctxt, "DB_EAS_READSTATUS" + AccountUtils.ihashCode(), "MAILID", eBean.getMailID()) > 0)
				emd.deleteRow("DB_EAS_READSTATUS" + AccountUtils.ihashCode(), "MAILID", eBean.getMailID());
			KEY = null;
			KEY = null;
			VALUES = null;
			VALUES = null;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
		}
	}

	public static void multipleDelete(Context ctxt, EmailBean[] eBean)
	{
	}

	/**
	 * The local dialog hides the static progress-dialog field, so that field is left untouched.
	 * The OK button has no listener, so pressing it just closes the alert.
	 */
	public static void showAlertDialog(Context ctxt, String title, String msg)
	{

		Dialog dialog = new AlertDialog.Builder(ctxt).setTitle(title).setMessage(msg).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(
				R.string.ok_button, null).create();
		dialog.show();
	}

	/**
	 * sColVal1 is the mail ID and sColVal2 the folder name. The DELETEDITEMS entry for that ID is
	 * removed, but only the LOCAL_EMAIL copy in that one folder; copies in other folders stay.
	 */
	public static void undeleteMail(Context ctxt, String sColVal1, String sColVal2, String accountID)
	{
		EmailDAO emd = new EmailDAO(ctxt);
		try
		{
			emd.deleteRow("DB_EAS_DELETEDITEMS" + AccountUtils.ihashCode(accountID), "MAILID", sColVal1);
			emd.deleteRow("DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(accountID), "MAILID", sColVal1, "FOLDER_NAME", sColVal2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
		}
	}

	/**
	 * Clears the whole DELETEDITEMS table for the account, but removes LOCAL_EMAIL rows only for
	 * the folder sColVal.
	 */
	public static void undeleteMailAll(Context ctxt, String sColVal, String accountID)
	{
		EmailDAO emd = new EmailDAO(ctxt);
		try
		{
			emd.delete("DB_EAS_DELETEDITEMS" + AccountUtils.ihashCode(accountID));
			emd.deleteRow("DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(accountID), "FOLDER_NAME", sColVal);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
		}
	}

	/**
	 * Inserts only when no LOCAL_EMAIL row has the same MAILID and FOLDER_NAME. Returns true only
	 * when that insert completed. A duplicate or an exception returns false, but the bean's folder
	 * name has already been changed by then.
	 */
	public static boolean checkAndAddToLocalFolder(Context ctxt, EmailBean emailBean, String sFolderName, String cmd, String accountID)
	{
		boolean res = false;
		EmailDAO emd = new EmailDAO(ctxt);
		try
		{
			StringUtil.init();
			emailBean.setFolderName(sFolderName);
			if (emd.count(ctxt, "DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(accountID), "MAILID", emailBean.getMailID(), "FOLDER_NAME", sFolderName) == 0)
			{
				emd.insertlocal(ctxt, "DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(accountID), emailBean, cmd);
				res = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
			StringUtil.kill();
		}
		return res;
	}

	/**
	 * Same insert as checkAndAddToLocalFolder but with no duplicate check, so calling it twice
	 * stores two rows. Exceptions reach the caller after the DAO is closed.
	 */
	public static void addToLocalFolder(Context ctxt, EmailBean emailBean, String sFolderName, String cmd, String accountID) throws Exception
	{
		EmailDAO emd = new EmailDAO(ctxt);
		try
		{
			StringUtil.init();
			emailBean.setFolderName(sFolderName);
			emd.insertlocal(ctxt, "DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(accountID), emailBean, cmd);

		}

		finally
		{
			if (emd != null)
				emd.close();
			StringUtil.kill();
		}
	}

	/**
	 * sColVal1 is the row key and sColVal2 the folder. Drafts and outbox rows are matched on the
	 * ID column; rows in every other folder are matched on MAILID. Exceptions are not caught.
	 */
	public static void deleteLocalFolderMail(Context ctxt, String sColVal1, String sColVal2, String accountID)
	{
		EmailDAO emd = new EmailDAO(ctxt);
		try
		{
			String idColumn = "MAILID";
			if (sColVal2.equalsIgnoreCase("tab_personal_drafts") || sColVal2.equalsIgnoreCase("tab_personal_outbox"))
				idColumn = "ID";
			emd.deleteRow("DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(accountID), idColumn, sColVal1, "FOLDER_NAME", sColVal2);
		}
		finally
		{
			if (emd != null)
				emd.close();
		}
	}

	public static void deleteAllMailsLocalFolder(Context ctxt, String sFolderName, String accountID)
	{
		EmailDAO emd = new EmailDAO(ctxt);
		try
		{
			emd.deleteRow("DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(accountID), "FOLDER_NAME", sFolderName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
		}
	}

	/**
	 * Returns the SAVE_SENT_MESSAGES value from the first settings row as an int. It falls back to
	 * 1 when the table is empty, the column is missing or the value is not numeric: "0" gives 0,
	 * while "x" throws NumberFormatException, which is caught and leaves 1.
	 */
	public static int getSaveSentItemSetting(Context ctxt, String accountID)
	{
		AccountDAO acd = new AccountDAO(ctxt);
		Cursor mAccountCursor;
		int parseInt = 1;
		try
		{
			mAccountCursor = acd.select(ctxt, "DB_EAS_SETTINGS" + AccountUtils.ihashCode(accountID));
			mAccountCursor.moveToFirst();
			String sSaveSentItem = mAccountCursor.getString(mAccountCursor.getColumnIndexOrThrow("SAVE_SENT_MESSAGES"));
			mAccountCursor.close();
			parseInt = Integer.parseInt(sSaveSentItem);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (acd != null)
				acd.close();
		}
		return parseInt;
	}

	/**
	 * Rewrites the LOCAL_EMAIL row whose ID equals the bean's ID with the bean's fields. Rows of
	 * other folders share that ID column, so the bean's ID must be set. StringUtil.init() and
	 * kill() bracket the call, as they do on the insert paths.
	 */
	public static void updateLocalFolder(Context context, EmailBean eBean, String accountID)
	{
		EmailDAO emd = new EmailDAO(context);
		try
		{
			StringUtil.init();
			String whereClause = "ID = ?";
			String[] whereArgs =
			{ eBean.getID() };
			emd.update("DB_EAS_LOCAL_EMAIL" + AccountUtils.ihashCode(accountID), eBean, whereClause, whereArgs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
			StringUtil.kill();
		}
	}

	public static boolean isValidEmailAddress(String emailAddress)
	{
		String emailRegEx;
		Pattern pattern;
		// Regex for a valid email address
		emailRegEx = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$";
		// Compare the regex with the email address
		pattern = Pattern.compile(emailRegEx);
		Matcher matcher = pattern.matcher(emailAddress);
		if (!matcher.find())
		{
			return false;
		}
		return true;
	}

	/**
	 * Only creates and configures the dialog; it appears when ProgressBarSetMessage is called.
	 * Because it cannot be cancelled, the Back key does not close it, and ProgressBarHide must be
	 * called.
	 */
	public static void ProgressBarShow(Context ctxt)
	{
		dialog = new ProgressDialog(ctxt);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);

	}

	public static void ProgressBarSetMessage(String msg)
	{
		dialog.setMessage(msg);
		dialog.show();
	}

	/**
	 * Clears the field after dismissing, so a second call without a new ProgressBarShow throws
	 * NullPointerException.
	 */
	public static void ProgressBarHide()
	{
		dialog.dismiss();
		dialog = null;
	}

	/**
	 * Expects the compact form YYYYMMDDTHHMMSS. Characters 0-3 are the year, 4-5 the month (minus
	 * 1 for Calendar's zero-based months), 6-7 the day, 9-10 the hour, 11-12 the minute and 13-14
	 * the second. Character 8 and anything after 15 characters, such as a trailing Z, are ignored.
	 * Shorter input throws StringIndexOutOfBoundsException, and non-digits throw
	 * NumberFormatException. Returns epoch milliseconds.
	 */
	public static long convertUTC_YYYYMMDDTHHMMSS(String Date)
	{
		// The fields are UTC, so they are set on a Calendar in UTC.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int idateV;
		idateV = Integer.parseInt(Date.substring(0, 4));
		calendar.set(Calendar.YEAR, idateV);
		idateV = Integer.parseInt(Date.substring(4, 6)) - 1;
		calendar.set(Calendar.MONTH, idateV);
		idateV = Integer.parseInt(Date.substring(6, 8));
		calendar.set(Calendar.DATE, idateV);
		idateV = Integer.parseInt(Date.substring(9, 11));

		calendar.set(Calendar.HOUR_OF_DAY, idateV);
		idateV = Integer.parseInt(Date.substring(11, 13));
		calendar.set(Calendar.MINUTE, idateV);
		idateV = Integer.parseInt(Date.substring(13, 15));
		calendar.set(Calendar.SECOND, idateV);
		calendar.set(Calendar.MILLISECOND, idateV);
		long time = calendar.getTimeInMillis();
		return time;
	}

	/**
	 * Applies the same update-or-insert pattern as markUnmark to the FLAG column only, with tables
	 * chosen by accountID. READSTATUS keeps the flag even after the EMAIL row is rewritten, and
	 * exceptions are printed and swallowed.
	 */
	public static void setFlag(Context ctxt, EmailBean eBean, String accountID)
	{
		EmailDAO emd = new EmailDAO(ctxt);
		try
		{
			String[] KEY;
			String[] VALUES;
			if (emd.count(ctxt, "DB_EAS_READSTATUS" + AccountUtils.ihashCode(accountID), "MAILID", eBean.getMailID()) > 0)
			{
				KEY = new String[]
				{ "FLAG" };
				VALUES = new String[]
				{ String.valueOf(eBean.getFlag()) };
				emd.update("MAILID", eBean.getMailID(), "DB_EAS_READSTATUS" + AccountUtils.ihashCode(accountID), KEY, VALUES);
				if (eBean.getFlag() == 0)
					VALUES[0] = String.valueOf(0);
				emd.update("MAILID", eBean.getMailID(), "DB_EAS_EMAIL" + AccountUtils.ihashCode(accountID), KEY, VALUES);
			}
			else
			{
				KEY = new String[]
				{ "MAILID", "FLAG" };
				VALUES = new String[]
				{ eBean.getMailID(), String.valueOf(eBean.getFlag()) };
				if (eBean.getFlag() == 0)
					VALUES[1] = String.valueOf(0);
				emd.insert("DB_EAS_READSTATUS" + AccountUtils.ihashCode(accountID), KEY, VALUES);
				emd.update("MAILID", eBean.getMailID(), "DB_EAS_EMAIL" + AccountUtils.ihashCode(accountID), KEY, VALUES);
			}
			KEY = null;
			KEY = null;
			VALUES = null;
			VALUES = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
		}

	}

	/**
	 * Lists all folders except the top-level Inbox (PARENTID "0", name "Inbox"). The array is
	 * sized to every row, then cut to the rows kept.
	 */
	public static FolderBean[] readFolderList(Context ctxt, String accountID)
	{
		FolderBean[] folderlist = null;
		EmailDAO emd = new EmailDAO(ctxt);
		try
		{
			Cursor mCursor = emd.selectAll("DB_EAS_FOLDERS" + AccountUtils.ihashCode(accountID));
			int records = mCursor.getCount();
			folderlist = new FolderBean[records];
			int i = 0;
			if (mCursor.moveToFirst())
			{
				do
				{
					// Skips only a row that is both top-level (PARENTID "0") and named Inbox. A
					// folder named Inbox under another parent is still listed.
					if (mCursor.getString(mCursor.getColumnIndexOrThrow("PARENTID")).trim().equals("0")
							&& ((mCursor.getString(mCursor.getColumnIndexOrThrow("FOLDER_NAME")).trim()).equals("Inbox")))
						continue;
					folderlist[i] = new FolderBean();
					folderlist[i].setFName(mCursor.getString(mCursor.getColumnIndexOrThrow("FOLDER_NAME")));
					folderlist[i].setFPid(mCursor.getString(mCursor.getColumnIndexOrThrow("PARENTID")));
					folderlist[i].setFsid(mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID")));
					folderlist[i].setFType(mCursor.getString(mCursor.getColumnIndexOrThrow("TYPE")));

					// i counts kept rows only, so slots after the last kept row stay null until
					// the copyOf below. For example, 5 rows including the top-level Inbox give an
					// array of length 4.
					i++;
				}
				while (mCursor.moveToNext());
			}
			mCursor.close();
			folderlist = java.util.Arrays.copyOf(folderlist, i);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
		}
		return folderlist;
	}

	/**
	 * Scans every folder row for the top-level Inbox and fills a new bean from it. If none
	 * matches, the bean is returned with its fields unset. If several match, the last one wins.
	 */
	public static FolderBean readInboxFolder(Context ctxt, String accountID)
	{
		EmailDAO emd = new EmailDAO(ctxt);
		FolderBean FB = new FolderBean();
		try
		{
			Cursor mCursor = emd.selectAll("DB_EAS_FOLDERS" + AccountUtils.ihashCode(accountID));
			int i = 0;
			if (mCursor.moveToFirst())
			{
				do
				{
					if (mCursor.getString(mCursor.getColumnIndexOrThrow("PARENTID")).trim().equals("0")
							&& ((mCursor.getString(mCursor.getColumnIndexOrThrow("FOLDER_NAME")).trim()).equals("Inbox")))
					{
						FB.setFName(mCursor.getString(mCursor.getColumnIndexOrThrow("FOLDER_NAME")));
						FB.setFPid(mCursor.getString(mCursor.getColumnIndexOrThrow("PARENTID")));
						FB.setFsid(mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID")));
						// FType is not read from the TYPE column. It holds the matching row's
						// position in the cursor as text, so an Inbox on the third row gives "2".
						FB.setFType("" + i);
					}
					i++;
				}
				while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
		}
		return FB;
	}

	/**
	 * Takes the first 10 characters as YYYY-MM-DD and reorders them as MM-DD-YYYY. Null gives an
	 * empty string. Any exception is swallowed and returns sdate as it stood: the whole input if
	 * it was shorter than 10 characters, or its first 10 characters if it had fewer than two
	 * dashes.
	 */
	public static String checkForDate(String sDate)
	{
		String sdate = sDate;
		try
		{
			if (sDate != null)
			{
				sdate = sdate.substring(0, 10);
				String[] asDate = sdate.split("-");
				sdate = asDate[1] + "-" + asDate[2] + "-" + asDate[0];
				asDate = null;

			}
			else
				sdate = "";
		}
		catch (Exception e)
		{
		}
		return sdate;
	}

	/**
	 * sTable must already be a full table name including any account suffix, because nothing is
	 * appended here. Returns 0 when the count fails.
	 */
	public static int getMailCount(Context ctxt, String sTable, String sFolderName)
	{
		EmailDAO emd = new EmailDAO(ctxt);
		int count = 0;
		try
		{
			count = emd.count(ctxt, sTable, "FOLDER_NAME", sFolderName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
		}
		return count;
	}

	/**
	 * The result is the number of rows in the cursor returned by selectUnreadMailsCount, not a
	 * value read from a column. Any failure returns 0.
	 */
	public static int getInboxUnreadMailCount(Context ctxt, String accountID)
	{

		int count = 0;
		EmailDAO emd = new EmailDAO(ctxt);
		Cursor cur = null;
		try
		{
			cur = emd.selectUnreadMailsCount(accountID);
			count = cur.getCount();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cur != null)
				cur.close();
			if (emd != null)
				emd.close();
		}
		return count;
	}

	/** Registers the attachment and writes its content AES-encrypted to the attachment directory. */
	public static boolean saveAttachment(String sMailID, InputStream input, String attName, int attSize) throws IOException
	{
		ContentValues values = new ContentValues();
		values.put("MAILID", sMailID);
		values.put("CONTENT_URI", AttachmentProvider.CONTENT_URI.toString());
		values.put("ATT_SIZE", String.valueOf(attSize));
		values.put("ATT_NAME", attName);
		values.put("MIME_TYPE", type(attName));
		// The row is inserted before any bytes are written so that the provider assigns its ID.
		// That ID, looked up next by mail ID and attachment name, becomes the final file name.
		WebViewDisplay.mApplication.getContentResolver().insert(AttachmentProvider.CONTENT_URI, values);

		boolean download = true;
		Cursor cur = AttachmentProvider.SQL(sMailID, attName);
		cur.moveToFirst();
		String id = cur.getString(cur.getColumnIndex("ID"));
		cur.close();
		// Attachments are stored in a directory next to the Attachment.db database path, named
		// with an _att suffix. Both that directory and the database's parent directory are created
		// if missing.
		String mPath = "/" + WebViewDisplay.mApplication.getDatabasePath("Attachment.db");
		File parentDir = new File(mPath).getParentFile();
		if (!parentDir.exists())
		{
			parentDir.mkdirs();
		}
		File mAttachmentsDir = new File(mPath + "_att");
		if (!mAttachmentsDir.exists())
		{
			mAttachmentsDir.mkdirs();
		}

		// Data is written to a temporary file first, so an incomplete download never sits under
		// the ID-based name.
		File tempAttachmentFile = File.createTempFile("att", null, mAttachmentsDir);
		OutputStream out = new FileOutputStream(tempAttachmentFile);
		AESEncryption AES = new AESEncryption();

		try
		{
			// A failed AES initialisation is only printed; the encrypting wrapper below is applied
			// regardless.
			AES.initnp();
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		out = AES.fosEncrypt(out);
		final int DEFAULT_BUFFER_SIZE = 4096;
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

		int read;

		// WebViewDisplay.attDownloadedSize is reset here and grows by each chunk's byte count.
		// After every chunk, message code 32 is posted to ProgressView.mHandler so the progress
		// view can read the new size.
		WebViewDisplay.attDownloadedSize = 0;

		while ((read = input.read(buffer)) != -1)
		{
			// The cancel flag is checked once per 4096-byte read, so a cancel takes effect at the
			// next chunk boundary.
			if (!EASSync.mIsProgressBarCancelled)
			{
				out.write(buffer, 0, read);
				download = true;
				WebViewDisplay.attDownloadedSize += read;
				Message msa = new Message();

				msa.what = 32;
				ProgressView.mHandler.sendEmptyMessage(msa.what);
			}
			else
			// if cancelled by user then delete temp file
			{
				try
				{
					input.close();
					out.flush();
					out.close();
				}
				catch (Exception e)
				{
				}
				if (EASSync.mIsProgressBarCancelled)
				{
					tempAttachmentFile.delete();
					download = false;
				}
				break;
			}
		}
		// The loop's cancel branch has already closed the streams, so they are closed here only
		// when the flag is still clear.
		if (!EASSync.mIsProgressBarCancelled)
		{
			try
			{
				input.close();
				out.flush();
				out.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		log("tempAttachmentFile " + tempAttachmentFile.length());

		// download starts as true, so an empty input stream still produces a renamed, possibly
		// empty file. It is false only after a cancel has deleted the temporary file.
		if (download)
		{
			File attachmentFile = new File(mAttachmentsDir, id);
			tempAttachmentFile.renameTo(attachmentFile);
		}

		return download;
	}

	/**
	 * Matches the extension anywhere after the first character, ignoring case. "photo.JPG" and
	 * "x.png.zip" are both true, but ".png" alone is false because its index is 0.
	 */
	public static boolean isImage(String attName)
	{
		return ((attName.toLowerCase().indexOf(".png") > 0)
				|| (attName.toLowerCase().indexOf(".jpg") > 0)
				|| (attName.toLowerCase().indexOf(".jpeg") > 0)
				|| (attName.toLowerCase().indexOf(".bmp") > 0) || (attName.toLowerCase().indexOf(".gif") > 0));
	}

	public static String type(String attName)
	{
		String type = "*/*";
		if (attName.toLowerCase().indexOf(".png") != -1)
		{
			type = "image/png"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".jpg") != -1)
		{
			type = "image/jpeg"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".jpeg") != -1)
		{
			type = "image/jpeg"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".bmp") != -1)
		{
			type = "image/bmp"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".gif") != -1)
		{
			type = "image/gif"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".docx") != -1)
		{
			type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".doc") != -1)
		{
			type = "application/msword"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".xml") != -1)
		{
			type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".docm") != -1 || attName.toLowerCase().indexOf(".dotm") != -1)
		{
			type = "application/vnd.ms-word.document.macroEnabled.12"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".txt") != -1)
		{
			type = "text/plain"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".xlsx") != -1)
		{
			type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".xls") != -1)
		{
			type = "application/vnd.ms-excel"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".xslm") != -1)
		{
			type = "application/vnd.ms-excel.document.macroEnabled.12"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".pdf") != -1)
		{
			type = "application/pdf"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".pdfx") != -1)
		{
			type = "application/x-pdf"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".pptx") != -1)
		{
			type = "application/vnd.openxmlformats-officedocument.presentationml.presentation"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".ppt") != -1)
		{
			type = "application/vnd.ms-powerpoint"; //$NON-NLS-1$
		}
		else if (attName.toLowerCase().indexOf(".pptm") != -1)
		{
			type = "application/vnd.ms-powerpoint.document.macroEnabled.12"; //$NON-NLS-1$
		}
		return type;
	}

	@SuppressWarnings("nls")
	private static void log(String s)
	{
		// logging is disabled
	}

	/**
	 * Builds a new bean by copying each listed field; object values are shared, not copied. Blank
	 * plain text is replaced by the body, so a plain text of "  " trims to empty and the body is
	 * used. A null plain text throws NullPointerException.
	 */
	public static EmailBean getAssignedMailBean(EmailBean mb)
	{
		EmailBean MB = new EmailBean();
		MB.setMailID(mb.getMailID());
		MB.setDate(mb.getDate());
		MB.setSearchDate(mb.getSearchDate());
		MB.setFrom(mb.getFrom());
		MB.setTO(mb.getTO());
		MB.setCC(mb.getCC());
		MB.setBody(mb.getBody());
		MB.setMoreBody(mb.getMoreBody());
		MB.setReadStatus(mb.getReadStatus());
		MB.setSubject(mb.getSubject());
		MB.setAttachmentDetails(mb.getAttachmentDetails());
		MB.setLocalAttachmentDetails(mb.getLocalAttachmentDetails());
		MB.setMailClass(mb.getMailClass());
		MB.setTruncated(mb.getTruncated());
		MB.setMTruncated(mb.getMTruncated());
		MB.setAllDayEvent(mb.getAllDayEvent());
		MB.setStartTime(mb.getStartTime());
		MB.setEndTime(mb.getEndTime());
		MB.setMailPriority(mb.getMailPriority());
		MB.setInstanceType(mb.getInstanceType());
		MB.setLocation(mb.getLocation());
		MB.setOrganizer(mb.getOrganizer());
		MB.setResponseRequested(mb.getResponseRequested());
		MB.setSensitvity(mb.getSensitvity());
		MB.setIntDBusyStatus(mb.getIntDBusyStatus());
		MB.setTimeZone(mb.getTimeZone());
		MB.setGlobalObjId(mb.getGlobalObjId());
		MB.setReminder(mb.getReminder());
		MB.setBCC(mb.getBCC());
		MB.setMailIndex(mb.getMailIndex());
		MB.setCollection(mb.getCollectionID());
		MB.setDSKey(mb.getDSKey());
		MB.setFromSearch(mb.isFromSearch());

		MB.setTypeOfSend(mb.getTypeOfSend());
		MB.setRecursiveType(mb.getRecursiveType());
		MB.setRecursiveInterval(mb.getRecursiveInterval());
		MB.setRecursiveOccur(mb.getRecursiveOccur());
		MB.setRecursiveDayWeek(mb.getRecursiveDayWeek());
		MB.setRecursiveDayMonth(mb.getRecursiveDayMonth());
		MB.setRecursiveWeekMonth(mb.getRecursiveWeekMonth());
		MB.setRecursiveMonthYear(mb.getRecursiveMonthyear());
		MB.setRecursiveUntil(mb.getRecursiveUntil());
		MB.setSignature(mb.getSignature());
		if (mb.getPlainText().trim().length() > 0)
		{
			MB.setPlainText(mb.getPlainText());
		}
		else
		{
			MB.setPlainText(mb.getBody());
		}
		MB.setPlainCheck(mb.getPlainCheck());

		MB.setFolderName(mb.getFolderName());
		MB.setFlag(mb.getFlag());
		MB.setCmd(mb.getCmd());

		return MB;
	}

	/**
	 * Same row mapping as readFolderList, but keeps every row, including the top-level Inbox. The
	 * array length therefore equals the folder row count, and it stays null if the query throws.
	 */
	public static FolderBean[] readMoveFolderList(Context ctxt, String accountID)
	{
		FolderBean[] folderlist = null;
		EmailDAO emd = new EmailDAO(ctxt);
		try
		{
			Cursor mCursor = emd.selectAll("DB_EAS_FOLDERS" + AccountUtils.ihashCode(accountID));
			int records = mCursor.getCount();

			log("records: " + records);

			folderlist = new FolderBean[records];

			int i = 0;
			if (mCursor.moveToFirst())
			{
				do
				{
					folderlist[i] = new FolderBean();
					folderlist[i].setFName(mCursor.getString(mCursor.getColumnIndexOrThrow("FOLDER_NAME")));
					folderlist[i].setFPid(mCursor.getString(mCursor.getColumnIndexOrThrow("PARENTID")));
					folderlist[i].setFsid(mCursor.getString(mCursor.getColumnIndexOrThrow("SERVERID")));
					folderlist[i].setFType(mCursor.getString(mCursor.getColumnIndexOrThrow("TYPE")));

					log(i + "FOLDER_NAME: " + folderlist[i].getFName());
					i++;
				}
				while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (emd != null)
				emd.close();
		}
		return folderlist;
	}
}
