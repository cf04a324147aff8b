/*
 * Converts between millisecond instants and compact YYYYMMDDTHHMMSSZ strings, shifts times by a
 * zone bias plus an optional daylight bias, and works out recurring calendar dates and email
 * display text. The account zone is a pipe-separated resource entry tokenized into
 * StringUtil.vTimeZoneData. findTZRawOffset turns that entry into a daylight window and the static
 * StringUtil offsets that the convert methods apply, while buildTimeZone packs the same numbers
 * into a 172-byte Base64 block of the layout that TimeStamp and getTimeZone unpack into the event
 * fields. Recurrence methods compare account and event biases and use two flags to apply a
 * daylight shift once on entering and once on leaving. Most methods reuse shared scratch fields
 * and static values, so results depend on call order.
 */
package com.galmeren.eas.calendar;

import android.content.Context;

import com.galmeren.eas.database.TimeZoneDAO;
import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.util.Base64;
import com.galmeren.eas.util.StringUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class CalculateDays {
	/**
	 * Scratch strings reused by several methods: convertYYYYMMDDHHMMSS_Millisecond also keeps
	 * hour, minute and second text in them and then sets all three to null, and getEditDay,
	 * getRecurStDate and getByteToString leave their result in sDate.
	 */
	String sDate, sYear, sMonth;
	/**
	 * Last result of the two string-to-millisecond parsers; they reset it to 0 first, so a parse
	 * failure returns 0.
	 */
	long lMillisecond = 0;
	/**
	 * Shared Calendar scratch; most methods replace it with a fresh Calendar.getInstance() and
	 * many set it to null afterwards, so it carries no value between calls.
	 */
	private Calendar calendar;
	/**
	 * Year, month and day scratch; the month is 0-based after parsing and 1-based while
	 * formatting, and iDate is also reused as a length, a loop bound and a chosen day of month.
	 */
	int iYear = 0, iMonth = 0, iDate = 0;
	int iHour, iMin;
	String dateYYMMDD = "";
	/**
	 * Event-zone biases decoded by getTimeZone from a Base64 block; the recurrence methods compare
	 * bias and daylightBias with accBias and accDaylightBias.
	 */
	int bias,standardBias,daylightBias;
	String standardName = "",dayLightName = "",displayDate;
	/**
	 * Eight-value date vectors decoded from the event block; positions 1 to 4 hold the month, a
	 * selector that must be 0 for a day to be picked, a week number from 1 to 5 and the hour, the
	 * same order as StringUtil.vTimeZoneData indexes 1 to 4 and 6 to 9.
	 */
	Vector standardDateTime = null,daylightDate= null;
	/**
	 * byteInt holds the 172-byte packed zone block, built by getConvertTimeZone or decoded by
	 * TimeStamp.
	 */
	byte byteInt[],byteLocalArray[];
	/**
	 * Weekday names from resources, read in Calendar order with index 0 as Sunday, that is
	 * Calendar.DAY_OF_WEEK minus 1.
	 */
	public String sWeek[] =null;
	Vector vDaylight = null,vStandard=null;
	/**
	 * Numeric tokens of StringUtil.vTimeZoneData parsed by buildTimeZone; indexes 0 to 10 are
	 * read, so the entry needs at least eleven numbers before its two names.
	 */
	int rTimezoneAtray[] = null;
	/**
	 * Month names from resources, indexed by the 0-based Calendar month.
	 */
	String saMonth[] = null;

	/**
	 * Month-grid state: lastDate is the month length, nextDate the next day to place, and iDays
	 * the grid column where the grid's first day goes, 0 for Sunday.
	 */
	int lastDate,nextDate,iDays;
	/**
	 * Working instant and day span of getEndDate, both reset to 0 before it returns.
	 */
	long lDateED,lNODED;
	/**
	 * Six by seven month grid: the row is the week, the column the weekday with 0 as Sunday, and 0
	 * marks a cell outside the month.
	 */
	int dateboard[][] = null;
	/**
	 * accBias and accDaylightBias come from the account zone through getAccountBiasDetails; the
	 * other three are loop counters used by getMonthlyNthDate.
	 */
	int whichday,weekRow,weekColumn,accBias,accDaylightBias;

	/**
	 * Shared instance handed out by instance(Context); the constructor stays public, so separate
	 * instances can still be built.
	 */
	public static CalculateDays instance; // For singleton
	Context context;

	/**
	 * Creates the shared instance on the first call only; later calls ignore their Context and
	 * return the object built with the first one.
	 */
	public static CalculateDays instance (Context mCont) {
		if (instance == null) {
			instance = new CalculateDays(mCont);
		} 
		return instance;		
	}

	/**
	 * Scratch for the text formed in the L_G_L conversions.
	 */
	String sdateLGL = "";
	/**
	 * Daylight window bounds built by findTZRawOffset as YYYYMMDDTHH0000Z: sDL_SD from the
	 * daylight date fields at indexes 6 to 9 and sDL_ED from the standard date fields at indexes 1
	 * to 4.
	 */
	String sDL_SD = "", sDL_ED = "";
	/**
	 * Millisecond forms of that window; 0 means the account zone has no daylight bias or a bound
	 * could not be parsed, and the converters then use the offset without daylight.
	 */
	long lDL_SD = 0, lDL_ED = 0;

	/**
	 * Pipe-separated zone entries from resources; each holds the numeric fields followed by the
	 * standard and daylight names.
	 */
	String[] saTimeZone = null;

	
	/**
	 * Loads the four resource arrays and keeps the Context for the database lookup in
	 * readCalTimeZoneData.
	 */
	public CalculateDays(Context mContext) {
		super();

		saTimeZone = mContext.getResources().getStringArray(R.array.TimeZone_Value);
		timeZoneName = mContext.getResources().getStringArray(R.array.TIMEZONE_NAME);
		sWeek = mContext.getResources().getStringArray(R.array.WEEK_NAME);
		saMonth = mContext.getResources().getStringArray(R.array.MONTH_NAME);
		context = mContext;
	}
	
	/**
	 * Its null initializer runs before the constructor body, so the names assigned there are kept;
	 * the index found in this array is later used on saTimeZone, so the two arrays are expected to
	 * line up.
	 */
	String[] timeZoneName = null;
	
	/**
	 * Returns the index of the first zone name that contains the device zone ID as a substring, or
	 * -1 when none does; readCalTimeZoneData uses that index into saTimeZone.
	 */
	public int getDeviceTimeZoneIndex() {
		int pos = -1;
		
		Calendar cal = Calendar.getInstance();
		String curName = cal.getTimeZone().getID();
		
		// Asia/Shanghai is looked up through the Kuala Lumpur entry
		if (curName.equals("Asia/Shanghai")) {
			curName = "Asia/Kuala_Lumpur";
		}
		
		for (int i=0; i<timeZoneName.length; i++) {
			if (timeZoneName[i].contains(curName)) {
				pos = i;
				break;
			}
		}
		
		return pos;
	}

	/**
	 * Shifts an instant by the account offset and returns it as device-local text; isLocal true
	 * adds the offset and false subtracts it. Example: with a bias of 330 minutes and no daylight
	 * bias, StringUtil.iTimeZone_RawOffset_WODL is 19,800,000, so false moves the instant back 5.5
	 * hours.
	 */
	public String convertTimeL_G_L(long timeinms , boolean isLocal) {
		
		sdateLGL ="";
		
		// Formats first so findTZRawOffset can take the year of this instant and build that year's
		// daylight window.
		sdateLGL = convertMilliSecond_YYYYMMDDHHMMSS(timeinms);
		
		findTZRawOffset(sdateLGL);
		
		// Inside the window, from daylight start to standard start inclusive, the offset including
		// the daylight bias applies; outside it, or when the zone has no window, the plain offset
		// applies.
		if (lDL_SD != 0 && lDL_ED != 0 )
		{
			if (timeinms >= lDL_SD && timeinms <= lDL_ED) {
				timeinms = isLocal ? 
						timeinms + StringUtil.iTimeZone_RawOffset :
								timeinms - StringUtil.iTimeZone_RawOffset ;
			} 
			else {
				timeinms = isLocal ? 
						timeinms + StringUtil.iTimeZone_RawOffset_WODL :
							timeinms - StringUtil.iTimeZone_RawOffset_WODL;
			}
		} else {
			timeinms = isLocal ? 
					timeinms + StringUtil.iTimeZone_RawOffset_WODL :
						timeinms - StringUtil.iTimeZone_RawOffset_WODL;    
		}
		
		// Formats the shifted instant again in the device zone; the formatter appends Z even
		// though the digits are device-local time.
		sdateLGL = convertMilliSecond_YYYYMMDDHHMMSS(timeinms);

		return sdateLGL;
	}

	/**
	 * Same shift as convertTimeL_G_L, but formatting and window parsing use a GMT calendar, so the
	 * year, the window and the returned text are all in GMT.
	 */
	public String convertTime_UTC_L_G_L(long timeinms , boolean isLocal ){
		
		sdateLGL ="";
		sdateLGL = convert_UTC_MilliSecond_YYYYMMDDHHMMSS(timeinms);
		findTZRawOffset_UTC_(sdateLGL);
		if (lDL_SD != 0 && lDL_ED != 0 ) {
			
			if (timeinms >= lDL_SD && timeinms <= lDL_ED) {
				timeinms = isLocal ? 
						timeinms + StringUtil.iTimeZone_RawOffset : 
							timeinms - StringUtil.iTimeZone_RawOffset;
			} else {
				timeinms = isLocal ? 
						timeinms + StringUtil.iTimeZone_RawOffset_WODL :
							timeinms - StringUtil.iTimeZone_RawOffset_WODL;
			}
		} else {
			timeinms = isLocal ? 
					timeinms + StringUtil.iTimeZone_RawOffset_WODL : 
						timeinms - StringUtil.iTimeZone_RawOffset_WODL;    
		}

		sdateLGL = convert_UTC_MilliSecond_YYYYMMDDHHMMSS(timeinms);
		
		return sdateLGL;
	}
  
	 
	/**
	 * Like convertTimeL_G_L, except the daylight window is built for the year of strTime instead
	 * of the year of timeinms; strTime must start with a four-digit year.
	 */
	public String convertTimeGtoL(long timeinms , boolean isLocal,String strTime)
	{
		sdateLGL ="";
		sdateLGL = strTime;
		
		findTZRawOffset(sdateLGL);
		
		
		if (lDL_SD != 0 && lDL_ED != 0 )
		{
			if (timeinms >= lDL_SD && timeinms <= lDL_ED) {
				timeinms = isLocal ? timeinms + StringUtil.iTimeZone_RawOffset : timeinms - StringUtil.iTimeZone_RawOffset;
			} else {
				timeinms = isLocal ? timeinms + StringUtil.iTimeZone_RawOffset_WODL : timeinms - StringUtil.iTimeZone_RawOffset_WODL;
			}
		} else {
			timeinms = isLocal ? timeinms + StringUtil.iTimeZone_RawOffset_WODL : timeinms - StringUtil.iTimeZone_RawOffset_WODL;    
		}

		sdateLGL = convertMilliSecond_YYYYMMDDHHMMSS(timeinms);

		return sdateLGL;
	}
	
	/**
	 * Loads the account zone into the static offsets and the daylight window for the year in the
	 * first four characters of StartDate. Afterwards iTimeZone_RawOffset_WODL is bias times 60,000
	 * and iTimeZone_RawOffset adds daylight bias times 60,000; for example bias 60 and daylight
	 * bias 60 give 3,600,000 and 7,200,000. Any exception returns early and keeps whatever was set
	 * before it.
	 */
	public void findTZRawOffset(String StartDate) {
		try {
			int size = 0;
			String sMonthStart;
			
			// Loads the tokens on first use; readCalTimeZoneData only fills them while
			// StringUtil.sTimeZoneData is empty.
			if (StringUtil.vTimeZoneData == null) {
				readCalTimeZoneData();
			}
			
			sDL_ED = StartDate.substring(0, 4);  // Year
			sDL_SD = sDL_ED;
			
			// Index 0 is the bias in minutes; multiplying by 60,000 gives milliseconds.
			size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(0).toString().trim());				
			StringUtil.iTimeZone_RawOffset = (size * 60000);
			StringUtil.iTimeZone_RawOffset_WODL = StringUtil.iTimeZone_RawOffset;
			
			// A daylight bias of "0" means no daylight period: the else branch clears the window
			// so the converters use the plain offset.
			if (!StringUtil.vTimeZoneData.elementAt(10).toString().trim().equals("0")) {
				sMonthStart = sDL_ED;
				// Index 1 is the standard month; values under 10 get a leading zero so the text
				// keeps the fixed widths the parser reads.
				size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(1).toString().trim());
				if(size < 10) {
					sMonthStart = sMonthStart + "0";
					sDL_ED = sDL_ED + "0";
				}
				sMonthStart = sMonthStart + size;
				sDL_ED = sDL_ED + size;
				// Day 01 makes storeDate lay out the whole month, so column 0 of each row holds
				// that row's Sunday or 0.
				sMonthStart = sMonthStart + "01"; 
				dateboard = storeDate(sMonthStart);
				
				size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(2).toString().trim());
				
				// Only selector 0 picks a day; for any other value no day is appended, the text
				// then lacks its two day digits, parsing fails and lDL_ED ends up 0.
				switch(size) {
				case 0:
					// Index 3 is the week number. Cases 1 to 4 take the Sunday in row N-1 when
					// that cell is set, otherwise the next row's; for a month starting on
					// Wednesday row 0 has no Sunday, so case 1 yields row 1's Sunday, the 5th. A
					// week number outside 1 to 5 appends no day.
					size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(3).toString().trim());
					switch(size) {
					case 1:
						if(dateboard[0][0] != 0) {
							if(dateboard[0][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[0][0];
							
						} else if (dateboard[1][0] != 0){
							
							if(dateboard[1][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[1][0];
						} else if (dateboard[2][0] != 0) {
							
							if(dateboard[2][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[2][0];
						}
						break;
					case 2:
						if(dateboard[1][0] != 0) {
							
							if(dateboard[1][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[1][0];
						} else if (dateboard[2][0] != 0) {
							
							if(dateboard[2][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[2][0];
						} else if (dateboard[3][0] != 0) {
							
							if(dateboard[3][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[3][0];
						}
						break;
					case 3:
						if(dateboard[2][0] != 0) {
							
							if(dateboard[2][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[2][0];
						} else if (dateboard[3][0] != 0) {
							
							if(dateboard[3][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[3][0];
						}
						else if (dateboard[4][0] != 0) {
							
							if(dateboard[4][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[4][0];
						}
						break;
					case 4:
						if(dateboard[3][0] != 0) {
							
							if(dateboard[3][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[3][0];
						} else if (dateboard[4][0] != 0) {
							
							if(dateboard[4][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[4][0];
						} else if (dateboard[5][0] != 0) {
							
							if(dateboard[5][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[5][0];
						}
						break;
					case 5:
						// Case 5 is the last Sunday: row 5's if any, else row 4's, else row 3's (a
						// 28-day February starting on a Sunday has none in row 4: the 22nd).
						if(dateboard[4][0] != 0 && dateboard[5][0] == 0) {
							
							if(dateboard[4][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[4][0];
						} else if (dateboard[5][0] != 0) {
							
							if(dateboard[5][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[5][0];
						} else if (dateboard[3][0] != 0) {
							
							if(dateboard[3][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[3][0];
						}
						break;
					}
					break;
				case 1:
					break;
				case 2:
				case 3:
					break;
				}
				
				// Adds T, the two-digit hour from index 4 and zero minutes and seconds; year 2024,
				// month 11, day 3 and hour 2 give 20241103T020000Z, which is parsed in the device
				// zone.
				sDL_ED = sDL_ED+"T";
				
				size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(4).toString().trim());
				if(size < 10) {
					sDL_ED = sDL_ED+"0";
				}
				sDL_ED = sDL_ED +size;
				sDL_ED = sDL_ED +"0000Z";
				
				lDL_ED = convertYYYYMMDDHHMMSS_Millisecond(sDL_ED);

				// The start bound reuses the year copied into sDL_SD at the top and takes the
				// daylight month from index 6.
				sMonthStart = sDL_SD;
				size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(6).toString().trim());
				if(size < 10) {

					sMonthStart = sMonthStart+"0";
					sDL_SD = sDL_SD+"0";
				}

				sDL_SD = sDL_SD +size;

				sMonthStart = sMonthStart +size;
				sMonthStart = sMonthStart +"01";

				dateboard = storeDate(sMonthStart);
				

				// Index 7 is the daylight selector and index 8 its week number, read like indexes
				// 2 and 3.
				size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(7).toString().trim());
				switch(size) {
				case 0:
					size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(8).toString().trim());
					// When week 2 is asked and row 0 has no Sunday, the rule moves to row 2, which
					// gives the month's second Sunday: for a month starting Wednesday, row 1's
					// Sunday is the 5th and row 2's the 12th, so the 12th is taken.
					if((size == 2) && dateboard[0][0] == 0) {
						size++;
					}
					switch(size) {
					case 1:
						if(dateboard[0][0] != 0) {
							if(dateboard[0][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[0][0];
						} else if(dateboard[1][0] != 0) {
							if(dateboard[1][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[1][0];
						} else if(dateboard[2][0] != 0) {
							if(dateboard[2][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[2][0];
						}
						break;
					case 2:
						if(dateboard[1][0] != 0) {
							if(dateboard[1][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[1][0];
						} else if(dateboard[2][0] != 0) {
							if(dateboard[2][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[2][0];
						} else if(dateboard[3][0] != 0) {
							if(dateboard[3][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[3][0];
						}
						break;
					case 3:
						if(dateboard[2][0] != 0) {
							if(dateboard[2][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[2][0];
						} else if(dateboard[3][0] != 0) {
							if(dateboard[3][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[3][0];
						} else if(dateboard[4][0] != 0) {
							if(dateboard[4][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[4][0];
						}
						break;
					case 4:
						if(dateboard[3][0] != 0) {
							if(dateboard[3][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[3][0];
						} else if(dateboard[4][0] != 0) {
							if(dateboard[4][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[4][0];
						} else if(dateboard[5][0] != 0) {
							if(dateboard[5][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[5][0];
						}
						break;
					// Takes row 5's Sunday when set, else row 4's; a 28-day February starting on a
					// Sunday has neither, so no day is appended there.
					case 5:
						if(dateboard[4][0] != 0 && dateboard[5][0] == 0) {
							if(dateboard[4][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[4][0];
						} else if(dateboard[5][0] != 0) {
							if(dateboard[5][0] < 10) {
								sDL_SD = sDL_SD +"0";
							}
							sDL_SD = sDL_SD +dateboard[5][0];
						}
						break;
					}
					break;
				case 1:
					break;
				case 2:
				case 3:
					break;
				}
				
				sDL_SD = sDL_SD+"T";
				size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(9).toString().trim());
				if(size < 10) {
					sDL_SD = sDL_SD+"0";
				}
				sDL_SD = sDL_SD +size;
				sDL_SD = sDL_SD +"0000Z";
				// Parsed in the device zone like lDL_ED; the converters use the window only when
				// both bounds are non-zero.
				lDL_SD = convertYYYYMMDDHHMMSS_Millisecond(sDL_SD);

				// Index 10 is the daylight bias in minutes, added so iTimeZone_RawOffset holds the
				// offset in force during daylight.
				size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(10).toString().trim());
				StringUtil.iTimeZone_RawOffset += (size *60000);
				
			} else {
				sDL_ED = "";
				sDL_SD = "";
				lDL_SD = 0; 
				lDL_ED = 0;
			}
			
		} catch (Exception ie) {
			// Swallows failures such as a short StartDate, missing tokens or non-numeric fields;
			// the static offsets and the window keep the values set before the failure.
			return;
		} finally {
			// Drops the grid on every path; storeDate builds a new one on each call.
			dateboard = null;
		}
	}
	
	/**
	 * Same steps as findTZRawOffset, but both bounds are parsed with
	 * convertYYYYMMDDHHMMSS_UTC_Millisecond, so the window is measured in GMT to match
	 * convertTime_UTC_L_G_L.
	 */
	public void findTZRawOffset_UTC_(String StartDate) {

		try {
			int size = 0;
			String sMonthStart;
			
			if (StringUtil.vTimeZoneData == null) {
				readCalTimeZoneData();
			}
			
			sDL_ED = StartDate.substring(0, 4);  // Year
			sDL_SD = sDL_ED;
			
			size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(0).toString().trim());				
			StringUtil.iTimeZone_RawOffset = (size * 60000);
			StringUtil.iTimeZone_RawOffset_WODL = StringUtil.iTimeZone_RawOffset;
			
			if (!StringUtil.vTimeZoneData.elementAt(10).toString().trim().equals("0")) {
				
			sMonthStart = sDL_ED;
			size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(1).toString().trim());
			if(size < 10) {
				sMonthStart = sMonthStart + "0";
				sDL_ED = sDL_ED + "0";
			}
			sMonthStart = sMonthStart + size;
			sDL_ED = sDL_ED + size;
			sMonthStart = sMonthStart + "01"; 
			dateboard = storeDate(sMonthStart);
			
			size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(2).toString().trim());
			
			switch(size) {
			case 0:
				size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(3).toString().trim());
				switch(size) {
				case 1:
						if(dateboard[0][0] != 0) {
							if(dateboard[0][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[0][0];
							
						} else if (dateboard[1][0] != 0){
							
							if(dateboard[1][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[1][0];
						} else if (dateboard[2][0] != 0) {
							
							if(dateboard[2][0] < 10) {
								sDL_ED = sDL_ED+"0";
							}
							sDL_ED = sDL_ED + dateboard[2][0];
						}
					break;
				case 2:
					if(dateboard[1][0] != 0) {
						
						if(dateboard[1][0] < 10) {
							sDL_ED = sDL_ED+"0";
						}
						sDL_ED = sDL_ED + dateboard[1][0];
					} else if (dateboard[2][0] != 0) {
						
						if(dateboard[2][0] < 10) {
							sDL_ED = sDL_ED+"0";
						}
						sDL_ED = sDL_ED + dateboard[2][0];
					} else if (dateboard[3][0] != 0) {
						
						if(dateboard[3][0] < 10) {
							sDL_ED = sDL_ED+"0";
						}
						sDL_ED = sDL_ED + dateboard[3][0];
					}
					break;
				case 3:
					if(dateboard[2][0] != 0) {
						
						if(dateboard[2][0] < 10) {
							sDL_ED = sDL_ED+"0";
						}
						sDL_ED = sDL_ED + dateboard[2][0];
					} else if (dateboard[3][0] != 0) {
						
						if(dateboard[3][0] < 10) {
							sDL_ED = sDL_ED+"0";
						}
						sDL_ED = sDL_ED + dateboard[3][0];
					}
					else if (dateboard[4][0] != 0) {
						
						if(dateboard[4][0] < 10) {
							sDL_ED = sDL_ED+"0";
						}
						sDL_ED = sDL_ED + dateboard[4][0];
					}
					break;
				case 4:
					if(dateboard[3][0] != 0) {
						
						if(dateboard[3][0] < 10) {
							sDL_ED = sDL_ED+"0";
						}
						sDL_ED = sDL_ED + dateboard[3][0];
					} else if (dateboard[4][0] != 0) {
						
						if(dateboard[4][0] < 10) {
							sDL_ED = sDL_ED+"0";
						}
						sDL_ED = sDL_ED + dateboard[4][0];
					} else if (dateboard[5][0] != 0) {
						
						if(dateboard[5][0] < 10) {
							sDL_ED = sDL_ED+"0";
						}
						sDL_ED = sDL_ED + dateboard[5][0];
					}
					break;
				case 5:
					if(dateboard[4][0] != 0 && dateboard[5][0] == 0) {
						
						if(dateboard[4][0] < 10) {
							sDL_ED = sDL_ED+"0";
						}
						sDL_ED = sDL_ED + dateboard[4][0];
					} else if (dateboard[5][0] != 0) {
						
						if(dateboard[5][0] < 10) {
							sDL_ED = sDL_ED+"0";
						}
						sDL_ED = sDL_ED + dateboard[5][0];
					} else if (dateboard[3][0] != 0) {
						
						if(dateboard[3][0] < 10) {
							sDL_ED = sDL_ED+"0";
						}
						sDL_ED = sDL_ED + dateboard[3][0];
					}
					break;
				}
				break;
			case 1:
				break;
			case 2:
			case 3:
				break;
			}
			
			sDL_ED = sDL_ED+"T";
			
			size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(4).toString().trim());
			if(size < 10) {
				sDL_ED = sDL_ED+"0";
			}
			sDL_ED = sDL_ED +size;
			sDL_ED = sDL_ED +"0000Z";
			
			lDL_ED = convertYYYYMMDDHHMMSS_UTC_Millisecond(sDL_ED);

			sMonthStart = sDL_SD;
			size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(6).toString().trim());
			if(size < 10) {

				sMonthStart = sMonthStart+"0";
				sDL_SD = sDL_SD+"0";
			}

			sDL_SD = sDL_SD +size;

			sMonthStart = sMonthStart +size;
			sMonthStart = sMonthStart +"01";

			dateboard = storeDate(sMonthStart);

			size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(7).toString().trim());
			switch(size) {
			case 0:
				size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(8).toString().trim());
				if((size == 2) && dateboard[0][0] == 0) {
					size++;
				}
				switch(size) {
				case 1:
					if(dateboard[0][0] != 0) {
						if(dateboard[0][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[0][0];
					} else if(dateboard[1][0] != 0) {
						if(dateboard[1][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[1][0];
					} else if(dateboard[2][0] != 0) {
						if(dateboard[2][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[2][0];
					}
					break;
				case 2:
					if(dateboard[1][0] != 0) {
						if(dateboard[1][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[1][0];
					} else if(dateboard[2][0] != 0) {
						if(dateboard[2][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[2][0];
					} else if(dateboard[3][0] != 0) {
						if(dateboard[3][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[3][0];
					}
					break;
				case 3:
					if(dateboard[2][0] != 0) {
						if(dateboard[2][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[2][0];
					} else if(dateboard[3][0] != 0) {
						if(dateboard[3][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[3][0];
					} else if(dateboard[4][0] != 0) {
						if(dateboard[4][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[4][0];
					}
					break;
				case 4:
					if(dateboard[3][0] != 0) {
						if(dateboard[3][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[3][0];
					} else if(dateboard[4][0] != 0) {
						if(dateboard[4][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[4][0];
					} else if(dateboard[5][0] != 0) {
						if(dateboard[5][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[5][0];
					}
					break;
				case 5:
					if(dateboard[4][0] != 0 && dateboard[5][0] == 0) {
						if(dateboard[4][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[4][0];
					} else if(dateboard[5][0] != 0) {
						if(dateboard[5][0] < 10) {
							sDL_SD = sDL_SD +"0";
						}
						sDL_SD = sDL_SD +dateboard[5][0];
					}
					break;
				}
				break;
			case 1:
				break;
			case 2:
			case 3:
				break;
			}
			sDL_SD = sDL_SD+"T";
			
			size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(9).toString().trim());
			if(size < 10) {
				sDL_SD = sDL_SD+"0";
			}
			sDL_SD = sDL_SD +size;
			sDL_SD = sDL_SD +"0000Z";
			lDL_SD = convertYYYYMMDDHHMMSS_UTC_Millisecond(sDL_SD);

			size = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(10).toString().trim());
			StringUtil.iTimeZone_RawOffset += (size *60000);
			
			} else {
				sDL_ED = "";
				sDL_SD = "";
				lDL_SD = 0; 
				lDL_ED = 0;
			}
			
		} catch (Exception ie) {
			return;
		} finally {
			dateboard = null;
		}
	}

	/**
	 * Chooses the account zone entry and passes it with "|" to StringUtil.tok, whose result
	 * becomes StringUtil.vTimeZoneData. A database id within range picks the entry, -1 falls back
	 * to the device zone's entry or entry 0, and any other id uses entry 0.
	 */
	public void readCalTimeZoneData() {
		TimeZoneDAO tz = new TimeZoneDAO(context);
		int id = -1;
		try {
			// A lookup failure is ignored and leaves id at -1, which leads to the device-zone
			// fallback below.
			id = tz.getSelectedId(context, "DB_TIMEZONE");
		} catch (Exception ie) {
		} finally {
			if (tz != null) {
				tz.close();
			}
		}
		log("ID: " + id);
		// Runs only while no entry text is stored; once StringUtil.sTimeZoneData is set, later
		// calls change nothing even if the stored id changes.
		if (StringUtil.sTimeZoneData.equals("")) {
			if (id == -1) {
				// fall back to the first entry when the device zone is not listed
				int deviceIndex = getDeviceTimeZoneIndex();
				StringUtil.sTimeZoneData = saTimeZone[deviceIndex > -1 ? deviceIndex : 0];
			} else if (id > -1 && id < saTimeZone.length) {
				StringUtil.sTimeZoneData = saTimeZone[id];
			} else {
				StringUtil.sTimeZoneData = saTimeZone[0];
			}
			log("StringUtil.sTimeZoneData: " + StringUtil.sTimeZoneData);
			StringUtil.vTimeZoneData = StringUtil.tok("|", StringUtil.sTimeZoneData);
		}
	}
	
	/**
	 * Packs the zone fields into the 172-byte block, Base64-encodes it and stores the text in
	 * StringUtil.sTimeZoneValue; integers are little-endian, each name byte takes a two-byte slot,
	 * and each date vector is written as two-byte values.
	 */
	public synchronized void getConvertTimeZone(int ibias,String sStandardName,Vector vStandardDateTime,int istandardBias,String sDayLightName,Vector vDaylightDate,int idaylightBias) throws Exception {
		int i=0,j=0;
		try
		{
			// Layout: bias(4) + standard name(64) + standard date(16) + standard bias(4)
			//         + daylight name(64) + daylight date(16) + daylight bias(4)
			byteInt = new byte[172];
			// Bias as four little-endian bytes; getByteInt1 returns its shared buffer, so the
			// bytes are copied out before the next helper call.
			byte[] tempByte=getByteInt1(ibias);
			int tLength = 0;
			
			for(i=0;i<4;i++) {
				byteInt[i] = tempByte[i];
			}
 
			byte[] tempByte1 = sStandardName.trim().getBytes();

			tLength = tempByte1.length;
			
			// Each name byte goes to an even offset, 4, 6, 8 and so on, leaving the odd bytes
			// zero: the inner loop adds two per byte and tLength = 0 stops it from running again,
			// so the outer loop just walks i up to 68. A three-byte name fills offsets 4, 6 and 8.
			for(i=4;i<68;i++) {
				for(j=0;j<tLength;j++) {
					byteInt[i] = tempByte1[j];
					i++;
					i++;
				}
				tLength = 0;
			}
			
			// The outer loop has no step and ends only once the values written have moved i to 84,
			// so the vector must hold values; the eight that buildTimeZone supplies fill offsets
			// 68 to 83 in one pass.
			for(j=0,i=68;i<84;) {
			    int size = vStandardDateTime.size();
			    for(int k=0;k<size;k++) {
					tempByte = getByteShort1(Integer.parseInt(vStandardDateTime.elementAt(k).toString().trim()));

					for(int ii=0;ii<tempByte.length;ii++) {
					    byteInt[i] = tempByte[ii];
					    i++;
					}
			    }
			}
			
			tempByte=null;
			tempByte=getByteInt1(istandardBias);
			for(j=0,i=84;i<88;i++,j++) {
			    byteInt[i] = tempByte[j];
			}

			tempByte1 = null;
			tempByte1 = sDayLightName.trim().getBytes();
			tLength =tempByte1.length;
			
			// Daylight name at even offsets from 88; a name longer than 42 bytes would run past
			// the 172-byte array, and the catch then ends the labelled loop with the bytes already
			// written kept.
			daylightName:
			for(i=88; i < 152; i++) {
			    for(j=0;j<tLength; j++) {
			    	try {
			    		byteInt[i] = tempByte1[j];
			    		i++;
			    		i++;
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    		break daylightName;
			    	}
			    }
			    tLength = 0;
			}

			tempByte1 = null;
			
			// Daylight date values fill offsets 152 to 167 the same way the standard date fills 68
			// to 83.
			for(j=0,i=152;i<168;) {
			    int size = vDaylightDate.size();
			    for(int k=0;k<size;k++) {
					String temp= vDaylightDate.elementAt(k).toString().trim();
					if(temp != null) {

					    tempByte = getByteShort1(Integer.parseInt(temp));

					    for(int ii=0;ii<tempByte.length;ii++) {
							byteInt[i] = tempByte[ii];
							i++;
					    }
					}
			    }
			}
			
			tempByte = null;
			tempByte = getByteInt1(idaylightBias);
			 
			// Daylight bias fills the last four bytes, 168 to 171, which getTimeZone reads as
			// length minus 4.
			for(j=0,i=168;i<172;i++,j++) {
			    byteInt[i] = tempByte[j];
			}

			if (sDate != null) {	sDate = "";}

			sDate = Base64.encode(byteInt, 0, byteInt.length);

			sDate = sDate.replaceAll("\r\n", ""); // strip the line breaks of the encoded text
			tempByte = null;			
			
		} finally { 
			// Clears the decoded standard name whether or not packing succeeded.
			standardName = null;
		}

		// Reached only after a successful pack; an exception propagates past the finally and
		// leaves StringUtil.sTimeZoneValue as it was.
		StringUtil.sTimeZoneValue = ""; 
		StringUtil.sTimeZoneValue = sDate.trim();
		sDate = null;
		byteInt = null;		
	}

	/**
	 * Returns the four bytes of integer from low to high in the shared byteArray field; 300 gives
	 * 2C 01 00 00 and -60 gives C4 FF FF FF.
	 */
	private byte[] getByteInt1(int integer) {
		if (byteArray != null) {byteArray = null;}
		byteArray = new byte[4];
		for(int n=0; n<4; n++) {
			byteArray[n] = (byte)(integer >>> (n * 8));
		}
		return byteArray;
	}
	
	/**
	 * Buffer shared by getByteInt1, getByteShort1 and getTimeZone; each call replaces it, so a
	 * returned array must be used before the next call.
	 */
	byte [] byteArray;

    /**
     * Keeps only the low 16 bits, little-endian; 11 gives 0B 00.
     */
    private synchronized byte[] getByteShort1(int integer) {
		if (byteArray != null) {byteArray = null;}
		byteArray = new byte[2];
		for(int n=0; n<2; n++) {
			byteArray[n] = (byte)(integer >>> (n * 8));
		}
		return byteArray;
    }	
	
	// Little-endian bytes to int
	private int getIntFromByte(byte[] byteArray) 
	{
		int iPresentMonth =0;
		int iPresentDate = byteArray.length;

		for(int ii=0;ii<iPresentDate;ii++)
		{
			// Each byte is taken as unsigned and shifted into place. With four bytes the top byte
			// supplies the sign, so C4 FF FF FF gives back -60; two bytes always give 0 to 65,535,
			// so a negative two-byte value is not restored.
			iPresentMonth += ( (byteArray[ii] < 0) ? byteArray[ii]+256 : (int)byteArray[ii]) << (ii*8);
		}

		return iPresentMonth ;
	}
	
	
	/**
	 * Unpacks byteInt, which TimeStamp sets, into bias, daylightBias, standardBias, the two names
	 * and the two date vectors; standardDateTime and daylightDate must already be non-null, and
	 * each gets eight values appended.
	 */
	public void getTimeZone() throws Exception {
		if (byteArray != null) byteArray = null;
		byteArray =  new byte[4];
		
		byteArray[0] = byteInt[0];      
		byteArray[1] = byteInt[1];
		byteArray[2] = byteInt[2];
		byteArray[3] = byteInt[3];

		bias = getIntFromByte(byteArray);

		byteArray = null;
		// Uses the array length so the daylight bias comes from the last four bytes, offsets 168
		// to 171 for a 172-byte block.
		iDate = byteInt.length;
		
		byteArray = new byte[] {
				byteInt[iDate-4],byteInt[iDate-3],byteInt[iDate-2],byteInt[iDate-1]
		};
		
		daylightBias = getIntFromByte(byteArray); 
		
		byteArray = null;
		byteArray = new byte[] {
				byteInt[84],byteInt[85],byteInt[86],byteInt[87]
		};
		
		standardBias = getIntFromByte(byteArray);		
		
		byteArray = null;
		byteArray = new byte[32];

		int j = 0;
		// Copies only positive bytes, which drops the zero byte of every slot; at most 32 are kept
		// and unfilled slots stay 0, so the name can end in NUL characters.
		for(int i = 4;i<68;i++) {
		    if(byteInt[i] > 0 && j < byteArray.length) {
		    	byteArray[j] = byteInt[i];
		    	j++;
		    }
		}

		standardName = new String(byteArray);

		byteArray = null;

		byteArray = new byte[2];

		// Reads eight two-byte values from offsets 68 to 83 and stores each as decimal text, which
		// later code parses back with Integer.parseInt.
		for(int i=68;i < 84;i += 2) {
		    for(j = 0;j<byteArray.length;j++) {
		    	byteArray[j] = byteInt[i+j];
		    }
		    standardDateTime.addElement(""+getIntFromByte(byteArray));
		    byteArray = new byte[2];
		}

		j=0;
		byteArray = null;
		byteArray = new byte[64]; 
		// Same filter for the daylight name over offsets 88 to 151; the 64-byte buffer is as long
		// as the source range, so j cannot run past it.
		for(int i = 88;i<152;i++) {
		    if(byteInt[i] > 0) {
			    byteArray[j] = byteInt[i];
			    j++;
		    }
		}

		dayLightName = new String(byteArray);

		byteArray = null;
		byteArray = new byte[2]; 
		for(int i=152;i < 168;i += 2) {
		    for(j=0;j<byteArray.length;j++) {
			    byteArray[j] = byteInt[i+j];
		    }
		    daylightDate.addElement(""+getIntFromByte(byteArray));
		    byteArray = new byte[2]; 
		}
		
		byteArray = null;
	}

	/**
	 * Rebuilds StringUtil.sTimeZoneValue from the account zone: the numeric tokens of
	 * StringUtil.vTimeZoneData and its last two tokens, taken as names, go through
	 * getConvertTimeZone.
	 */
	public void buildTimeZone() throws Exception {
		int size=0,g=0;
		
		if (vDaylight != null) {vDaylight = null;}
		vDaylight = new Vector();
		
		if (vStandard != null) {vStandard=null;}
		
		if (rTimezoneAtray != null) {rTimezoneAtray = null;}
		
		if (StringUtil.vTimeZoneData == null) {
			readCalTimeZoneData();
		}
		
		// All but the last two tokens are parsed as numbers; the last two are the standard and
		// daylight names.
		size = StringUtil.vTimeZoneData.size()-2;
		
		rTimezoneAtray = new int[size];
		
		for(g=0;g<size;g++) {
			String temp = StringUtil.vTimeZoneData.elementAt(g).toString().trim();
			
			rTimezoneAtray[g] = convertStringIntoInteger(temp);
		}
		
		String sStandardName = StringUtil.vTimeZoneData.elementAt(size).toString();
		
		String sDayLightName = StringUtil.vTimeZoneData.elementAt(size+1).toString();
		
		// Both vectors follow the eight-value layout: a leading 0, the four rule fields, then
		// three zeros; standard takes indexes 1 to 4 and daylight 6 to 9.
		vStandard=new Vector();
		vStandard.addElement("0") ;
		vStandard.addElement(""+rTimezoneAtray[1]);
		vStandard.addElement(""+rTimezoneAtray[2]) ;
		vStandard.addElement(""+rTimezoneAtray[3]);
		vStandard.addElement(""+rTimezoneAtray[4]);
		vStandard.addElement("0");
		vStandard.addElement("0");
		vStandard.addElement("0");

		vDaylight.addElement("0") ;
		vDaylight.addElement(""+rTimezoneAtray[6]);
		vDaylight.addElement(""+rTimezoneAtray[7]) ;
		vDaylight.addElement(""+rTimezoneAtray[8]);
		vDaylight.addElement(""+rTimezoneAtray[9]);
		vDaylight.addElement("0");
		vDaylight.addElement("0");
		vDaylight.addElement("0");
		
		// Index 0 is packed as the bias, the standard bias is always packed as 0, and index 10 is
		// the daylight bias; index 5 is not read here.
		getConvertTimeZone(rTimezoneAtray[0], sStandardName, vStandard, 0,sDayLightName, vDaylight, rTimezoneAtray[10]);
		
		vDaylight = null;
		vStandard=null;
	}
	
	/**
	 * Fills a six by seven grid for the month of selectedDate, starting at the weekday of that
	 * date. With day 01 it is a month view: for a 30-day month starting Wednesday, row 0 is 0 0 0
	 * 1 2 3 4 and row 4 is 26 to 30 followed by two zeros. The grid is also kept in the dateboard
	 * field.
	 */
	public int[][] storeDate(String selectedDate) {
		setMonthDate(selectedDate);
		if(dateboard != null) {dateboard = null;}
		dateboard = new int [6][7];
		int whichday = 0;
		int nextDate = 1;
		
		for(int weekRow = 0;weekRow < dateboard.length;weekRow++) {
			for(int weekColumn = 0;weekColumn < dateboard[0].length;weekColumn++) {
				// A cell gets a day only once whichday has reached the first day's column and days
				// remain; every other cell stays 0.
				if((whichday >= iDays) && (nextDate <= lastDate)) {
					dateboard[weekRow][weekColumn] = nextDate;
					nextDate++;
				}
				else {
					dateboard[weekRow][weekColumn] = 0;
				}
				whichday++;
			}
		}
				
		return dateboard;
	}

	/**
	 * Sets iYear, the 0-based iMonth, iDate, iDays as the weekday of that date with 0 for Sunday,
	 * and lastDate, all of which storeDate reads.
	 */
	private void setMonthDate(String SD) {
		Calendar cal = Calendar.getInstance();
		calendar = cal;
		iYear = Integer.parseInt(SD.substring(0, 4));
		iMonth = Integer.parseInt(SD.substring(4, 6));
		iMonth--;
		
		iDate = Integer.parseInt(SD.substring(6, 8));
		
		calendar.set(Calendar.YEAR, iYear);
		calendar.set(Calendar.MONTH, iMonth);
		calendar.set(Calendar.DATE,iDate);
		
		iDays = calendar.get(Calendar.DAY_OF_WEEK); // weekday of the date, Sunday = 1
		iDays--;			
		
		lastDate = getDaysInMonth(iMonth);
		// Gregorian leap rule: 2024 and 2000 give February 29 days, 1900 gives 28.
		if ((iYear%4 == 0 && iYear%100 != 0 || iYear%400 == 0) && iMonth == Calendar.FEBRUARY) lastDate++;		
	}
	
	/**
	 * Takes a 0-based Calendar month and returns its non-leap length; any value outside 0 to 11
	 * returns 0.
	 */
	public int  getDaysInMonth(int month) {
		
		int days = 0;
		
		switch(month) {
		case Calendar.JANUARY :
			days = 31;
			break;
		case Calendar.FEBRUARY :
			days = 28;
			break;
		case Calendar.MARCH :
			days = 31;
			break;
		case Calendar.APRIL :
			days = 30;
			break;
		case Calendar.MAY :
			days = 31;
			break;
		case Calendar.JUNE :
			days = 30;
			break;
		case Calendar.JULY :
			days = 31;
			break;
		case Calendar.AUGUST :
			days = 31;
			break;
		case Calendar.SEPTEMBER :
			days = 30;
			break;
		case Calendar.OCTOBER :
			days = 31;
			break;
		case Calendar.NOVEMBER :
			days = 30;
			break;
		case Calendar.DECEMBER :
			days = 31;
			break;
		}
		
		return days;
	}
	
	/**
	 * Parses YYYYMMDD, one skipped character and HHMMSS as a device-zone time with milliseconds 0;
	 * 20240310T020000Z is March 10, 2024 at 02:00 local. Any parse or length failure returns 0,
	 * which callers such as convertTimeL_G_L treat as no value.
	 */
	public long convertYYYYMMDDHHMMSS_Millisecond(String eveDate) {
		lMillisecond = 0;
		try {
			sYear = eveDate.substring(0, 4);  // Year
			sMonth = eveDate.substring(4, 6); // Month
			sDate = eveDate.substring(6, 8); // Date
			iYear = Integer.parseInt(sYear);	
			iMonth = Integer.parseInt(sMonth);
			iMonth--;
			
			iDate = Integer.parseInt(sDate);

			// The year, month and date text fields are reused to hold the hour, minute and second
			// text.
			sYear = eveDate.substring(9, 11); // Hours
			sMonth = eveDate.substring(11, 13); // Min
			sDate = eveDate.substring(13, 15); // Seconds
			
			calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, iYear);
			calendar.set(Calendar.MONTH, iMonth);
			calendar.set(Calendar.DAY_OF_MONTH, iDate);
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sYear));  // does the hours		
			calendar.set(Calendar.MINUTE, Integer.parseInt(sMonth));
			calendar.set(Calendar.SECOND, Integer.parseInt(sDate));
			calendar.set(Calendar.MILLISECOND, 0);
			
			lMillisecond = calendar.getTimeInMillis();
			calendar = null;
			sYear = null;
			sMonth = null;
			sDate = null;
			
		} catch (Exception ie) {
		}
		
		return lMillisecond;
	}
	
	/**
	 * Same parse on a GMT calendar: TimeZone.getTimeZone returns GMT for an ID it cannot
	 * understand, such as "0".
	 */
	public long convertYYYYMMDDHHMMSS_UTC_Millisecond(String eveDate) {

		lMillisecond = 0;
		try {
			sYear = eveDate.substring(0, 4);  // Year
			sMonth = eveDate.substring(4, 6); // Month
			sDate = eveDate.substring(6, 8); // Date
			iYear = Integer.parseInt(sYear);	
			iMonth = Integer.parseInt(sMonth);
			iMonth--;
			
			iDate = Integer.parseInt(sDate);

			sYear = eveDate.substring(9, 11); // Hours
			sMonth = eveDate.substring(11, 13); // Min
			sDate = eveDate.substring(13, 15); // Seconds

			calendar = null;
			calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("0"));
			
			calendar.set(Calendar.YEAR, iYear);
			calendar.set(Calendar.MONTH, iMonth);
			calendar.set(Calendar.DAY_OF_MONTH, iDate);
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sYear));  // does the hours
			calendar.set(Calendar.MINUTE, Integer.parseInt(sMonth));
			calendar.set(Calendar.SECOND, Integer.parseInt(sDate));
			calendar.set(Calendar.MILLISECOND, 0);

			lMillisecond = calendar.getTimeInMillis();
			calendar = null;
			sYear = null;
			sMonth = null;
			sDate = null;

		} catch (Exception ie) {
		}
		return lMillisecond;
	}
	
	/**
	 * Formats an instant in the device zone as YYYYMMDDTHHMMSSZ, zero-padding month, day and time
	 * parts but not the year; one hour after the epoch on a device set to GMT gives
	 * 19700101T010000Z. On failure it returns the previous dateYYMMDD.
	 */
	public String convertMilliSecond_YYYYMMDDHHMMSS(long millisecond) 
	{
		try  {
			calendar = null;
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(millisecond);
			iYear = calendar.get(Calendar.YEAR);
			iMonth = calendar.get(Calendar.MONTH);
			iMonth++;
			iDate =  calendar.get(Calendar.DATE);
			
			dateYYMMDD = "";

			dateYYMMDD = dateYYMMDD+iYear;
			if(iMonth < 10) {
				dateYYMMDD = dateYYMMDD+"0";
			}
			dateYYMMDD = dateYYMMDD+iMonth;
			if(iDate < 10) {
				dateYYMMDD = dateYYMMDD+"0";
			}
			dateYYMMDD = dateYYMMDD+iDate;
			dateYYMMDD = dateYYMMDD+"T";
			iYear = calendar.get(Calendar.HOUR_OF_DAY);
			if(iYear < 10) {
				dateYYMMDD = dateYYMMDD+"0";
			}
			dateYYMMDD = dateYYMMDD+iYear;
			iMonth = calendar.get(Calendar.MINUTE);
			if(iMonth < 10) {
				dateYYMMDD = dateYYMMDD+"0";
			}
			dateYYMMDD = dateYYMMDD+String.valueOf(iMonth);
			iDate = calendar.get(Calendar.SECOND);
			if(iDate < 10) {
				dateYYMMDD = dateYYMMDD+"0";
			}
			dateYYMMDD = dateYYMMDD+iDate;
			dateYYMMDD = dateYYMMDD+"Z";
			calendar = null;
		} catch(Exception e) {
		}
		return dateYYMMDD;
	}

	/**
	 * GMT counterpart of the formatter above and the inverse of
	 * convertYYYYMMDDHHMMSS_UTC_Millisecond.
	 */
	public String convert_UTC_MilliSecond_YYYYMMDDHHMMSS(long millisecond) {

		try  {
			calendar = null;
			calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("0"));
			calendar.setTimeInMillis(millisecond);
			iYear = calendar.get(Calendar.YEAR);
			iMonth = calendar.get(Calendar.MONTH);
			iMonth++;
			iDate =  calendar.get(Calendar.DATE);

			dateYYMMDD = "";

			dateYYMMDD = dateYYMMDD+iYear;
			if(iMonth < 10) {
				dateYYMMDD = dateYYMMDD+"0";
			}
			dateYYMMDD = dateYYMMDD+iMonth;
			if(iDate < 10) {
				dateYYMMDD = dateYYMMDD+"0";
			}
			dateYYMMDD = dateYYMMDD+iDate;
			dateYYMMDD = dateYYMMDD+"T";
			iYear = calendar.get(Calendar.HOUR_OF_DAY);
			if(iYear < 10) {
				dateYYMMDD = dateYYMMDD+"0";
			}
			dateYYMMDD = dateYYMMDD+iYear;
			iMonth = calendar.get(Calendar.MINUTE);
			if(iMonth < 10) {
				dateYYMMDD = dateYYMMDD+"0";
			}
			dateYYMMDD = dateYYMMDD+String.valueOf(iMonth);
			iDate = calendar.get(Calendar.SECOND);
			if(iDate < 10) {
				dateYYMMDD = dateYYMMDD+"0";
			}
			dateYYMMDD = dateYYMMDD+iDate;
			dateYYMMDD = dateYYMMDD+"Z";
			calendar = null;
		} catch(Exception ie)  {
		}
		return dateYYMMDD;
	}

	/**
	 * Local midnight of a YYYYMMDD date; unlike the parsers above it lets parse errors propagate.
	 */
	public long convertYYYYMMDDToMilliS(String Date1) {
		calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR,Integer.parseInt(Date1.substring(0, 4)));	//Year
		calendar.set(Calendar.MONTH,Integer.parseInt(Date1.substring(4, 6)) -1);		//Month
		calendar.set(Calendar.DATE,Integer.parseInt(Date1.substring(6, 8)));	//Date
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);
		long lMillis = calendar.getTime().getTime();
		return lMillis;
	}

	/**
	 * Device-local date of the instant as eight digits, such as 20240105.
	 */
	public String convertMilliSToYYYYMMDD(long milliseconds) {
	    StringBuffer buffer = new StringBuffer();
	    calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);
		buffer.append(calendar.get(Calendar.YEAR));
		int iLDate = calendar.get(Calendar.MONTH)+1;
		if(iLDate < 10) {
		    buffer.append("0");
		}
		buffer.append(iLDate);
		iLDate = calendar.get(Calendar.DAY_OF_MONTH);
		if(iLDate < 10) {
		    buffer.append("0");
		}
		buffer.append(iLDate);
	    return buffer.toString();
	}
		
	/**
	 * Short label for an email time: the GMT-shifted date is compared with
	 * StringUtil.sCurrentDate, giving HH:MM for the current day, so 20240105T093000Z against
	 * 20240105 gives 09:30, and otherwise a month name and a two-digit day.
	 */
	public String getEmailDateTime(long lTime) {
		String Time = "";
		try {
			String date = convertTime_UTC_L_G_L(lTime, false);
			if(date.substring(0,8).equals(StringUtil.sCurrentDate)) {
				Time = date.substring(9, 11);
				Time = Time+":";
				Time = Time+date.substring(11, 13);
			} else {
				try {
					Time = saMonth[Integer.parseInt(date.substring(4, 6))-1];
					Time = Time+" ";
					Time = Time+date.substring(6, 8);
				} catch (Exception ie) {
					// Falls back to MM-DD-YYYY when the month name lookup fails.
					Time = ""; 
					Time = date.substring(4, 6);
					Time = Time + "-"+date.substring(6, 8);
					Time = Time + "-"+date.substring(0, 4);
				}
			}
		} catch (Exception ie) {
		}
		// Any other failure returns an empty string.
		return Time;
	}

	/**
	 * Turns the HH of a YYYYMMDDTHHMM time into unpadded 12-hour text: hour 0 gives 12:MM a.m, 12
	 * gives 12:MM p.m and 15 gives 3:MM p.m.
	 */
	public String getDayViewDisplayTime(String startDate) {
		int startHour = Integer.parseInt(startDate.substring(9, 11));
		String displayTime;
		if(startHour > 12) {
			displayTime =""+(startHour - 12);
		} else {
			displayTime =""+startHour;
		}
		if(displayTime.equals("0")) {
			displayTime ="12";
		}
		displayTime = displayTime + ":";
		displayTime = displayTime + startDate.substring(11, 13);
		if(startHour >= 12) {
			displayTime = displayTime + " p.m";
		} else {
			displayTime = displayTime + " a.m";
		}
		return displayTime;
	}
	
	/**
	 * Moves a day-of-week bit mask, bit 0 for Sunday, by one day when the event-zone and
	 * account-zone conversions of the time land on different dates. Mask 2 moved forward becomes
	 * 4, and Saturday's 64 becomes Sunday's 1. Any exception returns the mask unchanged.
	 */
	public int adjustDayOfWeek(String eventLocalDate, String TimeZone, int dayofWeek) {
		int idaysOFWeek = 0;
		try {
		    // date applies the event block's bias and daylight rules, newLocalDate the account
		    // offsets; both subtract their offset from the same start.
		    String date = getOriginalTime(eventLocalDate, TimeZone);
		    String newLocalDate = convertTimeL_G_L(convertYYYYMMDDHHMMSS_Millisecond(eventLocalDate), false);
		    if(newLocalDate.substring(0,8).equals(date.substring(0,8))) {
		    	idaysOFWeek = dayofWeek;
		    } else {
		    	// Both texts are parsed in the device zone and compared in seconds: a later
		    	// account-side time moves each selected day forward, an earlier one back.
		    	long lEventstart = convertYYYYMMDDHHMMSS_Millisecond(newLocalDate)/1000;
		    	long lOriginalTime = convertYYYYMMDDHHMMSS_Millisecond(date)/1000;
		    	Vector day =daysScheduler(dayofWeek);
		    	int iday = day.size();
		    	int jj= -1;
		    	Vector day2 = new Vector();
		    	String DayOfWeek = null;
		    	if(lEventstart > lOriginalTime) {
		    		for(int i=0;i < iday;i++) {
		    			DayOfWeek = day.elementAt(i).toString().trim();
		    			// Strips optional braces around a day name, keeping the text between them.
		    			jj = DayOfWeek.indexOf("{");
		    			if (jj>-1)	{ 
		    				DayOfWeek =	DayOfWeek.substring(jj+1, DayOfWeek.length());
		    			}
		    			jj = DayOfWeek.indexOf("}");				
		    			if (jj>-1) { 
		    				DayOfWeek = DayOfWeek.substring(0,jj); 
		    			}
		    			
		    			DayOfWeek = getEditDay(DayOfWeek, true);
		    			day2.addElement(DayOfWeek);
		    		}
		    	} else {
		    		for(int i=0;i < iday;i++) {
		    			DayOfWeek = day.elementAt(i).toString().trim();
		    			jj = DayOfWeek.indexOf("{"); 
		    			if (jj>-1)	{ 
		    				DayOfWeek =	DayOfWeek.substring(jj+1, DayOfWeek.length());
		    			}
		    			jj =	DayOfWeek.indexOf("}");
		    			if (jj>-1) { 
		    				DayOfWeek =DayOfWeek.substring(0,jj); 
		    			}
		    			DayOfWeek = getEditDay(DayOfWeek, false);
		    			day2.addElement(DayOfWeek);
		    		}
		    	}
		    	// Rebuilds the bit mask from the shifted names.
		    	idaysOFWeek = getDaysinNumber(day2);
		    }
		} catch (Exception exc) {
			idaysOFWeek = dayofWeek;
		}
		return idaysOFWeek;
	}
	

	/**
	 * Converts a YYYYMMDDTHHMMSS time by the zone in the Base64 block TimeZone: TimeStamp decodes
	 * the block, then the bias in minutes, plus the daylight bias inside the daylight period, is
	 * subtracted. The result is device-local YYYYMMDDTHHMMSSZ text.
	 */
	public String getOriginalTime(String Date,String TimeZone) throws Exception {
		long starttime = convertYYYYMMDDHHMMSS_Millisecond(Date);
		TimeStamp(TimeZone);

		// Same order as StringUtil.vTimeZoneData: 0 bias, 1 to 4 standard month, selector, week
		// and hour, 5 standard bias, 6 to 9 the daylight fields, 10 daylight bias.
		int OtimezoneAtray[] ={bias,convertStringIntoInteger(standardDateTime.elementAt(1).toString()), 
				convertStringIntoInteger(standardDateTime.elementAt(2).toString()),convertStringIntoInteger(standardDateTime.elementAt(3).toString()), 
				convertStringIntoInteger(standardDateTime.elementAt(4).toString()),standardBias,convertStringIntoInteger(daylightDate.elementAt(1).toString()), 
				convertStringIntoInteger(daylightDate.elementAt(2).toString()),convertStringIntoInteger(daylightDate.elementAt(3).toString()), 
				convertStringIntoInteger(daylightDate.elementAt(4).toString()),daylightBias};

		int int_month = convertStringIntoInteger(Date.substring(4, 6));
		int int_date = convertStringIntoInteger(Date.substring(6, 8));
		String stTime;
		if(OtimezoneAtray[10] != 0) {
		    StringBuffer sb = new StringBuffer();
		    sb.append(Date.substring(0, 4));
		    if(int_month < 10) {
		    	sb.append("0");
		    }
		    sb.append(int_month);
		    sb.append("01");
		    stTime = sb.toString();
		    
		    // Finds the month's first Sunday: getDay gives 1 for Sunday, so day becomes the
		    // 0-based weekday of the 1st. If the 1st is a Wednesday, day is 3 and 7 - 3 + 1 gives
		    // the 5th.
		    int day = getDay(getDayofDate(stTime)) - 1;
		    if(day != 0) {
		    	day = 7 - day;
		    	StringBuffer sb1 = new StringBuffer();
		    	sb1.append(Date.substring(0, 4));
		    	if(int_month < 10) {
		    		sb1.append("0");
		    	}
		    	sb1.append(int_month);
		    	day++;
		    	if(day < 10) {
		    		sb1.append("0");
		    	}
		    	sb1.append(day);
		    	stTime = sb1.toString();
		    }
		    // Months strictly between the daylight month and the standard month lie wholly in the
		    // daylight period, so both biases are subtracted.
		    if(OtimezoneAtray[6] < int_month && int_month < OtimezoneAtray[1]) {
		    	starttime -= (OtimezoneAtray[0]*60000);
		    	starttime -= (OtimezoneAtray[10]*60000);
		    } else if(OtimezoneAtray[6] == int_month) {
		    	// In the daylight month, adds week - 1 weeks to the first Sunday; if that leaves
		    	// the month, as week 5 can, it steps back seven days. Dates on or after that
		    	// Sunday count as daylight.
		    	day = (OtimezoneAtray[8]-1)*7;
		    	if(day != 0) {
		    		// getEndDate pads the date-only text to midnight, and it reads and may change
		    		// the daylight flags while doing so.
		    		stTime = getEndDate(stTime, day, true); 
		    	}
		    	int date = convertStringIntoInteger(stTime.substring(4, 6));
		    	if(int_month != date) {
		    		stTime = getEndDate(stTime, 7, false); 
		    	}
		    	date = convertStringIntoInteger(stTime.substring(6, 8));
		    	if(int_date >= date) {
		    		starttime -= (OtimezoneAtray[0]*60000);
		    		starttime -= (OtimezoneAtray[10]*60000);
		    	}
		    } else if(OtimezoneAtray[1] == int_month) {
		    	// In the standard month the same Sunday search uses the standard week, and dates
		    	// before that Sunday still count as daylight.
		    	day = (OtimezoneAtray[3]-1)*7;
		    	if(day != 0) {
		    		stTime = getEndDate(stTime, day, true); 
		    	}
		    	int date = convertStringIntoInteger(stTime.substring(4, 6));
		    	if(int_month != date) {
		    		stTime = getEndDate(stTime, 7, false); 
		    	}
		    	date = convertStringIntoInteger(stTime.substring(6, 8));
		    	if(int_date < date) {
		    		starttime -= (OtimezoneAtray[0]*60000);
		    		starttime -= (OtimezoneAtray[10]*60000);
		    	}
		    } else {
		    	// Any other month, and every month when the daylight bias is 0, gets only the
		    	// bias.
		    	starttime -= (OtimezoneAtray[0]*60000);
		    }
		}
		else {
			starttime -= (OtimezoneAtray[0]*60000);
		}

		stTime = convertMilliSecond_YYYYMMDDHHMMSS(starttime);
		OtimezoneAtray = null;
		return stTime;		
	}

	/**
	 * Decodes the Base64 zone block into byteInt, gives the two date vectors fresh empty Vectors
	 * and unpacks everything with getTimeZone; it must run before code that reads bias,
	 * daylightBias or the date vectors.
	 */
	public void TimeStamp(String TimeZone) throws Exception {

		byteArray = null;

		byteArray =  Base64.decode(TimeZone);

		byteInt = byteArray;

		standardDateTime = new Vector();
		daylightDate =new Vector();

		getTimeZone();
	}


	/**
	 * Throws NumberFormatException on non-numeric text; the text is not trimmed here.
	 */
	private int convertStringIntoInteger(String data) {
		return Integer.parseInt(data);
	}

	/**
	 * Weekday name of a YYYYMMDD date from sWeek; it uses a local Calendar, not the shared field.
	 */
	public String getDayofDate(String Date) {

		int iPresentDate = convertStringIntoInteger(Date.substring(6, 8));
		int iPresentMonth = Integer.parseInt(Date.substring(4, 6));
		int iPresentYear = Integer.parseInt(Date.substring(0, 4));

		int month = iPresentMonth-1;
		int date = iPresentDate;

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, iPresentYear);
		calendar.set(Calendar.MONTH,month);
		calendar.set(Calendar.DATE,date);
		return this.getRecognizeDays(calendar.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * dayNumber is Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday.
	 */
	public String getRecognizeDays(int dayNumber) {
		return sWeek[dayNumber-1];
	}

	/**
	 * Inverse of getRecognizeDays: returns 1 to 7 for a name in sWeek, and 1 when the name is not
	 * found.
	 */
	public int getDay(String day) {

		int iIDate = 1;

		for(int i=0;i<7;i++) {
			if(sWeek[i].equals(day)) {
				iIDate = i+1;
				break;
			}
		}
		return iIDate ;
	}


	/**
	 * The start flag is cleared once the event's daylight bias has been added and the end flag
	 * once it has been taken back; cleanDaylightVariables and a change of year set both again.
	 */
	boolean daylight_Start_Flag = true, daylight_End_Flag = true;   // whether the daylight start / end shift is still pending
	/**
	 * Adds or subtracts a number of days to the start date, adjusting for daylight saving.
	 */
	String monthDate = "";
		
	/**
	 * Steps from StartDate by interval days and returns the date of the occurence-th weekday met,
	 * so weekend days do not use up occurrences of a weekdays-only series.
	 */
	public String getWeekdayEndDate(String StartDate, int interval, int occurence) {
		// The start date itself counts when it is a weekday; wd is Calendar.DAY_OF_WEEK, so 1 and
		// 7 skip Sunday and Saturday. A Friday start with interval 1 and occurence 2 counts
		// Friday, skips Saturday and Sunday, and returns Monday.
		String weekdayDate = StartDate;
		for (int n = 0, wd; ; weekdayDate = getEndDate(weekdayDate, interval, true)) {
			wd = getDayofDate_Int(weekdayDate);
			if (wd != 1 && wd != 7 && ++n >= occurence) {
				return weekdayDate;
			}
		}
	}

	/**
	 * Adds or subtracts whole days to a YYYYMMDD or YYYYMMDDTHHMMSS date in the device zone and
	 * keeps the start's clock hour across device clock changes. When the event zone differs from
	 * the account zone it also applies the event's daylight bias once on entering and once on
	 * leaving its daylight period, tracked by the two flags.
	 */
	public String getEndDate(String StartDate, int NumberOfDays, boolean isAdd) {

		// A date-only value gets midnight so the hour digits read below exist.
		if(StartDate.length() < 9) {
		    StartDate = StartDate+"T000000Z";
		}

		lDateED = convertYYYYMMDDHHMMSS_Millisecond(StartDate);	
		// The L suffix keeps the product in long; as int, 25 days would overflow, since 25 times
		// 86,400,000 is 2,160,000,000, above 2,147,483,647.
		lNODED = NumberOfDays * 86400000L;
		
		if(isAdd) {
		    lDateED += lNODED;
		} else {
		    lDateED -= lNODED;
		}
		
		// A result in another year falls under another year's daylight period, so both shifts
		// become pending again.
		if(!(StartDate.substring(0,4).equals(convertMilliSecond_YYYYMMDDHHMMSS(lDateED).substring(0,4)))) {
		    daylight_Start_Flag = true;
		    daylight_End_Flag = true;
		}
		
		// Event-zone daylight shifts apply only when the event's bias or daylight bias differs
		// from the account's; TimeStamp and getAccountBiasDetails set the two pairs.
		if((accBias != bias) || ((accBias == bias) && (accDaylightBias != daylightBias))) {
			if ((daylightBias != 0) && daylight_Start_Flag) {
				// Builds the event zone's window for the result's year into l_daylight_start and
				// l_daylight_end.
				getDayLightTimes(convertMilliSecond_YYYYMMDDHHMMSS(lDateED));
				if((lDateED >= l_daylight_start)  && (lDateED <= l_daylight_end)) {
				    lDateED += (daylightBias * 60 * 1000);
				    daylight_Start_Flag = false;
				}
			} else if ((!daylight_Start_Flag && (lDateED > l_daylight_end)) && daylight_End_Flag) {
				// Once past the window end after a start shift, the daylight bias is removed a
				// single time.
				lDateED -= (daylightBias * 60 * 1000);
				daylight_End_Flag = false;
			}
		}
	    
		// A device clock change shows up as a different hour; the repair below runs only when the
		// two zones match.
		int acHour = Integer.parseInt(StartDate.substring(9,11));
		String sDates = convertMilliSecond_YYYYMMDDHHMMSS(lDateED);
		int conHour = Integer.parseInt(sDates.substring(9,11));
		if(acHour != conHour) { 
			if((accBias == bias) && (accDaylightBias == (daylightBias))) {
				// Adding one day to 23:00 across a change that moves the clock forward lands on
				// 00:00 of the following day, so an hour is removed to stay on 23:00 of the
				// intended day; the 0 to 23 case adds the hour instead.
				if((acHour == 23) && (conHour == 0)) {
					lDateED -= (60*60*1000);
					sDates = convertMilliSecond_YYYYMMDDHHMMSS(lDateED);
				} else if((acHour == 0) && (conHour == 23)) {
					lDateED += (60*60*1000);	
					sDates = convertMilliSecond_YYYYMMDDHHMMSS(lDateED);
				} else {
					// Other hour differences keep the computed date and reuse the start's time
					// text: 20240309T100000Z plus one day that reads 11:00 returns
					// 20240310T100000Z.
					sDates = sDates.substring(0,8)+StartDate.substring(8, StartDate.length());
				}
			}
		} 
	    
		// Clears the working fields so no value carries over to the next call.
		lDateED = 0;
		lNODED = 0;
		return sDates;
	}
	
	/**
	 * Returns the names of the days selected in the given day bit mask.
	 * @param daycount days of week as a bit mask, Sunday = 1
	 * @return Vector containing the names of the selected days
	 */
	public Vector daysScheduler(int daycount) {

	    Vector vScheduledDays = new Vector(); 
	    Vector daysIndex = new Vector();

	    // Only the low eight bits survive the cast and the loop reads seven, so bit k selects
	    // sWeek[k]; 65, bits 0 and 6, gives Sunday's and Saturday's names.
	    byte b =(byte) daycount;
	  
	    String selectedDays = null;
	    String sday = null;
	    byte tmp;
	  
	    for(int index =0; index<7; index++,b>>=1) {
		      tmp = (byte) (b & 1);
		if(tmp == 1) {
		    selectedDays = sWeek[index];
		    vScheduledDays.addElement(selectedDays);
		    sday = (String.valueOf(index+1));
		    daysIndex.addElement(sday);
		}
	    }
	    
	    return vScheduledDays;
	}

	/**
	 * Returns the next day's name when cond is true and the previous one otherwise, wrapping at
	 * both ends, so sWeek[6] with true gives sWeek[0]; an unknown name gives an empty string. The
	 * result is also left in sDate.
	 */
	public String getEditDay(String strDate, boolean cond) {
		sDate = "";
		if (strDate.equals(sWeek[0]) && cond) {
			sDate = sWeek[1];
		} else if (strDate.equals(sWeek[0])) {
			sDate = sWeek[6];
		}
		
		if (strDate.equals(sWeek[1]) && cond) {
			sDate = sWeek[2];
		} else if (strDate.equals(sWeek[1])) {
			sDate = sWeek[0];
		}
		
		if (strDate.equals(sWeek[2]) && cond) {
			sDate = sWeek[3];
		} else if (strDate.equals(sWeek[2])) {
			sDate = sWeek[1];
		}
		
		if (strDate.equals(sWeek[3]) && cond) {
			sDate = sWeek[4];
		} else if (strDate.equals(sWeek[3])) {
			sDate = sWeek[2];
		}
		
		if (strDate.equals(sWeek[4]) && cond) {
			sDate = sWeek[5];
		} else if (strDate.equals(sWeek[4])) {
			sDate = sWeek[3];
		}
		
		if (strDate.equals(sWeek[5]) && cond) {
			sDate = sWeek[6];
		} else if (strDate.equals(sWeek[5])) {
			sDate = sWeek[4];
		}
		
		if (strDate.equals(sWeek[6]) && cond) {
			sDate = sWeek[0];
		} else if (strDate.equals(sWeek[6])) {
			sDate = sWeek[5];
		}
		
		return sDate;
	}
	
	
	/**
	 * Inverse of daysScheduler: each name adds 2 to the power of its sWeek index, so Monday and
	 * Wednesday give 2 + 8 = 10; a repeated name is added twice and unknown names are ignored.
	 */
	public int getDaysinNumber(Vector date) {			
		int jj=0;
		int i=0;	
		
		for(int k=0; k<date.size(); k++) {
			if( date.elementAt(k).toString().equals(sWeek[0]) ) {
				jj=jj+1;
				i=i+1;
			}
			else if( date.elementAt(k).toString().equals(sWeek[1]) ) {
				jj=jj+2;
				i=i+1;
			}
			else if( date.elementAt(k).toString().equals(sWeek[2]) ) {
				jj=jj+4;
				i=i+1;
			}
			else if( date.elementAt(k).toString().equals(sWeek[3]) ) {
				jj=jj+8;
				i=i+1;
			}
			else if( date.elementAt(k).toString().equals(sWeek[4]) ) {
				jj=jj+16;
				i=i+1;
			}
			else if( date.elementAt(k).toString().equals(sWeek[5]) ) {
				jj=jj+32;
				i=i+1;
			}
			else if( date.elementAt(k).toString().equals(sWeek[6]) ) {
				jj=jj+64;
				i=i+1;
			}
		}	
		return jj;
	}
	
	/**
	 * Event-zone daylight window built by getDayLightTimes as device-local text and milliseconds,
	 * read by the recurrence methods.
	 */
	String daylight_Start = "";
	String daylight_End = "";
	long l_daylight_start = 0, l_daylight_end = 0;
	/**
	 * Builds the event zone's daylight window for the year of startDate, taking the end from
	 * standardDateTime and the start from daylightDate with the same Sunday rules as
	 * findTZRawOffset; TimeStamp must have filled both vectors. Unlike findTZRawOffset it does not
	 * catch errors.
	 */
	public void  getDayLightTimes(String startDate)  {
		daylight_Start = startDate.substring(0, 4);
		daylight_End = daylight_Start;
		int size = 0;
		
		size = Integer.parseInt(standardDateTime.elementAt(1).toString().trim());
		if(size < 10) {
			daylight_End = daylight_End + "0";
		}
		
		daylight_End = daylight_End+size;

		// Day 01 gives a month grid whose column 0 holds each row's Sunday.
		dateboard = storeDate(daylight_End+"01");
		
		size = Integer.parseInt(standardDateTime.elementAt(2).toString().trim());
		
		switch(size) {
		case 0:
			size = Integer.parseInt(standardDateTime.elementAt(3).toString().trim());
			switch(size) {
			case 1:
				if(dateboard[0][0] != 0) {
					if(dateboard[0][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[0][0];
				} else if(dateboard[1][0] != 0) {
					if(dateboard[1][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[1][0];
				} else if(dateboard[2][0] != 0) {
					if(dateboard[2][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[2][0];
				}
				break;
			case 2:
				if(dateboard[1][0] != 0) {
					if(dateboard[1][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[1][0];
				} else if(dateboard[2][0] != 0) {
					if(dateboard[2][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[2][0];
				} else if(dateboard[3][0] != 0) {
					if(dateboard[3][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[3][0];
				}
				break;
			case 3:
				if(dateboard[2][0] != 0) {
					if(dateboard[2][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[2][0];
				} else if(dateboard[3][0] != 0) {
					if(dateboard[3][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[3][0];
				} else if(dateboard[4][0] != 0) {
					if(dateboard[4][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[4][0];
				}
				break;
			case 4:
				if(dateboard[3][0] != 0) {
					if(dateboard[3][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[3][0];
				} else if(dateboard[4][0] != 0) {
					if(dateboard[4][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[4][0];
				} else if(dateboard[5][0] != 0) {
					if(dateboard[5][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[5][0];
				}
				break;
			case 5:
				if(dateboard[4][0] != 0 && dateboard[5][0] == 0) {
					if(dateboard[4][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[4][0];
				} else if(dateboard[5][0] != 0) {
					if(dateboard[5][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[5][0];
				} else if(dateboard[3][0] != 0) {
					if(dateboard[3][0] < 10) {
						daylight_End = daylight_End+"0";
					}
					daylight_End = daylight_End+dateboard[3][0];
				}
				break;
			}
			break;
		case 1:
			break;
		case 2:
		case 3:
			break;
		}

		daylight_End = daylight_End+"T";
		
		size = Integer.parseInt(standardDateTime.elementAt(4).toString().trim());
		if(size < 10) {
			daylight_End = daylight_End+"0";
		}

		daylight_End = daylight_End +size;
		daylight_End = daylight_End +"0000Z";

		l_daylight_end = convertYYYYMMDDHHMMSS_Millisecond(daylight_End);
		daylight_Start = startDate.substring(0, 4);
		size = Integer.parseInt(daylightDate.elementAt(1).toString().trim());
		
		if(size < 10) {
			daylight_Start = daylight_Start + "0";
		}

		daylight_Start = daylight_Start +size;
		dateboard = storeDate(daylight_Start+"01");

		size = Integer.parseInt(daylightDate.elementAt(2).toString().trim());
		switch(size) {
		case 0:
			size = Integer.parseInt(daylightDate.elementAt(3).toString().trim());
			// Week 2 moves to row 2 when row 0 has no Sunday, so it lands on the month's second
			// Sunday.
			if((size == 2) && dateboard[0][0] == 0) {
				size++;
			}
			switch(size) {
			case 1:
				if(dateboard[0][0] != 0) {
					if(dateboard[0][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[0][0];
				} else if(dateboard[1][0] != 0) {
					if(dateboard[1][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[1][0];
				} else if(dateboard[2][0] != 0) {
					if(dateboard[2][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[2][0];
				}
				break;
			case 2:
				if(dateboard[1][0] != 0) {
					if(dateboard[1][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[1][0];
				} else if(dateboard[2][0] != 0) {
					if(dateboard[2][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[2][0];
				} else if(dateboard[3][0] != 0) {
					if(dateboard[3][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[3][0];
				}
				break;
			case 3:
				if(dateboard[2][0] != 0) {
					if(dateboard[2][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[2][0];
				} else if(dateboard[3][0] != 0) {
					if(dateboard[3][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[3][0];
				} else if(dateboard[4][0] != 0) {
					if(dateboard[4][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[4][0];
				}
				break;
			case 4:
				if(dateboard[3][0] != 0) {
					if(dateboard[3][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[3][0];
				} else if(dateboard[4][0] != 0) {
					if(dateboard[4][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[4][0];
				} else if(dateboard[5][0] != 0) {
					if(dateboard[5][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[5][0];
				}
				break;
			case 5:
				if(dateboard[4][0] != 0 && dateboard[5][0] == 0) {
					if(dateboard[4][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[4][0];
				} else if(dateboard[5][0] != 0) {
					if(dateboard[5][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[5][0];
				} else if(dateboard[3][0] != 0) {
					if(dateboard[3][0] < 10) {
						daylight_Start = daylight_Start+"0";
					}
					daylight_Start = daylight_Start+dateboard[3][0];
				}
				break;
			}
			break;
		case 1:
			break;
		case 2:
		case 3:
			break;
		}

		daylight_Start = daylight_Start+"T";
		size = Integer.parseInt(daylightDate.elementAt(4).toString().trim());
		if(size < 10) {
			daylight_Start = daylight_Start+"0";
		}
		daylight_Start = daylight_Start +size;
		daylight_Start = daylight_Start +"0000Z";
				
		// Both bounds are parsed in the device zone; a bound that got no day appended fails to
		// parse and becomes 0.
		l_daylight_start = convertYYYYMMDDHHMMSS_Millisecond(daylight_Start);
	}
	
	
	/**
	 * Makes both daylight shifts pending again; call it before expanding a new recurrence so flags
	 * from an earlier series do not carry over.
	 */
	public void cleanDaylightVariables() {
		daylight_Start_Flag = true;
		daylight_End_Flag = true;
	}
		
	/**
	 * Loads accBias from index 0 and accDaylightBias from index 10 of the account zone; the
	 * recurrence methods compare these with the event's bias and daylightBias.
	 */
	public void getAccountBiasDetails() {
		if (StringUtil.vTimeZoneData == null) {
			readCalTimeZoneData();
		}
		
		accBias = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(0).toString().trim());
		accDaylightBias = Integer.parseInt(StringUtil.vTimeZoneData.elementAt(10).toString().trim()); 
	}
	
	/**
	 * Used when the event has no daylight bias: true means the original date lies outside the
	 * account's daylight window, so landing inside it adds an hour.
	 */
	boolean offsetAdd = true;
	
	/**
	 * Finds the first occurrence on or after recSDate's day, keeping originalDate's time. rtype 1
	 * steps interval weeks, other types with interval above 1 step interval days, and otherwise
	 * the date jumps straight to recSDate's day. January 1 at 10:00 with rtype 1, interval 2 and
	 * recSDate January 20 steps to January 15 and then 29. The result is also left in sDate.
	 */
	protected String getRecurStDate(String originalDate, int interval, int rtype, String recSDate) {
	    String incrDate = recSDate.substring(0,8);
	    incrDate += originalDate.substring(8);
	    long lDate = convertYYYYMMDDHHMMSS_Millisecond(originalDate);
	    long lNOD = convertYYYYMMDDHHMMSS_Millisecond(incrDate);
	    
	    // Marks the start shift done when the original date already lies inside the event's
	    // daylight window, so the bias is not added again.
	    if(((accBias != bias) || ((accBias == bias) && (accDaylightBias != daylightBias)))) {
		if ((daylightBias != 0) && daylight_Start_Flag) {
			getDayLightTimes(originalDate);
			if((lDate >= l_daylight_start)  && (lDate <= l_daylight_end)) {
			    daylight_Start_Flag = false;
			}
		}
	    }
	    
	    // An originalDate already on or after the target skips all stepping and is returned
	    // unchanged.
	    if(lDate < lNOD) {
		long difference = 0;
		if(rtype == 1) {
			difference += (interval * 7 * 86400000L);
			while(lDate < lNOD) {
				lDate += difference;
			}
		}else if(interval > 1) {
			difference += (interval * 86400000L);
			while(lDate < lNOD) {
				lDate += difference;
			}
		} else {
			lDate = lNOD;
		}
		
		// Same event-zone daylight handling as getEndDate, applied to the stepped date.
		if(((accBias != bias) || ((accBias == bias) && (accDaylightBias != daylightBias)))) {
		    incrDate = convertMilliSecond_YYYYMMDDHHMMSS(lDate);
		    if ((daylightBias != 0) && daylight_Start_Flag) {
			getDayLightTimes(incrDate);
			if((lDate >= l_daylight_start)  && (lDate <= l_daylight_end)) {
			    lDate += (daylightBias * 60 * 1000);
			    daylight_Start_Flag = false;
			}
		    } else if (!daylight_Start_Flag) {
			getDayLightTimes(incrDate);
			if(!((lDate <= l_daylight_end) && (lDate >= l_daylight_start)) && daylight_End_Flag) {
				lDate -= (daylightBias * 60 * 1000);
				daylight_End_Flag = false;
			}
		    }
		    // After moving to another year the flags are reset from that year's window: inside it
		    // only the end shift stays pending, outside it both do.
		    if(((daylightBias != 0) && !(originalDate.substring(0,4).equals(incrDate.substring(0,4))))) {
			getDayLightTimes(incrDate);
			if((lDate >= l_daylight_start)  && (lDate <= l_daylight_end)) {
			    daylight_End_Flag = true;
			} else {
			    daylight_Start_Flag = true;
			    daylight_End_Flag = true;
			}
		    }
		}
		    // event without daylight bias while the account zone uses daylight saving
		    if((daylightBias == 0) && (accDaylightBias != 0)) {
			// Checks the original and the stepped date against the account's window from
			// findTZRawOffset, which also resets the static offsets; moving into the window adds
			// one hour, 3,600,000 ms, and moving out removes one.
			offsetAdd = true;
			findTZRawOffset(originalDate);
			long orgDL = convertYYYYMMDDHHMMSS_Millisecond(originalDate);
			if((orgDL >= lDL_SD) && (orgDL <= lDL_ED)) {
			    offsetAdd = false;
			}
			findTZRawOffset(convertMilliSecond_YYYYMMDDHHMMSS(lDate));
			if((lDate >= lDL_SD) && (lDate <= lDL_ED)) {
			    if(offsetAdd) {
				lDate += (3600000);
			    }
			} else {
			    if(!offsetAdd) {
				lDate -= (3600000);
			    }
			}
		    }
		originalDate = convertMilliSecond_YYYYMMDDHHMMSS(lDate);
	    }
	    
	    this.sDate = originalDate;
	    return sDate;
	}

	/**
	 * Advances a monthly or yearly occurrence one interval at a time until its YYYYMMDD is not
	 * before recSDate's, and returns it. dayofMonth -1 uses the nth-weekday rule of
	 * getMonthlyNthDate; any other value is a fixed day through RecurMonthlyEvent.
	 */
	public String getRecurMonthlyStDate(String originalDate,int intrvl, int dayofMonth, int instance, Vector weekDays, boolean monthDays, String recSDate) {
	    
	    // Eight-digit dates compare correctly as strings because every field has a fixed width.
	    if(originalDate.substring(0, 8).compareTo(recSDate.substring(0, 8)) < 0 ) {
				while(originalDate.substring(0, 8).compareTo(recSDate.substring(0, 8)) < 0) {
					if(dayofMonth == -1) {
						originalDate = getMonthlyNthDate(originalDate,instance,intrvl,1, originalDate.substring(4, 6),weekDays,monthDays);
					} else {
						originalDate = RecurMonthlyEvent(originalDate,dayofMonth,intrvl,1, originalDate.substring(4, 6),monthDays);	
					}
				}
				return originalDate;
	    }
	    
	    // Already on or after the target: the rule runs once with flag 0, which keeps the month
	    // and only recomputes the day.
	    if(dayofMonth == -1) {
				originalDate = getMonthlyNthDate(originalDate,instance,intrvl,0, originalDate.substring(4, 6),weekDays,monthDays);
	    } else {
				originalDate = RecurMonthlyEvent(originalDate,dayofMonth,intrvl,0, originalDate.substring(4, 6),monthDays);	
	    }
	    
	    return originalDate;
	}

	/**
	 * Returns the date picked by instance, 1 to 4 for first to fourth and 5 for last, among the
	 * days in weekDays, in orgDate's month or intrvl months or years later when flag is positive,
	 * with orgDate's time text. Five days mean weekdays, seven any day, one that weekday, and any
	 * other count Sunday and Saturday.
	 */
	public String getMonthlyNthDate(String orgDate, int instance, int intrvl, 
	    int flag, String Month, Vector weekDays, boolean monthDays) {
		int count =0;
	    	int iPresentMonth = Integer.parseInt(Month);
		int iPresentYear = Integer.parseInt(orgDate.substring(0, 4));
            	StringBuffer buffer = new StringBuffer();
		

		iDate = Integer.parseInt(orgDate.substring(6, 8));

		// Steps from the 1st, so only the month and year of the result are used.
		if(flag > 0) {
		    
			Calendar calendar = Calendar.getInstance();
			calendar.set(iPresentYear,iPresentMonth-1,1);
			if(monthDays) {
				calendar.add(Calendar.MONTH, intrvl);
			} else {
				calendar.add(Calendar.YEAR, intrvl);
			}
			iPresentMonth = calendar.get(Calendar.MONTH) + 1; 
			iPresentYear = calendar.get(Calendar.YEAR);
		} 
		buffer.append(iPresentYear);
		
		if(iPresentMonth < 10) {
		    buffer.append("0");
		}
		buffer.append(iPresentMonth);  
		// instance becomes 0-based: 0 to 3 for first to fourth and 4 for last.
		instance--;
		StringBuffer sbPRDate =null; 	
		sbPRDate = buffer;
		
		Calendar calendar = Calendar.getInstance();
		
		calendar.set(iPresentYear,iPresentMonth-1,1);
		
				
		// The grid is built here as in storeDate, but into the shared counter fields.
		iDays = calendar.get(Calendar.DAY_OF_WEEK); // weekday of the first day, Sunday = 1
		iDays--;			
		
		lastDate = getDaysInMonth(calendar.get(Calendar.MONTH));
		if ((iPresentYear%4 == 0 && iPresentYear%100 != 0 || iPresentYear%400 == 0) && (calendar.get(Calendar.MONTH) == Calendar.FEBRUARY))
		{
			lastDate++;
		}
		
		dateboard = new int [6][7];
		
		
		whichday = 0;
		nextDate = 1;
		
		for(weekRow = 0;weekRow < dateboard.length;weekRow++) {
			
			for(int column = 0;column < dateboard[0].length;column++) {
				if((whichday >= iDays) && (nextDate <= lastDate)) {
					dateboard[weekRow][column] = nextDate;
					nextDate++;
				}
				else {
					dateboard[weekRow][column] = 0;
				}
				whichday++;
			}
		}
		iDate =  -1;
		if(weekDays.size() != 1) {
		    count =0;
		    if(weekDays.size() == 5) { // Monday to Friday
			// Counts set weekday cells, columns 1 to 5, through rows 0 to 3 and stops at number
			// instance; a month starting Wednesday with instance 2 skips the 1st and 2nd and picks
			// the 3rd, its third weekday.
			if(instance < 4) {
			    count =0;
			    for(weekRow =0; weekRow < 4; weekRow++) {
					for(weekColumn =1; weekColumn < (dateboard[0].length-1); weekColumn++) {
						if((dateboard[weekRow][weekColumn] != 0)) {
							if(count != instance) {
								count++;
								continue;
							}
							 iDate = dateboard[weekRow][weekColumn];
						}
						if(iDate > 0) {
							break;
						}
				    }
					if(iDate > 0) {
						break;
					}
			    }
			} else {
			    // Last weekday: uses row 5 when its Monday is set, steps back a row when the row's
			    // Monday is empty, then takes the rightmost set cell from Friday down; a 30-day
			    // month starting Wednesday gives row 4 and Thursday the 30th.
			    if(dateboard[instance+1][1] != 0)
			    {
				instance++;
			    }
			    if(dateboard[instance][1] == 0)
			    {
				instance--;
			    }
			    for(weekColumn =dateboard[0].length-2; weekColumn >=1 ; weekColumn--) {
					if((dateboard[instance][weekColumn] != 0)) {
							iDate = dateboard[instance][weekColumn];
							break;
					}
			    }  	
			}
		    }else if(weekDays.size() == 7) { // every day of the week
			// Any day: the set cells count up from the 1st, so instance 0 to 3 gives day 1 to 4.
			if(instance < 4) {
			    count =0;
			    for(weekRow =0; weekRow < 4; weekRow++) {
					for(weekColumn =0; weekColumn < (dateboard[0].length); weekColumn++) {
						if((dateboard[weekRow][weekColumn] != 0)) {
							if(count != instance) {
								count++;
								continue;
							}
							iDate = dateboard[weekRow][weekColumn];
						}
						if(iDate > 0) {
							break;
						}
					}
					if(iDate > 0) {
						break;
					}
			    }
			} else {
			    // Last day of any kind: the rightmost set cell in the last row that has a Sunday,
			    // which is the month's final day.
			    if(dateboard[instance+1][0] != 0)
			    {
				instance++;
			    }
			    if(dateboard[instance][0] == 0)
			    {
				instance--;
			    }
			    for(weekColumn = dateboard[0].length-1; weekColumn >=0 ; weekColumn--) {
					if((dateboard[instance][weekColumn] != 0)) {
							iDate = dateboard[instance][weekColumn];
							break;
					}
			    }  	
			}
		    }else { // Sunday and Saturday only
			  // Weekend only: the column step of 6 visits just Sunday and Saturday, counting set
			  // cells up to instance.
			  if(instance < 4) {
			 	count =0;
		    		for(weekRow =0; weekRow < 4; weekRow++) {
		   			for(weekColumn =0; weekColumn < (dateboard[0].length); weekColumn+=6) {
		    				if((dateboard[weekRow][weekColumn] != 0)) {
		    					if(count != instance) {
								count++;
		    						continue;
		    					}
		    					iDate = dateboard[weekRow][weekColumn];
		    				}
		    				if(iDate > 0) {
		    					break;
		    				}
		    			}
		    			if(iDate > 0) {
		    			break;
		    			}
		    		}
		    	} else {
		                // Last weekend day: in the row chosen by its Sunday as above, Saturday is
		                // taken when set, otherwise Sunday.
		                if(dateboard[instance+1][0] != 0)
		               	{
		    		       instance++;
		    	   	}
		    		if(dateboard[instance][0] == 0)
		    		{
		    			instance--;
		    		}
		    		for(weekColumn =dateboard[0].length-1; weekColumn >=0 ; weekColumn-=6) {
					if((dateboard[instance][weekColumn] != 0)) {
						iDate = dateboard[instance][weekColumn];
						break;
		                   	}
		             	}  	
		    	    }		  		    
		        }		       
		} else {		// a single day of the week
		    // Single weekday: dayofWeek becomes its grid column, 0 for Sunday.
		    int dayofWeek = getDay(weekDays.elementAt(0).toString());
		    dayofWeek--;
		    // First: row 0's cell when week one holds that weekday, otherwise row 1's.
		    if(instance == 0) {		// first week
				if(dateboard[instance][dayofWeek] == 0){
					iDate = dateboard[instance+1][dayofWeek];
				} else {	
					iDate = dateboard[instance][dayofWeek];
				}
		    } else if((instance == 4) && (dateboard[instance+1][dayofWeek] != 0)) {		// Last week
			// Last: row 5 when it holds this weekday; otherwise the branch below takes row 4, or
			// row 3 when row 4's cell is empty.
			iDate = dateboard[instance+1][dayofWeek];
		    } else {		// Other than First and Last week
		    	// Second to fourth: when row 0 lacks this weekday the row moves down by one, so
		    	// instance counts occurrences rather than rows; the second Tuesday of a month
		    	// starting Wednesday is row 2's 14th, not row 1's 7th.
		    	if(instance < 4 && dateboard[0][dayofWeek] == 0)
		    	{
				instance++;
		    	}
		    	if(dateboard[instance][dayofWeek] == 0){
					iDate = dateboard[instance-1][dayofWeek];  	
		   	} else {	
					iDate = dateboard[instance][dayofWeek];
		    	}
		    }
		}
			// Pads the chosen day to two digits and appends orgDate's time text from offset 8.
			if(iDate < 10) {
				
		    	sbPRDate.append("0");
		    } 
			sbPRDate.append(iDate);

		sbPRDate.append(orgDate.substring(8, orgDate.length()));
			
			if(monthDate != null) {
			    monthDate = null;
			}
			
			monthDate = sbPRDate.toString();		    
		//----------	Checking for Daylight Start	----------
		   
			long incrDL = convertYYYYMMDDHHMMSS_Millisecond(orgDate);
			// If orgDate already lies inside the event's daylight window, the start shift counts
			// as done and the new date is not shifted for it again.
			if(((accBias != bias) || ((accBias == bias) && (accDaylightBias != daylightBias)))) {
				if ((daylightBias != 0) && daylight_Start_Flag) {
					getDayLightTimes(orgDate);
					if((incrDL >= l_daylight_start)  && (incrDL <= l_daylight_end)) {
					    daylight_Start_Flag = false;
					}
				} 
			}

			incrDL = convertYYYYMMDDHHMMSS_Millisecond(monthDate);
			// A change of year resets both flags, since that year has its own window.
			if((!(orgDate.substring(0,4).equals(monthDate.substring(0,4))))) { 
				daylight_Start_Flag = true;
				daylight_End_Flag = true;
			}
			if(((accBias != bias) || ((accBias == bias) && (accDaylightBias != daylightBias)))) {
				if ((daylightBias != 0) && daylight_Start_Flag) {
					getDayLightTimes(monthDate);
					if((incrDL >= l_daylight_start)  && (incrDL <= l_daylight_end)) {
						// The daylight bias is added only when the date moved to a later period;
						// with flag 0 the flag is just cleared.
						if(flag > 0)
						{
						    incrDL += (daylightBias * 60 * 1000);
						}
						daylight_Start_Flag = false;
						monthDate = convertMilliSecond_YYYYMMDDHHMMSS(incrDL);
					}
				} else if (!daylight_Start_Flag && (incrDL > l_daylight_end)  && daylight_End_Flag) {
					// Leaving the window after a start shift takes the daylight bias back once.
					incrDL -= (daylightBias * 60 * 1000);
					daylight_End_Flag = false;
					monthDate = convertMilliSecond_YYYYMMDDHHMMSS(incrDL);
				}
			}
		//--------------------
		    // event without daylight bias while the account zone uses daylight saving
		    if((daylightBias == 0) && (accDaylightBias != 0)) {
			offsetAdd = true;
			// findTZRawOffset also resets the static account offsets; the original and new dates
			// are each checked against their own year's window, and moving in adds an hour while
			// moving out removes one.
			findTZRawOffset(orgDate);
			long orgDL = convertYYYYMMDDHHMMSS_Millisecond(orgDate);
			if((orgDL >= lDL_SD) && (orgDL <= lDL_ED)) {
			    offsetAdd = false;
			}
			findTZRawOffset(monthDate);
			if((incrDL >= lDL_SD) && (incrDL <= lDL_ED)) {
			    if(offsetAdd) {
				incrDL += (3600000);
			    }
			} else {
			    if(!offsetAdd) {
				incrDL -= (3600000);
			    }
			}
			monthDate = convertMilliSecond_YYYYMMDDHHMMSS(incrDL);
		    }
		dateboard = null;
		return monthDate;
	}
	
	/**
	 * Builds the date with day DayofMonth in orgDate's month, or intrvl months, when Days is true,
	 * or years later when flag is positive, keeps orgDate's time, then applies the same daylight
	 * adjustments as getMonthlyNthDate.
	 */
	public String RecurMonthlyEvent(String orgDate, int DayofMonth, int intrvl, 
					int flag, String Month, boolean Days) {
		
		int iPresentMonth = Integer.parseInt(Month);
		int iPresentYear =Integer.parseInt(orgDate.substring(0, 4));
		StringBuffer buffer = new StringBuffer();
		iDate = Integer.parseInt(orgDate.substring(6, 8));
		if(flag > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(iPresentYear,iPresentMonth-1,1);
			if(Days) {
				calendar.add(Calendar.MONTH, intrvl);
			} else {
				calendar.add(Calendar.YEAR, intrvl);
			}
			iPresentMonth = calendar.get(Calendar.MONTH) + 1; 
			iPresentYear = calendar.get(Calendar.YEAR);
		} 
		buffer.append(iPresentYear);
		
		if(iPresentMonth < 10) {
		    buffer.append("0");
		}
		buffer.append(iPresentMonth);  
				
		// Clamps days the month lacks: February takes 29 in leap years and 28 otherwise for any
		// day above 28, and the 30-day months turn 31 into 30; day 31 in February 2023 gives 28.
		switch(iPresentMonth)
		{
		case 2:
			if(DayofMonth > 28) {
			    if((iPresentYear%4 == 0 && iPresentYear%100 != 0 || iPresentYear%400 == 0)) {
				buffer.append("29");
			    } else {
				buffer.append("28");
			    }
			} else {
			    if(DayofMonth < 10) {
				buffer.append("0");
			    }
			    buffer.append(DayofMonth);
			}
			break;	
		case 4:
		case 6:
		case 9:
		case 11: 
			switch(DayofMonth)
			{
				case 31: 
						buffer.append("30");
					 	break;
				default:
						if(DayofMonth < 10) 
						{
			    			    buffer.append("0");
						}
			    			buffer.append(DayofMonth);
						break;
			}
			break;
		default:
			if(DayofMonth < 10) {
			    buffer.append("0");
			}
			buffer.append(DayofMonth);
		}
		
		buffer.append(orgDate.substring(8, orgDate.length()));
		
			if(monthDate != null) {
			    monthDate = null;
			}
			monthDate = buffer.toString();
			    
		//----------	Checking for Daylight Start	----------
		    long incrDL = convertYYYYMMDDHHMMSS_Millisecond(orgDate);
		    if(((accBias != bias) || ((accBias == bias) && (accDaylightBias != daylightBias)))) {
			    if ((daylightBias != 0) && daylight_Start_Flag) {
				getDayLightTimes(orgDate);
				if((incrDL >= l_daylight_start)  && (incrDL <= l_daylight_end)) {
				    daylight_Start_Flag = false;
				}
				
			    } 
		    }
		    
			incrDL = convertYYYYMMDDHHMMSS_Millisecond(monthDate);
			if((!(orgDate.substring(0,4).equals(monthDate.substring(0,4))))) { 
			    daylight_Start_Flag = true;
			    daylight_End_Flag = true;
			}
		    
		    if(((accBias != bias) || ((accBias == bias) && (accDaylightBias != daylightBias)))) {
			    if ((daylightBias != 0) && daylight_Start_Flag) {
				getDayLightTimes(monthDate);
				if((incrDL >= l_daylight_start)  && (incrDL <= l_daylight_end)) {
					if(flag > 0) {
						incrDL += (daylightBias * 60 * 1000);
					}
					daylight_Start_Flag = false;
					monthDate = convertMilliSecond_YYYYMMDDHHMMSS(incrDL);
				}
			    } else if (!daylight_Start_Flag && (incrDL > l_daylight_end)  && daylight_End_Flag) {
				incrDL -= (daylightBias * 60 * 1000);
				daylight_End_Flag = false;
				monthDate = convertMilliSecond_YYYYMMDDHHMMSS(incrDL);
			    }
		    }
		//--------------------
		    // event without daylight bias while the account zone uses daylight saving
		    if((daylightBias == 0) && (accDaylightBias != 0)) {
			offsetAdd = true;
			findTZRawOffset(orgDate);
			long orgDL = convertYYYYMMDDHHMMSS_Millisecond(orgDate);
			if((orgDL >= lDL_SD) && (orgDL <= lDL_ED)) {
			    offsetAdd = false;
			}
			findTZRawOffset(monthDate);
			if((incrDL >= lDL_SD) && (incrDL <= lDL_ED)) {
			    if(offsetAdd) {
				incrDL += (3600000);
			    }
			} else {
			    if(!offsetAdd) {
				incrDL -= (3600000);
			    }
			}
			monthDate = convertMilliSecond_YYYYMMDDHHMMSS(incrDL);
		    }
		return monthDate;
	}
	
	/**
	 * Counts months from Date's YYYYMM to CurrDate's: the same year gives the month difference, a
	 * later Date gives -1, and across years it is (years apart - 1) times 12 plus (12 - Date's
	 * month) plus (CurrDate's month - 1), so 202310 against 202402 gives 0 + 2 + 1 = 3.
	 */
	public int totalMonthRemain(String Date,String CurrDate) {
		iDate = -1;
		int iPresentYear = Integer.parseInt(Date.substring(0, 4));
		int iPresentMonth = Integer.parseInt(Date.substring(4, 6));
		int iPresentDate = Integer.parseInt(CurrDate.substring(0, 4));
		
		if(iPresentYear == iPresentDate) {
			iDate = Integer.parseInt(CurrDate.substring(4, 6)) - iPresentMonth;
		} else if(iPresentYear > iPresentDate) {
			iDate = -1;
		} else {
			iPresentMonth = 12-Integer.parseInt(Date.substring(4, 6));
			iDate = iPresentDate - iPresentYear;
			iDate = (iDate-1)*12;
			iDate += iPresentMonth;
			iDate+=Integer.parseInt(CurrDate.substring(4, 6))-1;
		}	
		return iDate;

	}
    
    /**
     * Calendar.DAY_OF_WEEK of a YYYYMMDD date, 1 for Sunday to 7 for Saturday; the shared calendar
     * field is cleared in finally.
     */
    public int getDayofDate_Int(String Date) {
	try {
		int iPresentDate = Integer.parseInt(Date.substring(6, 8));
		int iPresentMonth = Integer.parseInt(Date.substring(4, 6));
		int iPresentYear = Integer.parseInt(Date.substring(0, 4));
		
		int month = iPresentMonth-1;
		int date = iPresentDate;
		
		if(calendar != null) {
		    calendar = null;
		}
		calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, iPresentYear);
		calendar.set(Calendar.MONTH,month);
		calendar.set(Calendar.DATE,date);
		
		return calendar.get(Calendar.DAY_OF_WEEK);
	} finally {
	    calendar = null;	
	}
    }

    /*
     * Returns the email date as text.
     */
    public String buildEmailDate(long lTime, boolean isEmail,boolean TimeZoneNotRequired ) {
		
		// Unless TimeZoneNotRequired is true, the instant is first shifted by the account offset
		// in GMT terms and read back as GMT milliseconds.
		if (!TimeZoneNotRequired) {
			lTime = convertYYYYMMDDHHMMSS_UTC_Millisecond(convertTime_UTC_L_G_L(lTime, false));
		}
	    
	    if(calendar != null) {
			calendar = null;
		}
	    // Formats in GMT as weekday name, month name, two-digit day, year and a 12-hour time with
	    // AM or PM, adding seconds only for isEmail; 13:05:09 gives 01:05:09 PM.
	    calendar = Calendar.getInstance();
	    calendar.setTimeZone(TimeZone.getTimeZone("0"));
	    calendar.setTimeInMillis(lTime);
	    StringBuffer bDate = new StringBuffer();
	    bDate.append(sWeek[calendar.get(Calendar.DAY_OF_WEEK)-1]);
	    bDate.append(',');
	    bDate.append(' ');
	    bDate.append(saMonth [calendar.get(Calendar.MONTH)]);
	    bDate.append(' ');
	    int idate = calendar.get(Calendar.DATE);
	    if(idate < 10) {bDate.append('0');}
	    bDate.append(idate);
	    bDate.append(',');
	    bDate.append(' ');
	    bDate.append(calendar.get(Calendar.YEAR));
	    bDate.append(' ');
	    // time
	    idate = calendar.get(Calendar.HOUR);
	    // show 12 instead of 00 in the afternoon
	    if ((calendar.get(Calendar.AM_PM) == 1) && (idate == 0)) {
	    	idate = 12;
	    }
	    if(idate < 10) {bDate.append('0');}
	    bDate.append(idate);
	    bDate.append(':');
	    idate = calendar.get(Calendar.MINUTE);
	    if(idate < 10) {bDate.append('0');}
	    bDate.append(idate);
	    if(isEmail) {
		bDate.append(':');
		idate = calendar.get(Calendar.SECOND);
		if(idate < 10) {bDate.append('0');}
		bDate.append(idate);
	    }
	    bDate.append(' ');
	    if(calendar.get(Calendar.AM_PM) == Calendar.AM) {
		bDate.append("AM");
	    }
	    else {
		bDate.append("PM");
	    }

	    return bDate.toString();
	}
	

	/*
	 * Converts an email date to display text.
	 * Input Date format: yyyy-mm-ddThh:mm:ss.sssZ
	 * Output Date format : Fri, May 25, 2012 02:35:00 AM 
	 */
	public String convertSearchMailDate(String Date) {
		long lDate = convertUTC_YYYYMMDDTHHMMSS(Date);
		return buildEmailDate(lDate, true,false);
	}
	
	/*
	 * Converts an email date to display text after a local to GMT conversion.
	 * Input Date format: yyyy-mm-ddThh:mm:ss.sssZ
	 * Output Date format : Fri, May 25, 2012 02:35:00 AM 
	 */
	public String convertingSearchMailDate(String Date) {
		// The time is shifted once here by convertTimeL_G_L and again inside buildEmailDate, whose
		// TimeZoneNotRequired argument is false.
		long lDate = convertUTC_YYYYMMDDTHHMMSS(Date);
		long tem = convertYYYYMMDDHHMMSS_Millisecond(convertTimeL_G_L (lDate,false));
		return buildEmailDate(tem, true,false);
	}
	
	/*
	 * Input Date format: yyyy-MM-ddThh:mm:ss.sssZ
	 */
	public long convertUTC_YYYYMMDDTHHMMSS(String Date) {
		
		// Fields are set on a calendar in the device zone, so the time is read as device-local.
		// Milliseconds run from offset 20 to the last character, so the input needs the fraction:
		// 2012-05-25T02:35:00.123Z gives 123 ms.
		calendar = null;
		calendar = Calendar.getInstance();
		
		int idateV = Integer.parseInt(Date.substring(0, 4));

		calendar.set(Calendar.YEAR,idateV);
		idateV = Integer.parseInt(Date.substring(5, 7))-1;
		
		calendar.set(Calendar.MONTH,idateV);
		idateV = Integer.parseInt(Date.substring(8, 10));
		calendar.set(Calendar.DATE,idateV);
		// time
		idateV = Integer.parseInt(Date.substring(11, 13));
		calendar.set(Calendar.HOUR_OF_DAY,idateV);
		idateV = Integer.parseInt(Date.substring(14, 16));
		calendar.set(Calendar.MINUTE,idateV);
		idateV = Integer.parseInt(Date.substring(17, 19));
		calendar.set(Calendar.SECOND,idateV);
		idateV = Integer.parseInt(Date.substring(20, Date.length()-1));
		calendar.set(Calendar.MILLISECOND,idateV);
			
		long time = calendar.getTimeInMillis();
	   
		return time;
	}

	/**
	 * Sets StringUtil.iTimeZone_RawOffset for the account zone on the YYYYMMDD Date, then rebuilds
	 * StringUtil.sTimeZoneValue; each step has its own catch, so a failure in the first still lets
	 * the second run.
	 */
	public void getCurrentDate(String Date) {
		try {
			iYear = Integer.parseInt(Date.substring(0, 4));
			iMonth = Integer.parseInt(Date.substring(4, 6));
			iDate = Integer.parseInt(Date.substring(6, 8));
			
			buildTimeZone_offset(iYear,iMonth,iDate);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			buildTimeZone();
		} catch (Exception gg) {
			gg.printStackTrace();
		}
	}

    /**
     * Decides whether the given day lies in the account's daylight period with the month and
     * first-Sunday rules of getOriginalTime, and stores bias plus daylight bias, or bias alone,
     * times 60,000 in StringUtil.iTimeZone_RawOffset.
     */
    private void buildTimeZone_offset(int iPresentYear, int iCurrPresentMonth,
	    int iCurrPresentDate) {
		
		if (daylightDate!=null) {daylightDate = null;}
		try {
			daylightDate=new Vector();
			
			if (StringUtil.vTimeZoneData == null) {
				readCalTimeZoneData();
			}
			
			// Borrows the daylightDate field to hold the token vector and sets it to null just
			// below, so TimeStamp must run again before code that reads the decoded daylight
			// fields.
			daylightDate = StringUtil.vTimeZoneData;			
			
			iDate = daylightDate.size()-2;
			// Fixed at eleven slots for indexes 0 to 10; the names at the end are not parsed.
			int[] timezoneAtray = new int[11];
			for(int g1=0;g1<iDate;g1++) {
				timezoneAtray[g1] = convertStringIntoInteger(daylightDate.elementAt(g1).toString());
			}
			daylightDate = null;
			if(timezoneAtray[10] != 0) {
				
			    StringBuffer buffer = new StringBuffer();
			    buffer.append(iPresentYear);
			    if(iCurrPresentMonth < 10) {
					buffer.append("0");
			    }		
			    buffer.append(iCurrPresentMonth);
				buffer.append("0");
			    buffer.append("1");
			 
			    String sdDATE = buffer.toString();
	
			    iDate = 0;
			    iDate = getDay(getDayofDate(sdDATE)) - 1;
	
			    if(iDate != 0) {
			    	iDate = 7 - iDate;
			    	StringBuffer buffer5 = new StringBuffer();
			    	buffer5.append(StringUtil.sCurrentDate.substring(0, 4));
			    	if(iCurrPresentMonth < 10) {
			    		buffer5.append("0");
			    	}
			    	buffer5.append(iCurrPresentMonth);
			    	iDate++;
			    	if(iDate < 10) {
			    		buffer5.append("0");
			    	}
			    		buffer5.append(iDate);
			    		sDate = buffer5.toString();
		    	} else {
		    		sDate = sdDATE;
		    	}
			    
		    	// Same tests as getOriginalTime, but the daylight bias is added to the bias here
		    	// instead of being subtracted from a time.
		    	if(timezoneAtray[6] < iCurrPresentMonth && iCurrPresentMonth < timezoneAtray[1]) {
		    		timezoneAtray[0] += timezoneAtray[10];
		    	} else if(timezoneAtray[6] == iCurrPresentMonth) {
		    		iDate = (timezoneAtray[8]-1)*7;
		    		if(iDate != 0) {
		    			sDate = getEndDate(sDate, iDate, true); 
		    		}
		    		int idate = convertStringIntoInteger(sDate.substring(4, 6));
		    		if(iCurrPresentMonth != idate) {
		    			sDate = getEndDate(sDate, 7, false); 
		    		}
		    		idate = convertStringIntoInteger(sDate.substring(6, 8));
		    		if(iCurrPresentDate >= idate) {
		    			timezoneAtray[0] += timezoneAtray[10];
		    		}
		    	}
		    	else if(timezoneAtray[1] == iCurrPresentMonth) {
		    		iDate = (timezoneAtray[3]-1)*7;
		    		if(iDate != 0) {
		    			sDate = getEndDate(sDate, iDate, true); 
		    		}
		    		int idate = convertStringIntoInteger(sDate.substring(4, 6));
		    		if(iCurrPresentMonth != idate) {
		    			sDate = getEndDate(sDate, 7, false); 
		    		}
		    		idate = convertStringIntoInteger(sDate.substring(6, 8));
		    		if(iCurrPresentDate < idate) {
		    			timezoneAtray[0] += timezoneAtray[10];
		    		}
		    	}
		    	
				StringUtil.iTimeZone_RawOffset = timezoneAtray[0]*60*1000;
				
			} else {
				StringUtil.iTimeZone_RawOffset = timezoneAtray[0]*60*1000;
			}
	
			timezoneAtray = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Formats a YYYYMMDDTHHMM time as MM-dd-yyyy hh:mm plus the AM/PM marker and a trailing space
     * in the default locale; the seconds are not parsed.
     */
    public String getEventViewTime(String time) {
	SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy hh:mm aaa ");
	displayDate = null;
	iYear = Integer.parseInt(time.substring(0, 4));
	iMonth = Integer.parseInt(time.substring(4, 6));
	iMonth--;
	iDate = Integer.parseInt(time.substring(6, 8));
	iHour = Integer.parseInt(time.substring(9, 11));
	iMin = Integer.parseInt(time.substring(11, 13));
	
	calendar = Calendar.getInstance();
	calendar.set(iYear,iMonth,iDate,iHour,iMin);
	displayDate = formatter.format(calendar.getTime());
	
	calendar = null;
	return displayDate;
    }
     
    /**
     * Turns HMM or HHMM text into 12-hour text: the last two digits are minutes, extra minutes
     * carry into hours and hours wrap at 24. 1390 holds 90 minutes, so 14:30 and 02:30 PM; 2405
     * gives 12:05 AM. At least one hour digit must precede the minutes.
     */
    public String getTime(String time) {
	iDate = time.length();
	iDate -= 2;
	StringBuffer buffer = new StringBuffer();
	int iPresentYear = Integer.parseInt(time.substring(iDate));
	int iPresentMonth = iPresentYear/60;
	iPresentYear %= 60;
	iPresentMonth += Integer.parseInt(time.substring(0, iDate));
	if(iPresentMonth >= 24) {
	    iPresentMonth %= 24;
	}
	String sDate;
	if(iPresentMonth == 0) {
	    buffer.append('1');
	    buffer.append('2');
	    buffer.append(':');
	    if(iPresentYear < 10) { buffer.append('0');}		
	    buffer.append(iPresentYear);
	    buffer.append(' ');
	    buffer.append('A');
	    buffer.append('M');
	    sDate = buffer.toString();
	}
	else if(iPresentMonth == 12) {
	    buffer.append(iPresentMonth);
	    buffer.append(':');
	    if(iPresentYear < 10) { buffer.append('0');}		
	    buffer.append(iPresentYear);
	    buffer.append(' ');
	    buffer.append('P');
	    buffer.append('M');
	    sDate = buffer.toString();
	}
	else if(iPresentMonth < 12) {
	    if(iPresentMonth < 10) {
	    	buffer.append('0');
	    }
	    buffer.append(iPresentMonth);
	    buffer.append(':');
	    if(iPresentYear < 10) { buffer.append('0');}		
	    buffer.append(iPresentYear);
	    buffer.append(' ');
	    buffer.append('A');
	    buffer.append('M');
	    sDate = buffer.toString();
	}
	else {
	    iPresentMonth -= 12;
	    if(iPresentMonth < 10) {
	    	buffer.append('0');
	    }
	    buffer.append(iPresentMonth);
	    buffer.append(':');
	    if(iPresentYear < 10) { buffer.append('0');}		
	    buffer.append(iPresentYear);
	    buffer.append(' ');
	    buffer.append('P');
	    buffer.append('M');
	    sDate = buffer.toString();
	}

	return sDate;
    }
	
	/**
	 * Parses the time as device-local, subtracts the account offset through convertTimeL_G_L and
	 * formats the result as MMM dd hh:mm plus AM/PM in the default locale.
	 */
	public String getReminderDisplayTime(String time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
		long timInMillis = convertYYYYMMDDHHMMSS_Millisecond(time);
		timInMillis = convertYYYYMMDDHHMMSS_Millisecond(convertTimeL_G_L(timInMillis, false));
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timInMillis);
		String dispTime = sdf.format(cal.getTime());
		return dispTime;
	}

	/**
	 * Rearranges yyyy-MM-ddThh:mm:ss text by fixed positions without parsing:
	 * 2012-05-25T02:35:00.000Z gives 20120525T023500Z, with the fraction dropped.
	 */
	public String convertUTC_YMDTHMS(String Date) {
	    String time = Date.substring(0, 4);
	    time += Date.substring(5, 7);
	    time += Date.substring(8, 10);
	    time += "T";
	    time += Date.substring(11, 13);
	    time += Date.substring(14, 16);
	    time += Date.substring(17, 19);
	    time += "Z";
	    return time;
	}
	
	/**
	 * Decodes a Base64 string and returns its bytes as upper-case hex.
	 */
	public String getByteToString(String encoded) throws IOException {

		StringBuffer temp = new StringBuffer();

		byte[] auth =   Base64.decode(encoded);

		sDate = "";
		iDate = auth.length;

		for(int ij=0;ij<iDate;ij++) {

		    // The mask with 0xFF keeps negative bytes from sign-extending, and one-digit results
		    // get a leading 0, so bytes 0A and FF give 0AFF.
		    sDate = Integer.toHexString(auth[ij] & 0xFF);

		    if(sDate.trim().length()==1) {
			sDate = 0+sDate;
		    }
		    temp.append(sDate.toUpperCase());
		    sDate ="";
		}

		sDate = temp.toString().trim();

		return sDate;
	}
	
	
	/**
	 * Discards every message, so the log calls above have no effect.
	 */
	private void log(String msg) {
	}
	
}
