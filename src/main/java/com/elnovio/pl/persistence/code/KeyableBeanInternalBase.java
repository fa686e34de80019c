/*
 * Forwards each KeyableBeanInternal method to one object: the implementation that the delegate
 * manager returns for the KeyableBeanInternalMethods name, cast to that interface, with arguments
 * and results passed straight through. Every method repeats the lookup instead of caching it, so
 * each call sees whatever the manager holds at that moment. EditableBeanInternalBase and
 * EditableRetireableBeanInternalBase look up the same name and cast the result to their own
 * interfaces. That one object must therefore implement all of those interfaces, or those casts
 * fail with ClassCastException.
 */
package com.elnovio.pl.persistence.code;

import com.elnovio._generated.entity.KeyableBeanInternal;
import com.elnovio.pl.domain.persistence.core.impl.KeyableBeanInternalMethods;
import com.elnovio.pl.system.integration.messaging.events.EventDescriptor;

import entity.KeyableBean;

import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.List;

/**
 * The internal view of a generated keyable entity class. The keyable internal methods forward, like those of
 * BeanInternalBase, to the bean proxy that the delegate manager holds for the entity's core interfaces.
 */
public abstract class KeyableBeanInternalBase extends BeanInternalBase implements KeyableBeanInternal {

  /**
   * If the manager holds no implementation for the name, the cast passes on null and the call
   * throws NullPointerException; the same holds for every method below.
   */
  @Override
  public void removed() {
    ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).removed();
  }

  /**
   * The bundle is passed on as given, and the bean the delegate returns, null or another instance,
   * reaches the caller unchanged.
   */
  @Override
  public KeyableBean reload(final Bundle bundle) {
    return ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).reload(bundle);
  }

  @Override
  public List<EventDescriptor> generateInsertEventsInternal() {
    return ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).generateInsertEventsInternal();
  }

  @Override
  public List<EventDescriptor> generateUpdateEventsInternal() {
    return ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).generateUpdateEventsInternal();
  }

  @Override
  public List<EventDescriptor> generateRemoveEventsInternal() {
    return ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).generateRemoveEventsInternal();
  }

  @Override
  public void setLazyLoadedRow() {
    ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).setLazyLoadedRow();
  }

  /**
   * The key is forwarded unchanged; this class adds no check on it.
   */
  @Override
  public void assignPermanentId(final Key key) {
    ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).assignPermanentId(key);
  }

  @Override
  public KeyableBean overrideBundleRemove(final Bundle bundle) {
    return ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).overrideBundleRemove(bundle);
  }

  @Override
  public boolean alwaysReserveID() {
    return ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).alwaysReserveID();
  }

  @Override
  public void initInBundle(final Key key, final Bundle bundle) {
    ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).initInBundle(key, bundle);
  }

  /**
   * The foreign key property info is forwarded as is, and the delegate's Key is returned directly.
   */
  @Override
  public Key getIdToSetForForeignKey(final ILinkPropertyInfo fkPropInfo) {
    return ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).getIdToSetForForeignKey(fkPropInfo);
  }

  @Override
  public List<KeyableBean> cascadeDelete() {
    return ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).cascadeDelete();
  }

  @Override
  public boolean isNewlyImported() {
    return ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).isNewlyImported();
  }

  /**
   * Mirrors overrideBundleRemove: both return whatever bean the delegate yields for the given
   * bundle.
   */
  @Override
  public KeyableBean overrideBundleAdd(final Bundle bundle) {
    return ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).overrideBundleAdd(bundle);
  }

  @Override
  public void putInBundle() {
    ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).putInBundle();
  }

  /**
   * Another pure forward; this base class declares no fields, so no state of its own is involved.
   */
  @Override
  public KeyableBean cloneBeanForBundleTransfer() {
    return ((KeyableBeanInternalMethods) __getDelegateManager().getImplementation(KeyableBeanInternalMethods.class.getName())).cloneBeanForBundleTransfer();
  }
}
