package com.elnovio.pl.web.render.ext;

import com.google.common.collect.Lists;

import gw.util.Pair;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts date format strings between Java pattern letters and Ext JS letters by applying regex
 * passes in list order. Each regex matches one letter run that does not touch the same letter, so
 * the Y pattern ignores "YY", and later passes skip longer runs produced by earlier ones.
 */
public class ExtDatePatternConversionUtil {
  private static final List<Pair<Pattern, String>> PHP_TO_JAVA_PATTERNS_FROZEN;
  private static final List<Pair<Pattern, String>> JAVA_TO_PHP_PATTERNS_FROZEN;

  static {
    //Pairs of a date pattern token matcher and its replacement
    List<Pair<Pattern, String>> JAVA_TO_PHP_PATTERNS = Lists.newArrayList ();
    List<Pair<Pattern, String>> PHP_TO_JAVA_PATTERNS = Lists.newArrayList ();

    //YEAR
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^Y])(Y)([^Y].*|$)"), "$1yyyy$3"));    // Y case
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^y])(y)([^y].*|$)"), "$1yy$3"));      // y case

    //MONTH
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^F])(F)([^F].*|$)"), "$1MMMM$3"));    // MMMM case
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^M])(M)([^M].*|$)"), "$1MMM$3"));     // MMM case
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^m])(m)([^m].*|$)"), "$1MM$3"));      // MM case

    //DAY OF WEEK
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^D])(D)([^D].*|$)"), "$1EEE$3"));    // D case
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^l])(l)([^l].*|$)"), "$1EEEE$3"));   // l case

    //DAY OF MONTH
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^d])(d)([^d].*|$)"), "$1dd$3"));      // dd case

    // HOUR
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^H])(H)([^H].*|$)"), "$1HH$3"));    // HH case
    // Must follow the H pass: G yields a lone H, which the H pass would otherwise widen to HH.
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^G])(G)([^G].*|$)"), "$1H$3"));     // H case

    // MINUTE
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^i])(i)([^i].*|$)"), "$1mm$3"));    // mm case

    // SECOND
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^s])(s)([^s].*|$)"), "$1ss$3"));    // ss case

    // HOUR (12-hour clock)
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^h])(h)([^h].*|$)"), "$1hh$3"));    // hh case
    // Must follow the h pass, for the same reason: g yields a lone h.
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^g])(g)([^g].*|$)"), "$1h$3"));     // h case

    // AM/PM
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^A])(A)([^A].*|$)"), "$1aa$3"));    // AA case
    // Must follow the A pass, otherwise the A produced here would become aa.
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^a])(a)([^a].*|$)"), "$1A$3"));     // A case

    // Milliseconds
    PHP_TO_JAVA_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^u])(u)([^u].*|$)"), "$1S$3"));     // u case

    //YEAR
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^y])(yyyy)([^y].*|$)"), "$1Y$3"));  // yyyy case
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^y])(y)([^y].*|$)"), "$1Y$3"));    // y case
    // Must follow the y pass, otherwise the y produced here would become Y.
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^y])(yy)([^y].*|$)"), "$1y$3"));   // yy case

    //MONTH
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^M])(M)([^M].*|$)"), "$1m$3"));    // M case
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^M])(MMMMM)([^M].*|$)"), "$1n$3"));  // MMMMM case
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^M])(MMMM)([^M].*|$)"), "$1F$3"));  // MMMM case
    // Must follow the M pass, otherwise the M produced here would become m.
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^M])(MMM)([^M].*|$)"), "$1M$3"));   // MMM case
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^M])(MM)([^M].*|$)"), "$1m$3"));    // MM case

    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^L])(LLLLL)([^L].*|$)"), "$1n$3"));  // LLLLL case
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^L])(LLLL)([^L].*|$)"), "$1F$3"));  // LLLL case
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^L])(LLL)([^L].*|$)"), "$1M$3"));   // LLL case
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^L])(LL)([^L].*|$)"), "$1m$3"));    // LL case

    //DAY OF WEEK
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^E])(EEEEEE)([^E].*|$)"), "$1l$3"));  // EEEEEE case
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^E])(EEEEE)([^E].*|$)"), "$1l$3"));  // EEEEE case
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^E])(EEEE)([^E].*|$)"), "$1l$3"));  // EEEE case
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^E])(EEE)([^E].*|$)"), "$1D$3"));   // EEE case

    //DAY OF MONTH
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^d])(dd)([^d].*|$)"), "$1d$3"));    // dd case

    //HOUR
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^H])(H)([^H].*|$)"), "$1G$3"));    // H case
    // Must follow the H pass, otherwise the H produced here would become G.
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^H])(HH)([^H].*|$)"), "$1H$3"));   // HH case

    //MINUTE
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^m])(mm)([^m].*|$)"), "$1i$3"));    // mm case

    //SECOND
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^m])(ss)([^m].*|$)"), "$1s$3"));    // ss case

    //HOUR (12-hour clock)
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^h])(h)([^h].*|$)"), "$1g$3"));    // h case
    // Must follow the h pass, otherwise the h produced here would become g.
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^h])(hh)([^h].*|$)"), "$1h$3"));   // hh case

    //AM/PM
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^A])(A)([^A].*|$)"), "$1a$3"));    // A case
	  JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^a])(aaa)([^a].*|$)"), "$1A$3"));   // aaa case
    JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^a])(aa)([^a].*|$)"), "$1A$3"));    // aa case

	  //Milliseconds
	  JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^S])(SSS)([^S].*|$)"), "$1u$3"));   // SSS case
	  JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^S])(SS)([^S].*|$)"), "$1u$3"));    // SS case
	  JAVA_TO_PHP_PATTERNS.add(new Pair<Pattern, String> (Pattern.compile ("(^|.*[^S])(S)([^S].*|$)"), "$1u$3"));     // S case

    JAVA_TO_PHP_PATTERNS_FROZEN = Collections.unmodifiableList (JAVA_TO_PHP_PATTERNS);
    PHP_TO_JAVA_PATTERNS_FROZEN = Collections.unmodifiableList (PHP_TO_JAVA_PATTERNS);
  }

  /**
   * Each pattern converts at most one occurrence, because a match spans the whole string. Example:
   * "m/d/Y" becomes "MM/dd/yyyy". Null input throws NullPointerException; an empty string is
   * returned unchanged.
   */
  public static String toJavaDateFormat(String extJsFormat) {
    String result = extJsFormat;
    for (Pair<Pattern, String> replacementPair : PHP_TO_JAVA_PATTERNS_FROZEN) {
      Pattern pattern = replacementPair.getFirst ();
      Matcher matcher = pattern.matcher (result);
      if (matcher.find ()) {
        result = matcher.replaceFirst (replacementPair.getSecond ());
      }
    }
    return result;
  }

  /**
   * Here too each pattern changes one occurrence, since replaceAll finds a single whole-string
   * match. Example: "MM/dd/yyyy hh:mm a" becomes "m/d/Y h:i a"; the lone "a" has no entry and
   * stays. Null input throws NullPointerException.
   */
  public static String toExtJsDateFormat(String javaFormat) {
    String result = javaFormat;

    // Four backslashes in source give one output backslash, because replacement strings treat
    // backslash as an escape.
    result = result.replaceAll ("'", "\\\\");   // Replaces each quote with a backslash, the Ext JS escape character

	  for (Pair<Pattern, String> replacementPair : JAVA_TO_PHP_PATTERNS_FROZEN) {
      Pattern pattern = replacementPair.getFirst ();
      Matcher matcher = pattern.matcher (result);
      if (matcher.find ()) {
        result = matcher.replaceAll (replacementPair.getSecond ());
      }
    }
    return result;
  }
}
