package com.elnovio.pl.system.batchprocessing;

import com.elnovio.pl.logging.MDCHelper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.ServerNotInMaintenanceModeException;
import com.elnovio.pl.system.lease.LeaseId;
import com.elnovio.pl.system.lease.LeaseInfo;
import com.elnovio.pl.system.lease.LeaseMgr;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.ClusteredInitTabComponent;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import gw.api.system.server.Runlevel;
import gw.api.tools.ProcessID;
import gw.api.util.WrapperException;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;
import gw.processes.BatchProcess;
import gw.processes.BatchProcessInitialState;
import gw.processes.TerminatedException;
import gw.util.Pair;

import java.io.Serializable;

import org.slf4j.Logger;

import typekey.BatchProcessType;
import typekey.BatchProcessTypeUsage;
import typekey.LeaseTerminationReason;

/**
 * Helper class used on startup of a batch process.
 * <p/>
 * It processes lease data from the point when lease is created until the point where
 * the thread running the batch process is created.
 * <p/>
 * Includes:
 * <ul>
 * <li>verifying lease</li>
 * <li>setting user from lease in service token</li>
 * <li>checking initial conditions of a batch process</li>
 * <li>computing delay before startup</li>
 * <li>creating batch process runnable</li>
 * </ul>
 */
public class BatchProcessStartupHelper {

  /**
   * Batch process server log category.
   */
  private static final Logger LOG = PLLoggerCategory.SERVER_BATCHPROCESS;

  // these are inputs, we should not modify them
  private final LeaseInfo _lease;
  private final LeaseMgr _leaseMgr;
  private final String _serverId;
  private final long _currentTime;

  private final BatchProcessManagerMBean _stats;
  private final ProcessHistoryTableManager _processTableManager;

  // results of helper are stored internally below
  private Long _processHistoryId;
  private Long _userId;
  private BatchProcessType _batchProcessType;
  private Serializable[] _leaseArgs;
  private BatchProcess _process;
  /**
   * Set only by acquireLease; it decides whether an error finishes the lease or deletes it.
   */
  private boolean _leaseAcquired;

  /**
   * Holds the reason shown by checkLeaseIsUpToDate until canRunOnThisServer records a real initial
   * state.
   */
  private BatchProcessInitialState _lastBatchProcessInitialState = BatchProcessInitialState.notReady("Not initialized");

  /**
   * Creates helper class for performing several pre-checks and common initialization of a batch process.
   */
  public BatchProcessStartupHelper(LeaseInfo lease,
                                   LeaseMgr leaseMgr,
                                   ProcessHistoryTableManager processTableManager,
                                   BatchProcessManagerMBean stats,
                                   String serverId,
                                   long currentTime) {
    _lease = lease;
    _leaseMgr = leaseMgr;
    _processTableManager = processTableManager;
    _stats = stats;
    _currentTime = currentTime;
    _serverId = serverId;
    // Clears any token left on the calling thread before this helper installs its own.
    cleanupServiceToken();
  }

  /**
   * Verifies if exists a lease and also checks the lease arguments.
   * <p/>
   * First argument must be process history id.
   * Second argument must be user id, nullable.
   *
   * @param dummyUserID user ID used when the lease has no user id
   * @return true if the lease was verified
   * @throws BadLeaseException if lease arguments cannot be parsed into process history id and user id
   */
  public boolean verifyLease(Key dummyUserID) throws BadLeaseException {
    LeaseId leaseId = _lease.getId();
    Serializable leaseArgs = _leaseMgr.getLeaseArgs(leaseId);
    // Missing arguments mean the lease is gone, and this is counted as a stolen lease, not an
    // error.
    if (leaseArgs == null) {
      _stats.leaseStolen();
      LOG.trace("Arguments could not be loaded for lease {} (other server already deleted the lease?)", leaseId);
      return false;
    }
    _processHistoryId = getProcessHistoryIdFromLeaseArguments(leaseId, leaseArgs);
    // A null user id in the lease falls back to dummyUserID, so after this call _userId is never
    // null.
    _userId = getUserIdFromLeaseArguments(leaseId, leaseArgs, dummyUserID.getValue());
    // This cast is safe because both parsers above already rejected anything that is not a
    // Serializable[] of length 2 or more.
    _leaseArgs = (Serializable[]) leaseArgs;
    _batchProcessType = BatchProcessType.getTypeKey(leaseId.getName());
    if (_batchProcessType == null) {
      throw new BadLeaseException("Unknown batch process code " + leaseId.getName() + " in " + leaseId);
    }
    return true;
  }

  /**
   * Checks that <b>the creation time</b> of the lease is no older than {@code leaseTimeoutSeconds}.
   *
   * @param leaseTimeoutSeconds from config
   * @throws OldLeaseException if a timeout has passed.
   */
  public void checkLeaseIsUpToDate(int leaseTimeoutSeconds) throws OldLeaseException {
    // Age is measured from lease creation, not acquisition. For example, created at 10000 ms with
    // now at 70000 ms, the age is 60000 ms, which fails a 30 s timeout.
    long leaseAge = _currentTime - _lease.getCreated();
    if (leaseAge > leaseTimeoutSeconds * 1000) {
      throw new OldLeaseException("Batch process was not started after "
          + leaseTimeoutSeconds
          + " seconds: "
          + _lastBatchProcessInitialState.getReason());
    }
  }

  /**
   * Check if this type of batch process can run on this server.
   * Also checks {@link BatchProcess#getInitialState()}.
   * Performs different actions depending on config and initial state.
   *
   * @param config management config used for batch processes type checking
   * @return true if batch process type can run on this server and getInitialState() is ready.
   * @throws StartupException        if a batch process instance have not been created
   * @throws CheckInitialConditionsException
   *                                 if
   *                                 <ul>
   *                                 <li>{@link BatchProcess#getInitialState()} throws an exception</li>
   *                                 <li>{@link BatchProcess#getInitialState()} returns !canStart() and
   *                                 {@link BatchProcessManagerConfig#getBatchRetryIfInitialConditionsFail(typekey.BatchProcessType)} returns false</li>
   *                                 </ul>
   */
  public boolean canRunOnThisServer(BatchProcessManagerConfig config) throws StartupException, CheckInitialConditionsException {
    // check that configuration allows this batch process type to run on this server
    if (!config.getBatchProcesses().contains(_batchProcessType)) {
      // A process type this server's config does not list is simply skipped, not failed.
      LOG.trace("Batch process {} is not allowed to run on this server", _batchProcessType);
      return false;
    }

    // The token must be on this thread before the process is created and its initial state is
    // checked. Requires verifyLease to have succeeded first.
    setServiceTokenWithUserFromLease();

    // load the batch process class
    try {
      _process = createBatchProcess(_batchProcessType, _leaseArgs);
    } catch (Throwable throwable) {
      throw new StartupException("Batch process instance " + _batchProcessType + " could not be created for " + _lease.getId(), throwable);
    }

    try {

      // initial conditions are checked with the service token set
      // any exception thrown by the implementation is wrapped
      _lastBatchProcessInitialState = _process.getInitialState();
      // The state is kept so a later timeout message can report why the process never started.
      if (_lastBatchProcessInitialState.canStart()) {
        return true;
      } else {
        String message = "Conditions necessary for batch process " + _batchProcessType + " to run are not met on server " +
            _serverId + " because " + _lastBatchProcessInitialState.getReason();

        LOG.warn(message);

        // without retry configured, fail; otherwise return false
        if (!config.getBatchRetryIfInitialConditionsFail(_batchProcessType)) {
          throw new CheckInitialConditionsException(message, null);
        }
        // With retry enabled, a false result leaves the lease for another attempt.
        return false;
      }
    } catch (Throwable e) {
      throw new CheckInitialConditionsException("checkInitialConditions() threw exception", e);
    }
  }

  /**
   * Computes how long to wait before start by reading the configured delay
   * (specified as number of seconds) and subtracting the age of the lease.
   *
   * @param config                  For reading delay, configured in seconds
   * @param numRunningSameProcesses Number of locally running processes
   * @return how many milliseconds to wait before startup and taking into account lease creation time.
   */
  public long delayBeforeStart(BatchProcessManagerConfig config, int numRunningSameProcesses) {
    // The config gives seconds, so the value is converted to ms. For example, a 30 s delay with a
    // 12000 ms old lease waits 18000 ms; a 40000 ms old lease waits 0.
    long startupDelay = config.getStartupDelay(numRunningSameProcesses) * 1000L;
    long leaseAge = _currentTime - _lease.getCreated();
    if (leaseAge < startupDelay) {
      return startupDelay - leaseAge;
    } else {
      return 0;
    }
  }

  /**
   * Acquires lease.
   *
   * @return false if lease could not be acquired
   */
  public boolean acquireLease() {
    LeaseId leaseId = _lease.getId();
    // Only one server can acquire the lease; a null result means another server got it first.
    LeaseInfo leaseInfo = _leaseMgr.acquireLease(leaseId, true);
    if (leaseInfo == null) {
      _stats.leaseStolen();
      LOG.trace("Lease {} was not acquired (other server already acquired it?)", leaseId);
      return false;
    } else {
      _stats.leaseAcquired();
      _leaseAcquired = true;
      return true;
    }
  }

  /**
   * Cleans up state during startup of batch process.
   * Called after flow control exception.
   *
   * @param internalError whether the failure is an internal error
   * @param e             exception with which to record the failure
   */
  public void deleteLeaseAfterError(boolean internalError, Throwable e) {
    // This stays true on the finishLease path, so failure is then always recorded.
    boolean leaseDeleted = true;
    try {
      // finish an acquired lease with failure, otherwise delete the lease
      if (_leaseAcquired) {
        _leaseMgr.finishLease(_lease.getId(), LeaseTerminationReason.TC_FAILURE.get(), e);
      } else {
        // False means someone else already removed the lease, and the history is then left alone.
        leaseDeleted = _leaseMgr.deleteLease(_lease.getId(), LeaseTerminationReason.TC_FAILURE.get(), false);
      }
      // record the failure in the process history only if the lease was deleted
      if (leaseDeleted && _processHistoryId != null) {
        // A history failure is reported separately so it cannot mask the lease handling above.
        try {
          _processTableManager.recordProcessFailure(_processHistoryId, _serverId, internalError, e);
        } catch (Throwable ex) {
          _stats.internalError("Failed to update batch process history for " + _lease.getId().getName(), ex);
        }
      }
    } catch (Throwable ex) {
      // Every error here is reported through stats and never rethrown, so cleanup cannot throw to
      // the caller.
      _stats.internalError("Could not finish or delete " + _lease.getId(), ex);
    }
  }

  /**
   * Ensures created service token is removed from current thread.
   */
  public static void cleanupServiceToken() {
    // The token is held per thread; it is removed from the manager as well as unset here.
    ServiceToken serviceTokenThread = PLDependencies.getCommonDependencies().getServiceToken();
    if (serviceTokenThread != null) {
      PLDependencies.getServiceTokenManager().removeToken(serviceTokenThread);
      PLDependencies.getCommonDependencies().setServiceToken(null);
    }
  }

  /**
   * @return batch process history id after this helper was successful during {@link #verifyLease(Key)}.
   */
  public long getProcessHistoryId() {
    // Unboxes the id, so calling this before a successful verifyLease throws NullPointerException.
    return _processHistoryId;
  }

  /**
   * Helper method to set up ServiceToken with the user from lease data.
   *
   * @throws StartupException if the token cannot be created or the user cannot be loaded.
   */
  private void setServiceTokenWithUserFromLease() throws StartupException {
    try {
      ServiceToken userToken =
          PLDependencies.getServiceTokenManager()
              .createAuthenticatedToken(new Key(User.TYPE.get(), _userId.longValue()));
      // The token is installed before the user check, because getCurrentUser reads it from this
      // thread.
      PLDependencies.getCommonDependencies().setServiceToken(userToken);
      // the user might be null if the user ID is garbage
      if (PLDependencies.getCommonDependencies().getCurrentUser() == null) {
        throw new IllegalArgumentException("Cannot load user with id=" + _userId);
      }
    } catch (Exception e) {
      // do cleanup
      PLDependencies.getCommonDependencies().setServiceToken(null);
      throw new StartupException("Cannot set service token with user id = " + _userId + " for starting batch process from " + _lease.getId(), e);
    }
  }

  /**
   * Creates locally running batch process with the thread that runs it
   * with the service token of the user from lease.
   */
  public LocallyRunningBatchProcess createLocallyRunningBatchProcess(final ProcessCompletionListener processEndListener, final ClusteredInitTabComponent initTab, final String serverId) {
    // Create the process thread that will run the BatchProcess.
    final LeaseId leaseId = _lease.getId();
    final BatchProcessType typeCode = _process.getType();
    // Captured on the calling thread because the new thread starts without a token; it is set
    // again inside the runnable.
    final ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    // The thread name is type code plus history id, for example "Foo-42".
    Thread thread = new Thread(typeCode.getCode() + "-" + _processHistoryId) {
      public void run() {
        Throwable execException = null;
        boolean waitLeaseRelease = false;
        try {
          // record process start in process history
          _process.setProcessHistory(_processTableManager.recordProcessStart(_processHistoryId, serverId, leaseId));
          // Set only after the start is recorded, telling the listener whether it must wait for
          // lease release.
          waitLeaseRelease = true;
          BatchProcessProfiler.INSTANCE.maybeProfileBlock(new ProcessID(_processHistoryId),
              typeCode,
              new GWRunnable() {
                public void run() throws Exception {
                  // set up MDC context for this thread
                  MDCHelper.configureServer(serverId);
                  // The token is set inside the profiled block so that everything the process does
                  // runs as the lease user.
                  PLDependencies.getCommonDependencies().setServiceToken(serviceToken);
                  try {
                    // prevent startup if required and server is not in maintenance mode
                    checkClusterIsInMaintenanceModeIfRequired(_batchProcessType, initTab);
                    _process.run();
                  } finally {
                    // Cleared in finally so the token and MDC never outlive the run, even when it
                    // fails.
                    PLDependencies.getCommonDependencies().setServiceToken(null);
                    // clear MDC context for this thread
                    MDCHelper.clearServer();
                  }
                }
              }
          );
        } catch (Throwable t) {
          // The unwrapped cause is kept for interrupts, terminations, or when the original was a
          // WrapperException. Any other error is reported as originally thrown.
          execException = ExceptionUtil.unwrapException(t);
          if (!(execException instanceof InterruptedException || execException instanceof TerminatedException || t instanceof WrapperException)) {
            execException = t;
          }
        } finally {
          // notify the completion listener
          processEndListener.processCompleted(Thread.currentThread(), execException, waitLeaseRelease);
        }
      }
    };
    return new LocallyRunningBatchProcess(leaseId, _processHistoryId, _currentTime, thread, _process);
  }

  /**
   * Creates batch process using BatchProcessFactory
   *
   */
  private BatchProcess createBatchProcess(BatchProcessType batchProcessType, Serializable[] leaseArgs) {
    // extract original arguments from lease args: process id and user id are inserted into array before normal arguments intentionally
    Serializable[] jobArgs = new Serializable[leaseArgs.length - 2];
    // Drops the two leading slots added by createLeaseArgs. For example, [42L, 7L, "a"] becomes
    // ["a"]. verifyLease guarantees the length is at least 2.
    System.arraycopy(leaseArgs, 2, jobArgs, 0, leaseArgs.length - 2);
    return PLDependencies.getBatchProcessFactory().createBatchProcess(batchProcessType, jobArgs);
  }

  /**
   * Prevent startup if required and server is not in maintenance mode.
   * <p/>
   * This function checks if the batch process being started
   * belongs to maintenance mode category. If it does, the
   * highest cluster runlevel must not be later than nodaemons,
   * otherwise the maintenance-only batch process cannot be started.
   *
   * @throws ServerNotInMaintenanceModeException if the process is maintenance-only but the cluster runlevel is later than nodaemons.
   */
  public static void checkClusterIsInMaintenanceModeIfRequired(BatchProcessType type, ClusteredInitTabComponent initTab) throws ServerNotInMaintenanceModeException {
    if (type.hasCategory(BatchProcessTypeUsage.TC_MAINTENANCEONLY.get())) {
      Pair<String, Runlevel> highestRunlevel = initTab.getClusterRunlevels().getHighestRunlevel();
      // Any runlevel later than NODAEMONS on any node blocks the process; the exception names that
      // node.
      if (highestRunlevel.getSecond().isLater(Runlevel.NODAEMONS)) {
        throw new ServerNotInMaintenanceModeException(highestRunlevel.getFirst());
      }
    }
  }

  /**
   * Creates list of arguments for lease that is used when doing schedule or create or restart operation.
   * First lease argument is always batch process id, second is user id from service token or null if service token is
   * not set.
   * other parameters are taken from an array passed into it.
   *
   * @param batchProcessArgs optional arguments for batch process
   * @param batchProcessId   process history id
   * @param serviceToken     current service token or null if not set.
   * @return Serializable[] of a size batchProcessArgs.length + 2.
   */
  public static Serializable[] createLeaseArgs(Serializable[] batchProcessArgs, long batchProcessId, ServiceToken serviceToken) {
    Long userId = null;
    if (serviceToken != null && serviceToken.getUserID() != null) {
      userId = (Long) serviceToken.getUserID().getValue();
    }
    // Layout is [historyId, userId or null, args...]; the parsers below and createBatchProcess
    // rely on this order.
    Serializable[] leaseArgs = new Serializable[batchProcessArgs.length + 2];
    leaseArgs[0] = batchProcessId;
    leaseArgs[1] = userId;
    System.arraycopy(batchProcessArgs, 0, leaseArgs, 2, batchProcessArgs.length);
    return leaseArgs;
  }

  public static Long getProcessHistoryIdFromLeaseArguments(LeaseId leaseId, Serializable leaseArgs) throws BadLeaseException {
    if (!(leaseArgs instanceof Serializable[])) {
      throw new BadLeaseException(leaseId + " does not have Serializable[] arguments");
    }
    final Serializable[] leaseArgArray = (Serializable[]) leaseArgs;
    // An empty array or a non-Long first slot is rejected.
    if (leaseArgArray.length >= 1 && leaseArgArray[0] instanceof Long) {
      return (Long) leaseArgArray[0];
    } else {
      throw new BadLeaseException(leaseId + "  does not have the first argument of type Long (which is batch process history id)");
    }
  }

  /**
   * @param dummyUserID user ID returned if the user ID is not set in the lease arguments.
   */
  private Long getUserIdFromLeaseArguments(LeaseId leaseId, Serializable leaseArgs, long dummyUserID) throws BadLeaseException {
    if (!(leaseArgs instanceof Serializable[])) {
      throw new BadLeaseException(leaseId + " does not have Serializable[] arguments");
    }
    final Serializable[] leaseArgArray = (Serializable[]) leaseArgs;
    // The slot may be null, but it must exist; a one-element array is rejected.
    if (leaseArgArray.length >= 2 && (leaseArgArray[1] == null || leaseArgArray[1] instanceof Long)) {
      Long userId = (Long) leaseArgArray[1];
      return userId == null ? dummyUserID : userId;
    } else {
      throw new BadLeaseException(leaseId + " does not have the second argument of type Long (which is user id)");
    }
  }

  public String getServerId() {
    return _serverId;
  }

  public LeaseId getLeaseId() {
    return _lease.getId();
  }

  public static class StartupException extends Exception {
    public StartupException(String s, Throwable throwable) {
      super(s, throwable);
    }
  }

  public static class BadLeaseException extends Exception {
    public BadLeaseException(String s) {
      super(s);
    }
  }

  public static class CheckInitialConditionsException extends Exception {
    public CheckInitialConditionsException(String s, Throwable throwable) {
      super(s, throwable);
    }
  }

  public static class OldLeaseException extends Exception {
    public OldLeaseException(String s) {
      super(s);
    }
  }

  /**
   * Listener notified when the thread running a batch process completes.
   *
   */
  public interface ProcessCompletionListener {
    /**
     * @param executingThread         thread that ran the batch process
     * @param batchProcessThrowable   that occurred during process execution, or null
     * @param leaseRelaseWaitRequired true if the process start was recorded
     */
    void processCompleted(Thread executingThread, Throwable batchProcessThrowable, boolean leaseRelaseWaitRequired);
  }
}
