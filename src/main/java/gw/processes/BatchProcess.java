package gw.processes;

import entity.ProcessHistory;

import java.util.List;

import typekey.BatchProcessType;

/**
 * The BatchProcess is the top-level batch process interface for Elnovio applications.
 * A batch process performs bulk operations.
 * <p>
 * A <code>BatchProcess</code> instance is run in the ManagedBatchProcessThread thread via
 * the <code>ProcessController</code>.  Many batch processes can be run in the server at one
 * time, however, only one instance of each batch process can be run concurrently.
 * <p>
 * <b>Initial Conditions Check</b>
 * <br>
 * The <code>checkInitialConditions()</code> method should do a quick=ish check for initial
 * conditions the process may want. For example, if the process wants to track the number of beans
 * it will process, it can execute a count(*) to get it. If there are no beans, it can return false.
 * <br>
 * The ProcessController only calls the initial conditions until checkInitialConditions() returns
 * true or the process is canceled.
 * <p>
 * <b>Safety Requirements</b>
 * <p>
 * Each <code>BatchProcess</code> implementation MUST call <code>terminationRequested</code> on a
 * regular basis.  Otherwise there is the risk of having a command that can never
 * be stopped.  Each concrete <code>BatchProcess</code> MUST also call <code>incrementOperationsCompleted</code>
 * as it performs it's work.  Each concrete <code>BatchProcess</code> MUST also call
 * <code>incrementOperationsFailed</code> when it catches an exception (or partial unit of work)
 * that is not reported to the LogFailureThread.
 */
public interface BatchProcess {
  /**
   * This method should do a quick=ish check for initial
   * conditions the process may want. For example, if the process wants to track the number of beans
   * it will process, it can execute a count(*) to get it. If there are no beans, it can return false.
   * If this method returns true, the process will be called. If it returns false, it won't.
   * This method will continue to be called until it returns true or the BatchProcess is canceled.
   */
  @Deprecated
  default boolean checkInitialConditions() {
    // Throwing here means an implementation that overrides neither this method nor
    // getInitialState() fails as soon as its initial state is asked for. Overriding
    // getInitialState() alone never reaches this line.
    throw new UnsupportedOperationException("BatchProcess.checkInitialConditions() is deprecated. Use BatchProcess#getInitialState() instead.");
  }

  /**
   * This method should do a quick=ish check for initial
   * conditions the process may want. For example, if the process uses isEmpty count to get information
   * whether we should run or not.
   * This method will continue to be called until it returns canStart = true or the BatchProcess is canceled.
   */
  default BatchProcessInitialState getInitialState() {
    // This bridges to the deprecated boolean check. A false result only carries the generic reason
    // text, so override this method directly to report a specific reason.
    return checkInitialConditions() ? BatchProcessInitialState.ready() : BatchProcessInitialState.notReady("Unknown reason");
  }

  /**
   * @return whether an exclusive lock to prevent concurrent executions is requested from the ProcessController.
   * True means an exclusive lock is requested
   */
  boolean isExclusive();

  /**
   * Starts an asynchronous run of the BatchProcess.
   * <p>
   * All subclasses <b>must</b> call <code>super.run()</code> as the <b>first</b> method call in their <code>run()</code> method.
   */
  void run()
    throws InterruptedException;

  /**
   * Attempts to request termination.
   * <p>
   * If any other method returning a value is called within <code>doWork</code>, or if <code>incrementOperationsCompleted</code> is
   * called, then <code>UnattendedShutdownException</code> will always be thrown on the main thread for the <code>BatchProcess</code> if
   * this call was successful.
   *
   * @return true if <code>requestTermination()</code> had not been previously called by anyone, and it is now OK to wait on the
   * <code>BatchProcess</code> to terminate itself, rather than interrupt it, false if not
   **/
  boolean requestTermination();

  BatchProcessType getType();

  /**
   * The completed, expected and failed counts are plain ints, and getProgress() reports completed
   * against expected.
   */
  int getOperationsCompleted();

  int getOperationsExpected();

  int getOperationsFailed();

  List<String> getOperationsFailedReasons();

  String getReturnValue();

  boolean isFinished();

  /**
   * Returns the percentage complete as a localized string representation of the progress indicating completed and expected operations.
   */
  String getProgress();

  /**
   * Returns a human-readable brief description of the <code>BatchProcess</code>.
   */
  String getDescription();

  /**
   * Returns information to determine why an <code>BatchProcess</code> returned TC_ERROR.
   * This may be a cancellation, or exception <code>getMessage()</code>, etc.
   * Dynamically overridden where applicable, to output process specific information.
   */
  String getDetailedStatus();

  /**
   * The history accessors are made final in BatchProcessBase, so Gosu subclasses cannot change how
   * the history is stored or read.
   */
  ProcessHistory getProcessHistory();

  void setProcessHistory(ProcessHistory processHistory);

}
