/*
 * Small static string helpers: removing a substring, splitting on runs of whitespace, a comparison
 * for sorting, and an email check.
 */
package com.renlevio.CommonLib;

import android.util.Patterns;

public class StringLib {

	public static String removeChar(String OriginalStr,String remove) {
		return OriginalStr.replace(remove, "");
	}
	
	
	public static String[] splitBySpace(String line){
		return line.split("\\s+");		
	}
	
	/**
	 * Ignores spaces, dashes and case. For example, "A-b c" against "ab" compares "abc" with "ab"
	 * and gives a positive result. A value that is empty after stripping sorts after any non-empty
	 * one.
	 */
	public static int compareString(String val1, String val2) {
        // first remove all spaces
    	String firstValue = removeChar(val1," ");
    	String secondValue = removeChar(val2," ");
    	
    	// then truncate dashes
    	firstValue = removeChar(firstValue,"-");
       	secondValue = removeChar(secondValue,"-");
        
    	if ( firstValue.length() == 0 && secondValue.length() >0 ) 
    		return 1; // place empty value last
    	
    	if ( firstValue.length() > 0 && secondValue.length() == 0 ) 
    		return -1; // place empty value last
    	
        String firstLowerCase = firstValue.toLowerCase();
        String secondLowerCase = secondValue.toLowerCase();
        
        return firstLowerCase.compareTo(secondLowerCase);
	}
	
	 /**
	  * Null gives false. Otherwise the whole string must match Android's email pattern.
	  */
	 public final static boolean isValidEmail(String target) {
         if (target == null) {
             return false;
         } else {
             return Patterns.EMAIL_ADDRESS.matcher(target).matches();
         }
	 }

}
