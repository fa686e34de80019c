/*
 * Declares the application-side hooks that the address book conversion code calls: one supplies
 * the handler map that decides how each property is synced for a given entity type, one supplies
 * the map that decides how properties are matched, and one works out which bidirectional contact
 * relationships to update.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.beanmatcher.PropertyMatchHandlerMap;
import com.elnovio.pl.system.beansyncer.PropertySyncHandlerMap;

import entity.AddressBookConvertable;

import gw.entity.IEntityType;

import typekey.ContactBidiRel;

/**
 * Application owned functionality that AddressBookConvertableImpl needs.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface AddressBookConvertableImplCallback {
  /**
   * Takes the entity type, so the returned sync map can vary by subtype, whereas the match map
   * below takes no argument.
   */
  PropertySyncHandlerMap getPropertySyncHandlerMap(IEntityType entityEntityType);

  PropertyMatchHandlerMap getPropertyMatchHandlerMap();

  /**
   * This method returns the relationships to update.
   */
  ContactBidiRel[] diffSyncableRelationships(AddressBookConvertable source);
}
