/*
 * A quickjump command that runs the batch process named by a type code and blocks until it
 * finishes or a timeout passes. While the user types, it suggests batch process type codes that
 * match the prefix. A type with a work queue has its work items written, then its queue started,
 * waited on and stopped again. A type without one is started through the batch process manager and
 * polled. Errors the user can act on surface as UserDisplayableException, and success adds a
 * request-scoped info message.
 */
package com.elnovio.pl.web.navigator.commands;

import com.google.common.base.Stopwatch;
import com.elnovio.commons.profiler.ProfilerBackground;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueExecutor;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;
import com.elnovio.pl.system.workqueue.WorkQueueWriterBatchProcess;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;

import gw.api.contact.AutocompleteResult;
import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.api.tools.ProcessID;
import gw.api.util.LocationUtil;
import gw.pl.util.StringUtil;

import java.io.Serializable;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import typekey.BatchProcessType;

public class RunBatchProcessCommand extends ProgressivelyDisclosedCommand {

  /**
   * Milliseconds, so 100000 is 100 seconds; both evaluation paths use it.
   */
  private static final long DEFAULT_TIMEOUT = 100000L;

  /**
   * Raw list of BatchProcessType keys loaded once in the constructor; addParameterSuggestions
   * casts each element back to BatchProcessType.
   */
  private List _batchProcessTypes;

  public RunBatchProcessCommand(String displayName) {
    super(displayName);
    _batchProcessTypes = BatchProcessType.TYPE.get().getTypeKeys(true);
  }

  @Override
  protected String getCommandDisplaySuffix() {
    return " batchProcessType";
  }

  @Override
  protected void addParameterSuggestions(String[] parsedString, List<AutocompleteResult> returnList, boolean isMidParameter) {
    String suggestionPrefix = getDisplayName() + " ";
    for (Object batchProcessType : _batchProcessTypes) {
      BatchProcessType type = (BatchProcessType) batchProcessType;
      String code = type.getCode();
      // parsedString[1] is the second typed word, matched case-insensitively as a prefix. Typing
      // "cmd wor" suggests every code starting with "wor"; any later words are ignored.
      if (StringUtil.startsWithIgnoreCase(code, parsedString[1])) {
        String suggestionText = suggestionPrefix + code;
        AutocompleteResult autoCompleteResult = new AutocompleteResult(suggestionText, suggestionText, true);
        returnList.add(autoCompleteResult);
      }
    }
  }

  @Override
  public void evaluate(String commandText, String[] args, Navigator navigator,
                       Location topLocation, Writer out) {
    PLLoggerCategory.WORK_QUEUE.info("Executing RunBatchProcessCommand.");

    // args[0] must be the type code; any further args go to the finder or to the started process.
    if ((args == null) || (args.length == 0)) {
      throw new UserDisplayableException(DisplayKey.get("Web.QuickJump.RunBatchProcess.MustSpecifyBatchProcess"));
    }

    String code = args[0];
    // An IllegalArgumentException thrown anywhere in this block becomes a UserDisplayableException
    // with the same message.
    try {
      BatchProcessType batchProcessType = BatchProcessType.getTypeKey(code);
      if (batchProcessType == null) {
        throw new UserDisplayableException(DisplayKey.get("Web.QuickJump.RunBatchProcess.CouldNotFindBatchProcess", code));
      }

      DistributedWorkerManager manager = PLDependencies.getDistributedWorkerManager();
      WorkQueue workQueue = manager.getWorkQueue(batchProcessType.getCode());

      // Without a work queue, start the batch process directly and wait till it completes.
      if (workQueue == null) {
        try {
          // args is passed whole; startProcessAndWaitTillFinished drops args[0], the code, before
          // starting the process.
          startProcessAndWaitTillFinished(batchProcessType, DEFAULT_TIMEOUT, args);
        }
        catch (InterruptedException ie) {
          throw new RuntimeException(ie);
        }
        catch (AlreadyRunningException e) {
          throw new RuntimeException(e);
        }
      } else {
        // Workers must have already been started prior to calling quick jump.
        if( !manager.isStarted() )
        {
          String msg = DisplayKey.get("Web.QuickJump.RunBatchProcess.WorkManagerStopped");
          throw new UserDisplayableException(msg);
        }

        // Unlike the direct path, the finder receives all args, including the code at index 0.
        WorkQueueTargetFinder finder = workQueue.getFinder(args);
        WorkItemCreator creator = workQueue.getWorkItemCreator();
        WorkQueueWriterBatchProcess writer = new WorkQueueWriterBatchProcess(workQueue.getQueueType(), finder, creator);

        try {
          // Items are written here before waitFor starts the queue and waits for its workers to
          // finish.
          writer.run();
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
        waitFor(workQueue, DEFAULT_TIMEOUT);
      }

      LocationUtil.addRequestScopedInfoMessage(DisplayKey.get("Web.QuickJump.RunBatchProcess.BatchProcessCompleted", code));
    } catch (IllegalArgumentException e) {
      throw new UserDisplayableException(e.getMessage());
    }
  }

  @Override
  public boolean isPermitted() {
    return PLDependencies.getServerMode().isDev() &&
            PLConfigParameters.EnableInternalDebugTools.getValue();
  }


  /**
   * Wait for all relevant workers to leave the queue.
   *
   * Starts the queue, waits for its executor and then for its workers to finish, for up to the given timeout in
   * milliseconds. The queue is stopped again afterwards.
   */
  public static void waitFor(WorkQueue workQueue,
                             long timeoutInMillis) {
    try {
      DistributedWorkerManager manager = PLDependencies.getDistributedWorkerManager();

      manager.startQueue( workQueue );

      Stopwatch stopwatch = Stopwatch.createStarted();

      // Both waits share one timeout budget. If getting the executor takes 30000 ms of 100000, the
      // workers get the remaining 70000 ms.
      WorkQueueExecutor executor = manager.waitSingleExecutor(workQueue, timeoutInMillis);
      // With no executor returned, the worker wait is skipped and only the queue stop in finally
      // runs.
      if (executor != null) {
        executor.addWorker();

        try {
          if (!executor.waitTillNoWorkersRunning(timeoutInMillis - stopwatch.elapsed(TimeUnit.MILLISECONDS))) {
            throw new UserDisplayableException(DisplayKey.get("Web.QuickJump.RunBatchProcess.WorkersStillRunning", timeoutInMillis / 1000));
          }
        } catch (InterruptedException e) {
          throw new RuntimeException("Thread was interrupted");
        }

        PLLoggerCategory.WORK_QUEUE.info("All workers have finished.");
      }
    } catch (TimeoutException ex) {
      throw new UserDisplayableException(DisplayKey.get("Web.QuickJump.RunBatchProcess.WorkersStillRunning", timeoutInMillis / 1000));
    } finally {
      // The queue is stopped on every exit, including timeouts. An interrupt while stopping is
      // swallowed, so any exception already thrown still propagates.
      try {
        stopQueueAndWaitTillStopped(workQueue.getQueueName());
      } catch (InterruptedException e) {
        // Ignore
      }

      // Flush any profiler metrics still pending from the workers.
      ProfilerBackground.flushExecutor();
    }
  }

  public static void stopQueueAndWaitTillStopped(String queueName) throws InterruptedException {
    // Fails for an unknown queue name; otherwise stops the queue and blocks until it reports
    // stopped.
    WorkQueue workQueue = PLDependencies.getDistributedWorkerManager().getOrThrowIfInvalidQueueName(queueName);
    PLDependencies.getDistributedWorkerManager().stopQueue(workQueue);
    PLDependencies.getDistributedWorkerManager().waitUntilStopped(workQueue);
  }

  public static void startProcessAndWaitTillFinished(BatchProcessType batchProcessType, long timeOut,
                                                     Serializable... args) throws InterruptedException, AlreadyRunningException {
    // args must hold at least the code. Only args[1..] reach the process, so for {code, a, b} it
    // receives {a, b}.
    ProcessID pid = PLDependencies.getBatchProcessManager().startBatchProcess(batchProcessType, Arrays.copyOfRange(args, 1, (args.length)));
    long expiration = System.currentTimeMillis() + timeOut;
    long remaining = expiration - System.currentTimeMillis();
    // Polls every 100 ms until the process is no longer starting or executing, or the deadline
    // passes; remaining is recomputed after each sleep.
    while (PLDependencies.getBatchProcessManager().batchProcessStatus(pid).isStartingOrExecuting() && remaining > 0) {
      Thread.sleep(100);
      remaining = expiration - System.currentTimeMillis();
    }

    // Status is read again after the loop, so a process that finished just at the deadline is not
    // reported as running. The message gives the timeout in seconds, for example 100000 ms as 100.
    if (PLDependencies.getBatchProcessManager().batchProcessStatus(pid).isStartingOrExecuting()) {
      String msg = DisplayKey.get("Web.QuickJump.RunBatchProcess.BatchProcessStillRunning", timeOut / 1000);
      throw new UserDisplayableException(msg);
    }
  }
}
