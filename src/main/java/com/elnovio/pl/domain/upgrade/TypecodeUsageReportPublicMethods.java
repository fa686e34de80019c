/*
 * Declares a fixed flag for typecode usage reports, exposed at domain visibility.
 */
package com.elnovio.pl.domain.upgrade;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

@EntityInterface(InterfaceVisibility.DOMAIN)
public interface TypecodeUsageReportPublicMethods
{
  public boolean isFixed();

  public void setFixed(boolean fixed);
}
