package com.elnovio.pl.system.workflow.engine.monitor;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.WorkflowWorkItem;
import com.elnovio.pl.system.workflow.tl.WorkflowHandler;
import com.elnovio.pl.system.workflow.tl.WorkflowState;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;
import com.elnovio.pl.system.workqueue.tl.WorkItemStatusType;
import com.elnovio.util.ExceptionUtil;

import gw.api.database.IQueryBeanResult;
import gw.api.util.CacheOutOfSyncException;
import gw.api.util.WrapperException;

import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Work queue that finds workflows whose timeout has passed and advances each one under the system
 * services user, one work item per workflow.
 */
public class WorkflowDistributedWorkQueue extends WorkQueue<Key, WorkflowWorkItem> {
  /**
   * Constructor
   */
  public WorkflowDistributedWorkQueue() {
    // Ties this queue to the workflow batch process type, with WorkflowWorkItem as its item
    // entity.
    super(BatchProcessType.TC_WORKFLOW.get(), WorkflowWorkItem.TYPE.get());
  }

  /**
   * @return An instance of the WQ specific implementation of WorkQueueTargetFinder.
   */
  @Override
  public WorkQueueTargetFinder<Key> getFinder(Object... args) {
    return new WorkQueueTargetFinder<Key>() {
      /**
       * @return Returns an iterator of the workflows to be monitored
       */
      public Iterator<Key> findTargets() {
        //
        // temporarily create and install a system services token to run the query with
        //
        final ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
        // Stays null if token creation throws; the finally block still passes it to removeToken
        // before restoring the caller's token.
        ServiceToken authenticatedToken = null;
        try {
          Key sysUserId = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
          authenticatedToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(sysUserId);
          PLDependencies.getCommonDependencies().setServiceToken(authenticatedToken);

          QueryImpl query = new QueryImpl(Workflow.TYPE.get());
          Date now = PLDependencies.getSystemClock().getDateTime();
          Restriction r1 = query.getPrimaryTableObject().getRestriction();
          // Only workflows whose timeout is at or before the current clock time are due.
          r1.compare(Workflow.TIMEOUTTIME_PROP.get(), Relop.LE_RELOP, now, true);
          // Workflows with the test handler are never picked up by this queue.
          r1.compare(Workflow.HANDLER_PROP.get(), Relop.NE_RELOP, WorkflowHandler.TC_TEST.get(), false);
          r1.compare(Workflow.STATE_PROP.get(), Relop.EQ_RELOP, WorkflowState.TC_ACTIVE.get(), false);

          // exclude workflows that already have a non-failed work item
          TableObject subQueryTable = r1.antiReverseJoinThroughSubquery(WorkflowWorkItem.WORKFLOW_PROP.get());
          Restriction r2 = subQueryTable.getRestriction();
          // A workflow whose work items have all failed is selected again, so a failed item does
          // not block a later attempt.
          r2.compare(WorkflowWorkItem.STATUS_PROP.get(), Relop.NE_RELOP, WorkItemStatusType.TC_FAILED.get(), false);

          IQueryBeanResult processor = query.getProcessor();
          // Earliest timeout first; the ID breaks ties so the order is stable when timeouts are
          // equal.
          processor.orderBy(Workflow.TIMEOUTTIME_PROP.get())
                  .thenBy(Workflow.ID_PROP.get());

          return processor.keyIterator();
        } finally {
          // Runs even when the query throws, so the caller's token is always put back.
          PLDependencies.getServiceTokenManager().removeToken(authenticatedToken);
          PLDependencies.getCommonDependencies().setServiceToken(oldToken);
        }
      }

      /**
       * @return Always returns true. Workflows cannot be excluded.
       */
      public boolean shouldProcessItem(Key target) {
        return true;
      }
    };
  }

  /**
   * @return An instance of the WQ specific implementation of WorkItemCreator.
   */
  @Override
  public WorkItemCreator<Key, WorkflowWorkItem> getWorkItemCreator() {
    return new WorkItemCreator<Key, WorkflowWorkItem>() {
      /**
       * @param target  The Key of the workflow to be monitored
       * @param bundle The bundle which will contain the WorkflowWorkItem being created
       * @return An new WorkflowWorkItem populated with the workflow Key and associated with the bundle.
       */
      public WorkflowWorkItem createWorkItem(Key target, BatchProcessType queueType, EntityBundle bundle) {
        // The item holds only the workflow key; the workflow itself is loaded when the item is
        // processed.
        WorkflowWorkItem workItem = WorkflowWorkItem.TYPE.newInstance(bundle);
        workItem.setWorkflowID(target);
        return workItem;
      }
    };
  }

  /**
   * @return An implementation of a DistributedWorker.
   */
  @Override
  public DistributedWorker<WorkflowWorkItem> createWorker() {
    return new DistributedWorker<WorkflowWorkItem>() {
      /**
       * Advances a single workflow. Exceptions are captured, logged and rethrown.
       *
       * @param wwi  The workflow workitem to operate on.
       */
      @Override
      public void processWorkItem(WorkflowWorkItem wwi) {
        final ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
        Key sysUserId = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
        ServiceToken authenticatedToken = null;
        Key workflowId = wwi.getWorkflowID();
        Workflow workflow = null;

        try {
          authenticatedToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(sysUserId);
          PLDependencies.getCommonDependencies().setServiceToken(authenticatedToken);

          // A fresh bundle per item keeps this workflow's changes apart from any other item.
          EntityBundleImpl bundle = new EntityBundleImpl();
          workflow = (Workflow) PLDependencies.getGlobalCache().getBeanIfInSync(workflowId);
          workflow = bundle.add(workflow);

          //
          // Log an orphan restart only if the work item has been retried.
          //
          if (wwi.getNumRetries().intValue() > 0) {
            workflow.logAction(PLDisplayKeys.Java_Workflow_Log_OrphanRestarted, wwi.getNumRetries());
          }

          WorkflowHandler handler = workflow.getHandler();
          if (PLLoggerCategory.WORK_QUEUE_ITEM.isInfoEnabled()) {
            PLLoggerCategory.WORK_QUEUE_ITEM.info(
                    "WDW processing workitem:" + wwi.getID() +
                    " workflow:" + workflow.getPublicID() +
                    " '" + workflow + "': " + handler +
                    " starting at " + workflow.getCurrentStep() + "-" + workflow.getCurrentAction());
          }

          // Advancing and commit share one bundle, so if either throws nothing from this attempt
          // is committed.
          workflow.advanceSynchronously();

          if (PLLoggerCategory.WORK_QUEUE_ITEM.isTraceEnabled()) {
            PLLoggerCategory.WORK_QUEUE_ITEM.trace("WDW pre-commit advanced workflow " + getWorkflowString(workflow)
                    + " to " + workflow.getCurrentStep() + "-" + workflow.getCurrentAction());
          }

          bundle.commit();

          if (PLLoggerCategory.WORK_QUEUE_ITEM.isTraceEnabled()) {
            PLLoggerCategory.WORK_QUEUE_ITEM.trace("WDW committed advanced workflow " + getWorkflowString(workflow)
                    + " to " + workflow.getCurrentStep() + "-" + workflow.getCurrentAction());
          }

        } catch (CacheOutOfSyncException coose) {
          //
          // Pass the cache exception on to the caller without logging it here.
          //
          throw coose;

        } catch (RuntimeException rte) {
          //
          // Loading, advancing or committing the workflow failed.
          //
          if (workflow != null) {
            // The original bundle still holds the failed, uncommitted changes, so the log entries
            // are written to a freshly loaded copy.
            EntityBundleImpl bundle = new EntityBundleImpl();
            Workflow goodWF = (Workflow) bundle.loadBean(workflow.getId());
            try {
              //
              // Log an orphan restart only if the work item has been retried.
              //
              if (wwi.getNumRetries().intValue() > 0) {
                goodWF.logAction(PLDisplayKeys.Java_Workflow_Log_OrphanRestarted, wwi.getNumRetries());
              }

              //
              // add location to log message.
              //
              goodWF.logAfterAction(
                      workflow.getCurrentStep(),
                      workflow.getCurrentAction(),
                      PLDisplayKeys.Java_Workflow_Log_Exception_Location, null);

              // Commits only the log entries; the failed changes are never committed.
              bundle.commit();

            } catch (Throwable t) {
              // A failure while logging is only warned about, so the original exception is the one
              // rethrown below.
              PLLoggerCategory.WORK_QUEUE_ITEM.warn(
                      "WDW exception creating log message on " + getWorkflowString(workflow), t);
            }
            //
            // Rethrow wrapped with the workflow's location.
            //
            throw new WrapperException(
                    "WDW workitemn:" + wwi.getID() +
                    " workflow:" + workflow.getPublicID() +
                    " '" + workflow + "': at " +
                    workflow.getCurrentStep() + "-" + workflow.getCurrentAction(), rte);
          } else {
            //
            // The workflow was never loaded, so nothing can be logged on it.
            //
            throw new WrapperException("WDW workitem:" + wwi.getID() + " workflow not available", rte);
          }
        } finally {
          // Runs on every exit, so the caller's token is restored even when processing throws.
          PLDependencies.getCommonDependencies().setServiceToken(oldToken);
          PLDependencies.getServiceTokenManager().removeToken(authenticatedToken);
        }
      }

      /**
       * @param workflow the workflow to display
       * @return the workflow's subtype and public ID, used as an identifier in error messages and logging
       */
      private String getWorkflowString(Workflow workflow) {
        return (workflow.getSubtype() + ":" + workflow.getPublicID());
      }

      /**
       * Logs the exception's class name and stack trace to the workflow's log.
       *
       * @param workItem  The workflow workitem to operate on.
       * @param throwable The Throwable.
       */
      @Override
      public void logStackTraceForWorkItem(WorkflowWorkItem workItem, Throwable throwable) {
        // The workflow is added to the work item's own bundle, so the log entry goes in with the
        // item's changes.
        EntityBundle bundle = workItem.getBundle();
        Workflow workflow = bundle.add(workItem.getWorkflow());
        // The class name comes from the unwrapped cause, while the stack trace is of the whole
        // throwable, wrappers included.
        Throwable cause = ExceptionUtil.unwrapException(throwable);
        workflow.logText(
                PLDisplayKeys.Java_Workflow_Log_Exception_Message,
                null,
                ClassUtils.getShortClassName(cause.getClass()),
                ExceptionUtils.getStackTrace(throwable));
      }

      /**
       * Marks the workflow error and clears its active state.
       *
       * @param workItem  The workflow workitem to operate on.
       */
      @Override
      public void workItemFailed(WorkflowWorkItem workItem) {
        // Changes the workflow in the work item's bundle; no new bundle is created or committed
        // here.
        Workflow workflow = workItem.getWorkflow();
        //
        //  Mark workflow in Error state.
        //
        workflow.setState(WorkflowState.TC_ERROR.get());
        // With Error state and no active state, the finder, which selects only Active workflows,
        // will not pick it up again.
        workflow.setActiveState(null);
      }
    };

  }
}
