package gw.pl.util.csv;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for single lines of comma-separated values. A value holding a comma, a double quote or a
 * line break is written in double quotes, with its double quotes doubled.
 */
public class CSVUtil {

  protected CSVUtil() {
  }

  /**
   * The values of one CSV line, quotes taken off; with trim set, the space around each value is
   * removed.
   */
  public static String[] parseLine(String line, boolean trim) {
    try {
      CSVParser parser = new CSVParser(line);
      List<String> values = new ArrayList<String>();
      if (parser.hasMoreLines()) {
        parser.nextLine();
        while (parser.hasMoreValues()) {
          String value = parser.nextString();
          values.add(trim ? value.trim() : value);
        }
      }
      return values.toArray(new String[values.size()]);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The text in double quotes, with its double quotes doubled.
   */
  public static String buildEscapedString(String text) {
    return "\"" + text.replace("\"", "\"\"") + "\"";
  }

  static boolean needsEscaping(String text) {
    return text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0;
  }
}
