package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.tabco.service.PingService;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class UniversalDayView extends Activity implements GestureDetector.OnGestureListener,
		SyncConstants {

	private String date = "";
	private Vector conVec = new Vector();
	private String conText;
	private String[] conText1;
	
	private String pixSerId;
	private String pixSerId2;
	private String[] iEventPosition;
	private String[] eachEvent;
	private String[] entireHour;

	private Vector vec1 = new Vector();
	private Vector vec2 = new Vector();

	private String[][] currentBuffer = null;
	private int totalSize = 0;
	private String dur;
	private String eve;
	private boolean status = false;

	private Calendar tempCal;
	int noRow;
	int sHour;
	int navHour;
	private String[] details;
	private String serverId = "";

	private String[] Heading;
	private static Context currentContext;

	private Calendar passCal;
	private long passTime;
	private int iYear;
	private int iMonth;
	private int iDay;
	private SimpleDateFormat sdf;
	private String passDate;

	private ProgressDialog dialog;

	private void showOnTouchDialog(final CharSequence[] items, final String servId){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        dialog.cancel();
		        doRequiredAction(items[item], servId);
		    }
		});

		AlertDialog alert1 = builder.create();
		alert1.show();
	}
	
	private void doRequiredAction(CharSequence option, String servId) {
		
		if (option.equals("View") && servId != null && !servId.equals("")) {
			Intent iDispEvent = new Intent(currentContext,
					CalendarDayEventView.class);

			iDispEvent.putExtra("SELECTED_SERVERID", servId);
			iDispEvent.putExtra("SELECTED_DATE", date);
			iDispEvent.putExtra("UNIV", true);
			iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);

			startActivityForResult(iDispEvent, 3);
		}
	}
	/**
	 * all day event variable.
	 */
	private String sAllDayEvent;
	private String[][] iPosition;
	private float touchX;
	private float touchY;
	private float width;

	public boolean onSingleTapUp(MotionEvent e) {

		touchX = e.getX();
		touchY = e.getY();
		boolean flgView = false;

		log((width-45) +"touchX " + touchX);
		log("touchY " + touchY);

		// Taps within 60 px of the left edge or 45 px of the right edge, in the band from y 50 to
		// 195, change the day instead of selecting an event.
		if (touchX < 60 && (touchY < 195 && touchY > 50)) {
			prev();
		} else if (touchX > (width-45) && (touchY < 195 && touchY > 50)) {
			next();
		} else {
			
			// hit areas are offset by 30 pixels against the touch position
			touchY = touchY + 30;
			pixSerId = getServerIdByPixels(touchX, touchY);
			
			for (int p = 0; p < 24; p++) {
				if (iPosition[p][0] != null
						&& (touchY >= Float.parseFloat(iPosition[p][0]))
						&& (touchY <= Float.parseFloat(iPosition[p][1]))) {
					tempCal.set(Calendar.HOUR_OF_DAY, p);
					
					if (pixSerId != null && !pixSerId.equals("")) {
						serverId = pixSerId;
						
						flgView = true;
						Intent iDispEvent = new Intent(currentContext,
								CalendarDayEventView.class);

						iDispEvent.putExtra("SELECTED_SERVERID", pixSerId);
						iDispEvent.putExtra("SELECTED_DATE", date);
						iDispEvent.putExtra("UNIV", true);
						iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);

						startActivityForResult(iDispEvent, 3);
					} else {
						pixSerId = getEventonHour(p);
						if (pixSerId != null && !pixSerId.equals(""))
							serverId = pixSerId;
						doUpDownOperation();
					}
					dView.invalidate();
					break;
				}
			}
			
			// The last aAllPosition element is the bottom y of the all-day strip, and the others
			// are x boundaries. Heading is read at every second index, one per boundary pair.
			if (!flgView && sAllDayEvent.trim().length() > 0) {
				int iAllLen = aAllPosition.length;
				int r = 0;
				if(touchY <= Float.parseFloat(aAllPosition[iAllLen-1])){
					iAllLen = iAllLen-1;
					for (int q = 0; q < iAllLen; q++) {
						if(iAllLen > 2){
							if(touchX >= Float.parseFloat(aAllPosition[q]) && touchX <= Float.parseFloat(aAllPosition[q+1])){
								serverId = Heading[r];
								if (serverId != null && !serverId.equals("")) {
									Intent iDispEvent = new Intent(currentContext,
											CalendarDayEventView.class);

									iDispEvent.putExtra("SELECTED_SERVERID", serverId);
									iDispEvent.putExtra("SELECTED_DATE", date);
									iDispEvent.putExtra("UNIV", true);
									iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);

									startActivityForResult(iDispEvent, 3);
								}
							}
							
						} else{
							if(touchX >= Float.parseFloat(aAllPosition[q])){
								serverId = Heading[0];
								if (serverId != null && !serverId.equals("")) {
									Intent iDispEvent = new Intent(currentContext,
											CalendarDayEventView.class);

									iDispEvent.putExtra("SELECTED_SERVERID", serverId);
									iDispEvent.putExtra("SELECTED_DATE", date);
									iDispEvent.putExtra("UNIV", true);
									iDispEvent.putExtra("EMAIL", AccountUtils.selectedAccount);

									startActivityForResult(iDispEvent, 3);
								}
								break;
							}
						}
						r+=2;
					}
				}
			}

		}
		return true;
	}
	
	private String[] aAllPosition;
	
	/**
	 * Each iEventPosition entry holds "~"-separated boxes of the form x1&x2&y1&y2&serverId; "null"
	 * entries are skipped. The break ends only the inner loop, so a match in a later hour
	 * overrides an earlier one. Returns "" when nothing is hit.
	 */
	private String getServerIdByPixels(float x, float y) {

		pixSerId2 = "";

		for (int g = 0; g < 24; g++) {

			if (iEventPosition[g] != null) {
				entireHour = iEventPosition[g].split("~");
				
				for (int h = 0; h < entireHour.length; h++) {

					if (entireHour[h].equals("null"))
						continue;

					eachEvent = entireHour[h].toString().split("&");

					if ((x >= Float.parseFloat(eachEvent[0]))
							&& (x <= Float.parseFloat(eachEvent[1]))
							&& (y >= Float.parseFloat(eachEvent[2]))
							&& (y <= Float.parseFloat(eachEvent[3]))) {

						pixSerId2 = eachEvent[4];
						break;
					}
					
				}
				
			}
		}

		entireHour = null;
		eachEvent = null;
		
		return pixSerId2;
	}

	/**
	 * Returns the server id of the first column in that hour, or "" when the buffer is empty or
	 * the cell is null.
	 */
	private String getEventonHour(int hour) {

		pixSerId2 = "";

		if (totalSize > 0) {

			text = currentBuffer[hour][0];
			if (text != null) {

				details = text.split("\u001d");
				pixSerId2 = details[0];
			}
		}

		return pixSerId2;
	}

	private String dText;

	private String text = "";

	private void fillEventsBuffer() {
		try {

			int startHour = sHour;

			dur = "";
			eve = "";
			totalSize = 0;
			text = "";

			boolean flgNull = false;

			// The first pass only sizes the buffer: the column count is the largest
			// duration-plus-event count of any shown hour. For example, 2 durations and 3 events
			// in one hour give 5 columns.
			for (int i = 0; i < noRow; i++) {

				durSize = 0;
				eveSize = 0;

				eve = CalendarUtil.eventDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][startHour];
				dur = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][startHour];

				if (dur != null) {
					vec1 = StringUtil.tok("\u001f", dur);
					durSize = vec1.size();
				}

				if (eve != null) {
					vec2 = StringUtil.tok("\u001f", eve);
					eveSize = vec2.size();
				}

				if ((durSize + eveSize) > totalSize) {
					totalSize = durSize + eveSize;
				}

				startHour = startHour + 1;

				if (startHour > 23) {
					startHour = 0;
				}

			}

			startHour = sHour;

			// a leading "null" element in the event buffer stands for the all day event
			if (sHour == 0 && sAllDayEvent.trim().length() > 0 && eveSize > 0) {
				if (vec2.elementAt(0).toString().equals("null")) {
					flgNull = true;
					totalSize = totalSize - 1;
				}
			}
			
			currentBuffer = new String[24][totalSize];

			for (int j = 0; j < noRow; j++) {

				durSize = 0;
				eveSize = 0;

				eve = CalendarUtil.eventDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][startHour];
				dur = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][startHour];

				if (dur != null) {
					vec1 = StringUtil.tok("\u001f", dur);
					durSize = vec1.size();
				}

				if (eve != null) {

					vec2 = StringUtil.tok("\u001f", eve);

					if (flgNull) {
						eveSize = vec2.size() - 1;
					} else {
						eveSize = vec2.size();
					}

				}

				// A duration stays in column d, and only if that cell is free and the record is
				// not already in this row. This keeps a spanning entry in the same column across
				// hours.
				for (int d = 0; d < durSize; d++) {

					text = vec1.elementAt(d).toString();
					details = text.split("\u001d");

					if ((currentBuffer[startHour][d] == null)
							&& (!isTextExists(startHour, text))) {

						currentBuffer[startHour][d] = text;

						extendDuration(startHour + 1, d, text, details[0],
								j, false);
					}

				}
				text = "";

				// An event takes the first free column in its row. It is placed nowhere if all
				// totalSize columns are taken.
				for (int k = 0; k < eveSize; k++) {

					if (flgNull) {
						text = vec2.elementAt(k + 1).toString();
					} else {
						text = vec2.elementAt(k).toString();
					}

					details = text.split("\u001d");

					for (int c = 0; c < totalSize; c++) {

						if (currentBuffer[startHour][c] != null) {
							continue;
						}

						currentBuffer[startHour][c] = text;

						extendDuration(startHour + 1, c, text, details[0],
								j, true);

						break;
					}
				}
				startHour = startHour + 1;

				if (startHour > 23) {
					startHour = 0;
				}

			}

			dur = "";
			eve = "";

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills column pos in the hours after the starting one, while inc is below noRow. hour may
	 * pass 23, but nextOccurrence then returns false, so no write leaves the array. For events
	 * (flag true), each later hour gets that hour's own duration record for serId rather than the
	 * original text.
	 */
	private void extendDuration(int hour, int pos, String text,
			String serId, int inc, boolean flag) {

		dText = "";

		while (inc < noRow) {

			if (nextOccurrence(serId, hour)) {

				if (flag) {
					dText = getContent(serId, hour);

					if (!isTextExists(hour, text)) {
						currentBuffer[hour][pos] = dText;
					}
				} else if (!isTextExists(hour, text)) {
					currentBuffer[hour][pos] = text;
				}
			}

			hour = hour + 1;
			inc = inc + 1;
		}

		dText = "";

	}

	private String dur1;

	private boolean nextOccurrence(String serverId, int hr) {

		boolean flag = false;

		dur1 = null;

		if (hr <= 23) {

			dur1 = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][hr];

			if (dur1 != null) {
				flag = isServerIdExists(dur1, serverId);
			} else {
				dur1 = "";
			}

		} else {
			dur1 = "";
		}

		return flag;
	}

	private boolean isTextExists(int hour, String text) {

		status = false;

		for (int b = 0; b < totalSize; b++) {

			if (currentBuffer[hour][b] != null) {

				if (currentBuffer[hour][b].equals(text)) {
					status = true;
				}
			}

		}

		return status;
	}

	public boolean isServerIdExists(String text, String serId) {

		status = false;

		conVec = StringUtil.tok("\u001f", text);

		for (int i = 0; i < conVec.size(); i++) {

			conText = conVec.elementAt(i).toString();
			conText1 = conText.split("\u001d");

			if (conText1[0].equals(serId)) {
				status = true;
			}

		}

		conText = "";

		return status;
	}

	private String durCont;

	/**
	 * Returns the last record in that hour's duration list whose server id matches, or "" if none
	 * match or hour is past 23.
	 */
	private String getContent(String serId, int hour) {

		durCont = "";
		dur1 = "";

		if (hour <= 23) {
			dur1 = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][hour];

			if (dur1 != null) {

				conVec = StringUtil.tok("\u001f", dur1);

				for (int m = 0; m < conVec.size(); m++) {

					conText = conVec.elementAt(m).toString();
					conText1 = conText.split("\u001d");

					if (conText1[0].equals(serId)) {

						durCont = conText;
					}

				}
			}
		}

		dur1 = "";
		return durCont;
	}

	private boolean durationExtends(String serverId) {

		boolean flag = false;

		dur1 = "";

		if ((navHour + 1) <= 23) {

			dur1 = CalendarUtil.durDayBuffer[tempCal.get(Calendar.DAY_OF_MONTH)][navHour + 1];

			if (dur1 != null) {
				flag = isServerIdExists(dur1, serverId);
			} else {
				dur1 = "";
			}

		}

		return flag;
	}

	private class DemoView extends View {
		public DemoView(Context context) {
			super(context);

		}

		public void onConfigurationChanged(Configuration newConfig) {
			refBuffer = true;
			dView.invalidate();
			log("newConfig: DemoView " + newConfig.orientation);
			// View.onConfigurationChanged exists only from API level 8, so the super call is
			// skipped on older platforms.
			if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
				super.onConfigurationChanged(newConfig);
			}
		}

	}

	private DemoView dView;

	private int durSize = 0;

	private int eveSize = 0;

	private boolean refBuffer = true;

	/**
	 * Returning true keeps the gesture going so that onSingleTapUp is reported.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Turns date "yyyyMMdd" into passDate, the Wednesday of the same Sunday-based week. For
	 * example, on a Friday DAY_OF_WEEK is 6, so going back 5 days (86400000 ms each) gives Sunday,
	 * and 259200000 ms (3 days) more gives Wednesday.
	 */
	private synchronized void getPassingDate() {

		passCal = Calendar.getInstance();

		iYear = Integer.parseInt(date.substring(0, 4));
		iMonth = Integer.parseInt(date.substring(4, 6));

		// Calendar months are zero-based, so the parsed month goes down by one.
		iMonth = iMonth - 1;

		iDay = Integer.parseInt(date.substring(6, 8));

		passCal.set(iYear, iMonth, iDay);

		passTime = passCal.getTimeInMillis();

		iDay = passCal.get(Calendar.DAY_OF_WEEK);

		iDay = iDay - 1;

		passTime = passTime - (iDay * 86400000L);

		passTime = passTime + 259200000L;

		passCal.setTimeInMillis(passTime);

		sdf = new SimpleDateFormat("yyyyMMdd");

		passDate = sdf.format(passCal.getTime());

		sdf = null;

		passCal = null;

	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	void callService(Context mContext) {
		
		Intent iPing = new Intent(mContext, PingService.class);
		iPing.setAction("CACHE_CALENDAR_DATA");
		iPing.putExtra("EMAIL", AccountUtils.selectedAccount);
		mContext.startService(iPing);
		
		// startService does not wait for the service, so the progress dialog closes as soon as the
		// request is sent.
		cancelProgress();

	}
	
	public void showProgress() {

		dialog = new ProgressDialog(currentContext);
		dialog = ProgressDialog.show(this, "", "", true);
		// Replaces the default progress layout with R.layout.progress; this only works after
		// show().
		dialog.setContentView(R.layout.progress);
	}

	public void cancelProgress() {

		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}


	public void adWhirlGeneric() {
		
	}
}
