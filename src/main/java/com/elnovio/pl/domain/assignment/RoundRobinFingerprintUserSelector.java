package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import entity.DynamicAssignmentState;
import entity.KeyableBean;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.assignment.AssignmentType;
import gw.api.assignment.DynamicAssignmentUtil;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Selects users from the provided list of candidates based on a persisted dynamic assignment state
 * keyed by fingerprint.
 */
public class RoundRobinFingerprintUserSelector extends RoundRobinUserSelectorBase {

  protected RoundRobinFingerprintUserSelector(AssignmentResolver resolver, UserSelectorPermissionChecker permissionChecker){
    super(resolver,permissionChecker);
  }

  /**
   * Finds a user assignment for the specified assignableOwner and fingerprint.
   *
   * @param fingerprint - identifies who/what this assignment is for, so that the same dynamic assignment state
   *      is used for equal fingerprints.
   * @param usersToChooseFrom - the list of users this assignment can be made to.
   * @param assignableOwner - the entity this assignment is being made for (required).
   * @return the assigned user, or null if the owner has no AssignmentType or the fingerprint is empty.
   */
  public Key findUserAssignment(String fingerprint, Set<Key> usersToChooseFrom, KeyableBean assignableOwner) {
    AssignmentType type = getOwningAssignmentType(assignableOwner);
    if (type == null) {
      PLLoggerCategory.ASSIGNMENT.debug("RoundRobinFingerprintUserSelector: Could not find AssignmentType implementation for owner, returning null: " + assignableOwner);
      return null;
    }

    if (StringUtils.isEmpty(fingerprint)) {
      PLLoggerCategory.ASSIGNMENT.debug("RoundRobinFingerprintUserSelector: fingerprint is empty, returning null");
      return null;
    }


    return maybeFindUserAssignmentInTransaction(fingerprint, usersToChooseFrom, type, assignableOwner);  // could be null.

  }

  /**
   * The lock is taken before the session bundle is returned, so the caller's reload from this
   * bundle happens under the lock.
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
   * The shape matches the group selector: lock, then evict from both the state's bundle and the
   * global cache, then reload. Here the reload goes through bundle.loadBean instead of the entity
   * source.
   */
  protected RoundRobinState loadAndLockRoundRobinState(Object state, Set usersToChooseFrom, AssignmentType type, KeyableBean assignableOwner) {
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
    // Both caches were just cleared, so this load has to fetch the row again rather than reuse the
    // evicted bean.
    assignmentState = (DynamicAssignmentState)bundle.loadBean(assignmentState.getID());
    return new RoundRobinUserFingerprintState(assignmentState, usersToChooseFrom, type);
  }

  protected Object getAssignmentStateForKey(Object stateKey) {
    if(!(stateKey instanceof String)) {
      throw new IllegalArgumentException("stateKey should be of type String.");
    }
    String fingerprint = (String)stateKey;
    // Look for an existing assignment state for the fingerprint
    Query q = new QueryImpl(DynamicAssignmentState.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(DynamicAssignmentState.FINGERPRINT_PROP.get() , fingerprint, true);
    // GroupOnly false keeps user rotations apart from group rotations that share the same
    // fingerprint.
    q.getPrimaryTableObject().getRestriction().compareEquals(DynamicAssignmentState.GROUPONLY_PROP.get() , false, false);
    DynamicAssignmentState assignmentState = (DynamicAssignmentState)q.getProcessor().getAtMostOneRow();
    // For this fingerprint, none has been created so let's create one
    if(assignmentState == null) {
      PLLoggerCategory.ASSIGNMENT.debug("RoundRobinFingerprintUserSelector: Creating new assignment state for fingerprint: " + fingerprint);
      // Creation goes through DynamicAssignmentUtil, not a local transaction with duplicate-key
      // handling as in the group selector.
      assignmentState = DynamicAssignmentUtil.getOrCreateDynamicAssignmentState(fingerprint, false);
    }

    return assignmentState;

  }

}
