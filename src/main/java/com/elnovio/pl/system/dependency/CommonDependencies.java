package com.elnovio.pl.system.dependency;

import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import gw.pl.persistence.core.Key;

import java.util.Date;

import typekey.Country;
import typekey.PhoneCountryCode;

/**
 * Interface for acquiring common system dependencies.
 *
 */
public interface CommonDependencies extends Startable {
  /**
   * Returns the User object of the current logged-in user.
   *
   * @return the User object of the current logged-in user.
   */
  User getCurrentUser();

  /**
   * Returns the id of the current logged-in user.
   *
   * @return the id of the current logged-in user.
   */
  Key getCurrentUserID();

  /**
   * Returns the Service Token assigned to for the current service context
   * or null if not context.
   *
   * @return the Service Token for the current service context.
   */
  public ServiceToken getServiceToken();

  /**
   * Set the Service Token for the current service context.
   *
   * @param serviceToken a serviceToken for the current service context.
   */
  public void setServiceToken(ServiceToken serviceToken);

  /**
   * Returns the current Timestamp for the object graph  
   *
   * @return the current Timestamp.
   */
  public Date getTimestamp();
  
  /**
   * Set the current Timestamp for the object graph.
   *
   * @param timestamp the current timestamp.
   */
  public void setTimestamp(Date timestamp);
  
  /**
   * Returns the EntitySource for this instance of the system
   *
   * @return the EntitySource for this instance.
   */
  public EntitySource getEntitySource();

  /**
   * Returns the default Country
   *
   * @return default country
   */
  public Country getDefaultCountry();

  /**
   * Returns the default PhoneCountry
   *
   * @return default Phone Country
   */
  public PhoneCountryCode getDefaultPhoneCountry();
}
