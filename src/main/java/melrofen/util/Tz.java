/*
 * A TimeZone that reports a zero offset for every date and never observes daylight saving time, so
 * calendars or formatters that use it show times with no shift from UTC.
 */
package melrofen.util;

import java.util.Date;
import java.util.TimeZone;

/**
* Time zone without offset and without daylight saving time.
*/

//********************************************************************************
public class Tz extends TimeZone {
//********************************************************************************
public int  getOffset(int era, int year, int month, int day, int dayOfWeek, int millis) { return(0); }
public int  getRawOffset() { return(0); }
public boolean  inDaylightTime(Date date) { return(false); }
/**
 * The argument is ignored, so getRawOffset still returns zero after this call.
 */
public void setRawOffset( int offsetMillis) {}
public boolean  useDaylightTime() { return(false); }
//=================================================================================
}//end:class
//=================================================================================
