/*
 * Keeps the service token, current user, timestamp and an override locale in ThreadLocals, so each
 * thread sees its own context. The entity source, by contrast, is shared by the whole instance.
 * setServiceToken caches the token's user alongside the token, and getCurrentUser reuses that
 * cached user, reloading it from the token when its bundle is gone. getLocale prefers a locale
 * pushed by runAsCurrentLocale and otherwise asks Locales, using the user's language and the
 * request's Accept-Language header. Other collaborators are fetched from PLDependencies and
 * ServerDependencies at each call, not stored.
 */
package com.elnovio.pl.system.dependency;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.locale.Locales;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.util.GWRunnable;

import gw.api.system.PLConfigParameters;

import java.util.Date;

public class CommonDependenciesImpl
  implements CommonDependencies
{
  private ThreadLocal<ServiceToken> _serviceToken = new ThreadLocal<ServiceToken>();
  private ThreadLocal<Date> _timestamp = new ThreadLocal<Date>();
  private ThreadLocal<UserBase> _user = new ThreadLocal<UserBase>();
  private ThreadLocal<GWLocale> _locale = new ThreadLocal<GWLocale>();
  /**
   * Null means each call to getEntitySource falls back to the GlobalCache.
   */
  private EntitySource _entitySource = null;

  private GlobalCache getGlobalCache() {return PLDependencies.getGlobalCache();}

  private Locales getLocales() {return PLDependencies.getLocales();} 
  
  private WebController getWebController() {return PLDependencies.getWebController();}
  
  private SystemConfiguration getSystemConfiguration() { return ServerDependencies.getSystemConfiguration(); }

  private static final String DEFAULT_DEFAULT_COUNTRY_CODE = "US";
  private static final String ACCEPT_LANGUAGE_HTTP_REQUEST_HEADER = "Accept-Language";
  
  /**
   * Installs an instance with no fixed entity source, so the GlobalCache supplies it.
   */
  public static void init() {
    PLDependencies.setCommonDependencies( new CommonDependenciesImpl() );
  }

  public CommonDependenciesImpl() {
  }

  public CommonDependenciesImpl(EntitySource entitySource) {
    _entitySource = entitySource;
  }

  public UserBase getCurrentUser() {
    UserBase user = _user.get();
    // A cached user whose bundle is null is replaced by a fresh one from this thread's token, and
    // the replacement is cached for later calls.
    if( user != null && user.getBundle() == null ) {
      user = _serviceToken.get().getUser();
      _user.set(user);
    }
    return user;
  }

  public Key getCurrentUserID() {
    ServiceToken serviceToken = getServiceToken();
    // No token has been set on this thread, so there is no user id to report.
    if (serviceToken == null) {
      return null;
    }
    return serviceToken.getUserID();
  }

  public ServiceToken getServiceToken() {
    return _serviceToken.get();
  }

  public void setServiceToken( ServiceToken serviceToken ) {
    _serviceToken.set( serviceToken );
    // A user is cached only when the token carries a user id. Otherwise the slot is cleared, so a
    // user from an earlier token on this thread is not returned.
    if( serviceToken != null && serviceToken.getUserID() != null ) {
      _user.set( serviceToken.getUser() );
    }
    else {
      _user.set( null );
    }
  }

  public Date getTimestamp() {
    return _timestamp.get();
  }

  public void setTimestamp(Date timestamp) {
    _timestamp.set(timestamp);
  }

  @Override
  public EntitySource getEntitySource() {
    if (_entitySource == null) {
      // There may be no GlobalCache to supply the EntitySource yet.
      GlobalCache globalCache = getGlobalCache();
      return globalCache == null ? null : globalCache.getEntitySource();
    }
    return _entitySource;
  }

  /**
   * Get the current locale setting for handling GW translation
   * Search order:
   * 1 The locale set for this thread by runAsCurrentLocale.
   * 2 Otherwise resolved by Locales from the current user's language and
   *   the Accept-Language header of the current request.
   */
  @Override
  public GWLocale getLocale() {
    GWLocale locale = _locale.get();
    if (locale != null) {
      return locale;
    }

    UserBase user = getCurrentUser();
    // Either input may end up null: there may be no user, no web controller or no current request.
    // Locales then receives null for that part.
    LanguageType userLanguage = (user == null) ? null : user.getLanguage();
    String acceptsLanguageHeader = null;
    WebController wc = getWebController();
    if (wc != null) {
      WebRequestWrapper externalRequest = wc.getRequest();
      if (externalRequest != null) {
        acceptsLanguageHeader = externalRequest.getRequest().getHeader(ACCEPT_LANGUAGE_HTTP_REQUEST_HEADER);
      }
    }
    return getLocales().getGWLocale(userLanguage, acceptsLanguageHeader);
  }

  @Override
  public void runAsCurrentLocale(GWLocale locale, GWRunnable runnable) throws Exception {
    // The previous value is saved so nested calls restore the outer locale. The finally block
    // restores it even when the runnable throws.
    GWLocale originLocale = _locale.get();
    try {
      _locale.set(locale);
      runnable.run();
    }
    finally {
      _locale.set(originLocale);
    }
  }

  @Override
  public Country getDefaultCountry() {
    getSystemConfiguration(); //ensure system config is started
    String countryCode = PLConfigParameters.DefaultCountryCode.getValue();
    // A missing or empty setting falls back to "US".
    if (countryCode == null || countryCode.length() == 0) {
      countryCode = DEFAULT_DEFAULT_COUNTRY_CODE;
    }
    Country defaultCountry = Country.getTypeKey(countryCode);
    // A code with no matching Country type key, for example "XX", stops here with an exception
    // instead of returning null.
    if (defaultCountry == null) {
      throw new IllegalArgumentException("Default Country Code " + countryCode + " specified in config.xml is not understood");
    }
    return defaultCountry;
  }
}
