/*
 * Finds root infos that have no archive state, are not excluded from archiving and have no work
 * item yet, and creates one work item per root info key. For each item, a worker checks that the
 * store is available, prepares the graph, checks eligibility on a read-only copy, and then runs
 * the archive as a single transaction. That transaction bumps the root bean version, updates the
 * info, tags the rows, runs detection actions, generates XML, marks the root info archived,
 * deletes the rows and stores the XML through the IArchiveSource plugin. Two thread-local fields
 * record the last phase reached and any exception, and the worker's finally block stores them on
 * the root info.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.domain.archive.tl.ArchiveFinalStatus;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.domain.extract.impl.RootInfoImpl;
import com.elnovio.pl.system.archive.ArchiveDomainTables;
import com.elnovio.pl.system.archive.DetectAndFailIfLinkedWorkItems;
import com.elnovio.pl.system.archive.TagAction;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.ReadOnlyBundle;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.QueryRowImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.exception.InvalidStateForArchiveException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.transaction.Session;
import com.elnovio.pl.system.transaction.SessionImpl;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;
import com.elnovio.util.ExceptionUtil;

import gw.api.archiving.ArchivingUtil;
import gw.api.archiving.XmlExporterXmlWriterForArchiving;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.importing.XmlExporter;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.Logger;
import gw.api.util.RetryableException;
import gw.entity.IEntityType;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This work queue finds archive-eligible root infos and attempts to archive them.
 */
public final class ArchiveWorkQueue extends WorkQueue<Key, ArchiveWorkItem>
{
  /**
   * Profiler tags for the phases of one item: preparation, eligibility, the whole archive
   * transaction, and the info update inside it.
   */
  private static final ProfilerTag DETERMINE_ELIGIBILITY =
    new ProfilerTag("DetermineEligibility", "Determine eligibility");
  private static final ProfilerTag PREPARE_FOR_ARCHIVE =
    new ProfilerTag("PrepareForArchive", "Prepare the graph for archive, before eligibility");
  private static final ProfilerTag PERFORM_ARCHIVE =
    new ProfilerTag("PerformArchive", "Perform archive operation");
  private static final ProfilerTag POPULATE_DENORM_FIELDS = new
    ProfilerTag("UpdateInfo", "Update Info remaining in database off of RootInfo");
  public static final Integer HIGH_PRIORITY_ITEM = Integer.valueOf(5);

  /**
   * Per-thread phase marker for the item being processed. It is set to FAILEDPRESTORE after
   * preparation, FAILEDSTORE just before the plugin store, FAILEDCOMMIT after the store returns,
   * and SUCCEEDED after the transaction returns. It is thread-local so that the nested methods and
   * anonymous actions of one item share it without parameters.
   */
  private static final ThreadLocal<ArchiveFinalStatus> _archiveFinalStatus = new ThreadLocal<ArchiveFinalStatus>();
  /**
   * Exception recorded for the current item; it is passed to storeFinally with the status and
   * cleared in processWorkItem's finally block.
   */
  private static final ThreadLocal<Throwable> _archiveException = new ThreadLocal<Throwable>();

  public ArchiveWorkQueue()
  {
    super(BatchProcessType.TC_ARCHIVE.get(), ArchiveWorkItem.TYPE.get());
  }

  /**
   * The args are not used; each call returns a new finder built on the domain's archiving query.
   */
  public WorkQueueTargetFinder<Key> getFinder(Object... args)
  {
    return new WorkQueueTargetFinder<Key>()
    {

      /**
       * Returns the root infos that are not archived, not excluded from archiving and have no archive work item yet.
       */
      public Iterator<Key> findTargets()
      {
        // Comparing with null restricts the query to rows whose archive state and exclusion flag
        // are both unset.
        Query<? extends RootInfo> query = PLDependencies.getDomainGraphSupport().getQueryOnRootInfoForArchivingProcess();
        Restriction restriction = query.getPrimaryTableObject().getRestriction();
        restriction.compareEquals(RootInfo.ARCHIVESTATE_DYNPROP.get(query.getQueryType()), null, true);
        restriction.compareEquals(RootInfo.EXCLUDEDFROMARCHIVE_DYNPROP.get(query.getQueryType()), null, true);

        restriction.antiReverseJoinThroughSubquery(
          KeyableBean.ID_DYNPROP.get(query.getQueryType()),
          ArchiveWorkItem.ITEM_PROP.get());

        // Only keys are iterated, not loaded beans; each key becomes a target passed to
        // createWorkItem.
        IQueryBeanResult<? extends RootInfo> processor = query.getProcessor();
        return processor.keyIterator();
      }

      public boolean shouldProcessItem(Key target)
      {
        // All filtering happens in the query, so every target that is found gets a work item.
        return true;
      }
    };
  }

  public WorkItemCreator<Key, ArchiveWorkItem> getWorkItemCreator()
  {
    return getWorkItemCreatorInstance();
  }

  /**
   * Holds no state, so one shared instance serves every caller. The work item is created in the
   * bundle passed in and records only the target key's value.
   */
  private final static WorkItemCreator<Key, ArchiveWorkItem> _workItemCreator =
    new WorkItemCreator<Key, ArchiveWorkItem>()
    {
      public ArchiveWorkItem createWorkItem(Key target, BatchProcessType queueType, EntityBundle bundle)
      {
        ArchiveWorkItem workItem = ArchiveWorkItem.TYPE.newInstance(bundle);
        workItem.setItem(target.getObjValue());
        return workItem;
      }
    };

  public static WorkItemCreator<Key, ArchiveWorkItem> getWorkItemCreatorInstance()
  {
    return _workItemCreator;
  }

  public DistributedWorker<ArchiveWorkItem> createWorker()
  {
    return new DistributedWorker<ArchiveWorkItem>()
    {

      public void processWorkItem(final ArchiveWorkItem workItem)
      {
        if (!PLDependencies.getArchiveOverlord().isStoreAvailable()) // protect against case where store availability changes, during a backlog of work items are processed
        {
          // Returns normally without archiving and before any status is set, so nothing is stored
          // on the root info for this item.
          PLLoggerCategory.WORK_QUEUE.info(PLDependencies.getArchiveOverlord().getStoreStatus().getDescription());
          return;
        }

        // Status is reset here, while the exception is cleared in the finally block below.
        _archiveFinalStatus.set(null); // reset any status left on this thread by a previous work item

        RootInfo rootInfo = PLDependencies.getDomainGraphSupport().getRootInfoFromWorkItem(workItem);
        // A missing or already archived root info is only logged; this happens before the
        // archiving context is created, so there is nothing to clear.
        if (rootInfo == null || rootInfo.isArchived())
        {
          Logger.ARCHIVING.warn("Already archived: " + workItem.getItem());
          return;
        }

        ArchivingUtil.createArchivingContext();

        prepareForArchive(rootInfo);

        // Reloads the root info by id through its own bundle after preparation; the eligibility
        // check and the archive then use this freshly loaded copy.
        rootInfo = (RootInfo) rootInfo.getBundle().loadBean(((KeyableBean) rootInfo).getId());

        try
        {
          // Eligibility is checked on a copy added to the shared read-only bundle, while
          // runArchive gets the writable copy. When the item is not eligible, the FAILEDPRESTORE
          // status left by preparation is still stored in the finally block.
          if (determineEligibility((RootInfo) ReadOnlyBundle.getSharedInstance().add((KeyableBean) rootInfo)))
          {
            runArchive(rootInfo, workItem);
          }
        }
        catch (Throwable e)
        {
          // Recorded so that storeFinally receives it, then rethrown unchecked.
          _archiveException.set(e);
          ExceptionUtil.throwUnchecked(e);
          return;
        }
        finally
        {
          // Stores the last phase reached on the root info. For example, if the plugin throws
          // during the store, FAILEDSTORE is stored together with the exception recorded in
          // runArchive.
          if(_archiveFinalStatus.get()!=null)
          {
            RootInfoImpl.storeFinally(rootInfo, _archiveFinalStatus.get(), _archiveException.get());
          }
          _archiveException.set(null);

          ArchivingUtil.clearArchivingContext();
        }
      }

      @Override
      public void workItemFailed(ArchiveWorkItem workItem)
      {
        // intentionally do nothing. No need to log it.
      }

      // Runs the overlord's preparation on a copy from the read-only bundle. FAILEDPRESTORE is set
      // only if preparation returns, so any later failure without a more specific status is
      // recorded as pre-store.
      private void prepareForArchive(RootInfo rootInfo)
      {
        ProfilerFrame profilerFrame = Profiler.push(PREPARE_FOR_ARCHIVE);
        try
        {
          // read the rootInfo through the shared read-only bundle.
          rootInfo = (RootInfo) ReadOnlyBundle.getSharedInstance().loadBean(((KeyableBean) rootInfo).getId());
          PLDependencies.getArchiveOverlord().prepareForArchive(rootInfo);
          _archiveFinalStatus.set(ArchiveFinalStatus.TC_FAILEDPRESTORE.get());
        }
        finally
        {
          Profiler.pop(profilerFrame);
        }
      }

      // Returns true when checkArchiveEligibility does not throw. If an
      // InvalidStateForArchiveException is found in the cause chain, the skip or exclusion is
      // committed and false is returned; any other runtime exception propagates.
      private boolean determineEligibility(RootInfo rootInfo)
      {
        try
        {
          ProfilerFrame profilerFrame = Profiler.push(DETERMINE_ELIGIBILITY);
          try
          {
            rootInfo.checkArchiveEligibility();
          }
          finally
          {
            Profiler.pop(profilerFrame);
          }
          return true;
        }
        catch (RuntimeException e)
        {
          RuntimeException e1 = checkIfInvalidStateForArchiveException(rootInfo, e);
          if (e1 == null) {
            return false;
          }
          throw e1;
        }
      }

      // Returns null after handling an InvalidStateForArchiveException cause: it commits, in a new
      // bundle, either a skip for this run (isSkip) or an exclusion by rules, using the
      // exception's message. Any other exception is returned unchanged for the caller to throw or
      // handle.
      private RuntimeException checkIfInvalidStateForArchiveException(RootInfo rootInfo, RuntimeException e)
      {
        Throwable cause = ExceptionUtil.findExceptionCause(e);
        if (cause instanceof InvalidStateForArchiveException) {
          EntityBundle bundle = new EntityBundleImpl();
          rootInfo = (RootInfo) bundle.loadBean(((KeyableBean) rootInfo).getId());
          if (((InvalidStateForArchiveException) cause).isSkip()) {
            rootInfo.skipArchivingThisTime(cause.getMessage());
          }
          else
          {
            rootInfo.excludeFromArchiveBecauseOfRules(cause.getMessage());
          }
          bundle.commit();
          return null;
        }
        else {
          return e;
        }
      }

      // Runs the archive transaction and marks SUCCEEDED only when it returns. A runtime exception
      // is logged, recorded and turned into a skip or exclusion, then swallowed, so
      // processWorkItem continues to storeFinally with the phase reached.
      private void runArchive(RootInfo rootInfo, final ArchiveWorkItem workItem)
      {
        try
        {
          // The tag count is initialised per item and reset in finally, whatever the outcome.
          TagAction.initTagCount();
          final RootInfo ri = rootInfo;
          // Every inner action is called from this act, so the info update, tagging, detection,
          // XML, deletion and store all run inside the one transaction that wrapInTransaction
          // opens.
          ArchiveBatchProcessAction singleAction = ArchiveBackgroundProcessUtil.wrapInTransaction(new ArchiveBatchProcessAction() {
            @Override
            public void act() {
              try
              {
                // The partition is set to the work item's id value only for the duration of act;
                // the inner finally clears it even on failure.
                ExtractableImpl.setPartition(workItem.getId().getObjValue());

                Session session = ServerDependencies.getTransactionManager().getSession();
                // Adds the root info to the transaction session's bundle so that its changes
                // belong to this transaction.
                RootInfo localRootInfo = (RootInfo) session.getBundle().add((KeyableBean) ri);

                ArchiveBatchProcessAction populateDenormedFields = new ArchiveBatchProcessAction()
                {
                  public void act()
                  {
                    VersionableBean rootBean = (VersionableBean) localRootInfo.getRoot();
                    // Increments the root bean's version, for example from 3 to 4, before the info
                    // is updated.
                    rootBean.setBeanVersion(StaticInt.inc(rootBean.getBeanVersion()));
                    localRootInfo.updateInfoOnArchive();

                    // Pre-update rules are skipped for this bundle, and the flush writes the
                    // changes so that the version query below reads the database after them.
                    ServerDependencies.getTransactionManager().getSession().getBundle().getCommitOptions().setIgnorePreUpdateRules(true);
                    ((SessionImpl)session).flush();

                    verifyBeanVersionIsAsExpected(ri);
                  }

                  public ProfilerTag getProfilerTag()
                  {
                    return POPULATE_DENORM_FIELDS;
                  }
                };
                // Runs before the domain actions, which are then executed strictly in list order.
                actOnBatchProcessAction(populateDenormedFields);

                List<ArchiveBatchProcessAction> actions = actionsToArchiveDomainData(localRootInfo);
                for (ArchiveBatchProcessAction action : actions)
                {
                  actOnBatchProcessAction(action);
                }
              } finally {
                ExtractableImpl.setPartition(null);
              }
            }

            @Override
            public ProfilerTag getProfilerTag()
            {
              return PERFORM_ARCHIVE;
            }
          });

          // The root id is read before the archive actions run and is used after success to evict
          // the root from the global cache.
          Key rootId = ((KeyableBean) rootInfo.getRoot()).getId();
          actOnBatchProcessAction(singleAction);
          _archiveFinalStatus.set(ArchiveFinalStatus.TC_SUCCEEDED.get());

          String rootInfoDescription = PLDependencies.getDomainGraphSupport().getInformationalString(rootInfo);
          PLLoggerCategory.ARCHIVING_SUCCESS.info(PLDisplayKeys.Java_Archive_ArchiveWorkQueue_Success.localize(rootInfoDescription));

          PLDependencies.getGlobalCache().evictBean(rootId);
        }
        catch (RuntimeException e)
        {
          String workItemDescription = PLDependencies.getDomainGraphSupport().getInformationalString(workItem);
          logExceptionForDebugging(e, workItemDescription);
          
          _archiveException.set(e);
          // A RetryableException anywhere in the cause chain skips archiving for this run, using
          // its cause's message. Otherwise an InvalidStateForArchiveException is handled as a skip
          // or rule exclusion, and any other exception excludes the root info because of failure;
          // each update commits in its own new bundle.
          Throwable retryable = ExceptionUtil.findExceptionCause(e, new Class[]{RetryableException.class});
          if (retryable instanceof RetryableException) {
            EntityBundle bundle = new EntityBundleImpl();
            RootInfo localRootInfo = (RootInfo) bundle.loadBean(((KeyableBean) rootInfo).getId());
            localRootInfo.skipArchivingThisTime(retryable.getCause().getMessage());
            bundle.commit();
          } else {
            RuntimeException runtimeException = checkIfInvalidStateForArchiveException(rootInfo, e);
            if (runtimeException != null) {
              EntityBundle bundle = new EntityBundleImpl();
              RootInfo localRootInfo = (RootInfo) bundle.loadBean(((KeyableBean) rootInfo).getId());
              localRootInfo.excludeFromArchiveBecauseOfFailure(runtimeException);
              bundle.commit();
            }
          }
        }
        finally
        {
          TagAction.resetTagCount();
        }
      }

      // Pushes the action's own tag, runs it, and pops the frame even when act throws.
      private void actOnBatchProcessAction(ArchiveBatchProcessAction action)
      {
        ProfilerFrame profilerFrame = Profiler.push(action.getProfilerTag());
        try
        {
          action.act();
        }
        finally
        {
          Profiler.pop(profilerFrame);
        }
      }

      // The actions run in list order within one transaction: the root table tag, the domain row
      // tags, the two detection actions, and then the move actions.
      private List<ArchiveBatchProcessAction> actionsToArchiveDomainData(RootInfo rootInfo)
      {
        ArchiveDomainTables domainTables = new ArchiveDomainTables(PLDependencies.getDomainGraphSupport());
        List<ArchiveBatchProcessAction> list = new ArrayList<ArchiveBatchProcessAction>();
        list.add(domainTables.tagRootTable(rootInfo));
        list.addAll(domainTables.actionsToTagDomainRows((KeyableBean) rootInfo.getRoot()));
        list.add(new DetectAndFailIfLinkedWorkItems());
        list.add(new DetectAndFailIfSharedOverlapData());
        // Create archive xml data after detection, but before deletion of rows
        list.addAll(actionToMoveDomainData(domainTables, rootInfo));
        return list;
      }

      // One exporter is shared: the generated XML is filled before the root info is marked
      // archived and the rows are deleted, and it is stored last. An IOException while creating
      // the writer becomes an IllegalStateException.
      private List<ArchiveBatchProcessAction> actionToMoveDomainData(ArchiveDomainTables domainTables, RootInfo rootInfo)
      {
        List<ArchiveBatchProcessAction> actions = new ArrayList<ArchiveBatchProcessAction>();
        XmlExporter archiveXml;

        try
        {
          archiveXml = new XmlExporterXmlWriterForArchiving(ArchivingUtil.ARCHIVE_EL);
        }
        catch (IOException e)
        {
          throw new IllegalStateException(e.getMessage(), e);
        }
        actions.add(domainTables.actionToGenerateXml(archiveXml, rootInfo));
        actions.add(domainTables.actionToMarkRootInfoAsArchived(rootInfo));
        actions.addAll(domainTables.actionsToDeleteArchivedData((KeyableBean) rootInfo.getRoot()));
        actions.add(actionToExportXml(archiveXml, rootInfo));
        return actions;
      }

      public void logStackTraceForWorkItem(ArchiveWorkItem workItem, Throwable e)
      {
        // stack traces are not logged here
      }
    };
  }

  /**
   * Selects only the bean version column for the root info's id and expects exactly one row. It
   * throws when the database value differs from the version held in memory, for example 7 expected
   * but 8 stored, and that exception propagates out of the archive transaction into runArchive's
   * handler.
   */
  private void verifyBeanVersionIsAsExpected(RootInfo rootInfo)
  {
    Integer expectedBeanVersion = ((VersionableBean)rootInfo).getBeanVersion();
    final IEntityType rootInfoEntityType = rootInfo.getEntityIntrinsicType();
    Query q = new QueryImpl(rootInfoEntityType);
    q.getPrimaryTableObject().getRestriction().compareEquals(rootInfoEntityType.getIDProperty(), ((KeyableBean) rootInfo).getId(), true);
    IQueryResult result = q.getProcessor().select(new QueryColumnBeanPath(VersionableBean.BEANVERSION_DYNPROP.get(rootInfoEntityType)));
    Integer beanVersionInDB =  (Integer) ((QueryRowImpl)result.getOnlyResult()).getColumn(0);
    if (! beanVersionInDB.equals(expectedBeanVersion))
    {
      throw new IllegalStateException("RootInfo was changed after checking eligibility, but before archiving is started. " +
                                      "Old version: " + expectedBeanVersion +
                                      "; new version: " + beanVersionInDB);
    }
  }

  private void logExceptionForDebugging(RuntimeException e, String workItemDescription)
  {
    // Logs the exception at info level while tests run and at debug level otherwise.
    if( InitTab.isRunningTests() ){
      Logger.ARCHIVING.info(PLDisplayKeys.Java_Archive_ArchiveWorkQueue_ExceptionOccurred.localize(workItemDescription), e);
    }
    else
    {
      Logger.ARCHIVING.debug(PLDisplayKeys.Java_Archive_ArchiveWorkQueue_ExceptionOccurred.localize(workItemDescription), e);
    }
  }

  private ArchiveBatchProcessAction actionToExportXml(final XmlExporter exporter, final RootInfo ri)
  {
    return new ArchiveBatchProcessAction()
    {

      public void act()
      {
        ProfilerFrame exportFrame = Profiler.push(ArchivingUtil.STORE_XML_TAG);
        try
        {
          IArchiveSource plugin = Plugins.get(IArchiveSource.class);
          // FAILEDSTORE is set before the store and FAILEDCOMMIT after it. A plugin failure
          // therefore records a store failure, and a failure after the store returns records a
          // commit failure.
          _archiveFinalStatus.set(ArchiveFinalStatus.TC_FAILEDSTORE.get());
          plugin.store(exporter.getInputStream(), ri);
          _archiveFinalStatus.set(ArchiveFinalStatus.TC_FAILEDCOMMIT.get());
        }
        catch (FileNotFoundException e)
        {
          // FileNotFoundException becomes an IllegalStateException, so it propagates as a runtime
          // exception into runArchive's handler.
          throw new IllegalStateException(e.getMessage(), e);
        }
        finally
        {
          Profiler.pop(exportFrame);
        }
        // Runs only when the store returns normally, after the profiler frame has been popped.
        exporter.releaseResources();
      }

      public ProfilerTag getProfilerTag()
      {
        return ArchiveDomainTables.EXPORT_XML_ACTION_TAG;
      }
    };
  }
}
