/*
 * Builds a LocalizedValue of collatable strings from per-language text. Each value gets its
 * collation key from its own language's collator, while the default value is collated with the
 * locale factory's default locale.
 */
package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;

import java.util.HashMap;
import java.util.Map;

public class LocalizedString extends LocalizedValue<CollatableString> {

  public LocalizedString(Map<GWLanguage, String> values, String defaultValue) {
    super(createCollatedValues(values), CollatableString.get(MetadataDependencies.getLocaleFactory().getDefaultLocale(), defaultValue));
  }

  /**
   * A null text becomes a null entry, because CollatableString.get returns null for it.
   */
  private static Map<GWLanguage, CollatableString> createCollatedValues(Map<GWLanguage, String> values) {
    HashMap<GWLanguage, CollatableString> collatedValues = new HashMap<GWLanguage, CollatableString>(values.size());
    for (Map.Entry<GWLanguage, String> entry : values.entrySet()) {
      collatedValues.put(entry.getKey(), CollatableString.get(entry.getKey(), entry.getValue()));
    }
    return collatedValues;
  }

}
