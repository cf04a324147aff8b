package com.galmeren.eas.tabco.ui.activity.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import com.galmeren.eas.calendar.CalendarUtil;
import com.galmeren.eas.sync.SyncConstants;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.AccountUtils;
import com.galmeren.eas.util.EASConstants;
import com.galmeren.eas.util.StringUtil;
import java.util.Calendar;
import java.util.Vector;

public class CalendarDayView extends Activity implements GestureDetector.OnGestureListener, SyncConstants,
        GestureDetector.OnDoubleTapListener {
    /**
     * The view that draws the day, and the one invalidated after an account switch.
     */
    private DemoView dView;
    private float height;
    int navHour;
    private float width;
    private int len = 0;
    private String displayDate = "";
    /**
     * Hour to move the highlight to on the next draw. -1 means none pending.
     */
    int iNew_event_pos = -1;
    protected String mSelection;

    private int size = 0;
    private float posY;
    private float len2;
    private String text = "";
    private String subject = "";

    /**
     * Event slots per hour, indexed [hour][column], with totalSize columns read per hour. A null
     * slot or the text "null" is empty.
     */
    private String currentBuffer[][] = null;

    private int totalSize = 0;

    private float startPos;
    private float endPos;
    private float eventSize;
    private String serverId = "";
    private String details[];

    /**
     * Per hour, [0] and [1] hold the recorded y range of that row as float text.
     */
    private String iPosition[][];
    /**
     * Per hour, drawn events as left&right&top&bottom&id, joined by "~" in column order.
     */
    private String iEventPosition[];

    private String sAllDayEvent;
    private String Heading[];

    private boolean allDayEveDelete;
    private float rowSize;
    private boolean fromMonth;
    private int eMins;
    private float fontSize;
    private Paint paint;

    /**
     * Left edges plus 10 of the all-day columns, the edge after the last one, then one y value in
     * the final slot.
     */
    private String aAllPosition[];
    /**
     * 10 in portrait, 8 in landscape. It is set at the start of each draw.
     */
    int noRow;
    int dateHdr;
    int sHour;
    /**
     * -1 means the all-day strip holds the highlight rather than an hour row.
     */
    int tempCurHour;
    private Calendar tempCal;
    private boolean durFlag;
    private boolean refBuffer = true;
    private boolean wait;
    protected int mPos;
    private PopupWindow mPopup;


    /**
     * View that paints the hour rows and the events of the shown day.
     */
    private class DemoView extends View {

        public DemoView(Context context) {
            super(context);
        }

        /**
         * Paints the date bar with its arrows, the all-day strip when the shown day has all-day
         * events, then noRow hour rows with their events. It also records their screen positions.
         * The two branches differ only in the all-day strip's layout and in the y values recorded.
         */
        protected void onDraw(Canvas canvas) {
            log("Canvas onDraw");
            super.onDraw(canvas);

            // Set on every draw, so each refBuffer check in this pass is true. The events buffer
            // is refilled and all positions are recorded again.
            refBuffer = true;
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            height = this.getMeasuredHeight();
            width = this.getMeasuredWidth();

            float lineBegin = 50;

            float checkingPon = width;
            float tempHeight;
            if (getscrOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                tempHeight = height;
                noRow = 10;
            } else {
                tempHeight = width;
                noRow = 8;
            }
            // tempHeight is the height in portrait and the width in landscape. Only a value above
            // 1200 px takes this branch. Portrait shows 10 hour rows and landscape 8.
            if (tempHeight > 1200) {
                // With height 1000, dateHdr 40 and 10 rows, rowSize is 96 and posY is 136, the
                // bottom of the first hour row. posY always marks the bottom of the row being
                // drawn.
                rowSize = (height - dateHdr) / noRow;
                posY = rowSize + dateHdr;
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setColor(Color.GRAY);
                paint.setAntiAlias(true);

                RectF r = new RectF();
                r.left = 0;
                r.right = width;
                r.top = 0;
                r.bottom = dateHdr;
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bluebar), null, r,
                        paint);

                r.left = 10;
                r.top = 2;
                r.right = 50;
                r.bottom = dateHdr - 2;
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowleft),
                        null, r, paint);

                r.left = width - 50;
                r.top = 2;
                r.right = width - 10;
                r.bottom = dateHdr - 2;
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowright), null,
                        r, paint);

                paint.setColor(Color.WHITE);
                // This takes the paint's default text size scaled by density, before the size is
                // set to 16 for the date. It is restored after fontSize is read.
                float tempSize = paint.getTextSize() * getResources().getDisplayMetrics().density;

                paint.setAntiAlias(true);
                paint.setTextSize(16);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(displayDate, width / 2, 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);

                // This is the line spacing at size 16, taken while the date size is still set.
                fontSize = paint.getFontSpacing();
                paint.setTextSize(tempSize);

                if (refBuffer) fillEventsBuffer();

                /***
                 * main canvas color
                 */
                paint.setColor(Color.WHITE);

                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, dateHdr, width, height, paint);

                String sDay = "" + tempCal.get(Calendar.DAY_OF_MONTH);

                sAllDayEvent = "";
                int vSize = 0;
                if (CalendarUtil.allDayEvent != null) vSize = CalendarUtil.allDayEvent.size();

                for (int x = 0; x < vSize; x += 2) {
                    if (CalendarUtil.allDayEvent.elementAt(x).toString().equals(sDay)) {
                        sAllDayEvent += CalendarUtil.allDayEvent.elementAt(x + 1) + "\u001F";
                    }
                }

                if (sAllDayEvent.trim().length() > 0) {
                    // tempCurHour of -1 puts the highlight on the all-day strip. The strip is
                    // shaded light gray and a selected all-day event is orange, while no hour row
                    // is shaded.
                    if (tempCurHour == -1) {
                        paint.setColor(Color.LTGRAY);
                        // With posY still rowSize + dateHdr, the strip runs from the date bar down
                        // to half a row minus 10 px.
                        canvas.drawRect(0, dateHdr, width, posY - rowSize / 2 - 10, paint);
                    } else {
                        paint.setColor(Color.BLACK);
                        canvas.drawRect(0, dateHdr, width, posY - rowSize / 2 - 10, paint);
                    }
                    paint.setColor(Color.WHITE);
                    paint.setAntiAlias(true);
                    paint.setTextSize(3 + tempSize);
                    Heading = sAllDayEvent.split("\u001f");
                    int len = Heading.length / 2;
                    // All-day events share the full width equally. With width 600 and 3 events
                    // each column is 200 wide, drawn 3 px short on the right.
                    if (len > 0) eventSize = width / len;
                    startPos = 0;
                    endPos = eventSize;

                    int iLen = Heading.length;
                    // Slots 0..len take each column's left edge plus 10, and then the edge after
                    // the last column. Slot len + 1 takes a y value, so len + 2 slots are exactly
                    // filled.
                    aAllPosition = new String[len + 2];

                    int j = 0;
                    for (int i = 0; i < iLen; i += 2) {

                        if (Heading[i].equals(serverId) && tempCurHour == -1) {
                            paint.setColor(Color.rgb(255, 165, 0));
                        } else {
                            paint.setColor(Color.rgb(132, 112, 255));

                        }
                        canvas.drawRect(startPos, dateHdr, endPos - 3, posY - rowSize / 2 - 10, paint);
                        paint.setColor(Color.WHITE);
                        subject = Heading[i + 1];
                        len2 = eventSize / fontSize * 2;
                        len2 = paint.breakText(subject, true, endPos - 15 - startPos, null);

                        if (len2 < subject.length()) {
                            try {
                                subject = subject.substring(0, (int) len2) + "..";
                            } catch (Exception e) {
                            }
                        }

                        aAllPosition[j] = Float.toString(startPos + 10);
                        j++;
                        paint.setTextSize(3 + tempSize);
                        canvas.drawText(subject, startPos + 4, posY - rowSize / 2 - 15, paint);
                        startPos = endPos;
                        endPos += eventSize;
                        aAllPosition[j] = Float.toString(startPos + 10);
                    }
                    // Rows are laid out again below the strip, with 20 px (8 rows) or 30 px (10
                    // rows) kept back. With height 1000, dateHdr 40 and 10 rows, rowSize is 93 and
                    // posY is 172.5. The y stored in the last slot is posY - rowSize - 24 = 55.5.
                    if (noRow == 8) {
                        rowSize = (height - (dateHdr + 20)) / noRow;
                        posY = rowSize + rowSize / 2 + dateHdr - 7;
                        aAllPosition[j + 1] = Float.toString(posY + (-rowSize - 7));
                    } else {
                        rowSize = (height - (dateHdr + 30)) / noRow;
                        posY = rowSize + rowSize / 2 + dateHdr - 7;
                        aAllPosition[j + 1] = Float.toString(posY + (-rowSize - 24));
                    }
                }
                for (int i = 0; i < noRow; i++) {
                    // A pending hour above 0 moves the highlighted hour once and is then cleared
                    // to -1. 0 and negative values are not applied.
                    if (iNew_event_pos > 0) {
                        tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
                        iNew_event_pos = -1;
                    }
                    if (allDayEveDelete) {
                        tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
                        iNew_event_pos = -1;
                        allDayEveDelete = false;
                    }
                    // Rows cover sHour up to sHour + noRow - 1. Each of these hours indexes
                    // hoursLabel, iPosition, iEventPosition and currentBuffer, so all of them must
                    // stay within those arrays.
                    navHour = sHour + i;

                    // The row for tempCal's hour is shaded only while the highlight is not on the
                    // all-day strip.
                    if ((navHour == tempCal.get(Calendar.HOUR_OF_DAY)) && tempCurHour != -1) {
                        paint.setColor(Color.LTGRAY);
                    } else {
                        paint.setColor(Color.WHITE);
                    }
                    canvas.drawRect(0, posY - rowSize, lineBegin, posY, paint);
                    paint.setColor(Color.rgb(70, 130, 180)); // STEEL_BLUE
                    paint.setAntiAlias(true);
                    paint.setTextSize(15);
                    String AMPM;
                    if (navHour < 12) {
                        AMPM = EASConstants.hoursLabel[navHour] + " AM";
                    } else {
                        AMPM = EASConstants.hoursLabel[navHour] + " PM";
                    }
                    // A five-character label starts at x 4 and any other length at x 7, inside the
                    // 50 px hour gutter.
                    if (AMPM.length() == 5) {
                        canvas.drawText(AMPM, 4, posY - rowSize / 2, paint);
                    } else {
                        canvas.drawText(AMPM, 7, posY - rowSize / 2, paint);
                    }

                    paint.setColor(Color.GRAY);
                    canvas.drawLine(lineBegin, posY, width, posY, paint);
                    if ((navHour == tempCal.get(Calendar.HOUR_OF_DAY)) && tempCurHour != -1) {
                        paint.setColor(Color.LTGRAY);
                        canvas.drawRect(lineBegin, posY - rowSize, width, posY - 1, paint);
                    }
                    if (refBuffer) {
                        // This records the row's top and bottom y as text for the hour, but only
                        // while the buffer is being refreshed.
                        iPosition[navHour][0] = Float.toString(posY - rowSize);
                        iPosition[navHour][1] = Float.toString(posY);
                        log("iPosition[navHour][1]" + iPosition[navHour][1]);
                    }

                    len2 = 0;
                    text = "";
                    subject = "";
                    eventSize = width - lineBegin;

                    // With no events in the buffer, totalSize is 0 and the column loop below does
                    // not run. eventSize then stays the full width right of the gutter.
                    if (totalSize > 0) {
                        eventSize = (width - lineBegin) / totalSize;
                    }

                    startPos = lineBegin;
                    // endPos starts at eventSize rather than lineBegin + eventSize; the first
                    // column then gets an extra 25 below. With width 650, lineBegin 50 and
                    // totalSize 3, eventSize is 200. The columns span 50..225, 225..425 and
                    // 425..625, so the first is 175 wide and the last ends 25 short of the right
                    // edge.
                    endPos = eventSize;
                    eMins = 0;
                    float tempCheckingWidth = width - lineBegin;
                    for (int j = 0; j < totalSize; j++) {
                        // The element order is what gettingNextEventCoordinates receives:
                        // eventSize, startPos, endPos, height, width, rowSize, then the top of
                        // this hour row.
                        Vector<Float> testingVector = new Vector<Float>();
                        testingVector.add(eventSize);
                        testingVector.add(startPos);
                        testingVector.add(endPos);
                        testingVector.add(height);
                        testingVector.add(width);
                        testingVector.add(rowSize);
                        testingVector.add(posY - rowSize);

                        // When the coordinate returned for the next column equals this column's
                        // start, this event is widened to the whole area (width - lineBegin).
                        // eventSize keeps that widened value for the rest of the row, so every
                        // later column in this hour is that wide too.
                        if (j + 1 < totalSize
                                && gettingNextEventCoordinates(navHour, j + 1, testingVector) == startPos) {
                            eventSize = tempCheckingWidth;
                            endPos = eventSize;
                        }
                        text = currentBuffer[navHour][j];

                        if (text != null && !text.equals("null")) {
                            // The fields are the event id, then either two more fields or at least
                            // four, with the subject in [4]. Whether there are three fields picks
                            // the branch below. [1] and [2], and [3] when present, must parse as
                            // integers or parseInt throws out of onDraw.
                            details = text.split("\u001d");

                            // The event whose id equals serverId is drawn orange. Otherwise [2]
                            // equal to 0 gives blue and any other number green.
                            if (details[0].equals(serverId)) {
                                paint.setColor(Color.rgb(255, 165, 0));
                            } else if (Integer.parseInt(details[2]) == 0) {
                                paint.setColor(Color.rgb(100, 149, 237));
                            } else {
                                paint.setColor(Color.rgb(60, 179, 113));

                            }
                            durFlag = false;

                            // Three-field entries get a coloured block but no subject text. A
                            // block that durationExtends reports fills the whole row. Otherwise
                            // [1] in 1..30 fills the top half, and any other value fills down to 2
                            // px above the row line.
                            if (details.length == 3) {
                                if (j == 0) {
                                    if (!durationExtends(details[0])) {
                                        eMins = Integer.parseInt(details[1]);
                                        if (eMins > 0 && eMins <= 30) {
                                            canvas.drawRect(startPos, posY - rowSize, endPos + 25 - 3, posY
                                                    - rowSize / 2, paint);
                                            if (refBuffer) {
                                                // Entry format is left&right&top&bottom&id. The
                                                // stored top is the drawn top shifted down by 10.
                                                // Column 0 starts the hour's string, and later
                                                // columns append to it with "~".
                                                iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                        + Float.toString(endPos + 25 - 3) + "&"
                                                        + Float.toString(posY - rowSize + 10) + "&"
                                                        + Float.toString(posY - rowSize + 10 + rowSize / 2 + dateHdr) + "&"
                                                        + details[0];
                                            }

                                        } else {
                                            canvas.drawRect(startPos, posY - rowSize, endPos + 25 - 3, posY - 2,
                                                    paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                        + Float.toString(endPos + 25 - 3) + "&"
                                                        + Float.toString(posY - rowSize + 10) + "&"
                                                        + Float.toString(posY - rowSize + 10 + rowSize - 2) + "&"
                                                        + details[0];

                                            }
                                        }
                                    } else {
                                        canvas.drawRect(startPos, posY - rowSize, endPos + 25 - 3, posY, paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                    + Float.toString(endPos + 25 - 3) + "&"
                                                    + Float.toString(posY - rowSize + 10) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize) + "&"
                                                    + details[0];
                                        }
                                    }

                                    // Only column 0 gets these extra 25 px, so every later column
                                    // boundary moves right by 25.
                                    endPos += 25;
                                } else {
                                    if (!durationExtends(details[0])) {
                                        eMins = Integer.parseInt(details[1]);
                                        if (eMins > 0 && eMins <= 30) {
                                            canvas.drawRect(startPos, posY - rowSize, endPos - 3, posY - rowSize
                                                    / 2, paint);
                                            if (refBuffer) {
                                                // Columns after the first append to the string
                                                // started by column 0. The string is not reset when
                                                // a later column is drawn.
                                                iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                        + Float.toString(endPos - 3) + "&"
                                                        + Float.toString(posY - rowSize + 10) + "&"
                                                        + Float.toString(posY - rowSize + 10 + rowSize / 2) + "&"
                                                        + details[0];
                                            }
                                        } else {
                                            canvas
                                                    .drawRect(startPos, posY - rowSize, endPos - 3, posY - 2, paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                        + Float.toString(endPos - 3) + "&"
                                                        + Float.toString(posY - rowSize + 10) + "&"
                                                        + Float.toString(posY - rowSize + 10 + rowSize - 2) + "&"
                                                        + details[0];
                                            }
                                        }
                                    } else {
                                        canvas.drawRect(startPos, posY - rowSize, endPos - 3, posY, paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                    + Float.toString(endPos - 3) + "&"
                                                    + Float.toString(posY - rowSize + 10) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize) + "&"
                                                    + details[0];
                                        }
                                    }
                                }
                                startPos = endPos;
                                endPos += eventSize;
                            } else {
                                if (j == 0) {
                                    // In the long form, [1] of 30 or more puts the block in the
                                    // lower part of the row, from 5 px above the half-row line
                                    // down to the row line.
                                    if (Integer.parseInt(details[1]) >= 30) {
                                        canvas.drawRect(startPos, posY - rowSize / 2 - 5, endPos + 25 - 3, posY,
                                                paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                    + Float.toString(endPos + 25 - 3) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize / 2 - 5) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize) + "&"
                                                    + details[0];
                                        }
                                    } else {
                                        // Below 30 in [1], [3] decides the bottom. A value in
                                        // 1..30 without durationExtends stops the block 10 px (8
                                        // rows) or 15 px (10 rows) above the line, and durFlag
                                        // raises the subject text by the same amount.
                                        eMins = Integer.parseInt(details[3]);
                                        if (!durationExtends(details[0]) && eMins > 0 && eMins <= 30) {
                                            durFlag = true;
                                            if (noRow == 8) {
                                                canvas.drawRect(startPos, 2 + (posY - rowSize), endPos + 25 - 3,
                                                        posY - 10, paint);
                                                float eventBottom = posY - 10;
                                            } else {
                                                canvas.drawRect(startPos, 2 + (posY - rowSize), endPos + 25 - 3,
                                                        posY - 15, paint);
                                                float eventBottom = posY - 15;
                                            }
                                        } else {
                                            canvas.drawRect(startPos, 2 + (posY - rowSize), endPos + 25 - 3, posY,
                                                    paint);
                                        }
                                        if (refBuffer) {
                                            iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                    + Float.toString(endPos + 25 - 3) + "&"
                                                    + Float.toString(posY - rowSize + 10 + 2) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize) + "&"
                                                    + details[0];
                                        }
                                    }

                                    endPos += 25;
                                } else {
                                    if (Integer.parseInt(details[1]) >= 30) {
                                        canvas.drawRect(startPos, posY - rowSize / 2 - 5, endPos - 3, posY,
                                                paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                    + Float.toString(endPos - 3) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize / 2 - 5) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize) + "&"
                                                    + details[0];
                                        }
                                    } else {

                                        eMins = Integer.parseInt(details[3]);
                                        if (!durationExtends(details[0]) && eMins > 0 && eMins <= 30) {
                                            durFlag = true;
                                            if (noRow == 8) {
                                                canvas.drawRect(startPos, 2 + (posY - rowSize), endPos - 3,
                                                        posY - 10, paint);
                                            } else {
                                                canvas.drawRect(startPos, 2 + (posY - rowSize), endPos - 3,
                                                        posY - 15, paint);
                                            }
                                        } else {
                                            canvas.drawRect(startPos, 2 + (posY - rowSize), endPos - 3, posY,
                                                    paint);
                                        }
                                        if (refBuffer) {
                                            iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                    + Float.toString(endPos - 3) + "&"
                                                    + Float.toString(posY - rowSize + 10 + 2) + "&"
                                                    + Float.toString(posY - rowSize + 10 + rowSize) + "&"
                                                    + details[0];
                                        }

                                    }
                                }
                                paint.setColor(Color.WHITE);

                                paint.setTextSize(3 + tempSize);

                                subject = details[4];
                                // The value is replaced on the next line. breakText gives how many
                                // characters of the subject fit between startPos and endPos minus
                                // 15 px. When not all fit, the subject is cut to that count and
                                // ".." is appended.
                                len2 = (eventSize / fontSize * 2) - 1;
                                len2 = paint.breakText(subject, true, endPos - 15 - startPos, null);

                                if (len2 < subject.length()) {
                                    try {
                                        subject = subject.substring(0, (int) len2) + "..";
                                    } catch (StringIndexOutOfBoundsException e) {
                                    }

                                }
                                // The baseline follows the block drawn above. It is 5 px above the
                                // line for lower-half blocks, 15 or 20 px above for shortened
                                // ones, and 10 px above otherwise.
                                if (Integer.parseInt(details[1]) >= 30) {
                                    canvas.drawText(subject, startPos + 5, posY - 5, paint);
                                } else {
                                    if (durFlag) {
                                        if (noRow == 8) {
                                            canvas.drawText(subject, startPos + 5, posY - 15, paint);
                                        } else {
                                            canvas.drawText(subject, startPos + 5, posY - 20, paint);
                                        }
                                    } else {
                                        canvas.drawText(subject, startPos + 5, posY - 10, paint);
                                    }
                                }
                                startPos = endPos;
                                endPos += eventSize;
                            }

                        } else {
                            // An empty slot still uses up its column, including the first column's
                            // extra 25, so later events keep their column positions.
                            if (j == 0) {
                                endPos += 25;
                            }
                            startPos = endPos;
                            endPos += eventSize;
                        }
                    }
                    // Moves down to the bottom of the next hour row.
                    posY += rowSize;
                }

                /***
                 * Load and show the details of the selected event
                 */
                if (serverId != null && !serverId.equals("") && !serverId.equals("null")) {
                    getEventFromDB(serverId, AccountUtils.selectedAccount);
                    updateEventDetails();
                }
                StringUtil.kill();
            } else {
                // This branch is taken when the longer side is 1200 px or less. It uses the same
                // steps, with a taller all-day strip and different stored y values.
                rowSize = (height - dateHdr) / noRow;
                posY = rowSize + dateHdr;
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setColor(Color.GRAY);
                paint.setAntiAlias(true);

                RectF r = new RectF();
                r.left = 0;
                r.right = width;
                r.top = 0;
                r.bottom = dateHdr;
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bluebar), null, r,
                        paint);

                r.left = 10;
                r.top = 2;
                r.right = 50;
                r.bottom = dateHdr - 2;
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowleft),
                        null, r, paint);

                r.left = width - 50;
                r.top = 2;
                r.right = width - 10;
                r.bottom = dateHdr - 2;
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrowright), null,
                        r, paint);

                paint.setColor(Color.WHITE);
                float tempSize = paint.getTextSize() * getResources().getDisplayMetrics().density;

                paint.setAntiAlias(true);
                paint.setTextSize(16);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(displayDate, width / 2, 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);

                fontSize = paint.getFontSpacing();
                paint.setTextSize(tempSize);

                if (refBuffer) fillEventsBuffer();

                /***
                 * main canvas color
                 */
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, dateHdr, width, height, paint);

                String sDay = "" + tempCal.get(Calendar.DAY_OF_MONTH);

                sAllDayEvent = "";
                int vSize = 0;
                if (CalendarUtil.allDayEvent != null) vSize = CalendarUtil.allDayEvent.size();

                for (int x = 0; x < vSize; x += 2) {
                    if (CalendarUtil.allDayEvent.elementAt(x).toString().equals(sDay)) {
                        sAllDayEvent += CalendarUtil.allDayEvent.elementAt(x + 1) + "\u001F";
                    }
                }

                if (sAllDayEvent.trim().length() > 0) {
                    if (tempCurHour == -1) {
                        paint.setColor(Color.LTGRAY);
                    } else {
                        paint.setColor(Color.BLACK);
                    }
                    // Here the strip runs from the date bar to 10 px above the first row line,
                    // nearly a full row high.
                    canvas.drawRect(0, dateHdr, width, posY - 10, paint);
                    paint.setColor(Color.WHITE);
                    paint.setAntiAlias(true);
                    paint.setTextSize(3 + tempSize);
                    Heading = sAllDayEvent.split("\u001f");
                    int len = Heading.length / 2;
                    if (len > 0) eventSize = width / len;
                    startPos = 0;
                    endPos = eventSize;

                    int iLen = Heading.length;
                    aAllPosition = new String[len + 2];

                    int j = 0;
                    for (int i = 0; i < iLen; i += 2) {

                        if (Heading[i].equals(serverId) && tempCurHour == -1) {
                            paint.setColor(Color.rgb(255, 165, 0));
                        } else {
                            paint.setColor(Color.rgb(132, 112, 255));

                        }
                        canvas.drawRect(startPos, dateHdr, endPos - 3, posY - 11, paint);
                        paint.setColor(Color.WHITE);
                        subject = Heading[i + 1];
                        len2 = eventSize / fontSize * 2;
                        len2 = paint.breakText(subject, true, endPos - 15 - startPos, null);

                        if (len2 < subject.length()) {
                            try {
                                subject = subject.substring(0, (int) len2) + "..";
                            } catch (Exception e) {
                            }
                        }

                        aAllPosition[j] = Float.toString(startPos + 10);
                        j++;
                        paint.setTextSize(3 + tempSize);
                        canvas.drawText(subject, startPos + 4, posY - 20, paint);
                        startPos = endPos;
                        endPos += eventSize;
                        aAllPosition[j] = Float.toString(startPos + 10);
                    }
                    // The first hour row starts just under the strip. With height 700, dateHdr 40
                    // and 8 rows, the strip ends at 112.5. rowSize becomes 80 and posY 193, so
                    // that row spans 113 to 193.
                    if (noRow == 8) {
                        rowSize = (height - (dateHdr + 20)) / noRow;
                        posY = 2 * rowSize + dateHdr - 7;
                        aAllPosition[j + 1] = Float.toString(posY + (rowSize - 7));
                    } else {
                        rowSize = (height - (dateHdr + 30)) / noRow;
                        posY = 2 * rowSize + dateHdr - 7;
                        aAllPosition[j + 1] = Float.toString(posY + (rowSize - 24));
                    }
                }
                for (int i = 0; i < noRow; i++) {
                    if (iNew_event_pos > 0) {
                        tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
                        iNew_event_pos = -1;
                    }
                    if (allDayEveDelete) {
                        tempCal.set(Calendar.HOUR_OF_DAY, iNew_event_pos);
                        iNew_event_pos = -1;
                        allDayEveDelete = false;
                    }
                    navHour = sHour + i;

                    if ((navHour == tempCal.get(Calendar.HOUR_OF_DAY)) && tempCurHour != -1) {
                        paint.setColor(Color.LTGRAY);
                    } else {
                        paint.setColor(Color.WHITE);
                    }
                    canvas.drawRect(0, posY - rowSize, lineBegin, posY, paint);
                    paint.setColor(Color.rgb(70, 130, 180)); // STEEL_BLUE
                    paint.setAntiAlias(true);
                    paint.setTextSize(15);
                    String AMPM;
                    if (navHour < 12) {
                        AMPM = EASConstants.hoursLabel[navHour] + " AM";
                    } else {
                        AMPM = EASConstants.hoursLabel[navHour] + " PM";
                    }
                    if (AMPM.length() == 5) {
                        canvas.drawText(AMPM, 4, posY - rowSize / 2, paint);
                    } else {
                        canvas.drawText(AMPM, 7, posY - rowSize / 2, paint);
                    }

                    paint.setColor(Color.GRAY);

                    log("drawLine posy " + posY);
                    canvas.drawLine(lineBegin, posY, width, posY, paint);
                    if ((navHour == tempCal.get(Calendar.HOUR_OF_DAY)) && tempCurHour != -1) {
                        paint.setColor(Color.LTGRAY);
                        canvas.drawRect(lineBegin, posY - rowSize, width, posY - 1, paint);
                    }
                    if (refBuffer) {
                        log(navHour + "posY" + posY);
                        log("rowSize" + rowSize);
                        // In this branch the recorded range starts at posY, the bottom line of the
                        // row just drawn, and runs one rowSize further.
                        iPosition[navHour][0] = Float.toString(posY);
                        iPosition[navHour][1] = Float.toString(posY + rowSize);
                        log("iPosition[navHour][1]" + iPosition[navHour][1]);

                    }

                    len2 = 0;
                    text = "";
                    subject = "";
                    eventSize = width - lineBegin;

                    if (totalSize > 0) {
                        eventSize = (width - lineBegin) / totalSize;
                    }

                    startPos = lineBegin;
                    endPos = eventSize;
                    eMins = 0;
                    float tempCheckingWidth = width - lineBegin;
                    for (int j = 0; j < totalSize; j++) {
                        Vector<Float> testingVector = new Vector<Float>();
                        testingVector.add(eventSize);
                        testingVector.add(startPos);
                        testingVector.add(endPos);
                        testingVector.add(height);
                        testingVector.add(width);
                        testingVector.add(rowSize);
                        // Unlike the other branch, the last element is posY itself, not the row
                        // top.
                        testingVector.add(posY);

                        if (j + 1 < totalSize) {
                            log("------------------ End Postion ---------- "
                                    + gettingNextEventCoordinates(navHour, j + 1, testingVector));
                            if (gettingNextEventCoordinates(navHour, j + 1, testingVector) == startPos) {
                                eventSize = tempCheckingWidth;
                                endPos = eventSize;
                            }
                        }
                        text = currentBuffer[navHour][j];

                        if (text != null && !text.equals("null")) {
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
                                if (j == 0) {
                                    if (!durationExtends(details[0])) {
                                        eMins = Integer.parseInt(details[1]);
                                        if (eMins > 0 && eMins <= 30) {
                                            canvas.drawRect(startPos, posY - rowSize, endPos + 25 - 3, posY
                                                    - rowSize / 2, paint);
                                            if (refBuffer) {
                                                // In this branch the stored y values are based on
                                                // posY, the row's bottom line, plus 10, not on the
                                                // row top.
                                                iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                        + Float.toString(endPos + 25 - 3) + "&"
                                                        + Float.toString(posY + 10) + "&"
                                                        + Float.toString(posY + 10 + rowSize / 2 + dateHdr) + "&"
                                                        + details[0];
                                            }

                                        } else {
                                            canvas.drawRect(startPos, posY - rowSize, endPos + 25 - 3, posY - 2,
                                                    paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                        + Float.toString(endPos + 25 - 3) + "&"
                                                        + Float.toString(posY + 10) + "&"
                                                        + Float.toString(posY + 10 + rowSize - 2) + "&"
                                                        + details[0];

                                            }
                                        }
                                    } else {
                                        canvas.drawRect(startPos, posY - rowSize, endPos + 25 - 3, posY, paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                    + Float.toString(endPos + 25 - 3) + "&"
                                                    + Float.toString(posY + 10) + "&"
                                                    + Float.toString(posY + 10 + rowSize) + "&" + details[0];
                                        }
                                    }

                                    // As above, only the first column is widened by 25 px.
                                    endPos += 25;
                                } else {
                                    if (!durationExtends(details[0])) {
                                        eMins = Integer.parseInt(details[1]);
                                        if (eMins > 0 && eMins <= 30) {
                                            canvas.drawRect(startPos, posY - rowSize, endPos - 3, posY - rowSize
                                                    / 2, paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                        + Float.toString(endPos - 3) + "&"
                                                        + Float.toString(posY + 10) + "&"
                                                        + Float.toString(posY + 10 + rowSize / 2) + "&"
                                                        + details[0];
                                            }
                                        } else {
                                            canvas
                                                    .drawRect(startPos, posY - rowSize, endPos - 3, posY - 2, paint);
                                            if (refBuffer) {
                                                iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                        + Float.toString(endPos - 3) + "&"
                                                        + Float.toString(posY + 10) + "&"
                                                        + Float.toString(posY + 10 + rowSize - 2) + "&"
                                                        + details[0];
                                            }
                                        }
                                    } else {
                                        canvas.drawRect(startPos, posY - rowSize, endPos - 3, posY, paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                    + Float.toString(endPos - 3) + "&"
                                                    + Float.toString(posY + 10) + "&"
                                                    + Float.toString(posY + 10 + rowSize) + "&" + details[0];
                                        }
                                    }
                                }
                                startPos = endPos;
                                endPos += eventSize;
                            } else {
                                if (j == 0) {
                                    // Same lower-part rule as the other branch: [1] of 30 or more
                                    // starts the block 5 px above the half-row line.
                                    if (Integer.parseInt(details[1]) >= 30) {
                                        canvas.drawRect(startPos, posY - rowSize / 2 - 5, endPos + 25 - 3, posY,
                                                paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                    + Float.toString(endPos + 25 - 3) + "&"
                                                    + Float.toString(posY + 10 + rowSize / 2 - 5) + "&"
                                                    + Float.toString(posY + 10 + rowSize) + "&" + details[0];
                                        }
                                    } else {
                                        // Same bottom rule as the other branch, driven by [3] and
                                        // durationExtends.
                                        eMins = Integer.parseInt(details[3]);
                                        if (!durationExtends(details[0]) && eMins > 0 && eMins <= 30) {
                                            durFlag = true;
                                            if (noRow == 8) {
                                                canvas
                                                        .drawRect(startPos, 2 + (posY - rowSize), endPos + 25 - 3, posY - 10,
                                                                paint);
                                                float eventBottom = posY - 10;
                                            } else {
                                                canvas
                                                        .drawRect(startPos, 2 + (posY - rowSize), endPos + 25 - 3, posY - 15,
                                                                paint);
                                                float eventBottom = posY - 15;
                                            }
                                        } else {
                                            canvas.drawRect(startPos, 2 + (posY - rowSize), endPos + 25 - 3, posY,
                                                    paint);
                                        }
                                        if (refBuffer) {
                                            iEventPosition[navHour] = Float.toString(startPos) + "&"
                                                    + Float.toString(endPos + 25 - 3) + "&"
                                                    + Float.toString(posY + 10 + 2) + "&"
                                                    + Float.toString(posY + 10 + rowSize) + "&" + details[0];
                                        }
                                    }

                                    endPos += 25;
                                } else {
                                    if (Integer.parseInt(details[1]) >= 30) {
                                        canvas.drawRect(startPos, posY - rowSize / 2 - 5, endPos - 3, posY,
                                                paint);
                                        if (refBuffer) {
                                            iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                    + Float.toString(endPos - 3) + "&"
                                                    + Float.toString(posY + 10 + rowSize / 2 - 5) + "&"
                                                    + Float.toString(posY + 10 + rowSize) + "&" + details[0];
                                        }
                                    } else {

                                        eMins = Integer.parseInt(details[3]);
                                        if (!durationExtends(details[0]) && eMins > 0 && eMins <= 30) {
                                            durFlag = true;
                                            if (noRow == 8) {
                                                canvas
                                                        .drawRect(startPos, 2 + (posY - rowSize), endPos - 3, posY - 10,
                                                                paint);
                                            } else {
                                                canvas
                                                        .drawRect(startPos, 2 + (posY - rowSize), endPos - 3, posY - 15,
                                                                paint);
                                            }
                                        } else {
                                            canvas.drawRect(startPos, 2 + (posY - rowSize), endPos - 3, posY,
                                                    paint);
                                        }
                                        if (refBuffer) {
                                            iEventPosition[navHour] += "~" + Float.toString(startPos) + "&"
                                                    + Float.toString(endPos - 3) + "&"
                                                    + Float.toString(posY + 10 + 2) + "&"
                                                    + Float.toString(posY + 10 + rowSize) + "&" + details[0];
                                        }

                                    }
                                }
                                paint.setColor(Color.WHITE);

                                paint.setTextSize(3 + tempSize);

                                subject = details[4];
                                len2 = (eventSize / fontSize * 2) - 1;
                                len2 = paint.breakText(subject, true, endPos - 15 - startPos, null);

                                if (len2 < subject.length()) {
                                    try {
                                        subject = subject.substring(0, (int) len2) + "..";
                                    } catch (StringIndexOutOfBoundsException e) {
                                    }

                                }
                                if (Integer.parseInt(details[1]) >= 30) {
                                    canvas.drawText(subject, startPos + 5, posY - 5, paint);
                                } else {
                                    if (durFlag) {
                                        if (noRow == 8) {
                                            canvas.drawText(subject, startPos + 5, posY - 15, paint);
                                        } else {
                                            canvas.drawText(subject, startPos + 5, posY - 20, paint);
                                        }
                                    } else {
                                        canvas.drawText(subject, startPos + 5, posY - 10, paint);
                                    }
                                }
                                startPos = endPos;
                                endPos += eventSize;
                            }

                        } else {
                            // Empty slots still advance the columns, the first one by the extra 25
                            // px as well.
                            if (j == 0) {
                                endPos += 25;
                            }
                            startPos = endPos;
                            endPos += eventSize;
                        }
                    }
                    posY += rowSize;
                }

                /***
                 * Load and show the details of the selected event
                 */
                if (serverId != null && !serverId.equals("") && !serverId.equals("null")) {
                    getEventFromDB(serverId, AccountUtils.selectedAccount);
                    updateEventDetails();
                }
                StringUtil.kill();
            }

        }
    }

    /**
     * Dismisses the popup when run, if one exists. Any exception thrown by dismiss is ignored.
     */
    class DismissPopup implements Runnable {
        public void run() {
            if (mPopup != null) {
                try {
                    mPopup.dismiss();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reacts to an account being picked from the spinner. The shown day is reloaded only when the
     * pick differs from the current account.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Activity mLocalContext;
        ArrayAdapter<String> mLocalAdapter;

        public myOnItemSelectedListener(Activity c, ArrayAdapter<String> ad) {
            mLocalContext = c;
            mLocalAdapter = ad;
        }

        public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {
            // Position and label are stored even when the same account is picked again.
            mPos = pos;
            mSelection = parent.getItemAtPosition(pos).toString();

            // The comparison ignores case, so a pick that differs only in letter case changes
            // nothing.
            if (!AccountUtils.selectedAccount.equalsIgnoreCase(mSelection)) {
                AccountUtils.selectedAccount = mSelection;
                // The cached events are dropped and the global selected account is switched before
                // init runs for it.
                CalendarUtil.events = null;
                wait = true;

                new Thread() {
                    public void run() {

                        try {
                            // Any exception from init is ignored. wait is still cleared
                            // afterwards, so the caller continues past its loop.
                            init(fromMonth);
                        } catch (Exception e) {
                        }
                        wait = false;
                    }
                }.start();
                while (wait) {
                }
                // Reached only once the worker has cleared wait, so the redraw happens after init
                // has returned. The account details and pin are refreshed afterwards.
                dView.invalidate();
                log("onItemSelected");
                getAccountDetails();
                accountPin();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

}
