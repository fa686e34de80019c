/*
 * Declares internal operations of a keyed bean: adding it to and removing it from a bundle,
 * assigning a permanent id, downcasting, reloading into a bundle, and generating EventDescriptor
 * lists for insert, update and remove. cascadeDelete shares its signature with
 * EffDatedInternalMethods.
 */
package com.elnovio.pl.domain.persistence.core.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.List;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface KeyableBeanInternalMethods {

  boolean isTemporary();

  boolean isNewlyImported();

  KeyableBean downcast(IEntityType relativeType);

  /**
   * The add and remove overrides both take the target Bundle and return a KeyableBean.
   */
  KeyableBean overrideBundleAdd(Bundle bundle);

  void putInBundle();

  KeyableBean cloneBeanForBundleTransfer();

  /**
   * There is one generator per change kind, and each returns a list that may hold several
   * descriptors.
   */
  List<EventDescriptor> generateInsertEventsInternal();

  List<EventDescriptor> generateUpdateEventsInternal();

  List<EventDescriptor> generateRemoveEventsInternal();

  void setLazyLoadedRow();

  void assignPermanentId(Key key);

  KeyableBean overrideBundleRemove(Bundle bundle);

  void removed();

  boolean alwaysReserveID();

  void initInBundle(Key key, Bundle bundle);

  Key getIdToSetForForeignKey(ILinkPropertyInfo fkPropInfo);

  KeyableBean reload(Bundle bundle);

  List<KeyableBean> cascadeDelete();

}
