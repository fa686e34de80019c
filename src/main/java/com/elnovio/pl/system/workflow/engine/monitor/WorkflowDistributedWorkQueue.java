/*
 * Runs due workflows through the distributed work-queue framework. The finder selects active,
 * non-test workflows whose timeout has passed and that have no work item in a status other than
 * failed, ordered by timeout and then ID. The creator wraps each found key in a WorkflowWorkItem.
 * The worker loads the workflow, advances it synchronously and commits it. Finding and processing
 * both run under a newly created system-services token, which is placed in the common dependencies
 * and then removed, with the previous token restored. The worker also provides hooks that log a
 * failure's stack trace on the workflow and put the workflow into the error state.
 */
package com.elnovio.pl.system.workflow.engine.monitor;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.CommonDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.workqueue.DistributedWorker;
import com.elnovio.pl.system.workqueue.WorkItemCreator;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.system.workqueue.WorkQueueTargetFinder;

import entity.Workflow;
import entity.WorkflowWorkItem;

import gw.api.database.IQueryBeanResult;
import gw.api.util.CacheOutOfSyncException;
import gw.api.util.WrapperException;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;

import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

import typekey.BatchProcessType;
import typekey.WorkItemStatusType;
import typekey.WorkflowHandler;
import typekey.WorkflowState;

public class WorkflowDistributedWorkQueue extends WorkQueue<Key, WorkflowWorkItem> {
  /**
   * Uses the workflow batch process type and the WorkflowWorkItem entity type.
   */
  public WorkflowDistributedWorkQueue() {
    this(BatchProcessType.TC_WORKFLOW.get(), WorkflowWorkItem.TYPE.get());
  }

  @Deprecated
  protected WorkflowDistributedWorkQueue (BatchProcessType batchProcessType, IEntityType workflowWorkItemType) {
    super(batchProcessType, workflowWorkItemType);
  }

  /**
   * args is not used; each call returns a new finder.
   */
  public WorkQueueTargetFinder<Key> getFinder(Object... args) {
    return new WorkQueueTargetFinder<Key>() {
      @Override
      public Iterator<Key> findTargets() {
        // The caller's token is saved so the finally block can put it back.
        ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
        // Declared before the try so the finally block can remove whatever token was created.
        ServiceToken authenticatedToken = null;
        try {
          Key sysUserId = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
          authenticatedToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(sysUserId);
          // put it into the common dependencies
          CommonDependencies commonDependencies = PLDependencies.getCommonDependencies();
          commonDependencies.setServiceToken(authenticatedToken);

          QueryImpl query = new QueryImpl<Workflow>(Workflow.TYPE.get());

          // With a less-or-equal comparison, a workflow whose timeout equals this instant is
          // already due.
          Date now = PLDependencies.getSystemClock().getDateTime();

          Restriction r1 = query.getPrimaryTableObject().getRestriction();
          // timeout must not be in the future
          r1.compare(Workflow.TIMEOUTTIME_PROP.get(), Relop.LE_RELOP, now, true);
          // skip workflows with the test handler
          r1.compare(Workflow.HANDLER_PROP.get(), Relop.NE_RELOP, WorkflowHandler.TC_TEST.get(), false);
          // must be active
          r1.compare(Workflow.STATE_PROP.get(), Relop.EQ_RELOP, WorkflowState.TC_ACTIVE.get(), false);

          // skip workflows that already have a work item that has not failed
          TableObject subQueryTable = r1.antiReverseJoinThroughSubquery(WorkflowWorkItem.WORKFLOW_PROP.get());
          // Because of the anti-join, a workflow whose earlier work items have all failed becomes
          // eligible again.
          Restriction r2 = subQueryTable.getRestriction();
          r2.compare(WorkflowWorkItem.STATUS_PROP.get(), Relop.NE_RELOP, WorkItemStatusType.TC_FAILED.get(), false);

          IQueryBeanResult processor = query.getProcessor();
          // Earliest timeout first, with ID breaking ties, so the order is the same from run to
          // run.
          processor.orderBy(Workflow.TIMEOUTTIME_PROP.get()).thenBy(Workflow.ID_PROP.get());

          // The finally block removes the system token and restores the previous one whether the
          // query succeeded or threw.
          return processor.keyIterator();
        } finally {
          PLDependencies.getServiceTokenManager().removeToken(authenticatedToken);
          PLDependencies.getCommonDependencies().setServiceToken(oldToken);
        }
      }

      @Override
      public boolean shouldProcessItem(Key target) {
        // Every key the finder returns becomes a work item.
        return true;
      }
    };
  }

  public WorkItemCreator<Key, WorkflowWorkItem> getWorkItemCreator() {
    return new WorkItemCreator<Key, WorkflowWorkItem>() {
      public WorkflowWorkItem createWorkItem(Key target, BatchProcessType queueType, Bundle bundle) {
        // The item is created in the caller's bundle and records only the workflow ID. Nothing is
        // committed here.
        WorkflowWorkItem workItem = (WorkflowWorkItem) bundle.newBeanInstance(getWorkItemType());
        InternalMethods.asWorkflowWorkItemInternal(workItem).setWorkflowID(target);
        return workItem;
      }
    };
  }


  public DistributedWorker<WorkflowWorkItem> createWorker() {
    return new DistributedWorker<WorkflowWorkItem>() {
      public void processWorkItem(WorkflowWorkItem wwi) {
        ServiceToken oldToken = PLDependencies.getCommonDependencies().getServiceToken();
        Key sysUserId = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
        ServiceToken authenticatedToken = null;
        // Read before the try so the ID is available for logging if loading fails.
        Key workflowId = InternalMethods.asWorkflowWorkItemInternal(wwi).getWorkflowID();
        Workflow workflow = null;
        try {
          authenticatedToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(sysUserId);
          // put it into the common dependencies
          PLDependencies.getCommonDependencies().setServiceToken(authenticatedToken);

          // Each work item gets its own bundle, so the workflow's advance is committed separately.
          EntityBundleImpl bundle = new EntityBundleImpl();
          // a CacheOutOfSyncException thrown here is rethrown as is below
          workflow = (Workflow) PLDependencies.getGlobalCache().getBeanIfInSync(workflowId);
          // The cached copy is added to the writable bundle, and from here on only the returned
          // instance is changed.
          workflow = bundle.add(workflow);

          // A positive retry count means this item is running again; the restart is recorded in
          // the workflow's log.
          if (wwi.getNumRetries() > 0) {
            InternalMethods.asWorkflowInternal(workflow).logActionDebug(new DisplayKey("Java.Workflow.Log.OrphanRestarted"), wwi.getNumRetries());
          }

          WorkflowHandler handler = workflow.getHandler();
          if (PLLoggerCategory.WORK_QUEUE_ITEM.isDebugEnabled()) {
            PLLoggerCategory.WORK_QUEUE_ITEM.debug("WDW processing workitem:" + wwi.getID() + " workflow:" + workflow.getPublicID() +
                    " '" + workflow +"': " + handler + " starting at " + workflow.getCurrentStep() +
                    "-" + workflow.getCurrentAction());
          }
          // Advances the workflow in this thread. Its changes stay in the bundle until the commit
          // below.
          InternalMethods.asWorkflowInternal(workflow).advanceSynchronously();
          if (PLLoggerCategory.WORK_QUEUE_ITEM.isTraceEnabled()) {
            PLLoggerCategory.WORK_QUEUE_ITEM.trace("WDW pre-commit advanced workflow " + getWorkflowString(workflow) + " to " +
               workflow.getCurrentStep() + "-" + workflow.getCurrentAction());
          }
          bundle.commit();
          if (PLLoggerCategory.WORK_QUEUE_ITEM.isTraceEnabled()) {
            PLLoggerCategory.WORK_QUEUE_ITEM.trace("WDW committed advanced workflow " + getWorkflowString(workflow) + " to " +
               workflow.getCurrentStep() + "-" + workflow.getCurrentAction());
          }
        } catch (CacheOutOfSyncException coose) {
          // Caught first so the general handler below does not wrap it or write a log entry on the
          // workflow.
          throw coose;
        } catch (RuntimeException rte) {
          // workflow is still null when the failure happened before the cache lookup returned.
          if (workflow != null) {
            EntityBundleImpl bundle = new EntityBundleImpl();
            // The failed bundle is abandoned. The log entry goes into a separate bundle and
            // records the step and action the failed in-memory copy had reached.
            Workflow goodWF = (Workflow) bundle.loadBean(workflow.getID());      // reload the workflow in a new bundle
            try {
              // log where the workflow was when the error happened
              if (wwi.getNumRetries() > 0) {
                InternalMethods.asWorkflowInternal(goodWF).logActionDebug(new DisplayKey("Java.Workflow.Log.OrphanRestarted"), wwi.getNumRetries());
              }
              InternalMethods.asWorkflowInternal(goodWF).logAfterActionDebug(workflow.getCurrentStep(), workflow.getCurrentAction(), new DisplayKey("Java.Workflow.Log.Exception.Location"), null);
              bundle.commit();
            } catch (Throwable t) {
              // A failure while logging only produces a warning, so the original exception is
              // still thrown below.
              PLLoggerCategory.WORK_QUEUE_ITEM.warn("WDW exception creating log message on " + getWorkflowString(workflow), t);
            }
            // rte is kept as the cause, and the message adds the item ID and the workflow's
            // position.
            throw new WrapperException("WDW workitemn:" + wwi.getID() + " workflow:" + workflow.getPublicID() +
                    " '" + workflow + "': at " + workflow.getCurrentStep() + "-" + workflow.getCurrentAction(), rte);
          } else {
            throw new WrapperException("WDW workitem:" + wwi.getID() + " workflow not available", rte);
          }
        } finally {
          // The caller's token is restored and the temporary one removed on every exit path,
          // including the rethrows above.
          PLDependencies.getCommonDependencies().setServiceToken(oldToken);
          PLDependencies.getServiceTokenManager().removeToken(authenticatedToken);
        }
      }

      private String getWorkflowString (Workflow workflow) {
        return workflow.getSubtype() + ":" + workflow.getPublicID();
      }

      // Writes the root cause's short class name and the outer throwable's full stack trace to the
      // workflow log, inside the work item's own bundle. Nothing is committed here.
      public void logStackTraceForWorkItem(WorkflowWorkItem workItem, Throwable throwable) {
        Bundle bundle = workItem.getBundle();
        Workflow workflow = bundle.add(workItem.getWorkflow());
        Throwable cause = ExceptionUtil.unwrapException(throwable);  //get the underlying exception out of any wrappers
        InternalMethods.asWorkflowInternal(workflow).logTextDebug(new DisplayKey("Java.Workflow.Log.Exception.Message"), null, ClassUtils.getShortClassName(cause.getClass()), ExceptionUtils.getStackTrace(throwable));
      }

      // Sets the workflow's state to ERROR and clears its active state; since it is no longer
      // ACTIVE, the finder stops selecting it. Nothing is committed here.
      public void workItemFailed(WorkflowWorkItem workItem) {
        Workflow workflow = workItem.getWorkflow();
        InternalMethods.asWorkflowInternal(workflow).setState(WorkflowState.TC_ERROR.get());
        InternalMethods.asWorkflowInternal(workflow).setActiveState(null);
      }
    };
  }

}
