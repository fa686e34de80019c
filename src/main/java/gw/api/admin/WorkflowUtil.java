/*
 * Suspends, resumes and purges Workflow records. Each suspend or resume method adds the workflows
 * to a fresh bundle, changes their state through the internal view, and commits once at the end.
 * Each purge method builds a "FROM <workflow table> WHERE ..." fragment that selects retired
 * workflows, old completed workflows or workflows listed by id. It passes that fragment to
 * deleteFromDatabase, which runs one system transaction. That transaction deletes or nulls the
 * rows that refer to the chosen workflows, deletes the rows they link to, then deletes the
 * workflows and logs the counts. A TransactionException is rethrown as a DisplayableException with
 * a localized message.
 */
package gw.api.admin;

import com.elnovio.commons.util.MutableReference;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import entity.Activity;
import entity.Workflow;
import entity.WorkflowLogEntry;
import entity.WorkflowWorkItem;

import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.util.DateUtil;
import gw.api.util.DisplayableException;
import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.GWRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import typekey.WorkflowState;

public class WorkflowUtil {
  public static void suspend(Workflow workflow) {
    Bundle bundle = new EntityBundleImpl();
    // bundle.add returns the bundle's own copy, and the state change must go to that copy for
    // commit to write it.
    workflow = bundle.add(workflow);
    InternalMethods.asWorkflowInternal(workflow).suspend();
    bundle.commit();
  }

  public static void resumeWorkflow(Workflow workflow) {
    Bundle bundle = new EntityBundleImpl();
    workflow = bundle.add(workflow);
    InternalMethods.asWorkflowInternal(workflow).resume();
    bundle.commit();
  }

  /**
   * Every workflow in the array joins the same bundle, so all the resumes are written by a single
   * commit.
   */
  public static void resumeWorkflows(Workflow[] workflows) {
    Bundle bundle = new EntityBundleImpl();
    for (Workflow workflow : workflows) {
      workflow = bundle.add(workflow);
      InternalMethods.asWorkflowInternal(workflow).resume();
    }
    bundle.commit();
  }

  public static void resumeAllWorkflows() {
    // Only workflows in the ERROR or SUSPENDED state are selected. Workflows in any other state
    // are left alone.
    IQueryBeanResult<Workflow> qp = PLDependencies.getWorkflowFinder().findWorkflowsInStates(new WorkflowState[] {WorkflowState.TC_ERROR.get(), WorkflowState.TC_SUSPENDED.get()});
    Bundle bundle = new EntityBundleImpl();
    for (Workflow workflow : qp) {
      workflow = bundle.add(workflow);
      InternalMethods.asWorkflowInternal(workflow).resume();
    }
    bundle.commit();
  }
  
  /**
   * This is an instance method, not a static one. Only a recurring activity has its workflow link
   * cleared, and no bundle is committed here.
   */
  public void resetActivityWorkflow(Activity activity) {
    if (activity.isRecurring()){
      InternalMethods.asActivityInternal(activity).setWorkflow(null);
    }
  }
  
  public static void deleteRetiredWorkflowsFromDatabase() {
    // The one empty array fills all three lists, so only the built-in references listed in
    // deleteFromDatabase are handled.
    ILinkPropertyInfo[] empty = new ILinkPropertyInfo[0];
    deleteRetiredWorkflowsFromDatabase(empty, empty, empty);
  }

  public static void deleteRetiredWorkflowsFromDatabase(final ILinkPropertyInfo[] updateReferences, final ILinkPropertyInfo[] deleteReferences, final ILinkPropertyInfo[] deleteLinks) {
    try {
      // The count returned by deleteFromDatabase is dropped here, unlike in
      // deleteOldWorkflowsFromDatabase.
      deleteFromDatabase(whereRetiredSQL(), updateReferences, deleteReferences, deleteLinks);
    } catch (TransactionException e) {
      throw new DisplayableException(DisplayKey.get("Java.Workflow.Delete.Retired.Error"), e);
    }
  }

  /**
   * Returns the total number of rows deleted or updated across all affected tables.
   */
  public static int deleteOldWorkflowsFromDatabase(final int daysOld) {
    ILinkPropertyInfo[] empty = new ILinkPropertyInfo[0];
    return deleteOldWorkflowsFromDatabase(daysOld, empty, empty, empty);
  }

  public static int deleteOldWorkflowsFromDatabase(final int daysOld, final ILinkPropertyInfo[] updateReferences, final ILinkPropertyInfo[] deleteReferences, final ILinkPropertyInfo[] deleteLinks) {
    try {
      // The age test is a strict ">". With daysOld 30, a completed workflow last updated 31 days
      // ago is purged, but one updated exactly 30 days ago is kept.
      return deleteFromDatabase(whereOldSQL(DatabaseDependencies.getDatabase(), daysOld), updateReferences, deleteReferences, deleteLinks);
    } catch (TransactionException e) {
      throw new DisplayableException(DisplayKey.get("Java.Workflow.Delete.Old.Error", daysOld), e);
    }
  }

  public static void deleteTheseWorkflowsFromDatabase(Long[] ids) {
    ILinkPropertyInfo[] empty = new ILinkPropertyInfo[0];
    deleteTheseWorkflowsFromDatabase(ids, empty, empty, empty);
  }

  public static void deleteTheseWorkflowsFromDatabase(Long[] ids, final ILinkPropertyInfo[] updateReferences, final ILinkPropertyInfo[] deleteReferences, final ILinkPropertyInfo[] deleteLinks) {
    try {
      deleteFromDatabase(whereIDsSQL(ids), updateReferences, deleteReferences, deleteLinks);
    } catch (TransactionException e) {
      // The error message lists the requested ids, for example "[5, 9]".
      throw new DisplayableException(DisplayKey.get("Java.Workflow.Delete.ById.Error", Arrays.asList(ids).toString()), e);
    }
  }

  /**
   * The steps run in a fixed order, and every statement reuses whereClause as a subquery. First,
   * rows pointing at the workflows are deleted, then rows in the update references are nulled.
   * Next, the rows the workflows point at through deleteLinks are deleted, which must happen while
   * the workflow rows still exist. The workflow rows are deleted last. Everything runs inside one
   * transaction, so an IllegalArgumentException stops the purge before the workflows themselves
   * are deleted.
   */
  private static int deleteFromDatabase(final String whereClause, final ILinkPropertyInfo[] updateReferences, final ILinkPropertyInfo[] deleteReferences, final ILinkPropertyInfo[] deleteLinks) throws TransactionException {
    // The anonymous runnable can only capture final locals, so the count is passed out through
    // this holder.
    final MutableReference<Integer> result = new MutableReference<Integer>();
    ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
      public void run() throws Exception {
        final StringBuilder msg = new StringBuilder();
        int itemsProcessed = 0;
        // The caller's array is copied into an ArrayList because the list from Arrays.asList has a
        // fixed size and add would throw.
        List<ILinkPropertyInfo> wkRefs = new ArrayList<ILinkPropertyInfo>(Arrays.asList((deleteReferences)));
        wkRefs.add(WorkflowWorkItem.WORKFLOW_PROP.get());
        wkRefs.add(WorkflowLogEntry.WORKFLOW_PROP.get());
        // rows of the caller edge link also reference the workflow
        wkRefs.add(InternalMethods.asIEdgeLinkPropertyInfoInternal(InternalMethods.asILinkPropInfoInternal(Workflow.CALLER_PROP.get()).asEdgeLink()).getOwnerLinkProperty());
        // The foreign side of the caller edge link is deleted too, so edge rows go whether the
        // workflow is the owner or the target.
        wkRefs.add(InternalMethods.asIEdgeLinkPropertyInfoInternal(InternalMethods.asILinkPropInfoInternal(Workflow.CALLER_PROP.get()).asEdgeLink()).getForeignEntityLinkProperty());
        for (ILinkPropertyInfo deleteRef : wkRefs) {
          // Each reference must have a feature type that Workflow can be assigned to. A reference
          // that fails this check aborts the whole transaction.
          if (TypeUtil.isNominallyOrStructurallyAssignable(Workflow.TYPE.get(), deleteRef.getFeatureType())) {
            String tblName = TableMetadata.getTableName(deleteRef.getOwnersType_Entity());
            String wfColName = TableMetadata.getColumnName(deleteRef);
            // The statement has the form "DELETE FROM <owner table> WHERE <workflow column> IN
            // (SELECT id FROM <workflow table> WHERE ...)".
            int cnt = DatabaseDependencies.getDatabaseAccessor().update("DELETE FROM " + tblName + " WHERE " + wfColName + " IN (SELECT id " + whereClause + ")");
            if (cnt > 0) {
              appendInfo(msg, "deleted ", cnt, deleteRef.getOwnersType_Entity().getRelativeName());
              itemsProcessed += cnt;
            }
          } else {
            throw new IllegalArgumentException("On deleteRef " + deleteRef.getOwnersType_Entity().getRelativeName() + "." + deleteRef.getName() + " does not point to Workflow");
          }
        }
        // Activity workflow references are nulled instead of deleted, so the activities themselves
        // survive the purge.
        wkRefs = new ArrayList<ILinkPropertyInfo>(Arrays.asList(updateReferences));
        wkRefs.add(Activity.WORKFLOW_PROP.get());
        for (ILinkPropertyInfo updateRef : wkRefs) {
          if (TypeUtil.isNominallyOrStructurallyAssignable(Workflow.TYPE.get(), updateRef.getFeatureType())) {
            String tblName = TableMetadata.getTableName(updateRef.getOwnersType_Entity());
            String wfColName = TableMetadata.getColumnName(updateRef);
            int cnt = DatabaseDependencies.getDatabaseAccessor().update("UPDATE " + tblName + " SET " + wfColName + "=null WHERE " + wfColName + " IN (SELECT id " + whereClause + ")");
            if (cnt > 0) {
              appendInfo(msg, "updated ", cnt, updateRef.getOwnersType_Entity().getRelativeName());
              itemsProcessed += cnt;
            }
          } else {
            throw new IllegalArgumentException("On updateRef " + updateRef.getOwnersType_Entity().getRelativeName() + "." + updateRef.getName() + " does not point to Workflow");
          }
        }
        // deleteLinks run in the other direction: the link's owner is Workflow and the target is
        // the feature type. Links that fail the check are skipped silently, unlike in the two
        // earlier loops.
        for (ILinkPropertyInfo deleteLink : deleteLinks) {
          if (TypeUtil.isNominallyOrStructurallyAssignable(Workflow.TYPE.get(), deleteLink.getOwnersType_Entity())) {
            String tblName = TableMetadata.getTableName((IEntityType) deleteLink.getFeatureType());
            String wfColName = TableMetadata.getColumnName(deleteLink);
            // This deletes target rows whose id appears in the workflows' link column, so it has
            // to run before the workflow rows are deleted.
            int cnt = DatabaseDependencies.getDatabaseAccessor().update("DELETE FROM " + tblName + " WHERE id  IN (SELECT " + wfColName + " " + whereClause + ")");
            if (cnt > 0) {
              appendInfo(msg, "deleted ", cnt, deleteLink.getFeatureType().getRelativeName());
              itemsProcessed += cnt;
            }
          }
        }
        // "DELETE " plus the "FROM ..." fragment forms the complete statement that removes the
        // workflows.
        int w = DatabaseDependencies.getDatabaseAccessor().update("DELETE " + whereClause);
        if (w > 0) {
          appendInfo(msg, "deleted ", w, Workflow.TYPE.get().getRelativeName());
          itemsProcessed += w;
        }
        if (msg.length() > 0) {
          PLLoggerCategory.SERVER_WORKFLOW.info(msg.toString());
        }
        // The total covers every table. For example, 3 work items, 2 log entries, 1 activity and 4
        // workflows give 10.
        result.set(itemsProcessed);
      }
    }));
    return result.get();
  }

  /**
   * Adds one log line such as "deleted 4 Workflow".
   */
  private static void appendInfo(StringBuilder msg, String label, int cnt, String name) {
    msg.append(label);
    msg.append(cnt);
    msg.append(" ");
    msg.append(name);
    msg.append("\n");
  }

  /**
   * Selects completed workflows whose age in days is greater than daysOld. The age is measured
   * from the update-time column to the current date, using the database's own date-difference SQL.
   */
  private static String whereOldSQL(Database db, int daysOld) {
    DBSupport dbSupport = db.getDBSupport();
    IEntityType itype = Workflow.TYPE.get();
    String tblName = TableMetadata.getTableName(itype.getRootType());
    String stateName = TableMetadata.getColumnName(Workflow.STATE_PROP.get());
    // The state column stores typekeys as integer ids, so the comparison uses the resolved id
    // rather than the code.
    Integer completedState = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(WorkflowState.TC_COMPLETED.get());
    String updateTime = TableMetadata.getColumnName(Workflow.UPDATETIME_PROP.get());
    String ageInDaysSQLStr = dbSupport.getDiffInDaysSQL(updateTime, dbSupport.getTimestampExpressionSQL(DateUtil.currentDate()));
    return "FROM " + tblName + " WHERE " + stateName + "=" + completedState + " AND " + ageInDaysSQLStr + ">" + daysOld;
  }

  private static String whereRetiredSQL() {
    IEntityType itype = Workflow.TYPE.get();
    String tblName = TableMetadata.getTableName(itype.getRootType());
    // A value greater than zero in the retired column marks a retired workflow.
    String retiredName = TableMetadata.getColumnName(Workflow.RETIRED_DYNPROP.get(itype));
    return "FROM " + tblName + " WHERE " + retiredName + ">0";
  }

  /**
   * Ids are appended as plain numbers. For example, [5, 9] gives "FROM <tbl> WHERE id IN (5,9)".
   */
  private static String whereIDsSQL(Long[] ids) {
    IEntityType itype = Workflow.TYPE.get();
    String tblName = TableMetadata.getTableName(itype.getRootType());
    StringBuilder sql = new StringBuilder();
    sql.append("FROM ").append(tblName).append(" WHERE id IN (");
    for (int i = 0; i != ids.length; i++) {
      if (i != 0)
        sql.append(',');
      sql.append(ids[i]);
    }
    sql.append(')');
    return sql.toString();
  }

  private WorkflowUtil() {
  }
}
