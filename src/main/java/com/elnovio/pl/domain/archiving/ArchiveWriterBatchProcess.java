/*
 * Runs archive writing as a multi-phase batch process whose setup chooses the actions. When the
 * archive store queue is unavailable, setup logs the store status and returns no actions.
 * Otherwise the writer action runs the archive work queue's own batch process, and a second action
 * then copies its completed-operation count onto this process. The second action must run after
 * the writer, because it reads the count from the shared writer instance.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.system.batchprocessing.BatchProcessAction;
import com.elnovio.pl.system.batchprocessing.MultiPhaseBatchProcess;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import typekey.BatchProcessType;

import gw.api.locale.DisplayKey;
import gw.api.profiler.ProfilerTag;
import gw.processes.BatchProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a multi-phase batch process.
 */

public class ArchiveWriterBatchProcess extends MultiPhaseBatchProcess
{
  public static final String ROW_COUNT_SUFFIX = " Row Count";
  private static final BatchProcessType BATCH_PROCESS_TYPE = BatchProcessType.TC_ARCHIVE.get();
  /**
   * A single static instance shared by every process instance, so its completed-operation count is
   * shared state between runs.
   */
  private static final WorkItemWriterAction WORK_ITEM_WRITER_INSTANCE = new WorkItemWriterAction();

  public ArchiveWriterBatchProcess()
  {
    super( BATCH_PROCESS_TYPE );
  }

  @Override
  protected List<BatchProcessAction> setup() throws Exception
  {
    List<BatchProcessAction> actions = new ArrayList<BatchProcessAction>();

    if( !PLDependencies.getArchiveOverlord().isStoreQueueAvailable() )
    {
      PLLoggerCategory.WORK_QUEUE.info( PLDependencies.getArchiveOverlord().getStoreStatus().getDescription() );
    }
    else
    {
      actions.add( WORK_ITEM_WRITER_INSTANCE );
      actions.add( new BatchProcessAction()
      {
        @Override
        public void act()
        {
          // Reads the count that the writer action set during this run, relying on list order to
          // run after it.
          setOperationsCompleted( WORK_ITEM_WRITER_INSTANCE.getOperationsCompleted() );
        }

        @Override
        public ProfilerTag getProfilerTag()
        {
          return ProfilerTag.BATCH_PROCESS_ACT;
        }

        @Override
        public String getDescription()
        {
          return "Sets the number of operations completed";
        }
      } );
    }

    return actions;
  }

  private static ArchiveWorkQueue getWorkQueue()
  {
    // Looks up the work queue registered under the archive batch process type code and casts it to
    // ArchiveWorkQueue.
    return (ArchiveWorkQueue) PLDependencies.getDistributedWorkerManager().getWorkQueue( BATCH_PROCESS_TYPE.getCode() );
  }

  /**
   * This just wraps the existing BP implementation for writing work items; all other concerns must be managed by the caller
   */
  private static class WorkItemWriterAction implements BatchProcessAction
  {
    private int _operationsCompleted;

    @Override
    public void act()
    {
      // Reset first so a run that throws leaves a count of zero rather than the previous run's
      // value.
      _operationsCompleted = 0;
      BatchProcess delegate = getWorkQueue().createBatchProcess();
      try
      {
        delegate.run();
        _operationsCompleted = delegate.getOperationsCompleted();
      }
      catch( InterruptedException e )
      {
        // act() here declares no checked exception, so the interruption is rethrown wrapped in a
        // RuntimeException.
        throw new RuntimeException( e );
      }
    }

    @Override
    public String getDescription()
    {
      return DisplayKey.get( "Java.Archive.ArchiveWriterBatchProcess.WriterDescription" );
    }

    @Override
    public ProfilerTag getProfilerTag()
    {
      return ProfilerTag.BATCH_PROCESS_ACT;
    }

    public int getOperationsCompleted()
    {
      return _operationsCompleted;
    }
  }
}
