/*
 * Stub implementation with no per-thread state: its setters discard their arguments and most
 * getters return null. getLocale is the exception and asks Locales for the locale it resolves from
 * no user language and no header. runAsCurrentLocale is unsupported, and init installs this stub
 * as the current CommonDependencies.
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

public class CommonDependenciesMock
    implements CommonDependencies
{
  public static void init() {
    PLDependencies.setCommonDependencies( new CommonDependenciesMock() );
  }

  public UserBase getCurrentUser() {
    return null;
  }

  public Key getCurrentUserID() {
    return null;
  }

  public EntitySource getEntitySource() {
    return null;
  }

  public ServiceToken getServiceToken() {
    return null;
  }

  /**
   * Does nothing, so getServiceToken and getCurrentUser still return null after a token is set.
   */
  public void setServiceToken( ServiceToken serviceToken )
  {

  }

  public Date getTimestamp() {
    return null;
  }

  public void setTimestamp(Date timestamp) {
  }

  @Override
  public GWLocale getLocale() {
    // Passes null for both language and header, so the result is whatever Locales picks with no
    // inputs.
    return PLDependencies.getLocales().getGWLocale(null, null);
  }

  @Override
  public void runAsCurrentLocale(GWLocale gwLocale, GWRunnable runnable) throws Exception {
    // Throws before the runnable is ever run.
    throw new UnsupportedOperationException();
  }

  @Override
  public Country getDefaultCountry() {
    return null;
  }
}
