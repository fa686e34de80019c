package gw.api.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.DynamicAssignmentStateBase;
import com.elnovio.pl.domain.assignment.RoundRobinGroupFingerprintState;
import com.elnovio.pl.domain.assignment.RoundRobinSelectorBase;
import com.elnovio.pl.domain.assignment.RoundRobinState;
import com.elnovio.pl.domain.assignment.RoundRobinUserFingerprintState;
import com.elnovio.pl.domain.assignment.UserSelectorPermissionChecker;
import com.elnovio.pl.domain.assignment.UserSelectorPermissionCheckerStandardImpl;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.VacationStatusType;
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
import com.elnovio.util.Assert;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.GWRunnable;

import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.util.fingerprint.FP64;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents a utility class for assignment processing.
 */
@PublishInGosu
public class DynamicAssignmentUtil {
    /**
     * Load factors and accumulated loads are counted out of this value, so a load factor of n
     * gives an assignee about n of every 100 turns; 100 means every visit selects them.
     */
    public static final int MAX_LOAD_FACTOR = 100;
    private static UserSelectorPermissionChecker _userPermissionChecker;

    /**
     * Get or create the assignment state for use in round robin processes.
     * @param entity The entity for which the round robin is being applied
     * @param roundRobinScope The scope (group) within which the round robin applies
     * @return The assignment state
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static DynamicAssignmentStateBase getOrCreateDynamicAssignmentState(KeyableBean entity, GroupBase roundRobinScope) {
        EntityFingerprintBuilder fb = new EntityFingerprintBuilder(entity, roundRobinScope);
        String fingerprint = fb.getFingerprint();
        return getOrCreateDynamicAssignmentState(fingerprint);
    }

    /**
     * Get or create the assignment state for use in round robin processes.
     * @param fingerPrint The fingerprint of an entity that uniquely identifies the round robin assignment state
     * @return The assignment state
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static DynamicAssignmentStateBase getOrCreateDynamicAssignmentState(String fingerPrint) {
        // States are stored and looked up by the FP64 hex of the fingerprint, not the raw string,
        // so both the query and the created row must use this hashed form.
        final String hashedFingerprint = new FP64(fingerPrint).toHexString();
        DynamicAssignmentStateBase assignmentState = null;

        // See if an assignment state already exists for this fingerprint; if so we are done
        Query q = new QueryImpl<DynamicAssignmentStateBase>(DynamicAssignmentStateBase.TYPE.get());
        q.getPrimaryTableObject().getRestriction().compareEquals(DynamicAssignmentStateBase.FINGERPRINT_PROP.get(), hashedFingerprint, true);
        // A null result means no state exists yet for this fingerprint and one is created below.
        assignmentState = (DynamicAssignmentStateBase) q.getProcessor().getOnlyResult();
        if (assignmentState != null) {
            return assignmentState;
        }

        // No existing state was found; create a new instance
        // Need to do this in a joined transaction; background transaction should not do this
        final DynamicAssignmentStateBase[] stateObj = new DynamicAssignmentStateBase[1];
        try {
            // The new state is created in the bundle of a separate system transaction rather than
            // in the caller's bundle. A concurrent insert of the same fingerprint surfaces as a
            // TransactionException caught below.
            ServerDependencies.getTransactionManager().executeInJoinedThread(new SystemServiceTransaction(new GWRunnable() {
                public void run() throws Exception {
                    EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
                    DynamicAssignmentStateBase assignmentState = DynamicAssignmentStateBase.TYPE.newInstance(bundle);
                    assignmentState.setFingerprint(hashedFingerprint);
                    stateObj[0] = assignmentState;
                }
            }), ProfilerTag.ROUND_ROBIN_USER_SELECTOR);
            assignmentState = stateObj[0];
        } catch (TransactionException e) {
            // It's possible a non-background transaction created the dynamic assignment state
            // in between this method's execution.  If that's the case, then a dup insert is expected
            Throwable cause = ExceptionUtil.findExceptionCause(e);
            // A duplicate key means another transaction inserted the same hashed fingerprint
            // first, so its row is reused instead of creating a second one.
            if (cause instanceof DBDuplicateKeyException) {
                // Try to re-query
                assignmentState = (DynamicAssignmentStateBase) q.getProcessor().getOnlyResult(); 
                if (assignmentState == null) {
                    throw new IllegalStateException("Can neither create nor retrieve dynamic assignment state", cause);
                }
            } else {
                // Any other transaction failure is only logged; assignmentState stays null and
                // callers receive null.
                PLLoggerCategory.ASSIGNMENT.error("Transaction Exception while finding user assignment", e);
            }
        }
        return assignmentState;
    }

    /**
     * Pick a single user from a set of candidates based on round robin logic and a LoadFactor property.  Uses the LoadFactor property to determine distribution percentage.
     * @param state Remembers the last user assigned in this round robin assignment
     * @param assigneesToChooseFrom A set of users that are candidates who can be assigned
     * @param assignableOwner The entity that will be assigned to the user returned from this method
     * @return A user who is one of the "assignees" from the passed-in set; or null if no user could be found.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static UserBase findRoundRobinUserAssignment(DynamicAssignmentStateBase state, Set<UserBase> assigneesToChooseFrom, KeyableBean assignableOwner){
        AssignmentType assignmentType = RoundRobinSelectorBase.getOwningAssignmentType(assignableOwner);
        Key userKey = null;
        Set<Key> userKeys = new HashSet<Key>();
        UserBase user;

        // Only ids are passed on; the chosen id is reloaded below.
        for(Iterator<UserBase> iterator = assigneesToChooseFrom.iterator(); iterator.hasNext();){
            user = iterator.next();
            userKeys.add(user.getId());
        }

        // The round robin state pairs the persisted state with the candidate ids and assignment
        // type.
        RoundRobinUserFingerprintState roundRobinState = new RoundRobinUserFingerprintState(state, userKeys, assignmentType);
        userKey = findAssignment(roundRobinState, userKeys, assignmentType, assignableOwner);

        if(userKey != null){
            // Loads the chosen user into the owner's bundle so it belongs to the same bundle as
            // the entity being assigned.
            return (UserBase) assignableOwner.getBundle().loadBean(userKey);
        }
        else{
            return null;
        }
    }
    
    /**
     * Pick a single group from a set of candidates based on round robin logic and a LoadFactor property.  Uses the LoadFactor property to determine distribution percentage.
     * @param state Remembers the last user assigned in this round robin assignment
     * @param assigneesToChooseFrom A set of groups that are candidates who can be assigned
     * @param assignableOwner The entity that will be assigned to the group returned from this method
     * @return A group who is one of the "assignees" from the passed-in set; or null if no group could be found.
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public static GroupBase findRoundRobinGroupAssignment(DynamicAssignmentStateBase state, Set<GroupBase> assigneesToChooseFrom, KeyableBean assignableOwner){
        AssignmentType assignmentType = RoundRobinSelectorBase.getOwningAssignmentType(assignableOwner);
        Key groupKey = null;
        Set<Key> groupKeys = new HashSet<Key>();
        GroupBase group;

        for(Iterator<GroupBase> iterator = assigneesToChooseFrom.iterator(); iterator.hasNext();){
            group = iterator.next();
            groupKeys.add(group.getId());
        }

        // Same flow as the user variant, using a group fingerprint state.
        RoundRobinGroupFingerprintState roundRobinState = new RoundRobinGroupFingerprintState(state, groupKeys, assignmentType);
        groupKey = findAssignment(roundRobinState, groupKeys, assignmentType, assignableOwner);                    

        if(groupKey != null){
            return (GroupBase) assignableOwner.getBundle().loadBean(groupKey);
        }
        else{
            return null;
        }
    }

    /**
     * @param state Remembers the last user assigned in this round robin assignment
     * @param assigneesToChooseFrom A set of users that are candidates who can be assigned
     * @param type Represents the type of entity being assigned to a user
     * @param assignableOwner Represents the entity being assigned
     * @return The id of an assignee who is one of the "assignees" from the passed-in set; or null if none could be found.
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public static Key findAssignment(RoundRobinState state, Set<Key> assigneesToChooseFrom, AssignmentType type, KeyableBean assignableOwner) {
      Key[] assigneeIds = state.getAssigneeIds();
      // A null or empty id list means there is nobody to rotate through, so no state is changed.
      if (assigneeIds == null || assigneeIds.length == 0) {
          PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: No assignees found for round robin state, returning null");
          return null;
      }

      // Sorting gives a stable order across calls, which findStartIndex relies on to resume just
      // past the previous assignee.
      Arrays.sort(assigneeIds);

      int idx = findStartIndex(state, assigneeIds);

      boolean foundEligible = false;
      
      EntitySource source = PLDependencies.getCommonDependencies().getEntitySource();
      if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
          PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Choosing from list of assignees of size: " + assigneeIds.length);
          StringBuffer sb = new StringBuffer("DynamicAssignmentUtil: List of potential assignees: ");
          for (int i = 0; i < assigneeIds.length; i++) {
              Key assigneeId = assigneeIds[i];
              sb.append(source.loadBean(assigneeId).getDisplayName());
              if (i < assigneeIds.length-1) {
                  sb.append(",");
              }
          }
          PLLoggerCategory.ASSIGNMENT.debug(sb.toString());
      }

      // The first pass visits each id once. If any eligible assignee with a positive load factor
      // was seen, foundEligible keeps the loop cycling until someone's load reaches 100. Every
      // eligible visit adds at least 1, so the loop ends. If nobody is eligible, it stops after
      // one pass.
      for (int i = 0; i < assigneeIds.length || foundEligible; i++) {
          // idx starts after the last assignee and wraps to 0 at the end of the array.
          Key assigneeId = assigneeIds[idx];

          // is this assignee qualified and present in the candidate set (or is the candidate set null)?
          if (!assigneeCanOwnObject(assigneeId, type, assignableOwner) || (assigneesToChooseFrom != null && !assigneesToChooseFrom.contains(assigneeId))) {
              if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
                  PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Skipping assignee due to permission issues or absence from list of candidates: " + source.loadBean(assigneeId).getDisplayName());
              }
          } else if (isInactive(assigneeId)) {
              if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
                  PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Skipping assignee due to inactivity: " + source.loadBean(assigneeId).getDisplayName());
              }
          } else {
              // is this user's load factor (on assignment) > zero?
              int loadFactor = state.getLoadFactor(assigneeId);
              // Assert.check passes on null and fails with the message string otherwise.
              Assert.check(loadFactor >= 0 && loadFactor <= MAX_LOAD_FACTOR ? null : "Load factor must be between 0 and " + MAX_LOAD_FACTOR);
              if (loadFactor == 0) {
                  if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
                      PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Skipping assignee due to a load factor of zero: " + source.loadBean(assigneeId).getDisplayName());
                  }
              } else {
                  foundEligible = true;
                  // is this user below his max (on assignment) -- allowing for giving work with a load factor of "n" out of every "100"?
                  int currentLoad = state.getCurrentLoad(assigneeId);
                  // Stored loads stay in [0, 100): the load factor is at most 100 and the stored
                  // load is below 100, so the sum is below 200, and subtracting 100 once is
                  // enough.
                  Assert.check(currentLoad >= 0 && currentLoad < MAX_LOAD_FACTOR ? null : "Load factor must be between 0 and " + MAX_LOAD_FACTOR);
    
                  // Example: with a load factor of 30 and stored load 0, successive visits store
                  // 30, 60 and 90. The next visit reaches 120, which selects this assignee and
                  // stores 20.
                  currentLoad += loadFactor;
                  if (currentLoad >= MAX_LOAD_FACTOR) {
                      currentLoad -= MAX_LOAD_FACTOR;
                      // The leftover is kept so the assignee's share carries over into the next
                      // selection.
                      state.setCurrentLoad(assigneeId, currentLoad);
                      // Recording the winner makes the next call start just after this id.
                      state.setLastAssignee(assigneeId);
                      return assigneeId;
                  } else {
                      // Assignees visited but not chosen keep their accumulated load, so they move
                      // closer to selection.
                      state.setCurrentLoad(assigneeId, currentLoad);
                  }
              }
          }
          idx = (idx + 1) % assigneeIds.length;
      }
      
      // Reached only after a full pass with no eligible assignee.
      PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: No eligible users found, returning null");
      
      // nobody found
      return null;
    }

  /**
   * Determine whether the assignee (typically a user, but could be a group) is inactive.
   * @param assigneeId the assignee to check
   * @return whether the assignee (typically a user, but could be a group) is inactive.
   */
  private static boolean isInactive(Key assigneeId) {
      IEntityType assigneeType = assigneeId.getType();
      // Ids that are neither groups nor users are treated as active.
      if (GroupBase.TYPE.get().isAssignableFrom(assigneeType)) {
          // Groups are always self-managed
          return false;
      } else if (UserBase.TYPE.get().isAssignableFrom(assigneeType)) {
          // Otherwise, if this is a user that is not set to be active, consider them inactive
          UserBase user = (UserBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(assigneeId);
          // A user who cannot be loaded is not treated as inactive; only the inactive vacation
          // status excludes a user.
          return user != null && user.getVacationStatus().equals(VacationStatusType.TC_INACTIVE.get());
      }
      return false;
  }


    /**
     * Test if a user is eligible to own a particular type of object.
     * @param assigneeId the assignee, user or group
     * @param type type of the ownable object
     * @param assignableOwner the object that needs to be assigned to a UserBase or a Group
     * @return <code>true</code> if this user is eligible to own the given type of object
     */
    private static boolean assigneeCanOwnObject(Key assigneeId, AssignmentType type, KeyableBean assignableOwner) {
        IEntityType entityType = assigneeId.getType();
        if (GroupBase.TYPE.get().isAssignableFrom(entityType)) {
            // Assume everyone gets assigned groups.
            return true;
        } else if (UserBase.TYPE.get().isAssignableFrom(entityType)) {
            return getUserPermissionChecker().userHasPermissionToOwn(assigneeId, type, assignableOwner);
        }
        // Ids that are neither groups nor users pass the check.
        return true;
    }

    /**
     * Synchronized on the same class lock as the setter. After the setter stores null, the default
     * implementation is created again on the next use.
     */
    private synchronized static UserSelectorPermissionChecker getUserPermissionChecker() {
        if(_userPermissionChecker == null){
            _userPermissionChecker = new UserSelectorPermissionCheckerStandardImpl();
        }
        return _userPermissionChecker;
    }

    /**
     * Set the user selector permission checker implementation.
     * @param userPermissionChecker the permission checker implementation--set to "null" to use the default implementation.
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public static synchronized void setUserPermissionChecker(UserSelectorPermissionChecker userPermissionChecker) {
        _userPermissionChecker = userPermissionChecker;
    }

    /**
     * Find the first array index that should be examined (just past the last assignee id).
     * @param state the state storing the last assignee id
     * @param sortedIds the sorted array of assignee ids.
     * @return the first index to be examined
     */
    private static int findStartIndex(RoundRobinState state, Key[] sortedIds) {
        Key lastId = state.getLastAssignee();
        if (lastId == null) {
            PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: No last assignee found, starting with first assignee");
            return 0;
        }
        
        if (PLLoggerCategory.ASSIGNMENT.isDebugEnabled()) {
            PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Last assignee: " + PLDependencies.getCommonDependencies().getEntitySource().loadBean(lastId).getDisplayName());
        }

        // find index of last assignee
        for (int i = 0; i < sortedIds.length; i++) {
            // Returns the first id greater than the last assignee, so this works even if that
            // assignee is no longer in the list. Example: with sorted ids 3, 7, 9 and last
            // assignee 8, the search starts at 9.
            if (sortedIds[i].compareTo(lastId) > 0) {
                PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Based on last assignee, index to start selection will be at: " + i);
                return i;
            }
        }
        
        PLLoggerCategory.ASSIGNMENT.debug("DynamicAssignmentUtil: Last assignee was last in list or missing, starting with first assignee");
        // When no id is greater than the last assignee, the rotation wraps to the start.
        return 0;
    }

    /**
     * Test if a user is eligible to own a particular object.
     * @param id the id of the assignee, either a UserBase or a Group
     * @param assignableOwner the object that needs to be assigned to a UserBase or a Group
     * @return <code>true</code> if this user is eligible to own the given object
     */
    public static boolean assigneeCanOwnObject(Key id, Assignable assignableOwner) {
        // Derives the assignment type from the assignable itself.
        return assigneeCanOwnObject(id, RoundRobinSelectorBase.getOwningAssignmentType(assignableOwner), assignableOwner);
    }
}
