/*
 * Runs a batch job as a setup phase followed by an ordered list of action phases that the subclass
 * returns from setup. run resets the operation counts, runs setup inside a system service
 * transaction to fill _phases, and then runs each phase under its own profiler frame. It checks
 * the termination flag before each phase and once after the last. The current phase, the
 * completed-phase count and the operation counters sit in volatile fields that the status getters
 * (getProgress, getDetailedStatus and the count getters) read. Subclasses update the counts
 * through the increment and set methods, and can give each phase its own transaction with
 * wrapInTransaction.
 */
package com.elnovio.pl.system.batchprocessing;

import com.google.common.collect.Lists;
import com.elnovio.pl.system.dependency.PLDependencies;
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
 * Abstract implementation to support batch processes with multiple phases of work.
 */
@PublishInGosu
public abstract class MultiPhaseBatchProcess implements BatchProcess {

  /**
   * Each phase's description is set on its profiler frame under this property name.
   */
  public static final String PHASE_PROPERTY = "PhaseDescription";

  private static final String NO_EXECUTION = "Batch process has not started executing yet";
  private final BatchProcessType _batchProcessType;
  private volatile boolean _isFinished;
  /**
   * Only requestTermination sets this, and run never clears it. runPhases reads it only between
   * phases.
   */
  private volatile boolean _terminateRequested;

  private volatile int _operationsCompleted;

  private volatile int _operationsFailed;

  /**
   * run does not reset this list, unlike the completed and failed counts.
   */
  private volatile List<String> _operationsFailedReasons = Lists.newArrayList();

  private volatile String _returnValue;

  private volatile int _expectedOps;

  /**
   * The list of action phases to execute, if any.
   */
  private List<BatchProcessAction> _phases;

  /**
   * The total number of phases to execute, including the setup phase
   */
  private volatile Integer _totalNumPhasesToExecute;

  /**
   * The number of phases completed
   */
  private volatile int _phasesCompleted;

  /**
   * The phase currently being executed, if applicable.
   */
  private volatile BatchProcessAction _phaseExecuting;

  /**
   * Corresponding ProcessHistory entity instance.
   * Not guaranteed to be non-null
   */
    private volatile ProcessHistory _processHistory;

  /////////////////////////////////////////////////////////////////////////
  // Construction

  /**
   * Constructor.
   *
   * @param batchProcessType type of process
   */
  protected MultiPhaseBatchProcess(final BatchProcessType batchProcessType) {
    _batchProcessType = batchProcessType;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // BatchProcess implementation

  @Override
  public final BatchProcessType getType() {
    return _batchProcessType;
  }

  @Override
  public boolean isExclusive() {
    return true;
  }

  @Override
      public final void run() throws InterruptedException {
    // Only the completed and failed counts are reset here. The phase count, failure reasons and
    // expected operations keep their earlier values.
    _isFinished = false;
    _operationsCompleted = 0;
    _operationsFailed = 0;
    try {
      // Setup must come first because it assigns _phases, which runPhases iterates. Reporting
      // comes after the phases so that it sees the final completed count.
      runSetup();
      runPhases();
      reportItemsWrittenIfWorkQueue();
      logEndMessage();
    } catch (InterruptedException x) {
      // allow interrupted exceptions through
      throw x;
    } catch (Throwable t) {
      // _phaseExecuting is assigned before any phase acts, so the message names the phase that
      // threw, including setup. InterruptedException is rethrown unwrapped by the catch above.
      throw new WrapperException("On " + _batchProcessType + " Phase: " + _phaseExecuting.getDescription(), t);
    } finally {
      // Set even on failure or interruption, so isFinished only means the run has ended, not that
      // it succeeded.
      _isFinished = true;
    }
  }

  private void runSetup() {
    // Setup is counted as a phase. A full run with three action phases therefore ends with
    // _phasesCompleted at 4, which matches getTotalNumPhasesToExecute.
    _phaseExecuting = new SetupBatchProcessAction();
    actOnCurrentPhase();
  }

  private void runPhases() throws InterruptedException {
    for (Iterator<BatchProcessAction> phasesIter = _phases.iterator(); phasesIter.hasNext(); ) {
      // Termination takes effect only at a phase boundary. A phase that is already acting runs to
      // its end.
      if (isTerminateRequested()) {
        throw new InterruptedException("Terminate requested");
      }
      _phaseExecuting = phasesIter.next();
      actOnCurrentPhase();
    }
    // This final check means a request made during the last phase still ends run with
    // InterruptedException. Reporting and the end log are then skipped.
    if (isTerminateRequested()) {
      throw new InterruptedException("Terminate requested");
    }
  }

  private void actOnCurrentPhase() {
    final ProfilerTag tag = _phaseExecuting.getProfilerTag();
    final ProfilerFrame profilerFrame = Profiler.push(tag);
    try {
      profilerFrame.setPropertyValue(PHASE_PROPERTY, _phaseExecuting.getDescription());
      _phaseExecuting.act();
      // The count rises only when act returns normally. The finally block pops the frame even when
      // act throws.
      _phasesCompleted++;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  private void logEndMessage() {
    // At this point getDetailedStatus gives the description of the last phase that ran.
    PLLoggerCategory.SERVER_BATCHPROCESS.trace("Process " + getType().getCode() + " complete. " + getDetailedStatus());
  }

  @Override
  public boolean requestTermination() {
    _terminateRequested = true;
    // Always accepts the request. Its effect is delayed until runPhases next checks the flag.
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

  public final void setOperationsExpected(final int expectedOps) {
    // Only stored here for getOperationsExpected; nothing in run reads it.
    this._expectedOps = expectedOps;
  }

  protected final void setOperationsCompleted(final int num) {
    _operationsCompleted = num;
  }

  public final int incrementOperationsCompleted() {
    _operationsCompleted++;
    return _operationsCompleted;
  }

  protected final int incrementOperationsCompletedBy(final int num) {
    _operationsCompleted += num;
    return _operationsCompleted;
  }

  /**
   * Returns the number of operations done, which failed
   */
  @Override
  public final int getOperationsFailed() {
    return _operationsFailed;
  }

  protected final void setOperationsFailed(final int num) {
    _operationsFailed = num;
  }

  protected final int incrementOperationsFailed() {
    _operationsFailed ++;
    return _operationsFailed;
  }

  protected final int incrementOperationsFailedBy(final int num) {
    _operationsFailed += num;
    return _operationsFailed;
  }

  @Override
  public final List<String> getOperationsFailedReasons() {
    // Returns the list itself, not a copy, so callers see reasons added later.
    return _operationsFailedReasons ;
  }

  protected final void setOperationsFailedReasons(final List<String> reasons) {
    // The supplied list is what later incrementOperationsFailedReasons calls add to, so it must be
    // mutable.
    _operationsFailedReasons = reasons;
  }

  protected final void incrementOperationsFailedReasons(String msg) {
    _operationsFailedReasons.add(msg);
  }

    /**
     * Returns the return value.
     * @see BatchProcess#getReturnValue()
     */
    @Override
    public final String getReturnValue() {
        return _returnValue;
    }

  /**
   * Sets the return value.
   */
  protected final void setReturnValue(final String returnValue) {
    _returnValue = returnValue;
  }

  @Override
  public final boolean isFinished() {
    return _isFinished;
  }

  public final int getPhasesCompleted() {
    return _phasesCompleted;
  }

  public final int getTotalNumPhasesToExecute() {
    // The total is computed lazily and cached once _phases exists. Before setup finishes it
    // reports 1; if setup returns 3 phases it becomes 4.
    if (_totalNumPhasesToExecute == null) {
      if (_phases == null) {
        // ! Setup not completed - assume one phase
        return 1;
      }
      // + 1 for setup phase
      _totalNumPhasesToExecute = _phases.size() + 1;
    }
    return _totalNumPhasesToExecute;
  }

  @Override
  public String getProgress() {
    // For example, after setup and two of three action phases this formats 3 out of 4.
    return DisplayKey.get("Java.BatchProcess.XOutOfY", getPhasesCompleted(), getTotalNumPhasesToExecute());
  }

  @Override
  public String getDetailedStatus() {
    // This is null until run starts setup.
    if (_phaseExecuting == null) {
      return NO_EXECUTION;
    }
    return _phaseExecuting.getDescription();
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public boolean checkInitialConditions() {
    return true;
  }

  /**
   * Setup phase that returns the ordered list of action phases to execute in the form of {@link BatchProcessAction}s.
   *
   * @return the list of phases to execute
   * @throws Exception if setup fails
   */
  protected abstract List<BatchProcessAction> setup() throws Exception;

  protected List<BatchProcessAction> wrapInTransaction(final List<BatchProcessAction> phases) {
    // Builds a new list in the same order. Each element delegates to the original action and keeps
    // the original description.
    final List<BatchProcessAction> transactionPhases = new ArrayList<BatchProcessAction>(phases.size());
    for (BatchProcessAction action : phases) {
      transactionPhases.add(
          new BatchProcessAction() {
            @Override
            public void act() {
              try {
                // Each wrapped phase runs its original act inside its own
                // SystemServiceTransaction, separate from the other phases.
                ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
                  @Override
                  public void run() {
                    action.act();
                  }
                }));
              } catch (TransactionException e) {
                // Transaction failures become runtime exceptions, so they leave actOnCurrentPhase
                // and are wrapped by run with the phase description.
                throw ExceptionUtil.convertToRuntimeException(e);
              }
            }

            @Override
            public ProfilerTag getProfilerTag() {
              // The wrapper always reports the generic act tag, whatever tag the wrapped action
              // returns.
              return ProfilerTag.BATCH_PROCESS_ACT;
            }

            @Override
            public String getDescription() {
              return action.getDescription();
            }
          });
    }
    return transactionPhases;
  }

  /////////////////////////////////////////////////////////////////////////////
  // Implementation

  /**
   * Support termination.
   *
   * @return true if requested.
   */
  public final boolean isTerminateRequested() {
    return _terminateRequested;
  }

  /////////////////////////////////////////////////////////////////////////////
  // Inner types

  private class SetupBatchProcessAction implements BatchProcessAction {
    @Override
    public void act() {
      try {
        // setup runs inside a system service transaction. Its result replaces _phases only if the
        // call returns.
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
          @Override
          public void run() throws Exception {
            _phases = setup();
          }
        }));
      } catch (TransactionException e) {
        // Only a TransactionException from the transaction manager is wrapped here with the
        // process type.
        throw new WrapperException("Setup for " + _batchProcessType + " failed.", e);
      }
    }

    @Override
    public ProfilerTag getProfilerTag() {
      return ProfilerTag.BATCH_PROCESS_SETUP;
    }

    @Override
    public String getDescription() {
      // Uses the outer instance's type, so the setup phase is described in the progress shown as
      // the process display name.
      return "Setting up " + MultiPhaseBatchProcess.this.getType().getDisplayName();
    }
  }

  @Override
  public ProcessHistory getProcessHistory() {
    return _processHistory;
  }

  @Override
  public void setProcessHistory(final ProcessHistory processHistory) {
    _processHistory = processHistory;
  }

  public void reportItemsWrittenIfWorkQueue() {
    // Passes the final completed count and the process history, which may be null, keyed by the
    // process type code.
    PLDependencies.getDistributedWorkerManager().reportItemsWrittenIfWorkQueue(_batchProcessType.getCode(), getOperationsCompleted(), this.getProcessHistory());
  }
}
