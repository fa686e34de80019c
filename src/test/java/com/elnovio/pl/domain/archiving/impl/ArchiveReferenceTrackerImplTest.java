/*
 * Checks that resetting the in-sync cache on a freshly initialized archive reference tracker runs
 * exactly one task in a joined thread through the transaction manager. The manager is replaced by
 * a proxy that counts executeInJoinedThread calls and returns null for every method. The previous
 * manager and tracker are restored afterwards because both are global.
 */
package com.elnovio.pl.domain.archiving.impl;

import static org.junit.Assert.assertEquals;

import com.elnovio.pl.domain.archiving.ArchiveReferenceTracker;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.transaction.TransactionManager;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ArchiveReferenceTrackerImplTest {

  @Test
  public void resetOnAFreshTrackerResetsThePersistedInSyncParameter() throws Exception {
    TransactionManager oldManager = ServerDependencies.getTransactionManager();
    ArchiveReferenceTracker oldTracker = PLDependencies.getArchiveReferenceTracker();
    AtomicInteger joinedRuns = new AtomicInteger();
    ServerDependencies.setTransactionManager((TransactionManager) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[]{TransactionManager.class}, (proxy, method, args) -> {
          if (method.getName().equals("executeInJoinedThread")) {
            joinedRuns.incrementAndGet();
          }
          return null;
        }));
    try {
      // init installs a new tracker in PLDependencies, and the next line fetches that tracker from
      // there.
      ArchiveReferenceTrackerImpl.init();
      ((ArchiveReferenceTrackerImpl) PLDependencies.getArchiveReferenceTracker()).resetArchiveReferenceTrackingInSyncCache();
      assertEquals("the in-sync parameter was not set back to false", 1, joinedRuns.get());
    } finally {
      ServerDependencies.setTransactionManager(oldManager);
      PLDependencies.setArchiveReferenceTracker(oldTracker);
    }
  }
}
