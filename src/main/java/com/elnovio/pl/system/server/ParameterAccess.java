package com.elnovio.pl.system.server;

import gw.pl.persistence.core.Bundle;

import java.util.Date;

/**
 * Interface for getting/setting parameter values.
 */
public interface ParameterAccess {
  /**
   * Get the string value of the parameter.
   */
  public String getParameterString(String parameter, String defaultValue);

  /**
   * Set the string value of the parameter.
   */
  public void setParameterString(Bundle bundle, String parameter, String value);

  /**
   * Get the boolean value of the parameter.
   */
  public boolean getParameterBoolean(String parameter, boolean defaultValue);

  /**
   * Set the boolean value of the parameter.
   */
  public void setParameterBoolean(Bundle bundle, String parameter, boolean value);

  /**
   * Get the integer value of the parameter.
   */
  public int getParameterInt(String parameter, int defaultValue);

  /**
   * Set the int value of the parameter.
   */
  public void setParameterInt(Bundle bundle, String parameter, int value);

  /**
   * Get the date value of the parameter.
   */
  public Date getParameterDate(String parameter, Date defaultValue);

  /**
   * Set the parameter date value of the parameter.
   */
  public void setParameterDate(Bundle bundle, String parameter, Date value);
}
