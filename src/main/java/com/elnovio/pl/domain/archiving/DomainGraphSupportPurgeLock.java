/*
 * Keeps a time-limited purge lock per root as a DomainGraphPurgeLock row, keyed by the root's
 * relative type name and ID value. acquire refuses while an unexpired row exists and deletes an
 * expired one. It then writes a new row expiring PURGE_LOCK_DURATION after the system clock's
 * current time and commits that bundle in a joined thread, apart from the caller's session bundle.
 * isLocked reports whether an unexpired row exists, so expired rows count as unlocked.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.DomainGraphPurgeLock;
import entity.RootInfo;

import gw.api.database.Queries;
import gw.api.database.Relop;
import gw.api.profiler.ProfilerTag;
import gw.pl.persistence.core.Bundle;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;

class DomainGraphSupportPurgeLock {

  static final Duration PURGE_LOCK_DURATION = Duration.ofHours(1);

  void acquire(RootInfo rootInfo) {
    EntityBundleImpl bundle = new EntityBundleImpl();
    checkAndClearPreviousLock(rootInfo, bundle);
    DomainGraphPurgeLock newPurgeLock = createNewPurgeLock(rootInfo, bundle);
    commitBundleInJoinedThread(bundle);
    // Queues deletion of the new lock in the caller's session bundle, so committing that bundle
    // removes the lock; until then it holds for at most one hour.
    ServerDependencies.getTransactionManager().getSession().getBundle().delete(newPurgeLock);
  }

  boolean isLocked(RootInfo rootInfo) {
    return !Queries.createQuery(DomainGraphPurgeLock.TYPE.get())
                            .compare(DomainGraphPurgeLock.ROOTINFONAME_PROP.get(), Relop.Equals, rootInfo.getIntrinsicType().getRelativeName())
                            .compare(DomainGraphPurgeLock.ROOTINFOID_PROP.get(), Relop.Equals,rootInfo.getID().getValue())
                            .compare(DomainGraphPurgeLock.EXPIRES_PROP.get(), Relop.GreaterThan, PLDependencies.getSystemClock().getDateTime())
                            .select().isEmpty();
  }

  private void checkAndClearPreviousLock(RootInfo rootInfo, EntityBundleImpl bundle) {
    DomainGraphPurgeLock domainGraphPurgeLock = Queries.createQuery(DomainGraphPurgeLock.TYPE)
                              .compare(DomainGraphPurgeLock.ROOTINFONAME_PROP.get(), Relop.Equals, rootInfo.getIntrinsicType().getRelativeName())
                              .compare(DomainGraphPurgeLock.ROOTINFOID_PROP.get(), Relop.Equals,rootInfo.getID().getValue())
                              .select().getFirstResult();
    if ( domainGraphPurgeLock == null) {
      return;
    }
    // Date.after is strict, so a lock expiring exactly now is stale; it is deleted in the same
    // bundle as the new lock, so the delete and the insert commit together.
    if ( domainGraphPurgeLock.getExpires().after(PLDependencies.getSystemClock().getDateTime())) {
      throw new DomainGraphSupportPurgeLockedRootException(rootInfo);
    }
    bundle.delete(domainGraphPurgeLock);
  }

  private DomainGraphPurgeLock createNewPurgeLock(RootInfo rootInfo, Bundle bundle) {
    DomainGraphPurgeLock domainGraphPurgeLock = new DomainGraphPurgeLock(bundle);
    domainGraphPurgeLock.setRootInfoName(rootInfo.getIntrinsicType().getRelativeName());
    domainGraphPurgeLock.setRootInfoID(rootInfo.getID().getValue());
    Instant lockExpiration = PLDependencies.getSystemClock().getDateTime().toInstant().plus(PURGE_LOCK_DURATION);
    domainGraphPurgeLock.setExpires(Date.from(lockExpiration));
    return domainGraphPurgeLock;
  }

  private void commitBundleInJoinedThread(EntityBundleImpl bundle) {
    try {
      ServerDependencies.getTransactionManager().executeInJoinedThread(new SystemServiceTransaction(
              () -> ServerDependencies.getTransactionManager().getSession().setBundle(bundle)), ProfilerTag.FORKED_TRANSACTION_THREAD);
    } catch (TransactionException e) {
      // TransactionException is checked, so it is rethrown unchecked and acquire needs no throws
      // clause.
      throw new RuntimeException(e);
    }

  }

}
