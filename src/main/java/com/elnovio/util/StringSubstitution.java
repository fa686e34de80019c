package com.elnovio.util;

import java.util.Map;

/**
 * Replaces each placeholder, a name between the given start and end markers (e.g. {name}), in a
 * template by the value the map holds for the name at the time of the substitution.
 */
public class StringSubstitution {
  private final String _start;
  private final String _end;
  private final Map<String, String> _values;

  public StringSubstitution(String start, String end, Map<String, String> values) {
    _start = start;
    _end = end;
    _values = values;
  }

  /**
   * @throws IllegalArgumentException if the map holds no value for a placeholder's name
   */
  public String substitute(String template) {
    StringBuilder sb = new StringBuilder(template.length());
    int pos = 0;
    while (true) {
      int start = template.indexOf(_start, pos);
      int end = start < 0 ? -1 : template.indexOf(_end, start + _start.length());
      if (end < 0) {
        return sb.append(template, pos, template.length()).toString();
      }
      String name = template.substring(start + _start.length(), end);
      if (!_values.containsKey(name)) {
        throw new IllegalArgumentException("No value for placeholder " + _start + name + _end);
      }
      sb.append(template, pos, start).append(_values.get(name));
      pos = end + _end.length();
    }
  }
}
