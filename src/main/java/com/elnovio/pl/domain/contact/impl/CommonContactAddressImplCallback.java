/*
 * Declares an internal getter and setter pair for reading and replacing one shared Address value.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Address;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface CommonContactAddressImplCallback
{
  void setCommonAddress( Address value );
  Address getCommonAddress();
}
