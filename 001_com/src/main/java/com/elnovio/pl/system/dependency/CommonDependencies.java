/*
 * Declares context services used across the platform: the current user and user id, the service
 * token, a timestamp, the entity source, locale handling and the default country. Implementations
 * are installed through PLDependencies.setCommonDependencies, as the init methods of
 * CommonDependenciesImpl and CommonDependenciesMock do.
 */
package com.elnovio.pl.system.dependency;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.util.GWRunnable;

import java.util.Date;

public interface CommonDependencies {

  public abstract UserBase getCurrentUser() ;
  public abstract Key getCurrentUserID() ;
  public abstract ServiceToken getServiceToken();

  public abstract void setServiceToken( ServiceToken serviceToken );

  public Date getTimestamp() ;
  public void setTimestamp(Date timestamp);

  EntitySource getEntitySource();

  /**
   * Get the current locale setting for handling GW translation
   */
  public GWLocale getLocale();

  /*
   * Run a task with a specified locale
   */
  public void runAsCurrentLocale(GWLocale locale, GWRunnable runnable) throws Exception;

  public Country getDefaultCountry();

}
