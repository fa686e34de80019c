/*
 * Contract for tracking a current locale and language, with getters, setters, clear methods, and
 * runAs methods that run a GWRunnable under a given locale, language or both. MetadataDependencies
 * holds the active implementation, which NoCurrentLocaleProvider.init sets to a stub that does
 * nothing.
 */
package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;

import gw.api.util.LocaleUtil;
import gw.lang.reflect.IType;
import gw.pl.util.GWRunnable;

public interface CurrentLocaleProvider {
  /**
   * A null result, as NoCurrentLocaleProvider returns, makes LocalizedValue.get() fall back to its
   * default value.
   */
  GWLocale getCurrentLocale();
  GWLanguage getCurrentLanguage();
  void setCurrentLocale(GWLocale locale);
  void setCurrentLanguage(GWLanguage language);
  void clearLocale();
  void clearLanguage();
  void runAsCurrentLocale(GWLocale locale, GWRunnable runnable) throws Exception;
  void runAsCurrentLanguage(GWLanguage language, GWRunnable runnable) throws Exception;
  void runAsCurrentLanguageAndLocale(GWLanguage language, GWLocale locale, GWRunnable runnable) throws Exception;
  /**
   * Defaults to LocaleUtil's lookup; NoCurrentLocaleProvider overrides it to return null.
   */
  default String getLocalizedName(IType type) {
    return LocaleUtil.getLocalizedName(type);
  }
  void start();
  void stop();
}
