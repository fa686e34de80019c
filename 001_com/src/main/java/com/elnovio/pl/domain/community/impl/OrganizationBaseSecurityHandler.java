/*
 * Security handler for the organization entity type. It names the entity "Organization", uses
 * OrganizationBase as its bean type and adds no per-property handlers.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;

import gw.lang.reflect.IType;

import java.util.Map;

/**
 * The security handler for all organization types
 *
 */

public class OrganizationBaseSecurityHandler extends AbstractSecurityHandler
{

  /**
   * Deliberately registers nothing, so only the base handler's defaults apply.
   */
  protected void addHandlersToMap(Map handlerMap )
  {

  }



  protected String getEntityName()
  {
    return "Organization";
  }

  protected IType getBeanClass()
  {
    return OrganizationBase.TYPE.get();
  }
}
