/*
 * Marks the current UI request as having written data once a bundle holds an inserted, updated or
 * removed bean of a persistent entity type outside a short ignore list. The mark lives in a
 * request-scoped variable, set from afterSetIds and read through hadAWrite, so later bundles in
 * the same request skip the scan.
 */
package com.elnovio.pl.system.transaction;

import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ClusterMemberData;
import entity.GosuServletProfilerConfig;
import entity.History;
import entity.ILElementConfig;
import entity.KeyableBean;
import entity.UserSettings;
import entity.UserUIPreferences;

import gw.api.system.PLConfigParameters;
import gw.api.system.PLLoggerCategory;
import gw.api.web.RequestVar;
import gw.api.web.WebUtil;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.transaction.AbstractBundleTransactionCallback;

import java.util.Set;

import org.slf4j.Logger;

/**
 * This is a utility object that tells you whether the current UI request
 * has written a persistent, non-ignorable entity.
 */
public class TrackingWritesBundleTransactionCallback extends AbstractBundleTransactionCallback {
  private static Logger logger = PLLoggerCategory.PERF_FRAMEWORK;

  private static RequestVar<Boolean> hadWriteTransaction = new RequestVar<Boolean>();

  @Override
  public void afterSetIds(Bundle bundle) {
    if (!PLConfigParameters.TrackBundleWritesForPerf.getValue()) {
      return;
    }
    if (!isUIRequest()) {
      return;
    }
    // Once the request is marked, further bundles need no scan and no debug logging.
    if (hadAWrite()) {
      return;
    }
    // Inserted, then updated, then removed beans are scanned, and each bean is logged until the
    // first one that marks the request ends the scan.
    for (KeyableBean bean : bundle.getInsertedBeans()) {
      logger.debug("inserted " + bean.getDisplayName());
      if (saw(bean.getIntrinsicType())) {
        return;
      }
    }
    for (KeyableBean bean : bundle.getUpdatedBeans()) {
      logger.debug("updated " + bean.getDisplayName());
      if (saw(bean.getIntrinsicType())) {
        return;
      }
    }
    for (KeyableBean bean : bundle.getRemovedBeans()) {
      logger.debug("removed " + bean.getDisplayName());
      if (saw(bean.getIntrinsicType())) {
        return;
      }
    }
  }

  public static boolean hadAWrite() {
    // The identity test against Boolean.TRUE holds because set(true) autoboxes to the cached
    // Boolean.TRUE; any other value, such as null, reads as no write.
    return isUIRequest() && hadWriteTransaction.get() == Boolean.TRUE;
  }

  private static boolean isUIRequest() {
    return WebUtil.getScopingSource() == WebUtil.ScopingSource.UI;
  }

  private static Set<IEntityType> IGNORABLE_TYPES = ImmutableSet.of(
      ILElementConfig.TYPE.get(),
      GosuServletProfilerConfig.TYPE.get(),
      UserUIPreferences.TYPE.get(),
      ClusterMemberData.TYPE.get(),
      UserSettings.TYPE.get(),
      History.TYPE.get());

  private boolean saw(IEntityType type) {
    if (hadAWrite()) {
      return true;
    }
    // Non-persistent and ignorable types return false so the caller keeps scanning the remaining
    // beans.
    if (!InternalMethods.asIEntityTypeInternal(type).isPersistent()) {
      return false;
    }
    if (IGNORABLE_TYPES.contains(type)) {
      return false;
    }
    hadWriteTransaction.set(true);
    logger.debug("we had a write transaction because of the change to " + type.getDisplayName_Entity());
    return true;
  }
}
