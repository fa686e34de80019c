/*
 * Tracks the current locale and language for each thread, falling back to the logged-in user's
 * settings and, for language, to the web request's Accept-Language header. Explicit values live in
 * two ThreadLocals, set by the setters or temporarily by the runAs methods, which restore the
 * earlier values afterwards. Fallback results are computed on every call and never stored in the
 * ThreadLocals. init registers a new instance as the global provider in MetadataDependencies.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.CurrentLocaleProvider;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;

import entity.User;

import gw.pl.util.GWRunnable;

import typekey.LanguageType;
import typekey.LocaleType;

public class CurrentLocaleProviderImpl implements CurrentLocaleProvider
{
  private static final String ACCEPT_LANGUAGE_HTTP_REQUEST_HEADER = "Accept-Language";
  
  /**
   * Per-thread overrides; null means the value is computed from the user or the defaults.
   */
  private ThreadLocal<GWLocale> _locale = new ThreadLocal<GWLocale>();
  private ThreadLocal<GWLanguage> _language = new ThreadLocal<GWLanguage>();
  
  public static void init() {
    MetadataDependencies.setCurrentLocaleProvider(new CurrentLocaleProviderImpl());
  }

  public GWLocale getCurrentLocale() {
    GWLocale locale = _locale.get();
    if (locale == null) {
      User user = PLDependencies.getCommonDependencies().getCurrentUser();
      // With no override, the user's locale wins, then the factory's default locale.
      LocaleType userLocale = user == null ? null : user.getLocale();

      if (userLocale != null) {
        locale = MetadataDependencies.getLocaleFactory().getLocaleByCode(userLocale.getCode());
      } else {
        locale = MetadataDependencies.getLocaleFactory().getDefaultLocale();
      }
    }
    return locale;
  }
  
  public GWLanguage getCurrentLanguage()
  {
    GWLanguage language = _language.get();
    if (language != null) {
      return language;
    }
    else
    {
      CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
      // The common dependencies may be absent, in which case no user is consulted.
      User user = commonDependencies == null ? null : commonDependencies.getCurrentUser();
      LanguageType userLanguage = user == null ? null : user.getLanguage();
      
      String acceptsLanguageHeader = null;
      // The header is read only when the user has no language; getGWLanguage receives whichever
      // values are set, and both may be null.
      if (userLanguage == null)
      {
        WebController wc = PLDependencies.getWebController();
        if (wc != null)
        {
          WebRequestWrapper externalRequest = wc.getRequest();
          if (externalRequest != null)
          {
            acceptsLanguageHeader = externalRequest.getRequest().getHeader(ACCEPT_LANGUAGE_HTTP_REQUEST_HEADER);
          }
        }
      }
      
      return PLDependencies.getLanguages().getGWLanguage(userLanguage, acceptsLanguageHeader);
    }
  }
  
  public void setCurrentLanguage(GWLanguage language)
  {
    _language.set(language);
  }

  private void safeMarkLocalizationChanges()
  {
    // The refresh is marked only while a web request is in progress; outside a request, clearing
    // just resets the ThreadLocal.
    if (PLDependencies.getWebController() != null && PLDependencies.getWebController().getRequest() != null)
    {
      RequestAttributeUtil.setLocalizationRefreshed();
    }
  }

  public void clearLanguage()
  {
    _language.set(null);
    safeMarkLocalizationChanges();
  }

  public void clearLocale()
  {
    _locale.set(null);
    safeMarkLocalizationChanges();
  }

  public void setCurrentLocale(GWLocale locale) {
    _locale.set(locale);
  }

  public void runAsCurrentLocale(GWLocale locale, GWRunnable runnable) throws Exception {
    runAsCurrentLanguageAndLocale(null, locale, runnable);
  }

  public void runAsCurrentLanguage(GWLanguage language, GWRunnable runnable) throws Exception
  {
    runAsCurrentLanguageAndLocale(language, null, runnable);
  }
  
  public void runAsCurrentLanguageAndLocale(GWLanguage language, GWLocale locale, GWRunnable runnable) throws Exception {
    // The originals are captured before anything changes and restored in finally, so nested or
    // throwing runs leave the thread as it was; a null argument keeps the current value for that
    // part.
    GWLocale originLocale = _locale.get();
    GWLanguage originLanguage = _language.get();
    try {
      if (locale != null) {
        _locale.set(locale);
      }
      
      if (language != null)
      {
        _language.set(language);
      }
      runnable.run();
    } finally {
      _locale.set(originLocale);
      _language.set(originLanguage);
    }
  }

  public void start() { }

  public void stop() {
    // remove clears only the values of the thread that calls stop; other threads keep theirs.
    _locale.remove();
    _language.remove();
  }
}
