/*
 * Compares strings, and builds collation keys for them, by locale rules through an ICU Collator at
 * a given strength. Each input is normalized to NFKD first, so compatibility and composed forms
 * are compared in one decomposed shape.
 */
package com.elnovio.commons.metadata.i18n.config;

import com.ibm.icu.text.CollationKey;
import com.ibm.icu.text.Collator;
import com.ibm.icu.util.ULocale;

import java.text.Normalizer;
import java.util.Comparator;
import java.util.Locale;

public class GWCollator implements Comparator<String> {
  /**
   * ICU Collator instances are not thread-safe, so one is built per thread on first use.
   */
  private final ThreadLocal<Collator> _collator;

  GWCollator(final Locale locale, final int strength) {
    _collator = new ThreadLocal<Collator>() {
      @Override
      protected Collator initialValue() {
        Collator col = Collator.getInstance(locale);
        col.setStrength(strength);
        return col;
      }
    };
  }

  GWCollator(final ULocale locale, final int strength) {
    _collator = new ThreadLocal<Collator>() {
      @Override
      protected Collator initialValue() {
        Collator col = Collator.getInstance(locale);
        col.setStrength(strength);
        return col;
      }
    };
  }

  public CollationKey getCollationKey(String strValue) {
    return _collator.get().getCollationKey(normalize(strValue));
  }

  public int compare(String strOne, String strTwo) {
    return _collator.get().compare(normalize(strOne), normalize(strTwo));
  }

  /**
   * Null is returned unchanged, and strings already in NFKD skip the normalizing copy.
   */
  private String normalize(String str) {
    if ((null != str) && (! Normalizer.isNormalized(str, Normalizer.Form.NFKD))) {
      return Normalizer.normalize(str, Normalizer.Form.NFKD);
    } else {
      return str;
    }
  }
}
