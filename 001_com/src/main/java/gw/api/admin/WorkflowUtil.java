/*
 * Administers workflows in two ways. Suspend and resume work through an entity bundle that is
 * committed once per call. Bulk deletion uses raw SQL: each delete entry point builds a "FROM ...
 * WHERE ..." fragment (retired rows, completed rows older than N days, or an id list) and hands it
 * to deleteFromDatabase. There the fragment serves as a subquery to clear activity links and
 * delete dependent rows before the workflow rows, all in one system transaction. A
 * TransactionException is rethrown as a DisplayableException with a localized message.
 */
package gw.api.admin;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.workflow.Workflow;
import com.elnovio.pl.system.workflow.WorkflowLogEntry;
import com.elnovio.pl.system.workflow.WorkflowWorkItem;
import com.elnovio.pl.system.workflow.tl.WorkflowState;
import com.elnovio.util.GWRunnable;

import gw.api.database.IQueryBeanResult;
import gw.api.util.DateUtil;
import gw.api.util.DisplayableException;
import gw.entity.IEntityType;

import java.util.Arrays;

public class WorkflowUtil {

  public static void suspend(Workflow workflow) {
    EntityBundle bundle = new EntityBundleImpl();
    // bundle.add returns the bundle's copy, and the change must go on that copy, not the argument,
    // for commit to write it.
    workflow = bundle.add(workflow);
    workflow.suspend();
    bundle.commit();

  }

  public static void resumeWorkflow(Workflow workflow) {
    EntityBundle bundle = new EntityBundleImpl();
    workflow = bundle.add(workflow);
    workflow.resume();
    bundle.commit();
  }

  public static void resumeWorkflows(Workflow[] workflows) {
    EntityBundle bundle = new EntityBundleImpl();
    // All workflows are added to one bundle, so a single commit covers the whole array.
    for (Workflow workflow : workflows) {
      workflow = bundle.add(workflow);
      workflow.resume();
    }
    bundle.commit();
  }

  public static void resumeAllWorkflows()
  {
    // Only workflows in the error or suspended state are found and resumed.
    IQueryBeanResult<Workflow> qp = PLDependencies.getWorkflowFinder().findWorkflowsInStates(new WorkflowState[]{WorkflowState.TC_ERROR.get(), WorkflowState.TC_SUSPENDED.get()});
    EntityBundle bundle = new EntityBundleImpl();
    for (Workflow workflow : qp) {
      workflow = bundle.add(workflow);
      workflow.resume();
    }
    bundle.commit();
  }

  /**
   * Unlike the other members, this is an instance method; it adds the activity to no bundle and
   * commits nothing.
   */
  public void resetActivityWorkflow(ActivityBase activity) {
    if (activity.isRecurring()) {
      activity.setWorkflow(null);
    }
  }

  public static void deleteRetiredWorkflowsFromDatabase() {
    try {
      deleteFromDatabase(whereRetiredSQL());
    } catch (TransactionException te) {
      throw new DisplayableException(PLDisplayKeys.Java_Workflow_Delete_Retired_Error.localize(), te);
    }
  }

  public static void deleteOldWorkflowsFromDatabase(int daysOld) {
    try {
      deleteFromDatabase(whereOldSQL( DatabaseDependencies.getDatabase(), daysOld ));
    } catch (TransactionException te) {
      // The localized message takes the day count as its argument.
      throw new DisplayableException(PLDisplayKeys.Java_Workflow_Delete_Old_Error.localize(Integer.valueOf(daysOld)), te);
    }
  }

  public static void deleteTheseWorkflowsFromDatabase(Integer[] ids) {
    try {
      deleteFromDatabase (whereIDsSQL(ids));
    } catch (TransactionException te) {
      // Arrays.asList(ids).toString() renders ids {3,7} as "[3, 7]" for the message.
      throw new DisplayableException(PLDisplayKeys.Java_Workflow_Delete_ById_Error.localize(Arrays.asList(ids).toString()), te);
    }
  }

  /**
   * whereClause must begin with FROM and select rows that have an id column, because it is used
   * both as "SELECT id " + whereClause and as "DELETE " + whereClause.
   */
  private static void deleteFromDatabase(String whereClause) throws TransactionException  {
    ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(new GWRunnable() {
      public void run() throws Exception {

        Database db = DatabaseDependencies.getDatabase();

        String actTblName = TableMetadata.getTableName(ActivityBase.TYPE.get());
        String actWFName = TableMetadata.getColumnName(ActivityBase.WORKFLOW_PROP.get());
        // Activities, work items and log entries that reference the selected workflows are handled
        // before the workflow rows themselves. Each subquery reads the workflow table, so deleting
        // workflows first would leave these steps nothing to match.
        int act = db.update("UPDATE " + actTblName + " SET " + actWFName + "=null" +
                                " WHERE " + actWFName + " IN (SELECT id " + whereClause + ")");

        String wfWITblName = TableMetadata.getTableName(WorkflowWorkItem.TYPE.get());
        String wfWIWFName = TableMetadata.getColumnName(WorkflowWorkItem.WORKFLOW_PROP.get());
        int wi = db.update("DELETE FROM " + wfWITblName +
                               " WHERE " + wfWIWFName + " IN (SELECT id " + whereClause + ")");

        String wfLogTblName = TableMetadata.getTableName(WorkflowLogEntry.TYPE.get());
        String wfLogWFName = TableMetadata.getColumnName(WorkflowLogEntry.WORKFLOW_PROP.get());
        int wl = db.update("DELETE FROM " + wfLogTblName +
                               " WHERE " + wfLogWFName + " IN (SELECT id " + whereClause + ")");
        int w = db.update("DELETE " + whereClause);

        // The log line is written only when some row was deleted; an activity update alone writes
        // nothing.
        if ((wi > 0) || (wl > 0) || (w > 0))
          PLLoggerCategory.SERVER_WORKFLOW.info("Deleted " + wi + " WorkItem " +  wl + " WorkflowLogEntry " +  w + " Workflow, update " + act + " Activity");
      }
    }));
  }

  private static String whereOldSQL(Database db, int daysOld) {

    DBSupport dbSupport = db.getDBSupport();

    IEntityType itype = Workflow.TYPE.get();
    String tblName = TableMetadata.getTableName(itype.getRootType());

    String stateName = TableMetadata.getColumnName(Workflow.STATE_PROP.get());
    // The state column is compared with the typekey's numeric id, not its code.
    Integer completedState = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(WorkflowState.TC_COMPLETED.get());

    String updateTime = TableMetadata.getColumnName(Workflow.UPDATETIME_PROP.get());

    // The age in days between the update time and the current date comes from database-specific
    // SQL supplied by DBSupport.
    String ageInDaysSQLStr = dbSupport.getDiffInDaysSQL(updateTime,
                                                        dbSupport.getTimestampExpressionSQL(DateUtil.currentDate()));

    // The comparison is strict: with daysOld=30, a completed workflow whose computed age is
    // exactly 30 is kept, and one at 31 is deleted.
    String whereStr = "FROM " + tblName +
        " WHERE " + stateName + "=" + completedState +
        " AND " + ageInDaysSQLStr + ">" + daysOld;

    return whereStr;
  }

  private static String whereRetiredSQL() {

    IEntityType itype = Workflow.TYPE.get();
    String tblName = TableMetadata.getTableName(itype.getRootType());
    String retiredName = TableMetadata.getColumnName(
        Workflow.RETIRED_DYNPROP.get(itype));

    // Any positive value in the retired column selects the row.
    String sql = "FROM " + tblName + " WHERE " + retiredName + ">0";
    return sql;
  }

  private static String whereIDsSQL(Integer[] ids) {

    IEntityType itype = Workflow.TYPE.get();
    String tblName = TableMetadata.getTableName(itype.getRootType());

    StringBuilder sql = new StringBuilder();
    sql.append("FROM ").append(tblName).append(" WHERE id IN (");
    // ids {3,7} produce "FROM <table> WHERE id IN (3,7)", with commas only between entries.
    for (int i=0; i!= ids.length; i++) {
      if (i!=0) sql.append(',');
      sql.append(ids[i]);
    }
    sql.append(')');
    return sql.toString();
  }


  private WorkflowUtil() {
  }
}
