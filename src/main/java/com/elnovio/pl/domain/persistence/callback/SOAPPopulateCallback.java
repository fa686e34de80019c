package com.elnovio.pl.domain.persistence.callback;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.reflect.IPropertyInfo;

import java.util.Map;

/**
 * This interface contains the internal versions of the SOAPPopulateCallback
 * methods to notify derived types that they are receiving a SOAP update.
 */
@EntityInterface( InterfaceVisibility.INTERNAL )
public interface SOAPPopulateCallback {
  /**
   * Called before an entity instance is populated from a SOAP update.
   *
   * @param beforeProperties property values keyed by property.
   */
  public void beforeSOAPPopulate(Map<IPropertyInfo, Object> beforeProperties);

  /**
   * Called after an entity instance has been populated from a SOAP update.
   */
  public void afterSOAPPopulate();
}
