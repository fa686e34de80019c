package com.elnovio.commons.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes key=value lines of a properties file. Characters that would change the meaning of a line
 * are escaped with a backslash; other characters, non-ASCII ones included, are written as they are,
 * as in display key files.
 */
public class PropertiesFormatter {
  public static final PropertiesFormatter DISPLAY_KEYS = new PropertiesFormatter();

  private PropertiesFormatter() {
  }

  public void writeProperty(Writer writer, String key, String value) throws IOException {
    writer.write(escape(key, true));
    writer.write('=');
    writer.write(escape(value == null ? "" : value, false));
    writer.write('\n');
  }

  private static String escape(String text, boolean isKey) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '\f': sb.append("\\f"); break;
        case '=':
        case ':':
        case '#':
        case '!':
          if (isKey || i == 0) {
            sb.append('\\');
          }
          sb.append(c);
          break;
        case ' ':
          if (isKey || i == 0) {
            sb.append('\\');
          }
          sb.append(c);
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }
}
