/*
 * Translates a Java SimpleDateFormat pattern into a D3 time-format string in one left-to-right
 * scan. Each run of a repeated pattern letter is counted, and the run length selects a D3
 * specifier from a per-letter table. Quoted text is copied literally and percent signs are
 * doubled. Letters with no D3 equivalent are dropped with a warning, and other characters pass
 * through unchanged. Callers can override the table for specific letters.
 */
package com.elnovio.pl.web.chart;

import com.google.common.collect.ImmutableMap;

import gw.api.system.PLLoggerCategory;

import java.util.Map;

public class JavaToD3DateFormatConverter {
  private static final char JAVA_ESCAPE_CHAR = '\'';
  private static final char D3_ESCAPE_CHAR = '%';


  private static class D3Format {
    private String[] formats;

    public D3Format(String... formats) {
      this.formats = formats;
    }

    /**
     * Run lengths longer than the table reuse its last entry. For M, a length of 2 gives %m, 4
     * gives %B, and 5 also gives %B. The caller always passes at least 1.
     */
    public String getD3FormatForLength(int l) {
      if (l > formats.length) {
        return formats[formats.length - 1];
      } else {
        return formats[l - 1];
      }
    }
  }

  private static D3Format fc(String... f) {
    return new D3Format(f);
  }

  /**
   * Matched by identity in convert, so it must be this exact instance for a letter to be treated
   * as unsupported.
   */
  private static final D3Format NOT_SUPPORTED = new D3Format("");

  /**
   * Only characters that are keys here are treated as pattern letters; anything else, such as ':',
   * '-' or an unlisted letter, is copied through literally.
   */
  private final static Map<Character, D3Format> javaToD3 = new ImmutableMap.Builder()
      .put('a', fc("%p"))
      .put('c', fc("%a", "%A"))
      .put('d', fc("%-d", "%d"))
      .put('D', fc("%-j", "%j"))
      .put('E', fc("%a", "%a", "%a", "%A"))
      .put('F', NOT_SUPPORTED)
      .put('G', NOT_SUPPORTED)
      .put('h', fc("%-I", "%I"))
      .put('H', fc("%-H", "%H"))
      .put('k', NOT_SUPPORTED)
      .put('K', NOT_SUPPORTED)
      .put('m', fc("%-M", "%M"))
      .put('M', fc("%-m", "%m", "%b", "%B"))
      .put('s', fc("%-S", "%S"))
      .put('S', fc("%-L", "%L"))
      .put('w', fc("%-U", "%U"))
      .put('W', NOT_SUPPORTED)
      .put('y', fc("%Y", "%y", "%Y"))
      .put('z', NOT_SUPPORTED)
      .put('Z', fc("%Z"))
      .build();

  public static String convert(String format) {
    return convert(format, null);
  }

  /***
   * @param format the format string to convert
   * @param override additional overriding formats
   * @return the D3 format string, or null if format is null
   */
  public static String convert(String format, Map<Character, String[]> override) {
    if (format == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    boolean textmode = false;
    for (int i = 0; i < format.length(); i++) {
      char c = format.charAt(i);
      if (c == JAVA_ESCAPE_CHAR) {
        // A quote that opens text mode and is followed directly by a closing quote emits one
        // literal quote. For example, hh''mm converts to %I'%M.
        if (textmode && format.charAt(i - 1) == JAVA_ESCAPE_CHAR) { // handle ''
          sb.append(JAVA_ESCAPE_CHAR);
        }
        textmode = textmode ? false : true;
        continue;
      } else if (c == '%') { // escape a literal percent sign for D3
        // This check runs before the text-mode check, so a percent sign is doubled to %% even
        // inside quoted text.
        sb.append(D3_ESCAPE_CHAR).append(D3_ESCAPE_CHAR);
        continue;
      }
      if (textmode) {
        sb.append(c);
        continue;
      }
      if (javaToD3.containsKey(c)) {
        int counter = 1;
        // Consumes the whole run of the same letter, so yyyy counts 4 and gives %Y, while yy
        // counts 2 and gives %y.
        while (i + 1 < format.length() && format.charAt(i + 1) == c) {
          counter++;
          i++;
        }
        if (override != null && override.containsKey(c)) {
          // An override is consulted only for letters that are keys in the table. It follows the
          // same run-length rule and can supply a format for a letter that is otherwise
          // unsupported.
          sb.append(fc(override.get(c)).getD3FormatForLength(counter));
        } else if (javaToD3.get(c) == NOT_SUPPORTED) {
          PLLoggerCategory.UI_RENDER.warn("D3 unsupported date time formatting: " + c);
        } else {
          sb.append(javaToD3.get(c).getD3FormatForLength(counter));
        }
        continue;
      } else {
        sb.append(c);
        continue;
      }
    }
    return sb.toString();
  }
}
