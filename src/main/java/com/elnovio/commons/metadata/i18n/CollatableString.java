/*
 * Pairs a string with a collation key that is computed once, at construction, by a locale's or a
 * language's collator. Sorting can then compare the keys instead of collating the text again.
 */
package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.metadata.i18n.config.GWCollator;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.ibm.icu.text.CollationKey;

/*
   A class that represents a String which is sortable based on a locale collator.
 */
public class CollatableString {

  private final CollationKey _collationKey;
  private final String _value;

  /**
   * A null value gives null rather than a wrapper, so callers must handle a missing string. The
   * locale or language must be non-null, because its collator is read.
   */
  static CollatableString get(GWLocale locale, String value) {
    return value == null ? null : new CollatableString(locale.getCollator(), value);
  }

  static CollatableString get(GWLanguage language, String value) {
    return value == null ? null : new CollatableString(language.getCollator(), value);
  }

  private CollatableString(GWCollator collator, String value) {
    _value = value;
    _collationKey = collator.getCollationKey(value);
  }

  public CollationKey getCollationKey() {
    return _collationKey;
  }

  public String getValue() {
    return _value;
  }
}
