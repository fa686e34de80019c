package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.metadata.i18n.config.GWCurrencyType;
import com.elnovio.commons.metadata.i18n.config.GWLocale;

import java.util.Collection;

public interface LocaleFactory {
  // Locale operations
  Collection<? extends GWLocale> getAllLocales();
  /**
   * Lookups return null when no locale or currency has the given code.
   */
  GWLocale getLocaleByCode(String localeCode);
  GWLocale getLocaleByTypecode(String languageTypeCode);

  // Currency operations
  Collection<? extends GWCurrencyType> getAllCurrencyTypes();
  GWCurrencyType getCurrencyType(String code);

  // Default application locale
  GWLocale getDefaultLocale();
}
