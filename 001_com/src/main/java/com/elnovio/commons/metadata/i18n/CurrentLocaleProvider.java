package com.elnovio.commons.metadata.i18n;

import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;

import gw.lang.reflect.IType;

public interface CurrentLocaleProvider {
  /**
   * A null result, as NoCurrentLocaleProvider returns, makes LocalizedValue.get() fall back to its
   * default value.
   */
  GWLocale getCurrentLocale();
  GWLanguage getCurrentLanguage();
  String getLocalizedName(IType type);
  void start();
  void stop();
}
