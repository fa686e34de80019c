package com.elnovio.pl.system.dependency;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.logging.MDCHelper;
import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import gw.api.system.PLConfigParameters;
import gw.pl.persistence.core.Key;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import typekey.Country;
import typekey.PhoneCountryCode;

/**
 * Class to acquiring common system dependencies.
 */
public class CommonDependenciesImpl implements CommonDependencies, ImInUrData {
  /**
   * One instance serves all threads. Token, timestamp and user are kept per thread, so each
   * request thread sees only its own.
   */
  private ThreadLocal<ServiceToken> _serviceToken    = new ThreadLocal<ServiceToken>();
  private ThreadLocal<Date>         _timestamp       = new ThreadLocal<Date>();
  private ThreadLocal<User>         _user            = new ThreadLocal<User>();
  private Map<String, GWLocale>     _localeByHeader  = new ConcurrentHashMap<String, GWLocale>();
  private EntitySource              _entitySource    = null;
  
  public static void init() {
    PLDependencies.setCommonDependencies(new CommonDependenciesImpl());
  }

  /**
   * @return the global cache from PLDependencies
   */
  private GlobalCache getGlobalCache() {
    return PLDependencies.getGlobalCache();
  }

  public CommonDependenciesImpl() {
  }

  /***
   * 
   * @param es an EntitySource to return for this instance of the system.
   */
  public CommonDependenciesImpl(EntitySource es) {
    _entitySource = es;
  }

  /**
   * Get the currentUser being serviced; reloads the user from the service token
   * when the cached user has no bundle
   *
   * @return the current User
   */
  public User getCurrentUser() {
    User user = _user.get();
    // A cached user without a bundle is reloaded from the service token. A non-null user implies
    // this thread set a token with a user id, because _user is only set from one.
    if ((user != null) && (user.getBundle() == null)) {
      user = _serviceToken.get().getUser();
      _user.set(user);
    }
    return user;
  }

  /**
   * Get the Key of the currentUser being serviced.
   *
   * @return the Key of the current User
   */
  public Key getCurrentUserID() {
      ServiceToken serviceToken = getServiceToken();
      if (serviceToken == null) {
          return null;
      }
      return serviceToken.getUserID();
  }

  /**
   * Get the ServiceToken for the current service context.
   *
   * @return the ServiceToken for the current service context.
   */
  public ServiceToken getServiceToken() {
    return _serviceToken.get();
  }

  /**
   * Set the ServiceToken for the current service context.
   */
  public void setServiceToken(ServiceToken serviceToken) {
    _serviceToken.set(serviceToken);

    // A null token, or one without a user id, clears both the cached user and the user in the
    // logging context.
    if(serviceToken != null && serviceToken.getUserID() != null) {
      User user = serviceToken.getUser();
      _user.set(user);
      MDCHelper.configureUser(user);
    } else {
      _user.set(null);
      MDCHelper.clearUser();
    }

  }

  /**
   * Get the Timestamp for the the object graph
   *
   * @return the current Timestamp
   */
  public Date getTimestamp() {
    return _timestamp.get();
  }

  /**
   * Set the Timestamp for the the object graph
   */
  public void setTimestamp(Date timestamp) {
     _timestamp.set(timestamp);
  }

  /**
    * Returns the EntitySource for this instance of the system
    *
    * @return the EntitySource for this instance.
    */
  public EntitySource getEntitySource() {
    // An EntitySource given to the constructor takes precedence. Otherwise the GlobalCache's
    // source is used, or null when there is no cache.
    if (_entitySource == null) {
      // if entity source is null, check the GlobalCache and return
      // its instance or null (if its null)
      GlobalCache globalCache = getGlobalCache();
      if (globalCache == null) {
        return null;
      } else {
        return globalCache.getEntitySource();
      }
    } else {
      return _entitySource;
    }
  }

  private static final String DEFAULT_DEFAULT_COUNTRY_CODE = "US";

  /**
   * Returns the default Country
   *
   * @return default country
   */
  public Country getDefaultCountry() {
    String countryCode = PLConfigParameters.DefaultCountryCode.getValue();
    // A null or empty setting falls back to "US". A code that is not a known typekey throws
    // instead of falling back.
    if (countryCode == null || countryCode.length() == 0)
      countryCode = DEFAULT_DEFAULT_COUNTRY_CODE;

    Country defaultCountry = Country.getTypeKey(countryCode);
    if (defaultCountry == null) {
      throw new IllegalArgumentException("Default Country Code " + countryCode + " specified in config.xml is not understood");
    }
    return defaultCountry;
  }

  private static final String DEFAULT_DEFAULT_PHONE_COUNTRY = "US";

  /**
   * Returns the default PhoneCountry
   *
   * @return default Phone Country
   */
  public PhoneCountryCode getDefaultPhoneCountry() {
    String phoneCountryCode = PLConfigParameters.DefaultPhoneCountryCode.getValue();
    // Same fallback rule as getDefaultCountry: a blank setting gives "US", and an unknown code
    // throws.
    if (phoneCountryCode == null || phoneCountryCode.length() == 0)
      phoneCountryCode = DEFAULT_DEFAULT_PHONE_COUNTRY;

    PhoneCountryCode defaultPhoneCountry = PhoneCountryCode.getTypeKey(phoneCountryCode);
    if (defaultPhoneCountry == null) {
      throw new IllegalArgumentException("Default PhoneCountryCode code " + phoneCountryCode + " specified in config.xml is not valid");
    }
    return defaultPhoneCountry;
  }

  /**
   * Lifecycle methods
   */
  public void start() throws Exception {
  }

  public void stop() throws Exception {
    // ThreadLocal.remove only clears the calling thread's values; other threads keep theirs.
    _serviceToken.remove();
    _timestamp.remove();
    _user.remove();
  }
}
