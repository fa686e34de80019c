package com.elnovio.commons.metadata.i18n;

import com.google.common.collect.ImmutableMap;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;

import gw.i18n.ILocale;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * A localized value of type {@code T}
 */
public class LocalizedValue<T> {

  private final ImmutableMap<GWLanguage, T> _values;
  private final T _defaultValue;

  /**
   * @param localizedValues The localized values
   * @param defaultValue    The default if no valid language for any of the {@link #get()} methods exist.
   *                        Usually the untranslated value.
   */
  public LocalizedValue(Map<GWLanguage, T> localizedValues, T defaultValue) {
    _defaultValue = defaultValue;
    // The copy means later changes to the caller's map are not seen. Guava's ImmutableMap rejects
    // null keys and values.
    _values = ImmutableMap.copyOf(localizedValues);
  }

  /**
   * Gets the value of {@code T} for the current locales claimed language, falling back the parent
   * language if none exist, and then falling back to the default if no valid language match exist.
   *
   */
  public T get() {
    return get(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
  }

  public Collection<T> values() {
    // Holds only the localized entries. The default value is never included.
    return Collections.unmodifiableCollection(_values.values());
  }

  public T get(ILocale locale) {
    T result;

    // This ends the walk up the parent chain. A locale with no match in itself or any ancestor
    // resolves to the default value.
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
