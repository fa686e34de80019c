/*
 * Supplies the current locale and localized type names to the metadata layer; init registers the
 * single instance, and both lookups return null until start is called and again after stop.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.CurrentLocaleProvider;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.reflect.IType;

public class CurrentLocaleProviderImpl implements CurrentLocaleProvider {
  private boolean _ready = false;

  public static void init() {
    MetadataDependencies.setCurrentLocaleProvider(new CurrentLocaleProviderImpl());
  }

  private CurrentLocaleProviderImpl() {
  }

  public GWLocale getCurrentLocale() {
    return _ready ? PLDependencies.getCommonDependencies().getLocale() : null;
  }

  public String getLocalizedName(IType type) {
    String result;
    if (_ready) {
      Locales locales = PLDependencies.getLocales();
      String typeName = type.getName();
      // A type's localized name is the display value stored under its full type name; types
      // without such a key get null.
      if (locales.hasProperty(typeName)) {
        result = locales.getProperty(typeName);
      } else {
        result = null;
      }
    } else {
      result = null;
    }
    return result;
  }

  public void start() {
    _ready = true;
  }

  public void stop() {
    _ready = false;
  }
}
