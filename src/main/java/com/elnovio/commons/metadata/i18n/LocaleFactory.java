package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.metadata.i18n.config.GWCurrencyType;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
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

  // Language operations
  Collection<? extends GWLanguage> getAllLanguages();
  GWLanguage getLanguageByCode(String languageCode);

  /**
   * Virtual codes are the codes an Accept-Language header is matched against; a virtual code
   * resolves to the configured language or locale that serves it.
   */
  Collection<? extends String> getAllVirtualLanguageCodes();
  GWLanguage getVirtualLanguageByCode(String languageCode);
  Collection<? extends String> getAllVirtualLocaleCodes();
  GWLocale getVirtualLocaleByCode(String localeCode);

  // Currency operations
  Collection<? extends GWCurrencyType> getAllCurrencyTypes();
  GWCurrencyType getCurrencyType(String code);

  // Default application locale
  GWLocale getDefaultLocale();

  // Default application language
  GWLanguage getDefaultLanguage();
}
