/*
 * Declares the domain-visible getter and setter for a lease's unique ID as a java.util.UUID.
 */
package com.elnovio.pl.domain.lease;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import java.util.UUID;

@EntityInterface(InterfaceVisibility.DOMAIN)
public interface LeasePublicMethods {



  public java.util.UUID getUniqueId();


  public void setUniqueId(java.util.UUID value);

}
