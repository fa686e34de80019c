/*
 * Declares the domain-visible view of a message history record: resolving its message root and
 * counting reported duplicates.
 */
package com.elnovio.pl.domain.messaging;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.KeyableBean;

@EntityInterface(InterfaceVisibility.DOMAIN)
public interface MessageHistoryPublicMethods {
  public KeyableBean getMessageRoot();

  public void reportDuplicate();
}
