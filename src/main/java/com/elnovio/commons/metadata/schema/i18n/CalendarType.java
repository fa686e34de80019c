package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.XSDEnumeratedType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The calendars dates can be shown in: a locale's defaultCalendar attribute and a date widget's
 * calendar menu name them by key.
 */
public class CalendarType extends XSDEnumeratedType {
  /**
   * Declared above the constants so the map exists when they are built.
   */
  private static Map<String, CalendarType> _types = new LinkedHashMap<String, CalendarType>();

  public static final CalendarType GREGORIAN = new CalendarType("gregorian");
  public static final CalendarType JAPANESEIMPERIAL = new CalendarType("japaneseimperial");

  protected CalendarType(String key) {
    super(key);
  }

  protected Object readResolve() {
    return getTypeByName(_key);
  }

  /**
   * Case-sensitive; returns null for an unknown or null name.
   */
  public static CalendarType getTypeByName(String name) {
    return name == null ? null : _types.get(name);
  }

  /**
   * In declaration order: Gregorian first.
   */
  public static List<CalendarType> getAllTypes() {
    return Collections.unmodifiableList(new ArrayList<CalendarType>(_types.values()));
  }

  protected void addKey(String key, XSDEnumeratedType value) {
    _types.put(key, (CalendarType) value);
  }
}
