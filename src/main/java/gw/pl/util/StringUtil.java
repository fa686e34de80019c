package gw.pl.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * String helpers: joining, tokenizing, escaping for XML/HTML/CSV/Java, ${name} substitution and
 * formatting of dates and durations.
 */
public class StringUtil {

  /**
   * The line break that ends a line of a properties file.
   */
  public static final String PROPERTY_NEWLINE = "\n";

  private static final Map<String, String> INTERNED = new ConcurrentHashMap<String, String>();

  /**
   * Supplies the value of a ${name} variable to {@link #substitute(String, VariableMap)}.
   */
  public interface VariableMap {
    String getValue(String name);
  }

  protected StringUtil() {
  }

  public static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
  }

  public static String trim(String str) {
    return str == null ? null : str.trim();
  }

  public static String asStringOrNull(Object obj) {
    return obj == null ? null : obj.toString();
  }

  public static String asStringOrEmpty(Object obj) {
    return obj == null ? "" : obj.toString();
  }

  /**
   * The string "null" for null.
   */
  public static String asStringOrNullString(Object obj) {
    return String.valueOf(obj);
  }

  public static boolean startsWithIgnoreCase(String str, String prefix) {
    return str != null && prefix != null && str.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  public static boolean endsWithIgnoreCase(String str, String suffix) {
    return str != null && suffix != null && str.regionMatches(true, str.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static boolean startsWith(String str, String prefix) {
    return str != null && prefix != null && str.startsWith(prefix);
  }

  public static boolean contains(String str, String part) {
    return str != null && part != null && str.contains(part);
  }

  public static boolean containsIgnoreCase(String str, String part) {
    return str != null && part != null && str.toLowerCase().contains(part.toLowerCase());
  }

  public static boolean equalsIgnoreLineSeparatorDifferences(String s1, String s2) {
    if (s1 == null || s2 == null) {
      return s1 == s2;
    }
    return s1.replace("\r\n", "\n").replace('\r', '\n').equals(s2.replace("\r\n", "\n").replace('\r', '\n'));
  }

  /**
   * One shared instance per distinct string, kept in a map of this class rather than in the JVM's
   * string pool.
   */
  public static String intern(String str) {
    if (str == null) {
      return null;
    }
    String existing = INTERNED.putIfAbsent(str, str);
    return existing != null ? existing : str;
  }

  /**
   * A copy of the string that shares no backing storage with a larger string.
   */
  public static String heapIntern(String str) {
    return str == null ? null : intern(new String(str));
  }

  public static String join(String separator, Object[] values) {
    return join(separator, Arrays.asList(values));
  }

  public static String join(String separator, Collection<?> values) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (Object value : values) {
      if (!first) {
        sb.append(separator);
      }
      sb.append(value);
      first = false;
    }
    return sb.toString();
  }

  public static String formatObjectList(Collection<?> values, String separator) {
    return join(separator, values);
  }

  public static String formatObjectList(Object[] values, String separator) {
    return join(separator, values);
  }

  /**
   * Splits at each separator; empty tokens are kept.
   */
  public static String[] tokenize(String str, char separator) {
    List<String> tokens = tokenizeToList(str, separator);
    return tokens.toArray(new String[tokens.size()]);
  }

  public static List<String> tokenizeToList(String str, char separator) {
    List<String> tokens = new ArrayList<String>();
    if (str == null) {
      return tokens;
    }
    int start = 0;
    for (int i = 0; i < str.length(); i++) {
      if (str.charAt(i) == separator) {
        tokens.add(str.substring(start, i));
        start = i + 1;
      }
    }
    tokens.add(str.substring(start));
    return tokens;
  }

  /**
   * Splits at each separator not preceded by the escape character; the escape character is taken off
   * the character it escapes.
   */
  public static String[] tokenizeUnescaped(String str, char separator, char escape) {
    List<String> tokens = new ArrayList<String>();
    StringBuilder token = new StringBuilder();
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c == escape && i + 1 < str.length()) {
        token.append(str.charAt(++i));
      } else if (c == separator) {
        tokens.add(token.toString());
        token.setLength(0);
      } else {
        token.append(c);
      }
    }
    tokens.add(token.toString());
    return tokens.toArray(new String[tokens.size()]);
  }

  /**
   * Replaces each ${name} in the string by the map's value for name. In the text around the
   * variables a doubled single quote stands for one, as the SQL expressions given to it are
   * written (a public ID prefix literal {@code ''ab:''} comes out as {@code 'ab:'}).
   */
  public static String substitute(String str, VariableMap variables) {
    StringBuilder sb = new StringBuilder();
    int pos = 0;
    while (true) {
      int start = str.indexOf("${", pos);
      int end = start < 0 ? -1 : str.indexOf('}', start + 2);
      if (end < 0) {
        sb.append(str.substring(pos).replace("''", "'"));
        return sb.toString();
      }
      sb.append(str.substring(pos, start).replace("''", "'"));
      sb.append(variables.getValue(str.substring(start + 2, end)));
      pos = end + 1;
    }
  }

  public static String substitute(String str, final Map<String, ?> values) {
    return substitute(str, new VariableMap() {
      public String getValue(String name) {
        return String.valueOf(values.get(name));
      }
    });
  }

  public static String escapeForXML(String str) {
    if (str == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public static String htmlEncode(String str) {
    if (str == null) {
      return null;
    }
    return escapeForXML(str).replace("&apos;", "&#39;");
  }

  public static String escapeForCSV(String str) {
    return escapeForCSV(str, false);
  }

  /**
   * Quotes the value, doubling its quotes, when it holds a comma, quote or line break, or always if
   * alwaysQuote is set.
   */
  public static String escapeForCSV(String str, boolean alwaysQuote) {
    if (str == null) {
      return "";
    }
    if (alwaysQuote || str.indexOf(',') >= 0 || str.indexOf('"') >= 0 || str.indexOf('\n') >= 0 || str.indexOf('\r') >= 0) {
      return "\"" + str.replace("\"", "\"\"") + "\"";
    }
    return str;
  }

  /**
   * The character as written inside a Java string or char literal.
   */
  public static String escapeForJava(char c) {
    switch (c) {
      case '\n': return "\\n";
      case '\r': return "\\r";
      case '\t': return "\\t";
      case '\b': return "\\b";
      case '\f': return "\\f";
      case '"': return "\\\"";
      case '\'': return "\\'";
      case '\\': return "\\\\";
      default:
        if (c < 0x20 || c > 0x7e) {
          return String.format("\\u%04x", (int) c);
        }
        return String.valueOf(c);
    }
  }

  public static String escapeForJava(String str) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < str.length(); i++) {
      sb.append(escapeForJava(str.charAt(i)));
    }
    return sb.toString();
  }

  public static String doubleBackslashes(String str) {
    return str == null ? null : str.replace("\\", "\\\\");
  }

  public static String stackTraceToString(Throwable t) {
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  public static String formatDate(Date date, String pattern) {
    return new SimpleDateFormat(pattern).format(date);
  }

  public static String formatNumber(double value, String pattern) {
    return new DecimalFormat(pattern).format(value);
  }

  /**
   * A duration in milliseconds as hh:mm:ss.SSS.
   */
  public static String formatDuration(long millis) {
    return formatDuration(millis, true);
  }

  /**
   * A duration in milliseconds as hh:mm:ss, followed by .SSS if showMillis is set.
   */
  public static String formatDuration(long millis, boolean showMillis) {
    long seconds = millis / 1000;
    String result = String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    return showMillis ? result + String.format(".%03d", millis % 1000) : result;
  }
}
