package com.elnovio.pl.domain.messaging;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

/**
 * This interface is used by types that can generate events but are not themselves
 * entities.  Events in this case are futures that should be queued once something
 * is committed.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface EventAwarePublicMethods {
  /**
   * Add an event with a persistent ID
   */
  public void addEvent(String strEventId);
}
