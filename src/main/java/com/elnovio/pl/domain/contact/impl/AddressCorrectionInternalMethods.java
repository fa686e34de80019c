/*
 * Declares setReference, which AddressCorrectionImpl implements; the annotation sets this entity
 * interface's visibility to internal.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.KeyableBean;

@EntityInterface( InterfaceVisibility.INTERNAL)
public interface AddressCorrectionInternalMethods
{
  void setReference( KeyableBean aBean );
}
