package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import entity.DynamicAssignmentState;
import entity.KeyableBean;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import gw.api.assignment.AssignmentType;
import gw.api.profiler.ProfilerTag;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Selects groups from the provided list of candidates based on a persisted dynamic assignment state
 * keyed by fingerprint.
 */
public class RoundRobinFingerprintGroupSelector extends RoundRobinGroupSelectorBase {

  protected RoundRobinFingerprintGroupSelector(AssignmentResolver resolver) {
    super(resolver);
  }

  /**
   * Returns null without touching any state when the owner's entity type has no AssignmentType or
   * the fingerprint is null or "". The owner must be non-null, because its type is read first. A
   * non-empty fingerprint can still produce null if no group is selected.
   */
  public Key findGroupAssignment(String fingerprint, Set<Key> groupsToChooseFrom, KeyableBean assignableOwner) {
    AssignmentType type = AssignmentType.forEntityClass(assignableOwner.getIntrinsicType());
    if (type == null) {
      PLLoggerCategory.ASSIGNMENT.debug("RoundRobinFingerprintGroupSelector: Could not find AssignmentType implementation for owner, returning null: " + assignableOwner);
      return null;
    }

    if (StringUtils.isEmpty(fingerprint)) {
      PLLoggerCategory.ASSIGNMENT.debug("RoundRobinFingerprintGroupSelector: fingerprint is empty, returning null");
      return null;
    }


    return maybeFindGroupAssignmentInTransaction(fingerprint, groupsToChooseFrom, type, assignableOwner);  // could be null.
    
  }

  /**
   * The lock is taken before the session bundle is fetched. The caller then reloads the state into
   * that bundle, so the reload happens only after the lock is held.
   */
  protected Bundle acquireConcurrentReadLockForAssignmentState(DynamicAssignmentState assignmentState, KeyableBean assignableOwner) {
    // get a read lock on the assignment state, which will remain during the entire 
    // rigamarole of assignment so that it won't collide with anyone else attempting
    // to acquire an assignment for the same fingerprint.
    ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(assignmentState, "round robin assignment");
    Bundle bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
    return bundle;
  }

  /**
   * State must be a DynamicAssignmentState; a null state also fails the instanceof check and
   * throws. The lock comes before the eviction and reload, so the values read cannot be a copy
   * cached before the lock was held.
   */
  protected RoundRobinState loadAndLockRoundRobinState(Object state, Set groupsToChooseFrom, AssignmentType type, KeyableBean assignableOwner) {
    if(!(state instanceof DynamicAssignmentState)) {
      throw new IllegalArgumentException("state must be an instance of DynamicAssignmentState");
    }
    DynamicAssignmentState assignmentState = (DynamicAssignmentState)state;

    // get a read lock on the assignment state, which will remain during the entire 
    // rigamarole of assignment so that it won't collide with anyone else attempting
    // to acquire an assignment for the same fingerprint.
    Bundle bundle = acquireConcurrentReadLockForAssignmentState(assignmentState, assignableOwner);
    // evict and reject the current assignment state from our bundle and purge the
    // global cache as well, so that it goes back to the DB.
    InternalMethods.asBundleInternal(assignmentState.getBundle()).evict(assignmentState.getID());
    PLDependencies.getGlobalCache().evictBean(assignmentState.getID());
    // The bean is loaded from the entity source and added to the locked session's bundle. The
    // returned state therefore wraps the database copy, not the evicted bean.
    assignmentState = (DynamicAssignmentState)bundle.add(DatabaseDependencies.getEntitySource().loadBean(assignmentState.getID()));
    return new RoundRobinGroupFingerprintState(assignmentState, groupsToChooseFrom, type);
  }

  /**
   * Only states with GroupOnly true match. The user selector uses the same fingerprint with
   * GroupOnly false, so the two keep separate rotations.
   */
  protected Object getAssignmentStateForKey(Object stateKey) {
    if(!(stateKey instanceof String)) {
      throw new IllegalArgumentException("stateKey should be of type String.");
    }
    String fingerprint = (String)stateKey;
    // Look for an existing assignment state for the fingerprint
    Query q = new QueryImpl(DynamicAssignmentState.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(DynamicAssignmentState.FINGERPRINT_PROP.get() , fingerprint, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(DynamicAssignmentState.GROUPONLY_PROP.get() , true, false);
    DynamicAssignmentState assignmentState = (DynamicAssignmentState)q.getProcessor().getAtMostOneRow();
    // For this fingerprint, none has been created so let's create one
    if(assignmentState == null) {
      PLLoggerCategory.ASSIGNMENT.debug("RoundRobinFingerprintGroupSelector: Creating new assignment state for fingerprint: " + fingerprint);
      assignmentState = createDynamicNewAssignmentState(fingerprint);
    }
    return assignmentState;
  }

  /**
   * The state is created in a separate system transaction. On a duplicate key, another caller is
   * assumed to have inserted the same fingerprint first, and that row is re-read. This re-query
   * filters on fingerprint and GroupOnly. Any other TransactionException is logged and null
   * is returned. That null later makes loadAndLockRoundRobinState throw.
   */
  protected DynamicAssignmentState createDynamicNewAssignmentState(String fingerprint) {
    DynamicAssignmentState assignmentState = null;
    Query q = new QueryImpl(DynamicAssignmentState.TYPE.get());
    q.getPrimaryTableObject().getRestriction()
            .compareEquals(DynamicAssignmentState.FINGERPRINT_PROP.get() , fingerprint, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(DynamicAssignmentState.GROUPONLY_PROP.get() , true, false);
    // A one-element array lets the anonymous runnable hand the created bean back, since captured
    // locals must be effectively final.
    final DynamicAssignmentState[] stateObj = new DynamicAssignmentState[1];
    try {
      ServerDependencies.getTransactionManager().executeInJoinedThread(new SystemServiceTransaction(new GWRunnable() {
        public void run() throws Exception {
          Bundle bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
          DynamicAssignmentState assignmentState = new DynamicAssignmentState(bundle);
          assignmentState.setFingerprint(fingerprint);
          assignmentState.setGroupOnly(true);
          stateObj[0] = assignmentState;
        }
      }), ProfilerTag.ROUND_ROBIN_GROUP_SELECTOR);
      assignmentState = stateObj[0];
    } catch (TransactionException e) {
      // The duplicate key may be wrapped, so the root cause is checked rather than e itself.
      Throwable cause = ExceptionUtil.findExceptionCause(e);
      if(cause instanceof DBDuplicateKeyException) {
        assignmentState = (DynamicAssignmentState)q.getProcessor().getAtMostOneRow();
        if(assignmentState == null) {
          throw new IllegalStateException("Can neither create nor retrieve dynamic assignment state", cause);
        }
      } else {
        getLogger().error("Transaction Exception while finding group assignment", e);
      }

    }
    return assignmentState;
  }
}
