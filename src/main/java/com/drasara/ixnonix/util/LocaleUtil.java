/*
 * Parses a decimal written in the default locale's format and rejects any trailing text.
 */
package com.drasara.ixnonix.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

public class LocaleUtil {

	public static double parseDecimal(String s) throws ParseException{
		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
		ParsePosition p = new ParsePosition(0);
		Number n = format.parse(s,p);
		// The parse must reach the end of the string: in an English locale "3.5x" stops at index 3
		// and throws.
		if (n == null || p.getIndex() != s.length()){
			throw new ParseException("Invalid input",p.getIndex());
		}
		return n.doubleValue();
	}

}
