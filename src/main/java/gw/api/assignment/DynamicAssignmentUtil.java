/*
 * Implements round-robin, load-weighted selection of a user or group for rule-based assignment.
 * Persisted DynamicAssignmentState rows, matched by fingerprint and group-only flag, are fetched
 * or else created in a separate system transaction. The find methods wrap such a state in a
 * fingerprint RoundRobinState over the candidates' keys and call findAssignment. That method sorts
 * the keys and starts just after the last assignee. It adds each eligible assignee's load factor
 * to its running load until one reaches MAX_LOAD_FACTOR; that assignee wins and is recorded as the
 * new last assignee. Eligibility combines the permission checker for users, vacation status and
 * membership in the candidate set.
 */
package gw.api.assignment;

import com.elnovio.pl.domain.assignment.RoundRobinGroupFingerprintState;
import com.elnovio.pl.domain.assignment.RoundRobinSelectorBase;
import com.elnovio.pl.domain.assignment.RoundRobinState;
import com.elnovio.pl.domain.assignment.RoundRobinUserFingerprintState;
import com.elnovio.pl.domain.assignment.UserSelectorPermissionChecker;
import com.elnovio.pl.domain.assignment.UserSelectorPermissionCheckerStandardImpl;
import com.elnovio.pl.domain.entity.EntityFingerprintBuilder;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.DynamicAssignmentState;
import entity.Group;
import entity.KeyableBean;
import entity.User;

import gw.api.profiler.ProfilerTag;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.InternalAPI;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;
import gw.pl.util.Assert;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import typekey.VacationStatusType;

/**
 * A collection of common utility methods to be used by assignment rules.
 */
@PublishInGosu
public class DynamicAssignmentUtil {

  /**
   * Full load an assignee must reach to be chosen. Load factors must lie in 0..100, and stored
   * current loads in 0..99, because the winner's load is reduced by this amount.
   */
  @InternalAPI
  @Deprecated
  public static final int MAX_LOAD_FACTOR = 100;

  /**
   * Created lazily by getUserPermissionChecker and replaceable through setUserPermissionChecker.
   * Both methods are static synchronized, so reads and writes share the class lock.
   */
  private static UserSelectorPermissionChecker _userPermissionChecker = null;

  /**
   * Derives a string that uniquely identifies the entity and the group.  This string is
   * then used to lookup any persisted state information about how the state was assigned
   * by rules in the past that is needed to correctly pick from the assignables.
   *
   * @param entity Keyable entity
   * @param group Actual group or null
   * @return the existing or newly created dynamic assignment state
   */
  public static DynamicAssignmentState getOrCreateDynamicAssignmentState(final KeyableBean entity, final Group group) {
    // The fingerprint is built from the entity and the group, and this overload always asks for
    // group-only state.
    String fingerprint = new EntityFingerprintBuilder(entity, group).getFingerprint();
    return getOrCreateDynamicAssignmentState(fingerprint, true);
  }

  public static DynamicAssignmentState getOrCreateDynamicAssignmentState(final String fingerprint,
                                                                         final boolean groupOnly) {
    DynamicAssignmentState assignmentState = null;

    // Look up an existing state first; a new one is only created if none is found
    Query q = new QueryImpl(DynamicAssignmentState.TYPE.get());
    // Both the fingerprint and the group-only flag must match, so user and group states with the
    // same fingerprint are kept as separate rows.
    q.getPrimaryTableObject().getRestriction().compareEquals(DynamicAssignmentState.FINGERPRINT_PROP.get(), fingerprint, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(DynamicAssignmentState.GROUPONLY_PROP.get(), groupOnly, false);
    assignmentState = (DynamicAssignmentState) q.getProcessor().getAtMostOneRow();

    if (assignmentState == null) {
      if (groupOnly) {
        PLLoggerCategory.ASSIGNMENT.debug("RoundRobinFingerprintGroupSelector: Creating new assignment state for fingerprint: " + fingerprint);
      } else {
        PLLoggerCategory.ASSIGNMENT.debug("RoundRobinFingerprintUserSelector: Creating new assignment state for fingerprint: " + fingerprint);
      }
      // A one-element array lets the anonymous runnable hand the new entity back, since it can
      // only capture effectively final locals.
      final DynamicAssignmentState[] stateObj = new DynamicAssignmentState[1];
      try {
        // The state is created in its own system transaction on a joined thread, with the profiler
        // tag chosen by groupOnly. A concurrent insert of the same state therefore surfaces here
        // as a TransactionException.
        ServerDependencies.getTransactionManager().executeInJoinedThread(new SystemServiceTransaction(new GWRunnable() {
          @Override
          public void run() throws Exception {
            EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
            DynamicAssignmentState assignmentState = new DynamicAssignmentState(bundle);
            assignmentState.setFingerprint(fingerprint);
            assignmentState.setGroupOnly(groupOnly);
            stateObj[0] = assignmentState;
          }
        }), groupOnly ? ProfilerTag.ROUND_ROBIN_GROUP_SELECTOR : ProfilerTag.ROUND_ROBIN_USER_SELECTOR);
        assignmentState = stateObj[0];
      } catch (TransactionException e) {
        // A duplicate key anywhere in the cause chain means another transaction inserted the same
        // state first. The same query is then rerun, and if it still finds nothing the method
        // fails with IllegalStateException.
        DBDuplicateKeyException cause = ExceptionUtil.findExceptionOfTypeInCausalityChain(DBDuplicateKeyException.class, e);
        if (cause != null) {
          // Another transaction created it concurrently, so look it up again
          assignmentState = (DynamicAssignmentState) q.getProcessor().getAtMostOneRow();
          if (assignmentState == null) {
            throw new IllegalStateException("Can neither create nor retrieve dynamic assignment state", cause);
          }
        } else {
          // Any other transaction failure is only logged, so assignmentState stays null and the
          // method returns null.
          PLLoggerCategory.ASSIGNMENT.error("Transaction Exception while finding user assignment", e);
        }
      }
    }
    return assignmentState;
  }

  /**
   * The candidate set both seeds the round-robin state and filters assignees inside
   * findAssignment. The winning key is loaded through the owner's bundle, and null means no
   * eligible user was found.
   */
  public static User findRoundRobinUserAssignment(DynamicAssignmentState state, Set<User> assigneesToChooseFrom, KeyableBean assignableOwner) {
    AssignmentType assignmentType = RoundRobinSelectorBase.getOwningAssignmentType(assignableOwner);

    Set<Key> userKeys = new HashSet<Key>();
    for (User user : assigneesToChooseFrom) {
      userKeys.add(user.getID());
    }
    RoundRobinUserFingerprintState roundRobinState = new RoundRobinUserFingerprintState(state, userKeys, assignmentType);
    Key userKey = findAssignment(roundRobinState, userKeys, assignmentType, assignableOwner);
    if (userKey != null) {
      return (User) assignableOwner.getBundle().loadBean(userKey);
    } else {
      return null;
    }
  }

  /**
   * Group counterpart of findRoundRobinUserAssignment: it builds a group fingerprint state from
   * the candidates' keys and loads the winning group.
   */
  public static Group findRoundRobinGroupAssignment(DynamicAssignmentState state, Set<Group> assigneesToChooseFrom, KeyableBean assignableOwner) {
    AssignmentType assignmentType = RoundRobinSelectorBase.getOwningAssignmentType(assignableOwner);

    Set<Key> groupKeys = new HashSet<Key>();
    for (Group group : assigneesToChooseFrom) {
      groupKeys.add(group.getID());
    }
    RoundRobinGroupFingerprintState roundRobinState = new RoundRobinGroupFingerprintState(state, groupKeys, assignmentType);
    Key groupKey = findAssignment(roundRobinState, groupKeys, assignmentType, assignableOwner);
    if (groupKey != null) {
      return (Group) assignableOwner.getBundle().loadBean(groupKey);
    } else {
      return null;
    }
  }

  @InternalAPI
  @Deprecated
  public static Key findAssignment(RoundRobinState state, Set<Key> assigneesToChooseFrom, AssignmentType type, KeyableBean assignableOwner) {
    Key[] assigneeIds = state.getAssigneeIds();
    // The ids come from the round-robin state, not from assigneesToChooseFrom; null or empty means
    // there is nothing to choose from.
    if ((assigneeIds == null) || (assigneeIds.length == 0)) {
      PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: No assignees found for round robin state, returning null");
      return null;
    }

    // Sort the assignee ids
    Arrays.sort(assigneeIds);

    // Sorting first gives a stable key order, so across calls the start index continues just after
    // the previous winner.
    int idx = findStartIndex(state, assigneeIds);
    EntitySource source = PLDependencies.getCommonDependencies().getEntitySource();
    // The name list is built only when debug logging is on, because building it loads every
    // assignee bean.
    if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
      PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Choosing from list of assignees of size: " + assigneeIds.length);
      StringBuilder sb = new StringBuilder("DynamicAssignmentUtil: List of potential assignees: ");
      for (int i = 0; i < assigneeIds.length; i++) {
        Key assigneeId = assigneeIds[i];
        sb.append(source.loadBean(assigneeId).getDisplayName());
        if (i < (assigneeIds.length - 1)) {
          sb.append(",");
        }
      }
      PLLoggerCategory.ASSIGNMENT.debug(sb.toString());
    }

    // Go through the ids once; once an eligible assignee is found, keep cycling until one reaches a full load
    boolean foundEligible = false;
    // The first pass visits each id once. Once an assignee with a positive load factor has been
    // seen, foundEligible keeps the loop running past that bound. That assignee gains load on
    // every lap, so it eventually reaches MAX_LOAD_FACTOR, and the loop then ends through the
    // return.
    for (int i = 0; i < assigneeIds.length || foundEligible; i++) {
      Key assigneeId = assigneeIds[idx];
      // A null candidate set accepts every id that passes the ownership check.
      if (assigneeCanOwnObject(assigneeId, type, assignableOwner) && ((assigneesToChooseFrom == null) || assigneesToChooseFrom.contains(assigneeId))) {
        if (!isInactive(assigneeId)) {
          // check the load factor
          int loadFactor = state.getLoadFactor(assigneeId);
          // The check is given null when the factor is in range and an error message otherwise.
          Assert.check((loadFactor >= 0) && (loadFactor <= MAX_LOAD_FACTOR) ? null : "Load factor must be between 0 and " + MAX_LOAD_FACTOR);

          // A zero factor never accumulates load, so such assignees are skipped without setting
          // foundEligible.
          if (loadFactor == 0) {
            if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
              PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Skipping assignee due to a load factor of zero: " + source.loadBean(assigneeId).getDisplayName());
            }
          } else {
            foundEligible = true;
            int currentLoad = state.getCurrentLoad(assigneeId);
            Assert.check((currentLoad >= 0) && (currentLoad < MAX_LOAD_FACTOR) ? null : "Load factor must be between 0 and " + MAX_LOAD_FACTOR);

            // Current load grows by the factor; at 100 or more the assignee wins and keeps the
            // remainder, so 80 plus 30 gives 110, stored as 10. With factors 30 for A and 50 for
            // B, both starting at 0 and starting with A, the loads go A 30, B 50, A 60, B 100, so
            // B wins with 0 stored.
            currentLoad += loadFactor;
            if (currentLoad >= MAX_LOAD_FACTOR) {
              currentLoad -= MAX_LOAD_FACTOR;
              state.setCurrentLoad(assigneeId, currentLoad);
              // Recording the winner makes the next call start just after it.
              state.setLastAssignee(assigneeId);
              return assigneeId;
            } else {
              // Eligible assignees that do not win keep their increased load, so the state changes
              // even on passes that end up choosing someone else.
              state.setCurrentLoad(assigneeId, currentLoad);
            }
          }
        } else {
          if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
            PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Skipping assignee due to inactivity: " + source.loadBean(assigneeId).getDisplayName());
          }
        }

      } else {
        if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
          PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Skipping assignee due to permission issues or absence from list of candidates: " + source.loadBean(assigneeId).getDisplayName());
        }
      }
      // Wraps around the sorted array, so a start in the middle still visits every id.
      idx = (idx + 1) % assigneeIds.length;
    }

    // If we're here, no one is eligible to have an ownership chance
    PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: No eligible users found, returning null");
    return null;
  }

  /**
   * Only users can be inactive, which means a vacation status of TC_INACTIVE; groups, users that
   * fail to load and keys of other types count as active.
   */
  private static boolean isInactive(Key assigneeId) {
    IEntityType assigneeType = assigneeId.getType();

    if (TypeUtil.isNominallyOrStructurallyAssignable(Group.TYPE.get(), assigneeType)) {
      // groups are always active
      return false;
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(User.TYPE.get(), assigneeType)) {
      User user = (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(assigneeId);
      if (user != null) {
        return user.getVacationStatus().equals(VacationStatusType.TC_INACTIVE.get());
      } else {
        return false;
      }
    } else {
      // Unknown class, assume active
      return false;
    }
  }

  /**
   * Groups and keys of other types are always allowed; users are passed to the permission checker
   * together with the assignment type and the owner.
   */
  private static boolean assigneeCanOwnObject(Key assigneeId, AssignmentType type, KeyableBean assignableOwner) {
    IEntityType assigneeType = assigneeId.getType();

    if (TypeUtil.isNominallyOrStructurallyAssignable(Group.TYPE.get(), assigneeType)) {
      // Groups can always be chosen
      return true;
    } else if (TypeUtil.isNominallyOrStructurallyAssignable(User.TYPE.get(), assigneeType)) {
      // Users must pass the permission checker
      return getUserPermissionChecker().userHasPermissionToOwn(assigneeId, type, assignableOwner);
    } else {
      // Unknown class, always say yes
      return true;
    }
  }

  synchronized private static UserSelectorPermissionChecker getUserPermissionChecker() {
    if (_userPermissionChecker == null) {
      _userPermissionChecker = new UserSelectorPermissionCheckerStandardImpl();
    }
    return _userPermissionChecker;
  }

  /**
   * Replaces the permission checker used for user assignees.
   * @param userPermissionChecker permission checker to use
   */
  @InternalAPI
  @Deprecated
  synchronized public static void setUserPermissionChecker(UserSelectorPermissionChecker userPermissionChecker) {
    _userPermissionChecker = userPermissionChecker;
  }

  /**
   * Returns the index of the first sorted id greater than the last assignee: with sorted A, B, C
   * and last assignee B the result is 2. No last assignee, or one not below any id, gives 0.
   */
  private static int findStartIndex(RoundRobinState state, Key[] sortedIds) {
    Key lastId = state.getLastAssignee();
    if (lastId == null) {
      PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: No last assignee found, starting with first assignee");
      return 0;
    } else {
      if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
        PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Last assignee: " + PLDependencies.getCommonDependencies().getEntitySource().loadBean(lastId).getDisplayName());
      }
    }

    for (int i = 0; i < sortedIds.length; i++) {
      if (sortedIds[i].compareTo(lastId) > 0) {
        PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Based on last assignee, index to start selection will be at: " + i);
        return i;
      }
    }

    PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Last assignee was last in list or missing, starting with first assignee");
    return 0;
  }

  @InternalAPI
  @Deprecated
  public static boolean assigneeCanOwnObject(Key id, KeyableBean assignableOwner) {
    // Resolves the assignment type from the owner, then applies the same rules for groups, users
    // and other types as the private overload.
    return assigneeCanOwnObject(id, RoundRobinSelectorBase.getOwningAssignmentType(assignableOwner), assignableOwner);
  }

}
