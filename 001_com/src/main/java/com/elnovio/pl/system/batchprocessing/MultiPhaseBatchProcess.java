package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.GWRunnable;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.WrapperException;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.processes.BatchProcess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for batch processes that run in multiple phases.
 * <p/>
 * <code>run()</code> will first:
 * <ul>
 * <li>Set initial internal state</li>
 * <li>Call <code>setup()</code> in a transaction to get the list of actions to perform and store them</li>
 * </ul>
 * Then:
 * <ul>
 * <li>Begin looping through the actions</li>
 * <li>Set state for the current action</li>
 * <li>Act on the current action by calling its <code>act()</code> method</li>
 * </ul>
 * Until no more actions exist or termination is requested.
 * <p/>
 * Subclasses whose actions should each run in their own transaction can
 * return the result of <code>wrapInTransaction()</code> from <code>setup()</code>.
 */
@PublishInGosu
public abstract class MultiPhaseBatchProcess implements BatchProcess {

  @Scriptable
  public static final String PHASE_PROPERTY = "phase";

  private static final String NO_EXECUTION = "Batch process has not started executing yet";

  // instance fields
  private final BatchProcessType _batchProcessType;
  /**
   * Volatile so status getters called on other threads see values written by the thread running
   * run().
   */
  private volatile boolean _isFinished;
  private volatile boolean _terminateRequested;
  private volatile int _operationsCompleted;
  private volatile int _operationsFailed;
  private volatile int _expectedOps; // expected operations
  private List<BatchProcessAction> _phases;
  /**
   * Stays null until first asked for after setup has produced the phases, then is cached.
   */
  private volatile Integer _totalNumPhasesToExecute;
  private volatile int _phasesCompleted;
  private volatile BatchProcessAction _phaseExecuting;
  private volatile ProcessHistory _processHistory;

  protected MultiPhaseBatchProcess(BatchProcessType batchProcessType) {
    _batchProcessType = batchProcessType;
  }

  /**
   * Return the batch process type for this object.
   * @return The public BatchProcessType.
   */
  @Scriptable
  public final BatchProcessType getType() {
    return _batchProcessType;
  }

  @Scriptable
  public boolean isExclusive() {
    return true;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public final void run() throws InterruptedException {
    // set some default internal state
    _isFinished = false;
    // Only these are reset per run; _terminateRequested and _phasesCompleted keep any earlier
    // values.
    _operationsCompleted = 0;
    _operationsFailed = 0;
    try {
      // runSetup() will initialize _phases with the result of
      // setup()
      runSetup();

      // runPhases() will iterate over _phases and call act() on each
      // until all are consumed or termination is requested
      runPhases();

      // note: this only happens if the phases return to the end
      // of the loop without exception
      logEndMessage();
    }
    catch (InterruptedException x) {
      // Rethrown unwrapped so termination stays distinguishable from failure.
      throw x;
    }
    catch (Throwable t) {
      // _phaseExecuting is always set here, because runSetup assigns it before anything can throw.
      throw new WrapperException("On " + _batchProcessType +
            " Phase: " + _phaseExecuting.getDescription(), t);
    }
    finally {
      // Set on success, failure and termination alike.
      _isFinished = true;
    }
  }

  private void runSetup() {
    // Setup runs through the same path as the other phases, so it is profiled and counted in
    // _phasesCompleted; this is the +1 in getTotalNumPhasesToExecute.
    _phaseExecuting = new SetupBatchProcessAction();
    actOnCurrentPhase();
  }

  private void runPhases() throws InterruptedException {
    // setup() must return a non-null list; an empty list means run() does nothing after setup.
    Iterator<BatchProcessAction> it = _phases.iterator();
    while (it.hasNext()) {
      // Termination is checked only between phases; a phase already running is never interrupted.
      if (isTerminateRequested()) {
        throw new InterruptedException("Terminate requested");
      }
      _phaseExecuting = it.next();
      actOnCurrentPhase();
    }
    // This check after the loop means a request that arrives during the last phase still ends the
    // run as interrupted.
    if (isTerminateRequested()) {
      throw new InterruptedException("Terminate requested");
    }
  }

  private void actOnCurrentPhase() {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.BATCH_PROCESS_PHASE);
    try {
      profilerFrame.setPropertyValue(PHASE_PROPERTY, _phaseExecuting.getDescription());
      _phaseExecuting.act();
      // A phase counts as completed only when act() returns normally.
      _phasesCompleted++;
    }
    finally {
      // Popped in finally so the profiler stack stays balanced when a phase throws.
      Profiler.pop(profilerFrame);
    }
  }

  private void logEndMessage() {
    PLLoggerCategory.SERVER_BATCHPROCESS.trace("Process " + getType().getCode() + " complete. " +
                               getDetailedStatus());
  }

  @Scriptable
  public boolean requestTermination() {
    // Only sets the flag; the run stops at the next phase boundary, and true is always returned.
    _terminateRequested = true;
    return true;
  }

  /**
   * The number of operations completed for the process. Units for an
   * operation are determined by the process.
   */
  @Scriptable
  public final int getOperationsCompleted() {
    return _operationsCompleted;
  }

  /**
     * The number of operations expected for the process. Units for an
     * operation are determined by the process.
     */
    @Scriptable
    public final int getOperationsExpected()
    {
      return _expectedOps;
    }

    /**
     * Set the number of operations expected, typically based on the
     * objects that the process will operate on.
     */
    @Scriptable
    public final void setOperationsExpected(int expectedOps)
    {
      _expectedOps = expectedOps;
    }

    /**
     * Set the number of operations completed from the code being run by
     * the process.
     */
    @Scriptable
    protected final void setOperationsCompleted(int operationsCompleted) {
      _operationsCompleted = operationsCompleted;
    }

    /**
     * Increment the number of operations completed by 1.
     * @return Incremented number of operations.
     */
    @Scriptable
    protected final int incrementOperationsCompleted() {
      // ++ on a volatile field is not atomic, so increments must come from a single thread.
      return ++_operationsCompleted;
    }

  /**
   * The number of operations failed from the code being run by the
   * process.
   */
  @Scriptable
  public final int getOperationsFailed() {
    return _operationsFailed;
  }

  /**
   * Set the number of operations failed from the code being run by
   * the process.
   */
  @Scriptable
  protected final void setOperationsFailed(int operationsFailed) {
    _operationsFailed = operationsFailed;
  }

  /**
   * Increment the number of operations failed by 1.
   * @return Incremented number of operations.
   */
  @Scriptable
  protected final int incrementOperationsFailed() {
    // Same single-thread rule as incrementOperationsCompleted.
    return ++_operationsFailed;
  }

  /**
   * Checks the finished state for this process.
   * @return true if the process has completed its actions.
   */
  @Scriptable
  public final boolean isFinished() {
    return _isFinished;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public final int getPhasesCompleted() {
    return _phasesCompleted;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public final int getTotalNumPhasesToExecute() {
    // Before setup the total is reported as 1 and not cached, so the real count is computed once
    // phases exist, e.g. 3 actions give 4.
    if (_totalNumPhasesToExecute == null) {
      if (_phases == null) {
        return 1;
      }
      _totalNumPhasesToExecute = _phases.size() + 1 /* 1 for setup() */;
    }
    return _totalNumPhasesToExecute;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getProgress() {
    // For example, 2 completed of 4 gives "2 out of 4" in the user's locale.
    return PLDisplayKeys.Java_BatchProcess_XOutOfY.localize(getPhasesCompleted(), getTotalNumPhasesToExecute());
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getDetailedStatus() {
    if (_phaseExecuting == null) {
      // Reached before run() has entered setup.
      return NO_EXECUTION;
    }
    return _phaseExecuting.getDescription();
  }

  @Scriptable
  public boolean checkInitialConditions() {
    return true;
  }

  protected abstract List<BatchProcessAction> setup() throws Exception;

  /**
   * Each action gets its own transaction, in the same order with the same description, so actions
   * that finish stay committed even if a later one fails.
   */
  protected List<BatchProcessAction> wrapInTransaction(List<BatchProcessAction> actions) {
    List<BatchProcessAction> result = new ArrayList<BatchProcessAction>(actions.size());
    for (final BatchProcessAction action : actions) {
      result.add(new BatchProcessAction() {
        public void act() {
          try {
            ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable(){
              public void run() {
                action.act();
              }
            }));
          }
          catch (TransactionException e) {
            // TransactionException is checked, and act() cannot declare it, so it is converted to
            // an unchecked exception.
            throw ExceptionUtil.convertToRuntimeException(e);
          }
        }
        public String getDescription(){
          return action.getDescription();
        }
      });
    }
    return result;
  }

  @Scriptable
  public final boolean isTerminateRequested() {
    return _terminateRequested;
  }

  /**
   * Inner class to load the phases to be executed for this batch process.
   * The run() method calls this first so that what is actually executed is deferred
   * to <code>setup()</code>, which runs inside a transaction.
   */
  private class SetupBatchProcessAction implements BatchProcessAction {

    public void act() {
      try {
        ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(
            new GWRunnable() {
              public void run() throws Exception {
                // setup() runs inside the transaction, and _phases is assigned only if it returns
                // without throwing.
                _phases = setup();
              }
            }
        ));
      }
      catch (Throwable e) {
        // Any failure, Errors included, is wrapped with the process type so that run() reports it
        // as a setup failure.
        throw new WrapperException("Setup for " + _batchProcessType, e);
      }
    }

    public String getDescription() {
      return "Setting up " + getType().getDisplayName();
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ProcessHistory getProcessHistory() {
    return _processHistory;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setProcessHistory(ProcessHistory processHistory) {
    _processHistory = processHistory;
  }
}
