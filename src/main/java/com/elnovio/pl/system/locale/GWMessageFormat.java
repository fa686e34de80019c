/*
 * Replaces positional {N} placeholders, with N one digit, by arguments rendered for the current
 * locale; "{{" writes a single "{". The format method walks from brace to brace, copying the text
 * between them. On a malformed pattern it logs a warning and returns the pattern unchanged, but it
 * rethrows runtime failures from rendering an argument. The getNumArgs method scans the same
 * syntax more leniently to find how many arguments a pattern needs.
 */
package com.elnovio.pl.system.locale;

import gw.api.financials.IMoney;
import gw.api.util.LocaleUtil;
import gw.entity.IEntityType;
import gw.i18n.DateTimeFormat;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.pl.util.Assert;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * "Gosu" MessageFormat. Like {@link java.text.MessageFormat}, but supports a more Gosu-like specification of typed
 * parameters.
 * <p/>
 * This class supports a simpler formatting subset of MessageFormat, namely:
 * <ul>
 * <li>Positional placeholders (e.g. {0}, {1}, etc.)</li>
 * <li>Optional brace escaping with two consecutive '{{' characters. There is no support for '}}'.</li>
 * </ul>
 * <p/>
 * Types, numbers, money and dates are formatted using the current locale settings.
 */
public class GWMessageFormat {
  public static String format(String pattern, Object[] args) {
    int open = pattern.indexOf('{');
    // With no brace the pattern is returned as is and args are never checked.
    if (open < 0) {
      return pattern;
    }
    if (args == null) {
      // Null args act as an empty array, so any placeholder then fails the count check.
      args = ArrayUtils.EMPTY_STRING_ARRAY;
    }

    int sectionStart = 0;

    StringBuilder sb = new StringBuilder();

    while (open >= 0) {
      try {
        // A "{" at the very end makes charAt throw; the outer catch then returns the raw pattern.
        if (pattern.charAt(open + 1) == '{') {
          // double-braces - second '{' escapes original
          sb.append(pattern.substring(sectionStart, open + 1));
          sectionStart = open + 2;
        } else {
          // Only one-digit indexes fit: in "{10}" the character after the digit is '0', not '}'.
          Assert.check(pattern.charAt(open + 2) == '}'  ? null : "Expecting closing curly bracket." );

          char digit = pattern.charAt(open + 1);
          // A non-digit still gives a number: '{!}' gives -15, and indexing args with it throws,
          // which ends in the raw pattern being returned.
          int argNumber = digit - '0';
          Assert.check(argNumber < args.length  ? null : "Received too few params for display property.  Received " + args.length + " params.");

          Object arg = args[argNumber];
          String argString;

          try {
            if (arg instanceof IEntityType) {
              arg = ((IEntityType) (arg)).getDisplayName();
            } else if (arg instanceof IType) {
              arg = ((IType) arg).getDisplayName();
            } else if (arg instanceof ITypeInfo) {
              arg = ((ITypeInfo) arg).getDisplayName();
            } else if (arg instanceof BigDecimal) {
              BigDecimal bd = (BigDecimal) arg;
              // The number format uses the value's own scale, so 1.50 keeps two decimals.
              arg = LocaleUtil.getCurrentLocale().getNumberFormat(bd.scale()).getJavaNumberFormat().format(arg);
            } else if (arg instanceof IMoney) {
              IMoney money = (IMoney) arg;
              arg = LocaleUtil.getCurrentLocale().getCurrencyFormat(money.getCurrency().getCode()).render(money.getAmount(), false);
            } else if (arg instanceof Date) {
              arg = LocaleUtil.getCurrentLocale().getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT).format(arg);
            }

            argString = String.valueOf(arg);
          } catch (RuntimeException e) {
            // Wrapping in a checked type lets the outer catch tell rendering failures apart from
            // pattern errors.
            throw new TunneledRuntimeException(e);
          }

          sb.append(pattern.substring(sectionStart, open));
          sb.append(argString);
          // Skips the three characters of "{N}".
          sectionStart = open + 3;
        }
        open = pattern.indexOf('{', sectionStart);
      } catch (Throwable e) {
        if (e instanceof TunneledRuntimeException) {
          // Rendering failures surface as the original unchecked exception.
          throw ((TunneledRuntimeException) e).getWrappedException();
        }
        getLogger().warn("Bad property: " + pattern);
        getLogger().warn(e.getMessage());
        // Any partly built output is discarded.
        return pattern;
      }
    }

    // Appends the text after the last placeholder.
    sb.append(pattern.substring(sectionStart));

    return sb.toString();
  }

  /**
   * Returns the highest placeholder index plus one, so "{0} and {2}" gives 3.
   */
  public static int getNumArgs(String pattern) {
    int open = pattern.indexOf('{');
    if (open < 0) {
      return 0;
    }

    int sectionStart = 0;

    int numArgs = 0;

    // The length test stops at a trailing "{" so charAt never reads past the end.
    while (open >= 0 && (open + 1 < pattern.length())) {
      if (pattern.charAt(open + 1) == '{') {
        // double-braces - second '{' escapes original
        sectionStart = open + 2;
      } else if (open + 2 < pattern.length() && pattern.charAt(open + 2) == '}'){
        //Look for a pattern of format: '{' DIGIT '}'
        char digit = pattern.charAt(open + 1);
        // A non-digit such as "{x}" counts as zero.
        int count = digit >= '0' && digit <= '9' ? digit - '0' + 1 : 0;

        numArgs = Math.max(numArgs, count);

        sectionStart = open + 3;
      } else {
        //Skip to close brace
        int end = pattern.indexOf('}', open);
        // With no closing brace the rest of the pattern is skipped.
        sectionStart = end != -1 ? end + 1 : pattern.length();
      }
      open = pattern.indexOf('{', sectionStart);
    }

    return numArgs;
  }

  private static Logger getLogger() {
    return LoggerFactory.getLogger(GWMessageFormat.class);
  }

  /**
   * Carries an unchecked exception up the stack so it can be rethrown unchecked.
   */
  private static class TunneledRuntimeException extends Exception {
    private RuntimeException _wrappedException;

    public TunneledRuntimeException(RuntimeException wrappedException) {
      _wrappedException = wrappedException;
    }

    public RuntimeException getWrappedException() {
      return _wrappedException;
    }
  }
}
