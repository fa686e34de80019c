/*
 * Supplies the current locale and language from the JVM default locale. The locale string is
 * matched against the locale factory's known codes, with a fallback to the factory defaults. Each
 * value is computed on first get and cached until its clear method resets it; the next get then
 * recomputes it from the JVM default at that time. Calling init registers a fresh instance as the
 * metadata layer's provider. Setting the locale or language, or running code under a different
 * one, is refused with a RuntimeException.
 */
package com.elnovio.pl.gosuc;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.CurrentLocaleProvider;
import com.elnovio.commons.metadata.i18n.LocaleFactory;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;

import gw.pl.util.GWRunnable;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Locale;

public class JVMCurrentLocaleProvider implements CurrentLocaleProvider {
  /**
   * Cached language, resolved by getLanguage on first get and reset by clearLanguage.
   */
  LocklessLazyVar<GWLanguage> LANG= new LocklessLazyVar<GWLanguage>() {
    @Override
    protected GWLanguage init() {
      return getLanguage();
    }
  };

  LocklessLazyVar<GWLocale> LOCALE= new LocklessLazyVar<GWLocale>() {
    @Override
    protected GWLocale init() {
      return getLocale();
    }
  };

  private GWLanguage getLanguage()
  {
    Locale currentLocale = Locale.getDefault();
    LocaleFactory localeFactory = MetadataDependencies.getLocaleFactory();
    // The full locale string, such as en_US, is tried first, before the language part en alone.
    GWLanguage language = localeFactory.getLanguageByCode( currentLocale.toString() );
    if( language == null )
    {
      // try the language part of the JVM locale alone
      language = localeFactory.getLanguageByCode( currentLocale.getLanguage() );
    }
    if( language == null )
    {
      // fall back to the default language if still not found
      language = localeFactory.getDefaultLanguage();
    }
    return language;
  }

  private GWLocale getLocale()
  {
    String currentLocale = Locale.getDefault().toString();
    LocaleFactory localeFactory = MetadataDependencies.getLocaleFactory();
    // Only the full locale string is matched, with no language-only step, so an unknown en_US goes
    // straight to the default locale.
    GWLocale locale = localeFactory.getLocaleByCode( currentLocale );
    if( locale == null )
    {
      locale = localeFactory.getDefaultLocale();
    }
    return locale;
  }

  public static void init() {
    MetadataDependencies.setCurrentLocaleProvider( new JVMCurrentLocaleProvider() );
  }

  /**
   * Start and stop do nothing, since values are resolved on demand.
   */
  public void start() {
  }

  public void stop() {
  }

  public GWLocale getCurrentLocale() {
    return LOCALE.get();
  }

  public GWLanguage getCurrentLanguage() {
    return LANG.get();
  }

  public void setCurrentLocale(GWLocale gwLocale) {
    throw new RuntimeException("Setting the current locale is not supported in Studio.");
  }

  public void setCurrentLanguage(GWLanguage gwLanguage) {
    throw new RuntimeException("Setting the current language is not supported in Studio.");
  }

  public void clearLanguage() {
    LANG.clear();
  }

  public void clearLocale() {
    LOCALE.clear();
  }

  public void runAsCurrentLocale(GWLocale gwLocale, GWRunnable gwRunnable) throws Exception {
    throw new RuntimeException("Not supported in Studio.");
  }

  public void runAsCurrentLanguage(GWLanguage gwLanguage, GWRunnable gwRunnable) throws Exception {
    throw new RuntimeException("Not supported in Studio.");
  }

  public void runAsCurrentLanguageAndLocale(GWLanguage gwLanguage, GWLocale gwLocale,
          GWRunnable gwRunnable) throws Exception {
    throw new RuntimeException("Not supported in Studio.");
  }
}
