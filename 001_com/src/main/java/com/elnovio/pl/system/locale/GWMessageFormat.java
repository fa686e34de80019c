/*
 * Substitutes positional arguments into display-property patterns of the form {n}, where n is a
 * single digit, and counts how many arguments a pattern needs. A doubled {{ stands for one literal
 * brace. format walks from one open brace to the next, copying the literal text between them and
 * replacing each placeholder with the argument's string form; Gosu types and type infos are shown
 * by their display names. A failure while parsing a placeholder is logged and the pattern is
 * returned unchanged. Runtime failures from converting an argument are rethrown to the caller.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.util.Assert;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;

import org.apache.commons.lang.ArrayUtils;

public class GWMessageFormat {
  /**
   * Checked wrapper that carries a RuntimeException from argument conversion past the catch-all
   * Throwable handler, so it is rethrown unwrapped rather than logged.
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

  public static String format(String pattern, Object[] args) {
    int openBrackets = pattern.indexOf('{');
    if (openBrackets < 0) {
      return pattern;
    }

    // A null argument array is treated as empty, so any placeholder then reaches the
    // too-few-params check.
    if (args == null) {
      args = ArrayUtils.EMPTY_STRING_ARRAY;
    }

    int sectionStart = 0;
    int argNumber;
    Object o;
    String str;
    StringBuffer sb = new StringBuffer();

    while (openBrackets >= 0) {
      try {
        // {{ escape: copy up to and including the first brace, then skip both, so "a{{b" yields
        // "a{b".
        if (pattern.charAt(openBrackets + 1) == '{') {
          sb.append(pattern.substring(sectionStart, openBrackets + 1));
          sectionStart = openBrackets + 2;
        } else {
          // Formats can be as simple as just '{'argnumber'}' and as complicated as '{'argnumber','format'}' so
          // we will only worry about the '{'argnumber'}' case.
          Assert.check(pattern.charAt(openBrackets + 2) == '}' ? null : "Expecting closing curly bracket.");
          char digit = pattern.charAt(openBrackets + 1);
          // Converts the digit character to an index, e.g. '2' - '0' = 2; only single-digit
          // indexes fit the three-character shape checked above.
          argNumber = ((int) digit) - ((int) '0');
          Assert.check(argNumber < args.length ? null : "Received too few params for display property.  Received " + args.length + " params.");
          o = args[argNumber];

          try {
            if (o instanceof IType) {
              o = ((IType) o).getDisplayName();
            }
            if( o instanceof ITypeInfo ) {
              o = ((ITypeInfo) o).getDisplayName();
            }

            str = String.valueOf(o);
          } catch (RuntimeException x) {
            throw new TunneledRuntimeException(x);
          }

          // Copy the literal text before the brace, then the argument, then skip the
          // three-character placeholder, e.g. "Hi {0}!" with "Bo" gives "Hi Bo!".
          sb.append(pattern, sectionStart, openBrackets);
          sb.append(str);
          sectionStart = openBrackets + 3;
        }

        openBrackets = pattern.indexOf('{', sectionStart);
      } catch (Throwable e) {
        // Conversion failures reach the caller. Anything else, such as a brace as the last
        // character, is logged, and the raw pattern is returned.
        if (e instanceof TunneledRuntimeException) {
          throw ((TunneledRuntimeException) e).getWrappedException();
        }
        // Otherwise, simply return the pattern itself.
        getLogger().warn("Bad property: " + pattern);
        getLogger().warn(e.getMessage());
        return pattern;
      }
    }

    sb.append(pattern.substring(sectionStart));
    return sb.toString();
  }

  /**
   * Returns one more than the highest single-digit index found, so "{0} {2}" gives 3 even though
   * {1} is absent. Longer forms such as {0,number} are skipped to their closing brace and not
   * counted, and {{ is skipped as a literal.
   */
  public static int getNumArgs(String pattern) {
    int openBrackets = pattern.indexOf('{');
    if (openBrackets < 0) {
      return 0;
    }

    int numArgs = 0;
    char digit;
    int sectionStart = 0;
    StringBuffer sb = new StringBuffer();

    while (openBrackets >= 0) {
      if (pattern.charAt(openBrackets + 1) == '{') {
        sb.append(pattern.substring(sectionStart, openBrackets + 1));
        sectionStart = openBrackets + 2;
      } else {
        if (pattern.charAt(openBrackets + 2) == '}') {
          // Formats can be as simple as just '{'argnumber'}' and as complicated as '{'argnumber','format'}' so we will only worry about the '{'argnumber'}' case.
          digit = pattern.charAt(openBrackets + 1);
          numArgs = Math.max(numArgs, ((int) digit) - ((int) '0') + 1);
          sectionStart = openBrackets + 3;
        } else {
          int closeBracket = pattern.indexOf('}', openBrackets);
          // an unclosed bracket would otherwise restart the scan from the beginning
          if (closeBracket < 0) {
            break;
          }
          sectionStart = closeBracket + 1;
        }
      }

      openBrackets = pattern.indexOf('{', sectionStart);
    }
    return numArgs;
  }


  /**
   * Looks the logger up on each call rather than holding it in a field.
   */
  private static Logger getLogger() {
    return LoggerFactory.getInstance().getLogger( GWMessageFormat.class );
  }

}
