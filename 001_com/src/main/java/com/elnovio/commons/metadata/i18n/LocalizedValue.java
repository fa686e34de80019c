package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;

import gw.i18n.ILocale;
import gw.util.SpaceEfficientHashMap;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * A class that holds a generic object by a specific locale.
 * Lookups fall back to the parent locale and finally to the default value.
 */
public class LocalizedValue<T> {

  private final Map<GWLocale, T> _values;
  private final T _defaultValue;

  public LocalizedValue(Map<GWLocale, T> localizedValues, T defaultValue) {
    _defaultValue = defaultValue;
    _values = new SpaceEfficientHashMap<GWLocale, T>(localizedValues);
  }

  /**
   * The current locale may be null, and then the default value is returned.
   */
  public T get() {
    return get(MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale());
  }

  public Collection<T> values() {
    return Collections.unmodifiableCollection(_values.values());
  }

  /**
   * Walks up through the parents until getParent gives null, then uses the default. For example,
   * with no "en_US" entry, "en" is tried, then the default. A stored null is treated the same as a
   * missing entry.
   */
  public T get(ILocale locale) {
    T result;
    if (locale == null) {
      result = _defaultValue;
    } else {
      result = _values.get(locale);
      if (result == null) {
        result = get(locale.getParent());
      }
    }
    return result;
  }
}
