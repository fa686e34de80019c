/*
 * Orders typekeys by sort order in a language fixed when the comparator is built, either the
 * current language at that moment or one passed in, so later language changes do not affect an
 * existing instance.
 */
package com.elnovio.commons.typelist;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;

/**
 * Typekey comparator using a fixed language.
 */
public class TypeKeyComparator extends TypeKeyComparatorBase {
  private GWLanguage _language;

  public TypeKeyComparator() {
    _language = MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage();
  }

  public TypeKeyComparator(GWLanguage language) {
    _language = language;
  }

  @Override
  protected GWLanguage getLanguage() {
    return _language;
  }
}
