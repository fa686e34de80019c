package com.elnovio.pl.system.batchprocessing;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.ProcessHistory;

import gw.api.locale.DisplayKey;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.WrapperException;
import gw.lang.PublishInGosu;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;
import gw.processes.BatchProcess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import typekey.BatchProcessType;

/**
 * A BatchProcess that has an initial SETUP phase (in a transaction) that
 * produces a list of phases to execute in order.  run() is final and
 * cannot be overridden.
 *
 * Subclasses may pass the actions returned from setup through
 * wrapInTransaction, which wraps each action in its own transaction at
 * execution time.  wrapInTransaction can be overridden to do something
 * different, for example to return the actions unchanged:
 * <pre>
 *   {@code
 *   protected List<BatchProcessAction> wrapInTransaction(List<BatchProcessAction> actions) {
 *     return actions;
 *   }
 *   }
 * </pre>
 */
@PublishInGosu
public abstract class MultiPhaseBatchProcess implements BatchProcess {
  public static final String PHASE_PROPERTY     = "PhaseDescription";
  private static final String NO_EXECUTION      = "Batch process has not started executing yet";
  // Type Providers
  private final BatchProcessType _batchProcessType;
  // Provides status on the executing batch process
  private volatile boolean _isFinished;
  private volatile boolean _terminateRequested;
  private volatile int _operationsCompleted;
  private volatile int _operationsFailed;
  private volatile List<String> _operationsFailedReasons = Lists.newArrayList();
  private volatile String _returnValue;
  private volatile int _expectedOps;
  // Phase List
  private List<BatchProcessAction> _phases;
  // Progress Tracking
  private volatile Integer _totalNumPhasesToExecute;
  private volatile int _phasesCompleted;
  private volatile BatchProcessAction _phaseExecuting;
  // Process History
  private volatile ProcessHistory _processHistory;

  /**
   * Construct and automatically associate your batchProcessType instance.
   *
   * @param batchProcessType Type of this process
   */
  protected MultiPhaseBatchProcess(BatchProcessType batchProcessType) {
    _batchProcessType = batchProcessType;
  }

  /**
   * Get the BatchProcessType associated to this instance; passed to constructor by
   * actual non-abstract subclass of MultiPhaseBatchProcess.
   *
   * @return BatchProcessType instance assigned to this instance.
   */
  @Override
  public final BatchProcessType getType() {
    return _batchProcessType;
  }

  /**
   * By default, all DB BatchProcesses will be exclusive.
   *
   * @return true
   */
  @Override
  public boolean isExclusive() {
    return true;
  }

  @Override
  public final void run() throws InterruptedException {
    // Only the completed and failed operation counts are reset here; other status fields keep
    // whatever values they already hold.
    _isFinished = false;
    _operationsCompleted = 0;
    _operationsFailed = 0;

    try {
      // Setup must run first because it fills _phases, which runPhases iterates.
      runSetup();
      runPhases();
      logEndMessage();
    } catch (InterruptedException x) {
      // Termination requests surface as InterruptedException, rethrown unwrapped so callers can
      // tell a requested stop from a failure.
      throw x; // pass it on up
    } catch (Throwable t) {
      // By this point _phaseExecuting always holds an action, because runSetup assigns it before
      // anything can throw. The message names the process type and the phase that failed.
      throw new WrapperException("On " + _batchProcessType + " Phase: " + _phaseExecuting.getDescription(), t);
    } finally {
      // Set on every exit path (success, termination or failure), so isFinished() reports true
      // once run() returns or throws.
      _isFinished = true;
    }
  }

  /**
   * Runs setup() in a transaction and latches the returned list into
   * the _phases list.
   */
  private void runSetup() {
    _phaseExecuting = new SetupBatchProcessAction();
    actOnCurrentPhase();
  }

  /**
   * Loop over the contents of _phases list and execute them
   * in order and check for terminate or exception exit
   * conditions.
   *
   * @throws InterruptedException on terminate request
   */
  private void runPhases() throws InterruptedException {
    for (Iterator<BatchProcessAction> it = _phases.iterator(); it.hasNext();) {
      // Termination is checked only between phases, so a request never cuts short a phase that is
      // already running.
      if (isTerminateRequested()) throw new InterruptedException("Terminate requested");
      _phaseExecuting = it.next();
      actOnCurrentPhase();
    }
    // Checked again after the last phase, so a request made during the final phase still ends
    // run() with InterruptedException.
    if (isTerminateRequested()) throw new InterruptedException("Terminate requested");
  }

  /**
   * Focal point for all BatchProcessAction (SETUP and individual phases)
   * executed by the BatchProcess framework.  This pushes a Profiler frame
   * for the action's tag and records the phase description on it.
   * Increments _phasesCompleted on complete execution of any phase.
   * Any exception thrown by the action is passed on to runPhases()
   * and runSetup().
   */
  private void actOnCurrentPhase() {
    ProfilerTag tag = _phaseExecuting.getProfilerTag();
    // The frame is popped in the finally block, so push and pop stay balanced even when the action
    // throws.
    ProfilerFrame profilerFrame = Profiler.push(tag);

    try {
      profilerFrame.setPropertyValue(PHASE_PROPERTY, _phaseExecuting.getDescription());
      _phaseExecuting.act();
      // Counted only when act() returns normally, so a failed phase is not included in
      // getPhasesCompleted().
      _phasesCompleted++;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Write a message letting users know the batch process is complete.
   */
  private void logEndMessage() {
    PLLoggerCategory.SERVER_BATCHPROCESS.trace("Process " + getType().getCode() + " complete. " + getDetailedStatus());
  }

  @Override
  public boolean requestTermination() {
    // Only sets a flag. runPhases acts on it at the next phase boundary, and this method always
    // reports that the request was accepted.
    _terminateRequested = true;
    return true;
  }

  @Override
  public final int getOperationsCompleted() {
    return _operationsCompleted;
  }

  @Override
  public final int getOperationsExpected() {
    return _expectedOps;
  }

  public final void setOperationsExpected(int expectedOps) {
    _expectedOps = expectedOps;
  }

  protected final void setOperationsCompleted(int operationsCompleted) {
    _operationsCompleted = operationsCompleted;
  }

  protected final int incrementOperationsCompleted() {
    return ++_operationsCompleted;
  }

  protected final int incrementOperationsCompletedBy(int operationsCompleted) {
    _operationsCompleted += operationsCompleted;
    return _operationsCompleted;
  }

  @Override
  public final int getOperationsFailed() {
    return _operationsFailed;
  }

  protected final void setOperationsFailed(int operationsFailed) {
    _operationsFailed = operationsFailed;
  }

  protected final int incrementOperationsFailed() {
    return ++_operationsFailed;
  }

  protected final int incrementOperationsFailedBy(int operationsFailed) {
    _operationsFailed += operationsFailed;
    return _operationsFailed;
  }

  @Override
  public final List<String> getOperationsFailedReasons() {
    return _operationsFailedReasons;
  }

  protected final void setOperationsFailedReasons(List<String> operationsFailedReasons) {
    _operationsFailedReasons = operationsFailedReasons;
  }

  /**
   * Adds a single failure reason to the current list of failed reasons.
   *
   * @param msg failure reason to be described
   */
  protected final void incrementOperationsFailedReasons(String msg) {
    _operationsFailedReasons.add(msg);
  }

  @Override
  public final String getReturnValue() {
    return _returnValue;
  }

  protected final void setReturnValue(String returnValue) {
    _returnValue = returnValue;
  }

  @Override
  public final boolean isFinished() {
    return _isFinished;
  }

  /**
   * Retrieve the number of phases (including setup) completed
   * by this batch so far.
   *
   * @return int
   */
  public final int getPhasesCompleted() {
    return _phasesCompleted;
  }

  /**
   * Retrieve a count of the work to be performed by this batch
   * expressed as # Phases + Setup.
   *
   * @return int
   */
  public final int getTotalNumPhasesToExecute() {
    // Not cached until setup has produced the phase list; before that the count is just the setup
    // phase. For example, with 3 actions from setup the total becomes 4, and progress reads 1 of 4
    // right after setup.
    if (_totalNumPhasesToExecute == null) {
      if (_phases == null) {
        return 1; // Still on the Setup Phase
      }
      // When the batch process has a list of phases then we count
      // setup as 1 and add all of the phase actions.
      _totalNumPhasesToExecute = _phases.size() + 1;
    }

    return _totalNumPhasesToExecute;
  }

  @Override
  public String getProgress() {
    return DisplayKey.get("Java.BatchProcess.XOutOfY", getPhasesCompleted(), getTotalNumPhasesToExecute());
  }

  @Override
  public String getDetailedStatus() {
    // After run() ends, this keeps returning the description of the last phase that was started.
    if (_phaseExecuting == null) return NO_EXECUTION;
    return _phaseExecuting.getDescription();
  }

  @Override
  public String getDescription() {
    //noinspection NullableProblems
    return null;
  }

  @Override
  public boolean checkInitialConditions() {
    return true;
  }

  /**
   * Called in a transaction at the start of any batch process
   * run.  To cause the batch process to execute later phases
   * of work, return the list of actions you desire.  Pass them
   * through wrapInTransaction() to have each one run in its own
   * transaction.
   *
   * To NOT transaction wrap your action element use this code
   *
   *     BatchProcessAction action = new BatchProcessAction() {
   *       public void act() {
   *         myNonWrappedActionOrCanCallSubmethodToExecuteTransactions();
   *       }
   *
   *       public ProfilerTag getProfilerTag() {
   *         return ProfilerTag.BATCH_PROCESS_ACT;
   *       }
   *
   *       public String getDescription() {
   *         return "Phase 5";
   *       }
   *     }
   *
   * @return list of actions to execute in order
   * @throws Exception if setup fails
   */
  protected abstract List<BatchProcessAction> setup() throws Exception;

  /**
   * Wraps each of the given actions in an action that executes it in its own
   * transaction, keeping the original description and using the
   * BATCH_PROCESS_ACT profiler tag.  Override to handle the actions returned
   * from setup() differently.
   *
   * @param actions list of actions called by the execution phase framework
   * @return list of transaction wrapped actions
   */
  protected List<BatchProcessAction> wrapInTransaction(List<BatchProcessAction> actions) {
    // The result has the same length and order as the input: one wrapper per action.
    final List<BatchProcessAction> retList = new ArrayList<>(actions.size());
    for (final BatchProcessAction action : actions) {
      retList.add(new BatchProcessAction() {
        @Override
        public void act() {
          try {
            // Each action gets its own transaction, so a failure in one phase does not undo phases
            // whose transactions already finished.
            ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
                @Override
                public void run() {
                    action.act();
                }
            }));
          } catch (TransactionException e) {
            // This act() declares no checked exceptions, so the transaction failure is rethrown as
            // a runtime exception.
            throw ExceptionUtil.convertToRuntimeException(e);
          }
        }

        @Override
        public ProfilerTag getProfilerTag() {
          // All wrapped actions share this tag regardless of the tag of the action they wrap.
          return ProfilerTag.BATCH_PROCESS_ACT;
        }

        @Override
        public String getDescription() {
          return action.getDescription();
        }
      });
    }
    return retList;
  }

  public final boolean isTerminateRequested() {
    return _terminateRequested;
  }

  /**
   * Executes the setup phase of every batch process.
   */
  private class SetupBatchProcessAction implements BatchProcessAction {
    @Override
    public void act() {
      try {
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
          @Override
          public void run() throws Exception {
            // _phases is assigned inside the transaction, so it stays null if setup() throws.
            _phases = setup();
          }
        }));
      } catch (TransactionException e) {
        // The message names the process type, so a setup failure can be told apart from a failure
        // in a later phase.
        throw new WrapperException("Setup for " + _batchProcessType + " failed.", e);
      }
    }

    @Override
    public ProfilerTag getProfilerTag() {
      return ProfilerTag.BATCH_PROCESS_SETUP;
    }

    @Override
    public String getDescription() {
      return "Setting up " + getType().getDisplayName();
    }
  }

  //------------------------------------------------------------------------
  //
  // BatchProcess process history methods
  //

  /**
   * @return the ProcessHistory record associated with this process
   */
  @Override
  public ProcessHistory getProcessHistory() {
    return _processHistory;
  }

  /**
   * Associates a ProcessHistory record with this process.
   *
   * @param processHistory the ProcessHistory record for this run
   */
  @Override
  public void setProcessHistory(ProcessHistory processHistory) {
    _processHistory = processHistory;
  }
}
