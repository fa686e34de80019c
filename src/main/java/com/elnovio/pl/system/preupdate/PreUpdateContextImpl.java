/*
 * Wraps one bundle so pre-update handlers can see its inserted, updated and removed beans and
 * attach transaction callbacks to it. Inserted beans pass through BundleWriter's rule-visibility
 * filter, updated beans pass through BundleWriter.beforeRules, and removed beans are copied into a
 * fresh list. Callbacks go straight onto the wrapped bundle.
 */
package com.elnovio.pl.system.preupdate;

import com.elnovio.pl.system.bundle.BundleWriter;

import entity.KeyableBean;

import gw.api.preupdate.PreUpdateContext;
import gw.pl.persistence.core.Bundle;
import gw.transaction.BundleTransactionCallback;

import java.util.ArrayList;
import java.util.List;

public class PreUpdateContextImpl implements PreUpdateContext {
  private Bundle _bundle;

  //
  //
  // PreUpdateContext interface methods
  //
  //

  public PreUpdateContextImpl(Bundle bundle) {
    _bundle = bundle;
  }

  @Override
  public List<KeyableBean> getInsertedBeans() {
    return BundleWriter.filterRuleVisibleBeans(_bundle.getInsertedBeans());
  }

  @Override
  public List<KeyableBean> getUpdatedBeans() {
    return BundleWriter.beforeRules(_bundle.getUpdatedBeans());
  }

  @Override
  public List<KeyableBean> getRemovedBeans() {
    // The ArrayList copy lets callers change the returned list without touching the bundle's own
    // collection.
    return new ArrayList<KeyableBean>(_bundle.getRemovedBeans());
  }

  @Override
  public void addBundleTransactionCallback(BundleTransactionCallback callback) {
    // The callback is registered on the wrapped bundle itself, not held by this context.
    _bundle.addBundleTransactionCallback(callback);
  }

  //
  //
  // Other
  //
  //

  public Bundle getBundle() {
    return _bundle;
  }
}
