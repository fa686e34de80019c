package com.elnovio.pl.web.config;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * The PCF representation of a property variable is just a dummy object that
 * delegates to this interface for values.
 */
@PublishInGosu
public interface PCFNativePropertyProvider
{
  /**
   * Values are looked up by a context string, and setPropertyValue writes under the same key.
   */
  @Scriptable
  public Object getPropertyValue( String strCtx );

  @Scriptable
  public void setPropertyValue( String strCtx, Object value );
}
