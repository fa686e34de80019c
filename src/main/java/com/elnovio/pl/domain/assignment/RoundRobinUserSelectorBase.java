/*
 * Runs a round robin user pick inside a transaction. maybeFindUserAssignmentInTransaction first
 * asks the subclass for the stored state for a key. Then, either joined to the open session or in
 * a new transaction, it has the subclass turn that state into a RoundRobinState, and
 * DynamicAssignmentUtil chooses the assignee from it. Subclasses supply the two abstract hooks and
 * can use the stored permission checker.
 */
package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.util.GWRunnable;

import gw.api.assignment.AssignmentType;
import gw.api.assignment.DynamicAssignmentUtil;
import gw.api.profiler.ProfilerTag;

import java.util.Set;

public abstract class RoundRobinUserSelectorBase extends RoundRobinSelectorBase {

  protected UserSelectorPermissionChecker _permissionChecker;

  protected RoundRobinUserSelectorBase(AssignmentResolver resolver, UserSelectorPermissionChecker permissionChecker) {
    super(resolver);
    _permissionChecker = permissionChecker;
  }

  protected Key maybeFindUserAssignmentInTransaction(final Object stateKey, final Set usersToChooseFrom,
                                            final AssignmentType type, final KeyableBean assignableOwner) {
    Key assignment = null;
    // A one-element array lets the anonymous runnable hand its result back, since it can only
    // capture final locals.
    final Key[] keyObj = new Key[1];
    // This is fetched once, before the session check, and is shared by both branches.
    final Object assignmentState = getAssignmentStateForKey(stateKey);

    try {
      // If a session is already open, run in a joined thread; otherwise run in a new transaction
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        // Only this joined-session branch tags the work for the profiler.
        ServerDependencies.
            getTransactionManager().
            executeInJoinedThread(new SystemServiceTransaction(
            new GWRunnable() {
              public void run()
                  throws Exception {
                keyObj[0] = findUserAssignmentAndManageState(assignmentState, usersToChooseFrom,
                                                             type, assignableOwner);
              }
            }
            ), ProfilerTag.ROUND_ROBIN_USER_SELECTOR);
      } else {
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
            public void run() throws Exception {
              keyObj[0] = findUserAssignmentAndManageState(assignmentState, usersToChooseFrom, type, assignableOwner);
            }
          }));
      }
      // This is reached only if execution completed without a TransactionException.
      assignment = keyObj[0];
    }
    catch (TransactionException e) {
      // The exception is logged and swallowed, so the caller gets null, just as when no user is
      // chosen.
      getLogger().error("Transaction Exception while finding user assignment", e);
    }

    return assignment;
  }

  protected abstract RoundRobinState loadAndLockRoundRobinState(Object state, Set usersToChooseFrom,
                                                                AssignmentType type, KeyableBean assignableOwner);

  protected abstract Object getAssignmentStateForKey(Object stateKey);

  private Key findUserAssignmentAndManageState(Object assignmentState, Set usersToChooseFrom,
                                               AssignmentType type, KeyableBean assignableOwner) {
    // The same usersToChooseFrom set goes both to the state loader and to the final choice.
    RoundRobinState state = loadAndLockRoundRobinState(assignmentState, usersToChooseFrom, type, assignableOwner);
    return DynamicAssignmentUtil.findAssignment(state, usersToChooseFrom, type, assignableOwner);
  }
}
