package com.elnovio.commons.typelist;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;

import gw.entity.TypeKey;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator for comparing the sort orders of typekeys
 *
 */
public abstract class TypeKeyComparatorBase implements Comparator<TypeKey>, Serializable {
  /**
   * Orders by per-language sort order only. Equal sort orders compare as 0, which a sorted set
   * treats as duplicates. Integer.compare avoids subtraction overflow.
   */
  public int compare(TypeKey tk1, TypeKey tk2) {
    GWLanguage language = getLanguage();
    int order1 = tk1.getSortOrder(language);
    int order2 = tk2.getSortOrder(language);
    return Integer.compare(order1, order2); //Smaller sort orders should be first
  }

  /**
   * Get the language that the order should be evaluated on
   */
  protected abstract GWLanguage getLanguage();
}
