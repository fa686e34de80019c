/*
 * Declares the domain-visible accessors for a lease history's unique ID and replacement ID, both
 * as java.util.UUID values.
 */
package com.elnovio.pl.domain.lease;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import java.util.UUID;

@EntityInterface(InterfaceVisibility.DOMAIN)
public interface LeaseHistoryPublicMethods {



  public java.util.UUID getUniqueId();


  public void setUniqueId(java.util.UUID value);

  public java.util.UUID getReplacementId();


  /**
   * LeaseHistoryImpl accepts null here and clears both stored halves.
   */
  public void setReplacementId(java.util.UUID value);

}
