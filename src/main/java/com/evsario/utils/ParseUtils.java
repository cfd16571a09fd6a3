/*
 * Static helpers that turn strings and simple XML elements into values, catching parse errors and
 * returning a fallback instead: zero, false, DateMinValue, null or the N/A marker.
 */
package com.evsario.utils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ParseUtils {

    /**
     * Holds the moment this class was initialised, and is the value parseDate returns for any
     * input it cannot parse.
     */
    public static final Date DateMinValue = new Date();
    public static String NAValue = "N/A";
    
    public static Date parseDate(String date){
        Date result;
        try {
            Calendar c = Calendar.getInstance();
            c.clear();
            // Fixed positions assume yyyy-MM-dd with optional HH:mm:ss from index 11; Calendar
            // months are zero-based, so 01 becomes 0.
            c.set(Calendar.YEAR, parseInteger(date.substring(0,4)));
            c.set(Calendar.MONTH, parseInteger(date.substring(5,7))-1);
            c.set(Calendar.DAY_OF_MONTH, parseInteger(date.substring(8,10)));

            // A string of 11 characters or fewer keeps local midnight, while a longer one under 19
            // characters throws in substring and falls back to DateMinValue.
            if (date.length() > 11) {
                c.set(Calendar.HOUR_OF_DAY, parseInteger(date.substring(11, 13)));
                c.set(Calendar.MINUTE, parseInteger(date.substring(14, 16)));
                c.set(Calendar.SECOND, parseInteger(date.substring(17, 19)));
            }

            result = c.getTime();
        } catch (Exception ex){
            result = DateMinValue;
        }
        return result;
    }

    public static Date DateFromYMD(int year, int month, int day){
        // A cleared UTC calendar makes the result midnight UTC; the month argument is 1-based, so
        // 12 maps to Calendar.DECEMBER.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month-1, day);
        return c.getTime();
    }

    public static float parseFloat(String floatCandidate) {
        float result = 0;
        try {
            result = Float.parseFloat(floatCandidate);
        } catch (NumberFormatException ex){
            ;
        }
        return result;
    }
	
	public static int parseInteger(String intCandidate){
		int result = 0;
		try {
			result = Integer.parseInt(intCandidate);
		} catch (Exception e){
			;
		}
		return result;
	}

    public static long parseLong(String longCandidate){
        long result = 0;
        try {
            result = Long.parseLong(longCandidate);
        } catch (Exception e){
            ;
        }
        return result;
    }

    public static boolean parseBoolean(String boolCandidate){
        boolean result = false;
        try {
            // Matches true without regard to case; null input throws inside the try and yields
            // false.
            if (boolCandidate.toLowerCase().compareTo("true")==0)
                result = true;
        } catch (Exception e){
            ;
        }
        return result;
    }

    public static String simpleElement(XmlPullParser parser)  throws XmlPullParserException, IOException {
        String retVal = NAValue;
        // Throws unless on a start tag; after a text child the parser advances again, normally
        // onto the end tag, while an empty element returns N/A with the parser already on its end
        // tag.
        parser.require(XmlPullParser.START_TAG, null, null);
        parser.next();
        if (parser.getEventType() == XmlPullParser.TEXT) {
            retVal = parser.getText();
            if (retVal == null)
                retVal = NAValue;
            parser.next();

        }
        return retVal;
    }

    public static String simpleElementNullIsEmpty(XmlPullParser parser)  throws XmlPullParserException, IOException {
        // Same traversal as simpleElement, but an element without text returns null.
        String retVal = null;
        parser.require(XmlPullParser.START_TAG, null, null);
        parser.next();
        if (parser.getEventType() == XmlPullParser.TEXT) {
            retVal = parser.getText();
            parser.next();
        }
        return retVal;
    }
    
}
