/*
 * Fills the numbered placeholders in a property value with arguments formatted for a locale. It
 * walks the pattern from one '{' to the next and copies the literal text between placeholders. A
 * doubled "{{" becomes a single "{". Dates and BigDecimals get locale-aware formatting; every
 * other argument is turned into text with String.valueOf.
 */
package com.elnovio.pl.pli18n.impl;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.ULocale;

import java.math.BigDecimal;
import java.util.Date;

public class GWMessageFormat {

  private static final String[] EMPTY_STRING_ARRAY = new String[] {};

  public static String format(String pattern, ULocale locale, Object[] args) {

    int open = pattern.indexOf('{');
    if (open < 0) {
      return pattern;
    }

    // With no arguments, any placeholder in the pattern fails on the array lookup, and that
    // failure is wrapped below.
    if(args == null) {
      args = EMPTY_STRING_ARRAY;
    }

    int lastOffset = 0;
    StringBuilder sb = new StringBuilder();

    do {
      try {
        // Copies text up to and including the first brace, then skips the second one, so "a{{b"
        // becomes "a{b".
        if (pattern.charAt(open + 1) == '{') {
          sb.append(pattern.substring(lastOffset, open + 1));
          lastOffset = open + 2;
        } else {
          char digit = pattern.charAt(open + 1);

          // Only one character is read as the index. Example: "Hi {0}!" with args ["Bob"] gives
          // open=3 and argNumber=0, appends "Hi " and "Bob", then moves lastOffset to 6. No '{'
          // follows, so the trailing "!" is added and the result is "Hi Bob!".
          int argNumber = digit - '0';  // assuming arguments of the standard form {0...9} {0} {1} {2} etc
          Object arg = args[argNumber];
          String argString = formatArgument(arg, locale);

          sb.append(pattern.substring(lastOffset, open));
          sb.append(argString);
          lastOffset = open + 3;  // Assuming the standard form {0}
        }

        open = pattern.indexOf('{', lastOffset);

      } catch( Throwable e ) {
        // A brace at the end, a non-digit index or a missing argument all surface here as one
        // RuntimeException that names the pattern.
        throw new RuntimeException("An exception occurred while formatting property " + pattern, e);
      }

    } while (open >= 0);

    sb.append(pattern.substring(lastOffset));
    return sb.toString();
  }

  public static String formatArgument(Object arg, ULocale locale) {

    String argString;
    if( arg instanceof BigDecimal ) {
      BigDecimal bd = (BigDecimal) arg;
      NumberFormat numberFormat = NumberFormat.getInstance(locale);
      argString = numberFormat.format(bd);
    } else if( arg instanceof Date ) {
      Date date = (Date) arg;
      DateFormat dateFormat = DateFormat.getDateTimeInstance(
        DateFormat.SHORT, DateFormat.SHORT, locale);
      argString = dateFormat.format(date);
    } else {
        argString = String.valueOf(arg);
    }
    return argString;
  }
}
