package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.util.GWRunnable;

import gw.api.assignment.AssignmentType;
import gw.api.assignment.DynamicAssignmentUtil;

import java.util.Set;

/**
 * Base class for round robin group selectors, which look up a round robin state by a state key
 * and find the group assignment from it.
 */
public abstract class RoundRobinGroupSelectorBase extends RoundRobinSelectorBase {
  public RoundRobinGroupSelectorBase(AssignmentResolver resolver) {
    super(resolver);
  }

  /**
   * Finds the round robin group assignment state that is referenced by the specified state key.
   * The state is then used to identify a candidate group assignment.
   *
   * @param stateKey the state key used to lookup a specific round robin state.
   * @param groupsToChooseFrom the groups to choose the assignment from.
   * @param type The assignment type
   * @param assignableOwner the assignable owner.
   *
   * @return the candidate group assignment (the group could then have further selection criteria applied to refine the result)
   */
  protected Key maybeFindGroupAssignmentInTransaction(
      Object stateKey, final Set<Key> groupsToChooseFrom, final AssignmentType type, final KeyableBean assignableOwner) {

    // The state is fetched or created before the transaction, outside the retried block. Only the
    // lock, reload and selection run inside it.
    final Key[] assginmentResult = new Key[1];
    final Object assignmentState = getAssignmentStateForKey(stateKey);

    SystemServiceTransaction assignmentBlock = new SystemServiceTransaction(
        new GWRunnable() {
          public void run() throws Exception {
            assginmentResult[0] = findGroupAssignmentAndManageState(assignmentState, groupsToChooseFrom, type, assignableOwner);
          }
        }
    );

    // The block allows up to 10 commit retries. The state object captured above stays the same for
    // every run of the block. Only the fingerprint selectors re-read it from the database inside.
    assignmentBlock.getCommitOptions().setMaxRetryCount(10);

    new RetriableTransactionInNewSession().executeOnce(assignmentBlock);

    // This is null when the block picked no assignee.
    return assginmentResult[0];
  }

  protected abstract RoundRobinState loadAndLockRoundRobinState(Object state, Set groupsToChooseFrom, AssignmentType type, KeyableBean assignableOwner);

  protected abstract Object getAssignmentStateForKey(Object stateKey);

  /**
   * The state is loaded and locked first, so DynamicAssignmentUtil picks the assignee from the
   * state as seen under the lock.
   */
  private Key findGroupAssignmentAndManageState(Object assignmentState, Set<Key> groupsToChooseFrom, AssignmentType type, KeyableBean assignableOwner) {

    RoundRobinState state = loadAndLockRoundRobinState(assignmentState, groupsToChooseFrom, type, assignableOwner);
    // Let DynamicAssignmentUtil pick the assignee from the loaded round robin state.
    return DynamicAssignmentUtil.findAssignment(state, groupsToChooseFrom, type, assignableOwner);
  }
}
