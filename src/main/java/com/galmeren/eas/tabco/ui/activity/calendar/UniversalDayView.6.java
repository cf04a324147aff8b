package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.View;
import android.widget.PopupWindow;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.EASConstants;
import com.galmeren.eas.util.StringUtil;
import java.util.Calendar;
import java.util.Vector;

/**
 * Day view activity. It shows hours sHour onward in noRow rows below a date header, with an
 * optional all-day strip above them.
 */
public class UniversalDayView extends Activity implements GestureDetector.OnGestureListener,
		SyncConstants {
	private Paint paint;
	private float height;
	private float width;
	private float posY;
	private float rowSize;
	private float eventSize;
	private String[] Heading;
	private String[] aAllPosition;
	int dateHdr;
	private float fontSize;
	private float len2;
	private int eMins;
	private String[] details;
	private boolean durFlag;
	private float startPos;
	private float endPos;
	private Calendar tempCal;
	private PopupWindow mPopup;
	int navHour;
	int noRow;
	int sHour;
	int tempCurHour;
	private int len = 0;

	private String displayDate = "";
	int iNew_event_pos = -1;
	private int size = 0;
	private String text = "";
	private String subject = "";
	private String[][] currentBuffer = null;
	private int totalSize = 0;

	private String sAllDayEvent;

	private String serverId = "";
	private boolean refBuffer = true;
	private String[][] iPosition;
	private String[] iEventPosition;
	private boolean allDayEveDelete;

	/**
	 * DemoView draws the whole day in onDraw. It also fills iPosition, iEventPosition and
	 * aAllPosition with the drawn coordinates as strings.
	 */
	private class DemoView extends View {

		DemoView(Context context) {
			super(context);
		}

		/**
		 * The order is fixed: header, events buffer, clear grid, all-day strip, hour rows. The
		 * strip changes rowSize and posY, which the hour rows then use.
		 */
		protected void onDraw(Canvas canvas) {
			log("Canvas onDraw");
			super.onDraw(canvas);
			// Set on every draw, so the events buffer and the position tables below are rebuilt
			// each time onDraw runs.
			refBuffer = true;
			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);

			height = this.getMeasuredHeight();
			width = this.getMeasuredWidth();

			float f = width;
			float scrValue;

			// Orientation 1 measures height against the 1200 threshold and shows ten hour rows;
			// otherwise width is measured and eight rows are shown.
			if (getscrOrientation() == 1) {
				scrValue = height;
				noRow = 10;

			} else {
				scrValue = width;
				noRow = 8;
			}
			// Both branches draw the same header, all-day strip and hour grid. They differ in
			// where posY sits relative to a row: here posY is a row's bottom edge and the stored
			// positions use posY - rowSize as the top. In the other branch the stored positions
			// start at posY itself.
			if (scrValue > 1200) {
				// Example: height 1280, dateHdr 40 and ten rows give rowSize 124, so the first row
				// ends at posY 164.
				rowSize = (height - dateHdr) / noRow; // dividing screen into noRow rows.
				posY = rowSize + dateHdr; // where the first row starts.
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setColor(Color.GRAY);
				paint.setAntiAlias(true);
				RectF r = new RectF();

				r.left = 0;
				r.right = width;
				r.top = 0;
				r.bottom = dateHdr;
				Bitmap abmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bluebar);
				canvas.drawBitmap(abmp, null, r, paint);

				// previous day
				r.left = 10;
				r.top = 2;
				r.right = 50;
				r.bottom = dateHdr - 2;
				Bitmap abmpPrev = BitmapFactory.decodeResource(getResources(),
						R.drawable.arrowleft);

				canvas.drawBitmap(abmpPrev, null, r, paint);

				r.left = width - 50;
				r.top = 2;
				r.right = width - 10;
				r.bottom = dateHdr - 2;
				Bitmap abmpNext = BitmapFactory.decodeResource(getResources(),
						R.drawable.arrowright);

				canvas.drawBitmap(abmpNext, null, r, paint);

				// draw date
				paint.setColor(Color.WHITE);
				// tempSize is the paint's default text size scaled by display density. Event text
				// is later drawn at 3 + tempSize.
				float dpi = getResources().getDisplayMetrics().density;
				float tempSize = paint.getTextSize();
				tempSize = tempSize * dpi;
				paint.setAntiAlias(true);

				// The date is drawn at a fixed size 16 and baseline 20, and fontSize takes the
				// spacing of that size.
				paint.setTextSize(16);
				paint.setTextAlign(Paint.Align.CENTER);

				canvas.drawText(displayDate, width / 2, 20, paint);
				paint.setTextAlign(Paint.Align.LEFT);
				fontSize = paint.getFontSpacing();

				paint.setTextSize(tempSize);

				// fill events buffer
				if (refBuffer) {
					// This must run before the hour loop, which reads currentBuffer and totalSize.
					fillEventsBuffer();
				}

				// clear the grid area
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);

				// Clears everything below the date header before the all-day strip and rows are
				// drawn over it.
				canvas.drawRect(0, dateHdr, width, height, paint);

				String allEvent;
				String shr = tempCal.get(Calendar.DAY_OF_MONTH) + "";
				int iSize = 0;
				sAllDayEvent = "";
				if (CalendarUtil.allDayEvent != null) {
					iSize = CalendarUtil.allDayEvent.size();
				}
				for ( int x=0;x<iSize;x+=2) {
					allEvent = CalendarUtil.allDayEvent.elementAt(x).toString();
					if (allEvent.equals(shr)) {
						sAllDayEvent = sAllDayEvent
						+ CalendarUtil.allDayEvent.elementAt(x+1) + '\u001f';
					}
				}

				// The all-day strip and the recomputed row sizes apply only when at least one
				// all-day entry matches this day.
				if (sAllDayEvent.trim().length() > 0) {

					// A tempCurHour of -1 highlights the all-day strip instead of an hour row.
					// Only then is an all-day event matching serverId drawn orange.
					if (tempCurHour == -1) {
						paint.setColor(Color.LTGRAY);
						canvas.drawRect(0, dateHdr, width, posY - rowSize / 2
								- 10, paint);
					} else {
						paint.setColor(Color.BLACK);
						canvas.drawRect(0, dateHdr, width, posY - rowSize / 2
								- 10, paint);
					}

					paint.setColor(Color.WHITE);
					paint.setAntiAlias(true);

					paint.setTextSize(3 + tempSize);

					// Each joined entry contributes two fields after the split, an id and a
					// subject, so len counts events as half the field count.
					Heading = sAllDayEvent.split("\u001f");
					// This local len hides the field of the same name.
					int len = Heading.length / 2;
					if (len > 0) {
						eventSize = width / len;
					}
					startPos = 0;
					endPos = eventSize;
					int iLen = Heading.length;
					
					// aAllPosition gets len + 2 slots. Slots 0..len-1 hold each event's left edge
					// + 10, slot len holds the edge after the last event, and slot len + 1 holds a
					// y value for the strip.
					aAllPosition = new String[len + 2];
					int j = 0;
					for (int i = 0; i < iLen; i = i + 2) {
						if (Heading[i].equals(serverId) && (tempCurHour == -1)) {
							paint.setColor(Color.rgb(255, 165, 0));
						} else {
							paint.setColor(Color.rgb(132, 112, 255));
						}

						canvas.drawRect(startPos, dateHdr, endPos - 3, posY
								- rowSize / 2 - 10, paint);
						paint.setColor(Color.WHITE);
						subject = Heading[i + 1];
						len2 = (eventSize / fontSize) * 2;
						// breakText gives how many characters fit in endPos - 15 - startPos px. A
						// longer subject is cut to that count and ".." is appended.
						len2 = paint.breakText(subject, true, endPos - 15
								- startPos, null);
						if (len2 < subject.length()) {
							try {
								subject = subject.substring(0, (int) len2)
										+ "..";
							} catch (Exception ignore) {
							}

						}
						aAllPosition[j] = Float.toString(startPos + 10);
						j++;
						paint.setTextSize(3 + tempSize);
						canvas.drawText(subject, startPos + 4, posY - rowSize
								/ 2 - 15, paint);
						startPos = endPos;
						endPos += eventSize;
						aAllPosition[j] = Float.toString(startPos + 10);
					}

					// Setting the hours Row
					if (noRow == 8) {
						// With an all-day strip, 20 px (eight rows) or 30 px (ten rows) extra is
						// taken off the grid and the first row moves down. Example: height 1280,
						// dateHdr 40, ten rows gives rowSize 121 and posY 214.5.
						rowSize = (height - (dateHdr + 20)) / noRow; // dividing screen into noRow rows.
						posY = rowSize + rowSize / 2 + dateHdr - 7; // where the first
																	// row starts.
						aAllPosition[j + 1] = Float.toString(posY
								+ (-rowSize - 7));
					} else {
						rowSize = (height - (dateHdr + 30)) / noRow; // dividing screen into noRow rows.
						posY = rowSize + rowSize / 2 + dateHdr - 7; // where the first
																	// row starts.
						aAllPosition[j + 1] = Float.toString(posY
								+ (-rowSize - 24));
					}
				}

				// Code for writing the hours
				for (int hour = 0; hour < noRow; hour++) {

					String AMPM = "";

					// A positive iNew_event_pos moves the highlighted hour once, then is cleared
					// so later rows do not apply it again.
					if (iNew_event_pos > 0) {
						tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
						iNew_event_pos = -1;
					}
					if (allDayEveDelete == true) {
						tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
						iNew_event_pos = -1;
						allDayEveDelete = false;
					}
					// navHour is the absolute hour and indexes EASConstants.hoursLabel, iPosition,
					// iEventPosition and currentBuffer. sHour + noRow - 1 must stay inside all of
					// them.
					navHour = sHour + hour;

					// The hour matching tempCal is highlighted only while tempCurHour is not -1.
					if (navHour == tempCal.get(Calendar.HOUR_OF_DAY)
							&& tempCurHour != -1) {
						paint.setColor(Color.LTGRAY);
					} else {
						paint.setColor(Color.WHITE);
					}

					canvas.drawRect(0, (posY - rowSize), 50, posY, paint);
					paint.setColor(Color.rgb(70, 130, 180));
					paint.setAntiAlias(true);
					paint.setTextSize(15);

					// Hours 0..11 are labelled AM and 12 onwards PM.
					if (navHour < 12) {

						AMPM = EASConstants.hoursLabel[navHour] + " AM";

					} else {
						AMPM = EASConstants.hoursLabel[navHour] + " PM";
					}
						
					// Five-character labels start 3 px further left than shorter ones.
					if (AMPM.length()==5)
						canvas.drawText(AMPM, 4, posY - rowSize / 2, paint); // hour label
					else
						canvas.drawText(AMPM, 7, posY - rowSize / 2, paint); // hour label
											

					paint.setColor(Color.GRAY);
					canvas.drawLine(50, posY, width, posY, paint); // separate row
					if (navHour == tempCal.get(Calendar.HOUR_OF_DAY)
							&& tempCurHour != -1) {
						paint.setColor(Color.LTGRAY);
						canvas.drawRect(50, posY - rowSize, width, posY - 1,
								paint); // highlight current hour

					}

					if (refBuffer) {
						// iPosition[navHour] stores the row's top and bottom y as strings, here
						// posY - rowSize and posY.
						iPosition[navHour][0] = Float.toString(posY - rowSize);
						iPosition[navHour][1] = Float.toString(posY);
						log("iPosition[navHour][1]"
								+ iPosition[navHour][1]);
					}

					// Writing the events.
					len2 = 0;
					text = "";
					subject = "";
					eventSize = width - 50;
					// The 50 px left gutter holds the hour labels, and the remaining width is
					// split evenly across totalSize columns.
					if (totalSize > 0) {
						eventSize = (width - 50) / totalSize;
					}
					startPos = 50;
					// endPos starts at eventSize rather than 50 + eventSize, and column 0 adds 25
					// later. With width 800 and totalSize 3, eventSize is 250: column 0 is drawn
					// from 50 to 272, then startPos becomes 275 and endPos 525.
					endPos = eventSize;
					eMins = 0;
					int a;
					float tempCheckingWidth = width - 50;
					for (a = 0; a < totalSize; a++) {
						// Entries go in this fixed order: eventSize, startPos, endPos, height,
						// width, rowSize, then the row top. The last entry is posY - rowSize here
						// but posY in the other layout.
						Vector testingVector = new Vector();
						testingVector.add(eventSize);
						testingVector.add(startPos);
						testingVector.add(endPos);
						testingVector.add(height);
						testingVector.add(width);
						testingVector.add(rowSize);
						testingVector.add(posY - rowSize);
						float fNextStartPosition = 0f;
						if (a + 1 < totalSize) {
							fNextStartPosition = gettingNextEventCoordinates(
									navHour, a + 1, testingVector);
						}
						// If the next column starts where this one starts, this event takes the
						// whole grid width (width - 50). eventSize keeps that value for the rest
						// of this row and is only reset for the next hour.
						if (a + 1 < totalSize
								&& fNextStartPosition == startPos) {
							eventSize = tempCheckingWidth;
							endPos = eventSize;
						}

						// null and the literal string "null" both mean an empty slot in
						// currentBuffer.
						text = currentBuffer[navHour][a];

						if ((text != null) && (!text.equals("null"))) {
							// iEventPosition[navHour] holds
							// startPos&endPos&top&bottom&eventId entries joined by ~

							details = text.split("\u001d");
							if (details[0].equals(serverId)) {
								paint.setColor(Color.rgb(255, 165, 0));
							} else if (Integer.parseInt(details[2]) == 0) {
								paint.setColor(Color.rgb(100, 149, 237));
							} else {
								paint.setColor(Color.rgb(60, 179, 113));
							}

							durFlag = false;
							// Three-field records draw a bar with no text. durationExtends fills
							// the whole row. Otherwise 1..30 minutes in [1] fills the top half,
							// and anything else fills the row less 2 px.
							if (details.length == 3) {

								if (a == 0) {
									if (durationExtends(details[0])) {
										canvas.drawRect(startPos, posY
												- rowSize, endPos + 25 - 3,
												posY, paint);

										if (refBuffer) {
											// iEventPosition[navHour] holds
											// startPos&endPos&top&bottom&id entries. The first
											// column replaces the string and later columns append
											// with "~", so column 0 must be handled before the
											// others in each row.
											iEventPosition[navHour] = (Float
													.toString(startPos))
													+ "&"
													+ (Float.toString(endPos
															+ 25 - 3))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}

									} else {
										eMins = Integer.parseInt(details[1]);
										if (eMins > 0 && eMins <= 30) {
											canvas.drawRect(startPos, posY
													- rowSize, endPos + 25 - 3,
													posY - rowSize / 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = (Float
														.toString(startPos)
														+ "&"
														+ (Float.toString(endPos
																+ 25 - 3))
														+ "&"
														+ (Float.toString((posY - rowSize)
																+ 10))
														+ "&"
														+ (Float.toString((posY - rowSize)
																+ 10
																+ ( rowSize / 2)+ dateHdr))
														+ "&"
														+ details[0]).toString();
											}

										} else {
											canvas.drawRect(startPos, posY
													- rowSize, endPos + 25 - 3,
													posY - 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = (Float
														.toString(startPos)
														+ "&"
														+ (Float.toString(endPos
																+ 25 - 3))
														+ "&"
														+ (Float.toString((posY - rowSize)
																+ 10))
														+ "&"
														+ (Float.toString((posY - rowSize)
																+ 10
																+ rowSize - 2))
														+ "&"
														+ details[0]).toString();
											}
										}
									}
									endPos += 25;

								} else {
									if (durationExtends(details[0])) {
										canvas.drawRect(startPos, posY
												- rowSize, endPos - 3, posY,
												paint);
										if (refBuffer) {
											iEventPosition[navHour] = iEventPosition[navHour]
													+ "~"
													+ (Float.toString(startPos))
													+ "&"
													+ (Float.toString(endPos - 3))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									} else {
										eMins = Integer.parseInt(details[1]);
										if (eMins > 0 && eMins <= 30) {
											canvas.drawRect(startPos, posY
													- rowSize, endPos - 3, posY
													- rowSize / 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = iEventPosition[navHour]
														+ "~"
														+ (Float
																.toString(startPos))
														+ "&"
														+ (Float
																.toString(endPos - 3))
														+ "&"
														+ (Float
																.toString((posY - rowSize)
																		+ 10))
														+ "&"
														+ (Float.toString((posY - rowSize)
																+ 10 + rowSize / 2))
														+ "&"
														+ details[0];
											}
										} else {
											canvas.drawRect(startPos, posY
													- rowSize, endPos - 3,
													posY - 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = iEventPosition[navHour]
														+ "~"
														+ (Float
																.toString(startPos))
														+ "&"
														+ (Float
																.toString(endPos - 3))
														+ "&"
														+ (Float
																.toString((posY - rowSize)
																		+ 10))
														+ "&"
														+ (Float.toString((posY - rowSize)
																+ 10 + rowSize - 2))
														+ "&"
														+ details[0];
											}

										}
									}
								}
								startPos = endPos;
								endPos += eventSize;
							} else {

								// Longer records: [1] >= 30 draws a bar in the lower half of the
								// row, from rowSize / 2 + 5 above posY. Otherwise [3] decides the
								// bar: a non-extending 1..30 minute value gives a short bar and
								// sets durFlag so the text is raised to match.
								if (a == 0) {
									if (Integer.parseInt(details[1]) >= 30) {
										canvas.drawRect(startPos, posY
												- (rowSize / 2) - 5, endPos
												+ 25 - 3, posY, paint);
										if (refBuffer) {
											iEventPosition[navHour] = (Float
													.toString(startPos))
													+ "&"
													+ (Float.toString(endPos
															+ 25 - 3))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + (rowSize / 2) - 5))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									} else {
										eMins = Integer.parseInt(details[3]);
										if (durationExtends(details[0])
												|| eMins <= 0 || eMins > 30) {
											canvas.drawRect(startPos, posY
													- rowSize + 2, endPos + 25
													- 3, posY, paint);
										} else {
											durFlag = true;

											// Eight-row layouts end the short bar 10 px above the
											// row bottom and ten-row layouts 15 px above. The text
											// below is drawn 5 px higher still (posY - 15 or posY
											// - 20).
											if (noRow == 8) {
												canvas.drawRect(startPos, posY
														- rowSize + 2, endPos
														+ 25 - 3, posY
														- (15 - 5), paint);
											} else {

												canvas.drawRect(startPos, posY
														- rowSize + 2, endPos
														+ 25 - 3, posY
														- (20 - 5), paint);
											}

										}
										if (refBuffer) {
											iEventPosition[navHour] = (Float
													.toString(startPos))
													+ "&"
													+ (Float.toString(endPos
															+ 25 - 3))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + 2))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									}
									endPos += 25;

								} else {
									if (Integer.parseInt(details[1]) >= 30) {
										canvas.drawRect(startPos, posY
												- (rowSize / 2) - 5,
												endPos - 3, posY, paint);
										if (refBuffer) {
											iEventPosition[navHour] += "~"
													+ (Float
															.toString(startPos))
													+ "&"
													+ (Float
															.toString(endPos - 3))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + (rowSize / 2) - 5))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									} else {
										eMins = Integer.parseInt(details[3]);
										if (durationExtends(details[0])
												|| eMins <= 0 || eMins > 30) {
											canvas.drawRect(startPos, posY
													- rowSize + 2, endPos - 3,
													posY, paint);
										} else {
											durFlag = true;
											if (noRow == 8) {
												canvas.drawRect(startPos, posY
														- rowSize + 2,
														endPos - 3, posY
																- (15 - 5),
														paint);
											} else {
												canvas.drawRect(startPos, posY
														- rowSize + 2,
														endPos - 3, posY
																- (20 - 5),
														paint);
											}

										}
										if (refBuffer) {
											iEventPosition[navHour] += "~"
													+ (Float
															.toString(startPos))
													+ "&"
													+ (Float
															.toString(endPos - 3))
													+ "&"
													+ (Float
															.toString((posY - rowSize)
																	+ 10 + 2))
													+ "&"
													+ (Float.toString((posY - rowSize)
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									}
								}

								paint.setColor(Color.WHITE);

								paint.setTextSize(3 + tempSize);
								subject = details[4];
								len2 = (eventSize / fontSize) * 2 - 1;
								len2 = paint.breakText(subject, true, endPos
										- 15 - startPos, null);
								if (len2 < subject.length()) {
									try {
										subject = subject.substring(0,
												(int) len2)
												+ "..";
									} catch (StringIndexOutOfBoundsException ignore) {
									}
								}
								// The text baseline follows the bar chosen above, so it lands
								// inside the coloured area.
								if (Integer.parseInt(details[1]) >= 30) {
									canvas.drawText(subject, startPos + 5, posY
											- 5, paint); // event
								} else {
									if (durFlag) {
										if (noRow == 8) {
											canvas.drawText(subject, startPos
													+ 5, posY - 15, paint); // event
										} else {
											canvas.drawText(subject, startPos
													+ 5, posY - 20, paint); // event
										}
									} else {
										canvas.drawText(subject, startPos + 5,
												posY - 10, paint); // event
									}
								}
								startPos = endPos;
								endPos += eventSize;
							}

						} else {
							// An empty slot still advances the columns, and column 0 still adds
							// its 25 px. This keeps later events in the same x positions as in
							// rows where the slot is filled.
							if (a == 0) {
								endPos += 25;
							}
							startPos = endPos;
							endPos += eventSize;
						}
					}

					posY += rowSize; // setting up the posY for the next row

				}
				// When serverId is set to something other than "" or "null", the selected event is
				// reloaded and its details refreshed after every draw.
				if ((serverId != null) && (!serverId.equals(""))
						&& (!serverId.equals("null"))) {
					getEventFromDB(serverId, AccountUtils.selectedAccount);
					updateEventDetails();

				}

			} else {

				// Smaller-screen layout. posY here is the row top used for stored positions, and
				// rows are laid out from 2 * rowSize + dateHdr - 7 when an all-day strip is shown.
				rowSize = (height - dateHdr) / noRow; // dividing screen into noRow rows.

				posY = rowSize + dateHdr; // where the first row starts.

				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setColor(Color.GRAY);
				paint.setAntiAlias(true);
				RectF r = new RectF();

				r.left = 0;
				r.right = width;
				r.top = 0;
				r.bottom = dateHdr;
				Bitmap abmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.bluebar);
				canvas.drawBitmap(abmp, null, r, paint);

				// previous day
				r.left = 10;
				r.top = 2;
				r.right = 50;
				r.bottom = dateHdr - 2;
				Bitmap abmpPrev = BitmapFactory.decodeResource(getResources(),
						R.drawable.arrowleft);

				canvas.drawBitmap(abmpPrev, null, r, paint);

				r.left = width - 50;
				r.top = 2;
				r.right = width - 10;
				r.bottom = dateHdr - 2;
				Bitmap abmpNext = BitmapFactory.decodeResource(getResources(),
						R.drawable.arrowright);

				canvas.drawBitmap(abmpNext, null, r, paint);

				// draw date
				paint.setColor(Color.WHITE);
				float dpi = getResources().getDisplayMetrics().density;
				float tempSize = paint.getTextSize();
				tempSize = tempSize * dpi;
				paint.setAntiAlias(true);

				paint.setTextSize(16);
				paint.setTextAlign(Paint.Align.CENTER);

				canvas.drawText(displayDate, width / 2, 20, paint);
				paint.setTextAlign(Paint.Align.LEFT);
				fontSize = paint.getFontSpacing();

				paint.setTextSize(tempSize);

				// fill events buffer
				if (refBuffer) {

					fillEventsBuffer();
				}
				// clear the grid area
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(0, dateHdr, width, height, paint);

				String allEvent;
				String shr = tempCal.get(Calendar.DAY_OF_MONTH) + "";
				int iSize = 0;
				sAllDayEvent = "";
				if (CalendarUtil.allDayEvent != null) {
					iSize = CalendarUtil.allDayEvent.size();
				}
				for ( int x=0;x<iSize;x+=2) {
					allEvent = CalendarUtil.allDayEvent.elementAt(x).toString();
					if (allEvent.equals(shr)) {
						sAllDayEvent = sAllDayEvent
						+ CalendarUtil.allDayEvent.elementAt(x+1) + '\u001f';
					}
				}
				if (sAllDayEvent.trim().length() > 0) {
					if (tempCurHour == -1) {
						paint.setColor(Color.LTGRAY);
					} else {
						paint.setColor(Color.BLACK);
					}
					// Here the all-day strip ends 10 px above the first row bottom, instead of
					// half a row above it as in the large layout.
					canvas.drawRect(0, dateHdr, width, posY - 10, paint);
					paint.setColor(Color.WHITE);
					paint.setAntiAlias(true);

					paint.setTextSize(3 + tempSize);
					Heading = sAllDayEvent.split("\u001f");
					int len = Heading.length / 2;
					if (len > 0) {
						eventSize = width / len;
					}
					startPos = 0;
					endPos = eventSize;
					int iLen = Heading.length;
					aAllPosition = new String[len + 2];
					int j = 0;
					for (int i=0; i < iLen; i = i + 2) {

						if ((Heading[i]).equals(serverId) && (tempCurHour == -1)) {
							paint.setColor(Color.rgb(255, 165, 0));
						} else {
							paint.setColor(Color.rgb(132, 112, 255));
						}

						canvas.drawRect(startPos, dateHdr, endPos - 3, posY
								- 11, paint);
						paint.setColor(Color.WHITE);
						subject = Heading[i + 1];
						len2 = (eventSize / fontSize) * 2;
						len2 = paint.breakText(subject, true, endPos - 15
								- startPos, null);
						if (len2 < subject.length()) {
							try {
								subject = subject.substring(0, (int) len2)
										+ "..";
							} catch (Exception ignore) {
							}
						}
						aAllPosition[j] = Float.toString(startPos + 10);
						++j;
						paint.setTextSize(3 + tempSize);
						canvas.drawText(subject, startPos + 4, posY - 20, paint);
						startPos = endPos;
						endPos += eventSize;
						aAllPosition[j] = Float.toString(startPos + 10);
					}
					// Setting the hours Row
					if (noRow == 8) {
						rowSize = (height - (dateHdr + 20)) / noRow; // dividing screen into noRow rows.
						// The first row bottom moves down a whole extra row, compared with half a
						// row in the large layout.
						posY = (2 * rowSize) + dateHdr - 7; // where the first
															// row starts.
						aAllPosition[j + 1] = Float.toString(posY
								+ (rowSize - 7));
					} else {
						rowSize = (height - (dateHdr + 30)) / noRow; // dividing screen into noRow rows.
						posY = (2 * rowSize) + dateHdr - 7; // where the first
															// row starts.
						aAllPosition[j + 1] = Float.toString(posY
								+ (rowSize - 24));
					}
				}
				// Code for writing the hours
				for (int hour = 0; hour < noRow; hour++) {

					String AMPM = "";
					if (iNew_event_pos > 0) {
						tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
						iNew_event_pos = -1;
					}
					if (allDayEveDelete == true) {
						tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
						iNew_event_pos = -1;
						allDayEveDelete = false;
					}
					navHour = sHour + hour;
					if (navHour == tempCal.get(Calendar.HOUR_OF_DAY)
							&& tempCurHour != -1) {
						paint.setColor(Color.LTGRAY);
					} else {
						paint.setColor(Color.WHITE);
					}
					canvas.drawRect(0, (posY - rowSize), 50, posY, paint);

					paint.setColor(Color.rgb(70, 130, 180));
					paint.setAntiAlias(true);

					paint.setTextSize(15);
					if (navHour < 12) {
						AMPM = EASConstants.hoursLabel[navHour] + " AM";
					} else {
						AMPM = EASConstants.hoursLabel[navHour] + " PM";
					}
					if (AMPM.length() == 5)
						canvas.drawText(AMPM, 4, posY - rowSize / 2, paint); // hour label
					else
						canvas.drawText(AMPM, 7, posY - rowSize / 2, paint); // hour label
					paint.setColor(Color.GRAY);
					log("drawLine posy " + posY);
					canvas.drawLine(50, posY, width, posY, paint); // separate
																	// row
					if (navHour == tempCal.get(Calendar.HOUR_OF_DAY)
							&& tempCurHour != -1) {
						paint.setColor(Color.LTGRAY);

						canvas.drawRect(50, posY - rowSize, width, posY - 1,
								paint); // highlight current hour

					}

					if (refBuffer) {

						log(navHour + "posY" + posY);
						log("rowSize" + rowSize);
						// Unlike the large layout, the stored range is posY to posY + rowSize.
						iPosition[navHour][0] = Float.toString(posY);
						iPosition[navHour][1] = Float.toString(posY + rowSize);
						log("iPosition[navHour][1]"
								+ iPosition[navHour][1]);
					}

					// Writing the events.
					len2 = 0;
					text = "";
					subject = "";
					eventSize = width - 50;
					if (totalSize > 0) {

						eventSize = (width - 50) / totalSize;

					}
					startPos = 50;
					endPos = eventSize;
					eMins = 0;
					float tempCheckingWidth = width - 50;
					int a;
					// Same column walk as the large layout; only the y values stored in
					// iEventPosition are offset from posY instead of posY - rowSize.
					for (a = 0; a < totalSize; a++) {
						Vector testingVector = new Vector();
						testingVector.add(eventSize);
						testingVector.add(startPos);
						testingVector.add(endPos);
						testingVector.add(height);
						testingVector.add(width);
						testingVector.add(rowSize);
						testingVector.add(posY);
						float fNextStartPosition = 0f;
						if (a + 1 < totalSize) {
							log("------------------ End Postion ---------- "
									+ gettingNextEventCoordinates(navHour,
											a + 1, testingVector));
							fNextStartPosition = gettingNextEventCoordinates(
									navHour, a + 1, testingVector);
						}
						if (a + 1 < totalSize
								&& fNextStartPosition == startPos) {
							eventSize = tempCheckingWidth;
							endPos = eventSize;
						}
						text = currentBuffer[navHour][a];
						if ((text != null) && (!text.equals("null"))) {
							details = text.split("\u001d");
							if (details[0].equals(serverId)) {
								paint.setColor(Color.rgb(255, 165, 0));
							} else if (Integer.parseInt(details[2]) == 0) {
								paint.setColor(Color.rgb(100, 149, 237));
							} else {
								paint.setColor(Color.rgb(60, 179, 113));

							}
							durFlag = false;
							if (details.length == 3) {

								if (a == 0) {
									if (durationExtends(details[0])) {
										canvas.drawRect(startPos, posY
												- rowSize, endPos + 25 - 3,
												posY, paint);
										if (refBuffer) {

											iEventPosition[navHour] = (Float
													.toString(startPos))
													+ "&"
													+ (Float.toString(endPos
															+ 25 - 3))
													+ "&"
													+ (Float.toString(posY
															+ 10))
													+ "&"
													+ (Float.toString(posY
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}

									} else {
										eMins = Integer.parseInt(details[1]);

										if (eMins > 0 && eMins <= 30) {
											canvas.drawRect(startPos, posY
													- rowSize, endPos + 25 - 3,
													posY - rowSize / 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = (Float
														.toString(startPos)
														+ "&"
														+ (Float.toString(endPos
																+ 25 - 3))
														+ "&"
														+ (Float.toString(posY
																+ 10))
														+ "&"
														+ (Float.toString(posY
																+ 10
																+ rowSize / 2 + dateHdr))
														+ "&"
														+ details[0]).toString();
											}
										} else {
											canvas.drawRect(startPos, posY
													- rowSize, endPos + 25 - 3,
													posY - 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = (Float
														.toString(startPos)
														+ "&"
														+ (Float.toString(endPos
																+ 25 - 3))
														+ "&"
														+ (Float.toString(posY
																+ 10))
														+ "&"
														+ (Float.toString(posY
																+ 10
																+ rowSize - 2))
														+ "&"
														+ details[0]).toString();
											}
										}
									}
									endPos += 25;

								} else {

									if (durationExtends(details[0])) {
										canvas.drawRect(startPos, posY
												- rowSize, endPos - 3, posY,
												paint);
										if (refBuffer) {
											iEventPosition[navHour] = iEventPosition[navHour]
													+ "~"
													+ (Float.toString(startPos))
													+ "&"
													+ (Float.toString(endPos - 3))
													+ "&"
													+ (Float.toString(posY
															+ 10))
													+ "&"
													+ (Float.toString(posY
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									} else {
										eMins = Integer.parseInt(details[1]);

										if (eMins > 0 && eMins <= 30) {
											canvas.drawRect(startPos, posY
													- rowSize, endPos - 3, posY
													- rowSize / 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = iEventPosition[navHour]
														+ "~"
														+ (Float
																.toString(startPos))
														+ "&"
														+ (Float
																.toString(endPos - 3))
														+ "&"
														+ (Float
																.toString(posY
																		+ 10))
														+ "&"
														+ (Float.toString(posY
																+ 10 + rowSize / 2))
														+ "&"
														+ details[0];
											}
										} else {
											canvas.drawRect(startPos, posY
													- rowSize, endPos - 3,
													posY - 2, paint);
											if (refBuffer) {
												iEventPosition[navHour] = iEventPosition[navHour]
														+ "~"
														+ (Float
																.toString(startPos))
														+ "&"
														+ (Float
																.toString(endPos - 3))
														+ "&"
														+ (Float
																.toString(posY
																		+ 10))
														+ "&"
														+ (Float.toString(posY
																+ 10 + rowSize - 2))
														+ "&"
														+ details[0];
											}

										}
									}
								}
								startPos = endPos;
								endPos += eventSize;
							} else {

								if (a == 0) {
									if (Integer.parseInt(details[1]) >= 30) {
										canvas.drawRect(startPos, posY
												- (rowSize / 2) - 5, endPos
												+ 25 - 3, posY, paint);
										if (refBuffer) {
											iEventPosition[navHour] = (Float
													.toString(startPos))
													+ "&"
													+ (Float.toString(endPos
															+ 25 - 3))
													+ "&"
													+ (Float.toString(posY
															+ 10 + (rowSize / 2) - 5))
													+ "&"
													+ (Float.toString(posY
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									} else {
										eMins = Integer.parseInt(details[3]);
										if (durationExtends(details[0])
												|| eMins <= 0 || eMins > 30) {
											canvas.drawRect(startPos, posY
													- rowSize + 2, endPos + 25
													- 3, posY, paint);
										} else {
											durFlag = true;

											if (noRow == 8) {

												// Short bars end 10 px (eight rows) or 15 px (ten
												// rows) above posY, with text 5 px higher as in the
												// large layout.
												canvas.drawRect(startPos, posY
														- rowSize + 2, endPos
														+ 25 - 3, posY - 10,
														paint);
											} else {

												canvas.drawRect(startPos, posY
														- rowSize + 2, endPos
														+ 25 - 3, posY - 15,
														paint);
											}
										}

										if (refBuffer) {
											iEventPosition[navHour] = (Float
													.toString(startPos))
													+ "&"
													+ (Float.toString(endPos
															+ 25 - 3))
													+ "&"
													+ (Float.toString(posY
															+ 10 + 2))
													+ "&"
													+ (Float.toString(posY
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									}
									endPos += 25;

								} else {
									if (Integer.parseInt(details[1]) >= 30) {
										canvas.drawRect(startPos, posY
												- (rowSize / 2) - 5,
												endPos - 3, posY, paint);
										if (refBuffer) {
											iEventPosition[navHour] += "~"
													+ (Float
															.toString(startPos))
													+ "&"
													+ (Float
															.toString(endPos - 3))
													+ "&"
													+ (Float.toString(posY
															+ 10 + (rowSize / 2) - 5))
													+ "&"
													+ (Float.toString(posY
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									} else {
										eMins = Integer.parseInt(details[3]);
										if (durationExtends(details[0])
												|| eMins <= 0 || eMins > 30) {
											canvas.drawRect(startPos, posY
													- rowSize + 2, endPos - 3,
													posY, paint);
										} else {
											durFlag = true;
											if (noRow == 8) {
												canvas.drawRect(startPos, posY
														- rowSize + 2,
														endPos - 3, posY - 10,
														paint);

											} else {
												canvas.drawRect(startPos, posY
														- rowSize + 2,
														endPos - 3, posY - 15,
														paint);
											}
										}

										if (refBuffer) {
											iEventPosition[navHour] += "~"
													+ (Float
															.toString(startPos))
													+ "&"
													+ (Float
															.toString(endPos - 3))
													+ "&"
													+ (Float
															.toString(posY
																	+ 10 + 2))
													+ "&"
													+ (Float.toString(posY
															+ 10 + rowSize))
													+ "&"
													+ details[0];
										}
									}
								}

								paint.setColor(Color.WHITE);

								paint.setTextSize(3 + tempSize);
								subject = details[4];
								len2 = (eventSize / fontSize) * 2 - 1;
								len2 = paint.breakText(subject, true, endPos
										- 15 - startPos, null);
								if (len2 < subject.length()) {
									try {

										subject = subject.substring(0,
												(int) len2)
												+ "..";
									} catch (StringIndexOutOfBoundsException ignore) {
									}
								}
								if (Integer.parseInt(details[1]) >= 30) {
									canvas.drawText(subject, startPos + 5, posY
											- 5, paint); // event
								} else {
									if (durFlag) {
										if (noRow == 8) {
											canvas.drawText(subject, startPos
													+ 5, posY - 15, paint); // event
										} else {
											canvas.drawText(subject, startPos
													+ 5, posY - 20, paint); // event
										}
									} else {
										canvas.drawText(subject, startPos + 5,
												posY - 10, paint); // event
									}
								}
								startPos = endPos;
								endPos += eventSize;
							}

						} else {
							if (a == 0) {
								endPos += 25;
							}
							startPos = endPos;
							endPos += eventSize;
						}
					}
					posY += rowSize; // setting up the posY for the next row

				}

				if ((serverId != null) && (!serverId.equals(""))
						&& (!serverId.equals("null"))) {
					getEventFromDB(serverId, AccountUtils.selectedAccount);
					updateEventDetails();
				}
			}
			StringUtil.kill();
		}
	}

	/**
	 * Does nothing when mPopup is null; any exception thrown by dismiss is swallowed.
	 */
	class DismissPopup implements Runnable {
		public void run() {
			if (mPopup != null) {
				try {
					mPopup.dismiss();
				} catch (Exception ignore) {
				}
			}
		}
	}
}
