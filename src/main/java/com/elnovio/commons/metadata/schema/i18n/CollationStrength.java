package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.EnumWithDescription;

import java.text.Collator;

/**
 * The strength of a collation, as named by the strength attribute of SortCollation and
 * LinguisticSearchCollation. Each constant carries the matching Collator strength.
 */
public enum CollationStrength implements EnumWithDescription {
  primary("Only base letters differ, e.g. \"a\" vs \"b\"", Collator.PRIMARY),
  secondary("Accents differ too, e.g. \"a\" vs \"\u00e1\"", Collator.SECONDARY),
  tertiary("Case differs too, e.g. \"a\" vs \"A\"", Collator.TERTIARY),
  identical("All differences count", Collator.IDENTICAL);

  CollationStrength( String description, int collatorValue ) {
    _description = description;
    _collatorValue = collatorValue;
  }

  private final String _description;
  private final int _collatorValue;

  public String getDescription() {
    return _description;
  }

  /**
   * The java.text.Collator strength constant for this strength.
   */
  public int getCollatorValue() {
    return _collatorValue;
  }
}
